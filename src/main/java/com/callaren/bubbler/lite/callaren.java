/*
 * Runs an Android background service that records one filtered GPS fix each time it is started.
 * Each start loads the settings object, schedules the next start, arms a timeout timer and turns
 * on GPS. The first usable location update is compared with the last stored position, and if it
 * moved far enough it is written to a points database and a last-position database, then GPS
 * stops. If no fix comes before the timer fires, the service stops itself, first starting
 * SpotWallaService when that one is paused. Static fields carry the tracker, databases, parser
 * results and flags between these event handlers, and _service_start must run before them because
 * it initializes _myauth and the tracker.
 */
package com.callaren.bubbler.lite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.GPS;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;

public class callaren extends Service {
	/**
	 * Receiver that turns any broadcast it gets into a start of this service. The broadcast is
	 * passed along as the "b4a_internal_intent" extra so the start handler can see it.
	 */
	public static class callaren_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (callaren) OnReceive **");
			Intent in = new Intent(context, callaren.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of the service
     * is alive.
     */
    static callaren mostCurrent;
	/**
	 * Shared by every static handler below for raising events and recording exceptions; it is
	 * created only once per process, by the first onCreate.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return callaren.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // Everything in this block runs only for the first instance in the process; later
        // instances reuse the same processBA.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.callaren");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Reflection looks up a class named main in the app package and calls its
                // initializeProcessGlobals; any failure there is rethrown unchecked, which aborts
                // service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Caches this class's handler methods by name, and handleStart later reads that cache
            // to find service_start.
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.callaren", processBA, _service, Common.Density);
		}
        // service_create is raised here only when the starter helper allows it; otherwise
        // onStartCommand queues the create event together with the start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (callaren) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
	@Override
	public void onStart(Intent intent, int startId) {
		// Older start callback; it forwards to onStartCommand with zero flags and id so both paths
		// share one start routine.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // When the helper runs the Runnable right away, handleStart processes this intent
        // immediately; when it returns false, the same work is deferred.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
            // The starter service is not ready yet: create and start once the layout is available.
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                public void run() {
                    // The deferred path raises service_create itself before the start, so the
                    // create event still comes first.
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (callaren) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means Android will not recreate the service after killing it; the next
		// run relies on the alarm that _service_start sets through StartServiceAt.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (callaren) Start **");
    	// Reflection decides how to call service_start: with a wrapped starting intent if the
    	// handler takes a parameter, or with no argument otherwise.
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onDestroy() {
        super.onDestroy();
		BA.LogInfo("** Service (callaren) Destroy **");
		// service_destroy is raised before processBA.service and mostCurrent are cleared, so that
		// handler still runs while the service is registered.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

public Common __c = null;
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
 * Points database; it is opened lazily in _gps_locationchanged from _myauth's folder and file
 * name.
 */
public static SQL _motopointsdb = null;
public static SQL _motoerrsdb = null;
/**
 * _myauth holds every configurable value used here (folder path, database and log names,
 * distances, intervals, debug switch), read as strings and parsed where needed.
 */
public static Map _settingsmap = null;
public static GPS _gpstracker = null;
public static String _lastlatitude = "";
public static String _lastlongitude = "";
public static String _lastfixtime = "";
public static int _motopointid = 0;
public static String _unusedtext = "";
public static SaxParser _xmlparser = null;
public static String _errstatus = "";
public static String _errcode = "";
public static String _errmessage = "";
public static String _utcseconds = "";
public static String _pendingtext = "";
public static Timer _restarttimer = null;
/**
 * Set true when a location update is rejected for accuracy or range, and cleared when a fix is
 * accepted; _logfixfailure reports it.
 */
public static boolean _fixfailed = false;
public static String _storedkey = "";
public static authorization _myauth = null;
public static String _mylastgpssource = "";
/**
 * Reset to false on every service start and set true after the first handled update, so each run
 * acts on at most one location.
 */
public static boolean _goodfixreceived = false;
/**
 * Divides the bearing into 16 sectors of 22.5 degrees and picks a result by sector index. Example:
 * 100 degrees / 22.5 = 4.44, truncated to 4, so case 4 is used; bearings under 22.5 give 0 and
 * fall to default.
 */
public static String  _bearingtodirection(double _bearing) throws Exception{
String _direction = "";
int _b = 0;
// 16 compass sectors of 22.5 degrees each
_b = (int) (_bearing/(double)(360 /(double)16));
switch (_b) {
case 1: {
_direction = "";
 break; }
case 2: {
_direction = "";
 break; }
case 3: {
_direction = "";
 break; }
case 4: {
_direction = "";
 break; }
case 5: {
_direction = "";
 break; }
case 6: {
_direction = "";
 break; }
case 7: {
_direction = "";
 break; }
case 8: {
_direction = "";
 break; }
case 9: {
_direction = "";
 break; }
case 10: {
_direction = "";
 break; }
case 11: {
_direction = "";
 break; }
case 12: {
_direction = "";
 break; }
case 13: {
_direction = "";
 break; }
case 14: {
_direction = "";
 break; }
case 15: {
_direction = "";
 break; }
default: {
_direction = "";
 break; }
}
return _direction;
}
/**
 * Returns true when the distance between the two locations is greater than _myauth._mindistance.
 * Android's distance is in meters, so with a minimum of "50", a move of 72.3 gives true and one of
 * 40 gives false. Both log the distance.
 */
public static boolean  _isdistanceexceeded(LocationWrapper _newlocation,LocationWrapper _lastlocation) throws Exception{
double _distance = 0;
_distance = _newlocation.DistanceTo(_lastlocation.getObject());
Common.LogImpl("","Distance="+BA.NumberToString(_distance),0);
_myauth._logerr("Distance moved="+BA.NumberToString(_distance),"GPS");
return _distance>Double.parseDouble(_myauth._mindistance);
}
/**
 * End-element handler for the "ErrParser" parse started in _jobdone. It only captures status, code
 * and message that sit inside an error element, and when that error element closes it writes all
 * three to both logs.
 */
public static String  _errparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_xmlparser.Parents.IndexOf((Object)("error"))>-1) { 
if (_name.equals("status")) { 
_errstatus = _text.ToString();
 }else if(_name.equals("code")) { 
_errcode = _text.ToString();
 }else if(_name.equals("message")) { 
_errmessage = _text.ToString();
 };
 };
if (_name.equals("error")) { 
_logerror("Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage);
_loggps("ErrParserStatus="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage);
 };
return "";
}
/**
 * Handles a GPS update, but only the first one after each service start; later updates just stop
 * GPS again. An accepted update needs valid accuracy and a time in range. Fixes less than 60
 * seconds after the epoch are skipped, and the rest are stored only when the distance check
 * passes. Every handled update sets _goodfixreceived, even if nothing was stored.
 */
public static String  _gps_locationchanged(LocationWrapper _location1) throws Exception{
String _direction = "";
if (!_goodfixreceived) { 
_loggps("In LocationChanged");
Common.LogImpl("", "In LocationChanged",0);
String _speed = "";
String _bearing = "";
int _mylastfix = 0;
if (_location1.getAccuracyValid()) { 
// The fix time must be greater than zero and under 2147483000000 milliseconds; otherwise the else
// branch marks the fix as failed.
if (_location1.getTime()>0 && _location1.getTime()<2147483000000L && _location1.getLatitude()<91 && _location1.getLatitude()>-91 && _location1.getLatitude()<181 && _location1.getLatitude()>-181) { 
Common.LogImpl("", "HitTime="+BA.NumberToString(_location1.getTime()),0);
if (!_motopointsdb.IsInitialized()) { 
_motopointsdb.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);
 };
_lastlatitude = BA.NumberToString(_location1.getLatitude());
_lastlongitude = BA.NumberToString(_location1.getLongitude());
if (_location1.getSpeedValid()) { 
_speed = BA.NumberToString(_location1.getSpeed());
 };
if (_location1.getBearingValid()) { 
_bearing = BA.NumberToString((int) (_location1.getBearing()));
// The bearing is truncated to a whole number before it is mapped, so 187.9 is turned into a
// direction as 187.
_direction = messageservice._bearingtodirection(Double.parseDouble(_bearing));
Common.LogImpl("", "Direction="+_direction,0);
 };
Common.LogImpl("", "UtcMilSeconds="+BA.NumberToString(_location1.getTime()),0);
// Milliseconds become whole seconds, e.g. 1500000123456 ms gives 1500000123 s; the result is
// stored as text in _lastfixtime.
int _utcsecs = (int) (_location1.getTime()/(double)1000);
Common.LogImpl("", "UtcSeconds="+BA.NumberToString(_utcsecs),0);
Common.LogImpl("", "Accuracy="+BA.NumberToString(_location1.getAccuracy()),0);
Common.LogImpl("", "AccuracyValid="+BA.ObjectToString(_location1.getAccuracyValid()),0);
_lastfixtime = BA.NumberToString(_utcsecs);
Common.LogImpl("", "Fixtime="+_lastfixtime,0);
_loggps("LocationChanged Success");
Common.LogImpl("", "LocationChanged Success",0);
Map _map1 = new Map();
_map1.Initialize();
Common.LogImpl("", "Fixtime="+_lastfixtime+" MylastFix="+BA.NumberToString(_mylastfix),0);
// A fix time under 60 seconds counts as bogus, so the storage steps are skipped, but
// _goodfixreceived is still set below.
if (Double.parseDouble(_lastfixtime)<60) { 
_loggps("LocationChanged Protection Loop");
Common.LogImpl("", "LocationChanged Protection Loop",0);
 }else { 
// FixTime.txt is seeded with the current fix time on first use, so the read below always finds a
// file.
if (!File.Exists(_myauth._folderpath,"FixTime.txt")) { 
_map1.Initialize();
_map1.Put((Object)("LastFix"),(Object)(_lastfixtime));
File.WriteMap(_myauth._folderpath,"FixTime.txt",_map1);
 };
_map1 = File.ReadMap(_myauth._folderpath,"FixTime.txt");
// A missing LastFix key reads as 0; zero is then replaced by the fix time plus 61 seconds, e.g.
// 1000 gives 1061.
_mylastfix = (int) (BA.ObjectToNumber(_map1.GetDefault((Object)("LastFix"),(Object)(0))));
if (_mylastfix==0) { 
_loggps("LocationChanged mylastfix unknown");
Common.LogImpl("", "LocationChanged mylastfix unknown",0);
_mylastfix = (int) (Double.parseDouble(_lastfixtime)+61);
 };
LocationWrapper _lastposition = new LocationWrapper();
SQL _lastpositiondb1 = new SQL();
// The last-position database is opened the same way in both branches; the table is created only
// when the file did not exist yet.
if (!File.Exists(_myauth._folderpath,_myauth._lastpositiondbname)) { 
_lastpositiondb1.Initialize(_myauth._folderpath,_myauth._lastpositiondbname,true);
_lastpositiondb1.ExecNonQuery("CREATE TABLE LastPosition(lat text, lon text)");
 }else { 
_lastpositiondb1.Initialize(_myauth._folderpath,_myauth._lastpositiondbname,true);
 };
SQL.CursorWrapper _cursor = new SQL.CursorWrapper();
try { 
// Reads the first stored row. If the read fails, for example because the table has no row yet, the
// catch leaves an empty location to compare against.
_cursor.setObject(_lastpositiondb1.ExecQuery("SELECT * FROM LastPosition"));
_cursor.setPosition(0);
Common.LogImpl("", "lat="+_cursor.GetString("lat")+"----"+_cursor.GetString("lon"),0);
_lastposition.Initialize2(_cursor.GetString("lat"),_cursor.GetString("lon"));
_cursor.Close();
 } 
       catch (Exception e) {
			processBA.setLastException(e);
// no stored position yet
_lastposition.Initialize();
 };
// Only when this fix moved far enough from the stored position is the old position cleared and the
// fix written everywhere; otherwise only a log entry is made.
if (_isdistanceexceeded(_location1,_lastposition)) { 
_lastpositiondb1.ExecNonQuery("Delete from LastPosition");
_myauth._logerr("Distance check OK.  Proceed","GPS");
Common.LogImpl("", "Distance check OK.  Proceed",0);
// The stored fix time in FixTime.txt is updated only for fixes that pass the distance check.
_map1.Put((Object)("LastFix"),(Object)(_lastfixtime));
File.WriteMap(_myauth._folderpath,"FixTime.txt",_map1);
try { 
// The new id is one above the highest stored id; when the max cannot be parsed, e.g. on an empty
// table, numbering starts at 1.
_motopointid = (int) (Double.parseDouble(_motopointsdb.ExecQuerySingleResult("Select Max(id) FROM MotoPoints"))+1);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_motopointid = 1;
 };
// keep the table size limited by dropping the oldest point
if ((int) Double.parseDouble(_motopointsdb.ExecQuerySingleResult("Select count(id) FROM MotoPoints"))>Double.parseDouble(_myauth._retrycount)) { 
int _id = (int) Double.parseDouble(_motopointsdb.ExecQuerySingleResult("select min(id) from motopoints"));
_motopointsdb.ExecNonQuery("delete from motopoints where id = '"+BA.NumberToString(_id)+"'");
 };
try { 
// If inserting the new position fails, the table is dropped, recreated and the insert is tried
// once more, so it always ends up holding this fix.
_lastpositiondb1.ExecNonQuery("INSERT INTO LastPosition VALUES('"+_lastlatitude+"','"+_lastlongitude+"')");
 } 
       catch (Exception e) {
			processBA.setLastException(e);
_lastpositiondb1.ExecNonQuery("DROP TABLE LastPosition");
_lastpositiondb1.ExecNonQuery("CREATE TABLE LastPosition(lat text, lon text)");
_lastpositiondb1.ExecNonQuery("INSERT INTO LastPosition VALUES('"+_lastlatitude+"','"+_lastlongitude+"')");
 };
_loggps("Good fix received and entered.");
// Columns are id, latitude, longitude, fix seconds (unquoted), speed, bearing, direction, two
// blank fields and 0. Speed, bearing and direction stay empty when the fix did not report them.
_motopointsdb.ExecNonQuery("INSERT INTO MotoPoints VALUES('"+BA.NumberToString(_motopointid)+"','"+_lastlatitude+"','"+_lastlongitude+"',"+_lastfixtime+",'"+_speed+"','"+_bearing+"','"+_direction+"','','',0)");
_savefixtimestamp();
_gpstracker.Stop();
 }else { 
_myauth._logerr("Distance check failed","GPS");
Common.LogImpl("", "Distance check failed",0);
 };
_lastpositiondb1.Close();
 };
// Set even when the distance check failed or the fix was in the 60-second guard, so one handled
// update ends this run's GPS work.
_goodfixreceived = true;
_fixfailed = false;
_gpstracker.Stop();
 }else { 
_loggps("LocationChanged Seconds=0");
_loggps("LocationChanged Time="+BA.NumberToString(_location1.getTime())+" Lat="+BA.NumberToString(_location1.getLatitude())+" Lon="+BA.NumberToString(_location1.getLongitude()));
Common.LogImpl("", "LocationChanged Time="+BA.NumberToString(_location1.getTime())+" Lat="+BA.NumberToString(_location1.getLatitude())+" Lon="+BA.NumberToString(_location1.getLongitude()),0);
Common.LogImpl("", "Err: Location Time = 0",0);
_fixfailed = true;
 };
 }else { 
_loggps("LocationChanged Accuracy not valid");
Common.LogImpl("", "Accuracy not valid: "+BA.NumberToString(_location1.getAccuracy()),0);
_fixfailed = true;
 };
 }else { 
Common.LogImpl("", "Caught followup point with goodfix",0);
_myauth._logerr("Caught followup point with goodfix","CallaRen");
_gpstracker.Stop();
 };
return "";
}
/**
 * Writes a message to the MotoErrs database, but only when debugging is enabled. The database is
 * created with its table when the file is missing. The id defaults to 1 when the max cannot be
 * read, and the table is kept near 50 rows by deleting the oldest entry before each insert.
 */
public static String  _logerror(String _s) throws Exception{
int _id = 0;
_id = (int) (1);
if (_myauth._debuggingenabled) { 
if (!File.Exists(File.getDirDefaultExternal(),_myauth._errdbname)) { 
_motoerrsdb.Initialize(File.getDirDefaultExternal(),_myauth._errdbname,true);
_motoerrsdb.ExecNonQuery("CREATE TABLE MotoErrs(id INTEGER PRIMARY KEY, errtime text, errstring text)");
 }else if (!_motoerrsdb.IsInitialized()) {
_motoerrsdb.Initialize(File.getDirDefaultExternal(),_myauth._errdbname,true);
 };
try { 
_id = (int) (Double.parseDouble(_motoerrsdb.ExecQuerySingleResult("Select Max(id) FROM MotoErrs"))+1);
 } 
       catch (Exception e19) {
			processBA.setLastException(e19); };
// keep at most 50 entries by dropping the oldest one
if ((int) Double.parseDouble(_motoerrsdb.ExecQuerySingleResult("Select count(id) FROM MotoErrs"))>50) { 
int _minid = (int) Double.parseDouble(_motoerrsdb.ExecQuerySingleResult("select min(id) from MotoErrs"));
_motoerrsdb.ExecNonQuery("delete from MotoErrs where id = '"+BA.NumberToString(_minid)+"'");
 };
// Parameters are bound through the ? placeholders; the time column holds the date and time joined
// by three spaces.
_motoerrsdb.ExecNonQuery2("INSERT INTO MotoErrs VALUES(?, ?, ?)",Common.ArrayToList(new Object[] {BA.NumberToString(_id),DateTime.Date(DateTime.getNow())+"   "+DateTime.Time(DateTime.getNow()),_s}));
 };
return "";
}
/**
 * Finishes an HTTP job. On success only the job named "jobAuth" is handled, by parsing its
 * response with "AuthParser" handlers. On failure, err.xml from the folder is parsed with
 * "ErrParser", whose end-element handler fills the error fields logged and shown in the toast. The
 * job is released on both paths.
 */
public static String  _jobdone(httpjob _j) throws Exception{
File.InputStreamWrapper _stream = null;
Common.LogImpl("", "GPS JobName = "+_j._jobname+", Success = "+BA.ObjectToString(_j._success),0);
if (_j._success) { 
switch (BA.switchObjectToInt(_j._jobname,"jobAuth")) {
case 0: {
_stream = new File.InputStreamWrapper();
_stream = _j._getinputstream();
_xmlparser.Parse(_stream.getObject(),"AuthParser");
 break; }
default: {
 break; }
}
;
 } else {
_stream = new File.InputStreamWrapper();
// When err.xml does not exist, the logged and toasted status, code and message are whatever
// earlier parses left in the static fields.
if (File.Exists(_myauth._folderpath,"err.xml")) { 
if (!_stream.IsInitialized()) { 
_stream = File.OpenInput(_myauth._folderpath,"err.xml");
 };
if (_stream.IsInitialized()) { 
Common.LogImpl("",""+File.GetText(_myauth._folderpath,"err.xml")+"",0);
 };
_xmlparser.Initialize(processBA);
_xmlparser.Parse(_stream.getObject(),"ErrParser");
_stream.Close();
 };
Common.LogImpl("", "Error: "+_j._errormessage,0);
Common.LogImpl("", "  Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage,0);
Common.ToastMessageShow(BA.ObjectToCharSequence("Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage),true);
 };
_j._release();
return "";
}
/**
 * Stops GPS, writes a log entry and stops this service.
 */
public static String  _killbubblergpsservice() throws Exception{
_gpstracker.Stop();
_myauth._logerr("CallaRen killed by Cowboy2","CallaRen");
Common.StopService(processBA,"CallaRen");
return "";
}
/**
 * Writes the current date and time as one "date time" string under the LastFix key of
 * LogLastFix.log, replacing the file each time. The date and time are parsed back separately so
 * each is formatted on its own.
 */
public static String  _savefixtimestamp() throws Exception{
Map _fixmap = null;
_fixmap = new Map();
_fixmap.Initialize();
long _fixdate = DateTime.DateParse(DateTime.Date(DateTime.getNow()));
long _fixtime = DateTime.TimeParse(DateTime.Time(DateTime.getNow()));
Common.LogImpl("",DateTime.Date(_fixdate)+" - "+DateTime.Time(_fixtime),0);
_myauth._logerr("Timecheck"+DateTime.Date(_fixdate)+" - "+DateTime.Time(_fixtime)+"----"+DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow()),"GPS");
_fixmap.Put((Object)("LastFix"),(Object)(DateTime.Date(_fixdate)+" "+DateTime.Time(_fixtime)));
File.WriteMap(_myauth._folderpath,"LogLastFix.log",_fixmap);
return "";
}
/**
 * Appends one line of date, time, "GPS-" and the message to the debug log, but only when debugging
 * is enabled. A missing log file is first created with "StartFile" as its content.
 */
public static String  _loggps(String _s) throws Exception{
File.TextWriterWrapper _out = null;
if (_myauth._debuggingenabled) { 
_out = new File.TextWriterWrapper();
if (!File.Exists(_myauth._folderpath,_myauth._debuglogname)) { 
File.WriteString(_myauth._folderpath,_myauth._debuglogname,"StartFile");
 };
// The output is opened in append mode, so earlier log lines are kept.
_out.Initialize(File.OpenOutput(_myauth._folderpath,_myauth._debuglogname,true).getObject());
_out.Write(DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow())+"GPS-"+_s+"\n");
_out.Close();
 };
return "";
}
public static String  _logfixfailure() throws Exception{
_loggps("Starttimer Fixfailure="+BA.ObjectToString(_fixfailed));
Common.LogImpl("", "Starttimer Fixfailure="+BA.ObjectToString(_fixfailed),0);
return "";
}
/**
 * End-element handler for point XML: it keeps the text of a utcSeconds element found inside a
 * message element.
 */
public static String  _pointparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_xmlparser.Parents.IndexOf((Object)("message"))>-1) { 
if (_name.equals("utcSeconds")) { 
_utcseconds = _text.ToString();
 };
 };
return "";
}
/**
 * Resets every static field to a new, empty object or default value. The tracker, databases, timer
 * and settings object are created here but still need their own Initialize calls.
 */
public static String  _process_globals() throws Exception{
_motopointsdb = new SQL();
_motoerrsdb = new SQL();
_settingsmap = new Map();
_gpstracker = new GPS();
_lastlatitude = "";
_lastlongitude = "";
_lastfixtime = "";
_motopointid = (int) (0);
_unusedtext = BA.__b(new byte[]{}, 153957);
_xmlparser = new SaxParser();
_errstatus = "";
_errcode = "";
_errmessage = "";
_utcseconds = "";
_pendingtext = "";
_restarttimer = new Timer();
_fixfailed = false;
_storedkey = BA.__b(new byte[]{}, 959840);
_myauth = new authorization();
_mylastgpssource = "";
_goodfixreceived = false;
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
_loggps("Service Destroyed");
_gpstracker.Stop();
return "";
}
/**
 * Starts one GPS run. It clears the one-fix flag, loads the settings once and arms the timeout
 * timer with _myauth._maxgpsfixwait milliseconds. It then schedules the next start, starts GPS if
 * it is enabled, and records the run time in LastRun.txt.
 */
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
Map _map1 = null;
long _restartint = 0L;
Common.LogImpl("", DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow())+" CallaRen Started",0);
_goodfixreceived = false;
if (!_myauth.IsInitialized()) { 
_myauth._initialize(processBA);
 };
_myauth._logerr("CallaRen started","GPS");
if (!_restarttimer.IsInitialized()) { 
// The timer interval is fixed by the first start; later changes to _maxgpsfixwait are not picked
// up because the timer is only initialized once.
_restarttimer.Initialize(processBA,"Timer1",(long) Double.parseDouble(_myauth._maxgpsfixwait));
 };
_restarttimer.setEnabled(true);
// The next start is now plus _myauth._mintime milliseconds: with a minimum of "300000", the
// service is scheduled again five minutes from now.
_restartint = (long) (DateTime.getNow()+Double.parseDouble(_myauth._mintime));
Common.LogImpl("", "RestartInt="+BA.NumberToString(_restartint),0);
Common.LogImpl("", "Datetime.now="+BA.NumberToString(DateTime.getNow()),0);
Common.LogImpl("", "myauth.MinTime ="+_myauth._mintime,0);
Common.StartServiceAt(processBA,"CallaRen",_restartint,true);
Common.LogImpl("", "ServiceStartAt-"+BA.NumberToString(_restartint),0);
if (!_gpstracker.IsInitialized()) { 
_gpstracker.Initialize("GPS");
 };
if (_gpstracker.getGPSEnabled()) { 
_loggps("ServiceStart");
Common.LogImpl("", "Service Started"+BA.NumberToString(DateTime.getNow()),0);
_mylastgpssource = _myauth._maxgpsfixwait;
Common.LogImpl("", _mylastgpssource,0);
// GPS updates are requested every 500 ms with no minimum distance; _gps_locationchanged accepts
// only the first usable one.
_gpstracker.Start(processBA,500L,0.0F);
 };
long _rundate = DateTime.DateParse(DateTime.Date(DateTime.getNow()));
long _runtime = DateTime.TimeParse(DateTime.Time(DateTime.getNow()));
_map1 = new Map();
// On the first run LastRun.txt is created with a LastFix entry, so the read below always finds the
// file; the LastRun entry is then overwritten on every start.
if (!File.Exists(_myauth._folderpath,"LastRun.txt")) { 
_map1.Initialize();
_map1.Put((Object)("LastFix"),(Object)(DateTime.Date(_rundate)+" - "+DateTime.Time(_runtime)));
File.WriteMap(_myauth._folderpath,"LastRun.txt",_map1);
 };
_map1 = File.ReadMap(_myauth._folderpath,"LastRun.txt");
_map1.Put((Object)("LastRun"),(Object)(DateTime.Date(_rundate)+" "+DateTime.Time(_runtime)));
File.WriteMap(_myauth._folderpath,"LastRun.txt",_map1);
return "";
}
/**
 * Fires when no usable fix arrived within _maxgpsfixwait. It disables the timer, stops GPS, starts
 * SpotWallaService if it is paused, and then stops this service until the scheduled restart.
 */
public static String  _timer1_tick() throws Exception{
_restarttimer.setEnabled(false);
_gpstracker.Stop();
if (Common.IsPaused(processBA,"SpotWallaService")) { 
Common.StartService(processBA,"SpotWallaService");
 };
_loggps("TimerStop");
Common.LogImpl("", "GPS Timer_tick TimerStop",0);
_gpstracker.Stop();
Common.StopService(processBA,"CallaRen");
return "";
}
}
