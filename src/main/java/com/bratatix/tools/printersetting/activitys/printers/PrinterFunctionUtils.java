/*
 * Static entry points that hand printer tasks to one shared PrinterFunctionRunnable: firmware
 * download, writing raw parameter bytes, sensor strength study, reading parameters and test
 * printing. Each task method does nothing without a runnable and refuses with a message while its
 * thread runs. It then loads the saved port into a new PortParam, calls unsetFunctions, assigns
 * the port, sets one task flag plus its data, and starts the thread; readParam also opens a dialog
 * before loading the port. Because the port is read from settings at each call, a task uses the
 * printer saved at that moment.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.common.FileUtils;
import com.bratatix.tools.printersetting.settings.AppConfigs;
import com.bratatix.tools.printersetting.settings.AppSettings;

public class PrinterFunctionUtils {
    /**
     * Single shared instance; each initParamSettingRunnable call replaces it, and every helper
     * here does nothing while it is null.
     */
    private static PrinterFunctionRunnable printerFunctionRunnable = null;

    public static void initParamSettingRunnable(Activity activity){
        printerFunctionRunnable = new PrinterFunctionRunnable(activity);
    }

    public static void closePort(){
        if (printerFunctionRunnable != null){
            printerFunctionRunnable.closePort();
        }
    }

    public static void stopThread(){
        if (printerFunctionRunnable != null){
            printerFunctionRunnable.stopThread();
        }
    }

    public static void addTextViewInfo(TextView tvInfo){
        if (printerFunctionRunnable != null) {
            printerFunctionRunnable.addTextViewInfo(tvInfo);
        }
    }

    public static void removeTextViewInfo(TextView tvInfo){
        if (printerFunctionRunnable != null) {
            printerFunctionRunnable.removeTextViewInfo(tvInfo);
        }
    }

    public static void downloadFirmware(Context context){
        if (printerFunctionRunnable != null){
            // Only one task may run at a time; a second request is turned away with a message
            // instead of being queued.
            if (printerFunctionRunnable.isThreadRunning()) {
                printerFunctionRunnable.showMessage(R.string.runnable_task_running_please_wait);
                return;
            }

            PortParam portParam = new PortParam();
            AppSettings.loadSelecedPrinterPortParam(context, portParam);

            // unsetFunctions runs before the port and task fields are assigned, so whatever it
            // resets cannot undo the values set for this task.
            printerFunctionRunnable.unsetFunctions();
            printerFunctionRunnable.m_portParam = portParam;

            printerFunctionRunnable.m_downloadFirmware = true;
            // The firmware bytes are read on the calling thread before the worker starts, from the
            // shared firmware directory joined with the file name saved in settings.
            printerFunctionRunnable.m_firmwareData = FileUtils.ReadBytesFromFile(AppConfigs.shared_printer_firmware_dir_path+"/"+AppSettings.getSelectedPrinterFirmware(context));

            printerFunctionRunnable.startThread();
        }
    }

    public static void setParam(Context context, byte[] paramData){
        if (printerFunctionRunnable != null){
            if (printerFunctionRunnable.isThreadRunning()) {
                printerFunctionRunnable.showMessage(R.string.runnable_task_running_please_wait);
                return;
            }

            PortParam portParam = new PortParam();
            AppSettings.loadSelecedPrinterPortParam(context, portParam);

            printerFunctionRunnable.unsetFunctions();
            printerFunctionRunnable.m_portParam = portParam;

            printerFunctionRunnable.m_setParam = true;
            // The caller's array is stored as is, without a copy.
            printerFunctionRunnable.m_paramData = paramData;

            printerFunctionRunnable.startThread();
        }
    }

    public static void studySensorStrength(Context context, byte[] studySensorCmd){
        if (printerFunctionRunnable != null){
            if (printerFunctionRunnable.isThreadRunning()) {
                printerFunctionRunnable.showMessage(R.string.runnable_task_running_please_wait);
                return;
            }

            PortParam portParam = new PortParam();
            AppSettings.loadSelecedPrinterPortParam(context, portParam);

            printerFunctionRunnable.unsetFunctions();
            printerFunctionRunnable.m_portParam = portParam;

            printerFunctionRunnable.m_studySensorStrength = true;
            printerFunctionRunnable.m_studySensorCmd = studySensorCmd;

            printerFunctionRunnable.startThread();
        }
    }

    public static void readParam(Context context) {
        if (printerFunctionRunnable != null){
            if (printerFunctionRunnable.isThreadRunning()) {
                printerFunctionRunnable.showMessage(R.string.runnable_task_running_please_wait);
                return;
            }


            // The dialog's TextView is registered as an extra output before the task starts, so
            // messages from the very beginning of the read reach it.
            View viewContent = LayoutInflater.from(context).inflate(R.layout.read_param_dialog,null);
            TextView tvInfo = viewContent.findViewById(R.id.tvInfo);
            PrinterFunctionUtils.addTextViewInfo(tvInfo);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled by back or outside taps, so Close is the only way
            // out, and it unregisters the TextView before dismissing.
            builder.setView(viewContent)
                    .setCancelable(false)
                    .setNegativeButton(R.string.dialog_close,new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PrinterFunctionUtils.removeTextViewInfo(tvInfo);
                            dialogInterface.dismiss();
                        }
                    })
                    .show();

            PortParam portParam = new PortParam();
            AppSettings.loadSelecedPrinterPortParam(context, portParam);

            printerFunctionRunnable.unsetFunctions();
            printerFunctionRunnable.m_portParam = portParam;

            printerFunctionRunnable.m_readParam = true;

            printerFunctionRunnable.startThread();
        }
    }

    public static void testPrint(Context context, int paperHeight, int printCopies){
        if (printerFunctionRunnable != null){
            if (printerFunctionRunnable.isThreadRunning()) {
                printerFunctionRunnable.showMessage(R.string.runnable_task_running_please_wait);
                return;
            }

            PortParam portParam = new PortParam();
            AppSettings.loadSelecedPrinterPortParam(context, portParam);

            printerFunctionRunnable.unsetFunctions();
            printerFunctionRunnable.m_portParam = portParam;

            printerFunctionRunnable.m_testPrint = true;

            // Paper height and copy count are passed on unchanged; no range check is made here.
            printerFunctionRunnable.m_paperHeight = paperHeight;
            printerFunctionRunnable.m_printCopies = printCopies;

            printerFunctionRunnable.startThread();
        }
    }
}
