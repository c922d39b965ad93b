/*
 * Runs as an Android service that uploads queued location points, pictures and emailed pictures
 * from a local SQLite database to a tracking server. Each start reschedules the next start and
 * arms a 90-second timer that stops the service. It also trims a stale point and, when a network
 * is up and work is queued, calls _myauth._auth and polls every 5 seconds until authentication
 * ends before calling _sendqueueddata. Points go out as one XML post; _pointparser_endelement
 * handles the reply, deleting acknowledged rows and tying pictures to returned message ids so
 * _sendimages can upload them. All working state lives in static fields shared by the lifecycle
 * callbacks, timers, job callbacks and parser events.
 */
package com.callaren.bubbler.lite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.net.SMTPWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SocketWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;
import anywheresoftware.b4a.phone.PhoneEvents;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;

/**
 * Lifecycle callbacks hand off to processBA, which looks up the static underscore methods below by
 * name, such as service_start, so the work lives in those static methods rather than in instance
 * state.
 */
public class spotwallaservice extends  Service {
	/**
	 * Starts this service from a broadcast and nests the received intent as the extra
	 * b4a_internal_intent so that it can reach service_start.
	 */
	public static class spotwallaservice_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (spotwallaservice) OnReceive **");
			Intent in = new Intent(context, spotwallaservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver
					(context, in, false, BA.class);
		}
	}
    /**
     * Set in onCreate and cleared in onDestroy; _sendemail reads mostCurrent._s, so it needs a
     * live instance.
     */
    static spotwallaservice mostCurrent;
	/**
	 * Shared by every instance in the process and created only on the first onCreate, so later
	 * creations reuse the subs already loaded.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return spotwallaservice.class;
	}
	@Override
	public void onCreate() {
		super.onCreate();
        mostCurrent = this;
        // Runs once per process: it creates processBA, calls the main class's
        // initializeProcessGlobals through reflection and loads this class's subs into
        // processBA.htSubs for handleStart to find.
        if (processBA == null) {
			processBA = new BA(this, null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.spotwallaservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
			}
            try {
                Class<?> c = Class.forName(BA.applicationContext.getPackageName() + ".main");
				c.getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				// Any reflection failure is rethrown unchecked, so onCreate aborts instead of
				// continuing with uninitialized globals.
				throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        // Each instance gets its own ServiceHelper, because onDestroy clears processBA.service
        // while processBA itself outlives the instance.
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.spotwallaservice", processBA, _service, Common.Density);
        }
        // When startFromServiceCreate returns false, service_create is not raised here; the
        // deferred runnable in onStartCommand raises it later.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
			BA.LogInfo("*** Service (spotwallaservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
	}
		@Override
	public void onStart(Intent intent, int startId) {
		// The older start entry point is forwarded with zero flags and a zero startId.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	// If StarterHelper.onStartCommand returns false, the start is queued with
    	// addWaitForLayout. The queued runnable raises service_create before handleStart, so
    	// create always precedes start, and then it removes the wait.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                spotwallaservice.this.handleStart(intent);
            }}))
			ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (spotwallaservice) Create **");
                    processBA.raiseEvent(null, "service_create");
					spotwallaservice.this.handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means a killed process does not bring the service back by itself; the
		// next run comes from the StartServiceAt call in _starttimer.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (spotwallaservice) Start **");
    	// Looks up service_start among the loaded subs. If that sub takes a parameter, the start
    	// intent is wrapped by handleStartIntent and passed in; otherwise it is raised with no
    	// argument. If no such sub exists, nothing happens.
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
		BA.LogInfo("** Service (spotwallaservice) Destroy **");
    	// service_destroy is raised before processBA.service and mostCurrent are cleared, so the
    	// destroy handler still runs with them set.
    	processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}
public Common __c = null;
/**
 * The cursors are shared static fields; each sender fills its cursor with a new query and closes
 * it when it is done.
 */
public static SQL.CursorWrapper _pointcursor = null;
public static SQL.CursorWrapper _piccursor = null;
public static SQL.CursorWrapper _smtpcursor = null;
/**
 * _pointsdb is opened lazily by whichever method needs it first and then stays open; _errorsdb is
 * opened only in _writeerror.
 */
public static SQL _pointsdb = null;
public static SQL _errorsdb = null;
/**
 * Filled by _errparser_endelement and read by the failure path of _jobdone; each keeps its old
 * value until a later parse overwrites it.
 */
public static String _errstatus = "";
public static String _errcode = "";
public static String _errmessage = "";
public static String _pendingkey = "";
public static authorization _myauth = null;
public static Timer _timerspot = null;
/**
 * Polls every 5 seconds after _myauth._auth until authentication has finished.
 */
public static Timer _timerpauseforauth = null;
public static SaxParser _spotparser = null;
/**
 * _jobdone sets this to _lastsentutc before each point reply is parsed, and every acknowledged
 * utcSeconds overwrites it, so a change shows that the server acknowledged something.
 */
public static String _pointutcseconds = "";
public static String _lastsentutc = "";
/**
 * Holds the id element of the current reply message until that message's utcSeconds element uses
 * it to link a picture.
 */
public static String _pointmessageid = "";
/**
 * Picture name of the email being sent, used by _smtp_messagesent to find its tblSMTP row.
 */
public static String _currentsmtppicname = "";
public static PhoneEvents _pe = null;
/**
 * Set to "0" at each start, which keeps batteryStatus out of the point XML until the first battery
 * event arrives.
 */
public static String _batterylevel = "";
public static String _charging = "";
public main _main = null;
public httputils2service _httputils2service = null;
public settings _settings = null;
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
 * Runs once authentication is done. It sends unsent points, then emails if tblSMTP has rows, then
 * pictures that already carry a message id. Counts come back as text and are parsed through
 * double, e.g. "3" becomes 3.0 and then 3.
 */
public static String  _sendqueueddata() throws Exception{
if (!_pointsdb.IsInitialized()) { 
_pointsdb.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
if ((int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select count(id) FROM MotoPoints where issent = 0 ")))>0) { 
Common.LogImpl("","Queued Locations, SendToSpotwalla",0);
_logmessage("Queued Locations, SendToSpotwalla");
_sendpoints();
 }else {
Common.LogImpl("","No Queued Locations, Send to timer",0);
_logmessage("No Queued Locations, SendToSpotwalla");
 };
if ((int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select count(picname) FROM tblSMTP")))>0) { 
Common.LogImpl("","SpotwallaService we have SMTP Messages",0);
_sendemail();
 };
// Pictures linked by earlier replies go out here; pictures linked by this run's point reply are
// sent later from _jobdone.
_sendqueuedpictures();
return "";
}
public static String  _sendqueuedpictures() throws Exception{
// Only rows with a non-empty messageid are ready; rows still waiting for a server message id stay
// for a later run.
if ((int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select count(picname) FROM tblPics where messageid <>  '' ")))>0) { 
Common.LogImpl("","SpotwallaService we have pics",0);
_sendimages();
 };
return "";
}
/**
 * Records status, code and message only inside an error element. The debug log is written on the
 * message end tag, so a status and code read before it in the same reply are included.
 */
public static String  _errparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
if (_spotparser.Parents.IndexOf("error")>-1) { 
if (_name.equals("status")) { 
_errstatus = _text.ToString();
 }else if (_name.equals("code")) { 
_errcode = _text.ToString();
 }else if (_name.equals("message")) { 
_errmessage = _text.ToString();
 };
 };
if (_myauth._debuggingenabled && _name.equals("message")) { 
_writeerror("Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage);
_logmessage("ErrParserStatus="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage);
Common.LogImpl("","ErrParserStatus="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage,0);
 };
return "";
}
/**
 * The requestToken text matches the UTCSeconds value sent as the token query parameter in
 * _sendimages, so deleting by utcSeconds removes the row of the uploaded picture. Each matching
 * element opens and closes its own connection.
 */
public static String  _imageparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
SQL _dbpics = null;
if (_name.equals("requestToken")) { 
Common.LogImpl("","ImageParser="+BA.ObjectToString(_text),0);
_dbpics = new SQL();
if (!_dbpics.IsInitialized()) { 
_dbpics.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
_dbpics.ExecNonQuery2("delete from tblPics where utcSeconds = ?",Common.ArrayToList(new Object[] {BA.ObjectToString(_text)}));
_dbpics.Close();
 };
return "";
}
/**
 * Appends a timestamped row to MotoErrs only when debugging is enabled, and creates the database
 * file and table on first use.
 */
public static String  _writeerror(String _errtext) throws Exception{
int _nextid = 1;
if (_myauth._debuggingenabled) { 
if (!File.Exists(File.getDirDefaultExternal(),_myauth._errdbname)) { 
_errorsdb.Initialize(File.getDirDefaultExternal(),_myauth._errdbname,true);
_errorsdb.ExecNonQuery("CREATE TABLE MotoErrs(id INTEGER PRIMARY KEY, errtime text, errstring text)");
 };
if (!_errorsdb.IsInitialized()) { 
_errorsdb.Initialize(File.getDirDefaultExternal(),_myauth._errdbname,true);
 };
try { 
// Max(id) on an empty table yields no value, so the parse throws and the catch leaves _nextid at
// 1.
_nextid = (int)(Double.parseDouble(_errorsdb.ExecQuerySingleResult("Select Max(id) FROM MotoErrs"))+1.0);
 } 
       catch (Exception e) {
			processBA.setLastException(e);
 };
// keep only the most recent entries
if ((int)(Double.parseDouble(_errorsdb.ExecQuerySingleResult("Select count(id) FROM MotoErrs")))>10) { 
int _oldestid = (int)(Double.parseDouble(_errorsdb.ExecQuerySingleResult("select min(id) from MotoErrs")));
_errorsdb.ExecNonQuery("delete from MotoErrs where id = '"+BA.NumberToString(_oldestid)+"'");
 };
_errorsdb.ExecNonQuery2("INSERT INTO MotoErrs VALUES(?,?,?)",Common.ArrayToList(new Object[] {BA.NumberToString(_nextid),DateTime.Date(DateTime.getNow())+"   "+DateTime.Time(DateTime.getNow()),_errtext}));
 };
return "";
}
/**
 * Completion callback for both upload jobs, told apart by job name. A successful jobSendImage
 * reply goes to ImageParser and any other successful reply goes to PointParser. On failure,
 * err.xml in the data folder, if it exists, is parsed by ErrParser before the error fields are
 * logged.
 */
public static String  _jobdone(httpjob _job) throws Exception{
Common.LogImpl("","JobName = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success),0);
_logmessage("JobDone = "+_job._jobname+", Success = "+BA.ObjectToString(_job._success));
if (_job._success) { 
if (_job._jobname.equals("jobSendImage")) { 
Common.LogImpl("","SpotWalla Picture sent, clean up",0);
File.InputStreamWrapper _in = _job._getinputstream();
_spotparser.Initialize(processBA);
_spotparser.Parse(_in.getObject(),"ImageParser");
 }else {
Common.LogImpl("",DateTime.Date(DateTime.getNow())+"   "+DateTime.Time(DateTime.getNow()),0);
Common.LogImpl("",_job._getstring(),0);
// Seeding the field with _lastsentutc lets the check below see whether the parser overwrote it.
_pointutcseconds = _lastsentutc;
// Removing every & before parsing stops a bare ampersand, which XML does not allow, from making
// the parse throw; escaped entities lose their ampersand as well.
String _response = _job._getstring().replace("&","");
File.InputStreamWrapper _in = new File.InputStreamWrapper();
byte[] _bytes = _response.getBytes("UTF8");
_in.InitializeFromBytesArray(_bytes,0,_bytes.length);
_spotparser.Initialize(processBA);
Common.LogImpl("","going in",0);
_spotparser.Parse(_in.getObject(),"PointParser");
// the parser updates pointUTCSeconds when the server acknowledged a point
if (!_pointutcseconds.equals(_lastsentutc)) { 
// Only an acknowledged point updates the last-contact log and triggers the upload of pictures that
// were just linked to message ids.
_loglastspotcontact();
_sendqueuedpictures();
 };
 };
 }else {
File.InputStreamWrapper _in = new File.InputStreamWrapper();
// The error reply is read from err.xml and not from the job. With no file present, the error
// fields keep the values from an earlier parse.
if (File.Exists(_myauth._folderpath,"err.xml")) { 
if (!_in.IsInitialized()) { 
_in = File.OpenInput(_myauth._folderpath,"err.xml");
 };
if (_in.IsInitialized()) { 
Common.LogImpl("",""+File.GetText(_myauth._folderpath,"err.xml")+"",0);
 };
_spotparser.Initialize(processBA);
_spotparser.Parse(_in.getObject(),"ErrParser");
_in.Close();
 };
Common.LogImpl("","SpotService Error: "+_job._errormessage,0);
Common.LogImpl("","SpotService  Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage,0);
_logmessage("  Status="+_errstatus+"  Code="+_errcode+"  Message="+_errmessage);
_logmessage("Recalling auth and device setups");
 };
// The release runs on both the success path and the failure path.
_job._release();
return "";
}
/**
 * Overwrites LogLastSpotContact.log with a single map entry that holds the current date and time.
 */
public static String  _loglastspotcontact() throws Exception{
Map _contact = new Map();
_contact.Initialize();
_contact.Put("LastSpotContact",DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow()));
File.WriteMap(_myauth._folderpath,"LogLastSpotContact.log",_contact);
return "";
}
/**
 * Every message goes both to _myauth's log under the SpotWallaService tag and to the system log.
 */
public static String  _logmessage(String _message) throws Exception{
_myauth._logerr(_message,"SpotWallaService");
Common.LogImpl("","SpotWallaService-"+_message,0);
return "";
}
/**
 * Stores the raw level without dividing by scale, e.g. level 80 of scale 100 gives "80". It stores
 * plugged as "true" or "false" for the text comparison in _sendpoints. The events arrive here
 * because _pe is initialized with the PE prefix.
 */
public static String  _pe_batterychanged(int _level,int _scale,boolean _plugged,IntentWrapper _intent) throws Exception{
_batterylevel = BA.NumberToString(_level);
_charging = BA.ObjectToString(_plugged);
return "";
}
/**
 * Resets every static field to a new object or an empty string; the SQL and Timer objects still
 * need Initialize before use.
 */
public static String  _process_globals() throws Exception{
_pointcursor = new SQL.CursorWrapper();
_piccursor = new SQL.CursorWrapper();
_smtpcursor = new SQL.CursorWrapper();
_pointsdb = new SQL();
_errorsdb = new SQL();
_errstatus = "";
_errcode = "";
_errmessage = "";
_pendingkey = BA.__b (new byte[] {},619541);
_myauth = new authorization();
_timerspot = new Timer();
_timerpauseforauth = new Timer();
_spotparser = new SaxParser();
_pointutcseconds = "";
_lastsentutc = BA.__b (new byte[] {},713412);
_pointmessageid = "";
_currentsmtppicname = "";
_pe = new PhoneEvents();
_batterylevel = "";
_charging = "";
return "";
}
/**
 * Sends one queued tblSMTP row as an HTML email with its picture attached. It does this only when
 * a network is up and, if _myauth._usewifionly is set, a wifi address exists.
 */
public static String  _sendemail() throws Exception{
SQL _dbpics = null;
SMTPWrapper _mail = null;
String _picdir = "";
List _tolist = null;
Phone _ph = new Phone();
SocketWrapper.ServerSocketWrapper _inetsocket = new SocketWrapper.ServerSocketWrapper();
// A network counts as present when mobile data is CONNECTED or any local IP address is found.
boolean _hasnetwork = _ph.GetDataState().equals("CONNECTED") || _inetsocket.GetMyIP().equals("") == false;
if (_hasnetwork && (!_myauth._usewifionly || _inetsocket.GetMyWifiIP().equals("") == false)) { 
Common.LogImpl("","Have SMTP Message",0);
_dbpics = new SQL();
if (!_dbpics.IsInitialized()) { 
_dbpics.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
_smtpcursor.setObject(_dbpics.ExecQuery("SELECT * FROM tblSMTP LIMIT 1"));
// LIMIT 1 makes this loop run once or not at all; later rows are sent one by one from
// _smtp_messagesent after each success.
final int limit15 = _smtpcursor.getRowCount()-1;
for (int _i = 0 ; _i <= limit15; _i++) {
Common.LogImpl("","rowcount"+BA.NumberToString(_smtpcursor.getRowCount()),0);
_smtpcursor.setPosition(_i);
try { 
// All four email settings must differ from _myauth._defaultpassword; otherwise nothing is sent and
// the row stays queued.
if (_myauth._cammyemail.equals(_myauth._defaultpassword) == false && _myauth._cammypass.equals(_myauth._defaultpassword) == false && _myauth._camsmtpserver.equals(_myauth._defaultpassword) == false && _myauth._camtoemail.equals(_myauth._defaultpassword) == false) { 
_myauth._logerr("Send email process started","SMTPService");
_mail = new SMTPWrapper();
_picdir = File.getDirRootExternal()+"/Bubbler/CallaRen/";
// The last argument, SMTP, sets the event prefix, so the result of Send arrives in
// _smtp_messagesent.
_mail.Initialize(_myauth._camsmtpserver,(int) (_myauth._camport),_myauth._cammyemail,_myauth._cammypass,"SMTP");
// Port 587 turns on STARTTLS; on every port the SSL flag comes from _myauth._camssl.
if (_myauth._camport==Double.parseDouble("587")) { 
_mail.setStartTLSMode(true);
_mail.setUseSSL(_myauth._camssl);
Common.LogImpl("","In 587 loop",0);
 }else {
_mail.setUseSSL(_myauth._camssl);
 };
_tolist = new List();
_tolist.Initialize();
// Each entry of _tolist becomes one recipient.
_tolist = mostCurrent._s._split(processBA,_myauth._camtoemail,"\\,");
final int limit41 = _tolist.getSize()-1;
for (int _j = 0 ; _j <= limit41; _j++) {
_mail.getTo().Add(_tolist.Get(_j));
 }
Common.LogImpl("","Subject "+_smtpcursor.GetString("Subject"),0);
Common.LogImpl("","Picname "+_smtpcursor.GetString("PicName"),0);
_mail.setSubject(_smtpcursor.GetString("Subject"));
_mail.setHtmlBody(true);
_mail.setBody(_myauth._camsignature+" <br/><br/>Sent via Tracker App http://www.trackerapp.example");
// Send only starts the mail. The row is deleted or its failure counted later in _smtp_messagesent,
// which finds the row through _currentsmtppicname.
if (File.Exists(_picdir,_smtpcursor.GetString("PicName"))) { 
_mail.AddAttachment(_picdir,_smtpcursor.GetString("PicName"));
_mail.Send(processBA);
_currentsmtppicname = _smtpcursor.GetString("PicName");
 }else {
// A row whose picture file is missing is deleted, both handles are closed and the method calls
// itself to try the next row.
_dbpics.ExecNonQuery2("delete FROM tblSMTP where Picname = ?",Common.ArrayToList(new Object[] {_smtpcursor.GetString("PicName")}));
_myauth._logerr(_smtpcursor.GetString("PicName")+" not found, deleting ","SMTPService SendEmail");
_smtpcursor.Close();
_dbpics.Close();
_sendemail();
 };
 };
 } 
       catch (Exception e61) {
			processBA.setLastException(e61);
Common.LogImpl("",Common.LastException(processBA).getMessage()+" SMTPService SendEmail",0);
_myauth._logerr(Common.LastException(processBA).getMessage(),"SMTPService SendEmail");
 };
 }
// Closing sits in a try because the missing-file branch may already have closed both handles.
try { 
_smtpcursor.Close();
_dbpics.Close();
 } 
       catch (Exception e73) {
			processBA.setLastException(e73);
 };
 };
return "";
}
/**
 * Starts one upload job per tblPics row that has a message id. Each job posts the picture file to
 * the device picture URL with messageId and token=UTCSeconds and finishes in _jobdone as
 * jobSendImage. Rows whose file is missing are deleted instead.
 */
public static String  _sendimages() throws Exception{
String _urls = "";
SQL _dbpics = null;
String _picdir = "";
httpjob _spotpostimage = null;
if (!_myauth.IsInitialized()) { 
_myauth._initialize(processBA);
 };
_dbpics = new SQL();
if (!_dbpics.IsInitialized()) { 
_dbpics.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
_piccursor.setObject(_dbpics.ExecQuery("SELECT * FROM tblPics where messageid <> ''"));
final int limit6 = _piccursor.getRowCount()-1;
for (int _i = 0 ; _i <= limit6; _i++) {
Common.LogImpl("","rowcount"+BA.NumberToString(_piccursor.getRowCount()),0);
_piccursor.setPosition(_i);
_urls = _myauth._baseurl+"/"+_myauth._sessionkey+"/device/"+_myauth._devicekey+"/picture?messageId=";
_urls = _urls+_piccursor.GetString("MessageID")+"&token="+_piccursor.GetString("UTCSeconds");
Common.LogImpl("",_urls,0);
_spotpostimage = new httpjob();
_picdir = File.getDirRootExternal()+"/Bubbler/CallaRen/";
if (File.Exists(_picdir,_piccursor.GetString("PicName"))) { 
_spotpostimage._initialize(processBA,"jobSendImage",spotwallaservice.getObject());
_spotpostimage._postfile(_urls,_picdir,_piccursor.GetString("PicName"));
 }else {
_dbpics.ExecNonQuery2("delete from tblPics where utcSeconds = ?",Common.ArrayToList(new Object[] {_piccursor.GetString("UTCSeconds")}));
_myauth._logerr("Missing Picture jobsendimage - Deleting","SpotWallaService");
 };
Common.LogImpl("","jobSendImage Started",0);
}
// The cursor can be closed after the loop because each job was given its URL and file name while
// the cursor was positioned on that row.
_piccursor.Close();
_dbpics.Close();
return "";
}
/**
 * Posts up to 100 unsent MotoPoints as one XML document. Rows are not marked as sent here;
 * _pointparser_endelement deletes each one as the reply acknowledges its pttime.
 */
public static String  _sendpoints() throws Exception{
String _urls = "";
String _xmlstring = "";
String _batteryinfo = "";
httpjob _spotpostpoint = null;
if (!_myauth.IsInitialized()) { 
_myauth._initialize(processBA);
 };
_urls = _myauth._baseurl+"/"+_myauth._sessionkey+"/device/"+_myauth._devicekey+"/message";
Common.LogImpl("",_urls,0);
if (!_pointsdb.IsInitialized()) { 
_pointsdb.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);
 };
_pointcursor.setObject(_pointsdb.ExecQuery("SELECT * FROM MotoPoints where issent = 0 limit 100"));
// Chr(34) is the double quote, which gives the declaration <?xml version="1.0"?>.
_xmlstring = "<?xml version="+BA.ObjectToString(Common.Chr(34))+"1.0"+BA.ObjectToString(Common.Chr(34))+"?><api><user><devices><device><messages>";
final int limit25 = _pointcursor.getRowCount()-1;
for (int _i = 0 ; _i <= limit25; _i++) {
_pointcursor.setPosition(_i);
_xmlstring = _xmlstring+"<message>";
_xmlstring = _xmlstring+"<latitude>"+_pointcursor.GetString("lat")+"</latitude>";
_xmlstring = _xmlstring+"<longitude>"+_pointcursor.GetString("lon")+"</longitude>";
// Only msgtext goes through _myauth._fixstring; coordinates and the other fields are inserted as
// stored.
_xmlstring = _xmlstring+"<messageText>"+_myauth._fixstring(_pointcursor.GetString("msgtext"))+"</messageText>";
// categoryCode carries msgtype unless it is empty, C or O, which all become N. messageType is C
// for C, T for empty and O for anything else. Example: msgtype X gives category X and type O, and
// msgtype O gives category N and type O.
if (_pointcursor.GetString("msgtype").equals("") == false && _pointcursor.GetString("msgtype").equals("C") == false && _pointcursor.GetString("msgtype").equals("O") == false) { 
_xmlstring = _xmlstring+"<categoryCode>"+_pointcursor.GetString("msgtype")+"</categoryCode>";
 }else {
_xmlstring = _xmlstring+"<categoryCode>N</categoryCode>";
 };
if (_pointcursor.GetString("msgtype").equals("C")) { 
_xmlstring = _xmlstring+"<messageType>C</messageType>";
 }else if(_pointcursor.GetString("msgtype").equals("")) { 
_xmlstring = _xmlstring+"<messageType>T</messageType>";
 }else {
_xmlstring = _xmlstring+"<messageType>O</messageType>";
 };
_xmlstring = _xmlstring+"<utcSeconds>"+_pointcursor.GetString("pttime")+"</utcSeconds>";
if (_pointcursor.GetString("speed").equals("") == false) { 
// speed is stored in metres per second
double _speed = Double.parseDouble(_pointcursor.GetString("speed"));
// Example: 10 m/s gives 22.37 mph, 36 kph and 19.44 knots after rounding to two places.
_xmlstring = _xmlstring+"<speedMph>"+BA.NumberToString(Common.Round2(2.23694*_speed,2))+"</speedMph>";
_xmlstring = _xmlstring+"<speedKph>"+BA.NumberToString(Common.Round2(3.6*_speed,2))+"</speedKph>";
_xmlstring = _xmlstring+"<speedKnots>"+BA.NumberToString(Common.Round2(_speed*1.94384,2))+"</speedKnots>";
 };
if (_pointcursor.GetString("bearing").equals("") == false) { 
_xmlstring = _xmlstring+"<bearing>"+_pointcursor.GetString("bearing")+"</bearing>";
 };
if (_pointcursor.GetString("direction").equals("") == false) { 
_xmlstring = _xmlstring+"<direction>"+_pointcursor.GetString("direction")+"</direction>";
 };
// The "(Charging)" suffix needs the exact text "true" that _pe_batterychanged stores.
if (_charging.equals("true")) { 
_batteryinfo = _batterylevel+"% (Charging)";
 }else {
_batteryinfo = _batterylevel+"%";
 };
// batteryStatus is left out while _batterylevel is still the "0" set at service start.
if (_batterylevel.equals("0") == false) { 
_xmlstring = _xmlstring+"<batteryStatus>"+_batteryinfo+"</batteryStatus>";
 };
_xmlstring = _xmlstring+"</message>";
 }
_pointcursor.Close();
_xmlstring = _xmlstring+"</messages></device></devices></user></api>";
Common.LogImpl("",_xmlstring,0);
_spotpostpoint = new httpjob();
_logmessage("SendToSpotwalla Done");
Common.LogImpl("","SendToSpotwalla Done",0);
_spotpostpoint._initialize(processBA,"jobWritePoint",spotwallaservice.getObject());
// The XML is written to PointXML.xml because the job posts a file; the reply arrives in _jobdone
// as jobWritePoint.
File.WriteString(_myauth._folderpath,"PointXML.xml",_xmlstring);
_spotpostpoint._postfile(_urls,_myauth._folderpath,"PointXML.xml");
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
// Stops the auth polling timer; _timerspot is not touched here.
_timerpauseforauth.setEnabled(false);
return "";
}
/**
 * The order of steps matters. _myauth is initialized before anything reads its settings.
 * _starttimer then schedules the next start and arms the stop timer, even when this run sends
 * nothing. Only after that do the network and session checks decide whether to authenticate.
 */
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
Common.LogImpl("",DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow())+" SpotWallaService Started",0);
_myauth._initialize(processBA);
_trimstalepoints();
_starttimer();
Phone _ph = new Phone();
_pe.Initialize(processBA,"PE");
_batterylevel = "0";
_charging = "";
SocketWrapper.ServerSocketWrapper _inetsocket = new SocketWrapper.ServerSocketWrapper();
// With no mobile data and no local IP at all, the run ends early and the next scheduled start
// tries again.
if (!_ph.GetDataState().equals("CONNECTED") && _inetsocket.GetMyIP().equals("")) { 
_logmessage("SpotWallaService:  No Network");
Common.LogImpl("","No Network-Stopping Service",0);
 }else if (_myauth._sessionkey.equals(_myauth._defaultpassword)) { 
_myauth._logerr("MyAuth.SessionKey = MyAuth.DefaultStr - escape","SpotWallaService");
 }else {
Common.LogImpl("","sessionkey present",0);
// authenticate first, the timer sends the queued data once authentication has finished
if (_myauth._usewifionly) { 
if (!_inetsocket.GetMyWifiIP().equals("")) { 
if (_hasmoretodo()) { 
_myauth._auth();
_timerpauseforauth.Initialize(processBA,"TimerPauseForAuth",5000L);
_timerpauseforauth.setEnabled(true);
 };
 }else {
_myauth._logerr("No Wifi="+_inetsocket.GetMyWifiIP(),"SpotWalla");
 };
 }else {
if (_ph.GetDataState().equals("CONNECTED")) { 
if (_hasmoretodo()) { 
_myauth._auth();
_timerpauseforauth.Initialize(processBA,"TimerPauseForAuth",5000L);
_timerpauseforauth.setEnabled(true);
 };
 }else if (!_inetsocket.GetMyWifiIP().equals("")) { 
if (_hasmoretodo()) { 
_myauth._auth();
if (!_timerpauseforauth.IsInitialized()) { 
_timerpauseforauth.Initialize(processBA,"TimerPauseForAuth",5000L);
 };
_timerpauseforauth.setEnabled(true);
 };
 };
 };
 };
return "";
}
/**
 * Returns true when unsent points or queued emails exist. Any failed count query returns false, so
 * a missing table stops the run instead of throwing. Queued pictures alone do not count.
 */
public static boolean  _hasmoretodo() throws Exception{
boolean _hasmore = true;
if (!_pointsdb.IsInitialized()) { 
_pointsdb.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
try { 
if ((int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select count(id) FROM MotoPoints where issent = 0 ")))<=0) { 
try { 
if ((int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select count(picname) FROM tblSMTP")))<=0) { 
_hasmore = false;
 };
 } 
       catch (Exception e10) {
			processBA.setLastException(e10);
_hasmore = false;
 };
 };
 } 
       catch (Exception e14) {
			processBA.setLastException(e14);
_hasmore = false;
 };
return _hasmore;
}
/**
 * Result event for each SMTP send. Success deletes the row; failure adds one to its failures
 * column and deletes the row once that count passes 5, e.g. a stored 5 becomes 6 and the row is
 * removed. Only success calls _sendemail again, so a failure ends the chain until the next start.
 */
public static String  _smtp_messagesent(boolean _success) throws Exception{
SQL _dbpics = null;
try { 
_myauth._logerr(BA.ObjectToString(_success),"SMTPService Sent");
Common.LogImpl("",BA.ObjectToString(_success),0);
Common.LogImpl("","SMTP Message Sent",0);
_dbpics = new SQL();
if (!_dbpics.IsInitialized()) { 
_dbpics.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
if (_success) { 
_dbpics.ExecNonQuery2("delete FROM tblSMTP where Picname = ?",Common.ArrayToList(new Object[] {_currentsmtppicname}));
Common.ToastMessageShow(BA.ObjectToCharSequence("Message sent successfully"),true);
_myauth._logerr("Success","SMTPService Sent");
_myauth._logerr("Removing SMTP message "+_currentsmtppicname,"SpotWallaService");
 }else {
_myauth._logerr("msgFail","SMTPService Sent");
_myauth._logerr(Common.LastException(processBA).getMessage(),"SMTPService Sent");
Common.LogImpl("",""+Common.LastException(processBA).getMessage(),0);
int _ferrors = (int)(Double.parseDouble(_dbpics.ExecQuerySingleResult2("Select failures FROM tblSMTP where picname = ?",new String[] {_currentsmtppicname})))+1;
_dbpics.ExecNonQuery2("update tblSMTP set failures = ? where picname = ?",Common.ArrayToList(new Object[] {BA.NumberToString(_ferrors),_currentsmtppicname}));
Common.ToastMessageShow(BA.ObjectToCharSequence("Error sending mail message"),true);
// give up on a message after repeated failures
if (_ferrors>5) { 
_dbpics.ExecNonQuery2("delete FROM tblSMTP where Picname = ?",Common.ArrayToList(new Object[] {_currentsmtppicname}));};
 };
 } 
       catch (Exception e21) {
			processBA.setLastException(e21);
_myauth._logerr(Common.LastException(processBA).getMessage(),"SMTPService Sent");
 };
_dbpics.Close();
// Cleared before the next send sets it again.
_currentsmtppicname = "";
if (_success) { 
_sendemail();};
return "";
}
/**
 * DateTime.getNow is in milliseconds, so _myauth._mintime is read as a delay in milliseconds, e.g.
 * "600000" schedules the next start ten minutes ahead. The true flag asks for the start even while
 * the device sleeps.
 */
public static String  _starttimer() throws Exception{
_logmessage("Starttimer SpotWallaService");
Common.LogImpl("","SpotWallaService StartTimer",0);
Common.StartServiceAt(processBA,"SpotWallaService",(long) (DateTime.getNow()+Double.parseDouble(_myauth._mintime)),true);
Common.LogImpl("","SpotWallaServiceStartAt-"+BA.NumberToString(DateTime.getNow()),0);
// backup timer that stops the service
if (!_timerspot.IsInitialized()) { 
// 90000 ms gives the run 90 seconds before _timerspot_tick; the Timer is created once and reused
// by later starts.
_timerspot.Initialize(processBA,"TimerSpot",90000L);};
_timerspot.setEnabled(true);
return "";
}
/**
 * Ticks every 5 seconds while _myauth._isauthenticating is true. The first tick after the flag
 * clears disables the timer and sends the queued data once.
 */
public static String  _timerpauseforauth_tick() throws Exception{
Common.LogImpl("","SpotWallaService still waiting for Auth",0);
if (!_myauth._isauthenticating) { 
Common.LogImpl("","SpotWallaService Auth Successful",0);
_timerpauseforauth.setEnabled(false);
_sendqueueddata();
 };
return "";
}
public static String  _timerspot_tick() throws Exception{
// Disables itself before stopping so that the stop is not repeated.
_timerspot.setEnabled(false);
_logmessage("TimerSpot Stop");
Common.LogImpl("","TimerSpot_Tick TimerStop",0);
Common.StopService(processBA,"SpotWallaService");
return "";
}
/**
 * Deletes at most one unsent point per start, and only when 2 to 4 points are unsent and the
 * oldest id is more than 50 below the newest. Example: unsent ids 10, 70 and 71 give count 3, max
 * 71 and limit 21, so id 10 is deleted.
 */
public static String  _trimstalepoints() throws Exception{
int _i = 0;
int _x = 0;
if (!_pointsdb.IsInitialized()) { 
_pointsdb.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);};
_i = (int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select count(id) FROM MotoPoints where issent = 0 ")));
if (_i>1) { 
_x = (int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select Max(id) FROM MotoPoints  where issent = 0 ")));
if (_i<5) { 
_i = (int)(Double.parseDouble(_pointsdb.ExecQuerySingleResult("Select Min(id) FROM MotoPoints  where issent = 0 ")));
// the oldest unsent point is more than 50 ids behind the newest one
_x = _x-50;
if (_i<_x) { 
_myauth._logerr("Removing stale point "+BA.NumberToString(_i),"SpotWallaService");
_pointsdb.ExecNonQuery("delete FROM MotoPoints where id = "+BA.NumberToString(_i));
 };
 };
 };
return "";
}
/**
 * Handles each end tag of a point reply, inside a message element. The id element is saved; a
 * utcSeconds element deletes every MotoPoints row with that pttime and copies the saved id into
 * the matching tblPics row. The id is cleared after each utcSeconds, so a message whose id comes
 * after its utcSeconds links no picture. Errors are logged and swallowed so the parse goes on.
 */
public static String  _pointparser_endelement(String _uri,String _name,StringBuilderWrapper _text) throws Exception{
try { 
Common.LogImpl("",_uri+"------"+_name+"-----"+BA.ObjectToString(_text),0);
if (_spotparser.Parents.IndexOf("message")>-1) { 
if (_name.equals("id")) { 
Common.LogImpl("","Spotwalla Point id found="+BA.ObjectToString(_text),0);
_pointmessageid = BA.ObjectToString(_text);
 };
if (_name.equals("utcSeconds")) { 
_pointutcseconds = _text.ToString();
if (!_pointsdb.IsInitialized()) { 
_pointsdb.Initialize(_myauth._folderpath,_myauth._pointsdbname,true);};
_pointsdb.ExecNonQuery2("delete FROM MotoPoints where pttime = ?",Common.ArrayToList(new Object[] {_pointutcseconds}));
Common.LogImpl("","UTCSecondsFound="+_pointutcseconds,0);
Common.LogImpl("","UTCSecondsFound="+BA.ObjectToString(_text),0);
// The picture is linked only if a tblPics row has this utcseconds and an id was seen; setting
// messageid makes that row eligible for _sendimages.
if (_pointsdb.ExecQuerySingleResult2("Select picname from tblPics where utcseconds = ?",new String[] {BA.ObjectToString(_text)})!= null && _pointmessageid.equals("") == false) { 
Common.LogImpl("","SPotWalla service Picture found with messageid="+_pointmessageid,0);
_pointsdb.ExecNonQuery2("update tblPics set messageid = ? where utcseconds = ?",Common.ArrayToList(new Object[] {_pointmessageid,BA.ObjectToString(_text)}));
 };
_pointmessageid = "";
 };
 };
 } 
       catch (Exception e23) {
			processBA.setLastException(e23);
Common.LogImpl("","Error found in pointparser_endelement",0);
 };
return "";
}
/**
 * Builds the result one character at a time and replaces double and single quotes with &quot; and
 * &apos;; an empty input gives an empty string.
 */
public static String  _xmlescape(String _input) throws Exception{
StringBuilderWrapper _sb = null;
char _c = '\0';
_sb = new StringBuilderWrapper();
_sb.Initialize();
final int limit3 = _input.length()-1;
for (int _i = 0 ; _i <= limit3; _i++) {
_c = _input.charAt(_i);
switch (BA.switchObjectToInt(_c,BA.ObjectToChar("\""),BA.ObjectToChar("'"),BA.ObjectToChar("<"),BA.ObjectToChar(">"),BA.ObjectToChar("&"))) {
case 0: {
_sb.Append("&quot;");
 break; }
case 1: {
_sb.Append("&apos;");
 break; }
case 2: {
_sb.Append("");
 break; }
case 3: {
_sb.Append("");
 break; }
case 4: {
_sb.Append("");
 break; }
default: {
_sb.Append(BA.ObjectToString(_c));
 break; }
}
 }
return _sb.ToString();
}
}
