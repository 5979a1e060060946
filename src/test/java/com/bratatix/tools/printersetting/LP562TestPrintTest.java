/*
 * Drives the LP562 test screen through AppDriver with a PrinterStandIn printer, reached on a
 * pseudo-terminal COM port or by network host. Each test checks the text the screen shows in its
 * info view, and the bytes and pages the printer gets. testScreen selects the port, then visit
 * opens the screen from a new main screen. fill then types height and copies and returns the info
 * view that the print job writes to. After every test, stopAll ends PrinterFunctionUtils' thread
 * first and then the printer.
 */
package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.lp562.LP562TestActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.PrinterStandIn;

/** The LP562 test print (AutoReplyPrint), on the printer stand-in behind a pseudo-terminal COM port. */
@RunWith(RobolectricTestRunner.class)
public class LP562TestPrintTest {
    /**
     * JUnit makes a new test object for each test method, so every test gets its own printer.
     */
    private final PrinterStandIn printer = new PrinterStandIn();

    @After
    public void stopAll() {
        PrinterFunctionUtils.stopThread();
        printer.stop();
    }

    @Test
    public void printsTwoCopies() throws Exception {
        ActivityController<LP562TestActivity> screen = testScreen(PortParam.PortType_COM);
        TextView info = fill(screen, "10", "2");
        // texts records the info view's successive texts, so the [1/2] message can still be
        // checked after the final [2/2] text has replaced it.
        List<String> texts = AppDriver.texts(info);
        AppDriver.click(screen.get(), R.id.buttonPrintLabel);
        String ok = info.getContext().getString(R.string.runnable_print_success);
        AppDriver.waitText(info, "[2/2]" + ok);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("[1/2]" + ok)));
        // 10 mm = 80 dots: rows at 0, 30 and 60
        String row1 = "[1/2]X公司X[1/2]X公司X[1/2]", row2 = row1.replace('1', '2');
        // row2 swaps each '1' for '2', and '1' occurs only in the copy counter, giving
        // [2/2]X公司X[2/2]X公司X[2/2]. The printer must hold exactly two pages of three identical
        // rows.
        assertEquals(Arrays.asList(Collections.nCopies(3, row1), Collections.nCopies(3, row2)), printer.pages());
        // the auto-reply command names the port type: 3, COM
        String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char of the same value, so indexOf on strings finds the
        // byte pattern. The pattern is seven bytes long, so on + 9 is the third byte after it.
        int on = sent.indexOf(new String(AppDriver.hex("1F 28 63 0A 00 1B 40"), StandardCharsets.ISO_8859_1));
        assertTrue(on >= 0 && sent.charAt(on + 9) == 3);
        // before it, two buffer clears of five NULs each, then the communication test frame
        assertTrue(sent.startsWith(new String(new char[10]) + "\3\u00FF"));
    }

    @Test
    public void printerErrorShowsStatus() throws Exception {
        // Set before the screen opens. With status 0x84 the screen must name the no-paper and
        // cover-up errors, in that order.
        printer.setErrorStatus(0x84);
        ActivityController<LP562TestActivity> screen = testScreen(PortParam.PortType_COM);
        TextView info = fill(screen, "10", "2");
        AppDriver.click(screen.get(), R.id.buttonPrintLabel);
        Context c = info.getContext();
        String status = c.getString(R.string.print_utils_PrinterErrorStatus) + ": 0x84["
                + c.getString(R.string.print_utils_ERROR_NOPAPER) + "][" + c.getString(R.string.print_utils_ERROR_COVERUP) + "]";
        String text = AppDriver.waitText(info, status);
        // The status follows the failure of copy 1 and no page reaches the printer, so the job
        // goes no further than the first copy.
        assertTrue(text, text.endsWith(": [1/2]" + c.getString(R.string.print_utils_PrintFailed) + "\n" + status));
        assertEquals(0, printer.pages().size());
    }

    @Test
    public void keepsHeightAndCopies() throws Exception {
        ActivityController<LP562TestActivity> screen = testScreen(PortParam.PortType_COM);
        fill(screen, "15", "3");
        // Destroying the screen stores its fields; visit then opens a fresh screen whose fields
        // come from that store.
        screen.destroy();
        screen = visit();
        // copies left empty: the click prints nothing, and leaving keeps the height only
        TextView info = fill(screen, "20", "");
        AppDriver.click(screen.get(), R.id.buttonPrintLabel);
        assertEquals("", info.getText().toString());
        screen.destroy();
        screen = visit();
        // Height 20 comes from the second visit and copies 3 from the first: an empty copies field
        // leaves the stored copies as they were.
        assertFields(screen, "20", "3");
        // height not a number: nothing is kept
        fill(screen, "x", "5");
        screen.destroy();
        assertFields(visit(), "20", "3");
        // No click in this test gets through to the printer, so not one byte is received.
        assertEquals(0, printer.received().length);
    }

    @Test
    public void networkPrinterIsUnknownPortType() throws Exception {
        ActivityController<LP562TestActivity> screen = testScreen(PortParam.PortType_NET);
        TextView info = fill(screen, "10", "1");
        AppDriver.click(screen.get(), R.id.buttonPrintLabel);
        // The NET port ends in this message on this screen, and no printer is started at
        // PrinterStandIn.HOST in this test.
        AppDriver.waitText(info, ": Unknown port type");
    }

    /** Selects the printer of type (COM: the stand-in) and opens the test screen. */
    private ActivityController<LP562TestActivity> testScreen(String type) throws Exception {
        // COM uses the path that servePty returns as the port name; any other type gets
        // PrinterStandIn.HOST.
        boolean com = type.equals(PortParam.PortType_COM);
        PortParam port = AppDriver.port(type, com ? printer.servePty() : PrinterStandIn.HOST);
        if (com) {
            // Only the COM port gets a baud rate.
            port.m_comPortBaudrate = 115200;
        }
        AppDriver.select(port);
        return visit();
    }

    /** Opens the test screen from the main screen's "Print test" button. */
    private static ActivityController<LP562TestActivity> visit() {
        // Each visit starts a new main screen, so the test screen's fields show only what was
        // stored, never what an earlier instance held.
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonEnterPrinterTest);
        return AppDriver.follow(main, LP562TestActivity.class);
    }

    private static TextView fill(ActivityController<LP562TestActivity> screen, String height, String copies) {
        ((EditText) screen.get().findViewById(R.id.editTextLabelHeight)).setText(height);
        ((EditText) screen.get().findViewById(R.id.editTextLabelCopies)).setText(copies);
        return screen.get().findViewById(R.id.textViewInfo);
    }

    private static void assertFields(ActivityController<LP562TestActivity> screen, String height, String copies) {
        assertEquals(height, ((EditText) screen.get().findViewById(R.id.editTextLabelHeight)).getText().toString());
        assertEquals(copies, ((EditText) screen.get().findViewById(R.id.editTextLabelCopies)).getText().toString());
    }
}
