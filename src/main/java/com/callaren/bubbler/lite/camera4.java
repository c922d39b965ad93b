/*
 * Runs a camera screen that shows a live preview with snap, torch, macro and selfie buttons, and
 * lets the volume keys either zoom or take the picture. A taken picture is saved as a timestamped
 * JPEG, rotated from the screen shape and the orientation sensor, optionally stamped with the
 * date, sent to the media scanner, and then shown with Accept and Retake buttons. onCreate waits
 * for the first layout, and afterFirstLayout then builds activityBA and raises the globals,
 * activity_create and activity_resume events by name through processBA. Static state such as
 * _launchstate, _selfiemode, _picturename and _zoomlevel lives across recreation, while _globals
 * rebuilds the per-activity views on every create. Accept hands the file name to
 * sendok._picturename and finishes.
 */
package com.callaren.bubbler.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.KeyCodes;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.drawable.ColorDrawable;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;

import com.rootsoft.imageprocessing.RSImageProcessing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class camera4 extends Activity implements B4AActivity{
	/**
	 * Instance currently in the foreground: set in onCreate and onResume and cleared in onPause;
	 * every static event method reaches its views through it, so those methods only work while it
	 * is non-null.
	 */
	public static camera4 mostCurrent;
	/**
	 * Whether WaitForLayout has finished for the current create; onCreate resets it to false.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create of the process has been raised, and passed to it as the
	 * first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	public static BA processBA;
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing, so that a later onCreate can
     * finish it.
     */
    public static WeakReference<Activity> previousOne;
    public Common __c = null;
public authorization _authorizer = null;
/**
 * Keeps the screen awake from activity_create until Accept, or until a pause that the user closed.
 */
public static Phone.PhoneWakeState _wakestate = null;
/**
 * Name of the last saved picture, built from the current time in milliseconds plus ".jpg"; the
 * result panel loads it and Accept hands it on.
 */
public static String _picturename = "";
public cameraexclass _camera = null;
public static Phone.PhoneSensors _sensors = null;
/**
 * Picture height and width chosen in _cam1_ready, and applied again when the picture arrives.
 */
public static int _picheight = 0;
public static int _picwidth = 0;
public Timer _zoomtimer = null;
public Timer _holdtimer = null;
/**
 * Set to 1 when the camera reports ready and to 0 once a picture has been saved; resume reopens
 * the camera only in state 1.
 */
public static int _camerastate = 0;
public static String _bitmapasset = "";
public PanelWrapper _pnlpreview = null;
public static String _temppath = "";
public PanelWrapper _pnltmp = null;
public ImageViewWrapper _btnsnap = null;
/**
 * Latest first value from the orientation sensor, truncated to an int.
 */
public static int _sensororientation = 0;
public ImageViewWrapper _imgfinal = null;
/**
 * Current zoom step, kept between 0 and the camera's maximum by the zoom methods.
 */
public static int _zoomlevel = 0;
/**
 * Snapshot of _sensororientation taken when the picture is requested; the rotation step reads this
 * value rather than the live one.
 */
public static int _pictureorientation = 0;
/**
 * 0 while the camera is shown, 1 while a taken picture waits to be accepted or retaken.
 */
public static int _launchstate = 0;
public ButtonWrapper _btnok = null;
public ButtonWrapper _btntakeanother = null;
public ImageViewWrapper _imgtorch = null;
public ImageViewWrapper _imgmacro = null;
public Timer _focustimer = null;
public ColorDrawable _clrbackground = null;
public static boolean _selfiemode = false;
public ImageViewWrapper _imgselfie = null;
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
public camera _cam = null;
public smtpservice _smtpservice = null;
public settingscamera _settingscamera = null;
public settingscamerageneral _settingscamerageneral = null;
public camera2 _camera2 = null;
public bubblergpsauto _bubblergpsauto = null;
public camera3 _camera3 = null;
public cameratest _cameratest = null;
/**
 * 0/1 flags for torch on, macro supported and macro on, all reset when the camera panel is built.
 */
public static int _flashon = 0;
public static int _macrosupported = 0;
public static int _macroon = 0;
/**
 * Asset file used for the selfie button image.
 */
public static String _selfieasset = "";

/**
 * Polls every 5 ms until the layout has a nonzero width, then pins the layout params to the
 * measured size and calls afterFirstLayout once; it stops early if that already happened or no
 * instance is current.
 */
static class WaitForLayout implements Runnable {
	public void run() {
		if (afterFirstLayout) 
			return;
		if (mostCurrent == null) 
			return;
		
        if (mostCurrent.layout.getWidth() == 0) {
			BA.handler.postDelayed(this, 5);
			return;
		}
		mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
		mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
        afterFirstLayout = true;
		mostCurrent.afterFirstLayout();
        
	}
}
/**
 * processBA is created only once per process; on later creates, an older instance still held in
 * previousOne is finished so that only one stays alive. The activity stays marked paused until
 * afterFirstLayout resumes it.
 */
@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.camera4");
			processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (camera4).");
				p.finish();
			}
		}
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
		// The title feature has to be requested before setContentView, which comes a few steps
		// later.
		if (!includeTitle) {
            this.getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        }
		
        // The shared activityBA is cleared until afterFirstLayout sets the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout wait is posted here only when startFromActivity returns true; the helper is
        // also given wl.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Builds the activity-level BA and the ActivityWrapper, resets the view id counter, runs the
	 * process globals and then the activity globals, and raises activity_create followed by
	 * activity_resume.
	 */
	private void afterFirstLayout() {
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.camera4");
        
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
		    processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.camera4", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
		    _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals are run through main's static initializeProcessGlobals by reflection,
        // and any failure is rethrown as a RuntimeException.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (camera4) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// mostCurrent can be cleared by onPause, or replaced by another instance, while
		// activity_create runs, so resume is raised only if this instance is still current.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (camera4) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the menu is invalidated through reflection, so that items added
        // during create get built.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Collects items for onCreateOptionsMenu; the list is created on first use.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	/**
	 * A hook may take over the menu entirely; otherwise each collected item becomes a real item
	 * whose click raises its lowercased event name plus "_click", and addToBar items get
	 * setShowAsAction(1), the if-room flag. With no items, false is returned and no menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}	
 /**
  * The action bar home button raises activity_actionbarhomeclick; any other item goes to the
  * default handling.
  */
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        processBA.raiseEvent(null, "activity_actionbarhomeclick");
        return true;
    }
    else
        return super.onOptionsItemSelected(item); 
}
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	private class B4AMenuItemsClickListener implements android.view.MenuItem.OnMenuItemClickListener {
		private final String eventName;
		public B4AMenuItemsClickListener(String eventName) {
			this.eventName = eventName;
		}
		public boolean onMenuItemClick(android.view.MenuItem item) {
			processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
			return true;
		}
	}
    public static Class<?> getObject() {
		return camera4.class;
	}
    /**
     * Caches whether the keypress and keyup subs exist, so the lookup runs only once per instance.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
	/**
	 * Hooks get the key first. When activity_keypress exists, Back on API 18 and later is posted
	 * to run later and reported as handled at once, while any other key is handled straight away
	 * and passed to the system only if the event declines it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK &&
					android.os.Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				return true;
			}
			else {
				boolean res = new HandleKeyDelayed().runDirectly(keyCode);
				if (res)
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private class HandleKeyDelayed implements Runnable {
		int kc;
		public void run() {
			runDirectly(kc);
		}
		/**
		 * A null or true result from the event means the key is consumed; false on Back finishes
		 * the activity. In this class _activity_keypress returns true for the volume keys and
		 * false otherwise, so Back closes the screen and other keys pass through.
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				return true;
			}
			return false;
		}
		
	}
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    /**
     * Does nothing if the activity was never fully created or is not current. The pause event gets
     * isFinishing as the user-closed flag, and an instance that is not finishing is kept in
     * previousOne.
     */
    @Override 
	public void onPause() {
		super.onPause();
        if (_activity == null || this != mostCurrent)
            return;
		Msgbox.dismiss(true);
        BA.LogInfo("** Activity (camera4) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
		    processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        mostCurrent = null;
        
		if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // On a fresh create this is still null, and afterFirstLayout raises resume itself instead.
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
     /**
      * Posted resume that is dropped if another instance became current, or none is current,
      * before it runs.
      */
     private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
			if (mostCurrent == null || mostCurrent != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (camera4) Resume **");
		    processBA.raiseEvent(mostCurrent._activity, "activity_resume", (Object[])null);
		}
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}
    /**
     * One activity_permissionresult event per permission, where a grant result of 0
     * (PERMISSION_GRANTED) becomes true.
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
        }
            
    }

public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    
       
    }

public static String  _activity_create(boolean _firsttime) throws Exception{
// _globals creates a new authorizer on each create, so it is initialized here before any of its
// logging is used.
if (!mostCurrent._authorizer.IsInitialized()) { 
mostCurrent._authorizer._initialize(processBA);};
// Launch state and selfie mode reset only on the first creation, so they survive a rotation. Zoom
// also resets on every create (in Globals), as the camera opens again unzoomed.
if (_firsttime) { 
_launchstate = 0;
_selfiemode = false;
_zoomlevel = 0;
_sensors.Initialize2(Phone.PhoneSensors.TYPE_ORIENTATION, 1);
 };
// Listener events are named Sensor, which delivers readings to _sensor_sensorchanged; pause stops
// listening and resume starts it again.
_sensors.StartListening(processBA,"Sensor");
if (!mostCurrent._clrbackground.IsInitialized()) { 
mostCurrent._clrbackground.Initialize(Colors.White, 10);};
_wakestate.KeepAlive(processBA, true);
Phone.SetScreenOrientation(processBA, -1);
Common.LogImpl("126345498",BA.NumberToString(_launchstate),0);
// State 1 means a picture is waiting to be accepted, so the result panel is rebuilt instead of the
// camera, on a new gray panel.
if (_launchstate==1) { 
mostCurrent._pnltmp.Initialize(mostCurrent.activityBA,"pnltmp");
mostCurrent._pnltmp.setColor(Colors.Gray);
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnltmp.getObject()),0,0,Common.PerXToCurrent(100.0F,mostCurrent.activityBA),Common.PerYToCurrent(100.0F,mostCurrent.activityBA));
_launchokpanel();
Common.LogImpl("126345501","launchokpanel act create",0);
 }else if (!mostCurrent._pnlpreview.IsInitialized()) { 
_launchcamerapanel();
 };
return "";
}
/**
 * Volume up zooms in and volume down zooms out unless selfie stick mode is on, in which case both
 * keys take a picture. Returning false for other keys lets Back close the activity.
 */
public static boolean  _activity_keypress(int _keycode) throws Exception{
if (_keycode==KeyCodes.KEYCODE_VOLUME_UP) { 
if (!mostCurrent._authorizer._selfiestickmode) { 
_camerazoomin();
 }else {
 // selfie stick mode: the volume keys take the picture
_takepicturecalled();
 };
 }else if(_keycode==KeyCodes.KEYCODE_VOLUME_DOWN) { 
if (!mostCurrent._authorizer._selfiestickmode) { 
_camerazoomout();
 }else {
_takepicturecalled();
 };
 }else {
return false;
 };
return true;
}
/**
 * Turns off the focus timer, releases the camera, stops the preview and stops the sensor, and
 * drops the keep-awake only when the user closed the screen. Any exception is logged and
 * swallowed, so pause always completes.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
try {
Common.LogImpl("126476548","In Pause",0);
mostCurrent._focustimer.setEnabled(false);
Common.LogImpl("126476550","1",0);
mostCurrent._camera._release();
Common.LogImpl("126476552","2",0);
mostCurrent._camera._stoppreview();
Common.LogImpl("126476554","3",0);
if (_userclosed) { 
Common.LogImpl("126476556","Release Keepalive",0);
_wakestate.ReleaseKeepAlive();
 };
Common.LogImpl("126476559","4",0);
_sensors.StopListening(processBA);
 } 
       catch (Exception e14) {
			processBA.setLastException(e14);
Common.LogImpl("126476563","Error in Pause",0);
 };
Common.LogImpl("126476566","Pause Complete",0);
return "";
}
public static String  _activity_resume() throws Exception{
Common.LogImpl("126411009",BA.NumberToString(_launchstate),0);
// After a fresh create in state 1, _activity_create has already built the result panel, and this
// call builds it again.
if (_launchstate==1) { 
_launchokpanel();
Common.LogImpl("126411012","launchokpanel resume",0);
 };
// Pause released the camera and stopped the sensor: both start again, the camera unless a taken
// picture is shown.
if (_camerastate==1) { 
mostCurrent._camera._initialize(mostCurrent.activityBA,mostCurrent._pnlpreview,_selfiemode,getObject(),"cam1");
 };
_sensors.StartListening(processBA,"Sensor");
return "";
}
/**
 * Toggles macro focus: turning it off goes back to AUTO, while turning it on happens only when
 * _cam1_ready found macro support; the icon changes to show the state.
 */
public static String  _btnmacro_click() throws Exception{
if (_macroon==1) { 
mostCurrent._camera._setfocusmode("AUTO");
mostCurrent._imgmacro.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macro.png").getObject()));
_macroon = 0;
 }else if (_macrosupported==1) { 
mostCurrent._camera._setfocusmode("MACRO");
mostCurrent._imgmacro.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macrogreen.png").getObject()));
_macroon = 1;
 };
return "";
}
/**
 * Resetting _launchstate makes the next create open the camera again; the saved file name is
 * handed to sendok before finishing.
 */
public static String  _btnok_click() throws Exception{
_launchstate = 0;
sendok._picturename = _picturename;
mostCurrent._activity.Finish();
_wakestate.ReleaseKeepAlive();
return "";
}
/**
 * The camera is released and the views rebuilt, so that _launchcamerapanel reopens the camera with
 * the flipped selfie flag.
 */
public static String  _btnselfie_click() throws Exception{
mostCurrent._camera._release();
mostCurrent._camera._stoppreview();
_selfiemode = Common.Not(_selfiemode);
_removecameraviews();
_launchcamerapanel();
return "";
}
public static String  _btnsnap_click() throws Exception{
_takepicturecalled();
return "";
}
/**
 * Removes the result image and buttons and builds a new camera panel; _launchstate 0 keeps a
 * rotation from bringing the result back.
 */
public static String  _btntakeanother_click() throws Exception{
_launchstate = 0;
mostCurrent._imgfinal.RemoveView();
mostCurrent._btnok.RemoveView();
mostCurrent._btntakeanother.RemoveView();
_launchcamerapanel();
mostCurrent._authorizer._logerr("retake pressed","Camera");
return "";
}
/**
 * When off, the supported flash modes are scanned case-insensitively: "torch" is preferred, and if
 * only "auto" is listed the mode FLASH_MODE_ON is set. For example, [off, auto, on] gives
 * FLASH_MODE_ON, and with neither mode present _flashon stays 0. When on, the mode is set to
 * "off". Parameters are committed in every case.
 */
public static String  _btntorch_click() throws Exception{
if (_flashon==0) { 
List _modes = new List();
boolean _torchfound = false;
boolean _autofound = false;
try {
_modes = mostCurrent._camera._getsupportedflashmodes();
for (int _i = 0; _i <= _modes.getSize()-1; _i++) {
Common.LogImpl("126673164","Flash="+BA.ObjectToString(_modes.Get(_i)),0);
if (s._lcase(mostCurrent.activityBA,BA.ObjectToString(_modes.Get(_i))).equals("torch")) { 
_torchfound = true;};
if (s._lcase(mostCurrent.activityBA,BA.ObjectToString(_modes.Get(_i))).equals("auto")) { 
_autofound = true;};
 }
 } 
       catch (Exception e17) {
			processBA.setLastException(e17); };
if (_torchfound) { 
mostCurrent._camera._setflashmode("torch");
_flashon = 1;
 }else if(_autofound) { 
mostCurrent._camera._setflashmode("FLASH_MODE_ON");
_flashon = 1;
 };
 }else {
mostCurrent._camera._setflashmode("off");
_flashon = 0;
 };
mostCurrent._camera._commitparameters();
return "";
}
/**
 * Writes the JPEG bytes to Bubbler/CallaRen under the external root, rotates and rewrites the file
 * when needed, stamps the date, asks the media scanner to index it, tears down the camera views
 * and shows the result panel. On any error the stream is closed and a toast is shown.
 */
public static String  _cam1_picturetaken(byte[] _data) throws Exception{
File.OutputStreamWrapper _out = null;
CanvasWrapper.BitmapWrapper _origbitmap = null;
CanvasWrapper.BitmapWrapper _bitmap = null;
String _outputdirpath = "";
int _ix = 0;
int _ix2 = 0;
int _ix3 = 0;
IntentWrapper _it = null;
RSImageProcessing _rsip = null;
try {
mostCurrent._authorizer._logerr("pic taken","Camera");
mostCurrent._camera._setpicturesize(_picwidth,_picheight);
mostCurrent._camera._setjpegquality(100);
_outputdirpath = File.getDirRootExternal()+"/Bubbler/CallaRen/";
File.MakeDir(File.getDirRootExternal(),"Bubbler"+"/CallaRen/");
_picturename = BA.NumberToString(DateTime.getNow())+".jpg";
_out = File.OpenOutput(_outputdirpath,_picturename,false);
_out.WriteBytes(_data,0,_data.length);
_out.Close();
mostCurrent._authorizer._logerr("pic written","Camera");
_ix = 0;
// Bounded wait: at most 100 existence checks with no delay between them, and the loop then carries
// on whether or not the file appeared.
while (!File.Exists(_outputdirpath,_picturename)) {
_ix = _ix+1;
mostCurrent._authorizer._logerr("Looping 1","Camera");
if (_ix==100) { 
break;};
 }
mostCurrent._authorizer._logerr("rotate image","Camera");
_rsip = new RSImageProcessing();
_bitmap = new CanvasWrapper.BitmapWrapper();
_origbitmap = new CanvasWrapper.BitmapWrapper();
_origbitmap.Initialize(_outputdirpath,_picturename);
// In portrait the back camera image is turned 90 degrees; in selfie mode it is turned 90 when the
// snapshot is above 180, otherwise -90. For example, a snapshot of 200 gives +90. The rotated
// bitmap overwrites the file at JPEG quality 90.
if (mostCurrent._activity.getWidth()<mostCurrent._activity.getHeight()) { 
if (!_selfiemode) { 
_bitmap.setObject(_rsip.rotateBitmap((android.graphics.Bitmap)(_origbitmap.getObject()),90.0F));
 }else if (_pictureorientation>180) { 
_bitmap.setObject(_rsip.rotateBitmap((android.graphics.Bitmap)(_origbitmap.getObject()),90.0F));
 }else {
_bitmap.setObject(_rsip.rotateBitmap((android.graphics.Bitmap)(_origbitmap.getObject()),-90.0F));
 };
_out = File.OpenOutput(_outputdirpath,_picturename,false);
_bitmap.WriteToStream((java.io.OutputStream)(_out.getObject()),90,BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
mostCurrent._authorizer._logerr("rotate written","Camera");
 }else if (_pictureorientation<180) { 
_bitmap.setObject(_rsip.rotateBitmap((android.graphics.Bitmap)(_origbitmap.getObject()),180.0F));
_out = File.OpenOutput(_outputdirpath,_picturename,false);
_bitmap.WriteToStream((java.io.OutputStream)(_out.getObject()),90,BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
mostCurrent._authorizer._logerr("rotate written","Camera");
 };
_ix2 = 0;
while (!File.Exists(_outputdirpath,_picturename)) {
_ix2 = _ix2+1;
mostCurrent._authorizer._logerr("Looping 2","Camera");
if (_ix2==100) { 
break;};
 }
mostCurrent._authorizer._logerr("write stamp","Camera");
_writedateonimage(_outputdirpath);
mostCurrent._authorizer._logerr("stamp written","Camera");
_it = new IntentWrapper();
// The media scanner broadcast gets a file URI to the saved picture, so that the picture shows up
// in galleries.
_it.Initialize("android.intent.action.MEDIA_SCANNER_SCAN_FILE","file://"+File.Combine(_outputdirpath,_picturename));
Phone.SendBroadcastIntent((android.content.Intent)(_it.getObject()));
mostCurrent._authorizer._logerr("intent sent","Camera");
Common.ToastMessageShow(BA.ObjectToCharSequence("Image saved"),true);
mostCurrent._camera._stoppreview();
mostCurrent._btnsnap.RemoveView();
mostCurrent._pnlpreview.RemoveView();
mostCurrent._btnsnap.RemoveView();
mostCurrent._imgtorch.RemoveView();
mostCurrent._imgmacro.RemoveView();
mostCurrent._imgselfie.RemoveView();
mostCurrent._authorizer._logerr("Remove views done","Camera");
// State 0 stops resume from reopening the camera while the result panel is shown.
_camerastate = 0;
mostCurrent._authorizer._logerr("cam released","Camera");
_ix3 = 0;
while (!File.Exists(_outputdirpath,_picturename)) {
_ix3 = _ix3+1;
mostCurrent._authorizer._logerr("Looping 3","Camera");
if (_ix3==100) { 
break;};
 }
_launchokpanel();
 } 
       catch (Exception e75) {
			processBA.setLastException(e75);
if (_out!=null) { 
_out.Close();};
Common.ToastMessageShow(BA.ObjectToCharSequence("An error with the camera occurred2."),true);
mostCurrent._authorizer._logerr(Common.LastException(mostCurrent.activityBA).getMessage(),"Camera2");
 };
return "";
}
/**
 * Marks the camera as ready even when opening failed. On success it picks a picture size, sets
 * autofocus or macro, removes the macro button when macro is not supported, and starts the
 * preview.
 */
public static String  _cam1_ready(boolean _success) throws Exception{
cameraexclass._camerasize[] _sizes = null;
List _focusmodes = null;
List _flashmodes = null;
try {
_camerastate = 1;
mostCurrent._authorizer._logerr("In ready","Camera");
if (_success) { 
mostCurrent._authorizer._logerr("Success","Camera");
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
mostCurrent._authorizer._logerr("In landscape","Camera");
 }else {
mostCurrent._authorizer._logerr("In Portrait","Camera");
 };
mostCurrent._authorizer._logerr("Before Pic Size","Camera");
// Starting from 100000, each size no taller than the current pick replaces it, and the loop stops
// once the pick is below 800. For example, heights 3000, 1080, 720, 480 in that order end at 720;
// an ascending list stops at its first entry if that entry is under 800.
_picheight = 100000;
_picwidth = 100000;
_sizes = mostCurrent._camera._getpicturesizes();
for (int _i = 0; _i <= _sizes.length-1; _i++) {
if (_sizes[_i].Height<=_picheight) { 
_picheight = _sizes[_i].Height;
_picwidth = _sizes[_i].Width;
 };
 // stop at the first size lower than 800 pixels
if (_picheight<800) { 
break;};
 }
Common.LogImpl("126935336",BA.NumberToString(_picwidth)+"x"+BA.NumberToString(_picheight),0);
mostCurrent._camera._setpicturesize(_picwidth,_picheight);
mostCurrent._authorizer._logerr("Pic Size loop done","Camera");
mostCurrent._authorizer._logerr(BA.NumberToString(_picheight)+"x"+BA.NumberToString(_picwidth),"Camera");
_focusmodes = new List();
_focusmodes = mostCurrent._camera._getsupportedfocusmodes();
_focusmodes.getSize();
// With macro off, every supported mode is checked: "auto" turns on autofocus and "macro" records
// support. With macro already on, the macro focus mode is set again directly.
if (_macroon==0) { 
for (int _iref = 0; _iref <= _focusmodes.getSize()-1; _iref++) {
Common.LogImpl("126935349",BA.ObjectToString(_focusmodes.Get(_iref)),0);
if (s._lcase(mostCurrent.activityBA,BA.ObjectToString(_focusmodes.Get(_iref))).equals("auto")) { 
mostCurrent._camera._setautofocus();
 }else if (s._lcase(mostCurrent.activityBA,BA.ObjectToString(_focusmodes.Get(_iref))).equals("macro")) { 
_macrosupported = 1;
 };
 }
 }else {
mostCurrent._camera._setfocusmode("FOCUS_MODE_MACRO");
 };
if (_macrosupported==0) { 
mostCurrent._imgmacro.RemoveView();};
mostCurrent._camera._commitparameters();
mostCurrent._camera._startpreview();
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot open camera."),true);
 };
mostCurrent._authorizer._logerr("Ready done","Camera");
 } 
       catch (Exception e73) {
			processBA.setLastException(e73);
Common.ToastMessageShow(BA.ObjectToCharSequence("An error with the camera occurred."),true);
mostCurrent._authorizer._logerr(Common.LastException(mostCurrent.activityBA).getMessage(),"Camera");
 };
 // without any flash mode the torch button is removed
try {
_flashmodes = new List();
_flashmodes = mostCurrent._camera._getsupportedflashmodes();
// Reading the first entry is what throws when the list is empty, which leads to the torch button
// being removed.
BA.ObjectToString(_flashmodes.Get(0));
 } 
       catch (Exception e81) {
			processBA.setLastException(e81);
mostCurrent._imgtorch.RemoveView();
 };
return "";
}
public static String  _focustimer_tick() throws Exception{
if (_macroon==1 || _macrosupported!=1) { 
 };
return "";
}
/**
 * Runs on every create, replacing all view wrappers, timers and the camera object and resetting
 * per-activity state; the values in _process_globals are not touched.
 */
public static String  _globals() throws Exception{
mostCurrent._authorizer = new authorization();
mostCurrent._camera = new cameraexclass();
mostCurrent._zoomtimer = new Timer();
mostCurrent._holdtimer = new Timer();
_picheight = 0;
_picwidth = 0;
_camerastate = 0;
_bitmapasset = "";
mostCurrent._pnltmp = new PanelWrapper();
mostCurrent._pnlpreview = new PanelWrapper();
mostCurrent._btnsnap = new ImageViewWrapper();
mostCurrent._imgfinal = new ImageViewWrapper();
mostCurrent._btnok = new ButtonWrapper();
mostCurrent._btntakeanother = new ButtonWrapper();
_temppath = "";
_flashon = 0;
_macroon = 0;
_macrosupported = 0;
mostCurrent._imgtorch = new ImageViewWrapper();
mostCurrent._imgmacro = new ImageViewWrapper();
mostCurrent._focustimer = new Timer();
mostCurrent._clrbackground = new ColorDrawable();
mostCurrent._imgselfie = new ImageViewWrapper();
_selfieasset = "selfieblack.png";
_zoomlevel = 0;
_sensororientation = 0;
_pictureorientation = 0;
return "";
}
/**
 * Sets state 1 and loads the saved picture into a fill-gravity image view on pnltmp, which has to
 * be on screen already. In landscape the image takes 70% width at 15% left with 15%-high buttons;
 * in portrait it takes 90% width at 5% with 10%-high buttons. The buttons sit at 85% height, 25%
 * wide, at 15% and 60% from the left.
 */
public static String  _launchokpanel() throws Exception{
_launchstate = 1;
String _outputdirpath = File.getDirRootExternal()+"/Bubbler/CallaRen/";
mostCurrent._imgfinal.Initialize(mostCurrent.activityBA,"");
mostCurrent._imgfinal.setGravity(Gravity.FILL);
mostCurrent._imgfinal.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(_outputdirpath,_picturename).getObject()));
mostCurrent._authorizer._logerr("imgfinal init","Camera");
mostCurrent._btnok.Initialize(mostCurrent.activityBA,"btnOK");
mostCurrent._btnok.setText(BA.ObjectToCharSequence("Accept"));
mostCurrent._btnok.setBackground(mostCurrent._clrbackground.getObject());
mostCurrent._btnok.setTextColor(Colors.Black);
mostCurrent._btntakeanother.Initialize(mostCurrent.activityBA,"btnTakeAnother");
mostCurrent._btntakeanother.setText(BA.ObjectToCharSequence("Retake"));
mostCurrent._btntakeanother.setBackground(mostCurrent._clrbackground.getObject());
mostCurrent._btntakeanother.setTextColor(Colors.Black);
mostCurrent._authorizer._logerr("cam btns init","Camera");
int _buttonheight;
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
_buttonheight = Common.PerYToCurrent(15.0F,mostCurrent.activityBA);
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._imgfinal.getObject()),Common.PerXToCurrent(15.0F,mostCurrent.activityBA),15,Common.PerXToCurrent(70.0F,mostCurrent.activityBA),Common.PerYToCurrent(80.0F,mostCurrent.activityBA));
 }else {
_buttonheight = Common.PerYToCurrent(10.0F,mostCurrent.activityBA);
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._imgfinal.getObject()),Common.PerXToCurrent(5.0F,mostCurrent.activityBA),15,Common.PerXToCurrent(90.0F,mostCurrent.activityBA),Common.PerYToCurrent(80.0F,mostCurrent.activityBA));
 };
mostCurrent._authorizer._logerr("img view add","Camera");
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._btnok.getObject()),Common.PerXToCurrent(15.0F,mostCurrent.activityBA),Common.PerYToCurrent(85.0F,mostCurrent.activityBA),Common.PerXToCurrent(25.0F,mostCurrent.activityBA),_buttonheight);
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._btntakeanother.getObject()),Common.PerXToCurrent(60.0F,mostCurrent.activityBA),Common.PerYToCurrent(85.0F,mostCurrent.activityBA),Common.PerXToCurrent(25.0F,mostCurrent.activityBA),_buttonheight);
mostCurrent._authorizer._logerr("btn add","Camera");
return "";
}
/**
 * Runs once per process, so launch state, selfie mode and picture name survive rotation and
 * recreation.
 */
public static String  _process_globals() throws Exception{
_wakestate = new Phone.PhoneWakeState();
_picturename = "";
_sensors = new Phone.PhoneSensors();
_launchstate = 0;
_selfiemode = false;
return "";
}
/**
 * Resets the flash and macro flags, builds a new gray pnltmp with the preview and controls, adds
 * it to the activity and opens the camera with event prefix cam1, which leads to _cam1_ready and
 * _cam1_picturetaken. Errors are logged and swallowed.
 */
public static String  _launchcamerapanel() throws Exception{
int _taketop = 0;
int _takeleft = 0;
try {
mostCurrent._authorizer._logerr("Camera icon clicked","Camera");
mostCurrent._pnlpreview.Initialize(mostCurrent.activityBA,"pnlPreview");
mostCurrent._pnltmp.Initialize(mostCurrent.activityBA,"pnltmp");
mostCurrent._pnltmp.setColor(Colors.Gray);
mostCurrent._authorizer._logerr("Camera panel init","Camera");
_macroon = 0;
_macrosupported = 0;
_flashon = 0;
// The button wrappers are initialized only once per create, because _globals replaces them; later
// rebuilds reuse them with fresh bitmaps.
if (!mostCurrent._btnsnap.IsInitialized()) { 
mostCurrent._btnsnap.Initialize(mostCurrent.activityBA,"btnSnap");};
if (!mostCurrent._imgtorch.IsInitialized()) { 
mostCurrent._imgtorch.Initialize(mostCurrent.activityBA,"btnTorch");
 };
if (!mostCurrent._imgmacro.IsInitialized()) { 
mostCurrent._imgmacro.Initialize(mostCurrent.activityBA,"btnMacro");
 };
if (!mostCurrent._imgselfie.IsInitialized()) { 
mostCurrent._imgselfie.Initialize(mostCurrent.activityBA,"btnSelfie");
 };
mostCurrent._imgtorch.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"ktip.png").getObject()));
mostCurrent._imgmacro.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macro.png").getObject()));
mostCurrent._imgselfie.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),_selfieasset).getObject()));
mostCurrent._btnsnap.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"SplitBalloonWSignSmall.png").getObject()));
mostCurrent._btnsnap.setGravity(Gravity.FILL);
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
// In landscape _taketop is passed as the left coordinate and _takeleft as the top, placing snap
// 77dip from the right edge and 60dip above the middle. The torch sits top-left and the selfie
// button bottom-left.
_taketop = Common.PerXToCurrent(100.0F,mostCurrent.activityBA)-Common.DipToCurrent(77);
_takeleft = Common.PerYToCurrent(50.0F,mostCurrent.activityBA)-Common.DipToCurrent(60);
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._pnlpreview.getObject()),0,0,Common.PerXToCurrent(100.0F,mostCurrent.activityBA),Common.PerYToCurrent(100.0F,mostCurrent.activityBA));
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._imgtorch.getObject()),2,Common.PerYToCurrent(5.0F,mostCurrent.activityBA),Common.DipToCurrent(70),Common.DipToCurrent(70));
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._imgselfie.getObject()),2,Common.PerYToCurrent(100.0F,mostCurrent.activityBA)-Common.DipToCurrent(90),Common.DipToCurrent(70),Common.DipToCurrent(70));
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._btnsnap.getObject()),_taketop,_takeleft,Common.DipToCurrent(70),Common.DipToCurrent(100));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnltmp.getObject()),0,0,Common.PerXToCurrent(100.0F,mostCurrent.activityBA),Common.PerYToCurrent(100.0F,mostCurrent.activityBA));
 }else {
// In portrait snap is at 50%x minus 25dip from the left and at 80% height (on a 360dip screen,
// left is 155dip); the selfie button sits 75dip from the right edge, at the top.
_taketop = Common.PerXToCurrent(50.0F,mostCurrent.activityBA)-Common.DipToCurrent(25);
_takeleft = Common.PerXToCurrent(100.0F,mostCurrent.activityBA)-Common.DipToCurrent(75);
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._pnlpreview.getObject()),0,0,Common.PerXToCurrent(100.0F,mostCurrent.activityBA),Common.PerYToCurrent(100.0F,mostCurrent.activityBA));
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._imgtorch.getObject()),Common.DipToCurrent(2),Common.PerYToCurrent(5.0F,mostCurrent.activityBA),Common.DipToCurrent(70),Common.DipToCurrent(70));
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._imgselfie.getObject()),_takeleft,Common.PerYToCurrent(5.0F,mostCurrent.activityBA),Common.DipToCurrent(70),Common.DipToCurrent(70));
mostCurrent._pnltmp.AddView((android.view.View)(mostCurrent._btnsnap.getObject()),_taketop,Common.PerYToCurrent(80.0F,mostCurrent.activityBA),Common.DipToCurrent(70),Common.DipToCurrent(100));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnltmp.getObject()),0,0,Common.PerXToCurrent(100.0F,mostCurrent.activityBA),Common.PerYToCurrent(100.0F,mostCurrent.activityBA));
 };
mostCurrent._authorizer._logerr("Camera activity addview success","Camera");
mostCurrent._camera._initialize(mostCurrent.activityBA,mostCurrent._pnlpreview,_selfiemode,getObject(),"cam1");
mostCurrent._authorizer._logerr("Camera initialized","Camera");
 } 
       catch (Exception e50) {
			processBA.setLastException(e50);
mostCurrent._authorizer._logerr("Catch Err-"+Common.LastException(mostCurrent.activityBA).getMessage(),"Camera");
Common.LogImpl("126542159","Catch Err-"+Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
public static String  _removecameraviews() throws Exception{
mostCurrent._pnltmp.RemoveView();
mostCurrent._pnlpreview.RemoveView();
mostCurrent._imgtorch.RemoveView();
mostCurrent._btnsnap.RemoveView();
mostCurrent._imgselfie.RemoveView();
return "";
}
/**
 * Only the first value is kept, which for the orientation sensor is the azimuth in degrees from 0
 * to 360; the other two readings are unused.
 */
public static String  _sensor_sensorchanged(float[] _values) throws Exception{
int _x = 0;
int _y = 0;
int _z = 0;
_x = (int) (_values[0]);
_y = (int) (_values[1]);
_z = (int) (_values[2]);
_sensororientation = _x;
return "";
}
/**
 * The orientation snapshot is taken after the capture request returns but before the picture-taken
 * event, so the rotation step sees the value from the moment of the tap.
 */
public static String  _takepicturecalled() throws Exception{
mostCurrent._authorizer._logerr("btnSnap Start","Camera");
mostCurrent._camera._takepicture();
mostCurrent._authorizer._logerr("TakePictureCalled","Camera");
mostCurrent._focustimer.setEnabled(false);
mostCurrent._authorizer._logerr("btnSnap Done","Camera");
_pictureorientation = _sensororientation;
return "";
}
/**
 * Only when the authorizer enables the date stamp: the picture is copied into a same-sized mutable
 * bitmap, and date plus hour and two-digit minute (for example 9:05) are drawn right-aligned in
 * bold orange, 20 px from the right and bottom edges. The file is then overwritten at quality 100.
 */
public static String  _writedateonimage(String _returnpath) throws Exception{
CanvasWrapper.BitmapWrapper _origimg = null;
CanvasWrapper.BitmapWrapper _finalbitmap = null;
CanvasWrapper _cvs = null;
File.OutputStreamWrapper _out = null;
CanvasWrapper.RectWrapper _r = null;
String _datetime = "";
int _cfl_heightofimage = 0;
int _cfl_widthofimage = 0;
if (mostCurrent._authorizer._camshowdate) { 
_origimg = new CanvasWrapper.BitmapWrapper();
_finalbitmap = new CanvasWrapper.BitmapWrapper();
_cvs = new CanvasWrapper();
_datetime = DateTime.Date(DateTime.getNow())+" "+BA.NumberToString(DateTime.GetHour(DateTime.getNow()))+":"+Common.NumberFormat(DateTime.GetMinute(DateTime.getNow()),2,0);
_origimg.Initialize(_returnpath,_picturename);
_finalbitmap.InitializeMutable(_origimg.getWidth(),_origimg.getHeight());
_cvs.Initialize2(_finalbitmap.getObject());
_r = new CanvasWrapper.RectWrapper();
_r.Initialize(0,0,_origimg.getWidth(),_origimg.getHeight());
_cvs.DrawBitmap((android.graphics.Bitmap)(_origimg.getObject()),(Rect)(Common.Null),_r.getObject());
_cfl_heightofimage = _origimg.getHeight()-20;
_cfl_widthofimage = _origimg.getWidth()-20;
_cvs.DrawText(mostCurrent.activityBA,_datetime,(float) (_cfl_widthofimage),(float) (_cfl_heightofimage),TypefaceWrapper.DEFAULT_BOLD,8.0F,Colors.ARGB(255,255,154,53),BA.getEnumFromString(Paint.Align.class,"RIGHT"));
_out = File.OpenOutput(_returnpath,_picturename,false);
_cvs.getBitmap().WriteToStream((java.io.OutputStream)(_out.getObject()),100,BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
 };
return "";
}
/**
 * Steps up only while the next level stays within the camera's maximum; for example, with a
 * maximum of 30 and level 30 nothing changes.
 */
public static String  _camerazoomin() throws Exception{
if (mostCurrent._camera._getmaxzoom()>=_zoomlevel+1) { 
Common.LogImpl("127459587","zoomingIn:"+BA.NumberToString(_zoomlevel),0);
_zoomlevel = _zoomlevel+1;
mostCurrent._camera._setzoom(_zoomlevel);
mostCurrent._camera._commitparameters();
 };
return "";
}
/**
 * Steps down only while above 0, so the level never goes negative.
 */
public static String  _camerazoomout() throws Exception{
if (_zoomlevel>0) { 
Common.LogImpl("127525122","zoomingOut:"+BA.NumberToString(_zoomlevel),0);
_zoomlevel = _zoomlevel-1;
mostCurrent._camera._setzoom(_zoomlevel);
mostCurrent._camera._commitparameters();
 };
return "";
}
}
