/*
 * Lets the user edit three groups of Bluetooth printer parameters, store them in preferences and
 * send them to the printer: a name and password, a three-byte device class and a six-byte address.
 * loadSettings fills the widgets from storage once at creation. saveSettings writes them back on
 * every checkbox toggle, on pause and before a send. The send path rebuilds a ParamConfig from
 * storage, asks it for the setting bytes of each ticked group, joins them and hands them to
 * PrinterFunctionUtils.setParam. Ticking or unticking a group also edits a separate stored order
 * list, keyed by that group's full name.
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

public class ParamBluetoothActivity extends AppCompatActivity {

    private Button btnSetParam;
    /**
     * Registered with PrinterFunctionUtils in onCreate and removed again in onDestroy, so those
     * two calls must stay paired.
     */
    private TextView tvInfo;

    /**
     * Each group has a checkbox and a layout holding the group's inputs. The checkbox says whether
     * the group is stored as enabled and is sent. The layout is visible only while the box is
     * ticked.
     */
    private CheckBox checkBoxBluetoothInformation;
    private LinearLayout linearLayoutBluetoothInformation;
    private EditText editTextBluetoothName;
    private EditText editTextBluetoothPassword;
    private CheckBox checkBoxBluetoothDeviceClass;
    private LinearLayout linearLayoutBluetoothDeviceClass;
    /**
     * Device-class bytes are shown and typed as hex, one byte per field.
     */
    private EditText editTextBluetoothDeviceClassB0;
    private EditText editTextBluetoothDeviceClassB1;
    private EditText editTextBluetoothDeviceClassB2;
    private CheckBox checkBoxBluetoothAddress;
    private LinearLayout linearLayoutBluetoothAddress;
    /**
     * The six address bytes, also hex with one byte per field; each is parsed and stored on its
     * own.
     */
    private EditText editTextBluetoothAddressB0;
    private EditText editTextBluetoothAddressB1;
    private EditText editTextBluetoothAddressB2;
    private EditText editTextBluetoothAddressB3;
    private EditText editTextBluetoothAddressB4;
    private EditText editTextBluetoothAddressB5;
    /**
     * Hidden in onCreate, yet still loaded and saved, so its stored value passes unchanged through
     * every save.
     */
    private CheckBox checkBoxBluetoothAddressAutoIncreaseAfterSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_bluetooth_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        // Paired with removeTextViewInfo in onDestroy.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // Saving first and then reloading means the bytes sent are built from the stored
                // config, not read straight from the widgets. If a field failed to parse, the user
                // has been told and nothing is sent.
                if (!saveSettings()) {
                    return;
                }
                final ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigBluetooth(context, paramConfig);

                ParamConfig.Param_Bluetooth param_bluetooth = paramConfig.bluetooth;
                // Groups are appended in a fixed order: information, then device class, then
                // address. The stored order list is not consulted here, and unticked groups add
                // nothing.
                List<byte[]> datalist = new ArrayList<>();
                if (param_bluetooth.bSetBluetoothInformation) {
                    datalist.add(param_bluetooth.GetBluetoothInformationSettingData());
                }
                if (param_bluetooth.bSetBluetoothDeviceClass) {
                    datalist.add(param_bluetooth.GetBluetoothDeviceClassSettingData());
                }
                if (param_bluetooth.bSetBluetoothAddress) {
                    datalist.add(param_bluetooth.GetBluetoothAddressSettingData());
                }
                // The per-group byte arrays are joined into one array and sent in a single
                // setParam call.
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


        checkBoxBluetoothInformation = findViewById(R.id.checkBoxBluetoothInformation);
        linearLayoutBluetoothInformation = findViewById(R.id.linearLayoutBluetoothInformation);
        editTextBluetoothName = findViewById(R.id.editTextBluetoothName);
        editTextBluetoothPassword = findViewById(R.id.editTextBluetoothPassword);
        checkBoxBluetoothDeviceClass = findViewById(R.id.checkBoxBluetoothDeviceClass);
        linearLayoutBluetoothDeviceClass = findViewById(R.id.linearLayoutBluetoothDeviceClass);
        editTextBluetoothDeviceClassB0 = findViewById(R.id.editTextBluetoothDeviceClassB0);
        editTextBluetoothDeviceClassB1 = findViewById(R.id.editTextBluetoothDeviceClassB1);
        editTextBluetoothDeviceClassB2 = findViewById(R.id.editTextBluetoothDeviceClassB2);
        checkBoxBluetoothAddress = findViewById(R.id.checkBoxBluetoothAddress);
        linearLayoutBluetoothAddress = findViewById(R.id.linearLayoutBluetoothAddress);
        editTextBluetoothAddressB0 = findViewById(R.id.editTextBluetoothAddressB0);
        editTextBluetoothAddressB1 = findViewById(R.id.editTextBluetoothAddressB1);
        editTextBluetoothAddressB2 = findViewById(R.id.editTextBluetoothAddressB2);
        editTextBluetoothAddressB3 = findViewById(R.id.editTextBluetoothAddressB3);
        editTextBluetoothAddressB4 = findViewById(R.id.editTextBluetoothAddressB4);
        editTextBluetoothAddressB5 = findViewById(R.id.editTextBluetoothAddressB5);
        checkBoxBluetoothAddressAutoIncreaseAfterSetting = findViewById(R.id.checkBoxBluetoothAddressAutoIncreaseAfterSetting);
        checkBoxBluetoothAddressAutoIncreaseAfterSetting.setVisibility(View.GONE);
        // Runs before the checkbox listeners below are attached. This way, restoring the ticks
        // from storage does not fire them, rewrite the order list or save again.
        loadSettings();

        // Each toggle shows or hides the group's inputs, updates the stored order list and then
        // saves the whole screen at once.
        checkBoxBluetoothInformation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linearLayoutBluetoothInformation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(buttonView.getContext(), paramConfig);
                // Removing before the optional add leaves exactly one entry for the name when
                // ticked and none when unticked, instead of piling up duplicates over repeated
                // toggles.
                paramConfig.order.remove(ParamConfig.Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothInformation_FullName);
                if (isChecked) {
                    paramConfig.order.add(ParamConfig.Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothInformation_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(buttonView.getContext(), paramConfig);

                // Saves so the new tick state is stored at once. A bad hex field shows a toast,
                // but the tick and the fields that did parse are still stored.
                saveSettings();
            }
        });
        // Same pattern as the information box, applied to the device-class group and its own
        // order-list name.
        checkBoxBluetoothDeviceClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linearLayoutBluetoothDeviceClass.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(buttonView.getContext(), paramConfig);
                paramConfig.order.remove(ParamConfig.Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName);
                if (isChecked) {
                    paramConfig.order.add(ParamConfig.Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(buttonView.getContext(), paramConfig);

                saveSettings();
            }
        });
        // Same pattern again, for the address group.
        checkBoxBluetoothAddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linearLayoutBluetoothAddress.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ParamConfig paramConfig = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(buttonView.getContext(), paramConfig);
                paramConfig.order.remove(ParamConfig.Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothAddress_FullName);
                if (isChecked) {
                    paramConfig.order.add(ParamConfig.Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothAddress_FullName);
                }
                ParamPreferencesSettings.saveParamConfigOrder(buttonView.getContext(), paramConfig);
                saveSettings();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        PrinterFunctionUtils.removeTextViewInfo(tvInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The result is ignored here. A parse error only shows a toast, and everything that did
        // parse is still stored when the screen is left.
        saveSettings();
    }

    /**
     * Copies the stored Bluetooth config into every widget. Each layout's visibility is set by
     * hand because no checkbox listener exists yet to do it.
     */
    private void loadSettings() {
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigBluetooth(this, paramConfig);

        ParamConfig.Param_Bluetooth param_bluetooth = paramConfig.bluetooth;
        checkBoxBluetoothInformation.setChecked(param_bluetooth.bSetBluetoothInformation);
        linearLayoutBluetoothInformation.setVisibility(param_bluetooth.bSetBluetoothInformation ? View.VISIBLE : View.GONE);
        editTextBluetoothName.setText(param_bluetooth.BluetoothName);
        editTextBluetoothPassword.setText(param_bluetooth.BluetoothPassword);
        checkBoxBluetoothDeviceClass.setChecked(param_bluetooth.bSetBluetoothDeviceClass);
        linearLayoutBluetoothDeviceClass.setVisibility(param_bluetooth.bSetBluetoothDeviceClass ? View.VISIBLE : View.GONE);
        // Values are shown as at least two upper-case hex digits, so 10 shows as "0A" and 511 as
        // "1FF". This matches the radix-16 parse in saveSettings.
        editTextBluetoothDeviceClassB0.setText(String.format("%02X", param_bluetooth.BluetoothDeviceClassB0));
        editTextBluetoothDeviceClassB1.setText(String.format("%02X", param_bluetooth.BluetoothDeviceClassB1));
        editTextBluetoothDeviceClassB2.setText(String.format("%02X", param_bluetooth.BluetoothDeviceClassB2));
        checkBoxBluetoothAddress.setChecked(param_bluetooth.bSetBluetoothAddress);
        linearLayoutBluetoothAddress.setVisibility(param_bluetooth.bSetBluetoothAddress ? View.VISIBLE : View.GONE);
        editTextBluetoothAddressB0.setText(String.format("%02X", param_bluetooth.BluetoothAddressB0));
        editTextBluetoothAddressB1.setText(String.format("%02X", param_bluetooth.BluetoothAddressB1));
        editTextBluetoothAddressB2.setText(String.format("%02X", param_bluetooth.BluetoothAddressB2));
        editTextBluetoothAddressB3.setText(String.format("%02X", param_bluetooth.BluetoothAddressB3));
        editTextBluetoothAddressB4.setText(String.format("%02X", param_bluetooth.BluetoothAddressB4));
        editTextBluetoothAddressB5.setText(String.format("%02X", param_bluetooth.BluetoothAddressB5));
        checkBoxBluetoothAddressAutoIncreaseAfterSetting.setChecked(param_bluetooth.BluetoothAddressAutoIncreaseAfterSetting);
    }

    /**
     * Copies the widgets into the stored ParamConfig, then stores it. Whatever the widgets do not
     * supply keeps its stored value. Returns false, after telling the user, if a field failed to
     * parse.
     */
    private boolean saveSettings() {
        ParamConfig paramConfig = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigBluetooth(this, paramConfig);
        ParamConfig.Param_Bluetooth param_bluetooth = paramConfig.bluetooth;
        // Holds only the last failure, so if both groups fail, the address error is the one shown.
        Throwable error = null;

        param_bluetooth.bSetBluetoothInformation = checkBoxBluetoothInformation.isChecked();
        // Name and password are stored exactly as typed, including empty text, with no length or
        // character check.
        param_bluetooth.BluetoothName = editTextBluetoothName.getText().toString();
        param_bluetooth.BluetoothPassword = editTextBluetoothPassword.getText().toString();
        param_bluetooth.bSetBluetoothDeviceClass = checkBoxBluetoothDeviceClass.isChecked();
        // Fields are parsed as hex, so "0A" becomes 10. Empty or non-hex text throws, and that
        // field and the later ones in the same group keep their stored values. Device class
        // and address use separate try blocks, so bad device-class text does not stop the address
        // being read. No range check is made: "1FF" is stored as 511.
        try {
            // A leading sign is accepted by the radix-16 parse, so "-1" is stored as -1.
            param_bluetooth.BluetoothDeviceClassB0 = Integer.parseInt(editTextBluetoothDeviceClassB0.getText().toString(), 16);
            param_bluetooth.BluetoothDeviceClassB1 = Integer.parseInt(editTextBluetoothDeviceClassB1.getText().toString(), 16);
            param_bluetooth.BluetoothDeviceClassB2 = Integer.parseInt(editTextBluetoothDeviceClassB2.getText().toString(), 16);
        } catch (Throwable e) {
            error = e;
        }
        // Read outside both try blocks, so the tick is stored even when a device-class field
        // failed.
        param_bluetooth.bSetBluetoothAddress = checkBoxBluetoothAddress.isChecked();
        try {
            param_bluetooth.BluetoothAddressB0 = Integer.parseInt(editTextBluetoothAddressB0.getText().toString(), 16);
            param_bluetooth.BluetoothAddressB1 = Integer.parseInt(editTextBluetoothAddressB1.getText().toString(), 16);
            param_bluetooth.BluetoothAddressB2 = Integer.parseInt(editTextBluetoothAddressB2.getText().toString(), 16);
            param_bluetooth.BluetoothAddressB3 = Integer.parseInt(editTextBluetoothAddressB3.getText().toString(), 16);
            param_bluetooth.BluetoothAddressB4 = Integer.parseInt(editTextBluetoothAddressB4.getText().toString(), 16);
            param_bluetooth.BluetoothAddressB5 = Integer.parseInt(editTextBluetoothAddressB5.getText().toString(), 16);
        } catch (Throwable e) {
            error = e;
        }
        param_bluetooth.BluetoothAddressAutoIncreaseAfterSetting = checkBoxBluetoothAddressAutoIncreaseAfterSetting.isChecked();
        if (error != null) {
            // error.toString() gives the exception class and its message, such as the
            // NumberFormatException naming the bad text.
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }

        // Saved even when a field failed, so tick states and the parsed values are not lost.
        ParamPreferencesSettings.saveParamConfigBluetooth(this, paramConfig);
        return error == null;
    }
}
