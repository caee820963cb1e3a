package com.zennolor.automotive.caravremote.s.appinfo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;

/**
 * Fragment for APP-Info, this contains version, operation guide, term of use, and device connection settings.
 *
 * @see Fragment
 */
public class FrgmAppInfo extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * Now it is being hold by main activity. This field has written because use {@link MainActivity} often on many
	 * events.
	 */
	private MainActivity mainActivity;
	/**
	 * The root view of this fragment. The view will be set when
	 * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} is executed.
	 */
	private View rootView;

	private ListView infoList;

	/**
	 * This method is executed when activity is created and this fragment is being displayed. So here sets title only.
	 *
	 * @param savedInstanceState
	 *            this value is as same as {@link Fragment#onActivityCreated(Bundle)}
	 * @throws ClassCastException
	 *             if {@link Fragment#getActivity()} returned except for {@link MainActivity}
	 * @see Fragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		try {
			mainActivity = (MainActivity) getActivity();
		} catch (final ClassCastException e) {
			e.printStackTrace(); // FIXME USE LOGGER INSTEAD
			throw new ClassCastException("activity must be MainActivity");
		}
		mainActivity.updateTitleBar(getString(R.string.header_info), getString(R.string.back));

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Caches {@link MainActivity} and checks it can be casted.
	 *
	 * @param activity
	 *            the activity same as {@link Fragment#onAttach(Activity)}
	 * @throws ClassCastException
	 *             if activity can not be casted correctly
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(final Activity activity) {
		try {
			mainActivity = (MainActivity) activity;
		} catch (final ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException("activity must be MainActivity");
		}

		super.onAttach(activity);
	}

	/**
	 * Inflates view and set adapter to listview.
	 *
	 * @param inflater
	 *            the inflater same as {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * @param container
	 *            the container same as {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * @param savedInstanceState
	 *            the bundle same as {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * @return the view same as {@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 * @see AppInfoAdapter
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frgm_app_info, container, false);

		if (rootView != null) {
			try {
				infoList = (ListView) rootView.findViewById(R.id.lv_info);
				infoList.setAdapter(new AppInfoAdapter(mainActivity, R.layout.item_app_info));
				infoList.setOnItemClickListener(this);
			} catch (final ClassCastException e) {
				e.printStackTrace();
				throw e;
			}
		}

		return rootView;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (mainActivity == null) {
			return;
		}

		int fragmentId = 0;

		switch (position) {
			case 0:
				// do nothing
				return;

			case 1:
				fragmentId = R.id.frgm_term_of_use;
				break;

			case 2:
				fragmentId = R.id.frgm_operation_guide;
				break;

			case 3:
				fragmentId = R.id.frgm_bluetooth_connection_list;
				break;

			default:
				// do nothing
				return;
		}

		mainActivity.showFragment(fragmentId);
	}

	/**
	 * The adapter which used for app info.
	 *
	 * @see ArrayAdapter
	 */
	private class AppInfoAdapter extends ArrayAdapter<Void> {
		public AppInfoAdapter(final Context context, final int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

				row = inflater.inflate(R.layout.item_app_info, parent, false);
			}

			if (row != null) {
				final View titleView = row.findViewById(R.id.tv_title);

				if (titleView instanceof TextView) {
					final TextView title = (TextView) titleView;

					switch (position) {
						case 1:
							title.setText(mainActivity.getString(R.string.app_info_item2));
							break;

						case 2:
							title.setText(mainActivity.getString(R.string.app_info_item3));
							infoList.setDivider(getResources().getDrawable(R.drawable.dp_06_list_line));
							break;

						case 3:
							title.setText(R.string.app_info_item4);
							break;

						case 0:
							title.setText(mainActivity.getString(R.string.app_info_item1));

							try {
								final PackageInfo packageInfo =
								        mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
								final String version = packageInfo.versionName;
								final View versionView = row.findViewById(R.id.tv_version);

								if (versionView instanceof TextView) {
									final TextView versionText = (TextView) versionView;

									versionText.setText(version);
								}
							} catch (final PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
					}
				}
			}

			return row;
		}
	}

}
