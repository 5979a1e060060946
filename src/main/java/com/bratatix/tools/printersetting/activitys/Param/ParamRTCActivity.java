/*
 * Lets the user choose whether to send a real-time-clock setting to a printer. The single checkbox
 * is kept in ParamPreferencesSettings through loadSettings and saveSettings, and toggling it also
 * updates the shared order list. The set button saves the screen, reloads the stored config, and
 * sends the clock data only if the flag is on.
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

public class ParamRTCActivity extends AppCompatActivity {
    private TextView tvInfo;
    private Button btnSetParam;

    private CheckBox checkBoxRTCTime;
    private LinearLayout linearLayoutRTCTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_rtc_activity_layout);
        tvInfo = findViewById(R.id.tvInfo);
        PrinterFunctionUtils.addTextViewInfo(tvInfo);
        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Saving before reloading makes the flag read on the next lines match the
                // checkbox.
                saveSettings();
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigRTC(context, config);
                ParamConfig.Param_RTC param_rtc = config.rtc;
                List<byte[]> list = new ArrayList<>();
                // UpdateRTCTime runs on the just-loaded config right before GetRTCTimeSettingData
                // builds the bytes. When the box is unchecked, an empty list is converted and
                // passed to setParam.
                if (param_rtc.bSetRTCTime) {
                    param_rtc.UpdateRTCTime();
                    list.add(param_rtc.GetRTCTimeSettingData());
                }
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(list));
            }
        });

        checkBoxRTCTime = findViewById(R.id.checkBoxRTCTime);
        linearLayoutRTCTime = findViewById(R.id.linearLayoutRTCTime);

        // Called before the listener is attached, so its setChecked call does not rewrite the
        // order list or save.
        loadSettings();

        // Shows or hides the clock block and moves this setting's title in the stored order list.
        // The title is removed, then re-added only when checked, and then the flag is saved.
        checkBoxRTCTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutRTCTime.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);
                config.order.remove(ParamConfig.Param_RTC.Title_Param_RTC_SetRTCTime_FullName);
                if (isChecked) {
                    config.order.add(ParamConfig.Param_RTC.Title_Param_RTC_SetRTCTime_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);
                saveSettings();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addTextViewInfo registration made in onCreate.
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    private void loadSettings() {
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigRTC(this, config);
        ParamConfig.Param_RTC param_rtc = config.rtc;
        checkBoxRTCTime.setChecked(param_rtc.bSetRTCTime);
        linearLayoutRTCTime.setVisibility(param_rtc.bSetRTCTime ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the bSetRTCTime flag comes from the screen. The rest of the fresh config stays at its
     * defaults.
     */
    private void saveSettings() {
        ParamConfig config = new ParamConfig();
        ParamConfig.Param_RTC param_rtc = config.rtc;
        param_rtc.bSetRTCTime = checkBoxRTCTime.isChecked();
        ParamPreferencesSettings.saveParamConfigRTC(this, config);
    }
}
