/*
 * Full-screen code scanner: onCreate makes a DecoratedBarcodeView its content, asks it for a
 * single decode and listens for camera errors, while onResume and onPause start and stop the
 * camera with the activity. The first decoded code or camera error ends the activity through
 * finishWithValue, which echoes the caller's "key" so the caller can match the answer to its
 * request.
 */
package org.prineno.apps.dh.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Scans one code with the camera and returns RESULT_OK with the extras "key" (as it was given)
 * and "value": the code's text, or "-1" when the camera fails.
 */
public class QRCodeScannerActivity extends Activity implements BarcodeCallback {

    private DecoratedBarcodeView mBarcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBarcodeView = new DecoratedBarcodeView(this);
        setContentView(mBarcodeView);
        mBarcodeView.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
            }

            @Override
            public void previewStarted() {
            }

            @Override
            public void previewStopped() {
            }

            @Override
            public void cameraError(Exception error) {
                // Only a camera error ends the scan; the other state callbacks are ignored.
                finishWithValue("-1");
            }

            @Override
            public void cameraClosed() {
            }
        });
        // decodeSingle stops after the first result, so barcodeResult is called at most once.
        mBarcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        finishWithValue(result.getText());
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    private void finishWithValue(String value) {
        // RESULT_OK is set even for a camera error, so callers tell the cases apart by the value
        // "-1"; leaving with Back gives RESULT_CANCELED and no extras.
        setResult(RESULT_OK, new Intent().putExtra("key", getIntent().getStringExtra("key")).putExtra("value", value));
        finish();
    }
}
