/*
 * Keeps the last connected Bluetooth address and the connection mode in the given
 * SharedPreferences. Writes use an explicit session: beginEdit, then one or more store calls, then
 * commit. A store or commit without a prior beginEdit hits a null editor. Reading the address
 * checks it against the paired-device list from DeviceSourceProvider. If it is absent while
 * Bluetooth is on, the stored value is cleared; if Bluetooth is off, it is kept. In both of those
 * cases null is returned.
 */
package com.zennolor.automotive.caravremote.s.utils;

import app.common.support.Logger;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;

import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.automotive.caravremote.app.bluetoothdevice.DeviceIdentifier;
import com.zennolor.automotive.caravremote.app.bluetoothdevice.DeviceSourceProvider;

/**
 * The BluetoothAddressStore class to store Bluetooth devcie's information.<br>
 * <p>
 * This class provide Stored BluetoothAddress to use when connect to Bluetooth devcie.<br>
 * The class manages for comparison between Preference and the paired device list to retrieve correct Bluetooth addres information.
 * </p>
 */
public class BluetoothAddressStore {

	private static final String TAG = BluetoothAddressStore.class.getSimpleName();

	private SharedPreferences prefs;
	/**
	 * Non-null only between beginEdit and commit.
	 */
	private SharedPreferences.Editor editor;

	/**
	 *
	 * The BluetoothAddressStore constructor
	 *
	 * @param prefs SharedPrefernce object
	 * @see SharedPreferences
	 */
	public BluetoothAddressStore(final SharedPreferences prefs) {

		super();
		this.prefs = prefs;
	}

	/**
	 * commit Edtior and close it.<br>
	 */
	public void commit() {
		// Writes synchronously, then drops the editor so the next write must call beginEdit again.
		editor.commit();
		editor = null;
	}

	/**
	 * Start Edit SharedPreference.<br>
	 */
	public void beginEdit() {
		// Each call opens a new editor, and changes made on a replaced editor are lost unless
		// committed.
		this.editor = this.prefs.edit();
	}

	/**
	 * Check if paired device list contains given macId and then clear previous
	 * storedBTAddress if storedBTAddress isn't found in the paired list.
	 * <p>
	 * If target device was unpaired from android system setting, storedBTAddress
	 * will be different from what bluetooth manager try to build.
	 * </p>
	 *
	 * @param macId of selected device
	 * @return true if paired device's list contains
	 * macId, false otherwise.
	 */
	private boolean clearStoredAddressIfPairingDiscarded(final String macId) {

		// Null means no address has been stored, so there is nothing to check.
		if (null != macId) {
			Logger.verbose(TAG, "clearStoredAddressIfPairingDiscarded : storedAddress = " + macId);
			boolean found = false;
			for (final DeviceIdentifier device : DeviceSourceProvider.obtainDeviceSource().getDevices()) {
				// Compared ignoring case, so "aa:bb:cc:dd:ee:ff" matches "AA:BB:CC:DD:EE:FF".
				if (macId.equalsIgnoreCase(device.getAddress())) {
					found = true;
					break;
				}
			}

			if (!found) {
				// With the adapter not on, a missing device is not treated as proof of unpairing,
				// so the address is kept for a later check.
				if (BluetoothAdapter.getDefaultAdapter().getState() == BluetoothAdapter.STATE_ON) {
					// Opens and commits its own session, replacing the editor field. Callers
					// should not read the address between their own beginEdit and commit.
					beginEdit();
					// Storing null with putString removes the key.
					storeBluetoothConnectAddress(null);
					commit();
					Logger.verbose(TAG, "clearStoredAddressIfPairingDiscarded : Stored address is not paired currently. The address cleared");
				} else {
					Logger.verbose(TAG, "clearStoredAddressIfPairingDiscarded : Stored address is not paired currently due to Bluetooth is OFF. The address NOT cleared");
				}
			}
			return found;
		} else {
			Logger.verbose(TAG, "clearStoredAddressIfPairingDiscarded : No BT Device Address stored");
			return false;
		}
	}

	/**
	 * Get Bluetooth device's Address from Preference<br>
	 *
	 * @return Stored Bluetooth device's address.
	 */
	public String getBluetoothConnectAddress() {

		// Null when no address has been stored.
		final String storedAddress =
				prefs.getString("KEY_BLUETOOTH_CONNECT_ADDRESS",
						null);

		// If target device was unpaired from android system setting, storedBTAddress
		// will be different from what bluetooth manager try to build.
		if (this.clearStoredAddressIfPairingDiscarded(storedAddress)) {
			Logger.verbose(TAG,
				"getBluetoothConnectAddress() : Returns stored address '" + storedAddress + "'");
			// Reached only when the address is in the current paired list.
			return storedAddress;
		} else {
			Logger.verbose(TAG,
				"getBluetoothConnectAddress() : Pairing discarded, returns NULL");
			// Covers three cases: nothing stored, an address just cleared, and an address kept
			// because Bluetooth is off.
			return null;
		}
	}

	/**
	 * Store Bluetooth device's address to Preference<br>
	 *
	 * @param address
	 */
	public void storeBluetoothConnectAddress(final String address) {

		// Requires a prior beginEdit, and nothing persists until commit.
		editor.putString(
				"KEY_BLUETOOTH_CONNECT_ADDRESS",
				address);
	}

	/**
	 * Store Bluetooth device's active/passive connection mode
	 *
	 * @param mode
	 */
	public void storeConnectionMode(final ClientServerMode mode) {
		// Stores the mode's integer code rather than the enum.
		editor.putInt("sppConnectionMode", mode.getCode());
	}
}
