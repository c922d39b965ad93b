/*
 * Loads waypoints and routes from a GPX or CSV file into a local SQLite database, then sorts
 * scored points into symbol bands. _readgpx and _readcsv each open the database through
 * _opendatabase and empty it with _cleardata. They then fill the shared per-point fields (_name,
 * _lat, _lon, _points, _description) and write each completed point with _savepoint. For GPX the
 * SAX parser drives _gpxparser_startelement and _gpxparser_endelement, whose _inroute and _inrtept
 * flags decide whether a <name> belongs to a route, a route point or a waypoint; route points are
 * linked by name to stored waypoints in tblRouteDetail. _assignpointsymbols works on the stored
 * rows and replaces the default 'Puzzle Cache' symbol band by band. _initialize must run first,
 * since it creates the BA and gives the fields their starting objects through _class_globals.
 */
package com.callaren.bubbler.lite;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public class readfiles extends B4AClass.ImplB4AClass implements BA.SubDelegator
{

public readfiles() {
}
/**
 * Shared by all instances: maps sub names to methods and is filled once, by the first instance's
 * innerInitialize.
 */
private static HashMap<String, Method> htSubs;
public Common __c = null;
public SaxParser _gpxparser = null;
public authorization _auth = null;
/**
 * State of the point being built, shared by the parse handlers, _readcsv and _savepoint.
 */
public String _lat = "";
public String _lon = "";
public String _name = "";
public String _symbol = "";
public String _points = "";
public String _description = "";
/**
 * Id given to the next saved point: incremented before each save while parsing GPX, and set from
 * the row number when reading CSV.
 */
public int _pointid = 0;
/**
 * Id of the route being read; route points are filed under it.
 */
public int _routeid = 0;
// 1 while the next <name> belongs to a route
public int _inroute = 0;
// 1 while the next <name> belongs to a route point
public int _inrtept = 0;
/**
 * Position of the last route point within the current route, counted from 1 and reset to 0 at each
 * <rte>.
 */
public int _rteposition = 0;
public SQL _database = null;
public SQL.CursorWrapper _pointcursor = null;
public main _main = null;
public httputils2service _httputils2service = null;
public settings _settings = null;
public spotwallaservice _spotwallaservice = null;
public settingsuser _settingsuser = null;
public settingsdevices _settingsdevices = null;
public settingsadvanced _settingsadvanced = null;
public sendok _sendok = null;
public cowboy _cowboy = null;
public cowboy2 _cowboy2 = null;
public callaren _callaren = null;
public about _about = null;
public httputils2serviceoriginal32119 _httputils2serviceoriginal32119 = null;
public messageservice _messageservice = null;
public settingssms _settingssms = null;
public sendcustom _sendcustom = null;
public settingsfrequency _settingsfrequency = null;
public settingscommunication _settingscommunication = null;
public settingsgeneral _settingsgeneral = null;
public s _s = null;
public camera _camera = null;
public smtpservice _smtpservice = null;
public settingscamera _settingscamera = null;
public settingscamerageneral _settingscamerageneral = null;
public camera2 _camera2 = null;
public bubblergpsauto _bubblergpsauto = null;
public camera3 _camera3 = null;
public camera4 _camera4 = null;
public cameratest _cameratest = null;

/**
 * Creates the BA only once per instance and loads htSubs only when it is still empty, so later
 * instances reuse it. It then runs _class_globals, by reflection in shell mode and as an event
 * otherwise.
 */
private void innerInitialize(BA _ba) throws Exception {
    if (ba == null) {
        ba = new BA(_ba, this, htSubs, "com.callaren.bubbler.lite.readfiles");
        if (htSubs == null) {
            ba.loadHtSubs(this.getClass());
            htSubs = ba.htSubs;
        }
        
    }
    if (BA.isShellModeRuntimeCheck(ba)) 
	   this.getClass().getMethod("_class_globals", readfiles.class).invoke(this, new Object[] {null});
    else
        ba.raiseEvent2(null, true, "class_globals", false);
}

/**
 * With _prc equal to "-", sets each point's Points from the first numeric dash-separated piece of
 * its name. It then splits the scored points into five bands, highest scores first, and gives each
 * band its own symbol.
 */
public String  _assignpointsymbols(String _prc) throws Exception{
anywheresoftware.b4a.objects.collections.List _breakup = null;
String _symb = "";
_pointcursor.setObject((android.database.Cursor)(_database.ExecQuery("Select * from tblPoints")));
_breakup = new anywheresoftware.b4a.objects.collections.List();
// With an empty _prc nothing is rescored. Only the symbol banding below runs.
if ((_prc).equals("") == false) { 
int limit18 = (int) (_pointcursor.getRowCount()-1);
for (int _row = 0; _row <= limit18; _row++) {
_pointcursor.setPosition(_row);
if ((_prc).equals("-")) { 
// For a name such as "15-Bridge" the pieces are "15" and "Bridge", so Points becomes 15.
_breakup = _splitstring(_pointcursor.GetString("Name"),"-");
int limit38 = (int) (_breakup.getSize()-1);
for (int _j = 0; _j <= limit38; _j++) {
anywheresoftware.b4a.keywords.Common.LogImpl("131195146",BA.ObjectToString(_breakup.Get(_j)),0);
if (_isnumeric(BA.ObjectToString(_breakup.Get(_j)))==anywheresoftware.b4a.keywords.Common.True) { 
// Matches on Name, so every row sharing this name gets the same score.
_database.ExecNonQuery2("update tblPoints set Points=? where Name=?", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[] {BA.ObjectToString(_breakup.Get(_j)), _pointcursor.GetString("Name")}));
// Only the first numeric piece counts: for "3-Hill-7" Points becomes 3.
break;
}
}
} else if ((_prc).equals("3")) { 
}
}
}
// The cursor is only needed for the rescoring loop, so it is closed before banding.
_pointcursor.Close();
// Band size is the count of non-zero scores divided by 5 and truncated: 23 scored points give 4.6,
// so 4.
int _bandsize = (int)((int)Double.parseDouble(_database.ExecQuerySingleResult("Select count(Points) from tblPoints where Points <> '0'"))/(double)5);
anywheresoftware.b4a.keywords.Common.LogImpl("131195165",BA.NumberToString(_bandsize),0);
// each pass gives the next fifth of the highest-scoring points its own symbol
for (int _i = 0; _i != 5; _i++) {
try {
// Looks only at points still marked 'Puzzle Cache', so rows that an earlier pass has already given
// a symbol drop out. The minimum of the top _bandsize scores becomes the cut-off score for this pass.
int _minpoints = (int)Double.parseDouble(_database.ExecQuerySingleResult("select min(Points) from (select Points from tblPoints where Points <> '0' and symbol = 'Puzzle Cache' ORDER BY Points DESC LIMIT "+BA.NumberToString(_bandsize)+")"));
anywheresoftware.b4a.keywords.Common.LogImpl("131195173",BA.NumberToString(_minpoints),0);
switch (_i) {
case 0: 
_symb = "Pin, Red";
break;
case 1: 
_symb = "Flag, Red";
break;
case 2: 
_symb = "Flag, Green";
break;
case 3: 
_symb = "Flag, Blue";
break;
case 4: 
_symb = "Triangle, Blue";
break;
default:
break;
}
// Uses >= rather than a row limit, so points tied at the cut-off score all get this symbol and a
// band can hold more than _bandsize rows.
_database.ExecNonQuery("Update tblPoints set Symbol = '"+_symb+"' where Points >= "+BA.NumberToString(_minpoints)+" and Symbol = 'Puzzle Cache'");
} catch (Exception e) {
ba.setLastException(e);
// A failing pass, for example one whose cut-off cannot be read as a number, ends the banding.
// Earlier bands keep their symbols.
break;
}
}
return "";
}

public String _class_globals() throws Exception {
_gpxparser = new SaxParser();
_auth = new authorization();
_lat = "";
_lon = "";
_name = "";
_symbol = "";
_points = "";
_description = "";
_pointid = 0;
_routeid = 0;
_inroute = 0;
_inrtept = 0;
_rteposition = 0;
_database = new SQL();
_pointcursor = new SQL.CursorWrapper();
return "";
}

/**
 * Empties the three point and route tables, leaving tblRallyData as it is, and deletes every file
 * in the gsm and gsv subfolders. Those folders are made by _opendatabase, which both readers call
 * first.
 */
public String _cleardata() throws Exception {
_database.ExecNonQuery("delete from tblPoints");
_database.ExecNonQuery("delete from tblRoutes");
_database.ExecNonQuery("delete from tblRouteDetail");
List _files = File.ListFiles(_auth._folderpath + "/gsm");
int limit = _files.getSize() - 1;
for (int _k = 0; _k <= limit; _k++) {
File.Delete(_auth._folderpath + "/gsm", BA.ObjectToString(_files.Get(_k)));
}
List _files2 = File.ListFiles(_auth._folderpath + "/gsv");
int limit2 = _files2.getSize() - 1;
for (int _k = 0; _k <= limit2; _k++) {
File.Delete(_auth._folderpath + "/gsv", BA.ObjectToString(_files2.Get(_k)));
}
return "";
}

public String _cleanname(String _text) throws Exception {
// Removes every slash and single quote, so "Mill's/Pond" becomes "MillsPond". Names are stored and
// looked up through this, so route points match the stored waypoint names.
return _text.replace("/", "").replace("'", "");
}

public String _escapequotes(String _text) throws Exception {
// Doubles each single quote so the text can sit inside a single-quoted SQL literal: "it's" becomes
// "it''s".
return _text.replace("'", "''");
}

public String _gpxparser_endelement(String _uri, String _elname, StringBuilderWrapper _text) throws Exception {
String _tag = _elname.toLowerCase();
if (_tag.equals("name")) {
// A <name> right after <rte> names the route; clearing the flag stops later names being taken as
// route names.
if (_inroute == 1) {
_routeid++;
_database.ExecNonQuery2("insert into tblRoutes VALUES(?,?)", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[] {BA.NumberToString(_routeid), _cleanname(BA.ObjectToString(_text))}));
anywheresoftware.b4a.keywords.Common.LogImpl("131326217", "Route " + BA.NumberToString(_routeid) + " found. " + BA.ObjectToString(_text), 0);
_inroute = 0;
} else if (_inrtept == 1) {
_inrtept = 0;
_rteposition++;
try {
anywheresoftware.b4a.keywords.Common.LogImpl("131326224", "RtePt:" + BA.ObjectToString(_text) + " rteposition:" + BA.NumberToString(_rteposition), 0);
// Finds the waypoint stored under the same cleaned name. If there is none, the lookup fails and
// the catch shows a message, so waypoints must come before the routes that use them.
int _pointdbid = (int)Double.parseDouble(_database.ExecQuerySingleResult2("select id from tblPoints where Name = ?", new String[] {_cleanname(BA.ObjectToString(_text))}));
_database.ExecNonQuery("insert into tblRouteDetail VALUES('" + BA.NumberToString(_routeid) + "','" + BA.NumberToString(_pointdbid) + "','" + BA.NumberToString(_rteposition) + "')");
} catch (Exception e) {
ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.Msgbox(BA.ObjectToCharSequence("Waypoint " + _cleanname(BA.ObjectToString(_text)) + " not found"), BA.ObjectToCharSequence("Error"), getActivityBA());
}
} else {
// Any other <name> is the current waypoint's name.
_name = _cleanname(_text.ToString().trim());
anywheresoftware.b4a.keywords.Common.LogImpl("131326234", _name, 0);
}
}
if (_tag.equals("sym")) {
_symbol = _text.ToString().trim();
}
return "";
}

public String _gpxparser_startelement(String _uri, String _elname, SaxParser.AttributesWrapper _attributes) throws Exception {
String _tag = _elname.toLowerCase();
if (_tag.equals("wpt")) {
// a new waypoint begins, so the previous one is complete
if (!_lat.equals("") && !_lon.equals("")) {
_pointid++;
anywheresoftware.b4a.keywords.Common.LogImpl("131391761", _attributes.GetValue2("", "lat"), 0);
anywheresoftware.b4a.keywords.Common.LogImpl("131391763", _attributes.GetValue2("", "lon"), 0);
anywheresoftware.b4a.keywords.Common.LogImpl("131391765", _attributes.GetValue2("", "Description"), 0);
anywheresoftware.b4a.keywords.Common.LogImpl("131391766", _attributes.GetValue2("", "name"), 0);
_savepoint();
} else {
// With no coordinates pending, the fields are cleared before the new waypoint is read.
_lat = "";
_lon = "";
_name = "";
_symbol = "";
_description = "";
}
// The opening tag's attributes give the new waypoint's coordinates; its name arrives later through
// _gpxparser_endelement.
_lat = _attributes.GetValue2("", "lat");
_lon = _attributes.GetValue2("", "lon");
_description = _attributes.GetValue2("", "Description");
_inrtept = 0;
_inroute = 0;
} else if (_tag.equals("rtept")) {
_inrtept = 1;
_inroute = 0;
} else if (_tag.equals("rte")) {
_inroute = 1;
_rteposition = 0;
_inrtept = 0;
// Saves the waypoint still pending before the route. If none is pending, the row has an empty Lat
// and is removed at the end of _readgpx.
_pointid++;
_savepoint();
// Cleared so the end-of-file save does not store this waypoint again.
_lat = "";
_lon = "";
anywheresoftware.b4a.keywords.Common.LogImpl("131391788", "found rte", 0);
}
return "";
}

public String _initialize(BA _ba) throws Exception {
innerInitialize(_ba);
return "";
}

public String _savepoint() throws Exception {
// Every saved point starts with the 'Puzzle Cache' symbol, which _assignpointsymbols treats as not
// yet banded.
_symbol = "Puzzle Cache";
anywheresoftware.b4a.keywords.Common.LogImpl("131719426", _name + ":" + _lat + ":" + _lon, 0);
// The trailing '0' fills Grab. The seven parameters follow the tblPoints column order given in
// _opendatabase. Points is '0' when no score was read, as _assignpointsymbols expects.
_database.ExecNonQuery2("Insert into tblPoints VALUES(?,?,?,?,?,?,?,'0')", anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[] {BA.NumberToString(_pointid), _cleanname(_name),
        _lat, _lon, _symbol, ((_points).equals("") ? "0" : _points),
        _description}));
return "";
}

public boolean _isnumeric(String _text) throws Exception {
boolean _result = false;
if (anywheresoftware.b4a.keywords.Common.IsNumber(_text)) {
// For "42", 42 differs from 43, so the result is true; for "1e20" the sum rounds back to 1e20, so
// it is false.
double _value = Double.parseDouble(_text);
// false only for values too large to change when 1 is added
if (_value != 1.0 + _value) {
_result = true;
}
}
return _result;
}

public String _readcsv(String _dir, String _filename) throws Exception {
List _headers = new List();
// LoadCSV2 returns the data rows and fills _headers from the first line. Columns are matched to
// fields by exact, case-sensitive header text, and other columns are ignored.
List _table = StringUtils.LoadCSV2(_dir, _filename, BA.ObjectToChar(","), _headers);
String[] _row = new String[0];
Arrays.fill(_row, "");
_pointid = 0;
_name = "";
_opendatabase();
_cleardata();
int limit = _table.getSize() - 1;
for (int _r = 0; _r <= limit; _r++) {
_row = (String[]) _table.Get(_r);
int limit2 = _row.length - 1;
for (int _c = 0; _c <= limit2; _c++) {
anywheresoftware.b4a.keywords.Common.LogImpl("131522831", BA.ObjectToString(_headers.Get(_c)) + "=" + _row[_c], 0);
if (_headers.Get(_c).equals("Name")) {
// a Name column starts a new point, so store the previous one
if (_name.length() > 0) {
_savepoint();
}
// Row index 0 gives point id 1.
_pointid = _r + 1;
_name = _row[_c];
// Resets the per-point fields so they do not carry over from the previous row.
_points = "";
_description = "";
_lat = "";
_lon = "";
} else if (_headers.Get(_c).equals("Lat")) {
_lat = _row[_c];
} else if (_headers.Get(_c).equals("Lon")) {
_lon = _row[_c];
} else if (_headers.Get(_c).equals("Description")) {
_description = _row[_c];
} else if (_headers.Get(_c).equals("Points")) {
_points = _row[_c];
}
}
}
// the last row is not followed by another Name column, so store it here
if (_name.length() > 0) {
_savepoint();
}
// Removes rows saved without coordinates.
_database.ExecNonQuery("Delete from tblPoints where Lat = ''");
_database.ExecNonQuery("Delete from tblPoints where Lon = ''");
return "";
}

public String _readgpx(String _dir, String _filename) throws Exception {
_gpxparser.Initialize(ba);
_lat = "";
_lon = "";
_points = "";
_pointid = 0;
_routeid = 0;
_inroute = 0;
_opendatabase();
_cleardata();
File.InputStreamWrapper _in = File.OpenInput(_dir, _filename);
try {
// The event prefix "GPXParser" routes the parser's start and end events to the _gpxparser_ methods
// above.
_gpxparser.Parse(_in.getObject(), "GPXParser");
} finally {
// Closed even when parsing throws.
_in.Close();
}
anywheresoftware.b4a.keywords.Common.LogImpl("131260687", "AllDone:" + _name + ":" + _lat + ":" + _lon, 0);
// the last waypoint is not followed by another <wpt>, so store it here
_pointid++;
_savepoint();
anywheresoftware.b4a.keywords.Common.ProgressDialogHide();
// If the file ended with a route, lat and lon are empty here, so these deletes remove the row just
// saved.
_database.ExecNonQuery("Delete from tblPoints where Lat = ''");
_database.ExecNonQuery("Delete from tblPoints where Lon = ''");
return "";
}

/**
 * Opens the database once per instance. The four tables and the single tblRallyData row are
 * created only when the file did not exist, which is checked before Initialize because Initialize
 * with true creates the file.
 */
public String _opendatabase() throws Exception {
_auth = new authorization();
if (!_auth.IsInitialized()) {
_auth._initialize(ba);
}
String _dir = _auth._folderpath;
if (!_database.IsInitialized()) {
boolean _exists = File.Exists(_dir, _auth._gpxdbname);
_database.Initialize(_dir, _auth._gpxdbname, true);
if (!_exists) {
_database.ExecNonQuery("CREATE TABLE tblPoints(id INTEGER, Name text, Lat text, Lon Text, Symbol text, Points integer, Description text, Grab integer)");
_database.ExecNonQuery("CREATE TABLE tblRallyData(id INTEGER, EmailTo text, RallyNumber text, EMSubject text)");
_database.ExecNonQuery("CREATE TABLE tblRoutes(id INTEGER, Name text)");
_database.ExecNonQuery("CREATE TABLE tblRouteDetail(Routeid INTEGER, Pointid Integer, Position Integer)");
_database.ExecNonQuery("insert into tblRallyData VALUES (0,'', '', '')");
}
}
// Makes sure the folders that _cleardata empties exist.
File.MakeDir(_auth._folderpath, "gsv");
File.MakeDir(_auth._folderpath, "gsm");
return "";
}

/**
 * The separator is a regular expression, so "-" splits literally but "." would match any
 * character. "12-Mill" gives ["12", "Mill"].
 */
public List _splitstring(String _text, String _separator) throws Exception {
return anywheresoftware.b4a.keywords.Common.ArrayToList(Regex.Split(_separator, _text));
}

	/**
	 * Handles no sub itself: it records the sender and returns SubNotFound for every name.
	 */
	@Override
	public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
	}}
