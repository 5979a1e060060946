/*
 * Edits one printer parameter, the voice volume, which a checkbox switches on and whose input row
 * that checkbox shows or hides. The value is written to ParamPreferencesSettings on pause, on
 * every checkbox change and before sending. The set button reloads the stored config and passes
 * the volume setting bytes to PrinterFunctionUtils.setParam only when the item is checked.
 * Checking or unchecking also adds or removes the item in a separately stored order list.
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

public class ParamVoiceActivity extends AppCompatActivity
{
    private Button btnSetParam;
    /**
     * Registered with PrinterFunctionUtils in onCreate and removed in onDestroy with the same
     * instance.
     */
    private TextView tvInfo;

    private CheckBox checkBoxVoiceVolume;
    private LinearLayout linearLayoutVoiceVolume;
    private EditText editTextVoiceVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_voice_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context this_context = view.getContext();

                // Store the form before sending, as the other parameter screens do. If the volume
                // failed to parse, the user has been told and nothing is sent.
                if (!saveSettings()) {
                    return;
                }

                // The bytes come from the stored config that saveSettings just wrote, not from the
                // widgets.
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigVoice(this_context, config);
                ParamConfig.Param_Voice param = config.voice;
                List<byte[]> data = new ArrayList<>();

                if (param.bSetVoiceVolume) {
                    data.add(param.GetVoiceVolumeSettingData());
                }
                // When the checkbox is off, the list is empty and is still converted and passed to
                // setParam.
                PrinterFunctionUtils.setParam(this_context, DSByteArrayListIO.ByteArrayListToByteArray(data));
            }
        });

        checkBoxVoiceVolume = findViewById(R.id.checkBoxVoiceVolume);
        linearLayoutVoiceVolume = findViewById(R.id.linearLayoutVoiceVolume);
        editTextVoiceVolume = findViewById(R.id.editTextVoiceVolume);


        // This is called before the checkbox listener is attached, so loading the checked state
        // neither changes the order list nor saves.
        loadSettings();

        checkBoxVoiceVolume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutVoiceVolume.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);


                // Removing the entry before the conditional add means unchecking drops it, and
                // checking adds it only once.
                config.order.remove(ParamConfig.Param_Voice.Title_Param_Voice_SetVoiceVolume_FullName);
                if (isChecked){
                    config.order.add(ParamConfig.Param_Voice.Title_Param_Voice_SetVoiceVolume_FullName);
                }

                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);

                // The return value is ignored here, so an unparsable volume only produces a toast.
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
        // Saves on every pause. An unparsable volume is reported, and the checkbox state is still
        // stored.
        saveSettings();
    }

    private void loadSettings(){
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigVoice(this, config);

        ParamConfig.Param_Voice param = config.voice;

        checkBoxVoiceVolume.setChecked(param.bSetVoiceVolume);
        linearLayoutVoiceVolume.setVisibility(param.bSetVoiceVolume ? View.VISIBLE : View.GONE);
        // Shown in decimal, e.g. 50 becomes "50", which matches the plain parseInt in
        // saveSettings.
        editTextVoiceVolume.setText("" + param.VoiceVolume);
    }

    /** Stores the screen; returns false, after telling the user, if the volume failed to parse. */
    private boolean saveSettings(){
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigVoice(this, config);

        ParamConfig.Param_Voice param = config.voice;
        Throwable error = null;

        param.bSetVoiceVolume = checkBoxVoiceVolume.isChecked();
        // Empty or non-numeric text fails to parse. The volume then keeps its stored value.
        try{
            // The text is parsed in base 10, e.g. "050" gives 50. No range is checked here.
            param.VoiceVolume = Integer.parseInt(editTextVoiceVolume.getText().toString());
        }catch(Throwable throwable){
            error = throwable;
        }
        if (error != null) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // The config is stored even after a parse failure, so the checkbox state is not lost.
        ParamPreferencesSettings.saveParamConfigVoice(this, config);
        return error == null;
    }
}
