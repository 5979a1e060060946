/*
 * Edits the printer's USB parameters: a manufacturer and device name pair, a VID/PID pair and a
 * disk URL, each switched on by a checkbox that shows or hides its input row. The form is written
 * to ParamPreferencesSettings on pause, on every checkbox change and before sending. The set
 * button reloads the stored config and sends the setting bytes of each checked item through
 * PrinterFunctionUtils.setParam. The read button hands the request to
 * PrinterFunctionUtils.readParam. Checkbox changes also update a separately stored order list of
 * enabled items.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.annotation.SuppressLint;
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

public class ParamUsbActivity extends AppCompatActivity
{
    private Button btnSetParam;
    /**
     * Registered with PrinterFunctionUtils in onCreate and removed in onDestroy, so the same
     * instance must be kept for both calls.
     */
    private TextView tvInfo;

    /**
     * Each checkbox below is paired with the layout it shows or hides and the edit fields inside
     * that layout.
     */
    private CheckBox checkBoxUsbName;
    private LinearLayout linearLayoutUsbName;
    private EditText editTextUsbManufactureName;
    private EditText editTextUsbDeviceName;
    private CheckBox checkBoxUsbVidPid;
    private LinearLayout linearLayoutUsbVidPid;
    private EditText editTextUsbVid;
    private EditText editTextUsbPid;
    private CheckBox checkBoxUsbDiskUrl;
    private LinearLayout linearLayoutUsbDiskUrl;
    private EditText editTextUsbDiskUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.param_usb_activity_layout);

        tvInfo = findViewById(R.id.tvInfo);
        // Paired with removeTextViewInfo in onDestroy, which needs the same TextView.
        PrinterFunctionUtils.addTextViewInfo(tvInfo);

        btnSetParam = findViewById(R.id.btnSetParam);
        btnSetParam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context this_context = view.getContext();

                // Store the form first, so the config loaded below and the bytes built from it
                // match what is on screen. If a field failed to parse, the user has been told and
                // nothing is sent.
                if (!saveSettings()) {
                    return;
                }

                // The bytes are built from the stored config, not read from the widgets, so what
                // is sent is exactly what saveSettings just stored.
                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigUsb(this_context, config);

                ParamConfig.Param_Usb param = config.usb;

                // Items go in a fixed order (name, VID/PID, disk URL), whatever order the stored
                // order list holds. If no box is checked, the empty list is still converted and
                // passed on.
                List<byte[]> data = new ArrayList<>();
                if (param.bSetUsbName)
                {
                    data.add(param.GetUsbNameSettingData());
                }
                if (param.bSetUsbVidPid)
                {
                    data.add(param.GetUsbVidPidSettingData());
                }
                if (param.bSetUsbDiskUrl)
                {
                    data.add(param.GetUsbDiskUrlSettingData());
                }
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

        checkBoxUsbName = findViewById(R.id.checkBoxUsbName);
        linearLayoutUsbName = findViewById(R.id.linearLayoutUsbName);
        editTextUsbManufactureName = findViewById(R.id.editTextUsbManufactureName);
        editTextUsbDeviceName = findViewById(R.id.editTextUsbDeviceName);

        checkBoxUsbVidPid = findViewById(R.id.checkBoxUsbVidPid);
        linearLayoutUsbVidPid = findViewById(R.id.linearLayoutUsbVidPid);
        editTextUsbVid = findViewById(R.id.editTextUsbVid);
        editTextUsbPid = findViewById(R.id.editTextUsbPid);

        checkBoxUsbDiskUrl = findViewById(R.id.checkBoxUsbDiskUrl);
        linearLayoutUsbDiskUrl = findViewById(R.id.linearLayoutUsbDiskUrl);
        editTextUsbDiskUrl = findViewById(R.id.editTextUsbDiskUrl);


        // This runs before the checkbox listeners are attached, so the setChecked calls made while
        // loading do not touch the order list or save anything.
        loadSettings();

        checkBoxUsbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutUsbName.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                ParamConfig config = new ParamConfig();
                // Removing the entry before the conditional add means unchecking drops it, and
                // checking adds it only once, after any entries already present.
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);

                config.order.remove(ParamConfig.Param_Usb.Title_Param_Usb_SetUsbName_FullName);
                if (isChecked){
                    config.order.add(ParamConfig.Param_Usb.Title_Param_Usb_SetUsbName_FullName);
                }

                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);

                // Saving here keeps the stored checkbox state in step with the screen. The return
                // value is ignored, so a bad VID or PID only produces a toast.
                saveSettings();
            }
        });

        // Same steps as the name checkbox, for the VID/PID item.
        checkBoxUsbVidPid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutUsbVidPid.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);


                config.order.remove(ParamConfig.Param_Usb.Title_Param_Usb_SetUsbVidPid_FullName);
                if (isChecked){
                    config.order.add(ParamConfig.Param_Usb.Title_Param_Usb_SetUsbVidPid_FullName);
                }

                ParamPreferencesSettings.saveParamConfigOrder(compoundButton.getContext(), config);

                saveSettings();
            }
        });

        // Same steps as the name checkbox, for the disk URL item.
        checkBoxUsbDiskUrl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                linearLayoutUsbDiskUrl.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                ParamConfig config = new ParamConfig();
                ParamPreferencesSettings.loadParamConfigOrder(compoundButton.getContext(), config);


                config.order.remove(ParamConfig.Param_Usb.Title_Param_Usb_SetUsbDiskUrl_FullName);
                if (isChecked){
                    config.order.add(ParamConfig.Param_Usb.Title_Param_Usb_SetUsbDiskUrl_FullName);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Saves on every pause. A parse failure still shows its toast, and the valid fields are
        // stored anyway.
        saveSettings();
    }

    /**
     * The suppression covers the String.format calls below, which use the default locale.
     */
    @SuppressLint("DefaultLocale")
    private void loadSettings(){
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigUsb(this, config);

        ParamConfig.Param_Usb param = config.usb;

        checkBoxUsbName.setChecked(param.bSetUsbName);
        linearLayoutUsbName.setVisibility(param.bSetUsbName ? View.VISIBLE : View.GONE);
        editTextUsbManufactureName.setText(param.UsbManufactureName);
        editTextUsbDeviceName.setText(param.UsbDeviceName);

        checkBoxUsbVidPid.setChecked(param.bSetUsbVidPid);
        linearLayoutUsbVidPid.setVisibility(param.bSetUsbVidPid ? View.VISIBLE : View.GONE);
        // Shown as at least four uppercase hex digits, e.g. 255 becomes "00FF" and 6699 becomes
        // "1A2B". saveSettings parses the text back with radix 16.
        editTextUsbVid.setText(String.format("%04X", param.UsbVid));
        editTextUsbPid.setText(String.format("%04X", param.UsbPid));

        checkBoxUsbDiskUrl.setChecked(param.bSetUsbDiskUrl);
        linearLayoutUsbDiskUrl.setVisibility(param.bSetUsbDiskUrl ? View.VISIBLE : View.GONE);
        editTextUsbDiskUrl.setText(param.UsbDiskUrl);
    }

    /**
     * Copies the widgets into the stored config and stores it. Any field not set here keeps its
     * stored value. Returns false, after telling the user, if a field failed to parse.
     */
    private boolean saveSettings(){
        ParamConfig config = new ParamConfig();
        ParamPreferencesSettings.loadParamConfigUsb(this, config);

        ParamConfig.Param_Usb param = config.usb;
        // Holds the parse failure, if any, so that the remaining fields can still be copied and
        // saved.
        Throwable error = null;

        param.bSetUsbName = checkBoxUsbName.isChecked();
        param.UsbManufactureName = editTextUsbManufactureName.getText().toString();
        param.UsbDeviceName = editTextUsbDeviceName.getText().toString();

        param.bSetUsbVidPid = checkBoxUsbVidPid.isChecked();
        // Both values share one try block. If the VID text fails to parse, including when it is
        // empty, the PID is not parsed either. Both then keep their stored values.
        try{
            param.UsbVid = Integer.parseInt(editTextUsbVid.getText().toString(), 16);
            // If the VID parses but the PID does not, the new VID is kept and the PID keeps its
            // stored value.
            param.UsbPid = Integer.parseInt(editTextUsbPid.getText().toString(), 16);
        }catch(Throwable throwable){
            error = throwable;
        }

        // This runs even after a parse failure, so the disk URL is still taken from the screen.
        param.bSetUsbDiskUrl = checkBoxUsbDiskUrl.isChecked();
        param.UsbDiskUrl = editTextUsbDiskUrl.getText().toString();
        if (error != null) {
            // The message is the exception's toString, e.g. a NumberFormatException naming the
            // text that failed.
            Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
        }


        // The config is stored even when a parse failed, so every field that did parse, and the
        // checkbox states, are kept.
        ParamPreferencesSettings.saveParamConfigUsb(this, config);
        return error == null;
    }
}
