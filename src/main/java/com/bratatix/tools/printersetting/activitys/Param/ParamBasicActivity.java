/*
 * Edits the printer's basic parameters and system information on a form backed by stored
 * preferences. onCreate binds the views and fills each spinner from the string arrays of
 * ParamConfig.Param_Basic. Then loadSettings copies the stored ParamConfig onto the form.
 * saveSettings does the reverse and runs on each pause and before each send; the two send buttons
 * then reload the stored config and pass the bytes built by Param_Basic to
 * PrinterFunctionUtils.setParam. tvInfo is registered with PrinterFunctionUtils in onCreate and
 * removed in onDestroy.
 */
package com.bratatix.tools.printersetting.activitys.Param;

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
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

public class ParamBasicActivity extends AppCompatActivity {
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
    private LinearLayout linearLayoutSystemInformation;
    private EditText editTextSystemName;
    private EditText editTextSerialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.param_basic_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        linearLayoutBasicParam = findViewById(R.id.linearLayoutBasicParam);
        spinnerLanguage = findViewById(R.id.spinnerLanguage);
        spinnerBaudrate = findViewById(R.id.spinnerBaudrate);
        spinnerParity = findViewById(R.id.spinnerParity);
        spinnerFontType = findViewById(R.id.spinnerFontType);
        spinnerDensity = findViewById(R.id.spinnerDensity);
        spinnerDensity2 = findViewById(R.id.spinnerDensity2);
        spinnerCharsPerLine = findViewById(R.id.spinnerCharsPerLine);

        checkBoxBuzzer = findViewById(R.id.checkBoxBuzzer);
        checkBoxDrawer = findViewById(R.id.checkBoxDrawer);
        checkBoxCutter = findViewById(R.id.checkBoxCutter);
        checkBoxAutoReprintLastReceipt = findViewById(R.id.checkBoxAutoReprintLastReceipt);
        spinnerLineFeed = findViewById(R.id.spinnerLineFeed);
        editTextIdleTime = findViewById(R.id.editTextIdleTime);
        editTextPowerOffTime = findViewById(R.id.editTextPowerOffTime);
        editTextMaxFeedLength = findViewById(R.id.editTextMaxFeedLength);
        editTextPageLength = findViewById(R.id.editTextPageLength);

        linearLayoutSystemInformation = findViewById(R.id.linearLayoutSystemInformation);
        editTextSystemName = findViewById(R.id.editTextSystemName);
        editTextSerialNumber = findViewById(R.id.editTextSerialNumber);

        // The adapters must be set before loadSettings, because setSelection picks a position
        // within each adapter's items.
        spinnerLanguage.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetLanguageStringArray())
        );
        spinnerBaudrate.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetBaudrateStringArray())
        );
        spinnerParity.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetParityStringArray())
        );
        spinnerFontType.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetFontTypeStringArray())
        );
        spinnerDensity.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetDensityStringArray())
        );
        spinnerDensity2.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetDensity2StringArray())
        );
        spinnerCharsPerLine.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetCharsPerLineStringArray())
        );
        spinnerLineFeed.setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Basic.GetLineFeedStringArray())
        );

        loadSettings();

        // Registers tvInfo with PrinterFunctionUtils; onDestroy removes it again, so the two calls
        // must stay paired.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        findViewById(R.id.btnReadParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a parameter read through PrinterFunctionUtils; loadSettings is not called
                // again in this handler.
                PrinterFunctionUtils.readParam(view.getContext());
            }
        });
        findViewById(R.id.btnSetBasicParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // The screen is saved first and then read back from preferences. This way the
                // bytes sent are exactly the stored values. If a number field failed to parse, the
                // user has been told and nothing is sent.
                if (!saveSettings()) {
                    return;
                }
                // A fresh config is filled from preferences, which now hold what saveSettings
                // stored.
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigBasic(context, config);
                ParamConfig.Param_Basic param_basic = config.basic;
                List<byte[]> list = new ArrayList<>();
                // The list holds one block, the basic parameter bytes, which is flattened into the
                // single array that setParam takes.
                list.add(param_basic.GetBasicParamSettingData());
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(list));
            }
        });

        findViewById(R.id.btnSetSystemInformation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Unlike the basic-parameter button, this ignores the result of saveSettings, so
                // the system information is sent even when a number field failed to parse; those
                // fields keep their stored values.
                saveSettings();
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigBasic(context, config);
                ParamConfig.Param_Basic param_basic = config.basic;
                List<byte[]> list = new ArrayList<>();
                // Builds the system information block instead of the basic one, from the same
                // stored config.
                list.add(param_basic.GetSystemInformationSettingData());
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(list));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addTextViewInfo call made in onCreate.
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause keeps form edits when the user leaves the screen; a parse error
        // here still shows its toast.
        saveSettings();
    }

    /**
     * Language and Baudrate are stored as values and mapped to spinner positions; the other
     * spinners store their position directly, so for example Parity 2 selects the third item.
     */
    private void loadSettings() {
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigBasic(this, config);
        ParamConfig.Param_Basic param_basic = config.basic;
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
        // The checkbox is hidden, but it still holds the stored value, which saveSettings writes
        // back.
        checkBoxAutoReprintLastReceipt.setChecked(param_basic.AutoReprintLastReceipt);
        checkBoxAutoReprintLastReceipt.setVisibility(View.GONE);
        spinnerLineFeed.setSelection(param_basic.LineFeed);
        // Concatenating with an empty string turns the int into its decimal text, for example 30
        // becomes "30".
        editTextIdleTime.setText("" + param_basic.IdleTime);
        editTextPowerOffTime.setText("" + param_basic.PowerOffTime);
        editTextMaxFeedLength.setText("" + param_basic.MaxFeedLength);
        editTextPageLength.setText("" + param_basic.PageLength);

        editTextSystemName.setText(param_basic.SystemName);
        editTextSerialNumber.setText(param_basic.SerialNumber);
    }

    /** Stores the screen; returns false, after telling the user, if a number failed to parse. */
    private boolean saveSettings() {
        // The stored config is filled, so any field that fails to parse below keeps its stored
        // value.
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigBasic(this, config);
        ParamConfig.Param_Basic param_basic = config.basic;
        Throwable error = null;
        // Language maps back from position to value, the inverse of the mapping in loadSettings.
        param_basic.Language = ParamConfig.Param_Basic.LanguageIndexToLanguageValue(spinnerLanguage.getSelectedItemPosition());
        // The baud rate is taken from the selected label's text, so a label such as "9600" is
        // stored as 9600; this parse is not inside a try block.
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
        // Empty, non-numeric or out-of-range text, e.g. "" or "12a", is shown to the user and
        // skipped rather than aborting the whole save.
        try {
            param_basic.IdleTime = Integer.parseInt(editTextIdleTime.getText().toString());
        } catch (Throwable ex) {
            // Each failure overwrites error, so when several fields fail only the last one is
            // reported.
            error = ex;
        }
        try {
            param_basic.PowerOffTime = Integer.parseInt(editTextPowerOffTime.getText().toString());
        } catch (Throwable ex) {
            error = ex;
        }
        try {
            param_basic.MaxFeedLength = Integer.parseInt(editTextMaxFeedLength.getText().toString());
        } catch (Throwable ex) {
            error = ex;
        }
        try {
            param_basic.PageLength = Integer.parseInt(editTextPageLength.getText().toString());
        } catch (Throwable ex) {
            error = ex;
        }
        // Text fields are stored as typed, including empty strings; no length or format check
        // happens here.
        param_basic.SystemName = editTextSystemName.getText().toString();
        param_basic.SerialNumber = editTextSerialNumber.getText().toString();
        // The toast shows the exception text, for example a NumberFormatException naming the bad
        // input.
        if (error != null) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // The config is stored even when a field failed, so the valid fields and the other changes
        // are not lost.
        ParamPreferencesSettings.saveParamConfigBasic(this, config);
        // Only the basic-parameter send checks this result.
        return error == null;
    }
}
