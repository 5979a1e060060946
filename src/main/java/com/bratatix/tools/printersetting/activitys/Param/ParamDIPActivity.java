/*
 * Screen for choosing the sixteen DIP switch positions, in two banks of eight, and sending them to
 * a printer. The checkbox states are copied into a ParamConfig and stored through
 * ParamPreferencesSettings on pause, when the master box is toggled and before sending.
 * loadSettings restores the boxes from that store when the screen is created. The set button
 * saves, reloads the stored config, and adds GetDIPSwitchSettingData bytes to the buffer for
 * PrinterFunctionUtils.setParam only when the master box is on. Toggling the master box also adds
 * or removes the DIP entry in the shared order list.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

public class ParamDIPActivity extends AppCompatActivity {
    private Button btnSetParam;
    private TextView tvInfo;
    /**
     * Master box: when checked, the bank panel is shown and the switch data is added to what the
     * set button sends.
     */
    private CheckBox checkBoxDIPSwitch;
    private LinearLayout linearLayoutDIPSwitch;
    /**
     * Bank 1 positions 1 to 8, then bank 2; each box maps to the DIPn_m field of the same name in
     * loadSettings and saveSettings.
     */
    private CheckBox checkBoxDIP1_1;
    private CheckBox checkBoxDIP1_2;
    private CheckBox checkBoxDIP1_3;
    private CheckBox checkBoxDIP1_4;
    private CheckBox checkBoxDIP1_5;
    private CheckBox checkBoxDIP1_6;
    private CheckBox checkBoxDIP1_7;
    private CheckBox checkBoxDIP1_8;
    private CheckBox checkBoxDIP2_1;
    private CheckBox checkBoxDIP2_2;
    private CheckBox checkBoxDIP2_3;
    private CheckBox checkBoxDIP2_4;
    private CheckBox checkBoxDIP2_5;
    private CheckBox checkBoxDIP2_6;
    private CheckBox checkBoxDIP2_7;
    private CheckBox checkBoxDIP2_8;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_dip_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        // Registers tvInfo with PrinterFunctionUtils; onDestroy removes it again, so the two calls
        // must stay paired.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                // Saving first means the reload below reads the current checkbox states rather
                // than older stored ones.
                saveSettings();

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigDIP(context,config);
                ParamConfig.Param_DIP dip = config.dip;

                List<byte[]> buffers = new ArrayList<>();

                // With the master box off, the list stays empty and is still passed on below.
                if (dip.bSetDIPSwitch) {
                    buffers.add(dip.GetDIPSwitchSettingData());
                }

                // DSByteArrayListIO turns the buffer list into a single array for setParam.
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(buffers));
            }
        });
        findViewById(R.id.btnReadParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                PrinterFunctionUtils.readParam(context);
            }
        });

        checkBoxDIPSwitch = findViewById(R.id.checkBoxDIPSwitch);
        linearLayoutDIPSwitch = findViewById(R.id.linearLayoutDIPSwitch);
        checkBoxDIP1_1 = findViewById(R.id.checkBoxDIP1_1);
        checkBoxDIP1_2 = findViewById(R.id.checkBoxDIP1_2);
        checkBoxDIP1_3 = findViewById(R.id.checkBoxDIP1_3);
        checkBoxDIP1_4 = findViewById(R.id.checkBoxDIP1_4);
        checkBoxDIP1_5 = findViewById(R.id.checkBoxDIP1_5);
        checkBoxDIP1_6 = findViewById(R.id.checkBoxDIP1_6);
        checkBoxDIP1_7 = findViewById(R.id.checkBoxDIP1_7);
        checkBoxDIP1_8 = findViewById(R.id.checkBoxDIP1_8);
        checkBoxDIP2_1 = findViewById(R.id.checkBoxDIP2_1);
        checkBoxDIP2_2 = findViewById(R.id.checkBoxDIP2_2);
        checkBoxDIP2_3 = findViewById(R.id.checkBoxDIP2_3);
        checkBoxDIP2_4 = findViewById(R.id.checkBoxDIP2_4);
        checkBoxDIP2_5 = findViewById(R.id.checkBoxDIP2_5);
        checkBoxDIP2_6 = findViewById(R.id.checkBoxDIP2_6);
        checkBoxDIP2_7 = findViewById(R.id.checkBoxDIP2_7);
        checkBoxDIP2_8 = findViewById(R.id.checkBoxDIP2_8);

        // Runs before the change listener below is attached, so restoring the master box here does
        // not touch the order list or save again.
        loadSettings();

        checkBoxDIPSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linearLayoutDIPSwitch.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(buttonView.getContext(),config);
                // Removing before the conditional add stops repeated checks from adding more
                // copies of the DIP title, and unchecking drops it.
                config.order.remove(ParamConfig.Param_DIP.Title_Param_DIP_SetDIPSwitch_FullName);
                if(isChecked){
                    config.order.add(ParamConfig.Param_DIP.Title_Param_DIP_SetDIPSwitch_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(buttonView.getContext(),config);

                // Stores the new master state at once instead of waiting for pause.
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
        // Saving on pause keeps edits even when the user leaves without pressing the set button.
        saveSettings();
    }

    /**
     * Copies the stored DIP config into the boxes and sets the panel visibility, which the
     * listener would otherwise handle.
     */
    private void loadSettings() {
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigDIP(this,config);
        ParamConfig.Param_DIP dip = config.dip;

        checkBoxDIPSwitch.setChecked(dip.bSetDIPSwitch);
        linearLayoutDIPSwitch.setVisibility(dip.bSetDIPSwitch ? View.VISIBLE : View.GONE);
        checkBoxDIP1_1.setChecked(dip.DIP1_1);
        checkBoxDIP1_2.setChecked(dip.DIP1_2);
        checkBoxDIP1_3.setChecked(dip.DIP1_3);
        checkBoxDIP1_4.setChecked(dip.DIP1_4);
        checkBoxDIP1_5.setChecked(dip.DIP1_5);
        checkBoxDIP1_6.setChecked(dip.DIP1_6);
        checkBoxDIP1_7.setChecked(dip.DIP1_7);
        checkBoxDIP1_8.setChecked(dip.DIP1_8);
        checkBoxDIP2_1.setChecked(dip.DIP2_1);
        checkBoxDIP2_2.setChecked(dip.DIP2_2);
        checkBoxDIP2_3.setChecked(dip.DIP2_3);
        checkBoxDIP2_4.setChecked(dip.DIP2_4);
        checkBoxDIP2_5.setChecked(dip.DIP2_5);
        checkBoxDIP2_6.setChecked(dip.DIP2_6);
        checkBoxDIP2_7.setChecked(dip.DIP2_7);
        checkBoxDIP2_8.setChecked(dip.DIP2_8);
    }

    private void saveSettings() {
        // Every field is read from the boxes, so the stored DIP config is fully replaced by what
        // is on screen.
        ParamConfig config = new ParamConfig();
        ParamConfig.Param_DIP dip = config.dip;

        dip.bSetDIPSwitch = checkBoxDIPSwitch.isChecked();
        dip.DIP1_1 = checkBoxDIP1_1.isChecked();
        dip.DIP1_2 = checkBoxDIP1_2.isChecked();
        dip.DIP1_3 = checkBoxDIP1_3.isChecked();
        dip.DIP1_4 = checkBoxDIP1_4.isChecked();
        dip.DIP1_5 = checkBoxDIP1_5.isChecked();
        dip.DIP1_6 = checkBoxDIP1_6.isChecked();
        dip.DIP1_7 = checkBoxDIP1_7.isChecked();
        dip.DIP1_8 = checkBoxDIP1_8.isChecked();
        dip.DIP2_1 = checkBoxDIP2_1.isChecked();
        dip.DIP2_2 = checkBoxDIP2_2.isChecked();
        dip.DIP2_3 = checkBoxDIP2_3.isChecked();
        dip.DIP2_4 = checkBoxDIP2_4.isChecked();
        dip.DIP2_5 = checkBoxDIP2_5.isChecked();
        dip.DIP2_6 = checkBoxDIP2_6.isChecked();
        dip.DIP2_7 = checkBoxDIP2_7.isChecked();
        dip.DIP2_8 = checkBoxDIP2_8.isChecked();

        ParamPreferencesSettings.saveParamConfigDIP(this,config);
    }
}
