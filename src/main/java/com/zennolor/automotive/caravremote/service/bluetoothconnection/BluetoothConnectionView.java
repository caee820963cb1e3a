/*
 * A list row view that inflates the device-list item layout inside a FrameLayout. It implements
 * Checkable so a choice-mode list can drive the row's radio button through setChecked.
 */
package com.zennolor.automotive.caravremote.service.bluetoothconnection;

import app.common.support.Logger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.zennolor.automotive.caravremote.s.R;

public class BluetoothConnectionView extends FrameLayout implements Checkable {

    String tag = "BluetoothConnectionView";

    private RadioButton radioButton;

    public BluetoothConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BluetoothConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with no parent, then added as the only child. radio_button must exist in that
        // layout, or setChecked will dereference null.
        addView(inflate(getContext(), R.layout.frgm_bluetooth_connection_list_item_view, null));

        radioButton = (RadioButton) findViewById(R.id.radio_button);
    }

    @Override
    public boolean isChecked() {
        Logger.verbose(tag, "isChecked()");
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        Logger.verbose(tag, "setChecked()");
        radioButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        Logger.verbose(tag, "toggle()");
    }
}
