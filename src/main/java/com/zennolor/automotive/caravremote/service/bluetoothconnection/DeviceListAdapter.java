/*
 * Renders BluetoothDeviceItem rows, showing each device's name, or its address when the name is
 * missing, plus a connected label.
 */
package com.zennolor.automotive.caravremote.service.bluetoothconnection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennolor.automotive.caravremote.s.R;

import java.util.ArrayList;

/**
 * Bluetoothデバイスリストのアダプター
 */
public class DeviceListAdapter extends ArrayAdapter<BluetoothDeviceItem> {

    private LayoutInflater inflater;

    public DeviceListAdapter(Context context, int resource, ArrayList<BluetoothDeviceItem> items) {
        super(context, resource, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused: a fresh view is inflated only when the list supplies none, so every
            // field below must be set on each call.
            convertView = inflater.inflate(R.layout.frgm_bluetooth_connection_list_item, null);
        }

        BluetoothDeviceItem item = getItem(position);
        if (item != null) {
            TextView mainTextView = (TextView) convertView.findViewById(R.id.textview_bluetooth_device_name);
            if (mainTextView != null) {
                String name = item.getName();
                // Falls back to the address when the name is null or empty. setSelected(true) lets
                // the text scroll if the layout configures marquee.
                mainTextView.setText(name != null && !name.isEmpty() ? name : item.getAddress());
                mainTextView.setSelected(true);
            }

            TextView connectionTextView = (TextView) convertView.findViewById(R.id.textview_bluetooth_connection_state);
            if (connectionTextView != null) {
                // The empty string clears a label left over from a reused row that showed a
                // connected device.
                connectionTextView.setText(item.isConnected() ? "接続中" : "");
            }
        }

        return convertView;

    }
}
