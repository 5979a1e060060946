/*
 * Edits the printer's WiFi join details: network name, a security mode chosen by three radio
 * buttons, WPA auth type, encryption method and password, and WEP auth type and password. The
 * spinners are filled from lists supplied by ParamConfig.Param_WiFi, and their selections are
 * stored as positions in those lists. The form is written to ParamPreferencesSettings on pause and
 * before sending. The set button then reloads the stored config and sends its single WiFi
 * information block through PrinterFunctionUtils.setParam. Unlike the USB and voice screens, there
 * is no enabling checkbox and no parsing, so nothing here stops a send.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

public class ParamWiFiActivity extends AppCompatActivity {
    private Button btnSetParam;
    /**
     * Registered with PrinterFunctionUtils in onCreate and removed in onDestroy with the same
     * instance.
     */
    private TextView tvInfo;

    private LinearLayout linearLayoutWiFiInformation;
    private EditText editTextWiFiNetworkName;
    private RadioButton radioButtonWiFiSecureNONE;
    private RadioButton radioButtonWiFiSecureWPA;
    private RadioButton radioButtonWiFiSecureWEP;
    private Spinner spinnerWPAAuthType;
    private Spinner spinnerWPAEncryptMethod;
    private EditText editTextWPAPassword;
    private Spinner spinnerWEPAuthType;
    private EditText editTextWEPPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_wifi_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context this_context = view.getContext();

                // Saving comes first because the bytes are built from the stored config loaded
                // next.
                saveSettings();

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigWiFi(this_context, config);

                ParamConfig.Param_WiFi param = config.wifi;

                List<byte[]> data = new ArrayList<>();
                // Exactly one block is sent on each press. No checkbox gates it.
                data.add(param.GetWiFiInformationSettingData());

                PrinterFunctionUtils.setParam(this_context, DSByteArrayListIO.ByteArrayListToByteArray(data));
            }
        });

        Button btnReadParam = findViewById(R.id.btnReadParam);
        btnReadParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context this_context = view.getContext();

                PrinterFunctionUtils.readParam(this_context);
            }
        });

        linearLayoutWiFiInformation = findViewById(R.id.linearLayoutWiFiInformation);
        editTextWiFiNetworkName = findViewById(R.id.editTextWiFiNetworkName);

        radioButtonWiFiSecureNONE = findViewById(R.id.radioButtonWiFiSecureNONE);
        radioButtonWiFiSecureWPA = findViewById(R.id.radioButtonWiFiSecureWPA);
        radioButtonWiFiSecureWEP = findViewById(R.id.radioButtonWiFiSecureWEP);

        spinnerWPAAuthType = findViewById(R.id.spinnerWPAAuthType);
        spinnerWPAEncryptMethod = findViewById(R.id.spinnerWPAEncryptMethod);
        editTextWPAPassword = findViewById(R.id.editTextWPAPassword);
        spinnerWEPAuthType = findViewById(R.id.spinnerWEPAuthType);
        editTextWEPPassword = findViewById(R.id.editTextWEPPassword);

        // The adapters are set before loadSettings so that the stored positions passed to
        // setSelection index populated lists.
        spinnerWPAAuthType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_WiFi.GetWPAAuthTypeList()));
        spinnerWPAEncryptMethod.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_WiFi.GetWPAEncryptMethodList()));
        spinnerWEPAuthType.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, ParamConfig.Param_WiFi.GetWEPAuthTypeList()));

        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    private void loadSettings(){
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigWiFi(this, config);

        ParamConfig.Param_WiFi param = config.wifi;

        editTextWiFiNetworkName.setText(param.WiFiNetworkName);

        // The three modes are stored as separate booleans and restored one by one. This code does
        // not check that exactly one of them is true.
        radioButtonWiFiSecureNONE.setChecked(param.Security_NONE_Checked);
        radioButtonWiFiSecureWPA.setChecked(param.Security_WPA_Checked);
        radioButtonWiFiSecureWEP.setChecked(param.Security_WEP_Checked);

        // The stored value is a list index, e.g. 1 selects the second entry of GetWPAAuthTypeList.
        spinnerWPAAuthType.setSelection(param.WPA_AuthType);
        spinnerWPAEncryptMethod.setSelection(param.WPA_EncryptMethod);
        editTextWPAPassword.setText(param.WPA_Password);
        spinnerWEPAuthType.setSelection(param.WEP_AuthType);
        editTextWEPPassword.setText(param.WEP_Password);
    }

    private void saveSettings(){
        // The config is built fresh rather than loaded, so the stored WiFi values are the ones set
        // below and whatever a new ParamConfig holds for the rest.
        ParamConfig config = new ParamConfig();

        ParamConfig.Param_WiFi param = config.wifi;

        param.WiFiNetworkName = editTextWiFiNetworkName.getText().toString();

        param.Security_NONE_Checked = radioButtonWiFiSecureNONE.isChecked();
        param.Security_WPA_Checked = radioButtonWiFiSecureWPA.isChecked();
        param.Security_WEP_Checked = radioButtonWiFiSecureWEP.isChecked();

        // Positions are stored, not the item text. A stored number therefore means whichever entry
        // sits at that index in the list returned by GetWPAAuthTypeList and the similar methods.
        param.WPA_AuthType = spinnerWPAAuthType.getSelectedItemPosition();
        param.WPA_EncryptMethod = spinnerWPAEncryptMethod.getSelectedItemPosition();
        param.WPA_Password = editTextWPAPassword.getText().toString();
        param.WEP_AuthType = spinnerWEPAuthType.getSelectedItemPosition();
        param.WEP_Password = editTextWEPPassword.getText().toString();


        // Runs on every pause and before each send. Nothing is validated, so empty names or
        // passwords are stored as empty strings.
        ParamPreferencesSettings.saveParamConfigWiFi(this, config);
    }
}
