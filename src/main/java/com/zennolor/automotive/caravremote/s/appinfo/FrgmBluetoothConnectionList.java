package com.zennolor.automotive.caravremote.s.appinfo;

import app.common.support.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothHealth;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import app.dpp.client.WelleZa;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.utils.BluetoothAddressStore;
import com.zennolor.automotive.caravremote.service.bluetoothconnection.BluetoothDeviceItem;
import com.zennolor.automotive.caravremote.service.bluetoothconnection.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fragment for bluetooth connection list. In this fragment user can select target device.
 *
 * @see Fragment
 */
public class FrgmBluetoothConnectionList extends Fragment implements View.OnClickListener {

	/**
	 * The TAG for this fragment, this will be used for logging.
	 */
	private static final String TAG = FrgmBluetoothConnectionList.class.getSimpleName();
	/**
	 * The adapter for bluetooth connection list, using to show items to display.
	 */
	private DeviceListAdapter adapter;
	/**
	 * The list view for list of bluetooth connection list. This will have items for displaying in bluetooth connecting
	 * list.
	 */
	private ListView listView;
	/**
	 * Now it is being hold by main activity. This field has written because use {@link MainActivity} often on many
	 * events.
	 */
	private MainActivity mainActivity;
	/**
	 * The bluetooth connection models. Currently, this model is array list, and will hold all of model which could be
	 * displayed on app.
	 */
	private ArrayList<BluetoothDeviceItem> devices;
	/**
	 * The intent for filtering intended action. Actions for filtering will be registered to {@link #receiver}
	 */
	private IntentFilter intentFilter;
	/**
	 * The broadcast receiver. This will observe bluetooth configuration and update list of it.
	 */
	private BroadcastReceiver receiver;
	/**
	 * The task started when a device is connected. After a short wait it refreshes connected devices and the list.
	 */
	private BluetoothConnectedTask connectedTask;
	/**
	 * The lock for synchronizing thread.
	 */
	private final Object lock = new Object();
	/**
	 * The List of devices which is connected with headset of device.
	 */
	private List<BluetoothDevice> headsetDevices = new ArrayList<BluetoothDevice>();
	/**
	 * The List of devices which is connected with Advanced Audio Device of device.
	 */
	private List<BluetoothDevice> a2dpDevices = new ArrayList<BluetoothDevice>();
	/**
	 * The List of devices which is connected with Health Device Profile of device.
	 */
	private List<BluetoothDevice> healthDevices = new ArrayList<BluetoothDevice>();
	/**
	 * The Map of profile which is mapped Profile ID and BluetoothProfile object.
	 */
	private final SparseArray<BluetoothProfile> profileProxies = new SparseArray<>();
	/**
	 * The number of devices which is connected with headset of device.
	 */
	private int headsetCount = 0;
	/**
	 * The number of devices which is connected with A2dp of device.
	 */
	private int a2dpCount = 0;
	/**
	 * The number of devices which is connected with Health Device Profile of device.
	 */
	private int healthCount = 0;

	/**
	 * App名表示帯に表示するか否かのフラグ。trueは表示、falseは非表示
	 */
	private boolean showHeader;

	Button okButton = null;
	Button addDeviceButton = null;

	@SuppressLint("ValidFragment")
	public FrgmBluetoothConnectionList(boolean showHeader) {
		super();
		this.showHeader = showHeader;
	}
	private BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
			Logger.verbose(TAG, "onServiceConnected(), profile is " + profile);
			setupConnectedDevicesOnConnected(profile, proxy);
			updateAdapterDataSource();
		}

		@SuppressWarnings("UnusedDeclaration")
		@Override
		public void onServiceDisconnected(int profile) {
			Logger.error(TAG, "Service was unexpectedly crashed");
			if (profile == BluetoothProfile.HEADSET) {
				headsetDevices = null;
				headsetCount = 0;
			} else if (profile == BluetoothProfile.A2DP) {
				a2dpDevices = null;
				a2dpCount = 0;
			} else if (profile == BluetoothProfile.HEALTH) {
				healthDevices = null;
				healthCount = 0;
			}

			if (adapter != null) {
				adapter.clear();
			} else {
				Logger.error(TAG, "onServiceDisconnected : mBluetoothConnectionListArrayAdapter = NULL");
			}
		}
	};

	/**
	 * The BroadcastReceiver for observe bluetooth role or status.
	 * See {@link BroadcastReceiver} for the detail.
	 */
	{
		receiver = new android.content.BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, final Intent intent) {
				final String action = intent.getAction();

				String logMessage = "onReceive() : action = " + action;
				Logger.verbose(TAG, logMessage);

				if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					if (connectedTask == null) {
						connectedTask = new BluetoothConnectedTask();
						connectedTask.execute();
					}
				} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					refreshConnectedDevices();
					updateAdapterDataSource();
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
					final int state =
					        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

					switch (state) {

						case BluetoothAdapter.STATE_OFF:
							logMessage = "onReceive : Bluetooth setting is turned OFF";
							break;

						case BluetoothAdapter.STATE_ON:
							logMessage = "onReceive : Bluetooth setting is turned ON";
							break;

						default:
							return;
					}

					Logger.verbose(TAG, logMessage);
				}
			}
		};
	}

	/**
	 * Clears cache of each bt profiles.
	 */
	private void clearBtProfileCache() {
		Logger.verbose(TAG, "clearBtProfileCache()");

		if (profileProxies != null) {
			final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

			btAdapter.closeProfileProxy(BluetoothProfile.HEADSET, profileProxies.get(BluetoothProfile.HEADSET));
			btAdapter.closeProfileProxy(BluetoothProfile.A2DP, profileProxies.get(BluetoothProfile.A2DP));
			btAdapter.closeProfileProxy(BluetoothProfile.HEALTH, profileProxies.get(BluetoothProfile.HEALTH));
		}
	}

	/**
	 * Creates bluetooth connection models which is displayed on list in fragment.
	 *
	 * @see BluetoothDeviceItem
	 * @see BluetoothDevice
	 */
	private ArrayList<BluetoothDeviceItem> createBluetoothConnectionModels() {
		Logger.verbose(TAG, "createBluetoothConnectionModels()");

		final ArrayList<BluetoothDeviceItem> models = new ArrayList<>();

		try {
			final BluetoothHeadset headsetProxy =
			        (BluetoothHeadset) profileProxies.get(BluetoothProfile.HEADSET);
			final BluetoothA2dp a2dpProxy = (BluetoothA2dp) profileProxies.get(BluetoothProfile.A2DP);
			final BluetoothHealth healthProxy =
			        (BluetoothHealth) profileProxies.get(BluetoothProfile.HEALTH);

			final Set<BluetoothDevice> bondedDevices =
			        BluetoothAdapter.getDefaultAdapter().getBondedDevices();

			for (final BluetoothDevice device : bondedDevices) {
				final BluetoothDeviceItem model = new BluetoothDeviceItem(device, false);

				if (((headsetProxy != null) && (headsetProxy.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED))
				        || ((a2dpProxy != null) && (a2dpProxy
				                .getConnectionState(device) == BluetoothProfile.STATE_CONNECTED))
				        || ((healthProxy != null) && (healthProxy.getConnectionState(device)
				                == BluetoothProfile.STATE_CONNECTED))) {
					model.setConnected(true);
				}

				models.add(model);
			}
		} catch (final NullPointerException e) {
			Logger.error(TAG, "Data creation failed: Cached profile is invalid");
			e.printStackTrace();
		}

		return models;

	}

	/**
	 * Gets the saved address from the shared preferences, and finds its index in {@link #devices}
	 *
	 * @return if target device is not found (or the parameters in target code are invalid), then this will return -1,
	 *         else return found index.
	 */
	private int findConnectionBluetoothIndexByAddress() {
		Logger.verbose(TAG, "findConnectionBluetoothIndexByAddress()");

		if (devices == null) {
			Logger.error(TAG, "findConnectionBluetoothIndexByAddress() : Model data is NULL, return -1");
			return -1;
		}

		// Get BT connect address from SharedPreferencs

		final BluetoothAddressStore addressStore =
		        new BluetoothAddressStore(getActivity().getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE));
		final String address = addressStore.getBluetoothConnectAddress();

		if (address == null) {
			Logger.error(TAG, "findConnectionBluetoothIndexByAddress() : Stored address is NULL, return -1");
			return -1;
		}
		Logger.log(TAG, "address = " + address);

		int i = 0;
		int ret = -1;

		for (i = 0; i < devices.size(); i++) {
			final BluetoothDeviceItem model = devices.get(i);

			if (model != null) {
				if (address.equals(model.getAddress())) {
					ret = i;
					break;
				}
			}
		}

		Logger.verbose(TAG, "findConnectionBluetoothIndexByAddress() : index = " + ret);
		return ret;

	}

	/**
	 * Gets selected address. If no device is selected, this will return {@code NULL}.
	 *
	 * @return the selected device's address.
	 */
	private String getSelectedDeviceAddress() {
		String selectionAddress = null;

		if ((listView == null) || (adapter == null)) {
			Logger.error(TAG, "getSelectedDeviceAddress : Invalid state, can not continue");
			return selectionAddress;
		}

		final int selectedItem = listView.getCheckedItemPosition();
		final int dataCount = adapter.getCount();

		if ((selectedItem >= dataCount) || (selectedItem < 0)) {
			selectionAddress = null;
		} else {
			final BluetoothDeviceItem model = devices.get(selectedItem);

			if (model != null) {
				selectionAddress = model.getAddress();
			}
		}

		String logMessage = "getSelectedDeviceAddress() : selectedAddress = " + selectionAddress;
		Logger.verbose(TAG, logMessage);
		return selectionAddress;

	}

	/**
	 * Checks same BD address is selected. This will compare new device address and old device address.
	 *
	 * @param oldDevice
	 *            the address of old selected device.
	 * @return {@code true} if two addresses are same, else {@code false}
	 */
	private boolean isSelectedSameDevice(final String oldDevice) {
		boolean isSame = false;

		if ((listView == null) || (adapter == null)) {
			Logger.error(TAG, "isSelectedSameDevice : Invalid state, can not continue");
			return isSame;
		}

		final int selectedItem = listView.getCheckedItemPosition();
		final int dataCount = adapter.getCount();

		String logMessage = "isSelectedSameDevice() : oldDevice = " + oldDevice + ", " + "checkedItemPosition = "
		        + selectedItem + ", " + "dataCount : " + dataCount;
		Logger.verbose(TAG, logMessage);

		if (oldDevice != null) {
			isSame = (oldDevice.equalsIgnoreCase(getSelectedDeviceAddress()));
		}

		logMessage = "isSelectedSameDevice() : isSame = " + isSame;
		Logger.verbose(TAG, logMessage);

		return isSame;
	}

	private void registerReceiver() {
		mainActivity.registerReceiver(receiver, intentFilter);
	}

	/**
	 * First, getting selected device address from {@link #getSelectedDeviceAddress()}. After it has created instance of
	 * {@link BluetoothAddressStore}, and save selected device address to it.
	 */
	private void saveSelectedDeviceAddress() {
		final String selectedAddress = getSelectedDeviceAddress();
		final String logMessage = "saveSelectedDeviceAddress() : selectedAddress = " + selectedAddress;
		Logger.verbose(TAG, logMessage);

		final BluetoothAddressStore addressStore =
		        new BluetoothAddressStore(getActivity().getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE));
		addressStore.beginEdit();
		addressStore.storeBluetoothConnectAddress(selectedAddress);
		addressStore.commit();
	}

	/**
	 * Get profile of each profile types. Using for get connected device of the profile type.
	 */
	private void connectProfiles() {
		final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		defaultAdapter.getProfileProxy(getActivity(), serviceListener, BluetoothProfile.HEADSET);
		defaultAdapter.getProfileProxy(getActivity(), serviceListener, BluetoothProfile.A2DP);
		defaultAdapter.getProfileProxy(getActivity(), serviceListener, BluetoothProfile.HEALTH);

		registerReceiver();
	}

	/**
	 * Registers proxy objects when fragment is connected.
	 *
	 * @param profile
	 *            the profile of the proxy.
	 * @param proxy
	 *            the proxy object. (it will cast by {@link BluetoothProfile} to some value.)
	 * @see BluetoothDevice
	 * @see BluetoothHeadset
	 * @see BluetoothA2dp
	 * @see BluetoothHealth
	 */
	private void setupConnectedDevicesOnConnected(final int profile, final BluetoothProfile proxy) {
		Logger.verbose(TAG, "setupConnectedDevicesOnConnected()");

		switch (profile) {
			case BluetoothProfile.HEADSET:
				final BluetoothHeadset headsetProxy = (BluetoothHeadset) proxy;
				profileProxies.put(BluetoothProfile.HEADSET, headsetProxy);

				final List<BluetoothDevice> headsetList = headsetProxy.getConnectedDevices();
				headsetDevices = headsetList;
				headsetCount = (headsetList != null) ? headsetList.size() : 0;
				break;

			case BluetoothProfile.A2DP:
				final BluetoothA2dp a2dpProxy = (BluetoothA2dp) proxy;
				profileProxies.put(BluetoothProfile.A2DP, a2dpProxy);

				final List<BluetoothDevice> a2dpList = a2dpProxy.getConnectedDevices();
				a2dpDevices = a2dpList;
				a2dpCount = (a2dpList != null) ? a2dpList.size() : 0;
				break;

			case BluetoothProfile.HEALTH:
				final BluetoothHealth healthProxy = (BluetoothHealth) proxy;
				profileProxies.put(BluetoothProfile.HEALTH, healthProxy);

				final List<BluetoothDevice> healthList = healthProxy.getConnectedDevices();
				healthDevices = healthList;
				healthCount = (healthList != null) ? healthList.size() : 0;
				break;

			default:
				Logger.verbose(TAG, "Invalid bluetooth profile: " + profile);
				break;
		}
	}

	/**
	 * Sets fragment's data-source from array adapter. This will sets values to {@link #adapter}.
	 */
	private void updateAdapterDataSource() {
		Logger.verbose(TAG, "updateAdapterDataSource()");

		// 排他制御
		synchronized (lock) {
			final ArrayList<BluetoothDeviceItem> devices = createBluetoothConnectionModels();

			if (adapter == null) {
				final String message = "mBluetoothConnectionListArrayAdapter is null, can not update BT list";
				Logger.error(TAG, message);
				return;
			}

			adapter.clear();
			for (final BluetoothDeviceItem item : devices) {
				adapter.add(item);
				Logger.verbose(TAG, "Data updated: " + item.getName() + " " + item.isConnected());
			}
		}
	}

	/**
	 * Refresh connected devices. For each profiles of bluetooth, this will check the count of connected devices is
	 * changed or not.
	 */
	private void refreshConnectedDevices() {
		try {
			if (!hasProfileChanged(BluetoothProfile.HEADSET)) {
				if (!hasProfileChanged(BluetoothProfile.A2DP)) {
					hasProfileChanged(BluetoothProfile.HEALTH);
				}
			}
		} catch (final NullPointerException e) {
			Logger.error(TAG, "Cached profile is invalid");
			e.printStackTrace();
		}
	}

	/**
	 * Checks changes in for choosing profile type.
	 *
	 * @param profile
	 *            : the bluetooth profile which will check.
	 * @return {@code true} if a change exists, {@code false} otherwise.
	 * @see BluetoothHeadset
	 * @see BluetoothA2dp
	 * @see BluetoothHealth
	 */
	private boolean hasProfileChanged(final int profile) {
		switch (profile) {
			case BluetoothProfile.HEADSET:
				final BluetoothHeadset headset = (BluetoothHeadset) profileProxies.get(BluetoothProfile.HEADSET);

				if (headset == null) {
					return false;
				}

				final List<BluetoothDevice> headsetList = headset.getConnectedDevices();
				final int headsetCount = headsetList.size();

				if (headsetCount != this.headsetCount) {
					this.headsetDevices = headsetList;
					this.headsetCount = headsetCount;
					return true;
				}
				break;

			case BluetoothProfile.A2DP:
				final BluetoothA2dp a2dp = (BluetoothA2dp) profileProxies.get(BluetoothProfile.A2DP);

				if (a2dp == null) {
					return false;
				}

				final List<BluetoothDevice> a2dpList = a2dp.getConnectedDevices();
				final int a2dpCount = a2dpList.size();

				if (a2dpCount != this.a2dpCount) {
					this.a2dpDevices = a2dpList;
					this.a2dpCount = a2dpCount;
					return true;
				}
				break;

			case BluetoothProfile.HEALTH:
				final BluetoothHealth health =
				        (BluetoothHealth) profileProxies.get(BluetoothProfile.HEALTH);

				if (health == null) {
					return false;
				}

				final List<BluetoothDevice> healthList = health.getConnectedDevices();
				final int healthCount = healthList.size();

				if (healthCount != this.healthCount) {
					this.healthDevices = healthList;
					this.healthCount = healthCount;
					return true;
				}
				break;

			default:
				Logger.error(TAG, "Can't handle this profile:" + profile);
				break;
		}
		return false;
	}

	/**
	 * Set title of APP info fragment to action bar.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		try {
			mainActivity = (MainActivity) getActivity();
		} catch (final ClassCastException e) {
			e.printStackTrace(); // FIXME USE LOGGER INSTEAD
			throw new ClassCastException("activity must be MainActivity");
		}
		String title;
		String subTitle;
		if(showHeader){
			title = getString(R.string.app_info_item4);
			subTitle = getString(R.string.header_info);
		}else{
			title = getString(R.string.app_info_item4);
			subTitle = "";
		}
		mainActivity.updateTitleBar(title, subTitle);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Casts activity to {@link MainActivity}, sets up the {@link IntentFilter} for connection actions, and creates the
	 * device models and the adapter.
	 *
	 * @see Fragment#onAttach(Activity)
	 * @see MainActivity
	 * @see IntentFilter
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			mainActivity = (MainActivity) getActivity();
			intentFilter = new IntentFilter();

			// Bluetooth接続完了
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

			// Bluetooth切断完了
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

			devices = createBluetoothConnectionModels();
			adapter = new DeviceListAdapter(mainActivity, R.layout.frgm_bluetooth_connection_list_item, devices);

		} catch (final ClassCastException e) {
			e.printStackTrace(); // TODO: USE LOGGER INSTEAD
			throw new ClassCastException("activity must be MainActivity");
		}

		connectProfiles();

	}

	/**
	 * OK ボタン または デバイス追加ボタン が押下された場合の処理
	 */
	@Override
	public void onClick(final View v) {
		if (mainActivity == null) {
			return;
		}

		switch (v.getId()) {

			case R.id.buttonOK:
				final BluetoothAddressStore addressStore =
				        new BluetoothAddressStore(getActivity().getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE));
				final String oldTarget = addressStore.getBluetoothConnectAddress();

				saveSelectedDeviceAddress();

				final WelleZa client = mainActivity.getClient();

				if (client.isReady()) {
					client.setOptionFlag(false);
				}

				if (!isSelectedSameDevice(oldTarget)) {
					Logger.verbose(TAG, "Target BT Device is changed, restart connection");
					client.reset();
				} else {
					Logger.verbose(TAG, "Target BT Device is NOT changed, not to restart connection");
				}
				mainActivity.onBackPressed();
				break;

			case R.id.button_add_device:
				Intent intent = new Intent();
				intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intent);


		}
	}

	/**
	 * Inflates view, sets click listeners to buttons and adapter to the list.
	 *
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		Logger.verbose(TAG, "onCreateView()");
		final View view = inflater.inflate(R.layout.frgm_bluetooth_connection_list, container, false);

		if (view != null) {
			okButton = (Button) view.findViewById(R.id.buttonOK);
			okButton.setOnClickListener(this);

			addDeviceButton = (Button)view.findViewById(R.id.button_add_device);
			addDeviceButton.setOnClickListener(this);

			listView = (ListView) view.findViewById(R.id.listViewBluetoothConnectionList);
			listView.setAdapter(adapter);
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		Logger.verbose(TAG, "onDetach()");
		clearBtProfileCache();
	}

	@Override
	public void onPause() {
		super.onPause();

		Logger.verbose(TAG, "onPause()");

		if (connectedTask != null) {
			connectedTask.cancel(true);
		}
		mainActivity.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.verbose(TAG, "onResume()");

		mainActivity = (MainActivity) getActivity();

		registerReceiver();
		updateAdapterDataSource();

		final int index = findConnectionBluetoothIndexByAddress();

		if (index >= 0) {
			listView.setItemChecked(index, true);
		} else {
			listView.clearChoices();
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			String message = "onResume() : Invalid state. mBluetoothConnectionListArrayAdapter is null";
			Logger.error(TAG, message);
		}
	}

	/**
	 * AsyncTask which waits a moment after a device is connected, then refreshes connected devices and the list.
	 *
	 * @see AsyncTask
	 */
	private class BluetoothConnectedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(final Void... params) {
			Logger.verbose(TAG, "AsyncTask: doInBackground()");
			try {
				final boolean cancelled = isCancelled();

				if (!cancelled) {
					Thread.sleep(2000);
				}
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled(final Void result) {
			Logger.verbose(TAG, "BtConnectedAsyncTask is cancelled");
			connectedTask = null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);

			refreshConnectedDevices();
			updateAdapterDataSource();
			connectedTask = null;
		}
	}
}
