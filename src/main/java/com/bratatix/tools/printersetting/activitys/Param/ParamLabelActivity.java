/*
 * Screen that edits a printer's label settings and sends them as commands. Each button builds a
 * list of byte arrays, either by letting a DSSet call write into a DSByteArrayListIO opened on
 * that list or by adding one array taken from ParamConfig.Param_Label. It then turns the list into
 * the single array that PrinterFunctionUtils.setParam sends with the view's context. Spinner and
 * field values persist through ParamPreferencesSettings. loadSettings fills the views at creation,
 * and saveSettings writes them back on pause and before the two parameter buttons build their
 * data. tvInfo is handed to PrinterFunctionUtils after creation and taken back on destroy.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;
import com.lvrenyang.dsprint.DSSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ParamLabelActivity extends AppCompatActivity {

    /**
     * The same instance is passed to addTextViewInfo in onCreate and to removeTextViewInfo in
     * onDestroy, so it must not be reassigned in between.
     */
    private TextView tvInfo;

    /**
     * The selected position is stored as LabelCmdType and restored as a position, so the order of
     * GetLabelCmdTypeList must stay in step with the stored values.
     */
    private Spinner spinnerLabelCmdType;
    /**
     * The selected item's text is parsed as a float when saving, and the stored float is mapped
     * back to a position when loading.
     */
    private Spinner spinnerLabelPositionAdjustmentDPI;
    /**
     * Holds a decimal number as text, written with two decimals by loadSettings and parsed by
     * saveSettings.
     */
    private EditText editTextLabelPrintPositionAdjustment;
    private EditText editTextLabelTearPositionAdjustment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_label_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        spinnerLabelCmdType = findViewById(R.id.spinnerLabelCmdType);
        spinnerLabelPositionAdjustmentDPI = findViewById(R.id.spinnerLabelPositionAdjustmentDPI);
        editTextLabelPrintPositionAdjustment = findViewById(R.id.editTextLabelPrintPositionAdjustment);
        editTextLabelTearPositionAdjustment = findViewById(R.id.editTextLabelTearPositionAdjustment);

        // The adapters are set before loadSettings, because the positions it selects index into
        // these lists.
        spinnerLabelCmdType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Label.GetLabelCmdTypeList()));
        spinnerLabelPositionAdjustmentDPI.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_Label.GetLabelPositionAdjustmentDPIList()));

        loadSettings();

        // Done after loadSettings, so registration does not depend on the stored values.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        findViewById(R.id.btnReadParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading only asks PrinterFunctionUtils for the printer's parameters; nothing on
                // this screen is saved or sent.
                PrinterFunctionUtils.readParam(v.getContext());
            }
        });

        findViewById(R.id.btnEnableLabelMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // DSSet writes its command into this list through io. If Open returns false,
                // nothing is written and the empty list is still converted and passed to setParam.
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_EnableLabelMode(io);
                        // Closed before the list is converted, so everything io wrote is in the
                        // list first.
                        io.Close();
                    }
                }
                // setParam receives the whole list as one array, so the command goes out in a
                // single call.
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });
        // Same build-and-send pattern as the enable button; only the DSSet method differs.
        findViewById(R.id.btnDisableLabelMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_DisableLabelMode(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnSetLabelCmdType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Saving first, then reloading from preferences, makes the command use exactly
                // what was stored from the current fields. The command type is a spinner
                // position, so a position field that failed to parse does not stop it.
                saveSettings();
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigLabel(context, paramConfig);
                ParamConfig.Param_Label paramLabel = paramConfig.label;

                List<byte[]> bytes = new ArrayList<>();
                // This data comes from Param_Label directly as one array, so no DSByteArrayListIO
                // is needed here.
                bytes.add(paramLabel.GetLabelCmdTypeSettingData());
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnSetLabelPositionAdjustment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // If a field failed to parse, the user has been told and nothing is sent.
                if (!saveSettings()) {
                    return;
                }
                ParamConfig paramConfig = new ParamConfig();
                // Reloading returns the values saveSettings has just stored, which are the ones
                // sent.
                ParamPreferencesSettings.loadParamConfigLabel(context, paramConfig);
                ParamConfig.Param_Label paramLabel = paramConfig.label;

                List<byte[]> bytes = new ArrayList<>();
                // Only the position-adjustment data is sent; the command type is left alone.
                bytes.add(paramLabel.GetLabelPositionAdjustmentSettingData());
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        // The two sensor-study buttons use the same pattern and differ only in the DSSet method
        // they call; neither reads any view.
        findViewById(R.id.btnStudyLabelSensor_Reflect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_StudyLabelSensor_6CFE(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnStudyLabelSensor_Through).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_StudyLabelSensor_6C00(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        // This button and the six after it form three enable/disable pairs that use the same
        // pattern and send no value from the views.
        findViewById(R.id.btnEnableLabelPaperTakeOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_EnableLabelPaperTakeOutFunction(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnDisableLabelPaperTakeOut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_DisableLabelPaperTakeOutFunction(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnEnableLabelFeedBackWhenPowerOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_EnableLabelFeedBackWhenPowerOnFunction(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnDisableLabelFeedBackWhenPowerOn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_DisableLabelFeedBackWhenPowerOnFunction(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnEnableLabelStudyWhenCoverClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_EnableLabelStudyWhenCoverCloseFunction(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });

        findViewById(R.id.btnDisableLabelStudyWhenCoverClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                List<byte[]> bytes = new ArrayList<>();
                {
                    DSByteArrayListIO io = new DSByteArrayListIO();
                    if (io.Open(bytes)) {
                        DSSet.Setting_Label_DisableLabelStudyWhenCoverCloseFunction(io);
                        io.Close();
                    }
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(bytes));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the view that onCreate passed to addTextViewInfo, after the superclass has
        // finished.
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result is ignored here. A parse failure still shows its toast, and the values that
        // did parse are still stored.
        saveSettings();
    }

    private void loadSettings() {
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigLabel(this, paramConfig);
        ParamConfig.Param_Label paramLabel = paramConfig.label;

        // The stored number is used as the position itself, so a stored 1 selects the second entry
        // of GetLabelCmdTypeList.
        spinnerLabelCmdType.setSelection(paramLabel.LabelCmdType);
        // The DPI is stored as a value rather than a position, so it is converted to an index
        // before selecting.
        spinnerLabelPositionAdjustmentDPI.setSelection(ParamConfig.Param_Label.DPIValueToLabelPositionAdjustmentDPIIndex(paramLabel.LabelPositionAdjustmentDPI));
        // Always shown with two decimals and a decimal point, whatever the locale, so a stored
        // 1.5 appears as "1.50", which Float.parseFloat in saveSettings reads back.
        editTextLabelPrintPositionAdjustment.setText(String.format(Locale.US, "%.2f", paramLabel.LabelPrintPositionAdjustment));
        editTextLabelTearPositionAdjustment.setText(String.format(Locale.US, "%.2f", paramLabel.LabelTearPositionAdjustment));
    }

    /**
     * Starts from the stored label section, so any field that fails to parse keeps the value saved
     * before. Returns false, after telling the user, if a field failed to parse.
     */
    private boolean saveSettings() {
        // A fresh config is filled from preferences first, so any field that is not overwritten
        // below is written back unchanged.
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigLabel(this, paramConfig);
        ParamConfig.Param_Label paramLabel = paramConfig.label;
        Throwable error = null;

        // This is taken as is, with no parsing, so it cannot fail and is stored even when the
        // number fields fail.
        paramLabel.LabelCmdType = spinnerLabelCmdType.getSelectedItemPosition();
        try {
            // The entry's text is parsed, so an entry reading "300" stores 300.0f. If nothing is
            // selected, getSelectedItem gives null, and the resulting exception is caught like a
            // parse error.
            paramLabel.LabelPositionAdjustmentDPI = Float.parseFloat(spinnerLabelPositionAdjustmentDPI.getSelectedItem().toString());
        } catch (Throwable e) {
            // Only one error is kept. If this block and the next one both fail, the later error is
            // the one shown.
            error = e;
        }
        try {
            // Both fields share one try block. An empty or non-numeric print field also skips the
            // tear field, and both keep their stored values. If only the tear field fails, the
            // print value is still taken.
            paramLabel.LabelPrintPositionAdjustment = Float.parseFloat(editTextLabelPrintPositionAdjustment.getText().toString());
            paramLabel.LabelTearPositionAdjustment = Float.parseFloat(editTextLabelTearPositionAdjustment.getText().toString());
        } catch (Throwable e) {
            error = e;
        }

        if (error != null) {
            // The toast shows the exception's own text, such as the NumberFormatException message
            // for the bad input.
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // Saved even on error, so values that did parse are kept while the failed ones keep their
        // earlier stored values.
        ParamPreferencesSettings.saveParamConfigLabel(this, paramConfig);
        return error == null;
    }

}
