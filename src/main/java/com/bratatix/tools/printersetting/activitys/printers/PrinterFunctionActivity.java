/*
 * Main printer screen: it shows the printer port saved in app settings, offers buttons to pick a
 * COM, USB, network or Bluetooth SPP printer, and starts either background printer tasks or other
 * setting screens. The printer work goes through the static PrinterFunctionUtils helpers, which
 * share one background runnable. onCreate creates that runnable and registers this screen's info
 * TextView with it, and onDestroy stops its thread. The port label is rebuilt in onResume, so a
 * printer chosen in a selection screen shows up on return.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.Param.ParamMenuActivity;
import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.lp562.LP562BasicParamSettingActivity;
import com.bratatix.tools.printersetting.activitys.lp562.LP562LabelPositionSettingActivity;
import com.bratatix.tools.printersetting.activitys.lp562.LP562TestActivity;
import com.bratatix.tools.printersetting.settings.AppSettings;

public class PrinterFunctionActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ParamSettingActivity";

    private Button buttonSelectCOMPrinter;
    private Button buttonSelectUSBPrinter;
    private Button buttonSelectNETPrinter;
    private Button buttonSelectBTSPPPrinter;

    private TextView tvPort;

    private Button buttonPrintSelfTestPage;
    private Button buttonReadPrinterParam;

    private Button buttonEnterFirmwareDownload;
    private Button buttonEnterLabelPositionSetting;
    private Button buttonEnterBasicParamSetting;
    private Button buttonEnterPrinterTest;
    private Button buttonEnterParamMenu;

    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer_function_activity_layout);

        buttonSelectCOMPrinter = this.findViewById(R.id.buttonSelectCOMPrinter);
        buttonSelectUSBPrinter = this.findViewById(R.id.buttonSelectUSBPrinter);
        buttonSelectNETPrinter = this.findViewById(R.id.buttonSelectNETPrinter);
        buttonSelectBTSPPPrinter = this.findViewById(R.id.buttonSelectBTSPPPrinter);

        tvPort = this.findViewById(R.id.tvPort);

        buttonPrintSelfTestPage = this.findViewById(R.id.buttonPrintSelfTestPage);
        buttonReadPrinterParam = this.findViewById(R.id.buttonReadPrinterParam);

        buttonEnterFirmwareDownload = this.findViewById(R.id.buttonEnterFirmwareDownload);

        buttonEnterLabelPositionSetting = this.findViewById(R.id.buttonEnterLabelPositionSetting);
        buttonEnterBasicParamSetting = this.findViewById(R.id.buttonEnterBasicParamSetting);
        buttonEnterPrinterTest = this.findViewById(R.id.buttonEnterPrinterTest);
        buttonEnterParamMenu = this.findViewById(R.id.buttonEnterParamMenu);

        tvInfo = this.findViewById(R.id.tvInfo);

        // Every button routes to the single onClick below, which tells them apart by identity.
        buttonSelectCOMPrinter.setOnClickListener(this);
        buttonSelectUSBPrinter.setOnClickListener(this);
        buttonSelectNETPrinter.setOnClickListener(this);
        buttonSelectBTSPPPrinter.setOnClickListener(this);

        buttonPrintSelfTestPage.setOnClickListener(this);
        buttonReadPrinterParam.setOnClickListener(this);

        buttonEnterFirmwareDownload.setOnClickListener(this);

        buttonEnterLabelPositionSetting.setOnClickListener(this);
        buttonEnterBasicParamSetting.setOnClickListener(this);
        buttonEnterPrinterTest.setOnClickListener(this);
        buttonEnterParamMenu.setOnClickListener(this);

        //set title
        try {
            // The title becomes the app name, a dash and the installed versionName; a failure
            // looking up the package info is only printed, and the default title stays.
            this.setTitle(this.getString(R.string.app_name)+"-"+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // The runnable must exist before addTextViewInfo, because that helper does nothing while
        // no runnable is set; each onCreate replaces the shared runnable with one bound to this
        // activity.
        PrinterFunctionUtils.initParamSettingRunnable(this);
        PrinterFunctionUtils.addTextViewInfo(tvInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the shared runnable's worker thread when this screen goes away.
        PrinterFunctionUtils.stopThread();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from a printer selection screen, so the port
        // label reflects the latest saved choice.
        loadSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View view) {
        if (view == buttonSelectCOMPrinter){
            // The open port, if any, is closed before a different printer is chosen; each later
            // task loads the saved port again when it starts.
            PrinterFunctionUtils.closePort();
            startActivity(new Intent(this, SelectCOMPrinterActivity.class));
        }else if (view == buttonSelectUSBPrinter){
            PrinterFunctionUtils.closePort();
            startActivity(new Intent(this, SelectUSBPrinterActivity.class));
        }else if (view == buttonSelectNETPrinter){
            PrinterFunctionUtils.closePort();
            startActivity(new Intent(this, SelectNETPrinterActivity.class));
        }else if (view == buttonSelectBTSPPPrinter){
            PrinterFunctionUtils.closePort();
            startActivity(new Intent(this, SelectBTSPPPrinterActivity.class));
        }else if (view == buttonPrintSelfTestPage){
            // Two raw bytes, 0x12 then ASCII 'T', go out through the same setParam path as other
            // parameter writes. If a task is already running, the request is refused with a
            // message.
            byte[] command = new byte[2];
            command[0] = 0x12;
            command[1] = (byte)'T';
            PrinterFunctionUtils.setParam(this,command);
        }else if (view == buttonReadPrinterParam){
            // Opens a dialog whose TextView receives the task's messages, then starts the read in
            // the background.
            PrinterFunctionUtils.readParam(this);
        }else if (view == buttonEnterFirmwareDownload){
            // The remaining buttons only open other screens and do not close the port.
            startActivity(new Intent(this, FirmwareDownloadActivity.class));
        }else if (view == buttonEnterLabelPositionSetting){
            startActivity(new Intent(this, LP562LabelPositionSettingActivity.class));
        }else if (view == buttonEnterBasicParamSetting){
            startActivity(new Intent(this, LP562BasicParamSettingActivity.class));
        }else if (view == buttonEnterPrinterTest){
            startActivity(new Intent(this, LP562TestActivity.class));
        }else if (view == buttonEnterParamMenu){
            startActivity(new Intent(this, ParamMenuActivity.class));
        }
    }

    private void loadSettings(){
        loadPortSettings();
    }

    /**
     * Fills a fresh PortParam from saved settings. A null or empty type means no printer has been
     * saved yet. Otherwise the label is the localized heading, a colon, a newline and
     * PortParam.toString(), such as "NET: " followed by the saved IP address.
     */
    private void loadPortSettings(){
        PortParam portParam = new PortParam();
        AppSettings.loadSelecedPrinterPortParam(this,portParam);
        if (portParam.m_portType == null || portParam.m_portType.isEmpty()) {
            String text = this.getString(R.string.printer_not_selected_please_select_printer_first);
            tvPort.setText(text);
        } else {
            String text = this.getString(R.string.selected_printer)+":"+'\n'+portParam.toString();
            tvPort.setText(text);
        }
    }
}
