/*
 * Acts as the launch entry point: it checks the location, camera and storage runtime permissions,
 * asks for them when missing, and in either outcome processes the launching intent, starts
 * PrinterFunctionActivity and finishes itself. The intent step is handleIntent: for a VIEW or SEND
 * intent whose shared file name ends in .bin, it copies the bytes into the shared printer firmware
 * directory under that name and records it as the selected firmware through AppSettings.
 * onNewIntent swaps in the newer intent so that getIntent returns it later.
 */
package com.bratatix.tools.printersetting.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.common.FileUtils;
import com.bratatix.tools.printersetting.common.UriUtils;
import com.bratatix.tools.printersetting.settings.AppConfigs;
import com.bratatix.tools.printersetting.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 23 hasAllPermissions is always true, so older devices go straight on without a
        // request.
        if (hasAllPermissions()) {
            onPermissionGranted();
        } else {
            requestAllPermissions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in handleIntent would keep returning the intent that first
        // created the activity.
        setIntent(intent);
    }

    /**
     * Tags the permission request so onRequestPermissionsResult can match its reply.
     */
    private final static int RequestCode_RequestAllPermissions = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case RequestCode_RequestAllPermissions: {
                // The grant arrays are not read; the check is redone against the live permission
                // state, and a denial still leads on to the printer screen.
                if (hasAllPermissions()) {
                    onPermissionGranted();
                } else {
                    onPermissionDenied();
                }
            }
            break;
        }
    }

    private boolean hasAllPermissions() {
        boolean permAll = true;

        // Only fine location, camera and write storage are checked, though requestAllPermissions
        // asks for five, so coarse location and read storage do not affect the result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean perm1 = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean perm2 = checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean perm3 = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!perm1 || !perm2 || !perm3) {
                permAll = false;
            }
        }

        return permAll;
    }

    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            }, RequestCode_RequestAllPermissions);
        }
    }

    private void onPermissionGranted() {
        handleIntent();
        Intent intent = new Intent(this, PrinterFunctionActivity.class);
        startActivity(intent);
        finish();
    }

    private void onPermissionDenied() {
        handleIntent();
        Intent intent = new Intent(this, PrinterFunctionActivity.class);
        startActivity(intent);
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        final String type = intent.getType();
        Uri uri = UriUtils.GetIntentDataUri(intent);
        Log.i(TAG, "action: " + action + " type: " + type + " uri:" + uri);
        // Other actions, such as a plain launcher start, skip the import entirely.
        if (Intent.ACTION_VIEW.compareTo(action) == 0 || Intent.ACTION_SEND.compareTo(action) == 0) {
            if (uri == null) {
                return;
            }
            String name = UriUtils.GetUriName(this, uri);
            if (name == null) {
                return;
            }
            // The match ignores case, so both fw.bin and FW.BIN pass.
            if (!name.toLowerCase(Locale.ENGLISH).endsWith(".bin")) {
                return;
            }
            // The shared name becomes part of a path, so it is refused unless it resolves to an
            // entry sitting directly in the firmware directory.
            if (!isFileDirectlyInDir(AppConfigs.shared_printer_firmware_dir_path, name)) {
                return;
            }
            String firmwareFilepath = AppConfigs.shared_printer_firmware_dir_path + "/" + name;
            byte[] data = UriUtils.ReadFileBytesFromUri(getApplicationContext(), uri);
            // An unreadable or empty source leaves any existing firmware file and the selected
            // firmware untouched.
            if (data == null || data.length <= 0) {
                return;
            }
            boolean succ = FileUtils.SaveBytesToFile(firmwareFilepath, data);
            if (!succ) {
                return;
            }
            AppSettings.setSelectedPrinterFirmware(this, name);
        }
    }

    /**
     * Canonicalizes both paths, resolving . and .. segments, and compares the file's parent with
     * the directory. With directory /fw, a.bin gives /fw/a.bin and true; ../a.bin gives /a.bin and
     * false; sub/a.bin has parent /fw/sub and is false. An IOException while resolving also yields
     * false.
     */
    private static boolean isFileDirectlyInDir(String dirPath, String name) {
        try {
            File dir = new File(dirPath).getCanonicalFile();
            File file = new File(dir, name).getCanonicalFile();
            return dir.equals(file.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
}
