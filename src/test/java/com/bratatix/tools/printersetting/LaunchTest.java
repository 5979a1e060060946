/*
 * Checks the fresh start through Launcher: the main screen's title, and its printer line when no
 * printer has been chosen.
 */
package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensMainScreenWithTitleAndNoPrinterLine() {
        PrinterFunctionActivity screen = Launcher.launch(Launcher.launcherIntent(), PrinterFunctionActivity.class);
        // The title is the app name with -1.0 appended.
        assertEquals(screen.getString(R.string.app_name) + "-1.0", screen.getTitle().toString());
        assertEquals(screen.getString(R.string.printer_not_selected_please_select_printer_first),
                ((TextView) screen.findViewById(R.id.tvPort)).getText().toString());
    }
}
