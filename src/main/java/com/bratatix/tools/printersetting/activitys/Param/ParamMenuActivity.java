/*
 * Menu screen that opens one parameter screen per button. The activity is the only click listener
 * for all twelve buttons. onCreate keeps each button in a field and registers the activity on it,
 * and onClick compares the clicked view against those fields to choose which activity to start.
 * There is no other state, and no data is passed to the screens it opens.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;

public class ParamMenuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The buttons are kept as fields only so onClick can compare the clicked view against them by
     * reference.
     */
    private Button buttonParamBasic;
    private Button buttonParamHardware;
    private Button buttonParamWiFi;
    private Button buttonParamNetwork;
    private Button buttonParamBluetooth;
    private Button buttonParamUsb;
    private Button buttonParamLabel;
    private Button buttonParamDIP;
    private Button buttonParamCutter;
    private Button buttonParamFlash;
    private Button buttonParamRTC;
    private Button buttonParamVoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_menu_activity_layout);

        buttonParamBasic = findViewById(R.id.buttonParamBasic);
        buttonParamHardware = findViewById(R.id.buttonParamHardware);
        buttonParamWiFi = findViewById(R.id.buttonParamWiFi);
        buttonParamNetwork = findViewById(R.id.buttonParamNetwork);
        buttonParamBluetooth = findViewById(R.id.buttonParamBluetooth);
        buttonParamUsb = findViewById(R.id.buttonParamUsb);
        buttonParamLabel = findViewById(R.id.buttonParamLabel);
        buttonParamDIP = findViewById(R.id.buttonParamDIP);
        buttonParamCutter = findViewById(R.id.buttonParamCutter);
        buttonParamFlash = findViewById(R.id.buttonParamFlash);
        buttonParamRTC = findViewById(R.id.buttonParamRTC);
        buttonParamVoice = findViewById(R.id.buttonParamVoice);

        // All buttons share this one listener, so any new button needs a field, a registration
        // here and a branch in onClick.
        buttonParamBasic.setOnClickListener(this);
        buttonParamHardware.setOnClickListener(this);
        buttonParamWiFi.setOnClickListener(this);
        buttonParamNetwork.setOnClickListener(this);
        buttonParamBluetooth.setOnClickListener(this);
        buttonParamUsb.setOnClickListener(this);
        buttonParamLabel.setOnClickListener(this);
        buttonParamDIP.setOnClickListener(this);
        buttonParamCutter.setOnClickListener(this);
        buttonParamFlash.setOnClickListener(this);
        buttonParamRTC.setOnClickListener(this);
        buttonParamVoice.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Only calls the superclass; nothing here needs releasing.
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The comparison is by reference, so a view other than these twelve fields matches no
        // branch and the click does nothing. Each branch starts one screen on top of this one, and
        // the menu remains underneath.
        if(v == buttonParamBasic){
            startActivity(new Intent(this, ParamBasicActivity.class));
        }
        else if(v == buttonParamHardware){
            startActivity(new Intent(this, ParamHardwareActivity.class));
        }
        else if(v == buttonParamWiFi){
            startActivity(new Intent(this, ParamWiFiActivity.class));
        }
        else if(v == buttonParamNetwork){
            startActivity(new Intent(this, ParamNetworkActivity.class));
        }
        else if(v == buttonParamBluetooth){
            startActivity(new Intent(this, ParamBluetoothActivity.class));
        }
        else if(v == buttonParamUsb){
            startActivity(new Intent(this, ParamUsbActivity.class));
        }
        else if(v == buttonParamLabel){
            // The label screen loads its stored values itself when created, so nothing is passed
            // in the Intent.
            startActivity(new Intent(this, ParamLabelActivity.class));
        }
        else if(v == buttonParamDIP){
            startActivity(new Intent(this, ParamDIPActivity.class));
        }
        else if(v == buttonParamCutter){
            startActivity(new Intent(this, ParamCutterActivity.class));
        }
        else if(v == buttonParamFlash){
            startActivity(new Intent(this, ParamFlashActivity.class));
        }
        else if(v == buttonParamRTC){
            startActivity(new Intent(this, ParamRTCActivity.class));
        }
        else if(v == buttonParamVoice){
            startActivity(new Intent(this, ParamVoiceActivity.class));
        }
    }
}
