/*
 * Runs ReaderActivity under Robolectric with a back camera and a front camera registered. Each
 * test opens the reader and fires the surface callbacks by hand. The tests then feed camera
 * frames, permission answers or clicks, and check the result, vibration, camera release or facing.
 * openReader decides whether the camera permission is granted first. camera() reads the open
 * Camera out of the reader's CameraSource.
 */
package com.dralania.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.CameraSource;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Before
    public void addCameras() {
        // The platform values are CAMERA_FACING_BACK = 0 and CAMERA_FACING_FRONT = 1, so camera id
        // 0 faces back and id 1 faces front.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    private static ReaderActivity openReader(boolean cameraAllowed) {
        // Without this grant Robolectric reports the permission as denied.
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class).setup().get();
        SurfaceHolder holder = reader.surfaceView.getHolder();
        // Robolectric creates no real surface, so surfaceCreated is called on each registered
        // callback by hand; the camera tests then expect an open camera.
        for (SurfaceHolder.Callback callback : shadowOf(reader.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return reader;
    }

    private static Camera camera(ReaderActivity reader) {
        // CameraSource keeps its Camera in a private field named camera, which is read by
        // reflection; it is null until start or after stop.
        return ReflectionHelpers.getField(reader.cameraSource, "camera");
    }

    @Test
    public void aQrCodeInACameraFrameComesBackAsTheResult() throws Exception {
        ReaderActivity reader = openReader(true);
        Camera camera = camera(reader);
        // CameraSource picks the supported preview size closest to the requested one, so the frame
        // is built at that chosen size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("http://127.0.0.1/beach/7", BarcodeFormat.QR_CODE, size.width, size.height);
        // A preview frame in the NV21 format is a luma plane of width*height bytes followed by
        // chroma of half that size; at 320x240 that is 76800 + 38400 = 115200 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            // Only the luma plane is filled, row by row at y*width+x: 0 (dark) for each set QR
            // module and 255 elsewhere; the chroma bytes stay 0.
            for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
        }

        // Runs the preview callback set by CameraSource.start, which hands the frame to the
        // detector on this thread.
        shadowOf(camera).invokePreviewCallback(frame);
        // Runs whatever the reader posted to the main looper after the detection.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.isFinishing());
        assertTrue(shadowOf((Vibrator) reader.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // SELECTED_URL is the extra MainActivity reads when a QR result comes back.
        assertEquals("http://127.0.0.1/beach/7", shadowOf(reader).getResultIntent().getStringExtra("SELECTED_URL"));
    }

    @Test
    public void withoutTheCameraPermissionItIsAskedForAGrantRestartsTheReaderADenialClosesIt() {
        ReaderActivity reader = openReader(false);
        String[] asked = shadowOf(reader).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);

        // After a grant the reader is expected to finish and start itself again with its own
        // intent.
        reader.onRequestPermissionsResult(reader.RequestCameraPermissionID, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(reader.isFinishing());
        assertEquals(reader.getIntent(), shadowOf(reader).getNextStartedActivity());

        ReaderActivity denied = openReader(false);
        // Clearing first means the null check below sees only activities started after the denial.
        shadowOf(denied).clearNextStartedActivities();
        denied.onRequestPermissionsResult(denied.RequestCameraPermissionID, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivity());
    }

    @Test
    public void theBackButtonFinishesTheReader() {
        ReaderActivity reader = openReader(false);

        // The back button must work even when the camera never started.
        reader.findViewById(R.id.readerBackBtn).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void switchCameraRestartsTheCameraWithTheOtherFacing() {
        ReaderActivity reader = openReader(true);
        Camera back = camera(reader);
        BottomNavigationView navigation = reader.findViewById(R.id.bottom_navigation);

        navigation.getChildAt(0).performClick();

        assertTrue(shadowOf(back).isReleased());
        assertEquals(CameraSource.CAMERA_FACING_FRONT, reader.cameraSource.getCameraFacing());
        // Id 1 is the front camera registered in addCameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(reader)).isPreviewing());
    }
}
