/*
 * Adapts a caller-owned list of Bluetooth SPP printer devices for a list view. Each position gets
 * a newly inflated row showing the device name, followed by its signal strength and device class,
 * with the Bluetooth address underneath. The list reference is stored as given, so getCount and
 * getView read the caller's current contents.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.tools.printersetting.R;
import com.lvrenyang.dsprint.DSBTSPPPrinterDevice;

import java.util.List;
import java.util.Locale;

public class DSBTSPPPrinterDeviceListAdapter extends BaseAdapter {
    private Activity activity;
    private List<DSBTSPPPrinterDevice> printerDeviceList;

    public DSBTSPPPrinterDeviceListAdapter(Activity activitya,List<DSBTSPPPrinterDevice> printerDeviceLista){
        this.activity = activitya;
        this.printerDeviceList = printerDeviceLista;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks getItem or getView, which
        // index the list unchecked, for a position while no list is set.
        return printerDeviceList==null ? 0 : printerDeviceList.size();
    }

    @Override
    public Object getItem(int index) {
        return printerDeviceList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return index;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater flater = LayoutInflater.from(this.activity);
        View printerDeviceListItem = flater.inflate(R.layout.printer_device_list_item,null);

        if (printerDeviceListItem!=null) {
            TextView tvPrinterDeviceName = printerDeviceListItem.findViewById(R.id.tvPrinterDeviceName);
            TextView tvPrinterDeviceAddress = printerDeviceListItem.findViewById(R.id.tvPrinterDeviceAddress);

            DSBTSPPPrinterDevice printerDevice = printerDeviceList.get(i);

            String printerName = printerDevice.bluetoothName;
            int rssi = printerDevice.bluetoothRssi;
            int driverType = printerDevice.bluetoothClass;
            // The class is printed as six uppercase hex digits. For example, RSSI -60 and class
            // 7936 append "(RSSI:-60,TYPE:001F00)". The fixed locale keeps the digits the same
            // whatever the device locale.
            printerName += String.format(Locale.CHINA,"(RSSI:%d,TYPE:%06X)",rssi,driverType);
            String printerAddress = printerDevice.bluetoothAddress;

            if (printerName!=null){
                tvPrinterDeviceName.setText(printerName);
            }
            if (printerAddress!=null){
                tvPrinterDeviceAddress.setText(printerAddress);
            }
        }

        return printerDeviceListItem;
    }
}
