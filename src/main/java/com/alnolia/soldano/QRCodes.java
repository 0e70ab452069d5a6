/*
 * Scans codes with a full-screen camera view and opens AdminActivity with each decoded text in the
 * "qrCode" extra. On API 23 and above it asks for the camera permission and recreates itself once
 * that is granted, so onCreate starts the camera again. isScannerInit tracks whether the camera
 * was started since the last pause, so that the onResume right after onCreate does not restart it.
 */
package com.alnolia.soldano;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRCodes extends Activity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    /**
     * True from onCreate until the next onPause; false means onResume must restart the camera.
     */
    private boolean isScannerInit=false;

    /**
     * Shows a message whose OK button restarts scanning with resumeCameraPreview before closing
     * the dialog.
     */
    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mScannerView.resumeCameraPreview(QRCodes.this);
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request code 1 is not checked in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        isScannerInit=true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
        isScannerInit=false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only after a pause, since onCreate already started the camera; it restarts the
        // camera and preview.
        if(!isScannerInit) {
            mScannerView.stopCamera();
            mScannerView.startCamera();
            mScannerView.resumeCameraPreview(this);
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked; recreate reruns onCreate with the permission now
            // held. A denial does nothing.
            recreate();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String qrCode = rawResult.getText();

        // A new AdminActivity is started for each scan, carrying the decoded text.
        Intent i = new Intent(getBaseContext(), AdminActivity.class);
        i.putExtra("qrCode", qrCode);
        startActivity(i);
    }
}
