/*
 * Edits a printer's basic parameters, system name, serial number and print speed, keeping them in
 * preferences through ParamPreferencesSettings and sending them through PrinterFunctionUtils. The
 * screen is filled from preferences in onCreate and written back on every pause and before each
 * send. Both send buttons rebuild a ParamConfig from preferences rather than from the views, so
 * saveSettings must run first for the bytes to match the screen. The basic send also adds the
 * hardware section that carries print speed. tvInfo is registered with PrinterFunctionUtils from
 * onCreate until onDestroy.
 */
package com.bratatix.tools.printersetting.activitys.lp562;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.Param.ParamConfig;
import com.bratatix.tools.printersetting.activitys.Param.ParamPreferencesSettings;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no parameter state of its own: each load, save and send builds a fresh ParamConfig from
 * preferences.
 */
public class LP562BasicParamSettingActivity extends AppCompatActivity {
    private TextView tvInfo;
    private LinearLayout linearLayoutBasicParam;
    private Spinner spinnerLanguage;
    private Spinner spinnerBaudrate;
    private Spinner spinnerParity;
    private Spinner spinnerFontType;
    private Spinner spinnerDensity;
    private Spinner spinnerDensity2;
    private Spinner spinnerCharsPerLine;
    private CheckBox checkBoxBuzzer;
    private CheckBox checkBoxDrawer;
    private CheckBox checkBoxCutter;
    private CheckBox checkBoxAutoReprintLastReceipt;
    private Spinner spinnerLineFeed;
    private EditText editTextIdleTime;
    private EditText editTextPowerOffTime;
    private EditText editTextMaxFeedLength;
    private EditText editTextPageLength;
    private Spinner spinnerPrintSpeed;
    private LinearLayout linearLayoutSystemInformation;
    private EditText editTextSystemName;
    private EditText editTextSerialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lp562_basic_param_setting_activity_layout);

        tvInfo = (TextView)findViewById(R.id.tvInfo);
        linearLayoutBasicParam = (LinearLayout)findViewById(R.id.linearLayoutBasicParam);
        spinnerLanguage = (Spinner)findViewById(R.id.spinnerLanguage);
        spinnerBaudrate = (Spinner)findViewById(R.id.spinnerBaudrate);
        spinnerParity = (Spinner)findViewById(R.id.spinnerParity);
        spinnerFontType = (Spinner)findViewById(R.id.spinnerFontType);
        spinnerDensity = (Spinner)findViewById(R.id.spinnerDensity);
        spinnerDensity2 = (Spinner)findViewById(R.id.spinnerDensity2);
        spinnerCharsPerLine = (Spinner)findViewById(R.id.spinnerCharsPerLine);
        checkBoxBuzzer = (CheckBox)findViewById(R.id.checkBoxBuzzer);
        checkBoxDrawer = (CheckBox)findViewById(R.id.checkBoxDrawer);
        checkBoxCutter = (CheckBox)findViewById(R.id.checkBoxCutter);
        checkBoxAutoReprintLastReceipt = (CheckBox)findViewById(R.id.checkBoxAutoReprintLastReceipt);
        spinnerLineFeed = (Spinner)findViewById(R.id.spinnerLineFeed);
        editTextIdleTime = (EditText)findViewById(R.id.editTextIdleTime);
        editTextPowerOffTime = (EditText)findViewById(R.id.editTextPowerOffTime);
        editTextMaxFeedLength = (EditText)findViewById(R.id.editTextMaxFeedLength);
        editTextPageLength = (EditText)findViewById(R.id.editTextPageLength);
        spinnerPrintSpeed = (Spinner)findViewById(R.id.spinnerPrintSpeed);
        linearLayoutSystemInformation = (LinearLayout)findViewById(R.id.linearLayoutSystemInformation);
        editTextSystemName = (EditText)findViewById(R.id.editTextSystemName);
        editTextSerialNumber = (EditText)findViewById(R.id.editTextSerialNumber);

        // Except for language and baudrate, a spinner's selected position is stored as the field's
        // value, so the order of each array fixes what each stored number means.
        spinnerLanguage.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetLanguageStringArray()));
        spinnerBaudrate.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetBaudrateStringArray()));
        spinnerParity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetParityStringArray()));
        spinnerFontType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetFontTypeStringArray()));
        spinnerDensity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetDensityStringArray()));
        spinnerDensity2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetDensity2StringArray()));
        spinnerCharsPerLine.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetCharsPerLineStringArray()));
        spinnerLineFeed.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetLineFeedStringArray()));

        // Runs after every adapter is set, since setSelection indexes into the adapter's entries.
        loadSettings();

        // Paired with removeTextViewInfo in onDestroy.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        //Setup ParamButtonCallback
        findViewById(R.id.btnReadParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterFunctionUtils.readParam(v.getContext());
            }
        });
        findViewById(R.id.btnSetBasicParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Saves first and then reads back from preferences, so the data sent matches what
                // is on screen. If a number field failed to parse, the user has been told and
                // nothing is sent.
                if (!saveSettings()) {
                    return;
                }
                // Both sections are loaded into the same ParamConfig, whose basic and hardware
                // parts are then encoded.
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigBasic(context,paramConfig);
                ParamConfig.Param_Basic param_basic = paramConfig.basic;
                ParamPreferencesSettings.loadParamConfigHardware(context,paramConfig);
                ParamConfig.Param_Hardware param_hardware = paramConfig.hardware;

                // Set on this local copy only, after loading; nothing here saves it back to
                // preferences.
                param_hardware.bSetPrintSpeed = true;//Config PrintSpeed

                List<byte[]> data_list = new ArrayList<byte[]>();
                // Basic block first, then hardware; the two are joined into one array and sent
                // with a single setParam call.
                data_list.add(param_basic.GetBasicParamSettingData());
                data_list.add(param_hardware.GetHardwareFunctionSettingData());

                PrinterFunctionUtils.setParam(context,DSByteArrayListIO.ByteArrayListToByteArray(data_list));
            }
        });
        findViewById(R.id.btnSetSystemInformation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Only the basic section is loaded next; the system-information block is built
                // from the stored name and serial number this call just wrote.
                saveSettings();
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigBasic(context,paramConfig);
                ParamConfig.Param_Basic param_basic = paramConfig.basic;

                List<byte[]> data_list = new ArrayList<byte[]>();
                data_list.add(param_basic.GetSystemInformationSettingData());

                // Sends the system-information block alone, with no hardware data.
                PrinterFunctionUtils.setParam(context,DSByteArrayListIO.ByteArrayListToByteArray(data_list));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists edits whenever the screen leaves the foreground; a parse failure shows its
        // toast here too and the other fields are still saved.
        saveSettings();
    }

    private void loadSettings(){
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigBasic(this,paramConfig);
        ParamPreferencesSettings.loadParamConfigHardware(this,paramConfig);
        ParamConfig.Param_Basic param_basic = paramConfig.basic;
        ParamConfig.Param_Hardware param_hardware = paramConfig.hardware;

        // Language and baudrate are stored as values and mapped to positions; the other spinners
        // take the stored number directly as their position.
        spinnerLanguage.setSelection(ParamConfig.Param_Basic.LanguageValueToLanguageIndex(param_basic.Language));
        spinnerBaudrate.setSelection(ParamConfig.Param_Basic.BaudrateValueToBaudrateIndex(param_basic.Baudrate));
        spinnerParity.setSelection(param_basic.Parity);
        spinnerFontType.setSelection(param_basic.FontType);
        spinnerDensity.setSelection(param_basic.Density);
        spinnerDensity2.setSelection(param_basic.Density2);
        spinnerCharsPerLine.setSelection(param_basic.CharsPerLine);
        checkBoxBuzzer.setChecked(param_basic.Buzzer);
        checkBoxDrawer.setChecked(param_basic.Drawer);
        checkBoxCutter.setChecked(param_basic.Cutter);
        // Hidden on this model, but it still holds the stored value, which saveSettings writes
        // back.
        checkBoxAutoReprintLastReceipt.setChecked(param_basic.AutoReprintLastReceipt);
        checkBoxAutoReprintLastReceipt.setVisibility(View.GONE);
        spinnerLineFeed.setSelection(param_basic.LineFeed);
        // Concatenating with "" gives the decimal text that saveSettings parses back with
        // Integer.parseInt.
        editTextIdleTime.setText("" + param_basic.IdleTime);
        editTextPowerOffTime.setText("" + param_basic.PowerOffTime);
        editTextMaxFeedLength.setText("" + param_basic.MaxFeedLength);
        editTextPageLength.setText("" + param_basic.PageLength);
        editTextSystemName.setText(param_basic.SystemName);
        editTextSerialNumber.setText(param_basic.SerialNumber);

        // The clamp keeps the position in 0..3 and changes only this local copy, not preferences;
        // e.g. 75 gives 75 / 25 = 3, minus 1, position 2, and a stored 200 shows as 100, position
        // 3. Any throw is caught and printed, so it cannot stop onCreate.
        try {
            if(param_hardware.PrintSpeed > 100){
                param_hardware.PrintSpeed = 100;
            }
            if(param_hardware.PrintSpeed < 25){
                param_hardware.PrintSpeed = 25;
            }
            spinnerPrintSpeed.setSelection(Math.round(param_hardware.PrintSpeed / 25) - 1);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /** Stores the screen; returns false, after telling the user, if a number failed to parse. */
    private boolean saveSettings(){
        // Filled from the stored sections, so a field that fails to parse, and every hardware
        // setting but the print speed, keeps its stored value.
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigBasic(this,paramConfig);
        ParamPreferencesSettings.loadParamConfigHardware(this,paramConfig);
        ParamConfig.Param_Basic param_basic = paramConfig.basic;
        ParamConfig.Param_Hardware param_hardware = paramConfig.hardware;
        // Holds only the most recent parse failure; an earlier one is overwritten, so the toast
        // names the last failing field.
        Throwable error = null;

        param_basic.Language = ParamConfig.Param_Basic.LanguageIndexToLanguageValue(spinnerLanguage.getSelectedItemPosition());
        // Parsed from the displayed entry text, so each baudrate entry must be a plain number;
        // this parse is outside the try blocks, so a non-numeric entry would throw out of
        // saveSettings.
        param_basic.Baudrate = Integer.parseInt(spinnerBaudrate.getSelectedItem().toString());
        param_basic.Parity = spinnerParity.getSelectedItemPosition();
        param_basic.FontType = spinnerFontType.getSelectedItemPosition();
        param_basic.Density = spinnerDensity.getSelectedItemPosition();
        param_basic.Density2 = spinnerDensity2.getSelectedItemPosition();
        param_basic.CharsPerLine = spinnerCharsPerLine.getSelectedItemPosition();
        param_basic.Buzzer = checkBoxBuzzer.isChecked();
        param_basic.Drawer = checkBoxDrawer.isChecked();
        param_basic.Cutter = checkBoxCutter.isChecked();
        param_basic.AutoReprintLastReceipt = checkBoxAutoReprintLastReceipt.isChecked();
        param_basic.LineFeed = spinnerLineFeed.getSelectedItemPosition();

        // Empty or non-numeric text keeps the stored value.
        try {
            param_basic.IdleTime = Integer.parseInt(editTextIdleTime.getText().toString());
        }catch (Throwable e){
            error = e;
        }

        try {
            param_basic.PowerOffTime = Integer.parseInt(editTextPowerOffTime.getText().toString());
        }catch (Throwable e){
            error = e;
        }

        try {
            param_basic.MaxFeedLength = Integer.parseInt(editTextMaxFeedLength.getText().toString());
        }catch (Throwable e){
            error = e;
        }

        try {
            param_basic.PageLength = Integer.parseInt(editTextPageLength.getText().toString());
        }catch (Throwable e){
            error = e;
        }

        // Taken as typed; no length or content check is made here.
        param_basic.SystemName = editTextSystemName.getText().toString();
        param_basic.SerialNumber = editTextSerialNumber.getText().toString();

        // Inverse of the mapping in loadSettings: position 0 gives 25, position 3 gives 100.
        param_hardware.PrintSpeed = (spinnerPrintSpeed.getSelectedItemPosition() + 1) * 25;

        if (error != null) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // Written even after a parse failure, so valid edits are kept while failed fields keep
        // their stored values.
        ParamPreferencesSettings.saveParamConfigBasic(this,paramConfig);
        ParamPreferencesSettings.saveParamConfigHardware(this,paramConfig);
        return error == null;
    }
}
