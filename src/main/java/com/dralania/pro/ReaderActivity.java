/*
 * Runs a QR code scanner: a camera preview feeds a barcode detector that decodes only QR codes. On
 * the first detection it vibrates, stops the camera and returns the decoded text to the calling
 * activity as the SELECTED_URL extra with RESULT_OK, then finishes. The camera is started only
 * once the preview surface exists. If camera permission is missing, it is requested, and the
 * permission result restarts the activity with the same intent. The bottom navigation can swap
 * between front and back cameras by rebuilding the CameraSource around the same detector.
 */
package com.dralania.pro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.Display;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;

public class ReaderActivity extends AppCompatActivity {

    protected int layoutResId = R.layout.activity_reader;
    protected String className = "ReaderActivity";

    /**
     * Passed to requestPermissions, but onRequestPermissionsResult treats every request code the
     * same way.
     */
    int RequestCameraPermissionID = 1001;

    SurfaceView surfaceView;
    TextView textView;
    BarcodeDetector barcodeDetector;
    CameraSource cameraSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout chosen by layoutResId must contain readerBackBtn, bottom_navigation,
        // cameraPreview and textView, which are looked up below.
        setContentView(layoutResId);

        //Remove topbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        //Top bar
        ImageView readerBackBtnView = findViewById(R.id.readerBackBtn);
        readerBackBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderActivity.this.finish();
            }
        });

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                handleMenuSelection(item);
                return true;
            }
        });

        surfaceView = findViewById(R.id.cameraPreview);
        textView = findViewById(R.id.textView);

        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        //Camera
        cameraSource = new CameraSource.Builder(this,barcodeDetector)
                .setRequestedPreviewSize(getDisplayContentWidth(), getDisplayContentHeight())
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Without permission the camera is not started here; the permission result handler
                // restarts the activity so this callback runs again.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReaderActivity.this, new String[]{Manifest.permission.CAMERA}, RequestCameraPermissionID);
                    return;
                }
                try {
                    cameraSource.start(holder);
                    // The preview surface is resized only after the camera has started
                    // successfully.
                    setSurfaceViewSize();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releases the camera whenever the preview surface goes away, for example when the
                // activity leaves the screen.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();

                if(qrCodes.size() != 0){
                    // Posting through textView moves the vibration, camera stop and result
                    // delivery onto the UI thread.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            Vibrator vibrator = (Vibrator)
                                    getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

                            // The argument is in milliseconds, so the vibration lasts half a
                            // second.
                            vibrator.vibrate(500);

                            cameraSource.stop();

                            // When one frame holds several codes, only the first entry is
                            // returned.
                            handleReadData(qrCodes.valueAt(0).displayValue);
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes the preview square with the larger display dimension as its side, so a 1080x1920
     * display gives a 1920x1920 surface.
     */
    protected void setSurfaceViewSize() {
        Display display = getWindowManager().getDefaultDisplay();

        Point displayPoint = new Point();
        display.getSize(displayPoint);

        //Square use max value
        int max = Math.max(displayPoint.x, displayPoint.y);

        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(max, max);

        surfaceView.setLayoutParams(parms);
    }

    public int getDisplayContentWidth() {
        WindowManager windowManager = getWindowManager();
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);

        return size.x;
    }

    /**
     * Returns the display height minus the top of the content view (the status bar) and the
     * framework action bar height. For example, 1920 minus 63 minus 0 gives 1857.
     */
    public int getDisplayContentHeight() {
        WindowManager windowManager = getWindowManager();
        Point size = new Point();
        int actionbarSize;

        if (getActionBar() != null) {
            actionbarSize = getActionBar().getHeight();
        } else {
            actionbarSize = 0;
        }

        ViewGroup content = findViewById (android.R.id.content);
        int statusbarSize = content.getTop();

        windowManager.getDefaultDisplay().getSize(size);
        return size.y - statusbarSize - actionbarSize;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The activity finishes on every result; a grant of the first permission starts it again
        // with the same intent, while a denial leaves it closed with no result set, so the caller
        // receives RESULT_CANCELED.
        finish();
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(getIntent());
        }
    }

    /**
     * Stops the current source and builds a new one with the opposite facing and the same detector
     * and settings, then starts it on the existing surface; without camera permission the new
     * source is left unstarted.
     */
    protected void switchCamera() {
        cameraSource.stop();

        //Camera
        if (cameraSource.getCameraFacing() == CameraSource.CAMERA_FACING_BACK) {
            //Currently back facing...change to front
            cameraSource = new CameraSource.Builder(this,barcodeDetector)
                    .setRequestedPreviewSize(getDisplayContentWidth(), getDisplayContentHeight())
                    .setAutoFocusEnabled(true)
                    .setFacing(CameraSource.CAMERA_FACING_FRONT)
                    .build();
        } else {
            //Currently front facing...change to back
            cameraSource = new CameraSource.Builder(this,barcodeDetector)
                    .setRequestedPreviewSize(getDisplayContentWidth(), getDisplayContentHeight())
                    .setAutoFocusEnabled(true)
                    .setFacing(CameraSource.CAMERA_FACING_BACK)
                    .build();
        }

        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                return;
            }
            cameraSource.start(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /** On menu select */
    protected boolean handleMenuSelection(MenuItem item) {
        // Only the switch-camera item is handled, and other items return false, although the
        // navigation listener returns true regardless.
        switch (item.getItemId()) {
            case R.id.menu_item_switch_camera:
                switchCamera();
                return true;
        }

        return false;
    }

    /** On read QR, close activity and send data to class that called reader and wait data */
    protected void handleReadData(String url)
    {
        //Send data back to the calling activity
        Intent intent = new Intent();
        // The extra holds the raw decoded QR text as read; nothing checks that it is a URL.
        intent.putExtra("SELECTED_URL", url);
        setResult(RESULT_OK, intent);

        //Go back
        finish();
    }
}
