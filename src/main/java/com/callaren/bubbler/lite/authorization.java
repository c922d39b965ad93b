/*
 * Signs a user in to a remote HTTP API, looks up the user's devices and device key, and keeps the
 * app's settings in an encrypted settings file. _initialize picks the base URL and build-dependent
 * defaults, then _loadsettings fills the fields from that file, creating a default file first if
 * none exists. _auth, _getdevices and _getdevice start HTTP jobs whose replies come back through
 * callSub to _jobdone. _jobdone feeds each reply to the shared SaxParser under an event prefix, so
 * the matching *_endelement method copies values into fields and persists them. A single sentinel
 * string, _defaultpassword, marks credentials, keys and ids as unset or failed.
 */
package com.callaren.bubbler.lite;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.PackageManagerWrapper;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.randomaccessfile.RandomAccessFile;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * A B4A class instance; events raised with a prefix such as "AuthParser" reach the methods named
 * prefix_endelement through the BA object.
 */
public class authorization extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static cache of reflected methods, filled by the first instance and reused by every later
     * one.
     */
    private static HashMap<String, Method> htSubs;
    /**
     * Creates the BA wrapper only once per instance, then runs class_globals so that every field
     * returns to its default before _initialize sets anything.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.callaren.bubbler.lite.authorization");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            
        }
        // In shell mode class_globals is called by reflection; otherwise it is raised as an event.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", com.callaren.bubbler.lite.authorization.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public Common __c = null;
/**
 * Request body built by _createuserauthxml and written to a temporary file by _auth.
 */
public String _authxml = "";
/**
 * Shared by every reply; _jobdone re-initializes it before each parse.
 */
public SaxParser _parser = null;
/**
 * _errstatus, _errcode and _errmessage are filled by ErrParser and written together to the error
 * database.
 */
public String _errstatus = "";
public String _errcode = "";
public String _errmessage = "";
public String _email = "";
public String _password = "";
/**
 * Used as a path segment in device URLs; set to the sentinel when credentials are missing or
 * sign-in fails.
 */
public String _sessionkey = "";
public String _deviceid = "";
public String _devicekey = "";
/**
 * Minimum interval in milliseconds, kept as text.
 */
public String _mintime = "";
public String _retrycount = "";
public String _maxgpsfixwait = "";
public String _mindistance = "";
public boolean _usewifionly = false;
/**
 * Set in _initialize, then possibly replaced by a stored BaseURL in _loadsettings.
 */
public String _baseurl = "";
public String _temptext = "";
/**
 * Holds the key/value pairs that are encrypted into the settings file; _storesettings rebuilds it
 * from the fields on each save.
 */
public Map _settingsmap = null;
public String _pointsdbname = "";
public String _lastpositiondbname = "";
public String _errdbname = "";
public String _settingsfilename = "";
public String _debuglogname = "";
public String _foldername = "";
/**
 * Sentinel stored for unset credentials, keys and ids, and compared against in _auth.
 */
public String _defaultpassword = "";
/**
 * Derived in _initialize as _timeoutminutes times 60000, as text.
 */
public String _mintimemillis = "";
public String _defaultradius = "";
public String _defaultmaxgpsfixwait = "";
public String _defaultmindistance = "";
public String _defaultgeofence = "";
public int _defaultlayout = 0;
public String _defaultfrequency = "";
public int _timeoutmillis = 0;
public String _folderpath = "";
/**
 * _parseddeviceid and _parseddevicedescription hold the values of the last device element parsed.
 */
public String _parseddeviceid = "";
public String _parseddevicedescription = "";
/**
 * Set true when a sign-in request is being prepared and cleared when a sessionKey arrives.
 */
public boolean _isauthenticating = false;
public Timer _timer = null;
public String _iconnone = "";
public String _icongreen = "";
public String _iconred = "";
public String _icongrey = "";
public String _iconorange = "";
public boolean _debuggingenabled = false;
public int _msglayout = 0;
public String _orientation = "";
public SocketWrapper.ServerSocketWrapper _serversocket = null;
public int _timeoutminutes = 0;
public String _camtoemail = "";
public String _cammyemail = "";
public String _cammypass = "";
public String _camsmtpserver = "";
public String _camsignature = "";
public boolean _camssl = false;
public boolean _camemailenabled = false;
public boolean _camshowdate = false;
public boolean _selfiestickmode = false;
public int _camport = 0;
public boolean _startatboot = false;
public String _gpxdbname = "";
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
public com.callaren.bubbler.lite.s _s = null;
public com.callaren.bubbler.lite.camera _camera = null;
public com.callaren.bubbler.lite.smtpservice _smtpservice = null;
public com.callaren.bubbler.lite.settingscamera _settingscamera = null;
public com.callaren.bubbler.lite.settingscamerageneral _settingscamerageneral = null;
public com.callaren.bubbler.lite.camera2 _camera2 = null;
public com.callaren.bubbler.lite.bubblergpsauto _bubblergpsauto = null;
public com.callaren.bubbler.lite.camera3 _camera3 = null;
public com.callaren.bubbler.lite.camera4 _camera4 = null;
public com.callaren.bubbler.lite.cameratest _cameratest = null;

/**
 * Runs at each end tag of a sign-in reply. A sessionKey nested under user is saved, and the
 * settings are then reloaded so the fields match what was just written.
 */
public String  _authparser_endelement(String _namespaceuri,String _name,StringBuilderWrapper _text) throws Exception{
// Parents lists the names of the open ancestor elements, so a match means user encloses this
// element at any depth.
if (_parser.Parents.IndexOf((Object)("user"))>-1) { 
if (_name.equals("sessionKey")) { 
_sessionkey = _text.ToString();
_isauthenticating = __c.False;
_storesettings();
_loadsettings();
 };
 };
return "";
}
/**
 * Starts an asynchronous sign-in POST; the result arrives later in _jobdone under the job name
 * jobAuth. No request is sent when there is no usable network, and then no reply will follow.
 */
public String  _auth() throws Exception{
httpjob _httpj = null;
Phone _phonedatastate = null;
_loadsettings();
// Email and password must both differ from the sentinel; otherwise the failure is logged and the
// session key is reset to the sentinel.
if ((_email.trim()).equals(_defaultpassword) == false) { 
if ((_password.trim()).equals(_defaultpassword) == false) { 
_isauthenticating = __c.True;
// The job is created before the network checks and is initialized only on a path that actually
// posts.
_httpj = new httpjob();
_createuserauthxml();
__c.LogImpl("16619146",_createuserauthxml(),0);
// With Wi-Fi only set, the request is sent just when the Wi-Fi address is not loopback.
if (_usewifionly) { 
if ((_serversocket.GetMyWifiIP()).equals("127.0.0.1")==false) { 
_httpj._initialize(ba,"jobAuth",this);
// The request body is posted from a file in internal storage rather than from a string.
__c.File.WriteString(__c.File.getDirInternal(),"userauth.xml",_authxml);
_httpj._postfile(_baseurl,__c.File.getDirInternal(),"userauth.xml");
 };
 }else {
// Otherwise mobile data reported as CONNECTED is enough, and Wi-Fi is tried as a fallback.
_phonedatastate = new Phone();
__c.LogImpl("16619155","PhoneDataState="+_phonedatastate.GetDataState(),0);
if ((_phonedatastate.GetDataState()).equals("CONNECTED")) { 
_httpj._initialize(ba,"jobAuth",this);
__c.File.WriteString(__c.File.getDirInternal(),"userauth.xml",_authxml);
_httpj._postfile(_baseurl,__c.File.getDirInternal(),"userauth.xml");
 }else {
__c.LogImpl("16619161","MyLan="+_serversocket.GetMyWifiIP(),0);
if ((_serversocket.GetMyWifiIP()).equals("127.0.0.1")==false) { 
_httpj._initialize(ba,"jobAuth",this);
__c.File.WriteString(__c.File.getDirInternal(),"userauth.xml",_authxml);
_httpj._postfile(_baseurl,__c.File.getDirInternal(),"userauth.xml");
 };
 };
 };
 }else {
__c.LogImpl("16619172","bad password main auth",0);
_logerr("bad password main auth","Authorization");
// Leaves the session key at the sentinel so later URLs carry no stale key.
_sessionkey = _defaultpassword;
 };
 }else {
__c.LogImpl("16619177","bad email main auth",0);
_logerr("bad email main auth","Authorization");
_sessionkey = _defaultpassword;
 };
// Removes the temporary request file on every path through the method.
if (__c.File.Exists(__c.File.getDirInternal(),"userauth.xml")) {
__c.File.Delete(__c.File.getDirInternal(),"userauth.xml");};
return "";
}
/**
 * Builds the request into _authxml, with Chr(34) supplying the double quotes of the XML
 * declaration. Email and password are trimmed and escaped; for example a password of a<b becomes
 * a&lt;b. The method returns an empty string, and the result is kept only in _authxml.
 */
public String  _createuserauthxml() throws Exception{
_authxml = "<?xml version="+BA.ObjectToString(__c.Chr(((int)(34))))+"1.0"+BA.ObjectToString(__c.Chr(((int)(34))))+"?><api><user><email>";
_authxml = _authxml+_fixstring(_email.trim())+"</email><password>";
_authxml = _authxml+_fixstring(_password.trim())+"</password> </user> </api> ";
return "";
}
/**
 * Resets every field to its default, including file names, icon names and numeric defaults stored
 * as text.
 */
public String  _class_globals() throws Exception{
_authxml = "";
_parser = new SaxParser();
_errstatus = "";
_errcode = "";
_errmessage = "";
_email = "";
_password = "";
_sessionkey = "";
_deviceid = "";
_devicekey = "";
_mintime = "";
_retrycount = "";
_maxgpsfixwait = "";
_mindistance = "";
_usewifionly = false;
_baseurl = "";
_temptext = "";
_settingsmap = new Map();
_pointsdbname = "BubblerPoints.db";
_lastpositiondbname = "LastPosition.db";
_errdbname = "BubblerErr.db";
_settingsfilename = "BubblerSet.txt";
_debuglogname = "BubblerDebugLog.txt";
_foldername = "Bubbler";
_defaultpassword = "Em81969";
_mintimemillis = "";
_defaultradius = "1400";
_defaultmaxgpsfixwait = "45000";
// NumberToString turns 1500 into "1500", so these defaults compare and persist as strings.
_defaultmindistance = BA.NumberToString(1500);
_defaultgeofence = BA.NumberToString(1500);
_defaultlayout = (int) (1);
_defaultfrequency = BA.NumberToString(1);
_timeoutmillis = (int) (10000);
_folderpath = "";
_parseddeviceid = "";
_parseddevicedescription = "";
_isauthenticating = __c.False;
_timer = new Timer();
_iconnone = "";
_icongreen = "green35.png";
_iconred = "red35.png";
_icongrey = "grey35.png";
_iconorange = "orange35.png";
_debuggingenabled = false;
_msglayout = (int) (0);
_orientation = "";
_serversocket = new SocketWrapper.ServerSocketWrapper();
_timeoutminutes = (int) (0);
_camtoemail = "";
_cammyemail = "";
_cammypass = "";
_camsmtpserver = "";
_camsignature = "";
_camssl = false;
_camemailenabled = false;
_camshowdate = false;
_selfiestickmode = false;
_camport = (int) (0);
_startatboot = false;
_gpxdbname = "dbGPX.db";
return "";
}
/**
 * Doubles each single quote for a SQL string literal, e.g. O'Neil becomes O''Neil.
 */
public String  _convertsinglequote(String _astring) throws Exception{
return _astring.replace("'","''");
}
/**
 * A key element under device replaces the device key and is saved at once and also written to the
 * debug log.
 */
public String  _devicekeyparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_parser.Parents.IndexOf((Object)("device"))>-1) { 
if (_name.equals("key")) { 
_devicekey = _text.ToString();
_storesettings();
__c.LogImpl("17012359","DeviceKey="+_devicekey,0);
_logerr("DeviceKey="+_devicekey,"Authorization");
 };
 };
return "";
}
/**
 * Each device's id and description overwrite the previous ones, so after a list of devices the
 * fields hold the last device parsed.
 */
public String  _deviceparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_parser.Parents.IndexOf((Object)("device"))>-1) { 
if (_name.equals("id")) { 
_parseddeviceid = _text.ToString();
 }else if(_name.equals("description")) { 
_parseddevicedescription = _text.ToString();
 };
if (_name.equals("description")) { 
 };
 };
return "";
}
/**
 * Collects status, code and message from under error.
 */
public String  _errparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_parser.Parents.IndexOf((Object)("error"))>-1) { 
if (_name.equals("status")) { 
_errstatus = _text.ToString();
 }else if(_name.equals("code")) { 
_errcode = _text.ToString();
 }else if(_name.equals("message")) { 
_errmessage = _text.ToString();
 };
 };
// This test sits outside the parent check, so any message end tag logs the three current fields,
// including values left from an earlier error.
if (_name.equals("message")) { 
_logerrdb("Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage);
 };
return "";
}
// Escapes the characters that are special in XML.
public String  _fixstring(String _text) throws Exception{
StringBuilderWrapper _sb = null;
int _i = 0;
char _c1 = '\0';
_sb = new StringBuilderWrapper();
_sb.Initialize();
{
final int step5 = 1;
// For empty text the limit is -1, so the loop is skipped and an empty string is returned.
final int limit5 = (int) (_text.length()-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
_c1 = _text.charAt(_i);
// switchObjectToInt gives the index of the first matching character, or -1, which reaches the
// default case and copies the character unchanged.
switch (BA.switchObjectToInt(_c1,BA.ObjectToChar("\""),BA.ObjectToChar("'"),BA.ObjectToChar("<"),BA.ObjectToChar(">"),BA.ObjectToChar("&"))) {
case 0: {
_sb.Append("&quot;");
 break; }
case 1: {
_sb.Append("&apos;");
 break; }
case 2: {
_sb.Append("&lt;");
 break; }
case 3: {
_sb.Append("&gt;");
 break; }
case 4: {
_sb.Append("&amp;");
 break; }
default: {
_sb.Append(BA.ObjectToString(_c1));
 break; }
}
;
 }
};
return _sb.ToString();
}
/**
 * Requests one device by id under the current session key. For example, with session key abc and
 * id 7 the URL ends in /abc/device?id=7. The reply is routed to DeviceKeyParser, and it uses the
 * same network checks as _auth.
 */
public String  _getdevice() throws Exception{
String _url = "";
httpjob _httpj = null;
Phone _phonedatastate = null;
_url = _baseurl+"/"+_sessionkey+"/device?id="+_deviceid;
_httpj = new httpjob();
_httpj._initialize(ba,"jobGetDeviceKey",this);
if (_usewifionly) { 
if ((_serversocket.GetMyWifiIP()).equals("127.0.0.1")==__c.False) { 
_httpj._download(_url);
 };
 }else {
_phonedatastate = new Phone();
if ((_phonedatastate.GetDataState()).equals("CONNECTED")) { 
_httpj._download(_url);
 }else {
if ((_serversocket.GetMyWifiIP()).equals("127.0.0.1")==__c.False) { 
_httpj._download(_url);
 };
 };
 };
return "";
}
/**
 * Requests the device list for the current session; the reply is parsed by DeviceParser.
 */
public String  _getdevices() throws Exception{
String _url = "";
httpjob _httpj = null;
Phone _phonedatastate = null;
_url = _baseurl+"/"+_sessionkey+"/device";
_httpj = new httpjob();
if (_usewifionly) { 
if ((_serversocket.GetMyWifiIP()).equals("127.0.0.1")==__c.False) { 
_httpj._initialize(ba,"jobGetDevice",this);
_httpj._download(_url);
 };
 }else {
_phonedatastate = new Phone();
if ((_phonedatastate.GetDataState()).equals("CONNECTED")) { 
_httpj._initialize(ba,"jobGetDevice",this);
_httpj._download(_url);
 }else {
if ((_serversocket.GetMyWifiIP()).equals("127.0.0.1")==__c.False) { 
_httpj._initialize(ba,"jobGetDevice",this);
_httpj._download(_url);
 };
 };
 };
return "";
}
/**
 * Resets the fields through innerInitialize first, so the values set here survive, and then loads
 * the stored settings, which may override them.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
PackageManagerWrapper _pk = null;
_pk = new PackageManagerWrapper();
// "dev" builds talk to the test server.
if (s._indexof(getActivityBA(),s._lcase(getActivityBA(),main._appname),"dev")>-1L) {
_baseurl = "https://test.spotwalla.com/api/TEST_API_KEY_PLACEHOLDER/user";
 }else {
_baseurl = "https://spotwalla.com/api/API_KEY_PLACEHOLDER/user";
 };
// Lite builds get a minimum distance of 5 and a 15-minute timeout; other builds get 1500 and 5
// minutes.
if (s._indexof(getActivityBA(),main._appname,"Lite")>-1L) {
_mindistance = BA.NumberToString(5);
_timeoutminutes = (int) (15);
 }else {
_mindistance = BA.NumberToString(1500);
_timeoutminutes = (int) (5);
 };
// For example 15 * 60 * 1000 gives "900000", and 5 minutes gives "300000".
_mintimemillis = BA.NumberToString(_timeoutminutes*60*1000);
_retrycount = BA.NumberToString(100);
// The folder is created before _loadsettings reads files from it; _folderpath ends with a slash.
__c.File.MakeDir(__c.File.getDirRootExternal(),_foldername);
_folderpath = __c.File.getDirRootExternal()+"/"+_foldername+"/";
_loadsettings();
return "";
}
// Keeps a short error history in the error database while debugging is enabled.
public String  _logerrdb(String _merr) throws Exception{
SQL _sql = null;
int _i = 0;
int _count = 0;
// On an empty table Max(id) yields no number, the parse throws, and the id stays 1.
_i = (int) (1);
if (_debuggingenabled) {
_sql = new SQL();
_sql.Initialize(_folderpath,_errdbname,__c.True);
try {
_i = (int) (Double.parseDouble(_sql.ExecQuerySingleResult("Select Max(id) FROM MotoErrs"))+1);
 } 
       catch (Exception e9) {
			ba.setLastException(e9);};
_count = (int) (Double.parseDouble(_sql.ExecQuerySingleResult("Select count(id) FROM MotoErrs")));
// The oldest row is trimmed only when more than 50 rows exist, so after each insert the table
// holds at most 51 rows: with 51 rows one is deleted and one is added.
if (_count>50) { 
_sql.ExecNonQuery("delete from MotoErrs where id = '"+BA.NumberToString((int) (Double.parseDouble(_sql.ExecQuerySingleResult("select min(id) from MotoErrs"))))+"'");
 };
// Each row holds the id, the date and time joined by three spaces, and the message.
_sql.ExecNonQuery2("INSERT INTO MotoErrs VALUES(?,?,?)",__c.ArrayToList(new Object[]{BA.NumberToString(_i),DateTime.Date(DateTime.getNow())+"   "+DateTime.Time(DateTime.getNow()),_merr}));
_sql.Close();
 };
return "";
}
/**
 * Reached through callSub when an HTTP job finishes. On success the reply is parsed with the
 * handler for its job name; on failure the related field is set to the sentinel.
 */
public String  _jobdone(httpjob _job) throws Exception{
File.InputStreamWrapper _is = null;
String _text = "";
String _errtext = "";
__c.LogImpl("16815746","JobName = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success),0);
_parser.Initialize(ba);
if (_job._success) { 
// jobAuth uses AuthParser, jobGetDevice uses DeviceParser and jobGetDeviceKey uses
// DeviceKeyParser; other job names do nothing.
switch (BA.switchObjectToInt(_job._jobname,"jobAuth","jobGetDevice","jobGetDeviceKey")) {
case 0: {
_is = _job._getinputstream();
__c.LogImpl("16815758",_job._getstring(),0);
try {
// A parse error is caught and logged together with the reply text, so a bad reply leaves the
// fields unchanged.
_parser.Parse((java.io.InputStream)(_is.getObject()),"AuthParser");
 } 
       catch (Exception e8) {
			ba.setLastException(e8);
__c.LogImpl("16815762","AuthParser Err",0);
__c.LogImpl("16815763",_job._getstring(),0);
 };
_is.Close();
 break; }
case 1: {
_is = _job._getinputstream();
try {
_parser.Parse((java.io.InputStream)(_is.getObject()),"DeviceParser");
 } 
       catch (Exception e13) {
			ba.setLastException(e13);
__c.LogImpl("16815773","DeviceParser Err",0);
__c.LogImpl("16815774",_job._getstring(),0);
 };
_is.Close();
 break; }
case 2: {
_is = _job._getinputstream();
try {
_parser.Parse((java.io.InputStream)(_is.getObject()),"DeviceKeyParser");
 } 
       catch (Exception e17) {
			ba.setLastException(e17);
__c.LogImpl("16815783","DeviceKeyParser Err",0);
__c.LogImpl("16815784",_job._getstring(),0);
 };
_is.Close();
// Saves again after the key reply, even when no key element was found.
_storesettings();
 break; }
}
;
 }else {
// The new wrapper is uninitialized, so the err.xml check below always opens the file itself.
_is = new File.InputStreamWrapper();
_text = "";
switch (BA.switchObjectToInt(_job._jobname,"jobAuth","jobGetDevice","jobGetDeviceKey")) {
case 0: {
// jobAuth clears the session key, jobGetDevice clears the device key and jobGetDeviceKey clears
// the device id, each to the sentinel.
_sessionkey = _defaultpassword;
_text = "Authorization Error JobAuth";
 break; }
case 1: {
_devicekey = _defaultpassword;
_text = "Devices Error";
 break; }
case 2: {
_text = "DeviceKey Error";
_deviceid = _defaultpassword;
 break; }
}
;
// An err.xml in the app folder is parsed by ErrParser. This parse is not guarded, so a malformed
// file raises an exception out of _jobdone.
if (__c.File.Exists(_folderpath,"err.xml")) {
if (_is.IsInitialized()==__c.False) { 
_is = __c.File.OpenInput(_folderpath,"err.xml");};
if (_is.IsInitialized()) { 
_errtext = __c.File.GetText(_folderpath,"err.xml");
__c.LogImpl("16815816","y"+_errtext+"y",0);
 };
_parser.Parse((java.io.InputStream)(_is.getObject()),"ErrParser");
_is.Close();
 };
__c.LogImpl("16815824","Error: "+_job._errormessage,0);
_logerr(_text,"AuthorizationAuthErr");
 };
// Releases the job on both paths.
_job._release();
return "";
}
/**
 * Appends a line of the form date+time+title-message to the debug log only while debugging is
 * enabled, first creating the file with the text StartFile.
 */
public String  _logerr(String _merr,String _title) throws Exception{
File.TextWriterWrapper _wr = null;
if (_debuggingenabled) { 
_wr = new File.TextWriterWrapper();
if (__c.File.Exists(_folderpath,_debuglogname)==__c.False) { 
__c.File.WriteString(_folderpath,_debuglogname,"StartFile");
 };
// The true argument opens the log for appending.
_wr.Initialize((java.io.OutputStream)(__c.File.OpenOutput(_folderpath,_debuglogname,__c.True).getObject()));
_wr.Write(DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow())+_title+"-"+_merr+"\n");
_wr.Close();
 };
return "";
}
/**
 * Fills the fields from the encrypted settings file, creating defaults when the file is missing.
 * Any key absent from the map falls back to its default.
 */
public String  _loadsettings() throws Exception{
RandomAccessFile _raf = null;
_raf = new RandomAccessFile();
// Moves legacy plain-text settings into the encrypted settings file.
if (__c.File.Exists(_folderpath,"motosettings.txt")) {
if (_settingsmap.IsInitialized()==__c.False) { 
_settingsmap.Initialize();
 };
_settingsmap = __c.File.ReadMap(_folderpath,"motosettings.txt");
__c.File.Delete(_folderpath,"motosettings.txt");
_raf.Initialize(_folderpath,_settingsfilename,__c.False);
_raf.WriteEncryptedObject((java.lang.Object)(_settingsmap.getObject()),"SETTINGS_KEY_PLACEHOLDER",_raf.CurrentPosition);
_raf.Close();
_settingsmap.Clear();
 };
if (__c.File.Exists(_folderpath,_settingsfilename)==__c.False) {
_createdefaultsettings();
 };
_raf = new RandomAccessFile();
_raf.Initialize(_folderpath,_settingsfilename,__c.False);
// The file holds one encrypted map, read from the starting position.
_settingsmap.setObject((Map.MyMap)(_raf.ReadEncryptedObject("SETTINGS_KEY_PLACEHOLDER",_raf.CurrentPosition)));
_raf.Close();
_email = BA.ObjectToString(_settingsmap.GetDefault((Object)("Email"),(Object)(_defaultpassword)));
_password = BA.ObjectToString(_settingsmap.GetDefault((Object)("Password"),(Object)(_defaultpassword)));
_devicekey = BA.ObjectToString(_settingsmap.GetDefault((Object)("DeviceKey"),(Object)(_defaultpassword)));
_deviceid = BA.ObjectToString(_settingsmap.GetDefault((Object)("DeviceID"),(Object)(_defaultpassword)));
_mintime = BA.ObjectToString(_settingsmap.GetDefault((Object)("MinTime"),(Object)(_mintimemillis)));
_sessionkey = BA.ObjectToString(_settingsmap.GetDefault((Object)("SessionKey"),(Object)(_defaultpassword)));
_debuggingenabled = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("DebuggingEnabled"),(Object)(__c.False)));
_maxgpsfixwait = BA.ObjectToString(_settingsmap.GetDefault((Object)("MaxGPSFixWait"),(Object)(_defaultmaxgpsfixwait)));
_orientation = BA.ObjectToString(_settingsmap.GetDefault((Object)("Orientation"),(Object)("1")));
_msglayout = (int) (BA.ObjectToNumber(_settingsmap.GetDefault((Object)("MsgLayout"),(Object)(_defaultlayout))));
_usewifionly = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("UseWifiOnly"),(Object)(__c.False)));
_camtoemail = BA.ObjectToString(_settingsmap.GetDefault((Object)("CamToEmail"),(Object)(_defaultpassword)));
_cammyemail = BA.ObjectToString(_settingsmap.GetDefault((Object)("CamMyEmail"),(Object)(_defaultpassword)));
_cammypass = BA.ObjectToString(_settingsmap.GetDefault((Object)("CamMyPass"),(Object)(_defaultpassword)));
_camsmtpserver = BA.ObjectToString(_settingsmap.GetDefault((Object)("CamSMTPServer"),(Object)(_defaultpassword)));
_camemailenabled = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("CamEmailEnabled"),(Object)(__c.False)));
_camshowdate = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("CamShowDate"),(Object)(__c.True)));
_selfiestickmode = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("SelfieStickMode"),(Object)(__c.False)));
_camport = (int) (BA.ObjectToNumber(_settingsmap.GetDefault((Object)("CamPort"),(Object)(465))));
_startatboot = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("StartAtBoot"),(Object)(__c.False)));
_camsignature = BA.ObjectToString(_settingsmap.GetDefault((Object)("CamSignature"),(Object)("")));
// The API base URL defaults to the coded one set in _initialize.
_baseurl = BA.ObjectToString(_settingsmap.GetDefault((Object)("BaseURL"),(Object)(_baseurl)));
// If the stored CamSSL value cannot be converted, it falls back to true.
try {
_camssl = BA.ObjectToBoolean(_settingsmap.GetDefault((Object)("CamSSL"),(Object)(__c.True)));
 } 
       catch (Exception e31) {
			ba.setLastException(e31);
_camssl = __c.True;
 };
return "";
}
/**
 * The clicked value is taken as the device id and its key is requested.
 */
public String  _viewdevices_itemclick(int _index,Object _value) throws Exception{
_deviceid = BA.ObjectToString(_value);
_getdevice();
return "";
}
/**
 * Writes a fresh default map to the settings file. It stores no BaseURL, so the URL chosen in
 * _initialize stays in effect until the next save.
 */
public String  _createdefaultsettings() throws Exception{
PackageManagerWrapper _pk = null;
RandomAccessFile _rf = null;
_settingsmap.Initialize();
_settingsmap.Put((Object)("Email"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("Password"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("DeviceKey"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("DeviceID"),(Object)(_defaultpassword));
_pk = new PackageManagerWrapper();
// Lite builds store the derived _mintimemillis; others store "600000", which is 10 minutes.
if (s._indexof(getActivityBA(),main._appname,"Lite")>-1L) {
_settingsmap.Put((Object)("MinTime"),(Object)(_mintimemillis));
 }else {
_settingsmap.Put((Object)("MinTime"),(Object)("600000"));
 };
_settingsmap.Put((Object)("SessionKey"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("DebuggingEnabled"),(Object)(__c.False));
_settingsmap.Put((Object)("MaxGPSFixWait"),(Object)(_defaultmaxgpsfixwait));
_settingsmap.Put((Object)("Orientation"),(Object)("1"));
_settingsmap.Put((Object)("MsgLayout"),(Object)(_defaultlayout));
_settingsmap.Put((Object)("UseWifiOnly"),(Object)(__c.False));
_settingsmap.Put((Object)("CamToEmail"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("CamMyEmail"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("CamMyPass"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("CamSMTPServer"),(Object)(_defaultpassword));
_settingsmap.Put((Object)("CamSSL"),(Object)(__c.True));
_settingsmap.Put((Object)("CamPort"),(Object)(465));
_settingsmap.Put((Object)("CamEmailEnabled"),(Object)(__c.False));
_settingsmap.Put((Object)("CamShowDate"),(Object)(__c.True));
_settingsmap.Put((Object)("SelfieStickMode"),(Object)(__c.False));
_settingsmap.Put((Object)("StartAtBoot"),(Object)(__c.False));
_settingsmap.Put((Object)("CamSignature"),(Object)(""));
_rf = new RandomAccessFile();
_rf.Initialize(_folderpath,_settingsfilename,__c.False);
_rf.WriteEncryptedObject((java.lang.Object)(_settingsmap.getObject()),"SETTINGS_KEY_PLACEHOLDER",_rf.CurrentPosition);
_rf.Close();
return "";
}
/**
 * Rebuilds the map from the current fields and writes it encrypted over the start of the settings
 * file. Any field not loaded beforehand is saved with its class_globals default.
 */
public String  _storesettings() throws Exception{
RandomAccessFile _rf = null;
_settingsmap.Initialize();
_settingsmap.Put((Object)("Email"),(Object)(_email));
_settingsmap.Put((Object)("Password"),(Object)(_password));
_settingsmap.Put((Object)("DeviceKey"),(Object)(_devicekey));
_settingsmap.Put((Object)("DeviceID"),(Object)(_deviceid));
_settingsmap.Put((Object)("MinTime"),(Object)(_mintime));
_settingsmap.Put((Object)("SessionKey"),(Object)(_sessionkey));
_settingsmap.Put((Object)("DebuggingEnabled"),(Object)(_debuggingenabled));
_settingsmap.Put((Object)("MaxGPSFixWait"),(Object)(_maxgpsfixwait));
_settingsmap.Put((Object)("Orientation"),(Object)(_orientation));
_settingsmap.Put((Object)("MsgLayout"),(Object)(_msglayout));
_settingsmap.Put((Object)("UseWifiOnly"),(Object)(_usewifionly));
_settingsmap.Put((Object)("CamToEmail"),(Object)(_camtoemail));
_settingsmap.Put((Object)("CamMyEmail"),(Object)(_cammyemail));
_settingsmap.Put((Object)("CamMyPass"),(Object)(_cammypass));
_settingsmap.Put((Object)("CamSMTPServer"),(Object)(_camsmtpserver));
_settingsmap.Put((Object)("CamSSL"),(Object)(_camssl));
_settingsmap.Put((Object)("CamPort"),(Object)(_camport));
_settingsmap.Put((Object)("CamEmailEnabled"),(Object)(_camemailenabled));
_settingsmap.Put((Object)("CamShowDate"),(Object)(_camshowdate));
_settingsmap.Put((Object)("SelfieStickMode"),(Object)(_selfiestickmode));
_settingsmap.Put((Object)("StartAtBoot"),(Object)(_startatboot));
_settingsmap.Put((Object)("CamSignature"),(Object)(_camsignature));
// Persists the base URL, so a later _loadsettings reuses it in place of the coded one.
_settingsmap.Put((Object)("BaseURL"),(Object)(_baseurl));
_rf = new RandomAccessFile();
_rf.Initialize(_folderpath,_settingsfilename,__c.False);
_rf.WriteEncryptedObject((java.lang.Object)(_settingsmap.getObject()),"SETTINGS_KEY_PLACEHOLDER",_rf.CurrentPosition);
_rf.Close();
return "";
}

/**
 * Only JOBDONE is dispatched directly; any other name returns SubNotFound. The sender is recorded
 * first so the called method can read it.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.fastSubCompare(sub, "JOBDONE") ? _jobdone((httpjob) args[0]) : BA.SubDelegator.SubNotFound;
}
}
