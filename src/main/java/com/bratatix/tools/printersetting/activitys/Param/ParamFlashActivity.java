/*
 * Screen with one option: whether to write a flash UUID to the printer. The checkbox state is
 * stored through ParamPreferencesSettings on pause, on toggle and before sending. On each press
 * with the box enabled, the set button reloads that state and calls GenerateFlashUUID before
 * taking GetFlashUUIDSettingData. Toggling the box also shows or hides its panel and adds or
 * removes the flash UUID entry in the shared order list.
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

public class ParamFlashActivity extends AppCompatActivity {
    private Button btnSetParam;
    private TextView tvInfo;
    private CheckBox checkBoxFlashUUID;
    private LinearLayout linearLayoutFlashUUID;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_flash_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        // Paired with removeTextViewInfo in onDestroy.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                // Saves first so the reload below reflects the box as it is on screen.
                saveSettings();

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigFlash(context, config);
                ParamConfig.Param_Flash flash = config.flash;
                List<byte[]> buffers = new ArrayList<>();

                if (flash.bSetFlashUUID) {
                    // Generation happens on every press and must come before
                    // GetFlashUUIDSettingData reads the data.
                    flash.GenerateFlashUUID();
                    buffers.add(flash.GetFlashUUIDSettingData());
                }
                // If the box is off, the empty buffer list is still handed to setParam.
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(buffers));
            }
        });

        checkBoxFlashUUID = findViewById(R.id.checkBoxFlashUUID);
        linearLayoutFlashUUID = findViewById(R.id.linearLayoutFlashUUID);

        // Called before the listener is attached, so restoring the box does not change the order
        // list or save.
        loadSettings();

        checkBoxFlashUUID.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linearLayoutFlashUUID.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(buttonView.getContext(),config);
                // Removing before the conditional add keeps repeated checks from adding more
                // copies of the title.
                config.order.remove(ParamConfig.Param_Flash.Title_Param_Flash_SetFlashUUID_FullName);
                if(isChecked){
                    config.order.add(ParamConfig.Param_Flash.Title_Param_Flash_SetFlashUUID_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(buttonView.getContext(),config);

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
        // Keeps the checkbox state even if the user leaves without sending.
        saveSettings();
    }

    private void loadSettings() {
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigFlash(this,config);
        ParamConfig.Param_Flash flash = config.flash;

        checkBoxFlashUUID.setChecked(flash.bSetFlashUUID);
        // Visibility is set here because the change listener is not yet attached.
        linearLayoutFlashUUID.setVisibility(flash.bSetFlashUUID ? View.VISIBLE : View.GONE);
    }

    private void saveSettings() {
        ParamConfig config = new ParamConfig();
        ParamConfig.Param_Flash flash = config.flash;

        flash.bSetFlashUUID = checkBoxFlashUUID.isChecked();

        ParamPreferencesSettings.saveParamConfigFlash(this,config);
    }
}
