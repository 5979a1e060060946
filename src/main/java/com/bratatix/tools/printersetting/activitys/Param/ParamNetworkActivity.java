/*
 * Lets the user pick which network settings (Ethernet interface, WiFi interface, printer network
 * name) to send to a printer, and edit their values. Screen state is kept in
 * ParamPreferencesSettings. saveSettings copies every widget into a fresh ParamConfig and stores
 * it, and loadSettings does the reverse. The set button first saves, then reloads the stored
 * config and builds command bytes from it, so the bytes sent always match what was just stored.
 * Each checkbox also updates a shared order list in the stored config and shows or hides its input
 * block.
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.lvrenyang.dsio.DSByteArrayListIO;

import java.util.ArrayList;
import java.util.List;

/**
 * The widget fields below are assigned in onCreate before loadSettings or any listener runs.
 * loadSettings and saveSettings read all of them and would fail if run earlier.
 */
public class ParamNetworkActivity extends AppCompatActivity {
    private TextView tvInfo;
    private Button btnSetParam;

    private CheckBox checkBoxEthernetNetworkInterfaceInformation;
    private LinearLayout linearLayoutEthernetNetworkInterfaceInformation;
    private RadioButton radioButtonEthernetFixedIP;
    private RadioButton radioButtonEthernetDHCP;
    private EditText editTextEthernetIPAddress;
    private EditText editTextEthernetNetmask;
    private EditText editTextEthernetGateway;
    private EditText editTextEthernetMainDNS;
    private EditText editTextEthernetSecondDNS;

    private CheckBox checkBoxWiFiNetworkInterfaceInformation;
    private LinearLayout linearLayoutWiFiNetworkInterfaceInformation;
    private RadioButton radioButtonWiFiFixedIP;
    private RadioButton radioButtonWiFiDHCP;
    private EditText editTextWiFiIPAddress;
    private EditText editTextWiFiNetmask;
    private EditText editTextWiFiGateway;
    private EditText editTextWiFiMainDNS;
    private EditText editTextWiFiSecondDNS;

    private CheckBox checkBoxPrinterNetworkName;
    private LinearLayout linearLayoutPrinterNetworkName;
    private EditText editTextPrinterNetworkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_network_activity_layout);
        tvInfo = findViewById(R.id.tvInfo);
        // Registers tvInfo with PrinterFunctionUtils. onDestroy removes it again, so the two calls
        // must stay paired.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);
        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Saving first pushes any unsaved edits into the stored config, so the reload on
                // the next lines sees exactly what is on screen.
                saveSettings();
                ParamConfig param_config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigNetwork(context, param_config);
                ParamConfig.Param_Network param_network = param_config.network;
                // Parts are added in a fixed order (Ethernet, WiFi, then name), whatever order the
                // user ticked them in. If no box is checked, the list is empty and an empty list
                // is still converted and passed to setParam.
                List<byte[]> list = new ArrayList<>();
                if (param_network.bSetEthernetNetworkInterfaceInformation) {
                    list.add(param_network.GetEthernetNetworkInterfaceInformationSettingData());
                }
                if (param_network.bSetWiFiNetworkInterfaceInformation) {
                    list.add(param_network.GetWiFiNetworkInterfaceInformationSettingData());
                }
                if (param_network.bSetPrinterNetworkName) {
                    list.add(param_network.GetPrinterNetworkNameSettingData());
                }
                // The byte arrays in the list are turned into one array by DSByteArrayListIO and
                // handed to setParam with the click's context.
                PrinterFunctionUtils.setParam(context, DSByteArrayListIO.ByteArrayListToByteArray(list));

            }
        });

        // Reading only calls PrinterFunctionUtils.readParam. It does not touch the stored config
        // or the widgets here.
        findViewById(R.id.btnReadParam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                PrinterFunctionUtils.readParam(context);
            }
        });

        checkBoxEthernetNetworkInterfaceInformation = findViewById(R.id.checkBoxEthernetNetworkInterfaceInformation);
        linearLayoutEthernetNetworkInterfaceInformation = findViewById(R.id.linearLayoutEthernetNetworkInterfaceInformation);
        radioButtonEthernetFixedIP = findViewById(R.id.radioButtonEthernetFixedIP);
        radioButtonEthernetDHCP = findViewById(R.id.radioButtonEthernetDHCP);
        editTextEthernetIPAddress = findViewById(R.id.editTextEthernetIPAddress);
        editTextEthernetNetmask = findViewById(R.id.editTextEthernetNetmask);
        editTextEthernetGateway = findViewById(R.id.editTextEthernetGateway);
        editTextEthernetMainDNS = findViewById(R.id.editTextEthernetMainDNS);
        editTextEthernetSecondDNS = findViewById(R.id.editTextEthernetSecondDNS);

        checkBoxWiFiNetworkInterfaceInformation = findViewById(R.id.checkBoxWiFiNetworkInterfaceInformation);
        linearLayoutWiFiNetworkInterfaceInformation = findViewById(R.id.linearLayoutWiFiNetworkInterfaceInformation);
        radioButtonWiFiFixedIP = findViewById(R.id.radioButtonWiFiFixedIP);
        radioButtonWiFiDHCP = findViewById(R.id.radioButtonWiFiDHCP);
        editTextWiFiIPAddress = findViewById(R.id.editTextWiFiIPAddress);
        editTextWiFiNetmask = findViewById(R.id.editTextWiFiNetmask);
        editTextWiFiGateway = findViewById(R.id.editTextWiFiGateway);
        editTextWiFiMainDNS = findViewById(R.id.editTextWiFiMainDNS);
        editTextWiFiSecondDNS = findViewById(R.id.editTextWiFiSecondDNS);


        checkBoxPrinterNetworkName = findViewById(R.id.checkBoxPrinterNetworkName);
        linearLayoutPrinterNetworkName = findViewById(R.id.linearLayoutPrinterNetworkName);
        editTextPrinterNetworkName = findViewById(R.id.editTextPrinterNetworkName);

        // Runs after all views are found but before the checkbox listeners are attached. Its
        // setChecked calls therefore do not trigger the listeners, which would otherwise rewrite
        // the order list and call saveSettings while fields are still unfilled.
        loadSettings();

        // Toggling shows or hides the Ethernet block and updates the shared order list kept in
        // preferences. The title is always removed first and re-added only when checked, so
        // turning it on twice does not give a second entry. Turning it off leaves the entry out.
        checkBoxEthernetNetworkInterfaceInformation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutEthernetNetworkInterfaceInformation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // A new ParamConfig is filled with only the stored order, changed, and written
                // back. The network part of this object is not saved here.
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);
                config.order.remove(ParamConfig.Param_Network.Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName);
                if (isChecked) {
                    config.order.add(ParamConfig.Param_Network.Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);
                // Saving after each toggle keeps the stored bSet flag in step with the checkbox
                // without waiting for onPause.
                saveSettings();
            }
        });

        // Same pattern as the Ethernet checkbox, applied to the WiFi block and its order-list
        // title.
        checkBoxWiFiNetworkInterfaceInformation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutWiFiNetworkInterfaceInformation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);
                config.order.remove(ParamConfig.Param_Network.Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName);
                if (isChecked) {
                    config.order.add(ParamConfig.Param_Network.Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);
                saveSettings();
            }
        });


        // Same pattern for the printer network name block. Its title is removed and re-added only
        // when checked, and then the settings are saved.
        checkBoxPrinterNetworkName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutPrinterNetworkName.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);
                config.order.remove(ParamConfig.Param_Network.Title_Param_Network_SetPrinterNetworkName_FullName);
                if (isChecked) {
                    config.order.add(ParamConfig.Param_Network.Title_Param_Network_SetPrinterNetworkName_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);
                saveSettings();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    /**
     * Saving on pause keeps text edits that were never followed by a button press or checkbox
     * toggle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveSettings();
    }

    /**
     * Fills every widget from the stored network config. Each block's visibility is set to match
     * its checkbox here, because the listeners are not attached yet and would not do it.
     */
    private void loadSettings() {
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigNetwork(this, config);
        ParamConfig.Param_Network param_network = config.network;
        checkBoxEthernetNetworkInterfaceInformation.setChecked(param_network.bSetEthernetNetworkInterfaceInformation);
        linearLayoutEthernetNetworkInterfaceInformation.setVisibility(param_network.bSetEthernetNetworkInterfaceInformation ? View.VISIBLE : View.GONE);
        // Only one button is set per interface. When EthernetFixedIP is false the DHCP button is
        // checked. saveSettings reads back only the fixed-IP button, so DHCP is simply stored as
        // false.
        if (param_network.EthernetFixedIP) {
            radioButtonEthernetFixedIP.setChecked(true);
        } else {
            radioButtonEthernetDHCP.setChecked(true);
        }
        editTextEthernetIPAddress.setText(param_network.EthernetIPAddress);
        editTextEthernetNetmask.setText(param_network.EthernetNetMask);
        editTextEthernetGateway.setText(param_network.EthernetGateway);
        editTextEthernetMainDNS.setText(param_network.EthernetMainDNS);
        editTextEthernetSecondDNS.setText(param_network.EthernetSecondDNS);

        checkBoxWiFiNetworkInterfaceInformation.setChecked(param_network.bSetWiFiNetworkInterfaceInformation);
        linearLayoutWiFiNetworkInterfaceInformation.setVisibility(param_network.bSetWiFiNetworkInterfaceInformation ? View.VISIBLE : View.GONE);
        // Same rule for WiFi: a false WiFiFixedIP checks the DHCP button.
        if (param_network.WiFiFixedIP) {
            radioButtonWiFiFixedIP.setChecked(true);
        } else {
            radioButtonWiFiDHCP.setChecked(true);
        }
        editTextWiFiIPAddress.setText(param_network.WiFiIPAddress);
        editTextWiFiNetmask.setText(param_network.WiFiNetMask);
        editTextWiFiGateway.setText(param_network.WiFiGateway);
        editTextWiFiMainDNS.setText(param_network.WiFiMainDNS);
        editTextWiFiSecondDNS.setText(param_network.WiFiSecondDNS);

        checkBoxPrinterNetworkName.setChecked(param_network.bSetPrinterNetworkName);
        linearLayoutPrinterNetworkName.setVisibility(param_network.bSetPrinterNetworkName ? View.VISIBLE : View.GONE);
        editTextPrinterNetworkName.setText(param_network.PrinterNetworkName);
    }

    /**
     * Builds a fresh ParamConfig from the widgets alone and stores its network part. Every field
     * is overwritten from the screen each time, so nothing stored earlier survives unless it is
     * shown in a widget.
     */
    private void saveSettings() {
        ParamConfig config = new ParamConfig();
        ParamConfig.Param_Network param_network = config.network;
        param_network.bSetEthernetNetworkInterfaceInformation = checkBoxEthernetNetworkInterfaceInformation.isChecked();
        // Only the fixed-IP state is stored. Checking DHCP is recorded as EthernetFixedIP = false.
        param_network.EthernetFixedIP = radioButtonEthernetFixedIP.isChecked();
        // Text is stored exactly as typed, with no format check, so an empty or malformed address
        // is saved and later used to build the command bytes.
        param_network.EthernetIPAddress = editTextEthernetIPAddress.getText().toString();
        param_network.EthernetNetMask = editTextEthernetNetmask.getText().toString();
        param_network.EthernetGateway = editTextEthernetGateway.getText().toString();
        param_network.EthernetMainDNS = editTextEthernetMainDNS.getText().toString();
        param_network.EthernetSecondDNS = editTextEthernetSecondDNS.getText().toString();

        param_network.bSetWiFiNetworkInterfaceInformation = checkBoxWiFiNetworkInterfaceInformation.isChecked();
        // As for Ethernet, DHCP is stored as WiFiFixedIP = false.
        param_network.WiFiFixedIP = radioButtonWiFiFixedIP.isChecked();
        param_network.WiFiIPAddress = editTextWiFiIPAddress.getText().toString();
        param_network.WiFiNetMask = editTextWiFiNetmask.getText().toString();
        param_network.WiFiGateway = editTextWiFiGateway.getText().toString();
        param_network.WiFiMainDNS = editTextWiFiMainDNS.getText().toString();
        param_network.WiFiSecondDNS = editTextWiFiSecondDNS.getText().toString();

        param_network.bSetPrinterNetworkName = checkBoxPrinterNetworkName.isChecked();
        param_network.PrinterNetworkName = editTextPrinterNetworkName.getText().toString();
        // Writes the network part of the config. The order list is written separately by the
        // checkbox listeners.
        ParamPreferencesSettings.saveParamConfigNetwork(this, config);
    }
}
