package com.zennolor.automotive.caravremote.s.appinfo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zennolor.automotive.caravremote.s.MainActivity;
import com.zennolor.automotive.caravremote.s.R;
import com.zennolor.automotive.caravremote.s.RemoconLog;

/**
 * Fragment for showing operation guide.
 *
 * @see Fragment
 */
public class FrgmOperationGuide extends Fragment {

	/**
	 * Now it is being hold by main activity. This field has written because use {@link MainActivity} often on many
	 * events.
	 */
	private MainActivity mainActivity;
	/**
	 * This must be valid view.
	 *
	 * @see WebView
	 */
	private WebView webView;

	/**
	 * Sets title to action bar.
	 *
	 * @param savedInstanceState
	 *            the bundle same as {@link Fragment#onActivityCreated(Bundle)}
	 * @throws ClassCastException
	 *             occurs when activity is not {@link MainActivity}
	 * @see Fragment#onActivityCreated(Bundle)
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		try {
			mainActivity = (MainActivity) getActivity();
		} catch (final ClassCastException e) {
			e.printStackTrace(); // TODO: USE LOGGER INSTEAD
			throw new ClassCastException("activity must be MainActivity");
		}
		mainActivity.updateTitleBar(getString(R.string.app_info_item3),getString(R.string.header_info));
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Inflates view which will used for operation guide.
	 *
	 * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 * @see WebView
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.frgm_operation_guide, container, false);

		if (rootView != null) {
			final View webviewView = rootView.findViewById(R.id.webview);

			if (webviewView instanceof WebView) {
				webView = (WebView) webviewView;
			} else {
				final String logString = "it must be a webview";
				RemoconLog.logInfo(logString);
			}
		}

		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
					// Do Nothing
					return false;
				}
			});

			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

			webView.loadUrl("https://manual.example/android/index.html");
		}

		return rootView;
	}
}
