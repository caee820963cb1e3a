package com.zennolor.asc.cse.lch.welleza.ui.connectionhelp;

import com.zennolor.automotive.caravremote.s.R;
import app.common.support.CenteredButtonDialogBuilder;
import app.common.support.Logger;
import app.dpp.client.PackageChecker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFragment;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DppConnectionHelpWebViewFragment extends WebViewFragment {

	/**
	 * None stands for a missing or unrecognized maker parameter and leads to the index help page.
	 */
	private static enum NaviMaker {Honda, Nissan, Mitsubishi, Suzuki, Daihatsu, Subaru, Others, None};

    /**
     * Spinner shown while the maker dialog is built; showProgressDialog and dismissProgressDialog
     * replace and clear it under the fragment's lock.
     */
    private ProgressDialog progressDialog;

    /**
     * The last info dialog shown, kept so that showInfoDialog does not stack a second one while
     * this one is still on screen.
     */
    private AlertDialog alertDialog;

    private static final String TAG = DppConnectionHelpWebViewFragment.class.getSimpleName();

    /**
     * Created in onCreate and installed on the WebView in onActivityCreated, so it exists before
     * the view needs it.
     */
    private WebViewClient webViewClient;

    /**
     * Renders each installed package as an icon-and-label row in the maker dialog's list; the rows
     * have no click handling.
     */
    private static class AppListAdapter extends ArrayAdapter<PackageInfo> {

        // フィールド
        private PackageManager packageManager;
        private LayoutInflater inflater;
        private List<PackageInfo> packages;

        /**
         * コンストラクタ
         *
         * @param context
         * @param resource
         * @param textViewResourceId
         * @param packages
         */
        public AppListAdapter(Context context, int resource, int textViewResourceId,
                              List<PackageInfo> packages) {
            super(context, resource, textViewResourceId, packages);

            // フィールドの初期化
            this.packageManager = context.getPackageManager();
            this.inflater = LayoutInflater.from(context);
            // getView indexes this list by position, while the row count comes from the
            // superclass, which receives the same list.
            this.packages = packages;
        }

        /**
         * 項目を構築します。
         *
         * @param position    項目の位置
         * @param convertView 項目のレイアウト
         * @param parent      項目の親
         * @return 項目のビュー
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // viewの初期化
            if (convertView == null) {
                // A recycled row is reused as it is and only a null convertView inflates a new
                // one; in both cases the icon and label are overwritten below.
                convertView = inflater.inflate(R.layout.app_list_item, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView name = (TextView) convertView.findViewById(R.id.app_name);

            // パッケージ情報をビューへ設定
            PackageInfo packageInfo = packages.get(position);

            icon.setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
            name.setText(packageInfo.applicationInfo.loadLabel(packageManager));
            return convertView;
        }
    }


    private class HelpWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so a page with a certificate problem is
			// never shown.
			handler.cancel();
		}
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Parsed up front but used only by the app-start branch, to read its path and query.
            Uri uri = Uri.parse(url);

            // Schemes other than http and https are consumed (true is returned) unless intent
            // parsing fails, so a non-intent scheme such as mailto: does nothing.
            if (!url.startsWith("http://") && !url.startsWith("https://") ) {
                if (url.startsWith("intent://")) {
                    try {
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						// Requiring BROWSABLE and clearing the component and selector leave only
						// the action, data and package to choose the target, so the link cannot
						// address a specific component directly.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						String packageName = intent.getPackage();
						// When the named target package is missing, the store page for it opens
						// instead; a link without a package goes to any app that handles it.
						if (packageName != null && !PackageChecker.isPackageInstalled(getActivity().getPackageManager(), packageName)){
						    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						// Only a resolvable intent is started, so when no store or handler app
						// exists the tap is silently ignored and true is still returned.
						if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
	            		    startActivity(intent);
	            	    }
					} catch (URISyntaxException e) {
						Logger.log(TAG, "" + e.getMessage());
						// Returning false on a malformed intent URI hands it back to the WebView
						// to load itself.
						return false;
					}
            	}
            // 端末インストール済み車メーカー様一覧画面表示
            } else if (url.startsWith("http://navi-help.example/car/navi/drivetalker/appstart")) {
                // The prefix test matches only the plain-http form, so the same link over https
                // falls to the next branch and returns false. Here the path must also match
                // exactly, which rejects longer paths that share the prefix.
                if ( "/car/navi/drivetalker/appstart".equals(uri.getPath()) ) {

					// The spinner covers loading the installed-package list inside
					// showCarMakerDialog and is dismissed as soon as that method returns.
					showProgressDialog();

                    // A missing carmaker parameter yields null, which convertToNaviMaker turns
                    // into None.
                    String carmaker = uri.getQueryParameter("carmaker");
                    NaviMaker naviMaker = convertToNaviMaker(carmaker);
                    showCarMakerDialog(naviMaker);
                    dismissProgressDialog();
	            } else {
	                return false;
	            }
            // T@lker削除画面遷移
            } else {
                // Only this exact http URL is handled; any other http or https page returns false
                // and loads normally in the WebView.
                if ("http://navi-help.example/car/navi/drivetalker/talkeruninstall".equals(url)) {
                    // If the fixed package is installed, its system app-details screen opens,
                    // where it can be uninstalled; otherwise the info dialog is shown instead.
                    if (PackageChecker.isPackageInstalled(getActivity().getPackageManager(), "com.zennolor.jp.drivetalker")) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + "com.zennolor.jp.drivetalker"));
                        getActivity().startActivity(intent);
                    } else {
						showInfoDialog();
                    }
                } else {
                    return false;
                }
            }

            // True tells the WebView the URL was handled here and must not be loaded.
            return true;
        }
    }

    /**
     * Matching is exact and case-sensitive on lowercase names: "others" gives Others, while
     * "Others", "" or null give None.
     */
    private NaviMaker convertToNaviMaker(String param) {
        Logger.info(TAG, "convertToNaviMaker() param = " + param);

        NaviMaker naviMaker = NaviMaker.None;

        if (param != null) {
            if ("honda".equals(param)) {
                naviMaker = NaviMaker.Honda;
            } else if ("nissan".equals(param)) {
                naviMaker = NaviMaker.Nissan;
            } else if ("mitsubishi".equals(param)) {
                naviMaker = NaviMaker.Mitsubishi;
            } else if ("suzuki".equals(param)) {
                naviMaker = NaviMaker.Suzuki;
            } else if ("daihatsu".equals(param)) {
                naviMaker = NaviMaker.Daihatsu;
            } else if ("subaru".equals(param)) {
                naviMaker = NaviMaker.Subaru;
            } else if ("others".equals(param)) {
                naviMaker = NaviMaker.Others;
            }
        }

        Logger.verbose(TAG, "convertToNaviMaker() NaviMaker = " + naviMaker);
        return naviMaker;
    }

    /**
     * メーカーダイアログ表示
     */
    private void showCarMakerDialog(final NaviMaker naviMaker) {
        Context context = getActivity();
        AlertDialog.Builder builder = new CenteredButtonDialogBuilder(context);
        // Back and outside touches cannot dismiss the dialog, so OK is the only way out, and it
        // always loads a help page.
        builder.setCancelable(false);

        // データの用意
        ArrayList<PackageInfo> packagesAll = PackageChecker.getInstalledPackageInfos(context.getPackageManager());
        // Lists every package PackageChecker returns; the list is for display only, and selecting
        // a row does nothing.
        AppListAdapter packageAdapter = new AppListAdapter(context, R.layout.app_list_item, R.id.app_name, packagesAll);
        ListView appListView = new ListView(context);
        appListView.setAdapter(packageAdapter);

        builder.setView(appListView);
        builder.setTitle(R.string.installed_apps_title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Installation is checked again at click time, so a package installed while the
                // dialog was open is reflected in the chosen page.
                boolean isTalkerInstalled = PackageChecker.isPackageInstalled(getActivity().getPackageManager(), "com.zennolor.jp.drivetalker");

                // naviMaker is the value captured when the dialog was built.
                String url = getResolveUrl(naviMaker, isTalkerInstalled);
                getWebView().loadUrl(url);

            }
        });
        builder.show();
    }

	/**
	 * URL検索
     * @param naviMaker NaviMaker
	 */
	private String getResolveUrl(NaviMaker naviMaker, boolean talkerInstalled) {
		String url;
        Logger.info(TAG, "getResolveUrl() maker = " + naviMaker + ", isTalkerInstalled = " + talkerInstalled);

		// Each maker chooses between two pages: the one ending in 2 when the fixed package is
		// installed, and the one ending in 1 when it is not. None, the default branch and null all
		// fall back to the index page, which ignores the installed flag. For example, Others with
		// the package absent gives the others1 page.
		if (naviMaker != null) {
			switch (naviMaker) {
				case Honda:
					Logger.log(TAG, "select Honda");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/h2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/h1.html";
					}
					break;
				case Nissan:
					Logger.log(TAG, "select Nissan");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/n2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/n1.html";
					}
					break;
				case Mitsubishi:
					Logger.log(TAG, "select Mitsubishi");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/m2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/m1.html";
					}
					break;
				case Suzuki:
					Logger.log(TAG, "select Suzuki");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/sz2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/sz1.html";
					}
					break;
				case Daihatsu:
					Logger.log(TAG, "select Daihatsu");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/d2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/d1.html";
					}
					break;
				case Subaru:
					Logger.log(TAG, "select Subaru");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/su2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/su1.html";
					}
					break;
				case Others:
					Logger.log(TAG, "select Others");
					if(talkerInstalled) {
						Logger.log(TAG, "T@lker installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/others2.html";
					} else {
						Logger.log(TAG, "T@lker Not installed");
						url = "https://navi-help.example/car/navi/drivetalker/connect_help/others1.html";
					}
					break;
				case None:
					Logger.log(TAG, "Not selected");
					url = "https://navi-help.example/car/navi/drivetalker/connect_help/index.html";
					break;
				default:
					Logger.log(TAG, "Not selected");
					url = "https://navi-help.example/car/navi/drivetalker/connect_help/index.html";
			}
		} else {
			url = "https://navi-help.example/car/navi/drivetalker/connect_help/index.html";
		}


		Logger.info(TAG, "getResolveUrl() url = " + url);
	 	return url;
	}

	/**
	 * プログレスダイアログ表示
	 */
	private synchronized void showProgressDialog() {
		// Dismissing any earlier spinner first keeps at most one on screen.
		dismissProgressDialog();

		progressDialog = new ProgressDialog(getActivity());
		// Neither back nor outside touches close the spinner; only dismissProgressDialog does.
		progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * プログレスダイアログ消去
	 */
	private synchronized void dismissProgressDialog() {
		// A dialog that is no longer showing keeps its reference and is not dismissed again;
		// showProgressDialog overwrites the reference anyway.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * T@lker未インストールダイアログ表示
	 */
    private void showInfoDialog() {

		// Repeated taps on the uninstall link while this dialog is up do not open a second copy.
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new CenteredButtonDialogBuilder(getActivity());
		builder.setMessage(R.string.talker_not_installed);
		builder.setCancelable(false);
		// The empty listener still adds an OK button. Tapping an AlertDialog button closes the
		// dialog, and since the dialog is not cancelable, that is the only way out.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog = builder.show();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		final WebView webView = this.getWebView();
		// The client from onCreate is installed before the first load, so intercepted links are
		// handled from the start page onward.
		webView.setWebViewClient(this.webViewClient);
		// LOAD_NO_CACHE makes every page come from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Runs on every onActivityCreated, so after a configuration change the retained fragment
        // starts again from the index page.
        this.getWebView().loadUrl("https://navi-help.example/car/navi/drivetalker/connect_help/index.html");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		this.webViewClient = new HelpWebViewClient();
		// Retaining the instance keeps webViewClient and the other fields across activity
		// recreation, and onCreate does not run again for it.
		this.setRetainInstance(true);
    }

	@Override
	public void onDestroyView() {
		// Cleanup runs before super.onDestroyView, while getWebView still returns the view.
		WebView webView = this.getWebView();

		webView.clearFormData();
		webView.clearHistory();

		CookieManager cm = CookieManager.getInstance();
		// CookieManager is shared by every WebView in the app, so this removes all of their
		// cookies, not just this site's.
		cm.removeAllCookie();

		super.onDestroyView();
	}

}
