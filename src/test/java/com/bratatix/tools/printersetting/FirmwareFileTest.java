/*
 * Checks how firmware files from other apps reach the firmware folder and the saved selection.
 * Files serves display names for content: Uris, content registers each Uri with its bytes, and
 * Launcher delivers ACTION_SEND or ACTION_VIEW intents to the main screen. Accepted files are
 * stored under their names in AppConfigs.shared_printer_firmware_dir_path and become AppSettings'
 * selected firmware; rejected ones change neither, which state compares as one string. The
 * firmware screen's choose button is driven through ShadowActivity's result handling, and download
 * keeps clicking until the missing-data message shows.
 */
package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.common.FileUtils;
import com.bratatix.tools.printersetting.settings.AppConfigs;
import com.bratatix.tools.printersetting.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** A firmware file shared to the app, chosen on the firmware screen, downloaded. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFileTest {
    /**
     * Authority the Files provider is set up under; every test Uri is built on it.
     */
    private static final String AUTHORITY = "com.bratatix.tools.printersetting.test.files";

    /** Another app's files: answers the name (OpenableColumns.DISPLAY_NAME) of each Uri. */
    public static class Files extends ContentProvider {
        /**
         * Static and never cleared, so Uris from earlier calls still answer; its size gives each
         * new Uri a distinct path.
         */
        static final Map<Uri, String> names = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Builds a cursor with one column and one row holding the display name; a Uri that was
            // never registered gives a null name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{names.get(uri)});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A content: Uri of another app; its content is what openInputStream gives. */
    private static Uri content(String name, byte[] bytes) {
        // The provider is set up again on each call. The Uri path is the map size before the put,
        // so the first Uri ends in /0 and the next in /1.
        Robolectric.setupContentProvider(Files.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Files.names.size());
        Files.names.put(uri, name);
        // The supplier makes a new stream over the same bytes for each open, so the content can be
        // read more than once.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }

    private static Intent send(Uri uri) {
        // Sent as octet-stream with the Uri in EXTRA_STREAM, the way a share from another app
        // arrives.
        return new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, uri);
    }

    private static byte[] stored(String name) {
        // Reads back what an import wrote into the firmware folder under that name.
        return FileUtils.ReadBytesFromFile(AppConfigs.shared_printer_firmware_dir_path + "/" + name);
    }

    private static String selected() {
        return AppSettings.getSelectedPrinterFirmware(RuntimeEnvironment.getApplication());
    }

    /** The folder's files and the selected firmware. */
    private static String state() {
        // list() is null when the folder does not exist. Sorting keeps the string independent of
        // listing order, e.g. "[keep.bin]keep.bin".
        String[] list = new File(AppConfigs.shared_printer_firmware_dir_path).list();
        if (list != null) Arrays.sort(list);
        return Arrays.toString(list) + selected();
    }

    private static String shownFirmware(Activity screen) {
        return ((TextView) screen.findViewById(R.id.editTextPrinterFirmware)).getText().toString();
    }

    /** Clicks the choose button; the file picker gives back uri. Returns the picker's intent. */
    private static Intent choose(FirmwareDownloadActivity screen, Uri uri) {
        screen.findViewById(R.id.buttonSelectPrinterFirmware).performClick();
        // The click must have started an activity for a result. That intent is answered with
        // RESULT_OK and the Uri as its data, which the screen handles as the picked file.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return asked.intent;
    }

    @Test
    public void sharedBinFileIsImportedAndSelected() {
        byte[] image = {1, 2, 3, 4, 5, 6, 7, 8};
        // A shared content: Uri and a file: Uri opened with ACTION_VIEW are both stored with their
        // bytes under their own names and selected. The second import replaces the selection, and
        // FW2.BIN keeps its upper case.
        Launcher.launch(send(content("fw.bin", image)), PrinterFunctionActivity.class);
        assertArrayEquals(image, stored("fw.bin"));
        assertEquals("fw.bin", selected());

        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "FW2.BIN");
        FileUtils.SaveBytesToFile(other.getPath(), new byte[]{9, 9});
        Launcher.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)), PrinterFunctionActivity.class);
        assertArrayEquals(new byte[]{9, 9}, stored("FW2.BIN"));
        assertEquals("FW2.BIN", selected());
    }

    @Test
    public void rejectedSharesLeaveFolderAndSelection() {
        Launcher.launch(send(content("keep.bin", new byte[]{1})), PrinterFunctionActivity.class);
        String before = state();
        // Each of these is refused: a name not ending in .bin, a name with "../", and an empty
        // file. The assertion message is the refused name.
        Uri[] rejected = {content("notes.txt", new byte[]{1}), content("../x.bin", new byte[]{1}),
                content("empty.bin", new byte[0])};
        for (Uri uri : rejected) {
            Launcher.launch(send(uri), PrinterFunctionActivity.class);
            assertEquals(Files.names.get(uri), before, state());
        }
        // The "../" name must not have written x.bin into the folder's parent either.
        assertFalse(new File(AppConfigs.shared_printer_firmware_dir_path, "../x.bin").exists());
    }

    @Test
    public void firmwareScreenShowsAndChoosesFile() {
        // The screen opens showing the selection left by the shared old.bin.
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(Launcher.launch(send(content("old.bin", new byte[]{1})), PrinterFunctionActivity.class));
        assertEquals("old.bin", shownFirmware(screen));

        Intent asked = choose(screen, content("new.bin", new byte[]{7, 7}));
        // The picker is asked with GET_CONTENT and CATEGORY_OPENABLE, and the picked file is
        // imported, selected and shown at once.
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertTrue(asked.hasCategory(Intent.CATEGORY_OPENABLE));
        assertArrayEquals(new byte[]{7, 7}, stored("new.bin"));
        assertEquals("new.bin", selected());
        assertEquals("new.bin", shownFirmware(screen));
    }

    @Test
    public void downloadWithoutFirmwareFileSaysNoData() throws Exception {
        // A NET port is selected so the download can start. With no firmware selected the field is
        // empty and the job reports null firmware data.
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, "127.0.0.1"));
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(AppDriver.start());
        assertEquals("", shownFirmware(screen));
        download(screen);

        // Choosing gone.bin and then deleting it leaves a selection whose file is missing, which
        // must give the same message.
        choose(screen, content("gone.bin", new byte[]{1}));
        assertTrue(new File(AppConfigs.shared_printer_firmware_dir_path, "gone.bin").delete());
        download(screen);
    }

    /** Clicks download and waits for the code's "null firmware data" message (again while the last task ends). */
    private static void download(FirmwareDownloadActivity screen) throws InterruptedException {
        TextView info = screen.findViewById(R.id.tvInfo);
        String expected = screen.getString(R.string.runnable_null_firmware_data);
        String running = screen.getString(R.string.runnable_task_running_please_wait);
        // The loop fails the test if the message has not appeared within 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        // info is cleared so that a message left from an earlier round cannot end the loop at
        // once.
        info.setText("");
        while (!info.getText().toString().endsWith(expected)) {
            assertTrue(info.getText().toString(), System.currentTimeMillis() < deadline);
            // It clicks only when info is empty or the job said a task was still running. Setting
            // " " first keeps it from clicking again while that click is being answered.
            if (info.getText().length() == 0 || info.getText().toString().endsWith(running)) {
                info.setText(" ");
                screen.findViewById(R.id.buttonDownloadPrinterFirmware).performClick();
            }
            Thread.sleep(10);
            // Idling the main looper lets text posted from the job's thread reach info before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
