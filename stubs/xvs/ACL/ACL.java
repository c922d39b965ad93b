// Stand-in for the ACL (Advanced Camera Library) class xvs.ACL.ACL, written from the app's call sites
// (camera, camera2). The camera is android.hardware.Camera; events: <prefix>_ready(Success), <prefix>_picturetaken(Data()).
package xvs.ACL;

import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ACL {
    private BA ba;
    private String eventName;
    private Camera camera;

    /** Opens camera 0 with a preview filling panel (a ViewGroup), then raises prefix_ready. */
    public void Initialize(BA ba, Object panel, String eventName) {
        this.ba = ba;
        this.eventName = eventName;
        Release();
        boolean success = false;
        try {
            camera = Camera.open(0);
            ViewGroup parent = (ViewGroup) panel;
            SurfaceView preview = new SurfaceView(parent.getContext());
            parent.addView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            camera.setPreviewDisplay(preview.getHolder());
            success = true;
        } catch (Exception e) {
            ba.setLastException(e);
            if (camera != null)
                camera.release();
            camera = null;
        }
        raise("_ready", success);
    }

    private void raise(String event, Object arg) {
        if (eventName != null && eventName.length() > 0)
            ba.raiseEventFromUI(this, eventName + event, new Object[] {arg});
    }

    private void set(Camera.Parameters p) {
        camera.setParameters(p);
    }

    private void setFlash(String mode) {
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(mode);
        set(p);
    }

    public void FlashOn() {
        setFlash(Camera.Parameters.FLASH_MODE_ON);
    }

    public void FlashOff() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    public void FlashTorch() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public String getCurrentFocusMode() {
        return camera.getParameters().getFocusMode();
    }

    /** The supported flash modes (empty when the camera reports none). */
    public List<String> getSupportedFlashMode() {
        List<String> l = camera.getParameters().getSupportedFlashModes();
        return l == null ? new ArrayList<String>() : l;
    }

    public List<String> getSupportedFocusMode() {
        List<String> l = camera.getParameters().getSupportedFocusModes();
        return l == null ? new ArrayList<String>() : l;
    }

    private List<Camera.Size> pictureSizes() {
        List<Camera.Size> l = camera.getParameters().getSupportedPictureSizes();
        return l == null ? new ArrayList<Camera.Size>() : l;
    }

    /** The number of supported picture sizes. */
    public int getSupportedPictureSize() {
        return pictureSizes().size();
    }

    public int getSupportedPictureSizeHeight(int index) {
        return pictureSizes().get(index).height;
    }

    public int getSupportedPictureSizeWidth(int index) {
        return pictureSizes().get(index).width;
    }

    public void OriLandscape() {
        camera.setDisplayOrientation(0);
    }

    public void OriPortrait() {
        camera.setDisplayOrientation(90);
    }

    public void PictureSize(int width, int height) {
        Camera.Parameters p = camera.getParameters();
        p.setPictureSize(width, height);
        set(p);
    }

    /** JPEG quality 1..100. */
    public void setQuality(int quality) {
        Camera.Parameters p = camera.getParameters();
        p.setJpegQuality(quality);
        set(p);
    }

    /** "AUTO", "MACRO", ...: the lower-case Camera focus mode. */
    public void setFocusMode(String mode) {
        Camera.Parameters p = camera.getParameters();
        p.setFocusMode(mode.toLowerCase(Locale.ROOT));
        set(p);
    }

    public void StartPreview() {
        camera.startPreview();
    }

    /** Does nothing once the camera is released. */
    public void StopPreview() {
        if (camera != null)
            camera.stopPreview();
    }

    public void Release() {
        if (camera != null)
            camera.release();
        camera = null;
    }

    /** Raises prefix_picturetaken(Data() As Byte) with the JPEG. */
    public void TakePicture() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                raise("_picturetaken", data);
            }
        });
    }
}
