package com.zennolor.automotive.caravremote.s.bluetoothclient;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import app.dpp.client.DppService;

import com.zennolor.automotive.caravremote.bluetoothclient.connection.BtConnectionThread;

import headunit.HeadUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The host's side of the real BtService in the tests, as the system plays it on a device: creates the
 * service and hands its binder to bindService, delivers the start commands the app sends it, and at the
 * end unbinds and destroys it (on a device destroy follows the last unbind; a service destroyed while
 * still bound restarts its link). All test classes share one JVM, so a connection thread left running
 * would take the next test's socket: {@link #close()} waits for the threads to end.
 */
public final class ServiceHost {
    /** The SPP record the app connects to. */
    public static final UUID SPP = UUID.fromString("2255a4f3-465e-4e4c-b748-436fbb8567fd");

    private final Application app;
    public final ServiceController<BtService> service;
    public final IBinder binder;

    /** Bluetooth on, the app's Bluetooth permissions granted and the car units at these addresses paired. */
    public static List<BluetoothDevice> pair(Application app, String... addresses) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        List<BluetoothDevice> cars = new ArrayList<>();
        for (String address : addresses) {
            cars.add(adapter.getRemoteDevice(address));
        }
        shadowOf(adapter).setBondedDevices(Set.copyOf(cars));
        return cars;
    }

    /** Creates the real service and hands its binder to bindService. */
    public ServiceHost(Application app) {
        this.app = app;
        Intent intent = new Intent(app, BtService.class);
        service = Robolectric.buildService(BtService.class, intent).create();
        binder = service.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BtService.class), binder);
    }

    /** Binds the service as an outside client does. */
    public DppService bindClient() {
        DppService[] bound = new DppService[1];
        app.bindService(new Intent(app, BtService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = DppService.DppServiceStub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return bound[0];
    }

    /** Delivers the start commands the app sent to the service. */
    public void deliverStartCommands() {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(started).startCommand(0, 1);
        }
    }

    /** Lets the head unit answer on the device's socket (the shadow gives every device the same one). */
    public static HeadUnit attach(HeadUnit unit, BluetoothDevice device) throws IOException {
        unit.attach(device.createRfcommSocketToServiceRecord(SPP));
        return unit;
    }

    /** Waits up to 15 s for the condition, letting the main looper run meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Unbinds and destroys the service, then ends any connection thread the service no longer holds
     * (a restart while connected leaves one: the old link's CLOSED detaches the new thread) and waits
     * until none runs.
     */
    public void close() throws Exception {
        service.unbind().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BtConnectionThread) {
                ((BtConnectionThread) thread).cancel();
                thread.join(10000);
                assertFalse("connection thread still running: " + thread, thread.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
