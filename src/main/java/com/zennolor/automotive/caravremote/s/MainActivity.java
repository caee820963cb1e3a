/*
 * Hosts the remote-control screens in one frame layout and links them to the RemoteControlSession
 * held by the application. The session's listener callbacks store the reported connection state,
 * version and audio source. They also switch the header icon and pass the change to the
 * remote-control fragment when it is current. showFragment swaps screens on the back stack, and
 * onBackPressed, helped by pendingRemoconReturn, decides whether to finish, return to the
 * remote-control screen or pop the stack. Call order matters: onCreate binds views and dialogs,
 * onResume registers the listener, checks permissions and conflict dialogs and may open the
 * Bluetooth list, and onPause unregisters the listener.
 */
package com.zennolor.automotive.caravremote.s;

import app.dpp.client.DppConfig;
import app.dpp.client.PackageChecker;
import app.welleza.remotecontrol.RemoteControlListener;
import app.welleza.remotecontrol.RemoteControlSession;
import app.common.support.Dialogs;
import app.common.support.Logger;
import app.common.support.PermissionUtil;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.dto.ClientServerMode;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;
import com.zennolor.asc.cse.lch.welleza.ui.FragmentTransactions;
import com.zennolor.asc.cse.lch.drivepassbase.DrivePassBaseActivity;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmAppInfo;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmBluetoothConnectionList;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmOperationGuide;
import com.zennolor.automotive.caravremote.s.appinfo.FrgmTermOfUse;
import com.zennolor.automotive.caravremote.s.startup.FrgmPL;
import com.zennolor.automotive.caravremote.s.startup.FrgmPanasonic;
import com.zennolor.automotive.caravremote.s.utils.BluetoothAddressStore;

/**
 * Acts as the back button's click handler and as the session listener. It is registered as
 * listener only between onResume and onPause, so session callbacks reach it only in that span.
 */
public class MainActivity extends DrivePassBaseActivity implements View.OnClickListener, RemoteControlListener {

    private static final String TAG = MainActivity.class.getName();

    /**
     * the current audio source
     */
    private static AudioSource currentAudioSource = AudioSource.UNKNOWN;

    /**
     * backButton
     */
    private Button backButton = null;

    /**
     * titleLabel
     */
    private TextView titleLabel = null;

    /** connection icon */
    private ImageView connectionIcon = null;

    /**
     * Layout view containing backButton, titleLabel, and connection icon.
     */
    private View titleBar = null;

    /**
     * Menu bar view
     */
    private View menuBar = null;

    /** true when the back button should return to the Remocon screen */
    private boolean pendingRemoconReturn = false;

    /** true when should show Bluetooth device list when possible */
    private boolean bluetoothListPending = false;

    /** the object of WelleZa and RemoteControl mixin */
    private RemoteControlSession remoteControlSession = null;

    /** The currently displayed fragment */
    private Fragment currentFragment;

    /** the connection state reported by the service */
    private ConnectionState connectionState;

    /** the connection state shown on the screen */
    private ConnectionState displayedConnectionState = connectionState = ConnectionState.DISCONNECTED;

    /** the current protocol version */
    private FunctionVersion functionVersion;

    /**
     * this is flag for APP active/inactive.
     */
    private boolean foreground = true;
    /**
     * Created on the first call of showServiceVersionUpDialogIfNeeded and reused afterwards, so
     * its isShowing state can keep the update prompt from being shown twice.
     */
    private Dialog serviceVersionDialog = null;
    /**
     * Built at the end of onCreate together with driveTalkerDialog; until both exist,
     * updateConflictDialogs returns without doing anything.
     */
    private Dialog dppServiceDialog = null;
    private Dialog driveTalkerDialog = null;

    /**
     * Returns the state shown on screen, which is CONNECTED only when the service reported
     * CONNECTED with a version code of 0 or more. The raw reported state is kept separately in
     * connectionState.
     */
    public ConnectionState getConnectionState() {
        return this.displayedConnectionState;
    }

    /**
     * Changes only the displayed state and not the header icon, so callers in this class set the
     * icon right after calling it.
     */
    public void setConnectionState(ConnectionState state) {
        this.displayedConnectionState = state;
    }

    /**
     * Reads the static field, so it returns the last source reported to any instance in this
     * process, or UNKNOWN before the first remote event.
     */
    public AudioSource getAudioSource() {
        return currentAudioSource;
    }

    /** リモコンアプリ用 MyApplication取得 */
    public MyApplication getMyApplication() {
        // The cast succeeds only while the application object is a MyApplication; otherwise it
        // throws ClassCastException.
        return (MyApplication) this.getApplication();
    }

    /** get WelleZa and IRemoteControl mixin */
    public RemoteControlSession getRemoteControlSession() {
        // Null until onCreate copies the application's session; the callers in this class check
        // for null before using it.
        return this.remoteControlSession;
    }

    /**
     * Whether a Bluetooth connection address has been saved.
     * @return false:Show bluetooth connection list
     */
    public boolean shouldShowRemocon() {
        Logger.verbose(TAG, "shouldShowRemocon");
        BluetoothAddressStore store = new BluetoothAddressStore(
                this.getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE));
        String bluetoothConnectAddress = store.getBluetoothConnectAddress();

        // Only a null address counts as "not saved"; then false is returned, and onResume reacts
        // by opening the Bluetooth list.
        if (null != bluetoothConnectAddress) {
            // Bluetooth接続先が保存済みの場合はBluetooth接続先選択画面は出さない
            return true;
        }

        return false;
    }

    /**
     * Shows the title bar with the given title and back button text.
     * An empty title hides the title bar, an empty button text hides the back button.
     */
    public void updateTitleBar(String title, String buttonText) {
        // title must not be null, since isEmpty is called on it directly, and the same holds for
        // buttonText once a title is given. Example: updateTitleBar("Info", "") shows the bar with
        // "Info" but hides the back button.
        if (title.isEmpty()) {
            this.titleBar.setVisibility(View.GONE);
            return;
        }
        this.titleLabel.setText(title);
        this.titleBar.setVisibility(View.VISIBLE);
        if (buttonText.isEmpty()) {
            this.backButton.setVisibility(View.GONE);
            return;
        }
        this.backButton.setText(buttonText);
        this.backButton.setVisibility(View.VISIBLE);
    }

    /**
     * DppServiceのバージョンチェック
     *
     * @return true 更新ダイアログを表示した
     */
    private boolean showServiceVersionUpDialogIfNeeded(int latestServiceVersionCode) {
        // Android向けdPP Service APK（com.zennolor.asc.cse.lch.dppservice）最新化チェック
        Logger.log(TAG, "showServiceVersionUpDialog");
        boolean isInstalledServiceApp = PackageChecker.isServiceAppInstalled(this.getPackageManager());
        Logger.log(TAG, "isInstalledServiceApp = " + isInstalledServiceApp);
        // A missing service app is not treated as outdated, so no update prompt appears and false
        // is returned.
        if (!isInstalledServiceApp) {
            return false;
        }
        if (this.serviceVersionDialog == null) {
            this.serviceVersionDialog = Dialogs.showDefaultDialog(this);
        }
        boolean isShowingServiceVersionUpDialog = this.serviceVersionDialog.isShowing();
        Logger.log(TAG, "isShowingServiceVersionUpDialog = " + isShowingServiceVersionUpDialog);
        // An update prompt already on screen makes the method return false, so repeated CONNECTED
        // events do not show it again.
        if (isShowingServiceVersionUpDialog) {
            return false;
        }
        // インストール済みのバージョンが指定より古い場合は更新ダイアログを表示する
        int serviceVersionCode =
                PackageChecker.getVersionCode(this.getPackageManager(), "com.zennolor.asc.cse.lch.dppservice");
        Logger.log(TAG, "serviceVersionCode = " + serviceVersionCode);
        // Strict less-than: with a minimum of 18, installed version code 17 shows the dialog and
        // returns true, while 18 or higher returns false.
        if (serviceVersionCode < latestServiceVersionCode) {
            this.serviceVersionDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Feeds the session two flags. The connected flag is true whenever a FunctionVersion with code
     * 0 or more is stored, whatever connectionState says; a null version gives -1 and so false.
     * The foreground flag comes from the lifecycle methods, which call this after changing it.
     */
    private void updateRemoteControlAppConnected() {
        Logger.debugMessage(
                "updateRemoteControlAppConnected mConnectionState = " + this.connectionState + ", mForeground = "
                        + this.foreground);
        // dppサービスの接続状態を更新
        int versionCode = -1;
        if (this.functionVersion != null) {
            versionCode = this.functionVersion.getVersion();
        }
        RemoteControlSession session = this.remoteControlSession;
        if (session != null) {
            session.updateConnection(versionCode >= 0, foreground);
        }
    }

    /**
     * Stores the raw state and version first and pushes them to the session, then derives the
     * displayed state. Example: CONNECTED with version code 5 shows the on icon, while CONNECTED
     * with a null version yields -1 and shows DISCONNECTED.
     */
    @Override
    public void onRemoconStateChanged(
            ConnectionState connectionState, ConnectionErrorCode connectionErrorCode, FunctionVersion version) {
        this.connectionState = connectionState;
        this.functionVersion = version;
        this.updateRemoteControlAppConnected();
        int versionCode = -1;
        if (this.functionVersion != null) {
            versionCode = this.functionVersion.getVersion();
        }
        if (connectionState == ConnectionState.CONNECTED  && versionCode>=0)  {
            this.setConnectionState(ConnectionState.CONNECTED);
            this.connectionIcon.setImageResource(R.drawable.head_connect_on_btn);
        }
        else {
            this.setConnectionState(ConnectionState.DISCONNECTED);
            this.connectionIcon.setImageResource(R.drawable.head_connect_off_btn);
        }
        // Only the remote-control fragment receives the error code; other screens reflect the
        // change only through the header icon.
        if (this.currentFragment instanceof FrgmRemoCon) {
            ((FrgmRemoCon) this.currentFragment).updateConnectionState(this.getConnectionState(), connectionErrorCode);
        }
    }

    /**
     * Overrides the base hook with no action, so this activity does nothing extra here.
     */
    @Override
    protected void onDisconnected() {
    }

    /**
     * When the package checked by name is installed, its dialog is shown. Otherwise that dialog is
     * dismissed, and the service dialog is shown if the service app is installed or dismissed if
     * it is not. isShownDialog only controls whether the connection display is reset before a
     * dialog is shown.
     */
    public void updateConflictDialogs(boolean isShownDialog) {
        // 起動画面表示中は競合ダイアログを表示しない
        if (this.currentFragment instanceof FrgmPanasonic || this.currentFragment instanceof FrgmPL) {
            // Relies on currentFragment as last stored; onResume calls this method before it
            // re-reads the fragment manager.
            return;
        }
        // Both dialogs are created at the end of onCreate, so these guards make earlier calls
        // return quietly.
        if (this.driveTalkerDialog == null) {
            Logger.verbose(TAG, "mAlertDialogConflictDriveTalkerDialog:null");
            return;
        }
        if (this.dppServiceDialog == null) {
            Logger.verbose(TAG, "mAlertDialogConflictDppServiceDialog:null");
            return;
        }
        if (!PackageChecker.isPackageInstalled(this.getPackageManager(), "com.zennolor.jp.drivetalker")) {
            if (this.driveTalkerDialog.isShowing()) {
                this.driveTalkerDialog.dismiss();
            }
            if (!PackageChecker.isServiceAppInstalled(this.getPackageManager())) {
                if (this.dppServiceDialog.isShowing()) {
                    this.dppServiceDialog.dismiss();
                }
            }
            else {
                // DppService ダイアログ表示前に、切断状態に遷移させる
                if (isShownDialog) {
                    // Resetting first makes the header read disconnected while the dialog is on
                    // screen.
                    this.resetConnectionUi();
                }
                this.dppServiceDialog.show();
            }
        }
        else {
            // DriveTalker ダイアログ表示前に、切断状態に遷移させる
            if (isShownDialog) {
                this.resetConnectionUi();
            }
            this.driveTalkerDialog.show();
        }
    }

    /**
     * Initialize the connection status display.
     */
    private void resetConnectionUi() {
        // Forces DISCONNECTED and the off icon on screen without changing connectionState or
        // informing the session; a later state callback may set them again.
        this.setConnectionState(ConnectionState.DISCONNECTED);

        this.connectionIcon.setImageResource(R.drawable.head_connect_off_btn);
        // Refresh the display of the currently displayed screen.
        if (this.currentFragment instanceof FrgmRemoCon) {
            ((FrgmRemoCon) this.currentFragment)
                    .updateConnectionState(this.getConnectionState(), ConnectionErrorCode.NONE);
        }
    }

    /**
     * 引数に指定されたコードのFragmentを親Activityのフレームレイアウトに表示します。
     */
    public void showFragment(int code) {

        // Re-reads the layout's fragment so the duplicate checks below compare against what is
        // actually shown.
        this.currentFragment = this.getFragmentManager().findFragmentById(R.id.fragmentsLayout);
        Fragment fragment = null;

        // The two startup screens are chosen by layout id and the others by view id. An unknown
        // code leaves fragment null, so nothing changes. Requesting a non-startup screen that is
        // already shown also does nothing, which keeps duplicates off the stack.
        switch (code) {
            case R.layout.frgm_panasonic_scr:
                fragment = new FrgmPanasonic();
                break;

            case R.layout.frgm_plscreen_scr:
                fragment = new FrgmPL();
                break;

            case R.id.frgm_remocon:
                if (!(this.currentFragment instanceof FrgmRemoCon)) {
                    fragment = new FrgmRemoCon();
                }
                break;

            // アプリ情報画面を表示
            case R.id.frgm_appinfo:
                if (!(this.currentFragment instanceof FrgmAppInfo)) {
                    fragment = new FrgmAppInfo();
                }
                break;

            // 利用規約画面を表示
            case R.id.frgm_term_of_use:
                if (!(this.currentFragment instanceof FrgmTermOfUse)) {
                    fragment = new FrgmTermOfUse();
                }
                break;

            // 繋ぐBluetooth機器リスト画面を表示
            case R.id.frgm_bluetooth_connection_list:
                if (!(this.currentFragment instanceof FrgmBluetoothConnectionList)) {
                    // Coming from the second startup screen, the list is built with false and
                    // pendingRemoconReturn is set, so the next back press opens the remote-control
                    // screen instead of popping back to startup.
                    if (this.currentFragment instanceof FrgmPL) {
                        // 戻るボタンでリモコン画面に戻る
                        fragment = new FrgmBluetoothConnectionList(false);
                        pendingRemoconReturn = true;
                    }
                    else if (this.bluetoothListPending) {
                        fragment = new FrgmBluetoothConnectionList(false);
                        bluetoothListPending = false;
                    }
                    else {
                        fragment = new FrgmBluetoothConnectionList(true);
                    }
                }
                break;

            // オペレーションガイド画面を表示
            case R.id.frgm_operation_guide:
                if (!(this.currentFragment instanceof FrgmOperationGuide)) {
                    fragment = new FrgmOperationGuide();
                }
                break;

        }

        // 表示するFragmentがあれば、フレームレイアウトのみ置換します。
        if (fragment != null) {
            // Every new screen, startup ones included, is added to the back stack. replace swaps
            // only the frame layout, so the title and menu bars stay in place.
            FragmentTransactions.beginTransactionNoReorder(this.getFragmentManager())
                    .replace(R.id.fragmentsLayout, fragment, "")
                    .addToBackStack(null)
                    .commit();

            // Assigned here because commit runs asynchronously, and the fragment manager would not
            // yet report the new fragment.
            this.currentFragment = fragment;
        }
    }

    /**
     * Lets the base class handle the change first. Then, unless the app type is CAR_AV_REMOTE_2,
     * each CONNECTED event checks the installed service app against the minimum version code
     * passed below.
     */
    @Override
    public void onConnectionStateChanged(ConnectionState connectionState, ConnectionErrorCode connectionErrorCode) {
        super.onConnectionStateChanged(connectionState, connectionErrorCode);

        // 接続時、DppServiceがバージョン18未満の場合は更新ダイアログを表示する
        if (DppConfig.appType != DppConfig.AppType.CAR_AV_REMOTE_2) {
            if ( connectionState == ConnectionState.CONNECTED ) {
                this.showServiceVersionUpDialogIfNeeded(18);
            }
        }
    }

    /**
     * Stores the source in the static field before notifying the fragment, so getAudioSource
     * returns it even after the screen changes.
     */
    @Override
    public void onRemoteEvent(AudioSource audioSource, RemoteControlError remoteControlError) {
        // 受信イベントログ
        RemoconLog.logEvent(
                "RemoteConSample", "MainActivity:onNotifyChangedAudioSource : source = " + audioSource + ", error =" +
                        remoteControlError);

        // 受信したAudioSourceを現在のAudioSourceとして保持する
        MainActivity.setAudioSource(audioSource);

        // リモコン画面表示中であれば通知する
        if (this.currentFragment instanceof FrgmRemoCon) {
            ((FrgmRemoCon) currentFragment).onAudioSourceChanged(audioSource, remoteControlError);
        }
    }

    /**
     * 現在のAudioSourceを設定する
     */
    public static void setAudioSource(AudioSource state) {
        MainActivity.currentAudioSource = state;
    }

    /**
     * Hands the layout id to the base class at construction, ahead of onCreate.
     */
    public MainActivity() {
        this.setLayoutId(R.layout.activity_remocon_main);
    }

    /** アプリ情報は提供しない */
    @Override
    public DppAppInfo getAppInfo() {
        return null;
    }

    /**
     * Back handling order: on the remote-control screen the activity finishes. After the list
     * opened from startup, the remote-control screen is shown. On other non-startup screens the
     * stack is popped, or the default handling runs when the stack is empty. On a startup screen
     * the press is ignored.
     */
    @Override
    public void onBackPressed() {
        this.currentFragment = this.getFragmentManager().findFragmentById(R.id.fragmentsLayout);
        if (this.currentFragment instanceof FrgmRemoCon) {
            this.finish();
        }
        else if (this.pendingRemoconReturn) {
            // Pushes the remote-control screen on top instead of popping; clearing the flag sends
            // later presses down the normal path.
            this.showFragment(R.id.frgm_remocon);
            pendingRemoconReturn = false;
        }
        else if (!(this.currentFragment instanceof FrgmPanasonic) && !(this.currentFragment instanceof FrgmPL)) {
            FragmentManager fm = this.getFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                // popBackStackImmediate completes synchronously, so re-reading the layout right
                // after yields the previous screen.
                fm.popBackStackImmediate();
                this.currentFragment = this.getFragmentManager().findFragmentById(R.id.fragmentsLayout);
            }
            else {// fm.getBackStackEntryCount() == 0
                  // バックスタックがない場合はスーパークラスで処理する
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back button behaves exactly like the system back key.
        switch (v.getId()) {
            case R.id.backButton:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Handled exactly as in onRemoconStateChanged: store state and version, update the session,
     * set the displayed state and icon, and notify the remote-control fragment.
     */
    @Override
    public void onMidPfRemoconStateChanged(ConnectionState connectionState, ConnectionErrorCode connectionErrorCode, FunctionVersion version) {
        this.connectionState = connectionState;
        this.functionVersion = version;
        this.updateRemoteControlAppConnected();
        int versionCode = -1;
        if (this.functionVersion != null) {
            versionCode = this.functionVersion.getVersion();
        }
        if (connectionState == ConnectionState.CONNECTED  && versionCode>=0)  {
            this.setConnectionState(ConnectionState.CONNECTED);
            this.connectionIcon.setImageResource(R.drawable.head_connect_on_btn);
        }
        else {
            this.setConnectionState(ConnectionState.DISCONNECTED);
            this.connectionIcon.setImageResource(R.drawable.head_connect_off_btn);
        }
        if (this.currentFragment instanceof FrgmRemoCon) {
            ((FrgmRemoCon) this.currentFragment).updateConnectionState(this.getConnectionState(), connectionErrorCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this call comes before
        // super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        this.foreground = true;

        try {
            this.titleBar = this.findViewById(R.id.titleBar);
            this.menuBar = this.findViewById(R.id.menuBar);
            this.backButton = (Button) this.findViewById(R.id.backButton);
            this.titleLabel = (TextView) this.findViewById(R.id.titleLabelText);
            this.connectionIcon = (ImageView) this.findViewById(R.id.connection_icon);
        }
        catch (ClassCastException e) {
            throw e;
        }

        // The menu bar stays hidden for the whole activity; the title bar starts hidden on a fresh
        // start and is shown through updateTitleBar.
        this.menuBar.setVisibility(View.GONE);
        this.backButton.setBackgroundResource(R.drawable.dp_01_head_btn);
        this.connectionIcon.setImageResource(R.drawable.bg_btn_connect_off_n);

        this.backButton.setOnClickListener(this);

        // The session is created once in MyApplication.onCreate and shared; this activity only
        // borrows it and adds or removes itself as listener.
        this.remoteControlSession = this.getMyApplication().getRemoteControlSession();

        // Runs on every onCreate, so CLIENT mode overwrites any stored mode each time the activity
        // is created.
        saveDefaultSettings();

        // Only a fresh start shows the first startup screen; on recreation, the fragment manager
        // restores the previous fragment.
        if (savedInstanceState == null) {
            this.titleBar.setVisibility(View.GONE);
            this.showFragment(R.layout.frgm_panasonic_scr);
        }
        // DrivePassサービス/DriveTalker競合ダイアログ
        this.dppServiceDialog = Dialogs.createServiceDialog(this, Dialogs.ServiceTarget.DRIVEPASS_SERVICE);
        this.driveTalkerDialog = Dialogs.createServiceDialog(this, Dialogs.ServiceTarget.DRIVETALKER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.foreground = false;
        // Reports the background flag to the session, then unregisters so no callbacks arrive
        // while paused.
        this.updateRemoteControlAppConnected();
        RemoteControlSession session = this.remoteControlSession;
        if (session != null) {
            session.removeListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.foreground = true;
        RemoteControlSession session = this.remoteControlSession;
        if (session != null) {
            // Re-registers each time the activity comes forward, matching the removal in onPause.
            session.addListener(this);
        }

        // Android 12以降の場合、権限付与を実施
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Bluetooth権限付与を実施
            String[] permissions = PermissionUtil.BLUETOOTH_PERMISSIONS;
            // On API 31 and later, missing Bluetooth permissions are requested through a separate
            // activity, and the code below runs right after the request starts.
            boolean granted = PermissionUtil.hasPermissions(this, permissions);
            if (!granted) {
                PermissionUtil.startPermissionActivity(this, permissions);
            }
        }

        // update connection state
        this.updateRemoteControlAppConnected();

        // 競合ダイアログ表示
        this.updateConflictDialogs(true);

        // 起動画面でもBluetooth接続先選択画面でもなく、接続先が未保存の場合はBluetooth接続先選択画面を表示する
        this.currentFragment = this.getFragmentManager().findFragmentById(R.id.fragmentsLayout);
        // Opens the Bluetooth list only outside the two startup screens and the list itself, and
        // only when no address is stored; bluetoothListPending makes showFragment build the list
        // with false.
        if (!(this.currentFragment instanceof FrgmPanasonic)
                && !(this.currentFragment instanceof FrgmPL)
                && !(this.currentFragment instanceof FrgmBluetoothConnectionList)
                && !this.shouldShowRemocon()) {
            this.bluetoothListPending = true;
            this.showFragment(R.id.frgm_bluetooth_connection_list);
        }
    }

    /**
     * Stores the client connection mode as the default setting.
     */
    private void saveDefaultSettings() {
        // Opens the same private preferences file that shouldShowRemocon reads, through the same
        // BluetoothAddressStore wrapper.
        BluetoothAddressStore store = new BluetoothAddressStore(
                this.getSharedPreferences("CarAVRemote", Context.MODE_PRIVATE));
        store.beginEdit();
        store.storeConnectionMode(ClientServerMode.CLIENT);
        store.commit();
    }
}
