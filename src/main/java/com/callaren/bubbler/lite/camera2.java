/*
 * Runs a full-screen camera screen: it builds a preview panel with snap, torch and macro controls,
 * opens the camera on that panel, and when a picture arrives writes it as a JPEG named by
 * timestamp, optionally rotated and date-stamped, then shows it with Accept and Retake buttons.
 * The Android lifecycle methods forward to the BA event runtime, which reaches the underscore
 * methods by event name (activity_create, cam1_ready, btnsnap_click and so on). Shared state lives
 * in static fields and in instance fields of mostCurrent, so every handler expects mostCurrent to
 * be set. Camera start is asynchronous: _initcameraviews or _activity_resume calls
 * cam1.Initialize, and the ready event then picks the picture size and focus mode and starts the
 * preview.
 */
package com.callaren.bubbler.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ButtonWrapper;
import anywheresoftware.b4a.objects.ImageViewWrapper;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;

import com.rootsoft.imageprocessing.RSImageEffects;
import com.rootsoft.imageprocessing.RSImageProcessing;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import xvs.ACL.ACL;

/**
 * One Activity whose view and lifecycle handling hands every event to processBA, with the screen's
 * own logic in the static underscore methods further down.
 */
public class camera2 extends Activity implements B4AActivity{
	/**
	 * The instance the static handlers act on; set in onCreate and onResume, cleared in onPause,
	 * so handlers reached after a pause see null.
	 */
	public static camera2 mostCurrent;
	/**
	 * Set once WaitForLayout has seen a measured layout, so afterFirstLayout runs a single time
	 * per create.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create has been raised in this process; passed to it as the
	 * first-time flag.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Created on the first onCreate of the process and reused by later instances, so static state
	 * survives activity recreation.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak handle to an instance paused without finishing, so the next onCreate can finish it if
     * it is still alive.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Keeps the screen awake while the camera screen is up; created in _process_globals, taken in
     * create and resume, released in pause and on Accept.
     */
    public static Phone.PhoneWakeState _wakestate = null;
/**
 * Chosen picture size, set in _cam1_ready and applied again just before saving in
 * _cam1_picturetaken.
 */
public static int _pictureheight = 0;
public static int _picturewidth = 0;
/**
 * 1 once the camera has reported ready, 0 after a picture is taken and the camera released; resume
 * only reopens the camera while it is 1.
 */
public static int _cameraready = 0;
public static String _savedtext = "";
public static String _statustext = "";
/**
 * 1 while a torch or flash mode is switched on by the torch button, 0 otherwise.
 */
public static int _torchon = 0;
/**
 * 1 while macro focus is selected, 0 for auto focus; _focustimer_tick and _cam1_ready apply
 * whichever it says.
 */
public static int _macromode = 0;
/**
 * Set to 1 in _cam1_ready when a supported focus mode compares equal to "macro"; gates switching
 * into macro mode.
 */
public static int _macrosupported = 0;
/**
 * File name of the last shot, set per picture and read by the rotate, stamp and watermark methods,
 * which only receive the folder.
 */
public static String _photofilename = "";
public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Camera object bound to _pnlmain; its events reach cam1_ready and cam1_picturetaken through the
 * "cam1" event prefix.
 */
public xvs.ACL.ACL _cam1 = null;
public anywheresoftware.b4a.objects.Timer _resettimer = null;
public anywheresoftware.b4a.objects.Timer _shottimer = null;
/**
 * Full-screen grey container holding the camera panel and all buttons; the result image and
 * buttons are added to it after a shot.
 */
public anywheresoftware.b4a.objects.PanelWrapper _pnlpreview = null;
/**
 * The panel the camera draws its preview into; removed once a picture is taken.
 */
public anywheresoftware.b4a.objects.PanelWrapper _pnlmain = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsnap = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgfinal = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnok = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btntakeanother = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _btntorch = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _btnmacro = null;
/**
 * Fires FocusTimer_Tick every 3000 ms once the camera is ready, re-applying the chosen focus mode.
 */
public anywheresoftware.b4a.objects.Timer _focustimer = null;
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
public authorization _authorization = null;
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
public bubblergpsauto _bubblergpsauto = null;
public camera3 _camera3 = null;
public camera4 _camera4 = null;
public cameratest _cameratest = null;
    /**
     * Sets up process-wide BA state on first use, finishes a stale paused instance, installs the
     * root layout and waits for the first measured layout before any screen code runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // Only the first create in a process builds processBA and records the display density for
        // BALayout scaling.
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.camera2");
            processBA.loadHtSubs(this.getClass());
            float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
            BALayout.setDeviceScale(deviceScale);
        }
        else if (previousOne != null) {
            // previousOne is only set by a pause that wasn't finishing; finishing it here keeps a
            // single live instance.
            Activity p = previousOne.get();
            if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (camera2).");
                p.finish();
            }
        }
        // Marked paused until afterFirstLayout has raised create and resume.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Must come before setContentView, which the next lines call, as the platform rejects
        // window features requested after content is set.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        // Reset so WaitForLayout, shared through static state, runs afterFirstLayout for this new
        // instance.
        afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // Only when the starter helper returns true is the layout check posted here, 5 ms later.
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
            BA.handler.postDelayed(wl, 5);
    }
    /**
     * Polls every 5 ms until the root layout has a non-zero width, then pins its layout params to
     * the measured size and runs afterFirstLayout once.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;
            // Width 0 means the layout hasn't been measured yet, so the check is posted again
            // rather than building views at zero size.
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
     * Builds the per-activity BA, runs the global initialisers and raises activity_create then
     * activity_resume, in that order.
     */
    private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout wait ran; only the current
        // one proceeds.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.camera2");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode the runtime gets SHELL on the first create and CREATE on every create, and
        // the activity wrapper is rebuilt for that mode.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.camera2", processBA, activityBA, _activity, Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals run before instance globals, so activity_create sees both sets of fields
        // reset.
        initializeProcessGlobals();
        initializeGlobals();
        BA.LogInfo("** Activity (camera2) Create, isFirst = " + isFirst + " **");
        // isFirst is cleared after this call, so only the first create of the process passes true.
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // The create handler may have started another activity or finished this one; resume is
        // skipped if this is no longer current.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (camera2) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // invalidateOptionsMenu is called by reflection and only on API 11 or later, so the menu
        // is rebuilt with items added during create.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
/**
 * Loads an empty layout, makes sure the authorization module is set up, and builds the camera
 * views when _pnlmain hasn't been initialised yet.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("BlankActivity",mostCurrent.activityBA);
if (!mostCurrent._authorization.IsInitialized()) { 
mostCurrent._authorization._initialize(processBA);};
// Only on the first create of the process is the snap button initialised here and the wake lock
// taken; _activity_resume takes it on later resumes.
if (_firsttime) { 
mostCurrent._btnsnap.Initialize(mostCurrent.activityBA,"btnSnap");
_wakestate.KeepAlive(processBA,true);
 };
// Passes -1 to SetScreenOrientation, so no fixed orientation is forced while the camera is up.
Phone.SetScreenOrientation(processBA,(int) (-1));
// _globals gives _pnlmain a fresh wrapper, so after globals have run this check is true and the
// views are rebuilt for the new instance.
if (!mostCurrent._pnlmain.IsInitialized()) { 
_initcameraviews();
 };
return "";
}
public static Class<?> getObject() {
		return camera2.class;
	}
/**
 * Collects menu items registered before the options menu exists; onCreateOptionsMenu turns them
 * into real items.
 */
@Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
    }
/**
 * Raises the item's event name plus "_click", passing the item title as sender, and reports the
 * click as handled.
 */
private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
    private final String eventName;
    public B4AMenuItemsClickListener(String eventName) {
    	this.eventName = eventName;
    }
	public boolean onMenuItemClick(MenuItem item) {
        processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
		return true;
	}
}
 /**
  * Builds the options menu from menuItems, enabling the action bar home button by reflection when
  * an activity_actionbarhomeclick handler exists.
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
            // A hook returning true takes over menu creation completely.
            if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
                return true;
	    // Returning false when no items were added means no menu is shown.
	    if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    if (bmi.addToBar) {
				        // By reflection, so older APIs are not touched; flag value 1 is passed to
				        // setShowAsAction for items marked addToBar.
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// The event name is lower-cased with BA.cul so it matches the handler names looked up
			// by processBA.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
		
	return true;
	}
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
	 // The action bar home item's id is routed to activity_actionbarhomeclick; every other item
	 // goes to the platform default.
	 if (item.getItemId() == 16908332) {
		processBA.raiseEvent(null, "activity_actionbarhomeclick");
		return true;
	 }
	else
        return super.onOptionsItemSelected(item); 
}
/**
 * Lets the hook adjust the menu and always keeps it visible.
 */
@Override
 public boolean onPrepareOptionsMenu(android.view.Menu menu) {
    super.onPrepareOptionsMenu(menu);
    processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
    return true;
    
 }
 /**
  * onStart and onStop only forward to the runtime hooks.
  */
 protected void onStart() {
    super.onStart();
    processBA.runHook("onstart", this, null);
}
 protected void onStop() {
    super.onStop();
    processBA.runHook("onstop", this, null);
}
/**
 * Raises activity_windowfocuschanged only when such a handler exists.
 */
public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
   }
/**
 * Posted from onResume so activity_resume is raised after the platform resume finishes; it does
 * nothing if another instance became current meanwhile.
 */
private static class ResumeMessage implements Runnable {
    private final WeakReference<Activity> activity;
    public ResumeMessage(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }
    public void run() {
        camera2 current = mostCurrent;
        // The weak reference lets a discarded instance be collected, and the identity check drops
        // stale resumes.
        if (current == null || current != activity.get())
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (camera2) Resume **");
        if (current == mostCurrent)
            processBA.raiseEvent(current._activity, "activity_resume", (Object[])null);
    }
}
    /**
     * Hands the result to processBA first, then tells hooks the request and result codes only.
     */
    @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          processBA.onActivityResult(requestCode, resultCode, data);
            processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	 }
    /**
     * Cached after the first key event so subExists isn't looked up on every key press.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    /**
     * Hooks get the first chance at the key; then an activity_keypress handler can consume it;
     * otherwise the platform handles it.
     */
    @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
                return true;
            if (onKeySubExist == null)
                onKeySubExist = processBA.subExists("activity_keypress");
            if (onKeySubExist) {
	            // On API 18 and later Back is always consumed at once and the handler runs later
	            // from the message queue, so its answer can't fall through to the default Back
	            // behaviour.
	            if (keyCode == KeyEvent.KEYCODE_BACK &&
                    android.os.Build.VERSION.SDK_INT >= 18) {
                    HandleKeyDelayed hk = new HandleKeyDelayed();
                    hk.keyCode = keyCode;
                    BA.handler.post(hk);
                    return true;
                }
                else {
				    // For other keys, or Back on older APIs, the handler runs now and its answer
				    // decides whether the key is consumed.
				    if (new HandleKeyDelayed().runDirectly(keyCode))
					    return true;
                }
            }
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Raises activity_keypress and turns its Boolean answer into a consumed flag; a false answer
	 * for Back finishes the activity itself.
	 */
	private class HandleKeyDelayed implements Runnable {
		int keyCode;
		public void run() {
			runDirectly(keyCode);
		}
		public boolean runDirectly(int keyCode) {
			Boolean res =  (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			// A null result, as when the handler returns nothing usable, counts as consumed, the
			// same as true.
			if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
				// A false answer for Back means the handler allowed leaving, so the activity is
				// finished here rather than by the platform.
				finish();
				return true;
			}
            return false;
		}
		
	}
    /**
     * Same pattern as onKeyDown for activity_keyup, without the Back special case.
     */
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
 /**
  * Stores the new intent so later getIntent calls see it, then tells hooks.
  */
 @Override
	public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
        }
/**
 * Raises activity_pause only for the current, fully created instance, then marks it paused and
 * clears mostCurrent.
 */
@Override 
	 public void onPause() {
		super.onPause();
        // _activity is null while create is still waiting for layout; nothing was started yet, so
        // there's nothing to pause.
        if (_activity == null || this != mostCurrent)
            return;
        // Open message boxes are dismissed so none outlives the paused activity.
        Msgbox.dismiss(true);
        BA.LogInfo("** Activity (camera2) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // UserClosed is isFinishing(): true when the activity is being finished, false for a plain
        // pause such as switching apps.
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // Cleared before the hooks run, so static handlers reached during or after pause see no
        // current instance.
        mostCurrent = null;
        // Kept only when not finishing, so the next onCreate can finish this paused instance.
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}
/**
 * Drops the paused-instance handle so no later create finishes anything.
 */
public void onDestroy() {
    super.onDestroy();
	previousOne = null;
    processBA.runHook("ondestroy", this, null);
}
/**
 * Restores mostCurrent and, once create has completed, queues the resume event.
 */
@Override 
	 public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Raises the globals event, which resets the instance fields for the new activity.
     */
    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }
/**
 * Raises one activity_permissionresult per permission with its name and whether it was granted
 * (result 0).
 */
public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    for (int i = 0;i < permissions.length;i++) {
        Object[] o = new Object[] {permissions[i], grantResults[i] == 0};
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
    }
            
}

    /**
     * Runs the main module's process-global initialiser by reflection; any failure there, such as
     * the class or method not being found, is rethrown unchecked so create stops.
     */
    public static void initializeProcessGlobals() {
         try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
    }
/**
 * Releases the camera on every pause: focus back to auto, focus timer off, preview stopped, camera
 * released, wake lock dropped.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
// Setting focus can throw when the camera never opened; the error is recorded and pausing
// continues.
try { 
mostCurrent._cam1.setFocusMode("AUTO");
 } 
       catch (Exception e19) {
			processBA.setLastException(e19);
 };
// The timer is turned off before release so no tick touches the released camera.
mostCurrent._focustimer.setEnabled(false);
mostCurrent._cam1.StopPreview();
mostCurrent._cam1.Release();
_wakestate.ReleaseKeepAlive();
return "";
}
/**
 * Takes the wake lock again and, if the camera had reported ready, reopens it, which leads to
 * another cam1_ready.
 */
public static String  _activity_resume() throws Exception{
_wakestate.KeepAlive(processBA,true);
// Pause released the camera: it opens again on the preview panel, unless a taken picture is shown.
if (_cameraready==1) { 
mostCurrent._cam1.Initialize(mostCurrent.activityBA,(android.view.View)(mostCurrent._pnlmain.getObject()),"cam1");
 };
return "";
}
/**
 * Toggles between macro and auto focus, swapping the button icon; when macro isn't supported and
 * auto is on, the click changes nothing. The focus mode is logged before and after.
 */
public static String  _btnmacro_click() throws Exception{
Common.LogImpl("124117249","CurrenFocusMode1="+mostCurrent._cam1.getCurrentFocusMode(),0);
// Macro on: go back to auto and the plain icon.
if (_macromode==1) { 
mostCurrent._cam1.setFocusMode("AUTO");
mostCurrent._btnmacro.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macro.png").getObject()));
_macromode = (int) (0);
 }else if(_macrosupported==1) { 
// Macro off and supported: switch to macro and the green icon; _focustimer_tick keeps re-applying
// it.
mostCurrent._cam1.setFocusMode("MACRO");
mostCurrent._btnmacro.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macrogreen.png").getObject()));
_macromode = (int) (1);
 };
Common.LogImpl("124117261","CurrenFocusMode2="+mostCurrent._cam1.getCurrentFocusMode(),0);
return "";
}
/**
 * Accept: finishes the screen and drops the wake lock; the saved file name was already published
 * in _cam1_picturetaken.
 */
public static String  _btnok_click() throws Exception{
mostCurrent._activity.Finish();
_wakestate.ReleaseKeepAlive();
return "";
}
/**
 * Asks for a picture; the file is written when cam1_picturetaken fires.
 */
public static String  _btnsnap_click() throws Exception{
mostCurrent._cam1.TakePicture();
// Stops the periodic focus re-apply once a shot is requested; _cam1_ready turns it on again.
mostCurrent._focustimer.setEnabled(false);
return "";
}
/**
 * Retake: removes the result image and both buttons and rebuilds the camera views, which reopens
 * the camera.
 */
public static String  _btntakeanother_click() throws Exception{
mostCurrent._imgfinal.RemoveView();
mostCurrent._btnok.RemoveView();
mostCurrent._btntakeanother.RemoveView();
// The old _pnlpreview stays on the activity; _initcameraviews re-initialises the wrappers and adds
// a new full-screen panel on top.
_initcameraviews();
mostCurrent._authorization._logerr("retake pressed","Camera");
return "";
}
/**
 * Toggles the light: when off, scans the supported flash modes and prefers torch, falling back to
 * auto flash; when on, switches flash off.
 */
public static String  _btntorch_click() throws Exception{
int _i = 0;
boolean _torch = false;
boolean _auto = false;
anywheresoftware.b4a.objects.collections.List _strlist = null;
_strlist = new anywheresoftware.b4a.objects.collections.List();
_torch = false;
_auto = false;
// If reading the modes fails, or neither mode is listed, _torchon stays 0 and the camera is left
// as it was.
if (_torchon==0) { 
// look for a torch or auto flash mode among the supported ones
try { 
_strlist.setObject((java.util.List)(mostCurrent._cam1.getSupportedFlashMode()));
{
final int step6 = 1;
final int limit6 = (int) (_strlist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit6 ;_i = _i + step6 ) {
Common.LogImpl("124051720","Flash="+BA.ObjectToString(_strlist.Get(_i)),0);
// Each reported mode is passed through s._lcase before being compared with "torch" and "auto"; the
// loop doesn't stop early, so both flags can end up true.
if ((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_strlist.Get(_i))).equals("torch"))) { 
_torch = true;
 };
if ((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_strlist.Get(_i))).equals("auto"))) { 
_auto = true;
 };
 }
};
 } 
       catch (Exception e22) {
			processBA.setLastException(e22);
 };
// Torch wins over auto when both are listed: with modes off, auto, on, torch the camera gets
// FlashTorch.
if (_torch) { 
mostCurrent._cam1.FlashTorch();
_torchon = (int) (1);
 }else if(_auto) { 
mostCurrent._cam1.FlashOn();
_torchon = (int) (1);
 };
 }else {
// Any light state counts as on, so one press always switches flash off.
mostCurrent._cam1.FlashOff();
_torchon = (int) (0);
 };
return "";
}
/**
 * Saves the JPEG bytes from the camera, rotates them in portrait, stamps the date if enabled,
 * announces the file to the media scanner, then releases the camera and replaces the preview with
 * the saved image and Accept/Retake buttons.
 */
public static String  _cam1_picturetaken(byte[] _data) throws Exception{
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _fos = null;
String _strpath = "";
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _originalbmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _transparentbmp = null;
RSImageProcessing _rs = null;
anywheresoftware.b4a.objects.IntentWrapper _sendintent = null;
int _i = 0;
int _i2 = 0;
int _pery = 0;
try { 
mostCurrent._authorization._logerr("pic taken","Camera");
// Size and quality are set on the camera again here; the bytes in _data are written unchanged.
mostCurrent._cam1.PictureSize(_picturewidth,_pictureheight);
mostCurrent._cam1.setQuality(100);
_strpath = File.getDirRootExternal()+"/Bubbler/CallaRen/";
// The folder is created before opening the output; the path string and the MakeDir argument point
// at the same folder.
File.MakeDir(File.getDirRootExternal(),"Bubbler"+"/CallaRen/");
_fos = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// The name is the current time in milliseconds plus ".jpg", so two shots in the same millisecond
// would share one file.
_photofilename = BA.NumberToString(DateTime.getNow())+".jpg";
_fos = File.OpenOutput(_strpath,_photofilename,false);
// The file is opened without append, so it's created or overwritten with exactly these bytes.
_fos.WriteBytes(_data,(int) (0),_data.length);
_fos.Close();
mostCurrent._authorization._logerr("pic written","Camera");
// wait until the file exists, giving up after 100 checks
_i = (int) (0);
while (true) {
if (File.Exists(_strpath,_photofilename)) { 
if (true) break;
 }else {
mostCurrent._authorization._logerr("Looping 1","Camera");
 };
_i = (int) (_i+1);
if (_i==100) { 
if (true) break;};
 }
;
// Width less than height means portrait; a square activity skips the rotation.
if (mostCurrent._activity.getWidth()<mostCurrent._activity.getHeight()) { 
mostCurrent._authorization._logerr("rotate image","Camera");
_rs = new RSImageProcessing();
_transparentbmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_originalbmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_originalbmp.Initialize(_strpath,_photofilename);
// The rotated bitmap is written back over the same file at JPEG quality 90, so the stamp step
// reads the rotated image.
_transparentbmp.setObject((android.graphics.Bitmap)(_rs.rotateBitmap((android.graphics.Bitmap)(_originalbmp.getObject()),(float) (90))));
_fos = File.OpenOutput(_strpath,_photofilename,false);
_transparentbmp.WriteToStream((java.io.OutputStream)(_fos.getObject()),(int) (90),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"JPEG"));
_fos.Close();
mostCurrent._authorization._logerr("rotate written","Camera");
 };
// Another bounded existence check, run after the optional rewrite; the 100 checks run back to back
// without a pause.
_i2 = (int) (0);
while (true) {
if (File.Exists(_strpath,_photofilename)) { 
if (true) break;
 }else {
mostCurrent._authorization._logerr("Looping 2","Camera");
 };
_i2 = (int) (_i2+1);
if (_i2==100) { 
if (true) break;};
 }
;
mostCurrent._authorization._logerr("write stamp","Camera");
// Stamping reads and rewrites the same file and does nothing unless _authorization._camshowdate is
// true.
_stamptimestamp(_strpath);
mostCurrent._authorization._logerr("stamp written","Camera");
_sendintent = new anywheresoftware.b4a.objects.IntentWrapper();
_sendintent.Initialize("android.intent.action.MEDIA_SCANNER_SCAN_FILE","file://"+File.Combine(_strpath,_photofilename));
Phone.SendBroadcastIntent((android.content.Intent)(_sendintent.getObject()));
mostCurrent._authorization._logerr("intent sent","Camera");
// Publishes the name in sendok._picturename, from where other code can pick up the saved picture.
sendok._picturename = _photofilename;
Common.ToastMessageShow(BA.ObjectToCharSequence("Image saved"),true);
// _cameraready goes to 0 with the release, so a pause and resume while the result is shown don't
// reopen the camera.
mostCurrent._cam1.Release();
_cameraready = (int) (0);
mostCurrent._authorization._logerr("cam released","Camera");
// Preview and controls are removed from _pnlpreview; the grey panel itself stays to hold the
// result.
mostCurrent._pnlmain.RemoveView();
mostCurrent._btnsnap.RemoveView();
mostCurrent._btntorch.RemoveView();
mostCurrent._btnmacro.RemoveView();
mostCurrent._authorization._logerr("btns removed","Camera");
_i = (int) (0);
while (true) {
if (File.Exists(_strpath,_photofilename)) { 
if (true) break;
 }else {
mostCurrent._authorization._logerr("Looping 3","Camera");
 };
_i = (int) (_i+1);
if (_i==100) { 
if (true) break;};
 }
;
// The image view gets an empty event name and shows the saved file stretched to its bounds.
mostCurrent._imgfinal.Initialize(mostCurrent.activityBA,"");
mostCurrent._imgfinal.setGravity(Gravity.FILL);
mostCurrent._imgfinal.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(_strpath,_photofilename).getObject()));
mostCurrent._authorization._logerr("imgfinal init","Camera");
mostCurrent._btnok.Initialize(mostCurrent.activityBA,"btnOK");
mostCurrent._btnok.setText(BA.ObjectToCharSequence("Accept"));
mostCurrent._btntakeanother.Initialize(mostCurrent.activityBA,"btnTakeAnother");
mostCurrent._btntakeanother.setText(BA.ObjectToCharSequence("Retake"));
mostCurrent._authorization._logerr("cam btns init","Camera");
// Landscape: image 70% wide from 15% in; portrait: 90% wide from 5% in; both start 15 px down and
// are 80% of the height tall.
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
// Button height: 15% of the height in landscape, 10% in portrait; at 720 px tall that's 108 or 72
// px.
_pery = Common.PerYToCurrent((float) (15),mostCurrent.activityBA);
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._imgfinal.getObject()),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
 }else {
_pery = Common.PerYToCurrent((float) (10),mostCurrent.activityBA);
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._imgfinal.getObject()),Common.PerXToCurrent((float) (5),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (90),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
 };
mostCurrent._authorization._logerr("img view add","Camera");
// Accept sits at 15% across, Retake at 60%, both at 85% down and 25% wide.
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btnok.getObject()),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),_pery);
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btntakeanother.getObject()),Common.PerXToCurrent((float) (60),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),_pery);
mostCurrent._authorization._logerr("btn add","Camera");
} 
       catch (Exception e110) {
			// Any failure in the sequence lands here: the stream is closed if it was opened, the
			// error is shown and logged, and orientation is set from _authorization._orientation.
			processBA.setLastException(e110);
if (_fos!=null && _fos.IsInitialized()) { 
_fos.Close();};
Common.ToastMessageShow(BA.ObjectToCharSequence("An error with the camera occurred2."),true);
mostCurrent._authorization._logerr(Common.LastException(mostCurrent.activityBA).getMessage(),"Camera2");
Phone.SetScreenOrientation(processBA,(int)(Double.parseDouble(mostCurrent._authorization._orientation)));
 };
return "";
}
/**
 * Handles the camera-open result: starts the focus timer, sets orientation, picks the picture
 * size, starts the preview and chooses the focus mode, removing the macro or torch button when
 * unsupported.
 */
public static String  _cam1_ready(boolean _success) throws Exception{
anywheresoftware.b4a.objects.collections.List _strlist = null;
int _sizecount = 0;
int _i = 0;
try { 
// Initialised on every ready event with a 3000 ms interval, so each reopen restarts the focus
// re-apply.
mostCurrent._focustimer.Initialize(processBA,"FocusTimer",(long) (3000));
mostCurrent._focustimer.setEnabled(true);
// Set before the success check, so even a failed open counts as ready for _activity_resume.
_cameraready = (int) (1);
mostCurrent._authorization._logerr("In ready","Camera");
if (_success) { 
mostCurrent._authorization._logerr("Success","Camera");
// Width greater than height picks landscape orientation, otherwise portrait; either call may
// throw, which is recorded and ignored.
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
mostCurrent._authorization._logerr("In landscape","Camera");
try { 
mostCurrent._cam1.OriLandscape();
 } 
       catch (Exception e12) {
			processBA.setLastException(e12);
 };
 }else {
mostCurrent._authorization._logerr("In Portrait","Camera");
try { 
mostCurrent._cam1.OriPortrait();
 } 
       catch (Exception e16) {
			processBA.setLastException(e16);
 };
 };
mostCurrent._authorization._logerr("Before Pic Size","Camera");
_sizecount = mostCurrent._cam1.getSupportedPictureSize();
mostCurrent._authorization._logerr("After Pic Size","Camera");
// pick the smallest height offered, stopping early at 640x480
_pictureheight = (int) (100000);
_picturewidth = (int) (100000);
{
final int step52 = 1;
final int limit52 = (int) (_sizecount-1);
_i = (int) (0) ;
for (;_i <= limit52 ;_i = _i + step52 ) {
Common.LogImpl("124182823",BA.NumberToString(mostCurrent._cam1.getSupportedPictureSizeHeight(_i))+" x "+BA.NumberToString(mostCurrent._cam1.getSupportedPictureSizeWidth(_i)),0);
mostCurrent._authorization._logerr(BA.NumberToString(mostCurrent._cam1.getSupportedPictureSizeHeight(_i))+" x "+BA.NumberToString(mostCurrent._cam1.getSupportedPictureSizeWidth(_i)),"Camera");
// Using <= lets a later size of equal height replace an earlier one. Example: heights and widths
// 1080x1920, 480x640, 240x320 in that order give 1080x1920 and then 480x640, where the loop stops;
// 720x1280, 240x320, 480x640 end at 240x320, since 480 is larger than 240.
if (mostCurrent._cam1.getSupportedPictureSizeHeight(_i)<=_pictureheight) { 
_pictureheight = (int) (mostCurrent._cam1.getSupportedPictureSizeHeight(_i));
_picturewidth = (int) (mostCurrent._cam1.getSupportedPictureSizeWidth(_i));
 };
// The stop only fires when the smallest height so far is exactly 480 with width 640.
if (_pictureheight==480) { 
if (_picturewidth==640) { 
if (true) break;
 };
 };
 }
};
mostCurrent._authorization._logerr("Pic Size loop done","Camera");
mostCurrent._authorization._logerr(BA.NumberToString(_pictureheight)+"x"+BA.NumberToString(_picturewidth),"Camera");
// With no sizes reported the loop doesn't run and both values stay 100000 when passed here.
mostCurrent._cam1.PictureSize(_picturewidth,_pictureheight);
// The preview starts before the focus mode is chosen.
mostCurrent._cam1.StartPreview();
_strlist = new anywheresoftware.b4a.objects.collections.List();
_strlist.setObject((java.util.List)(mostCurrent._cam1.getSupportedFocusMode()));
// In auto mode every reported mode is checked: "auto" applies auto focus, "macro" marks macro as
// supported; with macro already chosen the list isn't scanned and _macrosupported keeps its
// earlier value.
if (_macromode==0) { 
{
final int step75 = 1;
final int limit75 = (int) (_strlist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit75 ;_i = _i + step75 ) {
Common.LogImpl("124182844",BA.ObjectToString(_strlist.Get(_i)),0);
if ((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_strlist.Get(_i))).equals("auto"))) { 
mostCurrent._cam1.setFocusMode("AUTO");
 }else if((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_strlist.Get(_i))).equals("macro"))) { 
_macrosupported = (int) (1);
 };
 }
};
 }else {
mostCurrent._cam1.setFocusMode("MACRO");
 };
// With no macro support the macro button is taken off the screen; _initcameraviews adds it back on
// the next rebuild.
if (_macrosupported==0) { 
mostCurrent._btnmacro.RemoveView();
 };
 }else {
// On a failed open only a message is shown; the focus timer still runs.
Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot open camera."),true);
 };
mostCurrent._authorization._logerr("Ready done","Camera");
} 
       catch (Exception e98) {
			processBA.setLastException(e98);
Common.ToastMessageShow(BA.ObjectToCharSequence("An error with the camera occurred."),true);
mostCurrent._authorization._logerr(Common.LastException(mostCurrent.activityBA).getMessage(),"Camera");
 };
// the torch button goes when no flash mode can be read
try { 
// Reading the first flash mode throws when the camera reports none, which removes the torch
// button; this runs even after a failed open.
_strlist = new anywheresoftware.b4a.objects.collections.List();
_strlist.setObject((java.util.List)(mostCurrent._cam1.getSupportedFlashMode()));
BA.ObjectToString(_strlist.Get((int) (0)));
 } 
       catch (Exception e109) {
			processBA.setLastException(e109);
mostCurrent._btntorch.RemoveView();
 };
return "";
}
/**
 * Every 3000 ms re-applies the chosen focus mode, macro when selected, otherwise auto, but only
 * when macro was found supported; with neither, ticks do nothing.
 */
public static String  _focustimer_tick() throws Exception{
if (_macromode==1) { 
mostCurrent._cam1.setFocusMode("MACRO");
 }else if(_macrosupported==1) { 
mostCurrent._cam1.setFocusMode("AUTO");
 };
return "";
}
/**
 * Gives the instance fields fresh objects and resets the static camera and flag values for a new
 * activity instance.
 */
public static String  _globals() throws Exception{
mostCurrent._authorization = new authorization();
mostCurrent._cam1 = new xvs.ACL.ACL();
mostCurrent._resettimer = new anywheresoftware.b4a.objects.Timer();
mostCurrent._shottimer = new anywheresoftware.b4a.objects.Timer();
_pictureheight = 0;
_picturewidth = 0;
_cameraready = 0;
_savedtext = "";
mostCurrent._pnlpreview = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlmain = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._btnsnap = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._imgfinal = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._btnok = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btntakeanother = new anywheresoftware.b4a.objects.ButtonWrapper();
_statustext = "";
_torchon = 0;
_macromode = 0;
_macrosupported = 0;
mostCurrent._btntorch = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._btnmacro = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._focustimer = new anywheresoftware.b4a.objects.Timer();
_photofilename = "";
return "";
}
/**
 * Builds the camera screen: grey full-screen container, torch and macro icons, Take Picture button
 * and the preview panel, then opens the camera into that panel; errors are logged and leave the
 * screen partly built.
 */
public static String  _initcameraviews() throws Exception{
int _perxfromleft = 0;
try { 
mostCurrent._authorization._logerr("Camera icon clicked","Camera");
mostCurrent._btnsnap.Initialize(mostCurrent.activityBA,"btnSnap");
mostCurrent._btnsnap.setText(BA.ObjectToCharSequence("Take Picture"));
// _pnlmain raises events under the name "pnlPreview" while _pnlpreview uses "pnltmp", so events
// don't follow the field names.
mostCurrent._pnlmain.Initialize(mostCurrent.activityBA,"pnlPreview");
mostCurrent._pnlpreview.Initialize(mostCurrent.activityBA,"pnltmp");
mostCurrent._pnlpreview.setColor(Colors.Gray);
mostCurrent._authorization._logerr("Camera panel init","Camera");
// Flags reset with each rebuild, matching the plain torch and macro icons loaded below.
_torchon = (int) (0);
_macrosupported = (int) (0);
_macromode = (int) (0);
// The icon views are initialised only once per instance and re-added on later rebuilds after being
// removed.
if (!mostCurrent._btntorch.IsInitialized()) { 
mostCurrent._btntorch.Initialize(mostCurrent.activityBA,"btnTorch");};
if (!mostCurrent._btnmacro.IsInitialized()) { 
mostCurrent._btnmacro.Initialize(mostCurrent.activityBA,"btnMacro");};
mostCurrent._btntorch.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"ktip.png").getObject()));
mostCurrent._btnmacro.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macro.png").getObject()));
// Puts the 70 px macro icon at the right edge: on a 1080 px wide screen it starts at 1003, leaving
// 7 px.
_perxfromleft = (int) (Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-77);
// Landscape puts the icons at 80% of the height and the preview 70% wide from 15% in; portrait
// puts icons at 85% and the preview 90% wide from 5% in; the snap button is the same in both.
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btntorch.getObject()),(int) (2),Common.PerYToCurrent((float) (80),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btnmacro.getObject()),_perxfromleft,Common.PerYToCurrent((float) (80),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btnsnap.getObject()),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (50),mostCurrent.activityBA),(int) (60));
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._pnlmain.getObject()),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
// The container is added last, covering the whole activity.
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlpreview.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
 }else {
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btntorch.getObject()),(int) (2),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btnmacro.getObject()),_perxfromleft,Common.PerYToCurrent((float) (85),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._btnsnap.getObject()),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (50),mostCurrent.activityBA),(int) (60));
mostCurrent._pnlpreview.AddView((android.view.View)(mostCurrent._pnlmain.getObject()),Common.PerXToCurrent((float) (5),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (90),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._pnlpreview.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
 };
mostCurrent._authorization._logerr("Camera activity addview success","Camera");
// Opening is asynchronous; the rest of the setup happens in cam1_ready.
mostCurrent._cam1.Initialize(mostCurrent.activityBA,(android.view.View)(mostCurrent._pnlmain.getObject()),"cam1");
mostCurrent._authorization._logerr("Camera initialized","Camera");
} 
       catch (Exception e19) {
			processBA.setLastException(e19);
mostCurrent._authorization._logerr("Catch Err-"+Common.LastException(mostCurrent.activityBA).getMessage(),"Camera");
Common.LogImpl("123920697","Catch Err-"+Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Creates the wake-state object once per process; it survives activity recreation.
 */
public static String  _process_globals() throws Exception{
_wakestate = new anywheresoftware.b4a.phone.Phone.PhoneWakeState();
return "";
}
/**
 * Rewrites the current photo rotated 90 degrees, drawn onto a bitmap of the original width and
 * height, at JPEG quality 90.
 */
public static String  _rotatesavedimage(String _path) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _orig_bitmap = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _canvas = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _new_bitmap = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _imgrect = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _stream = null;
mostCurrent._authorization._logerr("In rotate","Camera");
_orig_bitmap = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_canvas = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_orig_bitmap.Initialize(_path,_photofilename);
_new_bitmap = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
// The target keeps the original dimensions instead of swapping them, and the rotated image is
// drawn into a rectangle of those same dimensions.
_new_bitmap.InitializeMutable(_orig_bitmap.getWidth(),_orig_bitmap.getHeight());
_canvas.Initialize2((android.graphics.Bitmap)(_new_bitmap.getObject()));
_imgrect = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_imgrect.Initialize((int) (0),(int) (0),_orig_bitmap.getWidth(),_orig_bitmap.getHeight());
_canvas.DrawBitmapRotated((android.graphics.Bitmap)(_orig_bitmap.getObject()),(android.graphics.Rect)(Common.Null),(android.graphics.Rect)(_imgrect.getObject()),(float) (90));
_stream = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_stream = File.OpenOutput(_path,_photofilename,false);
// The file is overwritten in place with the canvas bitmap.
_canvas.getBitmap().WriteToStream((java.io.OutputStream)(_stream.getObject()),(int) (90),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"JPEG"));
_stream.Close();
mostCurrent._authorization._logerr("Rotate done","Camera");
return "";
}
/**
 * When _authorization._camshowdate is set, redraws the current photo onto a mutable copy, writes
 * the current date and time on it and overwrites the file at JPEG quality 100.
 */
public static String  _stamptimestamp(String _path) throws Exception{
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _original = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _watermarked = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper _tmp = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper _rect = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _output = null;
String _watermark = "";
// With the setting off the file is left exactly as written.
if (mostCurrent._authorization._camshowdate) { 
_original = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_watermarked = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_tmp = new anywheresoftware.b4a.objects.drawable.CanvasWrapper();
_output = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_watermark = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_original.Initialize(_path,_photofilename);
// A mutable bitmap of the same size is needed because the decoded original can't be drawn on
// directly.
_watermarked.InitializeMutable(_original.getWidth(),_original.getHeight());
_tmp.Initialize2((android.graphics.Bitmap)(_watermarked.getObject()));
_rect = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.RectWrapper();
_rect.Initialize((int) (0),(int) (0),_original.getWidth(),_original.getHeight());
_tmp.DrawBitmap((android.graphics.Bitmap)(_original.getObject()),(android.graphics.Rect)(Common.Null),(android.graphics.Rect)(_rect.getObject()));
// date and time in the bottom right corner
_tmp.DrawText(mostCurrent.activityBA,_watermark,(float) (_original.getWidth()-20),(float) (_original.getHeight()-20),TypefaceWrapper.DEFAULT_BOLD,(float) (15),Colors.ARGB((int) (255),(int) (255),(int) (154),(int) (53)),BA.getEnumFromString(android.graphics.Paint.Align.class,"RIGHT"));
_output = File.OpenOutput(_path,_photofilename,false);
// Rewritten at quality 100 over the same name, so the media scan later sees the stamped version.
_tmp.getBitmap().WriteToStream((java.io.OutputStream)(_output.getObject()),(int) (100),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"JPEG"));
_output.Close();
 };
return "";
}
/**
 * Puts a date and time watermark on the current photo through RSImageEffects and overwrites the
 * file at JPEG quality 100.
 */
public static String  _applywatermark(String _path) throws Exception{
RSImageEffects _effectsclass = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _original = null;
anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper _watermarked = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _output = null;
String _watermark = "";
_effectsclass = new RSImageEffects();
_original = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_watermarked = new anywheresoftware.b4a.objects.drawable.CanvasWrapper.BitmapWrapper();
_output = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// The text is the date and time run together between two "x" characters, with no separator.
_watermark = "x"+DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow())+"x";
_original.Initialize(_path,_photofilename);
// The position is 90% of the activity's width and height, not of the picture, so on a large photo
// the mark lands inside rather than at its corner.
_watermarked.setObject(_effectsclass.Watermark((android.graphics.Bitmap)(_original.getObject()),_watermark,(float) Common.PerXToCurrent((float) (90),mostCurrent.activityBA),(float) Common.PerYToCurrent((float) (90),mostCurrent.activityBA),Colors.Magenta,Colors.Transparent,20,false));
_output = File.OpenOutput(_path,_photofilename,false);
// The watermarked bitmap replaces the photo under the same name.
_watermarked.WriteToStream((java.io.OutputStream)(_output.getObject()),(int) (100),BA.getEnumFromString(android.graphics.Bitmap.CompressFormat.class,"JPEG"));
_output.Close();
return "";
}
}
