package com.alnolia.soldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class QRCodesTest {

    @Before
    public void giveTheDeviceACamera() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    private static ZXingScannerView scannerView(Activity activity) {
        return (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the camera's part: an NV21 frame of the preview size, white, with the code's QR code in the framing rect. */
    private static void showFrame(ZXingScannerView scanner, String code) throws Exception {
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (code != null) {
            Rect rect = scanner.getFramingRectInPreview(size.width, size.height);
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, rect.width(), rect.height());
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        frame[(rect.top + y) * size.width + rect.left + x] = 0;
                    }
                }
            }
        }
        scanner.onPreviewFrame(frame, camera);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scanButtonOpensTheScanner() {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        admin.scanQR.performClick();

        assertEquals(QRCodes.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void frameWithACodeOpensTheAttendeeAndOneWithoutOpensNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodes scanner = Robolectric.buildActivity(QRCodes.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        showFrame(scannerView(scanner), null);
        assertNull(shadowOf(scanner).getNextStartedActivity());

        showFrame(scannerView(scanner), "QR-1004");
        Intent started = shadowOf(scanner).getNextStartedActivity();
        assertEquals(AdminActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("QR-1004", started.getStringExtra("qrCode"));
    }

    @Test
    public void withoutPermissionItAsksForTheCameraAndRecreatesWhenGranted() {
        ActivityController<QRCodes> controller = Robolectric.buildActivity(QRCodes.class).setup();
        QRCodes scanner = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertNotSame(scanner, controller.get());
        assertNotNull(scannerView(controller.get()));
    }
}
