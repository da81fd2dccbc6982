/*
 * Drives one android.hardware.Camera for barcode scanning. open() picks the preview size, flash,
 * white balance, exposure, focus mode and focus areas for the device, starts the preview, and
 * after a delay starts the auto-focus loop and asks for the first frame. Frames are delivered one
 * per request: requestPreviewFrame pushes a token and hands frameBuffer to the camera, and
 * previewCallback pops a token and passes the data through sendToDecode to the FrameDataCallback,
 * rotated in portrait. getFramingRect and getFramingRectInPreview map a centred scan box from view
 * pixels to preview pixels for buildLuminanceSource. close() releases the camera and clears the
 * cached rects, and isAlive() gates every callback against running after close.
 */
package net.zenvotro.winscanner.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

import net.zenvotro.winbase.utils.UtilsScreen;
import net.zenvotro.winbase.utils.UtilsTask;
import net.zenvotro.winbase.winlog.WinLog;

public final class CameraManager
{

    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Delay in milliseconds before the first autoFocus after open() and between an auto-focus
     * result and the next autoFocus call. getAutoFocusDelay returns it for every brand.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private static final long AUTO_FOCUS_INTERVAL_MS_SAMSUNG = 2000L;

    private static final long AUTO_FOCUS_INTERVAL_MS_SONY = 2000L;

    /**
     * Keeps focusing for as long as the preview lives. Each result, good or bad, schedules the
     * next autoFocus, so focus is retried every interval rather than once.
     */
    Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (!success) {
                // A failed focus is announced as a local broadcast with this action string.
                // Receivers inside the app can react to it, and the focus loop continues
                // regardless.
                Intent intent = new Intent("auto focus failed");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            if (isAlive()) {
                WinLog.t("auto focus", Boolean.toString(success));
                // The autoFocus call is cancelled before the delayed call is re-armed, so that the
                // next call starts a fresh focus pass.
                CameraManager.this.camera.cancelAutoFocus();
                UtilsTask.foreDelay(new Runnable() {

                    @Override
                    public void run() {
                        // This is checked again because close() may run during the delay. After
                        // close() the camera field is null or released.
                        if (isAlive()) {
                            try{
                                CameraManager.this.camera.autoFocus(focusCallback);
                            }
                            catch (Exception e) {
                                // If autoFocus throws here, nothing schedules another call, so the
                                // focus loop stops until the next open().
                                WinLog.e(e);
                            }
                        }
                    }
                }, getAutoFocusDelay());
            }
        }
    };

    /**
     * The Activity is used for the orientation checks, the dip conversion in getFramingRect and
     * the local broadcasts.
     */
    private final Activity context;

    private Camera camera;

    /**
     * The scan box in surface-view pixels. It is built lazily by getFramingRect and cleared by
     * close().
     */
    private Rect framingRect;

    /**
     * framingRect scaled into the coordinates of the preview frame handed to decoding. It is built
     * lazily and cleared by close().
     */
    private Rect framingRectInPreview;

    /**
     * Set to true only after startPreview succeeds in open(), and set to false at the start of
     * close(). Together with camera != null it makes up isAlive().
     */
    private boolean previewing;

    /**
     * The surface view size in pixels, captured at each open(). The framing rect and the focus
     * area are computed relative to it.
     */
    private Point windowSize;

    /**
     * The preview size chosen in open(), as x = width and y = height in the camera's own frame
     * orientation.
     */
    private Point cameraResolution;

    private boolean autoFocus = false;

    private FrameDataCallback frameDataCallback = null;

    /**
     * The scan box size in dip, 260 by 260 by default. setScale changes it, but an already cached
     * framingRect keeps the old size until close() clears it.
     */
    private int mWidth = 260;

    private int mHeight = 260;

    /**
     * The single buffer given to addCallbackBuffer. The camera writes each requested frame into
     * this same array.
     */
    private byte[] frameBuffer = null;

    /**
     * The target of rotate90 in portrait mode. It is overwritten on every portrait frame, so a
     * callback must copy the data if it keeps it.
     */
    private byte[] frameBuffer90 = null;

    /**
     * Pending frame requests. Only the count matters: requestPreviewFrame pushes, each delivered
     * frame pops, and frames that arrive while the stack is empty are dropped.
     */
    private Stack<Integer> frameRequests = new Stack<Integer>();

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data != null && frameRequests.isEmpty() == false) {
                try{
                    frameRequests.pop();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }

                // Stops decoding a frame that arrives after close() has begun.
                if (isAlive()) {
                    sendToDecode(data);
                }
            }
        }
    };

    public CameraManager(Activity context) {
        this.context = context;
    }

    /**
     * Returns the first entry of desiredValues, in the caller's order of preference, that
     * supportedValues contains. It returns null if none match or the list is null. For example,
     * supported [auto, macro] with desired (macro, auto, edof) gives macro.
     */
    private static String findSettableValue(Collection<String> supportedValues, String... desiredValues) {
        String result = null;
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) { result = desiredValue; break; }
            }
        }
        return result;
    }

    /**
     * Any orientation other than portrait, including square or undefined, is handled as landscape
     * by the rest of the class.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public synchronized void setScale(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setFrameDataCallback(FrameDataCallback frameDataCallback) {
        this.frameDataCallback = frameDataCallback;
    }

    public Point getWindowSize() {
        return windowSize;
    }

    private long getAutoFocusDelay() {
        if ("Sony".equals(Build.BRAND.trim())) {
        }
        else if ("samsung".equals(Build.BRAND.trim())) {
        }
        return AUTO_FOCUS_INTERVAL_MS;
    }

    /**
     * This uses the same lock as open(), close() and requestPreviewFrame, so a caller never sees a
     * half-closed state.
     */
    public boolean isAlive() {
        synchronized (this) {
            return camera != null && previewing;
        }
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Matches both brand and model exactly, ignoring case.
     */
    private boolean isModel(String brand, String model) {
        return Build.MODEL.toLowerCase().equals(model.toLowerCase()) && Build.BRAND.toLowerCase().equals(brand.toLowerCase());
    }

    private boolean isBrand(String brand) {
        return Build.BRAND.toLowerCase().equals(brand.toLowerCase());
    }

    /**
     * Macro-first focus is chosen for the sony brand, the samsung SM-N9006, zte, coolpad, TCT,
     * huawei HUAWEI P6-U06 and xiaomi MI 3. Every other device, including other samsung, lenovo
     * and htccn_chs_cu, gets false.
     */
    public boolean isMacro() {
        boolean macro = false;
        WinLog.t("brand:", Build.BRAND, " Model:", Build.MODEL);
        System.out.println("brand:" + Build.BRAND + " Model:" + Build.MODEL);
        macro = isBrand("sony") || isModel("samsung", "SM-N9006");

        if (!macro) {
            if (isBrand("samsung")) {
                macro = false;
            }
            else if (isBrand("lenovo")) {
                macro = false;
            }
            else if (isBrand("zte") || isBrand("coolpad")) {
                macro = true;
            }
            else if (isBrand("htccn_chs_cu")) {
                macro = false;
            }
            else if (isBrand("TCT") || isModel("huawei", "HUAWEI P6-U06") || isModel("xiaomi", "MI 3")) {
                macro = true;
            }
        }
        return macro;
    }

    /**
     * The first match wins, so the SM-N9006 gets false even though other samsung devices get true.
     * Focus areas are enabled for samsung, coolpad, lenovo, TCT and MI 3. Unlisted devices get
     * false.
     */
    public boolean isFocusArea() {
        boolean isEnable = false;
        if (isModel("samsung", "SM-N9006")) {
            isEnable = false;
        }
        else if (isBrand("samsung")) {
            isEnable = true;
        }
        else if (isModel("huawei", "HUAWEI P6-U06")) {
            isEnable = false;
        }
        else if (isBrand("sony")) {
            isEnable = false;
        }
        else if (isBrand("htccn_chs_cu")) {
            isEnable = false;
        }
        else if (isBrand("zte")) {
            isEnable = false;
        }
        else if (isBrand("coolpad")) {
            isEnable = true;
        }
        else if (isBrand("lenovo")) {
            isEnable = true;
        }
        else if (isBrand("TCT")) {
            isEnable = true;
        }
        else if (isModel("xiaomi", "MI 3")) {
            isEnable = true;
        }

        return isEnable;
    }

    /**
     * Returns 1 once the preview is running. It returns -1 when neither auto nor macro focus is
     * supported: the camera is then open (isOpen() true) but has no parameters applied and no
     * preview, so isAlive() stays false until close(). It throws IOException when no camera can be
     * opened.
     */
    @SuppressLint("NewApi")
    public synchronized int open(boolean openLight, SurfaceView surfaceView)
        throws IOException
    {
        // The view must already be laid out. A zero width or height here later divides by zero in
        // getFramingRectInPreview and getRect.
        windowSize = new Point(surfaceView.getWidth(), surfaceView.getHeight());
        WinLog.t("window size: ", "" + windowSize.x, "" + windowSize.y);
        SurfaceHolder holder = surfaceView.getHolder();
        // Reopening releases the previous camera first, so only one camera is held at a time.
        if (isOpen()) {
            WinLog.t();
            close();
        }

        OpenCameraManager openCameraManager = new OpenCameraManager();
        camera = openCameraManager.build().open();
        if (camera == null) {
            throw new IOException();
        }

        camera.setPreviewDisplay(holder);
        Camera.Parameters mParameters = camera.getParameters();

        cameraResolution = findBestPreviewSizeValue(mParameters);

        if (isScreenOriatationPortrait(context)) {
            // Only the on-screen display is rotated. The frame bytes stay in camera orientation,
            // which is why sendToDecode rotates them in portrait.
            camera.setDisplayOrientation(90);
        }

        String flastMode = null;
        // Torch is preferred over on. If the device lists no matching flash mode, the flash
        // setting is left unchanged.
        if (openLight) {
            flastMode = findSettableValue(mParameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        }
        else {
            flastMode = findSettableValue(mParameters.getSupportedFlashModes(), Camera.Parameters.FLASH_MODE_OFF);
        }
        if (flastMode != null) {
            mParameters.setFlashMode(flastMode);
        }

        // This follows the mode actually chosen, so on a device without flash the white balance
        // and exposure are not touched.
        boolean lightOn = Camera.Parameters.FLASH_MODE_TORCH.equals(flastMode) || Camera.Parameters.FLASH_MODE_ON.equals(flastMode);

        if (lightOn) {
            String whiteBalance = findSettableValue(mParameters.getSupportedWhiteBalance(), Camera.Parameters.WHITE_BALANCE_AUTO);
            WinLog.t("whiteBalance: ", whiteBalance);
            if (whiteBalance != null && !isModel("huawei", "P6-U06")) {
                mParameters.setWhiteBalance(whiteBalance);
            }

            setExposure(mParameters, lightOn);
        }

        String focusMode = null;
        // Both branches accept the same three modes and differ only in which one is tried first.
        if (isMacro()) {
            focusMode = findSettableValue(
                    mParameters.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_EDOF);
        }
        else {
            focusMode = findSettableValue(
                    mParameters.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_AUTO,
                    Camera.Parameters.FOCUS_MODE_MACRO,
                    Camera.Parameters.FOCUS_MODE_EDOF);
        }

        WinLog.t("focus mode: ", focusMode);
        if (focusMode != null) {
            mParameters.setFocusMode(focusMode);
        }

        mParameters.setPreviewSize(cameraResolution.x, cameraResolution.y);

        // EDOF alone counts as no auto focus, which makes open() return -1 here.
        autoFocus = isSupportAutoFocus(mParameters);
        if (autoFocus == false) {
            return -1;
        }

        if (isFocusArea()) {
            fillFocusArea(mParameters);
        }

        if (isBrand("sony")) {
            mParameters.setSceneMode(Camera.Parameters.SCENE_MODE_BARCODE);
        }

        printParams(mParameters);
        // Every parameter change above reaches the camera in this single call, before the preview
        // starts.
        camera.setParameters(mParameters);
        camera.startPreview();
        previewing = true;

        // The buffers are sized from the preview size and format the camera reports after the
        // parameters are applied. frameBuffer90 has the same size because rotation keeps the pixel
        // count.
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = params.getPreviewSize();
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(params.getPreviewFormat());
        frameBuffer = new byte[bufferSize];
        frameBuffer90 = new byte[bufferSize];
        // With this callback, frames are only delivered into buffers supplied through
        // addCallbackBuffer, which is what requestPreviewFrame does.
        camera.setPreviewCallbackWithBuffer(previewCallback);

        // 首先自动对焦
        UtilsTask.foreDelay(new Runnable() {

            @Override
            public void run() {
                // This runs after the delay, by which time close() may have run.
                // requestPreviewFrame checks isAlive() itself before touching the camera.
                try{
                    if (camera != null) {
                        if (autoFocus) {
                            try {
                                camera.autoFocus(focusCallback);
                            }
                            catch (Exception e) {
                                WinLog.e("auto focus exmessage", e.getMessage());
                            }

                        }
                        else {
                            camera.cancelAutoFocus();
                        }

                        requestPreviewFrame();
                    }
                }
                catch (Exception e) {
                    WinLog.e(e);
                }
            }
        }, getAutoFocusDelay());

        return 1;
    }

    /**
     * Each call lets exactly one more frame through previewCallback. Calls made while the preview
     * is not alive are ignored.
     */
    public synchronized void requestPreviewFrame() {
        if (isAlive()) {
            frameRequests.push(0);
            camera.addCallbackBuffer(frameBuffer);
        }
    }

    /**
     * Prints the flattened parameters in chunks of 1024 characters. For example, 2500 characters
     * print as 1024, 1024 and 452.
     */
    private void printParams(Camera.Parameters mParameters) {
        String params = mParameters.flatten();
        while (params.length() > 1024) {
            System.out.println(params.substring(0, 1024));
            params = params.substring(1024);
        }
        System.out.println(params);
    }

    /**
     * Builds a centred rectangle in the camera's area space of -1000 to 1000, which is 2000 units
     * per side. The second side is scaled by the window aspect. With proportion 0.5 and a 1080 by
     * 1920 window, the sides are 1000 and 562.5, giving (-500, -281, 500, 281).
     */
    private Rect getRect(float proportion) {
        float side = proportion * 2000;
        float otherSide = getWindowSize().x * proportion / getWindowSize().y * 2000;
        Rect rect = new Rect(-(int) (side / 2), -(int) (otherSide / 2), (int)(side / 2), (int) (otherSide / 2));
        WinLog.t("focus area:", rect.toString());
        return rect;
    }

    @SuppressLint("NewApi")
    private void fillFocusArea(Camera.Parameters mParameters) {
        // Focus and metering areas are only set on API level 14 and above.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        try {
            // A single area of weight 1000 is used, and the same list is reused for metering when
            // the device supports metering areas. An exception is logged and leaves the parameters
            // as they were before the failing call.
            if (mParameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> mFocusAreaList = new ArrayList<Camera.Area>();

                Rect mAreaRect = getRect(0.5f);
                WinLog.t("focus area ", mAreaRect.toString());
                Camera.Area focusArea = new Camera.Area(mAreaRect, 1000);
                mFocusAreaList.add(focusArea);
                mParameters.setFocusAreas(mFocusAreaList);

                if (mParameters.getMaxNumMeteringAreas() > 0) {
                    mParameters.setMeteringAreas(mFocusAreaList);
                }
            }
        }
        catch (Exception e) {
            WinLog.e(e);
        }
    }

    /**
     * Picks the highest listed preview frame rate, capped at 30. For example, [15, 24, 60] gives
     * 30. An empty list leaves the rate unset.
     */
    private void fillRate(Camera.Parameters mParameters) {
        List<Integer> rateList = mParameters.getSupportedPreviewFrameRates();
        if (rateList != null) {

            for (int rate : rateList) {
                WinLog.t("rate: ", "" + rate);
            }

            int maxRate = 0;

            for (Integer rate: rateList) {
                if (maxRate == 0) {
                    maxRate = rate;
                }
                else {
                    if (rate > maxRate) {
                        maxRate = rate;
                    }
                }
            }

            WinLog.t("max rate: ", "" + maxRate);

            if (maxRate > 30) {
                maxRate = 30;
            }

            if (maxRate != 0) {
                mParameters.setPreviewFrameRate(maxRate);
            }
        }
    }

    public synchronized void close() {
        // This is cleared first so that callbacks and delayed runnables see isAlive() as false
        // before the camera is torn down.
        previewing = false;

        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                WinLog.t("cancel auto focus");
                camera.cancelAutoFocus();
                WinLog.t("stopPreview");
                camera.stopPreview();
                WinLog.t("release");
                camera.release();

                // The framing rects are cleared so they are recomputed after the next open(). If
                // an earlier step throws, the finally block releases the camera and clears them.
                framingRect = null;
                framingRectInPreview = null;
                camera = null;
            }
        }
        catch (Exception e) {
            WinLog.e(e);
        }
        finally {
            // This is reached with a non-null camera only when a step above threw. The release is
            // retried, and the same fields are cleared.
            if (camera != null) {
                try {
                    camera.release();
                }
                catch (Exception e) {
                    WinLog.e(e);
                }
                framingRect = null;
                framingRectInPreview = null;
                camera = null;
            }
        }

        WinLog.t("camera manager closed");
    }

    /**
     * Clamps num into [min, max]. For example, -20 with [-12, 12] gives -12. If min is greater
     * than max, max wins.
     */
    private int limit11(int num, int min, int max) {
        if (num < min) {
            num = min;
        }
        if (num > max) {
            num = max;
        }
        return num;
    }

    private void setExposure(Camera.Parameters mParameters, boolean light) {
        int max = mParameters.getMaxExposureCompensation();
        int min = mParameters.getMinExposureCompensation();
        // A range of 0 to 0 means exposure compensation is unsupported, so nothing is set.
        if (min == 0 && max == 0) {
            return;
        }
        int value = 0;
        if (light) {
            if (isBrand("htc")) {
                value = -10;
            }
            else if (isModel("samsung", "SM-N9006")) {
                value = -12;
            }
            else if (isModel("xiaomi", "MI 3")) {
                value = -20;
            }
            else {
                value = -5;
            }
        }

        // The brand values are in compensation steps and are clamped to the device range. For
        // example, the MI 3's -20 becomes -12 on a device whose minimum is -12.
        int trusted = limit11(value, min, max);
        mParameters.setExposureCompensation(trusted);
    }

    /**
     * Sorts a copy of the supported sizes by width, so the list held by the parameters keeps its
     * order. It picks the first size at least 600 wide and 400 high, with equal widths keeping
     * their listed order. If none qualifies, it falls back to the current preview size. For
     * example, sizes 320x240, 640x480 and 1280x720 give 640x480.
     */
    private Point findBestPreviewSizeValue(Camera.Parameters parameters) {
        Point bestSize = null;
        List<Camera.Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        if (rawSupportedSizes != null) {
            List<Camera.Size> supportedPreviewSizes = new ArrayList<Camera.Size>(rawSupportedSizes);

            Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size a, Camera.Size b) {
                    return a.width - b.width;
                }
            });

            for (Camera.Size size : supportedPreviewSizes) {
                if (size.width >= 600 && size.height >= 400) {
                    bestSize = new Point(size.width, size.height);
                    break;
                }
            }

            if (bestSize == null) {
                Camera.Size defaultSize = parameters.getPreviewSize();
                bestSize = new Point(defaultSize.width, defaultSize.height);
            }
            return bestSize;
        }

        if (bestSize == null) {
            Camera.Size defaultSize = parameters.getPreviewSize();
            bestSize = new Point(defaultSize.width, defaultSize.height);
        }
        return bestSize;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }


    /**
     * Rotates the first w*h bytes, the luminance plane, 90 degrees clockwise into outData, which
     * is h wide. For example, with w = 3 and h = 2, pixel (x 0, y 0) lands at index 0*2 + 2 - 0 -
     * 1 = 1.
     */
    private void rotate90(byte[] data, int w, int h, byte[] outData) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                outData[(x * h + h) - y - 1] = data[y * w + x];
            }
        }
    }

    private void sendToDecode(byte[] data)
    {
        // Frames are dropped until open() has set a resolution and a callback is registered.
        if (cameraResolution == null || frameDataCallback == null) {
            return;
        }

        int w = cameraResolution.x;
        int h = cameraResolution.y;
        if (CameraManager.isScreenOriatationPortrait(context)) {
            rotate90(data, w, h, frameBuffer90);
            // The width and height are swapped to match the rotated bytes. Landscape frames are
            // passed on as the camera's own buffer.
            this.frameDataCallback.onFrameData(h, w, frameBuffer90);
        }
        else {
            this.frameDataCallback.onFrameData(w, h, data);
        }
    }

    /**
     * Converts the dip size to pixels and centres it in windowSize. For example, a 1080 by 1920
     * window with dip2pix giving 780 yields Rect(150, 570, 930, 1350).
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int width = UtilsScreen.dip2pix(context, mWidth);
            int height= UtilsScreen.dip2pix(context, mHeight);
            int topOffset = (getWindowSize().y - height) / 2;
            int leftOffset = (getWindowSize().x - width) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
            WinLog.t("Frame rect:", framingRect.toString());
        }
        return framingRect;
    }

    public Rect getFramingRectInPreview() {
        synchronized (this) {
            if (framingRectInPreview == null) {
                Rect framingRect = getFramingRect();
                Rect rect = new Rect(framingRect);
                Point cameraResolution = getCameraResolution();
                // Before open() there is no resolution, so null is returned and nothing is cached.
                if (cameraResolution == null) {
                    return null;
                }

                // In portrait the frame is decoded rotated, so the view's x axis maps to the
                // camera height. For example, a rect of (150, 570, 930, 1350), a 1080 by 1920
                // window and a 1280x720 camera give (100, 380, 620, 900). Integer division
                // truncates each edge.
                if (isScreenOriatationPortrait(context)) {
                    rect.left = rect.left * cameraResolution.y / getWindowSize().x;
                    rect.right = rect.right * cameraResolution.y / getWindowSize().x;
                    rect.top = rect.top * cameraResolution.x / getWindowSize().y;
                    rect.bottom = rect.bottom * cameraResolution.x / getWindowSize().y;
                }
                else {
                    rect.left = rect.left * cameraResolution.x / getWindowSize().x;
                    rect.right = rect.right * cameraResolution.x / getWindowSize().x;
                    rect.top = rect.top * cameraResolution.y / getWindowSize().y;
                    rect.bottom = rect.bottom * cameraResolution.y / getWindowSize().y;
                }

                framingRectInPreview = rect;
                WinLog.t("preview rect: ", framingRectInPreview.toString());
            }
            return framingRectInPreview;
        }
    }

    /**
     * width and height are those of the data as handed to onFrameData. The preview rect must fit
     * inside them, or PlanarYUVLuminanceSource throws. The last argument asks for no horizontal
     * mirroring.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }

        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    /**
     * Reads the camera's current parameters, so it reflects what was actually applied. It returns
     * false when the preview is not alive.
     */
    public synchronized boolean isTorchOn() {
        boolean isOpen = false;
        if (isAlive()) {
            Camera.Parameters mParameters = camera.getParameters();
            String flastMode = null;
            flastMode = mParameters.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_ON.equals(flastMode) || Camera.Parameters.FLASH_MODE_TORCH.equals(flastMode)) {
                isOpen = true;
            }
        }
        return isOpen;
    }

    /**
     * True whenever the device lists any flash mode at all, even if the only one is off.
     */
    public synchronized boolean isSupportFlashMode() {
        boolean isSupport = false;
        if (camera != null) {
            Camera.Parameters mParameters = camera.getParameters();
            if (mParameters.getSupportedFlashModes() != null) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    public interface FrameDataCallback
    {
        /**
         * width and height give the orientation of data: swapped in portrait, unchanged in
         * landscape.
         */
        public void onFrameData(int width, int height, byte[] data);
    }

    /**
     * Only auto or macro count as auto focus. Fixed, infinity or EDOF-only devices get false.
     */
    public boolean isSupportAutoFocus(Camera.Parameters mParameters) {
        final String focusMode = CameraManager.findSettableValue(mParameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_AUTO, Camera.Parameters.FOCUS_MODE_MACRO);

        return focusMode != null;
    }
}
