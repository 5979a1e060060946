/*
 * Lists the USB printers attached to the device and stores the tapped one as the selected printer
 * port. The search is one synchronous call, made from onCreate and again on each tap of the search
 * button, with no listeners and no running state to track. The list and its adapter are updated
 * together at the end of each search.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.settings.AppSettings;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;
import com.lvrenyang.dsprint.DSUSBPrinterDiscover;

import java.util.ArrayList;
import java.util.List;

public class SelectUSBPrinterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button btnSearchPrinter;
    private Button btnStopSearch;
    private ProgressBar progressBarSearchStatus;
    private ListView listViewPrinterDevice;

    private List<DSUSBPrinterDevice> printerDeviceList = new ArrayList<DSUSBPrinterDevice>();
    private DSUSBPrinterDeviceListAdapter printerDeviceListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_printer_activity_layout);
        btnSearchPrinter = (Button)findViewById(R.id.btnSearchPrinter);
        btnStopSearch = (Button)findViewById(R.id.btnStopSearch);
        progressBarSearchStatus = (ProgressBar)findViewById(R.id.progressBarSearchStatus);
        listViewPrinterDevice = (ListView)findViewById(R.id.listViewPrinterDevice);
        printerDeviceListAdapter = new DSUSBPrinterDeviceListAdapter(SelectUSBPrinterActivity.this, printerDeviceList);
        listViewPrinterDevice.setAdapter(printerDeviceListAdapter);
        listViewPrinterDevice.setOnItemClickListener(this);

        btnSearchPrinter.setOnClickListener(this);
        btnStopSearch.setOnClickListener(this);

        searchPrinter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view == btnSearchPrinter) {
            // Only the search button is handled here, and each tap replaces the list with a fresh
            // scan.
            searchPrinter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        DSUSBPrinterDevice printerDevice = printerDeviceList.get(i);
        PortParam portParam = new PortParam();
        // Loading first keeps the stored fields of other port types intact when the USB selection
        // is saved.
        AppSettings.loadSelecedPrinterPortParam(this, portParam);
        portParam.m_portType = PortParam.PortType_USB;
        // The whole device object is stored, not an address or path as for the Bluetooth, network
        // and serial selections.
        portParam.m_usbPrinterDevice = printerDevice;
        AppSettings.saveSelectedPrinterPortParam(this, portParam);
        finish();
    }

    private void searchPrinter() {
        try {
            // Clearing first makes the list show only the result of the current scan.
            printerDeviceList.clear();
            printerDeviceList.addAll(DSUSBPrinterDiscover.GetDSUSBPrinterDeviceList(this));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Toast.makeText(this, throwable.toString(), Toast.LENGTH_LONG).show();
        }
        // Also after a failed scan, which has emptied the list.
        printerDeviceListAdapter.notifyDataSetChanged();
    }
}
