/*
 * Edits the printer's hardware parameters, where each row pairs a checkbox with a spinner or text
 * field, and keeps them in a stored hardware config that lasts between visits. onCreate binds the
 * widgets and fills each spinner from the option lists that ParamConfig.Param_Hardware provides;
 * loadSettings then copies the stored config onto the widgets. onPause and the set button write
 * the widgets back through saveSettings. The set button then reloads the saved config, turns it
 * into one byte array of command data and hands it to PrinterFunctionUtils.setParam, while the
 * read button only calls PrinterFunctionUtils.readParam. tvInfo is passed to PrinterFunctionUtils
 * in onCreate and passed again for removal in onDestroy.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no config of its own between calls: each load, save and send builds a fresh ParamConfig
 * from ParamPreferencesSettings, so the widgets and the stored preferences are the only lasting
 * state.
 */
public class ParamHardwareActivity extends AppCompatActivity {

    private TextView tvInfo;
    private Button btnSetParam;
    private LinearLayout linearLayoutHardwareFunction;

    /**
     * Each row's checkbox maps to a bSet flag in Param_Hardware. A spinner stores its selected
     * index, and a text field stores its text parsed as an int.
     */
    private CheckBox checkBoxBluetoothFunction;    private Spinner  spinnerBluetoothFunction;
    private CheckBox checkBoxCutterFunction;       private Spinner  spinnerCutterFunction;
    private CheckBox checkBoxPaperNearEndFunction; private Spinner  spinnerPaperNearEndFunction;
    private CheckBox checkBoxHeatDot;              private EditText editTextHeatDot;
    private CheckBox checkBoxHeatOnTime;           private EditText editTextHeatOnTime;
    private CheckBox checkBoxHeatOffTime;          private EditText editTextHeatOffTime;
    private CheckBox checkBoxUsbFunction;          private Spinner  spinnerUsbFunction;
    /**
     * This row has one checkbox for three text fields: beep count, on time and off time.
     */
    private CheckBox checkBoxCutBeepFunction;      private EditText editTextCutBeepCount, editTextCutBeepOnTime, editTextCutBeepOffTime;
    private CheckBox checkBoxPrintSpeed;           private EditText editTextPrintSpeed;
    private CheckBox checkBoxPrintMode;            private Spinner  spinnerPrintMode;
    private CheckBox checkBoxCutterMode;           private Spinner  spinnerCutterMode;
    private CheckBox checkBoxCoverLockMode;        private Spinner  spinnerCoverLockMode;
    private CheckBox checkBoxFontMaxScale;         private Spinner  spinnerFontMaxScale;
    private CheckBox checkBoxMotorStepDetection;   private Spinner  spinnerMotorStepDetection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_hardware_activity_layout);

        // The view is registered with addTextViewInfo here, and onDestroy passes the same view to
        // removeTextViewInfo, so the two calls stay paired over the activity's lifetime.
        tvInfo = findViewById(R.id.tvInfo); PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Save first because the command below is built from the stored config, not from
                // the widgets; skipping this would send the values from the last save instead of
                // what is on screen. If a field failed to parse, the user has been told and
                // nothing is sent.
                if (!saveSettings()) {
                    return;
                }
                // The config is reloaded from the store that saveSettings has just written, so the
                // bytes built below match the widgets as they were saved a moment ago.
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigHardware(context, paramConfig);
                ParamConfig.Param_Hardware param_hardware = paramConfig.hardware;
                // The list holds a single entry, the hardware function block.
                // ByteArrayListToByteArray turns it into the single byte array that setParam
                // receives.
                List<byte[]> datas = new ArrayList<>();
                datas.add(param_hardware.GetHardwareFunctionSettingData());
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(datas));
            }
        });

        findViewById(R.id.btnReadParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Only the context is passed. Nothing in this activity updates the widgets or the
                // stored config from what the printer returns.
                PrinterFunctionUtils.readParam(context);
            }
        });

        linearLayoutHardwareFunction = findViewById(R.id.linearLayoutHardwareFunction);

        checkBoxBluetoothFunction = findViewById(R.id.checkBoxBluetoothFunction); spinnerBluetoothFunction = findViewById(R.id.spinnerBluetoothFunction);
        checkBoxCutterFunction = findViewById(R.id.checkBoxCutterFunction); spinnerCutterFunction = findViewById(R.id.spinnerCutterFunction);
        checkBoxPaperNearEndFunction = findViewById(R.id.checkBoxPaperNearEndFunction); spinnerPaperNearEndFunction = findViewById(R.id.spinnerPaperNearEndFunction);
        checkBoxHeatDot = findViewById(R.id.checkBoxHeatDot); editTextHeatDot = findViewById(R.id.editTextHeatDot);
        checkBoxHeatOnTime = findViewById(R.id.checkBoxHeatOnTime); editTextHeatOnTime = findViewById(R.id.editTextHeatOnTime);
        checkBoxHeatOffTime = findViewById(R.id.checkBoxHeatOffTime); editTextHeatOffTime = findViewById(R.id.editTextHeatOffTime);
        checkBoxUsbFunction = findViewById(R.id.checkBoxUsbFunction); spinnerUsbFunction = findViewById(R.id.spinnerUsbFunction);
        checkBoxCutBeepFunction = findViewById(R.id.checkBoxCutBeepFunction); editTextCutBeepCount = findViewById(R.id.editTextCutBeepCount); editTextCutBeepOnTime = findViewById(R.id.editTextCutBeepOnTime); editTextCutBeepOffTime = findViewById(R.id.editTextCutBeepOffTime);
        checkBoxPrintSpeed = findViewById(R.id.checkBoxPrintSpeed); editTextPrintSpeed = findViewById(R.id.editTextPrintSpeed);
        checkBoxPrintMode = findViewById(R.id.checkBoxPrintMode); spinnerPrintMode = findViewById(R.id.spinnerPrintMode);
        checkBoxCutterMode = findViewById(R.id.checkBoxCutterMode); spinnerCutterMode = findViewById(R.id.spinnerCutterMode);
        checkBoxCoverLockMode = findViewById(R.id.checkBoxCoverLockMode); spinnerCoverLockMode = findViewById(R.id.spinnerCoverLockMode);
        checkBoxFontMaxScale = findViewById(R.id.checkBoxFontMaxScale); spinnerFontMaxScale = findViewById(R.id.spinnerFontMaxScale);
        checkBoxMotorStepDetection = findViewById(R.id.checkBoxMotorStepDetection); spinnerMotorStepDetection = findViewById(R.id.spinnerMotorStepDetection);

        // Spinner positions are saved as plain indexes into these lists, so a stored value of 2
        // always means the third entry. Reordering a list would change the meaning of settings
        // already saved and of the command data built from them.
        spinnerBluetoothFunction.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetBluetoothFunctionList()));
        spinnerCutterFunction.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetCutterFunctionList()));
        spinnerPaperNearEndFunction.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetPaperNearEndFunctionList()));
        spinnerUsbFunction.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetUsbFunctionList()));
        spinnerPrintMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetPrintModeList()));
        spinnerCutterMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetCutterModeList()));
        spinnerCoverLockMode.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetCoverLockModeList()));
        spinnerFontMaxScale.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetFontMaxScaleList()));
        spinnerMotorStepDetection.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Hardware.GetMotorStepDetectionList()));

        // This runs after every adapter is attached, so each stored index has an item to select.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the counterpart of the addTextViewInfo call in onCreate and uses the same view.
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps edits made without pressing set. The return value is ignored here,
        // so a bad field only shows the toast, and the rest of the config is still written.
        saveSettings();
    }

    /**
     * Mirror of saveSettings. Each bSet flag sets its checkbox, each stored index selects its
     * spinner item, and each int is written to its text field as a decimal string, so a HeatDot of
     * 8 shows as "8".
     */
    private void loadSettings() {
        //Load settings from Storage
        ParamConfig paramConfig = new ParamConfig();
        // This fills paramConfig.hardware from storage. The object is dropped when this method
        // returns, so after loading, the widgets hold the only copy being edited.
        ParamPreferencesSettings.loadParamConfigHardware(this, paramConfig);
        ParamConfig.Param_Hardware param_hardware = paramConfig.hardware;

        checkBoxBluetoothFunction.setChecked(param_hardware.bSetBluetoothFunction);     spinnerBluetoothFunction.setSelection(param_hardware.BluetoothFunction);
        checkBoxCutterFunction.setChecked(param_hardware.bSetCutterFunction);           spinnerCutterFunction.setSelection(param_hardware.CutterFunction);
        checkBoxPaperNearEndFunction.setChecked(param_hardware.bSetPaperNearEndFunction);spinnerPaperNearEndFunction.setSelection(param_hardware.PaperNearEndFunction);
        checkBoxHeatDot.setChecked(param_hardware.bSetHeatDot);                         editTextHeatDot.setText("" + param_hardware.HeatDot);
        checkBoxHeatOnTime.setChecked(param_hardware.bSetHeatOnTime);                   editTextHeatOnTime.setText("" + param_hardware.HeatOnTime);
        checkBoxHeatOffTime.setChecked(param_hardware.bSetHeatOffTime);                 editTextHeatOffTime.setText("" + param_hardware.HeatOffTime);
        checkBoxUsbFunction.setChecked(param_hardware.bSetUsbFunction);                 spinnerUsbFunction.setSelection(param_hardware.UsbFunction);
        // All three beep text fields share the single bSetCutBeepFunction flag.
        checkBoxCutBeepFunction.setChecked(param_hardware.bSetCutBeepFunction);         editTextCutBeepCount.setText("" + param_hardware.CutBeep_BeepCount); editTextCutBeepOnTime.setText("" + param_hardware.CutBeep_BeepOnTime); editTextCutBeepOffTime.setText("" + param_hardware.CutBeep_BeepOffTime);
        checkBoxPrintSpeed.setChecked(param_hardware.bSetPrintSpeed);                   editTextPrintSpeed.setText("" + param_hardware.PrintSpeed);
        checkBoxPrintMode.setChecked(param_hardware.bSetPrintMode);                     spinnerPrintMode.setSelection(param_hardware.PrintMode);
        checkBoxCutterMode.setChecked(param_hardware.bSetCutMode);                      spinnerCutterMode.setSelection(param_hardware.CutMode);
        checkBoxCoverLockMode.setChecked(param_hardware.bSetCoverLockMode);             spinnerCoverLockMode.setSelection(param_hardware.CoverLockMode);
        checkBoxFontMaxScale.setChecked(param_hardware.bSetFontMaxScale);               spinnerFontMaxScale.setSelection(param_hardware.FontMaxScale);
        checkBoxMotorStepDetection.setChecked(param_hardware.bSetMotorStepDetection);   spinnerMotorStepDetection.setSelection(param_hardware.MotorStepDetection);
    }

    /**
     * Copies every widget into the stored hardware config and writes it back. Text that fails to
     * parse keeps the stored value, is shown to the user and makes this return false.
     */
    private boolean saveSettings() {
        //Save settings to Storage
        ParamConfig paramConfig = new ParamConfig();
        // The stored config is loaded before the widgets are copied in, so a field whose text
        // fails to parse keeps its stored value instead of whatever a fresh ParamConfig would
        // hold.
        ParamPreferencesSettings.loadParamConfigHardware(this, paramConfig);
        ParamConfig.Param_Hardware param_hardware = paramConfig.hardware;
        // Only the last failure is kept, because each catch overwrites error. If both HeatDot and
        // PrintSpeed are bad, the toast reports only PrintSpeed's exception.
        Throwable error = null;

        // Spinner values come straight from getSelectedItemPosition, which is the index into the
        // list attached in onCreate, matching what loadSettings passes to setSelection.
        param_hardware.bSetBluetoothFunction = (checkBoxBluetoothFunction.isChecked());     param_hardware.BluetoothFunction = spinnerBluetoothFunction.getSelectedItemPosition();
        param_hardware.bSetCutterFunction = (checkBoxCutterFunction.isChecked());           param_hardware.CutterFunction = spinnerCutterFunction.getSelectedItemPosition();
        param_hardware.bSetPaperNearEndFunction = (checkBoxPaperNearEndFunction.isChecked());param_hardware.PaperNearEndFunction = spinnerPaperNearEndFunction.getSelectedItemPosition();
        // On empty or non-numeric text, parseInt throws and the field keeps its stored value.
        param_hardware.bSetHeatDot = (checkBoxHeatDot.isChecked()); try{param_hardware.HeatDot = Integer.parseInt(editTextHeatDot.getText().toString());}catch (Throwable e){error = e;}
        // parseInt applies no range check here. Any int, including a negative such as -5, is
        // stored as typed, and text beyond the int range, such as 99999999999, throws and keeps
        // the stored value.
        param_hardware.bSetHeatOnTime = (checkBoxHeatOnTime.isChecked()); try{param_hardware.HeatOnTime = Integer.parseInt(editTextHeatOnTime.getText().toString());}catch (Throwable e){error = e;}
        param_hardware.bSetHeatOffTime = (checkBoxHeatOffTime.isChecked()); try{param_hardware.HeatOffTime = Integer.parseInt(editTextHeatOffTime.getText().toString());}catch (Throwable e){error = e;}
        param_hardware.bSetUsbFunction = (checkBoxUsbFunction.isChecked());                 param_hardware.UsbFunction = spinnerUsbFunction.getSelectedItemPosition();
        // One try covers all three beep fields: if the count fails to parse, the on and off times
        // are skipped too and keep their stored values; if a later field fails, the earlier ones
        // are already set.
        param_hardware.bSetCutBeepFunction = (checkBoxCutBeepFunction.isChecked()); try{param_hardware.CutBeep_BeepCount = Integer.parseInt(editTextCutBeepCount.getText().toString()); param_hardware.CutBeep_BeepOnTime = Integer.parseInt(editTextCutBeepOnTime.getText().toString()); param_hardware.CutBeep_BeepOffTime = Integer.parseInt(editTextCutBeepOffTime.getText().toString());}catch (Throwable e){error = e;}
        // This follows the same parse rule as the heat fields. A failure here still leaves every
        // field above it already copied into param_hardware.
        param_hardware.bSetPrintSpeed = (checkBoxPrintSpeed.isChecked()); try{param_hardware.PrintSpeed = Integer.parseInt(editTextPrintSpeed.getText().toString());}catch (Throwable e){error = e;}
        param_hardware.bSetPrintMode = (checkBoxPrintMode.isChecked());                     param_hardware.PrintMode = spinnerPrintMode.getSelectedItemPosition();
        param_hardware.bSetCutMode = (checkBoxCutterMode.isChecked());                      param_hardware.CutMode = spinnerCutterMode.getSelectedItemPosition();
        param_hardware.bSetCoverLockMode = (checkBoxCoverLockMode.isChecked());                     param_hardware.CoverLockMode = spinnerCoverLockMode.getSelectedItemPosition();
        param_hardware.bSetFontMaxScale = (checkBoxFontMaxScale.isChecked());               param_hardware.FontMaxScale = spinnerFontMaxScale.getSelectedItemPosition();
        param_hardware.bSetMotorStepDetection = (checkBoxMotorStepDetection.isChecked());   param_hardware.MotorStepDetection = spinnerMotorStepDetection.getSelectedItemPosition();
        // The toast shows the exception's toString. For typed text "12a" this is a
        // NumberFormatException naming the rejected input as For input string: "12a".
        if (error != null) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // The config is written even when a field failed. Flags, spinner indexes and valid numbers
        // are saved, while each bad field keeps its earlier stored value.
        ParamPreferencesSettings.saveParamConfigHardware(this, paramConfig);
        // A false result makes the set button return before anything is sent to the printer.
        // onPause ignores this result.
        return error == null;
    }
}
