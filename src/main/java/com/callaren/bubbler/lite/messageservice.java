/*
 * Records one position for a priority message. _sendmessage stores the message type, text and
 * picture name, arms a timeout timer and starts GPS. The first location that passes the checks in
 * _msggps_locationchanged is written as a row of the MotoPoints table, tags the matching picture,
 * saves the fix times, starts SpotWallaService if it is paused and stops this service. If no fix
 * comes first, _timerpriority_tick stops GPS and the service instead. Handlers share the static
 * fields, and the Android lifecycle methods raise named events such as service_create,
 * service_start and service_destroy through the shared BA runtime.
 */
package com.callaren.bubbler.lite;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class messageservice extends  android.app.Service{
	/**
	 * Forwards every broadcast it gets to the service; the received intent travels under the
	 * b4a_internal_intent extra so the start path can recover it.
	 */
	public static class messageservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (messageservice) OnReceive **");
            android.content.Intent in = new android.content.Intent(context, messageservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
		}

	}
    /**
     * Set in onCreate and cleared in onDestroy; _sendmessage reaches its split helper through it,
     * so it needs a created service.
     */
    static messageservice mostCurrent;
	/**
	 * Created once per process in onCreate and kept after onDestroy, which only clears its service
	 * field, so a restarted service reuses the same runtime and static state.
	 */
	public static BA processBA;
    private ServiceHelper _service;
     /**
      * The class handed to httpjob in _sendimages as its event target, so job results come back to
      * _jobdone here.
      */
     public static Class<?> getObject() {
		return messageservice.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // One-time process setup: a later creation finds processBA set and skips the globals and
        // handler registration below.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.messageservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Reflection runs initializeProcessGlobals on the package's main class; any
                // failure aborts creation, because the statics used by every handler would be
                // unset.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
		    // Registers this class's methods by event name; handleStart looks up service_start in
		    // the htSubs map filled here.
		    processBA.loadHtSubs(this.getClass());
            anywheresoftware.b4a.objects.ServiceHelper.init();
        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.messageservice", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
        }
        // service_create is raised here only when the starter helper allows it; otherwise the
        // queued runnable in onStartCommand raises it before the first start.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (messageservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		/**
		 * Legacy entry point; delegates with zero flags and startId so both paths share one start
		 * routine.
		 */
		@Override
	public void onStart(android.content.Intent intent, int startId) {
		onStartCommand(intent, 0,0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
        // The helper either runs handleStart now or returns false; in that case the runnable below
        // raises create and then start, in that order, once the wait ends, and then removes
        // itself.
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
            // the starter service is not ready yet, so create and start once the layout is available
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (messageservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
        // Not sticky: if the process is killed, the system does not recreate the service, so a new
        // priority message needs a new start call.
        return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    /**
     * A registered service_start handler that takes a parameter gets the intent wrapped by
     * handleStartIntent; one without parameters is raised bare; with no handler nothing is raised.
     */
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (messageservice) Start **");
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
        if (startEvent != null) {
            if (startEvent.getParameterTypes().length > 0) {
                anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
                processBA.raiseEvent(null, "service_start", iw);
            } else {
                processBA.raiseEvent(null, "service_start");
            }
        }
    }
    
	@Override
	public void onDestroy() {
        super.onDestroy();
		BA.LogInfo("** Service (messageservice) Destroy **");
		// Raised before the service field and mostCurrent are cleared, so _service_destroy can
		// still stop GPS while the instance is live.
		processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
    }

    /**
     * Binding is not supported; clients can only start and stop this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    public anywheresoftware.b4a.keywords.Common __c = null;
    /**
     * Supplies the settings read below: folder path, points database name, the GPS wait, the point
     * limit and the logging helper.
     */
    public static com.callaren.bubbler.lite.authorization _auth = null;
    /**
     * Points database handle for MotoPoints and tblPics, opened lazily on the first accepted fix.
     */
    public static anywheresoftware.b4a.sql.SQL _sql = null;
    /**
     * A second handle on the same database file, used only by _createtables for the SMS tables.
     */
    public static anywheresoftware.b4a.sql.SQL _sqlsms = null;
    public static String _lastlatitude = "";
    public static String _lastlongitude = "";
    /**
     * Whole UTC seconds of the last accepted fix, stored as text.
     */
    public static String _lastfixtime = "";
    public static anywheresoftware.b4a.gps.GPS _gps = null;
    /**
     * Message type of the request in progress; written into the new MotoPoints row.
     */
    public static String _prioritymessage = "";
    public static String _messagetext = "";
    /**
     * Set on the first accepted fix so later location events for the same request are ignored;
     * _sendmessage clears it.
     */
    public static boolean _goodfixreceived = false;
    /**
     * Timeout for waiting on a fix; its interval is fixed when it is first initialized.
     */
    public static anywheresoftware.b4a.objects.Timer _prioritytimer = null;
    public static anywheresoftware.b4a.objects.SaxParser _parser = null;
    /**
     * Picture to link to the fix; an empty value means no tblPics update.
     */
    public static String _smtppicname = "";
    /**
     * Error fields collected by _errparser_endelement and cleared after each logged message.
     */
    public static String _errstatus = "";
    public static String _errcode = "";
    public static String _errmessage = "";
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
    public com.callaren.bubbler.lite.settingssms _settingssms = null;
    public com.callaren.bubbler.lite.sendcustom _sendcustom = null;
    public com.callaren.bubbler.lite.settingsfrequency _settingsfrequency = null;
    public com.callaren.bubbler.lite.settingscommunication _settingscommunication = null;
    public com.callaren.bubbler.lite.settingsgeneral _settingsgeneral = null;
    public com.callaren.bubbler.lite.s _s = null;
    public com.callaren.bubbler.lite.camera4 _camera4 = null;
    public com.callaren.bubbler.lite.camera _camera = null;
    public com.callaren.bubbler.lite.smtpservice _smtpservice = null;
    public com.callaren.bubbler.lite.settingscamera _settingscamera = null;
    public com.callaren.bubbler.lite.settingscamerageneral _settingscamerageneral = null;
    public com.callaren.bubbler.lite.camera2 _camera2 = null;
    public com.callaren.bubbler.lite.bubblergpsauto _bubblergpsauto = null;
    public com.callaren.bubbler.lite.camera3 _camera3 = null;
    public com.callaren.bubbler.lite.cameratest _cameratest = null;

/**
 * Rebuilds each shared object and clears the message state; the error fields keep whatever values
 * they hold.
 */
public static String  _process_globals() throws Exception{
_auth = new com.callaren.bubbler.lite.authorization();
_sql = new anywheresoftware.b4a.sql.SQL();
_sqlsms = new anywheresoftware.b4a.sql.SQL();
_lastlatitude = "";
_lastlongitude = "";
_lastfixtime = "";
_gps = new anywheresoftware.b4a.gps.GPS();
_prioritymessage = "";
_messagetext = "";
_goodfixreceived = false;
_prioritytimer = new anywheresoftware.b4a.objects.Timer();
_parser = new anywheresoftware.b4a.objects.SaxParser();
_smtppicname = "";
return "";
}

public static String  _service_create() throws Exception{
return "";
}

/**
 * Stops location updates whenever the service ends, whether by a stored fix, a timeout or the
 * system.
 */
public static String  _service_destroy() throws Exception{
_gps.Stop();
return "";
}

/**
 * Initializes _auth on every start, so its settings are ready when _sendmessage runs after a
 * start.
 */
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
_auth._initialize(processBA);
return "";
}

/**
 * Starts one priority message: stores its type, text and picture name, arms the timeout timer and
 * turns on GPS; the point itself is written by _msggps_locationchanged.
 */
public static String  _sendmessage(String _sendmessagetype,String _textandpicture) throws Exception{
String _msgtext = "";
String _temp = "";
anywheresoftware.b4a.objects.collections.List _templist = null;
anywheresoftware.b4a.keywords.Common.LogImpl("116318465","xxxxxxxxxxInMessageService",0);
// This fresh list is replaced at once by the split result below.
_templist = new anywheresoftware.b4a.objects.collections.List();
_templist.Initialize();
// the second argument holds "<message text>|<picture name>"
_templist = mostCurrent._s._split(processBA,_textandpicture,"\\|");
// A missing first part leaves the message text empty; the exception is only recorded.
try {
_msgtext = BA.ObjectToString(_templist.Get((int) (0)));
 } 
       catch (Exception e11) {
			processBA.setLastException(e11);
 };
// Input without a separator has no second part, so the picture name becomes empty.
try {
_temp = BA.ObjectToString(_templist.Get((int) (1)));
 } 
       catch (Exception e16) {
			processBA.setLastException(e16);
 };
// _temp starts as "", so "Fuel stop|IMG_1.jpg" gives text "Fuel stop" and picture "IMG_1.jpg",
// while "Fuel stop" alone gives an empty picture.
_smtppicname = _temp;
anywheresoftware.b4a.keywords.Common.LogImpl("116318481","xxxxxxxxxxMessageService Picname="+_smtppicname,0);
// The interval comes from maxgpsfixwait in milliseconds and is set only on first use, so a later
// change to that setting does not reach a timer that is already initialized; a non-numeric value
// makes parseDouble throw.
if (_prioritytimer.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_prioritytimer.Initialize(processBA,"TimerPriority",(long)(Double.parseDouble(_auth._maxgpsfixwait)));
 };
_prioritytimer.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_auth._logerr("Priority message start ="+_sendmessagetype,"Priority");
_prioritymessage = _sendmessagetype;
_messagetext = _msgtext;
// Cleared so the next location event for this request can be accepted.
_goodfixreceived = anywheresoftware.b4a.keywords.Common.False;
if (!_gps.IsInitialized()) { 
_gps.Initialize("msgGPS");
 };
// Minimum time and distance of zero ask for every update the provider delivers.
_gps.Start(processBA,(long) (0),(float) (0));
return "";
}

public static String  _msggps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location1) throws Exception{
String _mbearing = "";
String _mspeed = "";
String _mdirection = "";
int _utcseconds = 0;
anywheresoftware.b4a.objects.collections.Map _fixtimemap = null;
int _mylastfix = 0;
int _newid = 0;
int _pointcount = 0;
int _oldestid = 0;
// Once a fix is stored, further events do nothing until _sendmessage starts a new request.
if (_goodfixreceived==anywheresoftware.b4a.keywords.Common.False) { 
_auth._logerr("In LocationChanged","Priority");
anywheresoftware.b4a.keywords.Common.LogImpl("116449539","In LocationChanged",0);
if (_location1.getAccuracyValid()==anywheresoftware.b4a.keywords.Common.True) { 
// Time is in milliseconds; the upper bound keeps the seconds value below the int range:
// 2.147483E12 / 1000 = 2147483000, under 2147483647.
if (_location1.getTime()>0 && _location1.getTime()<2.147483E+12 && _location1.getLatitude()<91 && _location1.getLatitude()>-91 && _location1.getLatitude()<181 && _location1.getLatitude()>-181) { 
_goodfixreceived = anywheresoftware.b4a.keywords.Common.True;
anywheresoftware.b4a.keywords.Common.LogImpl("116449544","HitTime="+BA.NumberToString(_location1.getTime()),0);
if (_sql.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_sql.Initialize(_auth._folderpath,_auth._pointsdbname,anywheresoftware.b4a.keywords.Common.False);
 };
_lastlatitude = BA.NumberToString(_location1.getLatitude());
_lastlongitude = BA.NumberToString(_location1.getLongitude());
// Speed and bearing stay empty strings when the location marks them invalid.
if (_location1.getSpeedValid()==anywheresoftware.b4a.keywords.Common.True) { 
_mspeed = BA.NumberToString(_location1.getSpeed());
 };
if (_location1.getBearingValid()==anywheresoftware.b4a.keywords.Common.True) { 
// The bearing is truncated before conversion: 47.9 becomes "47", which maps to NE.
_mbearing = BA.NumberToString((int) (_location1.getBearing()));
_mdirection = _bearingtodirection(Double.parseDouble(_mbearing));
anywheresoftware.b4a.keywords.Common.LogImpl("116449561","Direction="+_mdirection,0);
 };
anywheresoftware.b4a.keywords.Common.LogImpl("116449569","UtcMilSeconds="+BA.NumberToString(_location1.getTime()),0);
// Milliseconds to whole seconds: 1234567890123 becomes 1234567890.
_utcseconds = (int) (_location1.getTime()/(double)1000);
anywheresoftware.b4a.keywords.Common.LogImpl("116449571","UtcSeconds="+BA.NumberToString(_utcseconds),0);
anywheresoftware.b4a.keywords.Common.LogImpl("116449572","Accuracy="+BA.NumberToString(_location1.getAccuracy()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("116449573","AccuracyValid="+BA.ObjectToString(_location1.getAccuracyValid()),0);
_lastfixtime = BA.NumberToString(_utcseconds);
anywheresoftware.b4a.keywords.Common.LogImpl("116449575","Fixtime="+_lastfixtime,0);
_auth._logerr("LocationChanged Success","Priority");
anywheresoftware.b4a.keywords.Common.LogImpl("116449578","LocationChanged Success",0);
_fixtimemap = new anywheresoftware.b4a.objects.collections.Map();
_fixtimemap.Initialize();
// Seeds FixTime.txt with the current fix when it is missing, so the read below always finds the
// file.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_auth._folderpath,"FixTime.txt")==anywheresoftware.b4a.keywords.Common.False) { 
_fixtimemap = new anywheresoftware.b4a.objects.collections.Map();
_fixtimemap.Initialize();
_fixtimemap.Put((Object)("LastFix"),(Object)(_lastfixtime));
anywheresoftware.b4a.keywords.Common.File.WriteMap(_auth._folderpath,"FixTime.txt",_fixtimemap);
 };
_fixtimemap = anywheresoftware.b4a.keywords.Common.File.ReadMap(_auth._folderpath,"FixTime.txt");
// Reads the previous fix before it is overwritten; a missing LastFix key yields 0.
_mylastfix = (int) (BA.ObjectToNumber(_fixtimemap.GetDefault((Object)("LastFix"),(Object)(0))));
if (_mylastfix==0) { 
_auth._logerr("LocationChanged mylastfix unknown","Priority");
anywheresoftware.b4a.keywords.Common.LogImpl("116449592","LocationChanged mylastfix unknown",0);
// Fallback of the current fix plus 61 seconds when the previous fix is unknown; here it is used
// only in the logs.
_mylastfix = (int) (Double.parseDouble(_lastfixtime)+61);
 };
anywheresoftware.b4a.keywords.Common.LogImpl("116449596","Fixtime="+_lastfixtime+" MylastFix="+BA.NumberToString(_mylastfix),0);
_auth._logerr("Fixtime="+_lastfixtime+" MylastFix="+BA.NumberToString(_mylastfix),"PriorityMsg");
// Replaces the stored fix with the current one for the next request.
_fixtimemap.Put((Object)("LastFix"),(Object)(_lastfixtime));
anywheresoftware.b4a.keywords.Common.File.WriteMap(_auth._folderpath,"FixTime.txt",_fixtimemap);
try {
// New id is the largest id plus one; when the table is empty the result is not a number, the parse
// throws and the id falls back to 1.
_newid = (int) (Double.parseDouble(_sql.ExecQuerySingleResult("Select Max(id) FROM MotoPoints"))+1);
 } 
       catch (Exception e38) {
			processBA.setLastException(e38);
_newid = (int) (1);
 };
// Counted before the insert; with retrycount "100" and 101 stored rows, the row with the smallest
// id is deleted, and only one row is removed per fix.
_pointcount = (int) (Double.parseDouble(_sql.ExecQuerySingleResult("Select count(id) FROM MotoPoints")));
// keep the stored points within the configured limit by dropping the oldest one
if (_pointcount>Double.parseDouble(_auth._retrycount)) { 
_oldestid = (int) (Double.parseDouble(_sql.ExecQuerySingleResult("select min(id) from motopoints")));
_sql.ExecNonQuery("delete from motopoints where id = '"+BA.NumberToString(_oldestid)+"'");
 };
// Column order is id, latitude, longitude, fix seconds (placed straight in the text), speed,
// bearing, direction, message type, message text and a trailing '0'.
_sql.ExecNonQuery2("INSERT INTO MotoPoints VALUES(?,?,?,"+_lastfixtime+",?,?,?,?,?,'0')",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[] {BA.NumberToString(_newid),_lastlatitude,_lastlongitude,_mspeed,_mbearing,_mdirection,_prioritymessage,_messagetext}));
// GPS is stopped as soon as the point is stored, since only one fix is needed per request.
_gps.Stop();
if (_smtppicname.equals("")==anywheresoftware.b4a.keywords.Common.False) { 
anywheresoftware.b4a.keywords.Common.LogImpl("116449629","xxxxxxxFixtime="+_lastfixtime+" Picname="+_smtppicname,0);
// Links the picture taken for this message to the fix time.
_sql.ExecNonQuery2("update tblPics set UTCSeconds = '"+_lastfixtime+"' where PicName = ?",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[] {_smtppicname}));
};
_saveticktimestamp();
if (anywheresoftware.b4a.keywords.Common.IsPaused(processBA,(Object)("SpotWallaService"))) { 
anywheresoftware.b4a.keywords.Common.StartService(processBA,(Object)("SpotWallaService"));
 };
// Disabled before stopping so the timeout tick cannot fire after a successful fix.
_prioritytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
anywheresoftware.b4a.keywords.Common.StopService(processBA,(Object)("MessageService"));
 }else {
// The fix is not marked good, so GPS keeps running until a later update passes or the timer fires.
_auth._logerr("LocationChanged Seconds=0","PriorityMsg");
_auth._logerr("LocationChanged Time="+BA.NumberToString(_location1.getTime())+" Lat="+BA.NumberToString(_location1.getLatitude())+" Lon="+BA.NumberToString(_location1.getLongitude()),"PriorityMsg");
anywheresoftware.b4a.keywords.Common.LogImpl("116449644","LocationChanged Time="+BA.NumberToString(_location1.getTime())+" Lat="+BA.NumberToString(_location1.getLatitude())+" Lon="+BA.NumberToString(_location1.getLongitude()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("116449646","Err: Location Time = 0",0);
 };
 }else {
_auth._logerr("LocationChanged Accuracy not valid","PriorityMsg");
anywheresoftware.b4a.keywords.Common.LogImpl("116449650","Accuracy not valid: "+BA.NumberToString(_location1.getAccuracy()),0);
 };
 };
return "";
}

/**
 * Examples: 11 gives (22.25/22.5) = 0 → N, 12 gives 1 → NNE, 350 gives 16 → default N, and -20
 * truncates toward zero to 0 → N.
 */
public static String  _bearingtodirection(double _bearing) throws Exception{
String _direction = "";
// one of 16 compass sectors, 22.5 degrees each, centred on its compass point
switch ((int) ((_bearing+11.25)/(double)22.5)) {
case 0: {
_direction = "N";
 break; }
case 1: {
_direction = "NNE";
 break; }
case 2: {
_direction = "NE";
 break; }
case 3: {
_direction = "ENE";
 break; }
case 4: {
_direction = "E";
 break; }
case 5: {
_direction = "ESE";
 break; }
case 6: {
_direction = "SE";
 break; }
case 7: {
_direction = "SSE";
 break; }
case 8: {
_direction = "S";
 break; }
case 9: {
_direction = "SSW";
 break; }
case 10: {
_direction = "SW";
 break; }
case 11: {
_direction = "WSW";
 break; }
case 12: {
_direction = "W";
 break; }
case 13: {
_direction = "WNW";
 break; }
case 14: {
_direction = "NW";
 break; }
case 15: {
_direction = "NNW";
 break; }
default: {
_direction = "N";
 break; }
}
;
return _direction;
}

/**
 * Timeout path: no point is stored; the logged flag shows whether a fix arrived before the tick.
 */
public static String  _timerpriority_tick() throws Exception{
_prioritytimer.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_gps.Stop();
_auth._logerr("Stopping GPS GoodFix="+BA.ObjectToString(_goodfixreceived),"Priority");
anywheresoftware.b4a.keywords.Common.StopService(processBA, "MessageService");
return "";
}

/**
 * Logs each element that ends while a successful job response is parsed under the CameraParser
 * prefix.
 */
public static String  _cameraparser_endelement(String _uri,String _name,anywheresoftware.b4a.keywords.StringBuilderWrapper _text) throws Exception{
anywheresoftware.b4a.keywords.Common.LogImpl("116777218",_uri+"------"+_name+"-----"+BA.ObjectToString(_text),0);
return "";
}

public static String  _createtables() throws Exception{
// A new authorization object always replaces the shared one, so the check below always initializes
// it.
_auth = new com.callaren.bubbler.lite.authorization();
if (!_auth.IsInitialized()) { 
_auth._initialize(processBA);
 };
if (_sqlsms.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_sqlsms.Initialize(_auth._folderpath,_auth._pointsdbname,anywheresoftware.b4a.keywords.Common.False);
 };
String _test = "";
// The count comes back as text, so a missing table is detected by comparing it with "0".
_test = _sqlsms.ExecQuerySingleResult("SELECT count(name) FROM sqlite_master WHERE type='table' AND name ='tblSMS'");
if (_test.equals(BA.NumberToString(0))) { 
_sqlsms.ExecNonQuery("CREATE TABLE tblSMS(PhoneNum text, Food text, Fuel Text, Bonus Text, Rest Text, Sightseeing Text, Cop Text, OK Text, Custom Text)");
 };
if (_sqlsms.ExecQuerySingleResult("SELECT count(name) FROM sqlite_master WHERE type='table' AND name ='tblSMSStyle'").equals(BA.NumberToString(0))) { 
_sqlsms.ExecNonQuery("CREATE TABLE tblSMSStyle(Style text, Style1 text, Style2 text, Style3 text, Style4 text)");
// The style table is created with a single row of '0' values.
_sqlsms.ExecNonQuery("insert into tblSMSStyle VALUES('0','0','0','0','0')");
 };
return "";
}

/**
 * Handles finished HTTP jobs, for example jobSendImage from _sendimages: a successful response is
 * parsed with CameraParser events; on failure an err.xml file in the folder, if present, is parsed
 * with ErrParser events.
 */
public static String  _jobdone(com.callaren.bubbler.lite.httpjob _job) throws Exception{
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _jobstream = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _errstream = null;
anywheresoftware.b4a.keywords.Common.LogImpl("116711681","JobName = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success),0);
if (_job._success==anywheresoftware.b4a.keywords.Common.True) { 
anywheresoftware.b4a.keywords.Common.LogImpl("116711685",anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+"   "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),0);
anywheresoftware.b4a.keywords.Common.LogImpl("116711686",_job._getstring(),0);
_jobstream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_jobstream = _job._getinputstream();
// The parser is initialized before each parse, in both branches.
_parser.Initialize(processBA);
anywheresoftware.b4a.keywords.Common.LogImpl("116711694","going in",0);
_parser.Parse((java.io.InputStream)(_jobstream.getObject()),"CameraParser");
 }else {
_errstream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
// With no err.xml present, a failed job is only logged.
if (anywheresoftware.b4a.keywords.Common.File.Exists(_auth._folderpath,"err.xml")) { 
if (_errstream.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_errstream = anywheresoftware.b4a.keywords.Common.File.OpenInput(_auth._folderpath,"err.xml");
 };
if (_errstream.IsInitialized()) { 
anywheresoftware.b4a.keywords.Common.LogImpl("116711712","y"+anywheresoftware.b4a.keywords.Common.File.GetText(_auth._folderpath,"err.xml")+"y",0);
 };
_parser.Initialize(processBA);
_parser.Parse((java.io.InputStream)(_errstream.getObject()),"ErrParser");
_errstream.Close();
 };
 };
// The job is released on both success and failure.
_job._release();
return "";
}

/**
 * Only elements inside an error element are captured; the summary is logged when a message element
 * ends, and the fields are then cleared for the next error.
 */
public static String  _errparser_endelement(String _uri,String _name,anywheresoftware.b4a.keywords.StringBuilderWrapper _text) throws Exception{
// With debugging disabled no fields are captured and nothing is logged.
if (_auth._debuggingenabled==anywheresoftware.b4a.keywords.Common.True) { 
if (_parser.Parents.IndexOf((Object)("error"))>-1) { 
if (_name.equals("status")) { 
_errstatus = _text.ToString();
 }else if(_name.equals("code")) { 
_errcode = _text.ToString();
 }else if(_name.equals("message")) { 
_errmessage = _text.ToString();
 };
 };
if (_name.equals("message")) { 
_auth._logerr("ErrParserStatus="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage,"SendCamera");
anywheresoftware.b4a.keywords.Common.LogImpl("116842767","ErrParserStatus="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage,0);
_errstatus = "";
_errcode = "";
_errmessage = "";
};
 };
return "";
}

/**
 * Writes the current wall-clock date and time as the LastFix entry of LogLastFix.log, which is a
 * different file from the FixTime.txt map of UTC seconds.
 */
public static String  _saveticktimestamp() throws Exception{
anywheresoftware.b4a.objects.collections.Map _fixtimemap = null;
long _mydate = 0L;
long _mytime = 0L;
_fixtimemap = new anywheresoftware.b4a.objects.collections.Map();
_fixtimemap.Initialize();
// Date and time are formatted and parsed back separately, so the stored text follows the runtime's
// current date and time formats.
_mydate = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_mytime = anywheresoftware.b4a.keywords.Common.DateTime.TimeParse(anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
anywheresoftware.b4a.keywords.Common.LogImpl("116515082",anywheresoftware.b4a.keywords.Common.DateTime.Date(_mydate)+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_mytime),0);
_auth._logerr("TimecheckOK"+anywheresoftware.b4a.keywords.Common.DateTime.Date(_mydate)+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_mytime)+"----"+anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()),"GPS");
_fixtimemap.Put((Object)("LastFix"),(Object)(anywheresoftware.b4a.keywords.Common.DateTime.Date(_mydate)+" "+anywheresoftware.b4a.keywords.Common.DateTime.Time(_mytime)));
anywheresoftware.b4a.keywords.Common.File.WriteMap(_auth._folderpath,"LogLastFix.log",_fixtimemap);
return "";
}

/**
 * Builds the picture upload URL from _auth's base URL, session key and device key, adds the query
 * values, and posts a .jpg file from a fixed folder under external storage; the result reaches
 * _jobdone under the job name jobSendImage.
 */
public static String  _sendimages() throws Exception{
com.callaren.bubbler.lite.httpjob _job = null;
String _url = "";
String _wwwroot = "";
// Initializes _auth again so the URL parts are read after initialization.
_auth._initialize(processBA);
_job = new com.callaren.bubbler.lite.httpjob();
_url = _auth._baseurl+"/"+_auth._sessionkey+"/device/"+_auth._devicekey+"/picture?messageId=";
_url = _url+"7945856"+"&token="+"1234567";
anywheresoftware.b4a.keywords.Common.LogImpl("116646152",_url,0);
_wwwroot = anywheresoftware.b4a.keywords.Common.File.getDirRootExternal()+"/Bubbler/CallaRen/";
_job._initialize(processBA,"jobSendImage",getObject());
_job._postfile(_url,_wwwroot,"1234567"+".jpg");
anywheresoftware.b4a.keywords.Common.LogImpl("116646162","jobSendImage Started",0);
return "";
}

}
