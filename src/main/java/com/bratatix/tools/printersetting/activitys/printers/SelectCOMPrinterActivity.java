/*
 * Lets the user choose a serial device path and baud rate for the printer. onCreate fills the path
 * spinner with the device paths found on the system, then preselects the stored path and baud
 * rate. The confirm button saves both as a COM port selection and closes the screen. enumCom must
 * run before loadSettings, because loadSettings searches the items that enumCom adds.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.settings.AppSettings;
import com.lvrenyang.dsserialport.DSSerialPortFinder;

public class SelectCOMPrinterActivity extends AppCompatActivity implements View.OnClickListener{
    private Spinner spinnerComDevicePath;
    private Spinner spinnerPrinterComBaudrate;

    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_com_printer_activity_layout);
        spinnerComDevicePath = (Spinner)findViewById(R.id.spinnerComDevicePath);
        spinnerPrinterComBaudrate = (Spinner)findViewById(R.id.spinnerPrinterComBaudrate);
        btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        enumCom();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view == btnConfirm) {
            saveSettings();
            finish();
        }
    }

    private void enumCom() {
        DSSerialPortFinder serialPortFinder = new DSSerialPortFinder();
        // Each path found becomes one spinner item, in the order returned.
        String[] allDevicesPath = serialPortFinder.getAllDevicesPath();
        ArrayAdapter<String> comDevicePathAdapter = new ArrayAdapter<String>(SelectCOMPrinterActivity.this,
                android.R.layout.simple_expandable_list_item_1, allDevicesPath);
        spinnerComDevicePath.setAdapter(comDevicePathAdapter);
        // Defaults to the first path; loadSettings moves the selection only when the stored path
        // is among the items.
        spinnerComDevicePath.setSelection(0);
    }

    private void loadSettings() {
        PortParam portParam = new PortParam();
        AppSettings.loadSelecedPrinterPortParam(this, portParam);
        for(int i=0; i<spinnerComDevicePath.getCount(); i++) {
            String path = spinnerComDevicePath.getItemAtPosition(i).toString();
            // Only the listed path equal to the saved one is selected.
            if(path.equals(portParam.m_comPortDevicePath)) {
                spinnerComDevicePath.setSelection(i);
                break;
            }
        }
        for(int i=0; i<spinnerPrinterComBaudrate.getCount(); i++) {
            String baudrate = spinnerPrinterComBaudrate.getItemAtPosition(i).toString();
            // Baud rate items are compared as numbers, so each item must parse as an integer or
            // Integer.parseInt throws NumberFormatException.
            int baudrateValue = Integer.parseInt(baudrate);
            // If no item equals the stored rate, the spinner keeps whatever selection it already
            // had.
            if(baudrateValue == portParam.m_comPortBaudrate) {
                spinnerPrinterComBaudrate.setSelection(i);
                break;
            }
        }
    }

    private void saveSettings() {
        PortParam portParam = new PortParam();
        // Reading the stored parameters first keeps fields of other port types, such as a
        // Bluetooth or network address, when the COM fields are overwritten.
        AppSettings.loadSelecedPrinterPortParam(this, portParam);
        portParam.m_portType = PortParam.PortType_COM;
        portParam.m_comPortDevicePath = spinnerComDevicePath.getSelectedItem() + "";
        String strPrinterComBaudrate = spinnerPrinterComBaudrate.getSelectedItem().toString();
        // The selected label is parsed as text, so an item "9600" is stored as the int 9600.
        portParam.m_comPortBaudrate = Integer.parseInt(strPrinterComBaudrate);
        AppSettings.saveSelectedPrinterPortParam(this, portParam);
    }
}
