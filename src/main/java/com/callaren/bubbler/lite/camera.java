/*
 * Runs a camera capture screen: the Android lifecycle callbacks forward to the processBA event
 * runtime, which raises named events such as activity_create, cam1_ready and btnsnap_click that
 * reach the static underscore-prefixed methods below. On create, the code waits for the first
 * layout, runs _globals and then _activity_create, which calls _initviews to build the preview
 * panel and buttons and open the camera under the event prefix cam1. When the camera reports
 * ready, _cam1_ready chooses a picture size and focus mode and removes buttons the device cannot
 * use. A snap leads to _cam1_picturetaken, which saves a JPEG, rotates it in portrait, may stamp
 * the date, releases the camera and shows Accept and Retake buttons. The handlers share the static
 * flags and reach the views through mostCurrent, so they only work while an instance is current;
 * pause releases the camera and wake lock, and resume reopens the camera while _cameraopen is 1.
 */
package com.callaren.bubbler.lite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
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
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;

import com.rootsoft.imageprocessing.RSImageEffects;
import com.rootsoft.imageprocessing.RSImageProcessing;

import java.lang.ref.WeakReference;

import xvs.ACL.ACL;

public class camera extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause; every static handler reaches its views
	 * through this field.
	 */
	public static camera mostCurrent;
	/**
	 * Stays false until WaitForLayout sees a non-zero width, so afterFirstLayout runs once per
	 * created instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True only for the first create in the process; it is passed to activity_create as FirstTime
	 * and then cleared.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Process-wide event runtime, built once by the first onCreate; it outlives each instance.
	 */
	public static BA processBA;
	/**
	 * Per-instance runtime, null until afterFirstLayout; onResume uses that null to tell the first
	 * create from a later resume.
	 */
	BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = false;
    /**
     * Weak reference to an instance that paused without finishing; the next onCreate finishes it
     * if it is still alive and is not the new instance.
     */
    public static WeakReference<Activity> previousOne;
	/**
	 * Cached result of the activity_keypress lookup; null means not checked yet.
	 */
	private Boolean onKeySubExist = null;
	private Boolean onKeyUpSubExist = null;
	
    @Override
	@SuppressWarnings({"unchecked", "RedundantCast", "unused"})
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		// First creation in the process: build the process runtime, load its handler table from
		// this class and record the display density.
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.camera");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
            
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (camera).");
				p.finish();
			}
		}
        // Stays paused until afterFirstLayout clears it after activity_create has run.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Android requires requestFeature before setContentView, so this comes before the layout
        // is set.
        getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		
        // The old weak activity runtime is cleared until afterFirstLayout stores the new one.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so that WaitForLayout runs afterFirstLayout for this instance.
		afterFirstLayout = false;
        WaitForLayout wl = new WaitForLayout();
        // The layout wait is posted here, 5 ms later, only when startFromActivity returns true.
        if (anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
		    BA.handler.postDelayed(wl, 5);

	}
	/**
	 * Polls every 5 ms until the layout has a width, then pins the measured size into the layout
	 * params and calls afterFirstLayout once.
	 */
	static class WaitForLayout implements Runnable {
		public void run() {
			// Stops when setup already ran or when no instance is current, for example after a
			// pause during the wait.
			if (afterFirstLayout || mostCurrent == null)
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
	 * Builds the activity runtime and wrapper, runs the globals, raises activity_create with
	 * isFirst and then activity_resume.
	 */
	private void afterFirstLayout() {
        // A newer instance may have replaced this one while the layout wait was pending.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.camera");
       
        processBA.sharedProcessBA.activityBA = new java.lang.ref.WeakReference<BA>(activityBA);
        // View ids restart from zero for the new layout.
        anywheresoftware.b4a.objects.ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        // In shell mode a SHELL event is raised on the first create and a CREATE event on each
        // create, then the wrapper is set up again for the shell.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.camera", processBA, activityBA, _activity, anywheresoftware.b4a.keywords.Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
        }
        // Process globals go first, through the main class, then _globals, so every field exists
        // before activity_create uses it.
        initializeProcessGlobals();		
        initializeGlobals();
        
        BA.LogInfo("** Activity (camera) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		isFirst = false;
		// activity_create may have led to another instance becoming current; resume is then
		// skipped for this one.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (camera) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later the options menu is rebuilt through reflection, so items added
        // during create appear; failures are only printed.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
			try {
				android.app.Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
	/**
	 * Collects menu items, creating the list on first use; onCreateOptionsMenu turns them into
	 * menu entries.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new java.util.ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled by reflection, and only when an
            // activity_actionbarhomeclick handler exists.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
        // A hook that returns true takes over menu creation completely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// With no items, returning false shows no menu.
		if (menuItems == null)
			return false;
		for (final B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= 11) {
				try {
                    // Items marked addToBar are asked to show in the action bar, by reflection and
                    // only on API 11 and later.
                    if (bmi.addToBar) {
				        android.view.MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
			// The event name is lower-cased with BA.cul; a click raises that name with _click
			// appended.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}
        
		return true;
	}   
 @Override
 public boolean onOptionsItemSelected(android.view.MenuItem item) {
    // This one item id is consumed and raised as activity_actionbarhomeclick; every other item
    // goes to the default handling.
    if (item.getItemId() == 16908332) {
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
       // The event is raised only when its handler exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }
	/**
	 * One listener per menu item, holding the lower-cased event name.
	 */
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
		return camera.class;
	}
	/**
	 * A hook gets the key first; then activity_keypress decides, and only keys it does not consume
	 * reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		// The handler lookup is made on the first key and cached.
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		if (onKeySubExist) {
            // On API 18 and later the back key is consumed at once and handled in a posted
            // runnable; other keys are handled before returning.
            if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK && android.os.Build.VERSION.SDK_INT >= 18) {
                HandleKeyDelayed hkd = new HandleKeyDelayed();
                hkd.kc = keyCode;
                BA.handler.post(hkd);
                return true;
            }
            else {
				// runDirectly returns false only when the handler declined a key other than back.
				if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Raises activity_keypress either directly or, for back on newer APIs, from the message queue.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;
        public void run() {
            runDirectly(kc);
        }
        public boolean runDirectly(int keyCode) {
            // A null result is treated like true, so the key counts as consumed.
            Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
			if (res == null || res) {
                return true;
            }
            // the event handler declined the key: back still closes the activity
            else if (keyCode == anywheresoftware.b4a.keywords.constants.KeyCodes.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }

    @Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
                return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// Storing the intent makes getIntent return the latest one.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}
    @Override 	
	public void onPause() {
		super.onPause();
        // A pause before afterFirstLayout ran has nothing set up to undo.
        if (_activity == null)
            return;
        // A stale instance that is no longer current raises no pause event.
        if (this != mostCurrent)
			return;
		anywheresoftware.b4a.Msgbox.dismiss(true);
        BA.LogInfo("** Activity (camera) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        // UserClosed is isFinishing; the pause handler stops the preview and releases the camera
        // and wake lock.
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());		
        processBA.setActivityPaused(true);
        // With mostCurrent cleared, a late WaitForLayout or ResumeMessage returns without doing
        // anything.
        mostCurrent = null;
        // Only an instance that is not finishing is remembered, so the next create can finish it.
        if (!activityBA.activity.isFinishing())
        	previousOne = new WeakReference<Activity>(this);
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

    @Override
	public void onDestroy() {
        super.onDestroy();
		// A destroyed instance is no longer a candidate for finishing in onCreate.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}
    @Override 	
	public void onResume() {
        super.onResume();
        mostCurrent = this;
        anywheresoftware.b4a.Msgbox.isDismissing = false;
        if (activityBA != null) { //will be null during activity create (which waits for AfterLayout).
        	// activity_resume is posted, so it runs after onResume has returned.
        	ResumeMessage rm = new ResumeMessage(mostCurrent);
        	BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}
    /**
     * Holds the instance weakly and raises activity_resume only if that same instance is still
     * current when it runs.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            camera mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (camera) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }
     @Override
	protected void onActivityResult(int requestCode, int resultCode,
	    android.content.Intent data) {
        // The result goes to processBA first, then the hook sees the request and result codes.
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}
    private static void initializeGlobals() {
		// Raises the globals event, which runs _globals and gives this instance fresh view
		// wrappers and reset flags.
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
    }

public void onRequestPermissionsResult(int requestCode,
    String permissions[], int[] grantResults) {
    // Each permission raises its own activity_permissionresult with its name and a flag; a result
    // of 0 is PackageManager.PERMISSION_GRANTED.
    for (int i = 0;i < permissions.length;i++) {
        Object[] o;
        if (grantResults[i] == 0)
            o = new Object[] {permissions[i], true};
        else
            o = new Object[] {permissions[i], false};
        processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, o);
            
    }
        
}
/**
 * Created once per process in _process_globals; taken on create and resume, released on pause and
 * Accept.
 */
public static Phone.PhoneWakeState _wakestate = null;
/**
 * Chosen in _cam1_ready and applied again before each picture is saved.
 */
public static int _pictureheight = 0;
public static int _picturewidth = 0;
/**
 * 1 once _cam1_ready has run and 0 after a picture is taken; _activity_resume reopens the camera
 * only at 1.
 */
public static int _cameraopen = 0;
public static String _savedpath = "";
public static String _temppath = "";
/**
 * 1 while the flash is on in torch or on mode, 0 otherwise; toggled by _btntorch_click.
 */
public static int _torchon = 0;
/**
 * 1 while macro focus is chosen; _focustimer_tick applies it again on each tick.
 */
public static int _macroon = 0;
/**
 * 1 when the focus mode list holds macro; left at 0, the macro button is removed.
 */
public static int _macrosupported = 0;
/**
 * Millisecond-based JPEG name of the last picture; _stampimage, _rotate and _stampimage2 read the
 * file under this name.
 */
public static String _filename = "";
public anywheresoftware.b4a.keywords.Common __c = null;
public com.callaren.bubbler.lite.authorization _auth = null;
/**
 * Camera wrapper opened on the preview panel with the event prefix cam1.
 */
public ACL _cam = null;
public Timer _timer1 = null;
public Timer _timer2 = null;
/**
 * Full-screen gray panel that holds the preview, the buttons and later the taken image.
 */
public PanelWrapper _tmppanel = null;
public PanelWrapper _previewpanel = null;
public ButtonWrapper _btnsnap = null;
public ImageViewWrapper _imgfinal = null;
public ButtonWrapper _btnok = null;
public ButtonWrapper _btntakeanother = null;
public ImageViewWrapper _torchbutton = null;
public ImageViewWrapper _macrobutton = null;
/**
 * Fires every 3000 ms while the preview runs, applying the focus mode again.
 */
public Timer _focustimer = null;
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
public com.callaren.bubbler.lite.smtpservice _smtpservice = null;
public com.callaren.bubbler.lite.settingscamera _settingscamera = null;
public com.callaren.bubbler.lite.settingscamerageneral _settingscamerageneral = null;
public com.callaren.bubbler.lite.camera2 _camera2 = null;
public com.callaren.bubbler.lite.bubblergpsauto _bubblergpsauto = null;
public com.callaren.bubbler.lite.camera3 _camera3 = null;
public com.callaren.bubbler.lite.camera4 _camera4 = null;
public com.callaren.bubbler.lite.cameratest _cameratest = null;

/**
 * Calls initializeProcessGlobals on the main class by reflection; any failure is rethrown
 * unchecked and stops the create.
 */
public static void initializeProcessGlobals() {
             try {
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
      }
/**
 * Loads the layout, initializes auth once, and on the first create makes the snap button and takes
 * the wake lock before building the views.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
mostCurrent._activity.LoadLayout("BlankActivity",mostCurrent.activityBA);
if (mostCurrent._auth.IsInitialized()==false) {
mostCurrent._auth._initialize(processBA);
 };
if (_firsttime) {
mostCurrent._btnsnap.Initialize(mostCurrent.activityBA,"btnSnap");
// The wake lock is taken on the first create and again on each resume. It is released on pause and
// on Accept.
_wakestate.KeepAlive(processBA,true);
 };
Phone.SetScreenOrientation(processBA,-1);
// _globals gives each new instance an uninitialized panel wrapper, so this test is what leads to
// _initviews on create.
if (mostCurrent._previewpanel.IsInitialized()==false) {
_initviews();
 };
return "";
}
/**
 * Resets focus to AUTO, recording any error, then stops the focus timer before the preview is
 * stopped and the camera released, so no tick reaches the released camera.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
try {
mostCurrent._cam.setFocusMode("AUTO");
 } 
       catch (Exception e8) {
			processBA.setLastException(e8); };
mostCurrent._focustimer.setEnabled(false);
mostCurrent._cam.StopPreview();
mostCurrent._cam.Release();
_wakestate.ReleaseKeepAlive();
return "";
}
public static String  _activity_resume() throws Exception{
// The wake lock is taken again after the pause released it.
_wakestate.KeepAlive(processBA,true);
// Pause released the camera: it opens again on the preview panel, unless a taken picture is shown.
if (_cameraopen==1) { 
mostCurrent._cam.Initialize(mostCurrent.activityBA,(java.lang.Object)(mostCurrent._previewpanel.getObject()),"cam1");
 };
return "";
}
/**
 * Toggles macro focus: turning it off sets AUTO and the plain icon; turning it on sets MACRO and
 * the green icon, only when macro is supported, so otherwise nothing changes.
 */
public static String  _btnmacro_click() throws Exception{
Common.LogImpl("121757953","CurrenFocusMode1="+mostCurrent._cam.getCurrentFocusMode(),0);
if (_macroon==1) { 
mostCurrent._cam.setFocusMode("AUTO");
mostCurrent._macrobutton.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macro.png").getObject()));
_macroon = (int) (0);
 }else if(_macrosupported==1) { 
mostCurrent._cam.setFocusMode("MACRO");
mostCurrent._macrobutton.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macrogreen.png").getObject()));
_macroon = (int) (1);
 };
Common.LogImpl("121757965","CurrenFocusMode2="+mostCurrent._cam.getCurrentFocusMode(),0);
return "";
}
public static String  _btnok_click() throws Exception{
// Finishing the activity leads to onPause and the pause handler; the wake lock is released here as
// well.
mostCurrent._activity.Finish();
_wakestate.ReleaseKeepAlive();
return "";
}
public static String  _btnsnap_click() throws Exception{
// The picture arrives in _cam1_picturetaken; the focus timer stays off from now on.
mostCurrent._cam.TakePicture();
mostCurrent._focustimer.setEnabled(false);
return "";
}
/**
 * Removes the review views and calls _initviews, which adds the capture views again and reopens
 * the camera.
 */
public static String  _btntakeanother_click() throws Exception{
mostCurrent._imgfinal.RemoveView();
mostCurrent._btnok.RemoveView();
mostCurrent._btntakeanother.RemoveView();
_initviews();
mostCurrent._auth._logerr("retake pressed","Camera");
return "";
}
/**
 * When the flash is off, scans the supported flash modes, preferring torch and falling back to
 * auto through FlashOn; when it is on, turns it off.
 */
public static String  _btntorch_click() throws Exception{
boolean _istorch = false;
boolean _isauto = false;
int _i = 0;
List _lf = null;
if (_torchon==0) { 
_lf = new List();
_istorch = false;
_isauto = false;
try {
// An error while reading the list is only recorded, and the flags keep what was found before the
// failure.
_lf.setObject((java.util.List)(mostCurrent._cam.getSupportedFlashMode()));
{
final int step29 = 1;
final int limit29 = (int) (_lf.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit29 ;_i = _i + step29 ) {
Common.LogImpl("121692424","Flash="+BA.ObjectToString(_lf.Get(_i)),0);
if ((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_lf.Get(_i)))).equals("torch")) { 
_istorch = true;
 };
if ((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_lf.Get(_i)))).equals("auto")) { 
_isauto = true;
 };
 }
};
 } 
       catch (Exception e20) {
			processBA.setLastException(e20); };
// Example: modes off, auto, on give only isauto, so FlashOn runs and _torchon becomes 1; a list
// with only off leaves _torchon at 0.
if (_istorch==true) { 
mostCurrent._cam.FlashTorch();
_torchon = (int) (1);
 }else if(_isauto==true) { 
mostCurrent._cam.FlashOn();
_torchon = (int) (1);
 };
 }else {
mostCurrent._cam.FlashOff();
_torchon = (int) (0);
 };
return "";
}
/**
 * Saves the captured bytes, rotates and stamps the file, tells the media scanner, releases the
 * camera and swaps the capture views for the image with Accept and Retake.
 */
public static String  _cam1_picturetaken(byte[] _data) throws Exception{
RSImageProcessing _rsip = null;
CanvasWrapper.BitmapWrapper _temp = null;
CanvasWrapper.BitmapWrapper _temp2 = null;
String _savedpath = "";
File.OutputStreamWrapper _out = null;
IntentWrapper _in = null;
int _lloop = 0;
int _i = 0;
try {
mostCurrent._auth._logerr("pic taken","Camera");
// The size chosen in _cam1_ready is applied again, together with a JPEG quality of 100.
mostCurrent._cam.PictureSize(_picturewidth,_pictureheight);
mostCurrent._cam.setQuality((int) (100));
// A fixed folder under the external storage root, created when missing.
_savedpath = File.getDirRootExternal()+"/"+"Bubbler"+"/"+"CallaRen"+"/";
File.MakeDir(File.getDirRootExternal(),"Bubbler"+"/"+"CallaRen"+"/");
_out = new File.OutputStreamWrapper();
// The name comes from the current millisecond count, so a second picture gets a new name.
_filename = BA.NumberToString(DateTime.getNow())+".jpg";
// Opened with append false, so any existing file of that name is overwritten.
_out = File.OpenOutput(_savedpath,_filename,false);
_out.WriteBytes(_data,(int) (0),_data.length);
_out.Close();
mostCurrent._auth._logerr("pic written","Camera");
// wait until the file shows up, giving up after 100 checks
_lloop = (int) (0);
while (File.Exists(_savedpath,_filename)==false) {
mostCurrent._auth._logerr("Looping 1","Camera");
_lloop = (int) (_lloop+1);
if (_lloop==100) { 
if (true) break;};
 }
;
// in portrait the captured image is rotated by 90 degrees
if (mostCurrent._activity.getWidth()<mostCurrent._activity.getHeight()) { 
mostCurrent._auth._logerr("rotate image","Camera");
_rsip = new RSImageProcessing();
_temp = new CanvasWrapper.BitmapWrapper();
_temp2 = new CanvasWrapper.BitmapWrapper();
// The saved file is loaded, turned 90 degrees and written back as JPEG quality 90 under the same
// name.
_temp2.Initialize(_savedpath,_filename);
_temp.setObject(_rsip.rotateBitmap((android.graphics.Bitmap)(_temp2.getObject()),(float) (90)));
_out = File.OpenOutput(_savedpath,_filename,false);
_temp.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (90),BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
mostCurrent._auth._logerr("rotate written","Camera");
 };
// The same bounded wait of at most 100 checks follows the rewrite; the code goes on even if the
// file never shows up.
_lloop = (int) (0);
while (File.Exists(_savedpath,_filename)==false) {
mostCurrent._auth._logerr("Looping 2","Camera");
_lloop = (int) (_lloop+1);
if (_lloop==100) { 
if (true) break;};
 }
;
mostCurrent._auth._logerr("write stamp","Camera");
// The date stamp is drawn only when auth._camshowdate is true, and it rewrites the same file.
_stampimage(_savedpath);
mostCurrent._auth._logerr("stamp written","Camera");
_in = new IntentWrapper();
// The scan intent with a file URI asks the media scanner to index the new picture.
_in.Initialize("android.intent.action.MEDIA_SCANNER_SCAN_FILE","file://"+File.Combine(_savedpath,_filename));
Phone.SendBroadcastIntent((android.content.Intent)(_in.getObject()));
mostCurrent._auth._logerr("intent sent","Camera");
// The file name is handed to sendok._picturename.
sendok._picturename = _filename;
Common.ToastMessageShow(BA.ObjectToCharSequence("Image saved"),true);
mostCurrent._cam.Release();
// Setting 0 stops a later resume from reopening the camera while the taken image is shown.
_cameraopen = (int) (0);
mostCurrent._auth._logerr("cam released","Camera");
// The capture views are removed, but _tmppanel stays to hold the review views.
mostCurrent._previewpanel.RemoveView();
mostCurrent._btnsnap.RemoveView();
mostCurrent._torchbutton.RemoveView();
mostCurrent._macrobutton.RemoveView();
mostCurrent._auth._logerr("btns removed","Camera");
_lloop = (int) (0);
while (File.Exists(_savedpath,_filename)==false) {
mostCurrent._auth._logerr("Looping 3","Camera");
_lloop = (int) (_lloop+1);
if (_lloop==100) { 
if (true) break;};
 }
;
mostCurrent._imgfinal.Initialize(mostCurrent.activityBA,"");
mostCurrent._imgfinal.setGravity(Gravity.FILL);
mostCurrent._imgfinal.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(_savedpath,_filename).getObject()));
mostCurrent._auth._logerr("imgfinal init","Camera");
mostCurrent._btnok.Initialize(mostCurrent.activityBA,"btnOK");
mostCurrent._btnok.setText(BA.ObjectToCharSequence("Accept"));
mostCurrent._btntakeanother.Initialize(mostCurrent.activityBA,"btnTakeAnother");
mostCurrent._btntakeanother.setText(BA.ObjectToCharSequence("Retake"));
mostCurrent._auth._logerr("cam btns init","Camera");
_i = 0;
_i = (int) (Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
_i = (int) (Common.PerXToCurrent((float) (100),mostCurrent.activityBA));
_i = (int) (0);
// Landscape places the image from 15% to 85% across with a button height of 15% of the height;
// portrait uses 5% to 95% and 10%, so a 1000-px height gives 150 or 100 px buttons.
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
_i = (int) (Common.PerYToCurrent((float) (15),mostCurrent.activityBA));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._imgfinal.getObject()),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
 }else {
_i = (int) (Common.PerYToCurrent((float) (10),mostCurrent.activityBA));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._imgfinal.getObject()),Common.PerXToCurrent((float) (5),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (90),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
 };
mostCurrent._auth._logerr("img view add","Camera");
// Both buttons sit 85% down and are 25% wide, at 15% and 60% across.
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._btnok.getObject()),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),_i);
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._btntakeanother.getObject()),Common.PerXToCurrent((float) (60),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),_i);
mostCurrent._auth._logerr("btn add","Camera");
 } 
       catch (Exception e139) {
			// On any failure the stream is closed if it is open, the error is shown and logged,
			// and the orientation is set from auth._orientation, parsed as a double and cut to
			// int.
			processBA.setLastException(e139);
if (_out!=null && _out.IsInitialized()) { 
_out.Close();};
Common.ToastMessageShow(BA.ObjectToCharSequence("An error with the camera occurred2."),true);
mostCurrent._auth._logerr(Common.LastException(mostCurrent.activityBA).getMessage(),"Camera2");
Phone.SetScreenOrientation(processBA,(int)(Double.parseDouble(mostCurrent._auth._orientation)));
 };
return "";
}
public static String  _cam1_ready(boolean _success) throws Exception{
int _nsizes = 0;
int _i = 0;
List _lf = null;
try {
// The timer is started before success is checked, and _cameraopen becomes 1 even when the camera
// failed to open.
mostCurrent._focustimer.Initialize(processBA,"FocusTimer",(long) (3000));
mostCurrent._focustimer.setEnabled(true);
_cameraopen = (int) (1);
mostCurrent._auth._logerr("In ready","Camera");
if (_success) { 
mostCurrent._auth._logerr("Success","Camera");
// The camera orientation follows the activity's aspect; an error there is only recorded.
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
mostCurrent._auth._logerr("In landscape","Camera");
try {
mostCurrent._cam.OriLandscape();
 } 
       catch (Exception e18) {
			processBA.setLastException(e18); };
 }else {
mostCurrent._auth._logerr("In Portrait","Camera");
try {
mostCurrent._cam.OriPortrait();
 } 
       catch (Exception e22) {
			processBA.setLastException(e22); };
 };
_nsizes = 0;
mostCurrent._auth._logerr("Before Pic Size","Camera");
_nsizes = mostCurrent._cam.getSupportedPictureSize();
mostCurrent._auth._logerr("After Pic Size","Camera");
// Both start at 100000 so the first size always passes. Example: heights 1080, 720 and 480 at 640
// wide stop at 480x640; with 240x320 before 480x640 the result is 240x320. With no sizes,
// 100000x100000 is passed on.
_pictureheight = (int) (100000);
_picturewidth = (int) (100000);
// keep the smallest height seen so far, stopping once 640x480 is reached
{
final int step39 = 1;
final int limit39 = (int) (_nsizes-1);
_i = (int) (0) ;
for (;_i <= limit39 ;_i = _i + step39 ) {
Common.LogImpl("121823527",BA.NumberToString(mostCurrent._cam.getSupportedPictureSizeHeight(_i))+" x "+BA.NumberToString(mostCurrent._cam.getSupportedPictureSizeWidth(_i)),0);
mostCurrent._auth._logerr(BA.NumberToString(mostCurrent._cam.getSupportedPictureSizeHeight(_i))+" x "+BA.NumberToString(mostCurrent._cam.getSupportedPictureSizeWidth(_i)),"Camera");
if (mostCurrent._cam.getSupportedPictureSizeHeight(_i)<=_pictureheight) { 
_pictureheight = (int) (mostCurrent._cam.getSupportedPictureSizeHeight(_i));
_picturewidth = (int) (mostCurrent._cam.getSupportedPictureSizeWidth(_i));
 };
if (_pictureheight==480 && _picturewidth==640) { 
if (true) break;};
 }
};
mostCurrent._auth._logerr("Pic Size loop done","Camera");
mostCurrent._auth._logerr(BA.NumberToString(_pictureheight)+"x"+BA.NumberToString(_picturewidth),"Camera");
mostCurrent._cam.PictureSize(_picturewidth,_pictureheight);
mostCurrent._cam.StartPreview();
_lf = new List();
_lf.setObject((java.util.List)(mostCurrent._cam.getSupportedFocusMode()));
_lf.getSize();
// While macro is off the focus list is scanned; while it is on, MACRO is set and the scan is
// skipped, so _macrosupported keeps its earlier value.
if (_macroon==0) { 
{
final int step58 = 1;
final int limit58 = (int) (_lf.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit58 ;_i = _i + step58 ) {
Common.LogImpl("121823548",BA.ObjectToString(_lf.Get(_i)),0);
// Each mode string goes through s._lcase before it is compared, so the comparisons are against
// "auto" and "macro" in lower case. If the list holds "auto" several times, AUTO is set once
// per match.
if ((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_lf.Get(_i)))).equals("auto")) { 
mostCurrent._cam.setFocusMode("AUTO");
 }else if((s._lcase(mostCurrent.activityBA,BA.ObjectToString(_lf.Get(_i)))).equals("macro")) { 
_macrosupported = (int) (1);
 };
 }
};
 }else {
mostCurrent._cam.setFocusMode("MACRO");
 };
// The macro button is removed when no macro mode was found.
if (_macrosupported==0) { 
mostCurrent._macrobutton.RemoveView();
 };
 }else {
// When opening failed only a toast is shown; the timer and _cameraopen were already set.
Common.ToastMessageShow(BA.ObjectToCharSequence("Cannot open camera."),true);
 };
mostCurrent._auth._logerr("Ready done","Camera");
 } 
       catch (Exception e71) {
			processBA.setLastException(e71);
Common.ToastMessageShow(BA.ObjectToCharSequence("An error with the camera occurred."),true);
mostCurrent._auth._logerr(Common.LastException(mostCurrent.activityBA).getMessage(),"Camera");
 };
// a camera without any flash mode gets no torch button
try {
_lf = new List();
_lf.setObject((java.util.List)(mostCurrent._cam.getSupportedFlashMode()));
// Get(0) throws when the list is empty, and the catch then removes the torch button.
BA.ObjectToString(_lf.Get((int) (0)));
 } 
       catch (Exception e86) {
			processBA.setLastException(e86);
mostCurrent._torchbutton.RemoveView();
 };
return "";
}
/**
 * Applies MACRO again while macro is on, or AUTO when macro is supported but off; with no macro
 * support it changes nothing.
 */
public static String  _focustimer_tick() throws Exception{
if (_macroon==1) { 
mostCurrent._cam.setFocusMode("MACRO");
 }else if(_macrosupported==1) { 
mostCurrent._cam.setFocusMode("AUTO");
 };
return "";
}
/**
 * Runs on each create: gives this instance fresh wrappers and resets the flags, paths and file
 * name.
 */
public static String  _globals() throws Exception{
mostCurrent._auth = new authorization();
mostCurrent._cam = new ACL();
mostCurrent._timer1 = new Timer();
mostCurrent._timer2 = new Timer();
_pictureheight = 0;
_picturewidth = 0;
_cameraopen = 0;
_savedpath = "";
mostCurrent._tmppanel = new PanelWrapper();
mostCurrent._previewpanel = new PanelWrapper();
mostCurrent._btnsnap = new ButtonWrapper();
mostCurrent._imgfinal = new ImageViewWrapper();
mostCurrent._btnok = new ButtonWrapper();
mostCurrent._btntakeanother = new ButtonWrapper();
_temppath = "";
_torchon = 0;
_macroon = 0;
_macrosupported = 0;
mostCurrent._torchbutton = new ImageViewWrapper();
mostCurrent._macrobutton = new ImageViewWrapper();
mostCurrent._focustimer = new Timer();
_filename = "";
return "";
}
public static String  _process_globals() throws Exception{
// The wake state is created once per process, apart from the per-instance globals.
_wakestate = new Phone.PhoneWakeState();
return "";
}
/**
 * Builds the capture screen: resets the flash and macro flags, sets up buttons and panels, lays
 * them out by orientation and opens the camera, whose readiness arrives in _cam1_ready. Any error
 * is only logged.
 */
public static String  _initviews() throws Exception{
int _macrox = 0;
try {
mostCurrent._auth._logerr("Camera icon clicked","Camera");
mostCurrent._btnsnap.Initialize(mostCurrent.activityBA,"btnSnap");
mostCurrent._btnsnap.setText(BA.ObjectToCharSequence("Take Picture"));
mostCurrent._previewpanel.Initialize(mostCurrent.activityBA,"pnlPreview");
mostCurrent._tmppanel.Initialize(mostCurrent.activityBA,"pnltmp");
mostCurrent._tmppanel.setColor(Colors.Gray);
mostCurrent._auth._logerr("Camera panel init","Camera");
_macroon = (int) (0);
_macrosupported = (int) (0);
_torchon = (int) (0);
// The torch and macro wrappers are initialized once and reused, so a retake adds the same views
// back after they were removed.
if (mostCurrent._torchbutton.IsInitialized()==false) {
mostCurrent._torchbutton.Initialize(mostCurrent.activityBA,"btnTorch");
 };
if (mostCurrent._macrobutton.IsInitialized()==false) {
mostCurrent._macrobutton.Initialize(mostCurrent.activityBA,"btnMacro");
 };
mostCurrent._torchbutton.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"ktip.png").getObject()));
mostCurrent._macrobutton.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(File.getDirAssets(),"macro.png").getObject()));
// 100% of the width less 77 px places the 70-px macro button 7 px from the right edge; a 1080-px
// width gives x 1003.
_macrox = (int) (Common.PerXToCurrent((float) (100),mostCurrent.activityBA)-77);
// Landscape puts the small buttons 80% down and the preview 15% to 85% across; portrait uses 85%
// down and 5% to 95%. The preview top is 15 px and its height 80%.
if (mostCurrent._activity.getWidth()>mostCurrent._activity.getHeight()) { 
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._torchbutton.getObject()),(int) (2),Common.PerYToCurrent((float) (80),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._macrobutton.getObject()),_macrox,Common.PerYToCurrent((float) (80),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._btnsnap.getObject()),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (50),mostCurrent.activityBA),(int) (60));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._previewpanel.getObject()),Common.PerXToCurrent((float) (15),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (70),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._tmppanel.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
 }else {
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._torchbutton.getObject()),(int) (2),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._macrobutton.getObject()),_macrox,Common.PerYToCurrent((float) (85),mostCurrent.activityBA),(int) (70),(int) (70));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._btnsnap.getObject()),Common.PerXToCurrent((float) (25),mostCurrent.activityBA),Common.PerYToCurrent((float) (85),mostCurrent.activityBA),Common.PerXToCurrent((float) (50),mostCurrent.activityBA),(int) (60));
mostCurrent._tmppanel.AddView((android.view.View)(mostCurrent._previewpanel.getObject()),Common.PerXToCurrent((float) (5),mostCurrent.activityBA),(int) (15),Common.PerXToCurrent((float) (90),mostCurrent.activityBA),Common.PerYToCurrent((float) (80),mostCurrent.activityBA));
mostCurrent._activity.AddView((android.view.View)(mostCurrent._tmppanel.getObject()),(int) (0),(int) (0),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),Common.PerYToCurrent((float) (100),mostCurrent.activityBA));
 };
mostCurrent._auth._logerr("Camera activity addview success","Camera");
// The prefix cam1 links the camera to _cam1_ready and _cam1_picturetaken.
mostCurrent._cam.Initialize(mostCurrent.activityBA,(java.lang.Object)(mostCurrent._previewpanel.getObject()),"cam1");
mostCurrent._auth._logerr("Camera initialized","Camera");
 } 
       catch (Exception e69) {
			processBA.setLastException(e69);
mostCurrent._auth._logerr("Catch Err-"+Common.LastException(mostCurrent.activityBA).getMessage(),"Camera");
Common.LogImpl("121561399","Catch Err-"+Common.LastException(mostCurrent.activityBA).getMessage(),0);
 };
return "";
}
/**
 * Loads the file named by _filename in the given folder, draws it turned 90 degrees into a canvas
 * of the same width and height and writes it back as JPEG quality 90.
 */
public static String  _rotate(String _fpath) throws Exception{
CanvasWrapper.BitmapWrapper _ab = null;
CanvasWrapper _ca = null;
CanvasWrapper.BitmapWrapper _abr = null;
CanvasWrapper.RectWrapper _writeRect = null;
File.OutputStreamWrapper _out = null;
mostCurrent._auth._logerr("In rotate","Camera");
_ab = new CanvasWrapper.BitmapWrapper();
_ca = new CanvasWrapper();
_ab.Initialize(_fpath,_filename);
_abr = new CanvasWrapper.BitmapWrapper();
_abr.InitializeMutable(_ab.getWidth(),_ab.getHeight());
_ca.Initialize2((android.graphics.Bitmap)(_abr.getObject()));
_writeRect = new CanvasWrapper.RectWrapper();
_writeRect.Initialize((int) (0),(int) (0),_ab.getWidth(),_ab.getHeight());
_ca.DrawBitmapRotated((android.graphics.Bitmap)(_ab.getObject()),(Rect)(Common.Null),(Rect)(_writeRect.getObject()),(float) (90));
_out = new File.OutputStreamWrapper();
_out = File.OpenOutput(_fpath,_filename,false);
_ca.getBitmap().WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (90),BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
mostCurrent._auth._logerr("Rotate done","Camera");
return "";
 }
/**
 * When auth._camshowdate is true, copies the picture to a mutable bitmap, draws the date and time
 * and rewrites the file as JPEG quality 100; otherwise the file is left as it is.
 */
public static String  _stampimage(String _path) throws Exception{
CanvasWrapper.BitmapWrapper _ba = null;
CanvasWrapper.BitmapWrapper _ba2 = null;
CanvasWrapper _c = null;
File.OutputStreamWrapper _out = null;
String _stamp = "";
CanvasWrapper.RectWrapper _targetrect = null;
if (mostCurrent._auth._camshowdate==true) {
_ba2 = new CanvasWrapper.BitmapWrapper();
_ba = new CanvasWrapper.BitmapWrapper();
_c = new CanvasWrapper();
_out = new File.OutputStreamWrapper();
_stamp = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_ba2.Initialize(_path,_filename);
_ba.InitializeMutable(_ba2.getWidth(),_ba2.getHeight());
_c.Initialize2((android.graphics.Bitmap)(_ba.getObject()));
_targetrect = new CanvasWrapper.RectWrapper();
_targetrect.Initialize((int) (0),(int) (0),_ba2.getWidth(),_ba2.getHeight());
_c.DrawBitmap((android.graphics.Bitmap)(_ba2.getObject()),(Rect)(Common.Null),(Rect)(_targetrect.getObject()));
// date and time in the lower right corner
_c.DrawText(mostCurrent.activityBA,_stamp,(float) (_ba2.getWidth()-20),(float) (_ba2.getHeight()-20),TypefaceWrapper.DEFAULT_BOLD,(float) (15),Colors.ARGB((int) (255),(int) (255),(int) (154),(int) (53)),BA.getEnumFromString(Paint.Align.class,"RIGHT"));
_out = File.OpenOutput(_path,_filename,false);
_c.getBitmap().WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
};
return "";
}
/**
 * Writes a magenta watermark of the date and time between x characters onto the picture named by
 * _filename and rewrites it as JPEG quality 100.
 */
public static String  _stampimage2(String _photopath) throws Exception{
RSImageEffects _rsem = null;
CanvasWrapper.BitmapWrapper _temp = null;
CanvasWrapper.BitmapWrapper _temp2 = null;
String _stamp = "";
File.OutputStreamWrapper _out = null;
_rsem = new RSImageEffects();
_temp2 = new CanvasWrapper.BitmapWrapper();
_temp = new CanvasWrapper.BitmapWrapper();
_out = new File.OutputStreamWrapper();
_stamp = "x"+DateTime.Date(DateTime.getNow())+DateTime.Time(DateTime.getNow())+"x";
_temp2.Initialize(_photopath,_filename);
// The position comes from 90% of the screen width and height, not from the picture's own size.
_temp.setObject(_rsem.Watermark((android.graphics.Bitmap)(_temp2.getObject()),_stamp,(float) (Common.PerXToCurrent((float) (90),mostCurrent.activityBA)),(float) (Common.PerYToCurrent((float) (90),mostCurrent.activityBA)),Colors.Magenta,(int) (0),(int) (20),false));
_out = File.OpenOutput(_photopath,_filename,false);
_temp.WriteToStream((java.io.OutputStream)(_out.getObject()),(int) (100),BA.getEnumFromString(Bitmap.CompressFormat.class,"JPEG"));
_out.Close();
return "";
}
}
