/*
 * Turns a printer handle's status into localized error text and offers a bounded wait for its port
 * to close. getPrinterErrorStatusString queries three status words through the native
 * AutoReplyPrint library. It returns fixed messages when the query fails or the connection is
 * invalid. Otherwise it wraps the words in CAPrinterStatus and builds a hex code followed by a
 * bracketed label for each error flag, returning null when there is no error. waitConnectionClosed
 * polls CP_Port_IsOpened with 1 ms sleeps until the port closes or the timeout passes.
 */
package com.bratatix.tools.printersetting.common;

import android.content.Context;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.caprint.CAPrinterStatus;
import com.bratatix.tools.printersetting.R;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.LongByReference;

import java.util.Locale;

public class PrinterStatusUtilsV1 {
    private static final String TAG = "PrinterStatusUtils";
    public static String getPrinterErrorStatusString(Pointer pPrinter, Context context){
        // These out-parameters are filled in by the native call below; the values are read only
        // after it reports success.
        LongByReference pStatus = new LongByReference();
        LongByReference pStatusEx = new LongByReference();
        LongByReference pStatusEx2 = new LongByReference();
        boolean bState = AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterStatusInfo(pPrinter, pStatus, pStatusEx, pStatusEx2);
        // A failed query is reported as a closed connection before the connection's validity is
        // checked.
        if (!bState){
            return context.getString(R.string.print_utils_ERROR_CONNECTION_CLOSED);
        }
        if (!AutoReplyPrint.INSTANCE.CP_Port_IsConnectionValid(pPrinter)){
            return context.getString(R.string.print_utils_ERROR_CONNECTION_INVALID);
        }
        CAPrinterStatus status = new CAPrinterStatus(pStatus.getValue() , pStatusEx.getValue(), pStatusEx2.getValue());
        // %X prints uppercase hex without leading zeros, so an errorStatus of 26 gives ": 0x1A".
        if (status.errorStatus() != 0){
            String error = context.getString(R.string.print_utils_PrinterErrorStatus) + String.format(Locale.CHINA,": 0x%X", status.errorStatus());
            // Flag labels are appended in this fixed order; if no flag matches, the text holds
            // only the hex code.
            if (status.ERROR_CUTTER()) error += "["+context.getString(R.string.print_utils_ERROR_CUTTER)+"]";
            if (status.ERROR_FLASH()) error += "["+context.getString(R.string.print_utils_ERROR_FLASH)+"]";
            if (status.ERROR_NOPAPER()) error += "["+context.getString(R.string.print_utils_ERROR_NOPAPER)+"]";
            if (status.ERROR_VOLTAGE()) error += "["+context.getString(R.string.print_utils_ERROR_VOLTAGE)+"]";
            if (status.ERROR_MARKER()) error += "["+context.getString(R.string.print_utils_ERROR_MARKER)+"]";
            if (status.ERROR_ENGINE()) error += "["+context.getString(R.string.print_utils_ERROR_ENGINE)+"]";
            if (status.ERROR_OVERHEAT()) error += "["+context.getString(R.string.print_utils_ERROR_OVERHEAT)+"]";
            if (status.ERROR_COVERUP()) error += "["+context.getString(R.string.print_utils_ERROR_COVERUP)+"]";
            if (status.ERROR_MOTOR()) error += "["+context.getString(R.string.print_utils_ERROR_MOTOR)+"]";
            return error;
        }
        // Null means no error, so callers must check for null before showing the result.
        return null;
    }

    // Polls until the port is closed or the timeout elapses
    public static void waitConnectionClosed(Pointer pPrinter, long timeoutMs){
        try {
            long timeBegin = System.currentTimeMillis();
            long timeCount = timeBegin;
            // With timeoutMs at zero or below, the loop ends at once without querying the port;
            // with 3000, it polls for about three seconds at most.
            while (timeCount - timeBegin < timeoutMs && AutoReplyPrint.INSTANCE.CP_Port_IsOpened(pPrinter)){
                // The 1 ms sleep keeps the loop from spinning; an interrupt throws
                // InterruptedException, which ends the wait early.
                Thread.sleep(1);
                timeCount = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            // The method returns nothing, so callers must call CP_Port_IsOpened again to learn
            // whether the port actually closed.
            e.printStackTrace();
        }
    }


}
