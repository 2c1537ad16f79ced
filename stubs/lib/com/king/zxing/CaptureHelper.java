package com.king.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.king.zxing.util.CodeUtils;

import java.util.Collection;

/**
 * Replacement of ZXingLite 1.x's CaptureHelper (not served), decoding through the served zxing
 * core. The camera is a device: here its preview is a plain stand-in (the SurfaceView stays blank),
 * and a test's or try's own call, {@link #showToCamera(Bitmap)}, holds a picture in front of it.
 * Between onResume and onPause the helper decodes each picture it is shown; a code found is
 * reported once (again after the next resume when continuousScan is off).
 */
public class CaptureHelper {
    private static CaptureHelper previewing;

    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnCaptureCallback onCaptureCallback;
    private Collection<BarcodeFormat> decodeFormats = DecodeFormatManager.QR_CODE_FORMATS;
    private boolean vibrate;
    private boolean playBeep;
    private boolean continuousScan;
    private boolean decoding;

    /**
     * The surface, viewfinder and torch views are ignored here, unlike ZXingLite, which shows its
     * camera preview on the surface and toggles the torch from ivTorch.
     */
    public CaptureHelper(Activity activity, SurfaceView surfaceView, ViewfinderView viewfinderView, View ivTorch) {
        this.activity = activity;
    }

    /** Shows a picture to the camera of the scan screen that is in front; false when none is. */
    public static boolean showToCamera(Bitmap picture) {
        CaptureHelper helper = previewing;
        if (helper == null || !helper.decoding) {
            return false;
        }
        String text = CodeUtils.decode(picture, helper.decodeFormats);
        if (text != null) {
            helper.decoding = helper.continuousScan;
            helper.main.post(() -> helper.onResult(text));
        }
        return true;
    }

    private void onResult(String text) {
        if (playBeep) {
            new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
        }
        if (onCaptureCallback == null || !onCaptureCallback.onResultCallback(text)) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            activity.finish();
        }
    }

    public CaptureHelper setOnCaptureCallback(OnCaptureCallback callback) {
        this.onCaptureCallback = callback;
        return this;
    }

    /**
     * Does nothing here, while ZXingLite sets up its camera preview in onCreate.
     */
    public void onCreate() {
    }

    public void onResume() {
        previewing = this;
        decoding = true;
    }

    public void onPause() {
        decoding = false;
        if (previewing == this) {
            previewing = null;
        }
    }

    public void onDestroy() {
        onPause();
    }

    /** Pinch zoom drives the camera's zoom; the stand-in camera has none. */
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    /** The stand-in preview has no scan box: every picture is decoded whole. */
    public CaptureHelper fullScreenScan(boolean fullScreenScan) {
        return this;
    }

    public CaptureHelper decodeFormats(Collection<BarcodeFormat> decodeFormats) {
        this.decodeFormats = decodeFormats;
        return this;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper continuousScan(boolean continuousScan) {
        this.continuousScan = continuousScan;
        return this;
    }
}
