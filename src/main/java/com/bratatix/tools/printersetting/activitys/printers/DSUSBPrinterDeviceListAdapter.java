/*
 * Adapts a caller-owned list of USB printer devices for a list view. Each row is inflated anew and
 * shows the device's product name and serial number string, with its VidPid string below. The list
 * is held by reference, so items the caller adds appear on the next getCount and getView.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.tools.printersetting.R;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;

import java.util.List;

public class DSUSBPrinterDeviceListAdapter extends BaseAdapter {
    private Activity activity;
    private List<DSUSBPrinterDevice> printerDeviceList;

    public DSUSBPrinterDeviceListAdapter(Activity activitya, List<DSUSBPrinterDevice> printerDeviceLista){
        this.activity = activitya;
        this.printerDeviceList = printerDeviceLista;
    }

    @Override
    public int getCount() {
        // With a null list the count is zero, so getItem and getView, which index the list without
        // a check, are not called.
        return printerDeviceList==null ? 0 : printerDeviceList.size();
    }

    @Override
    public Object getItem(int index) {
        return printerDeviceList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Positions serve as ids and are therefore not stable across list changes.
        return index;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater flater = LayoutInflater.from(this.activity);
        View printerDeviceListItem = flater.inflate(R.layout.printer_device_list_item,null);

        if (printerDeviceListItem!=null) {
            TextView tvPrinterDeviceName = printerDeviceListItem.findViewById(R.id.tvPrinterDeviceName);
            TextView tvPrinterDeviceAddress = printerDeviceListItem.findViewById(R.id.tvPrinterDeviceAddress);

            DSUSBPrinterDevice printerDevice = printerDeviceList.get(i);

            String printerName = printerDevice.getProductNameAndSerialNumberString();
            String printerAddress = printerDevice.getVidPidString();

            // Either string may be null, and that TextView then keeps the layout's own text.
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
