/*
 * Stand-in for the code-scanner library (com.budiyev.android.codescanner), which no registry
 * here serves. The camera is a device, so this is a plain stand-in: it keeps the settings and
 * callbacks UPIQrCodeReader gives it and opens no camera. A decoded code arrives the way the
 * library hands it over: through the decode callback (getDecodeCallback() for the host side).
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class CodeScanner {
    public static final int CAMERA_BACK = -1;
    public static final List<BarcodeFormat> ALL_FORMATS =
            Collections.unmodifiableList(Arrays.asList(BarcodeFormat.values()));

    private final Context context;
    private final CodeScannerView view;
    private int camera = CAMERA_BACK;
    private List<BarcodeFormat> formats = ALL_FORMATS;
    private AutoFocusMode autoFocusMode = AutoFocusMode.SAFE;
    private ScanMode scanMode = ScanMode.SINGLE;
    private boolean autoFocusEnabled, flashEnabled, previewActive;
    private DecodeCallback decodeCallback;
    private ErrorCallback errorCallback;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    public void setCamera(int camera) { this.camera = camera; }

    public void setFormats(List<BarcodeFormat> formats) { this.formats = formats; }

    public void setAutoFocusMode(AutoFocusMode mode) { this.autoFocusMode = mode; }

    public void setScanMode(ScanMode mode) { this.scanMode = mode; }

    public void setAutoFocusEnabled(boolean enabled) { this.autoFocusEnabled = enabled; }

    public void setFlashEnabled(boolean enabled) { this.flashEnabled = enabled; }

    public void setDecodeCallback(DecodeCallback callback) { this.decodeCallback = callback; }

    public void setErrorCallback(ErrorCallback callback) { this.errorCallback = callback; }

    public DecodeCallback getDecodeCallback() { return decodeCallback; }

    public void startPreview() { previewActive = true; }

    public void releaseResources() { previewActive = false; }
}
