// The app's camera class (camera4 uses it), on android.hardware.Camera: opens the front or back camera with a
// preview in a panel, holds its parameters until CommitParameters, and raises <event>_ready(Success) and
// <event>_picturetaken(Data() As Byte) on the target module.
package com.callaren.bubbler.lite;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class cameraexclass extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance; the sub table is loaded by reflection on the first initialize and
     * reused after that.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.callaren.bubbler.lite.cameraexclass");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // This runs on each call and resets _cam, _parameters, _target and _event to their
        // defaults before _initialize fills them in again.
        ba.raiseEvent2(null, true, "class_globals", false);
    }

/**
 * One supported picture size in pixels; Initialize marks it set and zeroes both sides before
 * GetPictureSizes copies a size in.
 */
public static class _camerasize{
public boolean IsInitialized;
public int Width;
public int Height;
public void Initialize() {
IsInitialized = true;
Width = 0;
Height = 0;
}
}
 public Common __c = null;
public Camera _cam = null;
public Camera.Parameters _parameters = null;
public Object _target = null;
public String _event = "";
public String  _class_globals() throws Exception{
_cam = null;
_parameters = null;
_target = null;
_event = "";
return "";
}
/**
 * Opens the first camera facing the wanted way, shows its preview in the panel and raises Ready on the
 * target (False when no such camera opens).
 */
public String  _initialize(BA _ba,PanelWrapper _panel,boolean _frontcamera,Object _targetmodule,String _eventname) throws Exception{
innerInitialize(_ba);
_target = _targetmodule;
_event = _eventname;
_release();
boolean _success = false;
try {
// Only the first camera whose facing matches is opened. For example, with camera 0 facing back and
// camera 1 facing front, asking for the front camera opens index 1.
int _facing = _frontcamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
Camera.CameraInfo _info = new Camera.CameraInfo();
for (int _i = 0; _i < Camera.getNumberOfCameras(); _i++) {
Camera.getCameraInfo(_i,_info);
if (_info.facing==_facing) { 
_cam = Camera.open(_i);
break;
 };
 }
// When nothing matches, _cam is still null; throwing here sends control to the catch, so Ready
// gets False.
if (_cam==null) { 
throw new RuntimeException("No "+(_frontcamera ? "front" : "back")+" camera");};
// This copy is the one that every setter below changes; the camera sees the changes only when
// CommitParameters passes the copy back.
_parameters = _cam.getParameters();
ViewGroup _parent = _panel.getObject();
SurfaceView _sv = new SurfaceView(_parent.getContext());
// The preview surface fills the whole panel, because both layout sides are MATCH_PARENT.
_parent.addView(_sv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
_cam.setPreviewDisplay(_sv.getHolder());
_success = true;
 } 
       catch (Exception e) {
			// Any failure is logged and stored as the last exception, and the camera is released,
			// so _cam is null again after a failed open.
			ba.setLastException(e);
Common.LogImpl("","Camera not opened: "+e,0);
_release();
 };
// Posted as a delayed call, so Ready arrives after Initialize returns. The sub name is the event
// name plus "_ready", for example "cam_ready".
Common.CallSubDelayed2(ba,_target,_event+"_ready",(Object)(_success));
return "";
}
/**
 * Release then StopPreview (camera4's order) is allowed: both do nothing once released.
 */
public String  _release() throws Exception{
if (_cam!=null) { 
_cam.release();};
_cam = null;
return "";
}
public String  _startpreview() throws Exception{
// No null check here, so the camera must have opened; after Release this call throws.
_cam.startPreview();
return "";
}
public String  _stoppreview() throws Exception{
if (_cam!=null) { 
_cam.stopPreview();};
return "";
}
/**
 * PictureTaken(Data() As Byte) is raised on the target with the JPEG.
 */
public String  _takepicture() throws Exception{
// The shutter and raw callbacks are null, so only the JPEG bytes come back, and they are passed on
// through another delayed call.
_cam.takePicture(null,null,new Camera.PictureCallback() {
@Override
public void onPictureTaken(byte[] _data, Camera _c) {
Common.CallSubDelayed2(ba,_target,_event+"_picturetaken",(Object)(_data));
}
});
return "";
}
/**
 * "FOCUS_MODE_MACRO", "MACRO" and "macro" all give the Camera value "macro"; applied by CommitParameters.
 */
public String  _setfocusmode(String _mode) throws Exception{
_parameters.setFocusMode(_cameravalue(_mode,"FOCUS_MODE_"));
return "";
}
public String  _setautofocus() throws Exception{
_parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
return "";
}
/**
 * "FLASH_MODE_ON", "ON" and "on" all give "on"; applied by CommitParameters.
 */
public String  _setflashmode(String _mode) throws Exception{
_parameters.setFlashMode(_cameravalue(_mode,"FLASH_MODE_"));
return "";
}
/**
 * The prefix check ignores case and the prefix is removed before lower-casing. For example,
 * "Flash_Mode_Torch" upper-cases to start with "FLASH_MODE_", 11 characters are cut, and "Torch"
 * becomes "torch".
 */
private String  _cameravalue(String _mode,String _prefix) throws Exception{
if (_mode.toUpperCase(Locale.ROOT).startsWith(_prefix)) { 
_mode = _mode.substring(_prefix.length());};
return _mode.toLowerCase(Locale.ROOT);
}
public List  _getsupportedfocusmodes() throws Exception{
return _tolist(_parameters.getSupportedFocusModes());
}
public List  _getsupportedflashmodes() throws Exception{
return _tolist(_parameters.getSupportedFlashModes());
}
/**
 * A null list from Camera, meaning the feature is unsupported, becomes an empty initialized list.
 */
private List  _tolist(java.util.List<String> _modes) throws Exception{
List _l = new List();
_l.Initialize();
if (_modes!=null) { 
for (String _m : _modes) {
_l.Add((Object)(_m));
 }
 };
return _l;
}
public String  _commitparameters() throws Exception{
// Every pending change goes to the camera in one call; if Camera rejects a value, the exception
// reaches the caller.
_cam.setParameters(_parameters);
return "";
}
public String  _setpicturesize(int _width,int _height) throws Exception{
_parameters.setPictureSize(_width,_height);
return "";
}
public String  _setjpegquality(int _quality) throws Exception{
_parameters.setJpegQuality(_quality);
return "";
}
public _camerasize[]  _getpicturesizes() throws Exception{
java.util.List<Camera.Size> _l = _parameters.getSupportedPictureSizes();
// A null size list gives a zero-length array instead of a failure.
int _n = _l==null ? 0 : _l.size();
_camerasize[] _sizes = new _camerasize[_n];
for (int _i = 0; _i < _n; _i++) {
_sizes[_i] = new _camerasize();
_sizes[_i].Initialize();
_sizes[_i].Width = _l.get(_i).width;
_sizes[_i].Height = _l.get(_i).height;
 }
return _sizes;
}
public int  _getmaxzoom() throws Exception{
return _parameters.getMaxZoom();
}
public String  _setzoom(int _zoom) throws Exception{
_parameters.setZoom(_zoom);
return "";
}
/**
 * Always answers SubNotFound, so subs are reached only through the reflection table.
 */
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
