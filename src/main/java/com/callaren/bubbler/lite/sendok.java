/*
 * Runs the send-message screen. The user types text, then taps a category image, the OK or custom
 * image or the send button, or picks a spinner entry. Each path escapes the text, stores any
 * pending picture name in a database table, queues an email of the picture with the SMTP service
 * and queues a typed message with the message service. Lifecycle methods at the top forward events
 * to processBA under lower-case names that match the static underscore methods lower down, for
 * example activity_create and _activity_create. Static mostCurrent, processBA and _picturename
 * carry state across instances and callbacks. Two timers undo the darkened icons and clear the
 * text after a send.
 */
package com.callaren.bubbler.lite;

import android.app.Activity;
import android.content.Intent;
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
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.ViewWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps one live instance through mostCurrent; onCreate finishes an older paused instance held in
 * previousOne, so the static handlers act on the visible screen.
 */
public class sendok extends Activity implements B4AActivity{
	/**
	 * Set in onCreate and onResume and cleared in onPause, so it is null while the screen is
	 * paused; every static underscore method reaches its widgets through it and assumes it is
	 * non-null.
	 */
	public static sendok mostCurrent;
	/**
	 * Reset in each onCreate and set by WaitForLayout once the layout has a width, so the setup in
	 * afterFirstLayout() runs once per created instance.
	 */
	static boolean afterFirstLayout;
	/**
	 * True until the first activity_create in this process has been raised; it is passed as the
	 * firsttime argument and, in shell mode, decides whether SHELL is raised.
	 */
	static boolean isFirst = true;
    private static boolean processGlobalsRun = false;
	BALayout layout;
	/**
	 * Built by the first onCreate in the process and reused by later instances; that same branch
	 * also sets the device scale from the display density.
	 */
	public static BA processBA;
    BA activityBA;
    ActivityWrapper _activity;
    java.util.ArrayList<B4AMenuItem> menuItems;
	public static final boolean fullScreen = false;
	public static final boolean includeTitle = true;
    /**
     * Set in onPause when the screen is hidden but not finishing, and cleared in onDestroy; the
     * next onCreate finishes that old instance if it is still reachable.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * Looked up on the first key press and cached for this instance; null means it has not been
     * checked yet.
     */
    private Boolean onKeySubExist = null;
    private Boolean onKeyUpSubExist = null;
    /**
     * A non-empty value means a picture waits to be attached to the next message; every send path
     * clears it afterwards.
     */
    public static String _picturename = "";
public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.EditTextWrapper _txtmsg = null;
public com.callaren.bubbler.lite.authorization _authorization = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnllist = null;
public anywheresoftware.b4a.objects.PanelWrapper _pnlbuttons = null;
public anywheresoftware.b4a.objects.SpinnerWrapper _spinner1 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgbonus = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview2 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview3 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview4 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview5 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imageview6 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgcustom = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgok = null;
public xvs.ACL.ACL _acl = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsend = null;
public anywheresoftware.b4a.objects.ButtonWrapper _btnsnap = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel1 = null;
public anywheresoftware.b4a.objects.PanelWrapper _panel2 = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgpaperclip = null;
public anywheresoftware.b4a.objects.ImageViewWrapper _imgcamera = null;
/**
 * Fires TimerDark after a category, OK or custom tap to bring back the normal icons; it is stopped
 * in _activity_pause.
 */
public anywheresoftware.b4a.objects.Timer _darktimer = null;
/**
 * Fires TimerList after a spinner send; _startlisttimer sets it up.
 */
public anywheresoftware.b4a.objects.Timer _listtimer = null;
public anywheresoftware.b4a.objects.ScrollViewWrapper _scrollview1 = null;
public com.callaren.bubbler.lite.main _main = null;
public com.callaren.bubbler.lite.httputils2service _httputils2service = null;
public com.callaren.bubbler.lite.settings _settings = null;
public com.callaren.bubbler.lite.spotwallaservice _spotwallaservice = null;
public com.callaren.bubbler.lite.settingsuser _settingsuser = null;
public com.callaren.bubbler.lite.settingsdevices _settingsdevices = null;
public com.callaren.bubbler.lite.settingsadvanced _settingsadvanced = null;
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
public com.callaren.bubbler.lite.s _shelper = null;
public com.callaren.bubbler.lite.camera _camera = null;
public com.callaren.bubbler.lite.smtpservice _smtpservice = null;
public com.callaren.bubbler.lite.settingscamera _settingscamera = null;
public com.callaren.bubbler.lite.settingscamerageneral _settingscamerageneral = null;
public com.callaren.bubbler.lite.camera2 _camera2 = null;
public com.callaren.bubbler.lite.bubblergpsauto _bubblergpsauto = null;
public com.callaren.bubbler.lite.camera3 _camera3 = null;
public com.callaren.bubbler.lite.camera4 _camera4 = null;
public com.callaren.bubbler.lite.cameratest _cameratest = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
		if (processBA == null) {
			processBA = new BA(this.getApplicationContext(), null, null, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.sendok");
			processBA.loadHtSubs(this.getClass());
	        float deviceScale = getApplicationContext().getResources().getDisplayMetrics().density;
	        BALayout.setDeviceScale(deviceScale);
		}
		else if (previousOne != null) {
			Activity p = previousOne.get();
			if (p != null && p != this) {
                BA.LogInfo("Killing previous instance (sendok).");
				p.finish();
			}
		}
        // Kept paused here and unpaused only in afterFirstLayout or ResumeMessage, once the widget
        // wrappers exist.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // The old screen reference is dropped until afterFirstLayout stores a weak reference to
        // this instance's activityBA.
        processBA.sharedProcessBA.activityBA = null;
		layout = new BALayout(this);
		setContentView(layout);
		// Reset so WaitForLayout runs the setup for this new instance even if an earlier instance
		// already completed it.
		afterFirstLayout = false;
        // The delayed post of wl happens only when startFromActivity returns true; wl is handed to
        // that call either way.
        WaitForLayout wl = new WaitForLayout();
        // the layout is created once the view has a size
        if (ServiceHelper.StarterHelper.startFromActivity(processBA, wl, true))
		    BA.handler.postDelayed(wl, 5);
	}

	/**
	 * Polls every 5 ms until the current layout reports a non-zero width, then copies the measured
	 * size into the layout params and runs afterFirstLayout. It stops without action when setup is
	 * already done or mostCurrent is null.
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
			// Copying the measured height and width into the layout params fixes the layout at the
			// size it first received.
			mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
			mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
			afterFirstLayout = true;
			mostCurrent.afterFirstLayout();
		}
	}

	/**
	 * Builds this screen's activityBA and _activity wrapper, runs the process and screen globals,
	 * then raises activity_create and activity_resume in that order. The globals must come first
	 * because _activity_create calls methods on _pnllist, _pnlbuttons and _spinner1, which
	 * _globals creates.
	 */
	private void afterFirstLayout() {
        // A newer instance may have become mostCurrent while the layout was pending; only the
        // current one carries on.
        if (this != mostCurrent)
			return;
		activityBA = new BA(this, layout, processBA, "com.callaren.bubbler.lite", "com.callaren.bubbler.lite.sendok");
        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode SHELL is raised once per process and CREATE on every creation, after which
        // _activity is rebuilt for the shell.
        if (BA.isShellModeRuntimeCheck(processBA)) {
			if (isFirst)
				processBA.raiseEvent2(null, true, "SHELL", false);
			processBA.raiseEvent2(null, true, "CREATE", true, "com.callaren.bubbler.lite.sendok", processBA, activityBA, _activity, Common.Density, mostCurrent);
			_activity.reinitializeForShell(activityBA, "activity");
		}
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (sendok) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
		// Cleared after the first create, so any later re-creation in this process passes
		// firsttime as false.
		isFirst = false;
		// Checked again because mostCurrent may have changed while activity_create ran; only the
		// current instance is resumed.
		if (this != mostCurrent)
			return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (sendok) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // On API 11 and later invalidateOptionsMenu is called by reflection, so the system builds
        // the menu again from items collected during create; failures are only printed.
        if (Build.VERSION.SDK_INT >= 11) {
			try {
				Activity.class.getMethod("invalidateOptionsMenu").invoke(this,(Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Collects items lazily; they reach the Android menu only when onCreateOptionsMenu runs.
	 */
	public void addMenuItem(B4AMenuItem item) {
		if (menuItems == null)
			menuItems = new ArrayList<B4AMenuItem>();
		menuItems.add(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        try {
            // The action bar home button is enabled by reflection only when
            // activity_actionbarhomeclick exists; onOptionsItemSelected then turns
            // android.R.id.home into that event.
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                    getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A hook that returns true takes over menu creation entirely.
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
		// With no collected items, returning false shows no menu.
		if (menuItems == null)
			return false;
		for (B4AMenuItem bmi : menuItems) {
			android.view.MenuItem mi = menu.add(bmi.title);
			if (bmi.drawable != null)
				mi.setIcon(bmi.drawable);
            if (Build.VERSION.SDK_INT >= 11) {
				try {
                    // Only items flagged addToBar are pushed to the action bar, by reflection on
                    // API 11 and later.
                    if (bmi.addToBar) {
				        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi, 1);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The event name is lower-cased, so an item whose eventName is Save raises save_click.
			mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
		}

		return true;
	}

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
        // Always returns true, so the menu is shown after the prepare hook has run.
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // The existence check skips raising the event when no handler exists.
       if (processBA.subExists("activity_windowfocuschanged"))
           processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

	/**
	 * Raises eventName_click with the item title passed along, and always reports the click as
	 * handled.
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
		return sendok.class;
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // A hook that returns true consumes the key before any keypress handling.
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
		if (onKeySubExist == null)
			onKeySubExist = processBA.subExists("activity_keypress");
		// On API 18 and later the back key is handled on a later handler turn instead of inside
		// onKeyDown; other keys are handled at once and fall through to the default only when
		// runDirectly returns false.
		if (onKeySubExist) {
			if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT >= 18) {
				HandleKeyDelayed hk = new HandleKeyDelayed();
				hk.kc = keyCode;
				BA.handler.post(hk);
				// Back is reported consumed at once; the posted runnable later decides whether to
				// finish.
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
		 * A null or true result from activity_keypress means consumed. A false result for back
		 * finishes the screen and returns true; for other keys it returns false, so onKeyDown
		 * passes the key on. Example: back with the handler returning false calls finish().
		 */
		public boolean runDirectly(int keyCode) {
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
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
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
		if (onKeyUpSubExist == null)
			onKeyUpSubExist = processBA.subExists("activity_keyup");
		if (onKeyUpSubExist) {
			// Same rule as key down: a null or true result from activity_keyup consumes the key.
			Boolean res = (Boolean)processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
			if (res == null || res == true)
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent.
		this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
	}

    @Override
	public void onPause() {
		super.onPause();
        // _activity is null when onPause arrives before afterFirstLayout has run, so there is
        // nothing to pause yet.
        if (_activity == null)
            return;
        if (this != mostCurrent)
			return;
		Msgbox.dismiss(true);
        // isFinishing separates closing the screen from just hiding it, and it becomes the
        // userclosed argument of activity_pause.
        BA.LogInfo("** Activity (sendok) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        processBA.setActivityPaused(true);
        // From here until onResume sets it again, mostCurrent is null for every static handler.
        mostCurrent = null;
        // Only a screen that may come back is remembered; a finishing one is left to be destroyed.
        if (!activityBA.activity.isFinishing())
			previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
		// Clearing previousOne stops a later onCreate from finishing a screen that is already
		// destroyed.
		previousOne = null;
        processBA.runHook("ondestroy", this, null);
	}

    @Override
	public void onResume() {
		super.onResume();
        mostCurrent = this;
        Msgbox.isDismissing = false;
        // activityBA is null on the first resume after onCreate, where afterFirstLayout raises
        // activity_resume itself; later resumes post a ResumeMessage instead.
        if (activityBA != null) {
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
	}

    /**
     * Holds the resumed screen weakly and raises activity_resume on a later handler turn only if
     * that screen is still mostCurrent, so a pause in between cancels it; the test is repeated
     * after unpausing.
     */
    private static class ResumeMessage implements Runnable {
    	private final WeakReference<Activity> activity;
    	public ResumeMessage(Activity activity) {
    		this.activity = new WeakReference<Activity>(activity);
    	}
		public void run() {
            sendok mc = mostCurrent;
			if (mc == null || mc != activity.get())
				return;
			processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (sendok) Resume **");
            if (mc != mostCurrent)
                return;
		    processBA.raiseEvent(mc._activity, "activity_resume", (Object[])null);
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	      android.content.Intent data) {
		// The result goes to processBA first and to the hook afterwards; the hook receives the two
		// codes but not the data intent.
		processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
	}

	/**
	 * The globals event name matches _globals below, which creates fresh widget wrappers on
	 * mostCurrent.
	 */
	private static void initializeGlobals() {
		processBA.raiseEvent2(null, true, "globals", false, (Object[])null);
	}

    /**
     * Raises activity_permissionresult once per permission with its name and whether its result
     * equals PackageManager.PERMISSION_GRANTED, which is 0; grantResults is read at the same
     * index, so both arrays must be the same length.
     */
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults) {
        for (int i = 0;i < permissions.length;i++) {
            Object[] args = new Object[] {permissions[i], grantResults[i] == 0};
            processBA.raiseEventFromDifferentThread(null,null, 0, "activity_permissionresult", true, args);
        }
    }

/**
 * Loads SendOKLand when the device layout is wider than tall and SendOK otherwise, sets the title
 * and initialises authorization, then locks the orientation and chooses the button panel or a
 * spinner list from the authorization settings.
 */
public static String  _activity_create(boolean _firsttime) throws Exception{
anywheresoftware.b4a.phone.Phone _ophone = null;
anywheresoftware.b4a.objects.LabelWrapper _tmp = null;
 // landscape screens get their own layout
if (Common.GetDeviceLayoutValues(mostCurrent.activityBA).Width>Common.GetDeviceLayoutValues(mostCurrent.activityBA).Height) {
mostCurrent._activity.LoadLayout("SendOKLand",mostCurrent.activityBA);
 }else {
mostCurrent._activity.LoadLayout("SendOK",mostCurrent.activityBA);
 };
mostCurrent._activity.setTitle(BA.ObjectToCharSequence("Send Message"));
mostCurrent._authorization._initialize(processBA);
_ophone = new anywheresoftware.b4a.phone.Phone();
// _orientation is a string parsed as a double and cast to int, so "1" gives 1 and "1.0" also gives
// 1; a non-numeric value throws NumberFormatException and aborts create.
_ophone.SetScreenOrientation(processBA,(int)(Double.parseDouble(mostCurrent._authorization._orientation)));
 // layout 1 shows the category buttons, anything else a spinner list
if (mostCurrent._authorization._msglayout==1) { 
mostCurrent._pnllist.setVisible(Common.False);
mostCurrent._pnlbuttons.setVisible(Common.True);
 }else {
// The label and spinner are added in code: the label at x 10, 5% down, full width and 30 high; the
// spinner at x 0, 10% down, full width and 75 high.
_tmp = new anywheresoftware.b4a.objects.LabelWrapper();
_tmp.Initialize(mostCurrent.activityBA,"");
_tmp.setText(BA.ObjectToCharSequence("Choose Category"));
mostCurrent._spinner1.Initialize(mostCurrent.activityBA,"SpinnerClick");
mostCurrent._pnllist.AddView((android.view.View)(_tmp.getObject()),(int) (10),Common.PerYToCurrent((float) (5),mostCurrent.activityBA),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (30));
// Picking one of these entries raises SpinnerClick_ItemClick, handled by _spinnerclick_itemclick,
// which maps the names to type codes.
mostCurrent._spinner1.AddAll(Common.ArrayToList(new String[]{"Food","Fuel","Rest","Sightseeing","Ooops","Bonus"}));
mostCurrent._pnllist.AddView((android.view.View)(mostCurrent._spinner1.getObject()),(int) (0),Common.PerYToCurrent((float) (10),mostCurrent.activityBA),Common.PerXToCurrent((float) (100),mostCurrent.activityBA),(int) (75));
mostCurrent._pnlbuttons.setVisible(Common.False);
mostCurrent._pnllist.setVisible(Common.True);
 };
return "";
}
/**
 * Both timers are stopped so that no tick restores icons or clears text while the screen is
 * paused.
 */
public static String  _activity_pause(boolean _userclosed) throws Exception{
mostCurrent._darktimer.setEnabled(Common.False);
mostCurrent._listtimer.setEnabled(Common.False);
return "";
}
public static String  _activity_resume() throws Exception{
// A non-empty _picturename on resume means a picture is waiting; the paperclip shows it and the
// toast asks the user to pick a message.
if ((_picturename).equals("") == false) { 
mostCurrent._imgpaperclip.setVisible(Common.True);
Common.ToastMessageShow(BA.ObjectToCharSequence("Click a message to send your picture to SpotWalla."),Common.True);
 };
return "";
}
/**
 * Sends the typed text as an O message, then clears the text box, stores the picture name and
 * clears it. _savesentpicture must run before _picturename is reset, because it reads the name.
 */
public static String  _btnsend_click() throws Exception{
String _msg = "";
// Message text is escaped with _convertsinglequote before it is handed to the services.
_msg = mostCurrent._authorization._convertsinglequote(mostCurrent._txtmsg.getText());
// The email with the picture is queued whether or not the message below can be queued.
if ((_picturename).equals("") == false) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._smtpservice.getObject()),"SendEmail",(Object)(_picturename),(Object)(_msg));
 };
// The message is queued only while MessageService reports paused; otherwise the user is asked to
// retry, and the text and picture are still cleared below.
if ((Common.IsPaused(processBA,"MessageService"))) { 
// The payload joins text and picture name with |, so "Lunch stop" with pic1.jpg gives "Lunch
// stop|pic1.jpg", and with no picture "Lunch stop|".
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._messageservice.getObject()),"SendMessage",(Object)("O"),(Object)(_msg+"|"+_picturename));
Common.ToastMessageShow(BA.ObjectToCharSequence("OK message queued for sending."),Common.True);
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to send message.  Please wait until previous message completes and send again."),Common.True);
 };
mostCurrent._txtmsg.setText(BA.ObjectToCharSequence(""));
_savesentpicture();
_picturename = "";
return "";
}
/**
 * Must run before _activity_create, because that method calls methods on the panels and spinner
 * created here; each run replaces the wrappers on mostCurrent with new objects.
 */
public static String  _globals() throws Exception{
mostCurrent._txtmsg = new anywheresoftware.b4a.objects.EditTextWrapper();
mostCurrent._authorization = new com.callaren.bubbler.lite.authorization();
mostCurrent._pnllist = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._pnlbuttons = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._spinner1 = new anywheresoftware.b4a.objects.SpinnerWrapper();
mostCurrent._imgbonus = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imageview2 = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imageview3 = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imageview4 = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imageview5 = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imageview6 = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imgcustom = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imgok = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._acl = new xvs.ACL.ACL();
mostCurrent._btnsend = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._btnsnap = new anywheresoftware.b4a.objects.ButtonWrapper();
mostCurrent._panel1 = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._panel2 = new anywheresoftware.b4a.objects.PanelWrapper();
mostCurrent._imgpaperclip = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._imgcamera = new anywheresoftware.b4a.objects.ImageViewWrapper();
mostCurrent._darktimer = new anywheresoftware.b4a.objects.Timer();
mostCurrent._listtimer = new anywheresoftware.b4a.objects.Timer();
mostCurrent._scrollview1 = new anywheresoftware.b4a.objects.ScrollViewWrapper();
return "";
}

/**
 * Calls initializeProcessGlobals on the main class by reflection, finding it by package name; any
 * failure, including a missing method, is rethrown unchecked and stops the screen setup.
 */
public static void initializeProcessGlobals() {
		try {
	        Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null, (Object[]) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
}
/**
 * Shared handler for the six category images. The tapped view's tag picks the type code, that icon
 * is swapped for its dark version, and the dark timer is started so that TimerDark restores it
 * 5000 ms later; the text is then sent like the other handlers do.
 */
public static String  _img_click() throws Exception{
anywheresoftware.b4a.objects.ImageViewWrapper _img = null;
String _tmp = "";
String _msgtype = "";
String _msg = "";
_img = new anywheresoftware.b4a.objects.ImageViewWrapper();
_img.setObject((android.widget.ImageView)(Common.Sender(mostCurrent.activityBA)));
_tmp = BA.ObjectToString(_img.getTag());
// Stopped first so that a tap during a running dark period starts the interval over.
mostCurrent._darktimer.setEnabled(Common.False);
 // the image tag selects the category code and its darkened icon
switch (BA.switchObjectToInt(mostCurrent._shelper._lcase(mostCurrent.activityBA,_tmp),"bonus","food","fuel","rest","sightseeing","ooops")) {
// Tag bonus maps to B, food to F, fuel to G, rest to H, sightseeing to S and ooops to P; any other
// tag sends N without darkening an icon or starting the timer.
case 0: {
_msgtype = "B";
mostCurrent._imgbonus.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"flag2dark.png").getObject()));
_startdarktimer();
 break; }
case 1: {
_msgtype = "F";
mostCurrent._imageview2.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"food2dark.png").getObject()));
_startdarktimer();
 break; }
case 2: {
_msgtype = "G";
mostCurrent._imageview3.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"fuel2dark.png").getObject()));
_startdarktimer();
 break; }
case 3: {
_msgtype = "H";
mostCurrent._imageview4.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"hotel2dark.png").getObject()));
_startdarktimer();
 break; }
case 4: {
_msgtype = "S";
mostCurrent._imageview5.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"binocularsdark.png").getObject()));
_startdarktimer();
 break; }
case 5: {
_msgtype = "P";
mostCurrent._imageview6.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"cop2dark.png").getObject()));
_startdarktimer();
 break; }
default: {
_msgtype = "N";
 break; }
}
;
// Unlike _btnsend_click, the picture row is written before the message is sent.
_savesentpicture();
// The text is not trimmed here, while the OK and custom handlers trim it.
_msg = mostCurrent._authorization._convertsinglequote(mostCurrent._txtmsg.getText());
if ((_picturename).equals("") == false) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._smtpservice.getObject()),"SendEmail",(Object)(_picturename),(Object)(_msg));
 };
if ((Common.IsPaused(processBA,"MessageService"))) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._messageservice.getObject()),"SendMessage",(Object)(_msgtype),(Object)(_msg+"|"+_picturename));
Common.ToastMessageShow(BA.ObjectToCharSequence("Message queued for sending."),Common.True);
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to send message.  Please wait until previous message completes and send again."),Common.True);
 };
_picturename = "";
return "";
}
/**
 * Camera4 is opened only when the index test on _encodedsettingone returns -1; any higher index
 * shows the Pro-only toast instead.
 */
public static String  _imgcamera_click() throws Exception{
anywheresoftware.b4a.phone.PackageManagerWrapper _pm = null;
_pm = new anywheresoftware.b4a.phone.PackageManagerWrapper();
 // the lite build has no picture support
if (mostCurrent._shelper._indexof(mostCurrent.activityBA,mostCurrent._shelper._lcase(mostCurrent.activityBA,mostCurrent._main._encodedsettingone),"lite")>-1) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("Pictures are only available in the Pro version"),Common.True);
 }else {
Common.StartActivity(processBA,(Object)("Camera4"));
 };
return "";
}
/**
 * Sends a C message with the trimmed text, greys the custom icon and starts the dark timer, whose
 * tick turns it back to yellow and clears the text.
 */
public static String  _imgcustom_click() throws Exception{
String _msg = "";
_savesentpicture();
_msg = mostCurrent._authorization._convertsinglequote(mostCurrent._txtmsg.getText().trim());
if ((_picturename).equals("") == false) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._smtpservice.getObject()),"SendEmail",(Object)(_picturename),(Object)(_msg));
 };
if ((Common.IsPaused(processBA,"MessageService"))) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._messageservice.getObject()),"SendMessage",(Object)("C"),(Object)(_msg+"|"+_picturename));
Common.ToastMessageShow(BA.ObjectToCharSequence("Message queued for sending."),Common.True);
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to send message.  Please wait until previous message completes and send again."),Common.True);
 };
_picturename = "";
// The grey icon stays until TimerDark fires, or until the screen is paused, since _activity_pause
// stops the timer.
mostCurrent._imgcustom.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"mrkGray75.png").getObject()));
mostCurrent._darktimer.setEnabled(Common.False);
_startdarktimer();
return "";
}
/**
 * Works like the custom handler but uses type O, and the OK icon stays grey until the tick
 * restores the green one.
 */
public static String  _imgok_click() throws Exception{
String _msg = "";
_savesentpicture();
_msg = mostCurrent._authorization._convertsinglequote(mostCurrent._txtmsg.getText().trim());
if ((_picturename).equals("") == false) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._smtpservice.getObject()),"SendEmail",(Object)(_picturename),(Object)(_msg));
 };
if ((Common.IsPaused(processBA,"MessageService"))) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._messageservice.getObject()),"SendMessage",(Object)("O"),(Object)(_msg+"|"+_picturename));
Common.ToastMessageShow(BA.ObjectToCharSequence("OK Message queued for sending."),Common.True);
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to send message.  Please wait until previous message completes and send again."),Common.True);
 };
_picturename = "";
mostCurrent._imgok.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"mrkGray75.png").getObject()));
mostCurrent._darktimer.setEnabled(Common.False);
_startdarktimer();
return "";
}
/**
 * Adds one row to tblPics holding the picture name and two empty strings, opening the database
 * named by _pointsdbname in _folderpath and closing it again; it does nothing when no picture is
 * pending.
 */
public static String  _savesentpicture() throws Exception{
anywheresoftware.b4a.sql.SQL _sql = null;
if ((_picturename).equals("") == false) { 
_sql = new anywheresoftware.b4a.sql.SQL();
if (_sql.IsInitialized()==Common.False) { 
_sql.Initialize(mostCurrent._authorization._folderpath,mostCurrent._authorization._pointsdbname,Common.True);
 };
// The name is bound as a parameter, so quotes in it need no escaping.
_sql.ExecNonQuery2("Insert into tblPics VALUES(?,'','')",Common.ArrayToList(new Object[]{_picturename}));
_sql.Close();
 };
return "";
}
public static String  _pnltmp_click() throws Exception{
return "";
}
/**
 * Resets _picturename so that no picture is pending at the start.
 */
public static String  _process_globals() throws Exception{
_picturename = "";
return "";
}
/**
 * Text and category are escaped the same way. Choose Category only shows a toast; any other entry
 * stores the picture, maps to a type code as _img_click does, sends and starts the list timer.
 */
public static String  _spinnerclick_itemclick(int _position,Object _value) throws Exception{
String _msg = "";
String _cat = "";
String _msgtype = "";
_msg = mostCurrent._authorization._convertsinglequote(mostCurrent._txtmsg.getText());
_cat = mostCurrent._authorization._convertsinglequote(BA.ObjectToString(_value));
if ((mostCurrent._shelper._lcase(mostCurrent.activityBA,_cat)).equals("choose category")) { 
Common.ToastMessageShow(BA.ObjectToCharSequence("That is not a valid category."),Common.True);
 }else {
_savesentpicture();
switch (BA.switchObjectToInt(mostCurrent._shelper._lcase(mostCurrent.activityBA,_cat),"bonus","food","fuel","rest","sightseeing","ooops")) {
case 0: {
_msgtype = "B";
 break; }
case 1: {
_msgtype = "F";
 break; }
case 2: {
_msgtype = "G";
 break; }
case 3: {
_msgtype = "H";
 break; }
case 4: {
_msgtype = "S";
 break; }
case 5: {
_msgtype = "P";
 break; }
default: {
_msgtype = "N";
 break; }
}
;
if ((_picturename).equals("") == false) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._smtpservice.getObject()),"SendEmail",(Object)(_picturename),(Object)(_msg));
 };
if ((Common.IsPaused(processBA,"MessageService"))) { 
Common.CallSubDelayed3(processBA,(Object)(mostCurrent._messageservice.getObject()),"SendMessage",(Object)(_msgtype),(Object)(_msg+"|"+_picturename));
Common.ToastMessageShow(BA.ObjectToCharSequence("Message queued for sending."),Common.True);
 }else {
Common.ToastMessageShow(BA.ObjectToCharSequence("Unable to send message.  Please wait until previous message completes and send again."),Common.True);
 };
_startlisttimer();
 };
// Runs on both branches, so no picture stays pending after the invalid-category toast either.
_picturename = "";
return "";
}
/**
 * Initialises _darktimer with event TimerDark and interval 5000 ms only on the first call, enables
 * it on every call, and logs each start through authorization.
 */
public static String  _startdarktimer() throws Exception{
Common.LogImpl("111862017","StartTimer",0);
mostCurrent._authorization._logerr("SendOK StartTimer","SendOK");
if (mostCurrent._darktimer.IsInitialized()==Common.False) { 
mostCurrent._darktimer.Initialize(processBA,"TimerDark",(long) (5000));
 };
mostCurrent._darktimer.setEnabled(Common.True);
return "";
}
/**
 * Unlike _startdarktimer, this initialises _listtimer again on every call before enabling it.
 */
public static String  _startlisttimer() throws Exception{
Common.LogImpl("111796482","StartTimerList",0);
mostCurrent._listtimer.Initialize(processBA,"TimerList",(long) (5000));
mostCurrent._listtimer.setEnabled(Common.True);
return "";
}
/**
 * Stops itself so it fires once per start, then restores every category icon and the OK and custom
 * icons, hides the paperclip and clears the text.
 */
public static String  _timerdark_tick() throws Exception{
Common.LogImpl("111927554","TimerDark",0);
mostCurrent._authorization._logerr("SendOK DarkTimer","SendOK");
mostCurrent._darktimer.setEnabled(Common.False);
 // restore the normal icons
mostCurrent._imgbonus.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"bonus2.png").getObject()));
mostCurrent._imageview2.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"food2.png").getObject()));
mostCurrent._imageview3.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"gaspump.png").getObject()));
mostCurrent._imageview4.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"hotel2.png").getObject()));
mostCurrent._imageview5.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"binoculars.png").getObject()));
mostCurrent._imageview6.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"cop2.png").getObject()));
mostCurrent._imgok.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"mrkGreen75.png").getObject()));
mostCurrent._imgcustom.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"mrkyellow75.png").getObject()));
mostCurrent._imgpaperclip.setVisible(Common.False);
mostCurrent._txtmsg.setText(BA.ObjectToCharSequence(""));
return "";
}
/**
 * Restores only the OK and custom icons, hides the paperclip and clears the text; the category
 * icons are left as they are.
 */
public static String  _timerlist_tick() throws Exception{
Common.LogImpl("111993089","TimerList",0);
mostCurrent._listtimer.setEnabled(Common.False);
mostCurrent._imgok.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"mrkGreen75.png").getObject()));
mostCurrent._imgcustom.setBitmap((android.graphics.Bitmap)(Common.LoadBitmap(Common.File.getDirAssets(),"mrkyellow75.png").getObject()));
mostCurrent._imgpaperclip.setVisible(Common.False);
mostCurrent._txtmsg.setText(BA.ObjectToCharSequence(""));
return "";
}
}
