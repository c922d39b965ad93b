/*
 * Runs HTTP jobs for the app as an Android service, with the usual service lifecycle wiring
 * wrapped around a small job queue. _submitjob gives each httpjob the next counter value as its
 * task id, stores it in _jobmap and hands the request to the shared OkHttp client. A successful
 * response is streamed into a cache file named after that id. Either _response_streamfinish or
 * _hc_responseerror then reaches _completejob, which removes the job from the map and completes
 * it. The lifecycle methods build one process-wide BA on first creation and route start requests
 * through StarterHelper, which may defer them.
 */
package com.callaren.bubbler.lite;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class httputils2service extends android.app.Service {
    /**
     * Forwards every broadcast it receives to a start of this service, keeping the original intent
     * under the "b4a_internal_intent" extra so the start handling can still reach it.
     */
    public static class httputils2service_BR extends android.content.BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BA.LogInfo("** Receiver (httputils2service) OnReceive **");
            Intent in = new Intent(context, httputils2service.class);
            if (intent != null)
                in.putExtra("b4a_internal_intent", intent);
            ServiceHelper.StarterHelper.startServiceFromReceiver(context, in, false, BA.class);
        }

    }
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is running.
     */
    static httputils2service mostCurrent;
	/**
	 * Built only by the first onCreate in the process; later creations reuse it, so process
	 * globals and event subs are set up once.
	 */
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return httputils2service.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.httputils2service");
			if (BA.isShellModeRuntimeCheck(processBA)) {
				processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
// Calls main's initializeProcessGlobals through reflection; any failure is rethrown as a
// RuntimeException, which aborts onCreate.
Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
				throw new RuntimeException(e);
			}
			// Registers this class's methods by name in htSubs, which raiseEvent and handleStart
			// use to find "service_create", "service_start" and the other subs.
			processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
			processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.httputils2service", processBA, _service, anywheresoftware.b4a.keywords.Common.Density);
		}
        // When this returns false the create event is not raised here; the runnable queued in
        // onStartCommand raises service_create just before handleStart instead.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (httputils2service) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
        
    }

		@Override
	public void onStart(android.content.Intent intent, int startId) {
		// The legacy start callback delegates with zero flags and start id.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
    	// If StarterHelper does not run the start now, it is queued with addWaitForLayout; that
    	// runnable un-pauses, raises service_create, handles the start, then removes the wait.
    	if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
			ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (httputils2service) Create **");
                    processBA.raiseEvent(null, "service_create");
					handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
		}
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY means the system does not recreate the service on its own after killing
		// it.
		return android.app.Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(android.content.Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    private void handleStart(android.content.Intent intent) {
    	BA.LogInfo("** Service (httputils2service) Start **");
    	// The parameter count of the registered sub decides whether it gets the wrapped start
    	// intent; _service_start here takes one parameter, so the intent branch runs.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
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
        BA.LogInfo("** Service (httputils2service) Destroy **");
		// The destroy event is raised before the service and mostCurrent references are cleared,
		// so the handler still runs against a live service.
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
/**
 * Initialized with the event prefix "hc", so responses arrive in _hc_responsesuccess and
 * _hc_responseerror.
 */
public static anywheresoftware.b4h.okhttp.OkHttpClientWrapper _httpclient = null;
/**
 * Keys are task ids taken from _jobcounter, and values are the httpjob that owns each id.
 */
public static anywheresoftware.b4a.objects.collections.Map _jobmap = null;
public static String _cachedir = "";
/**
 * Only ever incremented, so the first submitted job gets id 1, the next 2, and so on.
 */
public static int _jobcounter = 0;
public anywheresoftware.b4a.keywords.Common __c = null;
public com.callaren.bubbler.lite.main _main = null;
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
 * Removes the job from the map before completing it, so the map only holds jobs still in flight.
 */
public static String  _completejob(int _jobtag,boolean _success,String _errormsg) throws Exception{
com.callaren.bubbler.lite.httpjob _j = null;
_j = (com.callaren.bubbler.lite.httpjob)(_jobmap.Get(_jobtag));
_jobmap.Remove(_jobtag);
_j._success = _success;
_j._errormessage = _errormsg;
_j._complete(_jobtag);
return "";
}
public static String  _hc_responseerror(anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpResponse _response,String _reason,int _statuscode,int _taskid) throws Exception{
com.callaren.bubbler.lite.httpjob _j = null;
anywheresoftware.b4a.keywords.Common.LogImpl("15242881","ResponseError. Reason: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_reason))+", Response: "+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_response.getErrorResponse())),0);
_response.Release();
// The response is kept on the job so the caller can still inspect it after the job fails.
_j = (com.callaren.bubbler.lite.httpjob)(_jobmap.Get(_taskid));
_j._response = _response;
// prefer the server's error body over the generic reason
if ((_response.getErrorResponse()).equals("") == false) { 
_completejob(_taskid,anywheresoftware.b4a.keywords.Common.False,_response.getErrorResponse());
 }else {
_completejob(_taskid,anywheresoftware.b4a.keywords.Common.False,_reason);
 };
return "";
}
public static String  _hc_responsesuccess(anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpResponse _response,int _taskid) throws Exception{
com.callaren.bubbler.lite.httpjob _j = null;
_j = (com.callaren.bubbler.lite.httpjob)(_jobmap.Get(_taskid));
_j._response = _response;
// the body is streamed into a cache file named after the task id
_response.GetAsynchronously(processBA,"response",anywheresoftware.b4a.keywords.Common.File.OpenOutput(_cachedir,BA.NumberToString(_taskid),anywheresoftware.b4a.keywords.Common.False).getObject(),anywheresoftware.b4a.keywords.Common.True,_taskid);
return "";
}
public static String  _process_globals() throws Exception{
// Creates the client and map without initializing them; that happens in _service_create.
_httpclient = new anywheresoftware.b4h.okhttp.OkHttpClientWrapper();
_jobmap = new anywheresoftware.b4a.objects.collections.Map();
_cachedir = "";
_jobcounter = 0;
return "";
}
public static String  _response_streamfinish(boolean _success,int _taskid) throws Exception{
if (_success) { 
_completejob(_taskid,_success,"");
 }else {
// A failed stream takes its message from the last exception recorded on processBA.
_completejob(_taskid,_success,anywheresoftware.b4a.keywords.Common.LastException(processBA).getMessage());
 };
return "";
}
public static String  _service_create() throws Exception{
// The internal cache directory is the first choice and is kept when the probe write below
// succeeds.
_cachedir = anywheresoftware.b4a.keywords.Common.File.getDirInternalCache();
// check that the cache directory is writable, otherwise fall back to the internal directory
try {
anywheresoftware.b4a.keywords.Common.File.WriteString(_cachedir,"~test.test","test");
anywheresoftware.b4a.keywords.Common.File.Delete(_cachedir,"~test.test");
 } 
       catch (Exception e) {
			processBA.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("14849671",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(processBA)),0);
anywheresoftware.b4a.keywords.Common.LogImpl("14849672","Switching to File.DirInternal",0);
_cachedir = anywheresoftware.b4a.keywords.Common.File.getDirInternal();
 };
// Initialized only after the cache directory is settled, because successful responses are written
// there.
_httpclient.Initialize("hc");
_jobmap.Initialize();
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
return "";
}
public static String  _submitjob(com.callaren.bubbler.lite.httpjob _request) throws Exception{
// A job can be submitted before the service has been created; this initializes the client and map
// and picks the cache directory on demand.
if (_httpclient.IsInitialized()==anywheresoftware.b4a.keywords.Common.False) { 
_service_create();};
_jobcounter = (int) (_jobcounter+1);
_jobmap.Put((Object)(_jobcounter),(Object)(_request));
// Credentials are used only when both username and password are non-empty; for example, user "a"
// with an empty password goes through plain Execute.
if ((_request._username /*String*/ ).equals("") || (_request._password /*String*/ ).equals("")) { 
_httpclient.Execute(processBA,_request._getrequest() /*anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest*/ ,_jobcounter);
 }else {
_httpclient.ExecuteCredentials(processBA,_request._getrequest() /*anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest*/ ,_jobcounter,_request._username /*String*/ ,_request._password /*String*/ );
 };
return "";
}
}
