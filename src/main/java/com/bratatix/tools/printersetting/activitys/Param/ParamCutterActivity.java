/*
 * Lets the user edit one cutter step group, store it in preferences and send it to the printer: a
 * tick box plus return, full-cut and half-cut step values. loadSettings fills the widgets once at
 * creation. saveSettings writes them back on toggle, on pause and before a send. The send path
 * reloads the stored config, adds the cutter step bytes only when the group is ticked, and passes
 * the joined bytes to PrinterFunctionUtils.setParam. Toggling the box also adds or removes the
 * group's full name in the stored order list.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

public class ParamCutterActivity extends AppCompatActivity {

    private Button btnSetParam;
    private TextView tvInfo;

    /**
     * The layout holding the three step fields is visible only while this box is ticked.
     */
    private CheckBox checkBoxCutterStep;
    private LinearLayout linearLayoutCutterStep;
    private EditText editTextReturnStep;
    private EditText editTextFullCutStep;
    private EditText editTextHalfCutStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.param_cutter_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        // Paired with removeTextViewInfo in onDestroy.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();

                // Saving first and then reloading means the bytes sent come from the stored
                // config. If a step failed to parse, the user has been told and nothing is sent.
                if (!saveSettings()) {
                    return;
                }
                final ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigCutter(context, paramConfig);
                ParamConfig.Param_Cutter param_cutter = paramConfig.cutter;
                // When the box is unticked this list stays empty. It is still joined and passed to
                // setParam.
                List<byte[]> datalist = new ArrayList<>();
                if (param_cutter.bSetCutterStep) {
                    datalist.add(param_cutter.GetCutterStepSettingData());
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(datalist));
            }
        });
        Button btnReadParam = findViewById(R.id.btnReadParam);
        btnReadParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                PrinterFunctionUtils.readParam(context);
            }
        });

        checkBoxCutterStep = findViewById(R.id.checkBoxCutterStep);
        linearLayoutCutterStep = findViewById(R.id.linearLayoutCutterStep);
        editTextReturnStep = findViewById(R.id.editTextReturnStep);
        editTextFullCutStep = findViewById(R.id.editTextFullCutStep);
        editTextHalfCutStep = findViewById(R.id.editTextHalfCutStep);
        // Runs before the checkbox listener is attached, so restoring the tick does not rewrite
        // the order list or trigger a save.
        loadSettings();

        checkBoxCutterStep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linearLayoutCutterStep.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(buttonView.getContext(), paramConfig);
                // Removing before the optional add leaves one entry for the name when ticked and
                // none when unticked.
                paramConfig.order.remove(ParamConfig.Param_Cutter.Title_Param_Cutter_SetCutterStep_FullName);
                if (isChecked) {
                    paramConfig.order.add(ParamConfig.Param_Cutter.Title_Param_Cutter_SetCutterStep_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(buttonView.getContext(), paramConfig);

                // Stores the new tick at once. A bad step shows a toast, but the tick is still
                // saved.
                saveSettings();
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

        // The result is ignored here, so leaving the screen with a bad step still stores the tick
        // and any steps that parsed.
        saveSettings();
    }

    /**
     * Copies the stored cutter config into the widgets and sets the layout's visibility by hand,
     * since no listener exists yet.
     */
    private void loadSettings() {
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigCutter(this, paramConfig);

        ParamConfig.Param_Cutter param_cutter = paramConfig.cutter;
        checkBoxCutterStep.setChecked(param_cutter.bSetCutterStep);
        linearLayoutCutterStep.setVisibility(param_cutter.bSetCutterStep ? View.VISIBLE : View.GONE);
        // Steps are shown in decimal to match the radix-10 parse in saveSettings, so a stored 120
        // shows as "120".
        editTextReturnStep.setText("" + param_cutter.ReturnStep);
        editTextFullCutStep.setText("" + param_cutter.FullCutStep);
        editTextHalfCutStep.setText("" + param_cutter.HalfCutStep);
    }

    /** Stores the screen; returns false, after telling the user, if a step failed to parse. */
    private boolean saveSettings() {
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigCutter(this, paramConfig);
        ParamConfig.Param_Cutter param_cutter = paramConfig.cutter;
        // Read before the try block, so the tick is stored even if a step fails.
        param_cutter.bSetCutterStep = checkBoxCutterStep.isChecked();
        Throwable error = null;
        try {
            // All three steps share one try block. If the return step fails to parse, none of the
            // three is read from its field, and all keep their stored values. Negative numbers
            // and values of any size are accepted.
            param_cutter.ReturnStep = Integer.parseInt(editTextReturnStep.getText().toString());
            param_cutter.FullCutStep = Integer.parseInt(editTextFullCutStep.getText().toString());
            param_cutter.HalfCutStep = Integer.parseInt(editTextHalfCutStep.getText().toString());
        } catch (Throwable e) {
            error = e;
        }
        if (error != null) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // Saved even on failure. Steps before the bad one are updated, and the rest keep their
        // stored values.
        ParamPreferencesSettings.saveParamConfigCutter(this, paramConfig);
        return error == null;
    }
}
