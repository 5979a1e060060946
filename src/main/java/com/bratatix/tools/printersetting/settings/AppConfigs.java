package com.bratatix.tools.printersetting.settings;

import android.content.Context;

import com.bratatix.tools.printersetting.activitys.MyApplication;

import java.io.File;

/**
 * Fixed locations of the app. Read after MyApplication.onCreate.
 */
public class AppConfigs {
    /**
     * The folder that holds the firmware files, without a trailing slash. It is created here.
     */
    public static final String shared_printer_firmware_dir_path = GetFirmwareDirPath();

    private static String GetFirmwareDirPath() {
        Context context = MyApplication.getInstance();
        File dir = context.getExternalFilesDir("firmware");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "firmware");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
