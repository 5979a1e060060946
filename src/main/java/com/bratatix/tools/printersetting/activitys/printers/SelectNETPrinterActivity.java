/*
 * Lets the user pick a network printer. onCreate sets up the list and starts a search, the
 * discover object reports found printers and the start and end of its search through listeners,
 * and a tap stores the chosen printer's IP address as the selected port and closes the screen. The
 * device list is shared by those callbacks and the adapter, and every change to it runs on the UI
 * thread. onDestroy stops any search still in progress.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.settings.AppSettings;
import com.lvrenyang.dsprint.DSNETPrinterDevice;
import com.lvrenyang.dsprint.DSNETPrinterDiscover;

import java.util.ArrayList;
import java.util.List;

public class SelectNETPrinterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button btnSearchPrinter;
    private Button btnStopSearch;
    private ProgressBar progressBarSearchStatus;
    private ListView listViewPrinterDevice;

    /**
     * The list the adapter displays; it is only changed on the UI thread, each time followed by
     * notifyDataSetChanged.
     */
    private List<DSNETPrinterDevice> printerDeviceList = new ArrayList<DSNETPrinterDevice>();
    private DSNETPrinterDeviceListAdapter printerDeviceListAdapter;
    private DSNETPrinterDiscover printerDiscover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_printer_activity_layout);
        btnSearchPrinter = (Button)findViewById(R.id.btnSearchPrinter);
        btnStopSearch = (Button)findViewById(R.id.btnStopSearch);
        progressBarSearchStatus = (ProgressBar)findViewById(R.id.progressBarSearchStatus);
        listViewPrinterDevice = (ListView)findViewById(R.id.listViewPrinterDevice);
        // Passing this same list lets a tapped row's position index printerDeviceList directly.
        printerDeviceListAdapter = new DSNETPrinterDeviceListAdapter(SelectNETPrinterActivity.this, printerDeviceList);
        listViewPrinterDevice.setAdapter(printerDeviceListAdapter);
        listViewPrinterDevice.setOnItemClickListener(this);

        btnSearchPrinter.setOnClickListener(this);
        btnStopSearch.setOnClickListener(this);

        // Created before startSearchPrinter, which uses it at once.
        printerDiscover = new DSNETPrinterDiscover(this);
        startSearchPrinter();
    }

    @Override
    protected void onDestroy() {
        // Stops a search still running when the screen closes, since its listeners update this
        // activity's list and views.
        stopSearchPrinter();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view == btnSearchPrinter) {
            startSearchPrinter();
        }
        else if(view == btnStopSearch) {
            stopSearchPrinter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position maps straight to printerDeviceList because the adapter shows that list
        // in order.
        DSNETPrinterDevice printerDevice = printerDeviceList.get(i);
        PortParam portParam = new PortParam();
        // Stored parameters are loaded first so that fields of other port types stay as they were;
        // only the type and IP address change.
        AppSettings.loadSelecedPrinterPortParam(this, portParam);
        portParam.m_portType = PortParam.PortType_NET;
        portParam.m_netPortIPAddress = printerDevice.ipAddress;
        AppSettings.saveSelectedPrinterPortParam(this, portParam);
        finish();
    }

    private void startSearchPrinter() {
        // A second start while searching is ignored, so it neither clears the printers found so
        // far nor replaces the active listeners.
        if(printerDiscover.isDiscovering()) {
            return;
        }
        printerDiscover.setOnPrinterDiscoveredListener(new DSNETPrinterDiscover.OnPrinterDiscoveredListener() {
            @Override
            public void onPrinterDiscovered(final DSNETPrinterDevice printerDevice) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Entries are keyed by IP address, and -1 means the address is new. A
                        // repeated report overwrites the existing row, so discoveries of one
                        // address, then another, then the first again give two rows.
                        int index = DSNETPrinterDevice.indexOfPrinterByIPAddress(printerDeviceList, printerDevice.ipAddress);
                        if (index == -1) {
                            printerDeviceList.add(printerDevice);
                        }
                        else {
                            printerDeviceList.set(index, printerDevice);
                        }
                        printerDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        printerDiscover.setOnPrinterDiscoverThreadListener(new DSNETPrinterDiscover.OnPrinterDiscoverThreadListener() {
            @Override
            public void onPrinterDiscoverThreadStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // During a search the stop button replaces the search button and the
                        // progress bar appears.
                        btnSearchPrinter.setVisibility(View.GONE);
                        btnStopSearch.setVisibility(View.VISIBLE);
                        progressBarSearchStatus.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onPrinterDiscoverThreadFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSearchPrinter.setVisibility(View.VISIBLE);
                        btnStopSearch.setVisibility(View.GONE);
                        // The bar is made INVISIBLE rather than GONE so its layout space stays and
                        // the list does not move.
                        progressBarSearchStatus.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // Old results are dropped before each new search so the list shows only this run's
        // printers.
        printerDeviceList.clear();
        printerDeviceListAdapter.notifyDataSetChanged();
        printerDiscover.startDiscover();
    }

    private void stopSearchPrinter() {
        printerDiscover.stopDiscover();
    }
}
