/*
 * Provides static string and message helpers in a code module, so there is no instance to create.
 * Most string functions are built on _left, _right, _length2, _indexof and _replacetext, and they
 * reuse each other. _ba is passed through everywhere but is used only by the message-box helpers.
 * Positions in _mid are 1-based, while _indexof returns Java's 0-based index, or -1 when there is
 * no match.
 */
package com.callaren.bubbler.lite;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

public class s {
	
	/**
	 * The single static instance; getObject throws because a code module cannot be used as an
	 * object.
	 */
	private static s mostCurrent = new s();
	
    public anywheresoftware.b4a.keywords.Common __c = null;
public com.callaren.bubbler.lite.main _main = null;
public com.callaren.bubbler.lite.httputils2service _httputils2service = null;
public com.callaren.bubbler.lite.settings _settings = null;
public com.callaren.bubbler.lite.spotwallaservice _spotwallaservice = null;
public com.callaren.bubbler.lite.settingsuser _settingsuser = null;
public com.callaren.bubbler.lite.settingsdevices _settingsdevices = null;
public com.callaren.bubbler.lite.settingsadvanced _settingsadvanced = null;
public com.callaren.bubbler.lite.sendok _sendok = null;
public com.callaren.bubbler.lite.cowboy _cowboy = null;
public com.callaren.bubbler.lite.cowboy2 _cowboy2 = null;
public com.callaren.bubbler.lite.callaren _callaren = null;
public com.callaren.bubbler.lite.about _about = null;
public com.callaren.bubbler.lite.httputils2serviceoriginal32119 _httputils2serviceoriginal32119 = null;
public com.callaren.bubbler.lite.messageservice _messageservice = null;
public com.callaren.bubbler.lite.settingssms _settingssms = null;
public com.callaren.bubbler.lite.sendcustom _sendcustom = null;
public com.callaren.bubbler.lite.settingsfrequency _settingsfrequency = null;
public com.callaren.bubbler.lite.settingscommunication _settingscommunication = null;
public com.callaren.bubbler.lite.settingsgeneral _settingsgeneral = null;
public com.callaren.bubbler.lite.camera _camera = null;
public com.callaren.bubbler.lite.smtpservice _smtpservice = null;
public com.callaren.bubbler.lite.settingscamera _settingscamera = null;
public com.callaren.bubbler.lite.settingscamerageneral _settingscamerageneral = null;
public com.callaren.bubbler.lite.camera2 _camera2 = null;
public com.callaren.bubbler.lite.bubblergpsauto _bubblergpsauto = null;
public com.callaren.bubbler.lite.camera3 _camera3 = null;
public com.callaren.bubbler.lite.camera4 _camera4 = null;
public com.callaren.bubbler.lite.cameratest _cameratest = null;
	
    public static Object getObject() {
		throw new RuntimeException("Code module does not support this method.");
    }
    /**
     * Builds one line per code from 1 to 255, as "number: character" followed by CRLF, and shows
     * the whole table in one message box.
     */
    public static String  _showasciitable(anywheresoftware.b4a.BA _ba) throws Exception{
String _table = "";
int _i = 0;
_table = "";
{
final int step3 = 1;
final int limit3 = (int) (255);
_i = (int) (1) ;
for (;(step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3) ;_i = ((int)(0 + _i + step3))) {
_table = _table+BA.NumberToString(_i)+": "+BA.ObjectToString(Common.Chr(_i))+Common.CRLF;
 }
};
Common.Msgbox(BA.ObjectToCharSequence(_table),BA.ObjectToCharSequence("Ascii Codes"),_ba);
return "";
}
public static int  _indexof(anywheresoftware.b4a.BA _ba,String _text,String _find) throws Exception{
return _text.indexOf(_find);
}
public static boolean  _isblank(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
// Trims before measuring, so "   " counts as blank; _isblanktrimmed below does exactly the same.
return _trim(_ba,_text).length()<1;
}
public static boolean  _fileexists(anywheresoftware.b4a.BA _ba,String _fileandpathname) throws Exception{
// The directory argument is empty, so the caller must pass a full path.
return File.Exists("",_fileandpathname);
}
public static String  _globals(anywheresoftware.b4a.BA _ba) throws Exception{
return "";
}
public static String  _choosetext(anywheresoftware.b4a.BA _ba,String _condition,String _trueresult,String _falseresult) throws Exception{
// Compares against the string form of True, "true", case-sensitively, so "True" or "1" returns the
// false result.
if ((_condition).equals(BA.ObjectToString(Common.True))) { 
return _trueresult;}
else {
return _falseresult;}
}
public static long  _indexoflong(anywheresoftware.b4a.BA _ba,String _text,String _find) throws Exception{
return (long) (_text.indexOf(_find));
}
public static boolean  _isblanktrimmed(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
return _trim(_ba,_text).length()<1;
}
public static String  _left(anywheresoftware.b4a.BA _ba,String _text,long _length) throws Exception{
// Lengths past the end are clamped, so left("abc", 5) returns "abc".
if (_length>_text.length()) { 
return _text.substring((int) (0),_text.length());
 }else {
return _text.substring((int) (0),(int) (_length));
 }
}
public static long  _length2(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
return (long) (_text.length());
}
public static String  _lcase(anywheresoftware.b4a.BA _ba,String _str) throws Exception{
return _str.toLowerCase();
}
public static String  _lefttrim(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
// Only leading plain spaces are removed, one at a time; " a" becomes "a", tabs are kept, and an
// empty string stops the loop because _left returns "".
while ((_left(_ba,_text,(long) (1))).equals(" ")) {
_text = _right(_ba,_text,_length2(_ba,_text)-1);
 }
;
return _text;
}
public static String  _msg(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
Common.Msgbox(BA.ObjectToCharSequence(_text),BA.ObjectToCharSequence(""),_ba);
return "";
}
/**
 * Converts the 1-based start to Java's 0-based index: mid("hello", 2, 3) takes substring(1, 4),
 * giving "ell".
 */
public static String  _mid(anywheresoftware.b4a.BA _ba,String _text,int _startpos,int _extractlength) throws Exception{
if (_length2(_ba,_text)==0) { 
return "";
 }else {
return _text.substring((int) (_startpos-1),_startpos+_extractlength-1);
 }
}
public static String  _process_globals() throws Exception{
return "";
}
/**
 * Capitalizes each word: "good day " loses its trailing space, then " d" becomes marker+"D",
 * giving "good" + marker + "Day"; the first letter is raised, and the marker turns back into a
 * space, giving "Good Day".
 */
public static String  _collapsespaces(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
String _s = "";
String _upper = "";
// drop trailing spaces
while ((_right(_ba,_text,(long) (1))).equals(BA.ObjectToString(Common.Chr((int) (32))))) {
_text = _left(_ba,_text,_length2(_ba,_text)-1);
 }
;
// each space and the character after it become a non-breaking space and that character in upper case
while (_indexof(_ba,_text,BA.ObjectToString(Common.Chr((int) (32))))>-1) {
// _s is the first space plus the character after it; swapping it for the marker means the next
// search for a plain space moves on, so the loop ends.
_s = _mid(_ba,_text,_indexof(_ba,_text,BA.ObjectToString(Common.Chr((int) (32))))+1,(int) (2));
_upper = _ucase(_ba,_right(_ba,_s,(long) (1)));
_text = _replacetext(_ba,_text,BA.ObjectToString(Common.Chr((int) (160)))+_upper,_s);
 }
;
// The first word has no space before it, so its first letter is raised separately.
if (_length2(_ba,_text)>0) { 
_text = _ucase(_ba,_left(_ba,_text,(long) (1)))+_right(_ba,_text,_length2(_ba,_text)-1);};
// turn the non-breaking spaces back into plain spaces
while (_indexof(_ba,_text,BA.ObjectToString(Common.Chr((int) (160))))>-1) {
_text = _replacetext(_ba,_text,BA.ObjectToString(Common.Chr((int) (32))),BA.ObjectToString(Common.Chr((int) (160))));
 }
;
return _text;
}
/**
 * Clamps like _left: right("abc", 2) gives "bc" and right("abc", 9) gives "abc".
 */
public static String  _right(anywheresoftware.b4a.BA _ba,String _text,long _length) throws Exception{
long _len = 0L;
_len = 0L;
if (_length>_text.length()) { 
_len = _text.length();
 }else {
_len = _length;
 };
return _text.substring((int) (_text.length()-_len));
}
public static String  _randomstring(anywheresoftware.b4a.BA _ba,int _length,int _casereq) throws Exception{
String _startpoint = "";
String _endpoint = "";
String _r = "";
int _i = 0;
_startpoint = "";
_endpoint = "";
_r = "";
// 0 picks from A-z, 1 from A-Z, anything else from a-z
if (_casereq==0) { 
_startpoint = BA.NumberToString(65);
_endpoint = BA.NumberToString(122);
 }else if(_casereq==1) { 
_startpoint = BA.NumberToString(65);
_endpoint = BA.NumberToString(90);
 }else {
_startpoint = BA.NumberToString(97);
_endpoint = BA.NumberToString(122);
 };
{
final int step14 = 1;
final int limit14 = _length;
_i = (int) (1) ;
for (;(step14 > 0 && _i <= limit14) || (step14 < 0 && _i >= limit14) ;_i = ((int)(0 + _i + step14))) {
while (_length2(_ba,_r)<_length) {
// Rnd's upper bound is exclusive, so the +1 keeps the end code itself reachable.
String _c = BA.NumberToString(Common.Rnd((int) (Double.parseDouble(_startpoint)),(int) (Double.parseDouble(_endpoint)+1)));
// skip the punctuation between Z and a
if ((double)(Double.parseDouble(_c))>=91 && (double)(Double.parseDouble(_c))<=96) { 
// A skipped draw adds nothing, so drawing repeats until the result holds exactly _length
// characters; a length of 0 or less gives "".
continue;}
_r = _r+BA.ObjectToString(Common.Chr((int) (Double.parseDouble(_c))));
 }
};
 }
;
return _r;
}
public static String  _rtrim(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
// Removes trailing plain spaces only; an empty string stops because _right returns "".
while ((_right(_ba,_text,(long) (1))).equals(" ")) {
_text = _left(_ba,_text,_length2(_ba,_text)-1);
 }
;
return _text;
}
public static List  _split(anywheresoftware.b4a.BA _ba,String _text,String _on) throws Exception{
List _result = null;
_result = new List();
// Regex.Split treats _on as a regular expression, so characters such as "." or "|" must be escaped
// to split on them literally.
_result = Common.ArrayToList(Regex.Split(_on,_text));
return _result;
}
public static String  _replacetext(anywheresoftware.b4a.BA _ba,String _text,String _replacewith,String _replacewhat) throws Exception{
// Replaces only the first match; the replacement comes before the searched text:
// replacetext("abcabc", "X", "b") gives "aXcabc". Text without a match comes back unchanged.
if (_indexof(_ba,_text,_replacewhat)==-1) { 
return _text;}
// The tail length is the text length minus the match index minus the length of the searched text,
// which is exactly what follows the match.
return _left(_ba,_text,_indexof(_ba,_text,_replacewhat))+_replacewith+_right(_ba,_text,_length2(_ba,_text)-_indexof(_ba,_text,_replacewhat)-_length2(_ba,_replacewhat));
}
public static String  _trim(anywheresoftware.b4a.BA _ba,String _str) throws Exception{
return _str.trim();
}
public static String  _ucase(anywheresoftware.b4a.BA _ba,String _str) throws Exception{
return _str.toUpperCase();
}
public static double  _val(anywheresoftware.b4a.BA _ba,String _text) throws Exception{
double _result = 0;
_result = 0;
// strip trailing characters until the text ends in a digit
while (Common.IsNumber(_right(_ba,_text,(long) (1)))==Common.False && _length2(_ba,_text)>0) {
_text = _left(_ba,_text,_text.length()-1);
 }
;
if (_length2(_ba,_text)>0) { 
_result = _result+(double)(Double.parseDouble(_text));};
return _result;
}
}
