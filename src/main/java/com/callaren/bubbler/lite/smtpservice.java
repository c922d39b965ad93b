/*
 * Starts the mail queue service through the usual B4A service lifecycle; the receiver forwards
 * broadcasts to it. SendEmail is a static sub that other modules call directly, and it works even
 * when the service is not running, because it initializes its own authorization object on first
 * use. Each call with a picture adds one row to tblSMTP in the points database. The lifecycle subs
 * do nothing, so the service itself does no work when started.
 */
package com.callaren.bubbler.lite;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;

/**
 * Queues the mail of a picture sent with a message; spotwallaservice sends the queue.
 */
public class smtpservice extends Service {
	/**
	 * Starts the service from a broadcast; the original intent rides along under the extra
	 * "b4a_internal_intent".
	 */
	public static class smtpservice_BR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (smtpservice) OnReceive **");
			Intent in = new Intent(context, smtpservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

	}
    static smtpservice mostCurrent;
	public static BA processBA;
    private ServiceHelper _service;
    public static Class<?> getObject() {
		return smtpservice.class;
	}
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // processBA is built once per process; later service instances reuse it and its sub table.
        if (processBA == null) {
		    processBA = new BA(this, null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.smtpservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
		    }
            try {
                // Calls main.initializeProcessGlobals by reflection, so every module's process
                // globals run even when this service starts before the activity.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new ServiceHelper(this);
        processBA.service = this;
        
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.smtpservice", processBA, _service, Common.Density);
		}
        // service_create is raised here only when the starter helper allows it; otherwise the
        // deferred runnable in onStartCommand raises it.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, true)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (smtpservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
    }
	@Override
	public void onStart(Intent intent, int startId) {
		// The old onStart entry point is routed through onStartCommand, so both paths behave the
		// same.
		onStartCommand(intent, 0, 0);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
            public void run() {
                handleStart(intent);
            }})) {
            // The starter service is not ready yet: create and start once the layout is available.
            ServiceHelper.StarterHelper.addWaitForLayout(new Runnable() {
                public void run() {
                    processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (smtpservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
                    ServiceHelper.StarterHelper.removeWaitForLayout();
                }
            });
        }
        
        processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// START_NOT_STICKY: the system does not restart the service by itself after killing it.
		return Service.START_NOT_STICKY;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        
    }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (smtpservice) Start **");
    	Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		// The start sub receives the intent only when it declares a parameter; service_start
    		// here declares one.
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
		BA.LogInfo("** Service (smtpservice) Destroy **");
		// Destroy clears processBA.service and mostCurrent, so a later start builds a new
		// ServiceHelper.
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
public static authorization _myauth = null;
public static String  _process_globals() throws Exception{
// One authorization object per process, created with the process globals; it is only initialized
// when SendEmail first needs it.
_myauth = new authorization();
return "";
}
/**
 * Adds one tblSMTP row (picture, message text as subject, no failures yet); with no picture there
 * is no mail to queue.
 */
public static String  _sendemail(String _picname,String _msgtext) throws Exception{
SQL _sql = null;
if ((_picname).equals("") == false) { 
// Lazy setup gives the folder path and database name even if no activity has initialized it.
if (!_myauth.IsInitialized()) { 
_myauth._initialize(processBA);
 };
_sql = new SQL();
// False means the database file is not created here, so the tblSMTP table made in main's
// activity_create must already exist.
_sql.Initialize(_myauth._folderpath,_myauth._pointsdbname,false);
// The three values match tblSMTP's columns in order: PicName, Subject, and failures starting at 0.
_sql.ExecNonQuery2("INSERT INTO tblSMTP VALUES(?,?,?)",Common.ArrayToList(new Object[] {_picname,_msgtext,(Object)(0)}));
_sql.Close();
 };
return "";
}
public static String  _service_create() throws Exception{
return "";
}
public static String  _service_destroy() throws Exception{
return "";
}
public static String  _service_start(IntentWrapper _startingintent) throws Exception{
return "";
}
}
