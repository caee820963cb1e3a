/*
 * Base activity that tracks the negotiation, output and driving state reported by the shared
 * WelleZa client, and from that state manages screen wake and brightness and an overlay. While a
 * negotiated session is outputting, the screen is kept on and dims after a minute with no local
 * input. An EventRelay is registered with the client in onResume and removed in onPause, so
 * callbacks arrive only while the activity is resumed. The relay forwards each event to the
 * matching activity method. Negotiation and output changes recompute the screen keep and the
 * overlay, and a disconnect calls the subclass's onDisconnected before the state is reset. Each
 * connection change is also passed to per-function callbacks, using the function versions the
 * client reports.
 */
package com.zennolor.asc.cse.lch.drivepassbase;

import app.dpp.client.WelleZa;
import app.dpp.client.DppConfig;
import app.dpp.client.DppListener;
import app.dpp.client.PackageChecker;
import app.common.support.Logger;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zennolor.asc.cse.lch.drivepassbase.view.ContentLayout;
import com.zennolor.asc.cse.lch.welleza.command.DppCommand;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.data.DrivingStatus;
import com.zennolor.asc.cse.lch.welleza.data.FunctionVersion;
import com.zennolor.asc.cse.lch.welleza.data.KeyState;
import com.zennolor.asc.cse.lch.welleza.data.KeyType;
import com.zennolor.asc.cse.lch.welleza.data.NegotiationState;
import com.zennolor.asc.cse.lch.welleza.data.OutputState;
import com.zennolor.asc.cse.lch.welleza.dto.DppAppInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppNaviInfo;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent;

import java.util.List;

/**
 * Subclasses supply getAppInfo and onDisconnected and may override the empty listener and
 * per-function callbacks; the dispatch methods are final, so the timer hooks always run.
 */
public abstract class DrivePassBaseActivity extends Activity implements DppListener
{
    protected static final int ORIENTATION_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected static final int ORIENTATION_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    /**
     * Idle time in milliseconds before ScreenTimer dims the window; it is passed as both the
     * countdown length and the tick interval.
     */
    private static final int SCREEN_TIMER = 60000; /* mS */

    private ScreenTimer screenTimer;
    /**
     * One relay instance created in onCreate, so removeListener in onPause removes the same object
     * that addListener registered in onResume.
     */
    private EventRelay eventRelay;

    private boolean eventSuppressed;
    /**
     * Gate for the overlay: setOverlayVisible shows it only when this is true, and onCreate sets
     * it to false.
     */
    private boolean overlayAllowed;

    /**
     * Layout inflated in onCreate; the constructor sets it to LayoutIds.baseLayoutId, so a
     * different id has to be set before onCreate runs.
     */
    private int layoutId;
    private ContentLayout overlayView;

    /**
     * The last reported states, seeded by resetState in onCreate and read by the screen-keep and
     * overlay rules.
     */
    private NegotiationState negotiationState;
    private OutputState outputState;
    private OutputState secondOutputState;
    private DrivingStatus drivingStatus;
    private boolean contentViewEnabled = true;

    /**
     * Holds the last getFunctionVersions result; it is cleared at the start of every call.
     */
    private List<FunctionVersion> functionVersions;

    /**
     * Forwards client callbacks to the activity and is the object the activity registers with the
     * client.
     */
    public static class EventRelay implements DppListener
    {
        DrivePassBaseActivity activity;

        public EventRelay(DrivePassBaseActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onConnectionStateChanged(ConnectionState state, ConnectionErrorCode error)
        {
            activity.onConnectionStateChanged(state, error);
            // Runs after the activity's own handler, so the per-function callbacks see any state
            // that handler set.
            notifyFunctionVersions(state, error);
        }

        @Override
        public void onCommand(DppCommand command)
        {
            activity.onCommand(command);
        }

        @Override
        public void onKeyStateChanged(KeyType type, KeyState value)
        {
            activity.onKeyStateChanged(type, value);
        }

        @Override
        public void onDrivingStatusChanged(DrivingStatus status)
        {
            activity.onDrivingStatusChanged(status);
        }

        @Override
        public void onServiceConnected()
        {
            activity.onServiceConnected();
        }

        @Override
        public void onServiceDisconnected()
        {
            activity.onServiceDisconnected();
        }

        @Override
        public void onRemoteTouch(DppTouchEvent touchEvent)
        {
            activity.onRemoteTouch(touchEvent);
        }

        @Override
        public void onNegotiationStateChanged(NegotiationState state, int error, DppNaviInfo naviInfo)
        {
            this.activity.eventSuppressed = false;

            this.activity.onNegotiationStateChanged(state, error, naviInfo);
        }

        @Override
        public void onOutputStateChanged(OutputState current, OutputState primary, OutputState secondary)
        {
            this.activity.eventSuppressed = false;

            this.activity.onOutputStateChanged(current, primary, secondary);
        }

        /**
         * Fetches the function versions from the client again on each call and hands each
         * per-function callback the entry for its id, or null when the id is absent or
         * getFunctionVersions returned null.
         */
        public void notifyFunctionVersions(ConnectionState state, ConnectionErrorCode error)
        {
            List<FunctionVersion> versions = activity.getFunctionVersions();

            FunctionVersion version = findVersion(versions, (byte) 1);
            activity.onNaviStateChanged(state, error, version);

            version = findVersion(versions, (byte) 2);
            activity.onLocationStateChanged(state, error, version);

            version = findVersion(versions, (byte) 5);
            // Example: if the list holds id 5 with version -1 and id 3 with version 2, the voice
            // callback gets the id 3 entry; if id 3 is also absent, it gets null.
            if (version == null || version.getVersion() < 0)
            {
                // Fall back to function 3 when function 5 is missing or invalid
                version = findVersion(versions, (byte) 3);
            }
            activity.onVoiceInteractionStateChanged(state, error, version);

            // Exactly one of the two remote-control callbacks fires per connection change, chosen
            // by app type: id 6 for CAR_AV_REMOTE_2, id 4 for every other type.
            if (DppConfig.appType == DppConfig.AppType.CAR_AV_REMOTE_2)
            {
                version = findVersion(versions, (byte) 6);
                activity.onMidPfRemoconStateChanged(state, error, version);
            }
            else
            {
                version = findVersion(versions, (byte) 4);
                activity.onRemoconStateChanged(state, error, version);
            }
        }

        /**
         * Returns the first entry whose function id matches, or null for a null list or when
         * nothing matches.
         */
        private FunctionVersion findVersion(List<FunctionVersion> versions, byte functionId)
        {
            if (versions == null)
            {
                return null;
            }

            for (FunctionVersion version : versions)
            {
                if (version.getFunctionId() == functionId)
                {
                    return version;
                }
            }

            return null;
        }
    }

    /**
     * Dims the window to 1% brightness when the full countdown elapses without a restart; ticks do
     * nothing.
     */
    class ScreenTimer extends CountDownTimer
    {
        public ScreenTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
        }

        @Override
        public void onFinish()
        {
            setScreenBrightness(0.01f);
        }
    }

    public DrivePassBaseActivity()
    {
        this.setLayoutId(LayoutIds.baseLayoutId);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        this.handleKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only key-down of back, menu and the two volume keys counts as activity; key-up and other
     * keys leave the countdown running.
     */
    public void handleKeyEvent(KeyEvent event)
    {
        int code;

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            code = event.getKeyCode();
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_MENU || code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                this.restartScreenTimer();
            }
        }
    }

    /**
     * Down and up of the first pointer restart the timer; moves and extra pointers do not.
     */
    public void handleTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
        {
            this.restartScreenTimer();
        }
    }

    /**
     * Reads the application-wide outputting flag, which outlives this activity, so in onCreate it
     * still reflects state left by an earlier activity.
     */
    protected void updateOrientation()
    {
        setRequestedOrientation(getDriveApp().isOutputting() ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT);
    }

    /**
     * Brightness is restored on any input, but the countdown is rearmed and the screen kept on
     * only while negotiated and outputting; otherwise the timer and keep-screen flag stay as they
     * are.
     */
    protected void restartScreenTimer()
    {
        //Reset brightness always
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);

        if (this.getNegotiationState() == NegotiationState.NEGOTIATED && this.getOutputState() == OutputState.OUTPUT)
        {
            // Cancel before start so the countdown begins again from the full minute.
            screenTimer.cancel();
            screenTimer.start();

            setKeepScreenOn(true);
        }
    }

    protected abstract void onDisconnected();

    /**
     * Visibility is the caller's request ANDed with overlayAllowed, so while overlayAllowed is
     * false the overlay always stays hidden.
     */
    protected void setOverlayVisible(boolean visible)
    {
        this.overlayView.setVisible(this.overlayAllowed && visible);
    }

    private void hideOverlay()
    {
        setOverlayVisible(false);
    }

    /**
     * Returns every tracked state to its idle value and clears the application's outputting flag;
     * it leaves the screen timer and keep-screen flag alone.
     */
    private void resetState()
    {
        this.outputState = OutputState.STOP;
        this.secondOutputState = OutputState.STOP;
        this.negotiationState = NegotiationState.NOT_NEGOTIATED;
        this.drivingStatus = DrivingStatus.STOPPING;
        this.getDriveApp().setOutputting(false);
    }

    /**
     * Example: 0.01f from ScreenTimer dims the window to 1%, while BRIGHTNESS_OVERRIDE_NONE, being
     * negative, passes the check below and restores the system level.
     */
    public void setScreenBrightness(float brightness)
    {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        layoutParams.screenBrightness = brightness;

        //Incase of 0 or less, use system default
        if (brightness <= 0)
        {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }

        getWindow().setAttributes(layoutParams);
    }

    /**
     * Unlike restartScreenTimer, this also handles leaving the active state by cancelling the
     * timer and dropping the keep-screen flag.
     */
    private void refreshScreenKeep()
    {
        boolean keepScreen = false;
        this.setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);

        if (this.getNegotiationState() == NegotiationState.NEGOTIATED && this.getOutputState() == OutputState.OUTPUT)
        {
            screenTimer.start();
            keepScreen = true;
        }
        else
        {
            screenTimer.cancel();
            keepScreen = false;
        }

        this.setKeepScreenOn(keepScreen);
    }

    /**
     * Called on pause so that a backgrounded activity neither dims the screen nor holds it on.
     */
    private void releaseScreenKeep()
    {
        //Reset brightness always
        setScreenBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        screenTimer.cancel();

        this.setKeepScreenOn(false);
    }

    public void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    /**
     * Two app types are always compatible; otherwise the service app must report a version name
     * that is not one of the three listed, so a missing service app gives false.
     */
    private boolean isVersionCompatible()
    {
        if (DppConfig.appType == DppConfig.AppType.DRIVE_TALKER || DppConfig.appType == DppConfig.AppType.CAR_AV_REMOTE_2)
        {
            return true;
        }

        String version = this.getAppVersion();

        if (version == null)
        {
            return false;
        }

        if (version.equals("1.0.0") || version.equals("1.0.1") || version.equals("1.0.2"))
        {
            return false;
        }

        return true;
    }

    /**
     * The default listener callbacks do nothing; subclasses override the ones they need.
     */
    @Override
    public void onCommand(DppCommand command)
    {
    }

    @Override
    public void onConnectionStateChanged(ConnectionState state, ConnectionErrorCode error)
    {
    }

    @Override
    public void onNegotiationStateChanged(NegotiationState state, int error, DppNaviInfo naviInfo)
    {
        // Stored before refreshScreenKeep so the screen rule sees the new state.
        if (state != this.negotiationState)
        {
            this.negotiationState = state;
        }

        refreshScreenKeep();

        // Because && binds tighter than ||, this runs when not negotiated with error 0, or on
        // error 4 in any state; onDisconnected runs first and so still sees the previous output
        // and driving state.
        if (this.negotiationState == NegotiationState.NOT_NEGOTIATED && error == 0 || error == 4)
        {
            onDisconnected();
            resetState();
            hideOverlay();
        }
    }

    @Override
    public void onRemoteTouch(DppTouchEvent touchEvent)
    {
    }

    /**
     * A null current or secondary state is stored as UNKNOWN, which turns the screen keep off and
     * hides the overlay.
     */
    @Override
    public void onOutputStateChanged(OutputState current, OutputState primary, OutputState secondary)
    {
        if (current == null)
        {
            this.outputState = OutputState.UNKNOWN;
        }
        else if (current != this.outputState)
        {
            this.outputState = current;
        }

        if (secondary == null)
        {
            this.secondOutputState = OutputState.UNKNOWN;
        }
        else if (secondary != this.secondOutputState)
        {
            this.secondOutputState = secondary;
        }

        refreshScreenKeep();

        // Publishes the primary output to the application, so updateOrientation in any activity
        // picks landscape while output is active.
        getDriveApp().setOutputting(this.outputState == OutputState.OUTPUT);

        // The overlay needs driving status together with primary and secondary output.
        setOverlayVisible(this.drivingStatus == DrivingStatus.DRIVING && this.outputState == OutputState.OUTPUT && this.secondOutputState == OutputState.OUTPUT);
    }

    /**
     * Queries the client on every call and returns null instead of the client's list when the
     * service version is not compatible.
     */
    public List<FunctionVersion> getFunctionVersions()
    {
        this.functionVersions = null;

        if (this.isVersionCompatible())
        {
            this.functionVersions = this.getClient().getFunctionVersions();
        }

        return this.functionVersions;
    }

    @Override
    public void onDrivingStatusChanged(DrivingStatus status)
    {
        // The overlay is recomputed only on an actual change; a repeated identical status is
        // ignored.
        if (status != this.drivingStatus)
        {
            this.drivingStatus = status;

            setOverlayVisible(this.drivingStatus == DrivingStatus.DRIVING && this.outputState == OutputState.OUTPUT && this.secondOutputState == OutputState.OUTPUT);
        }
    }

    public abstract DppAppInfo getAppInfo();

    @Override
    public void onServiceConnected()
    {
    }

    @Override
    public void onServiceDisconnected()
    {
    }

    @Override
    public void onKeyStateChanged(KeyType type, KeyState value)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The image view is optional; when the layout has one, it is disabled.
        if (this.contentViewEnabled)
        {
            this.setContentView(this.layoutId);

            ImageView imageView = (ImageView) this.findViewById(ViewIds.imageViewId);
            if (imageView != null)
            {
                imageView.setEnabled(false);
            }
        }

        // Must exist before onResume calls restartScreenTimer and before any relayed event reaches
        // the screen-keep methods.
        this.screenTimer = new ScreenTimer(SCREEN_TIMER, SCREEN_TIMER);

        this.eventRelay = new EventRelay(this);

        this.overlayAllowed = false;
        this.overlayView = new ContentLayout(this);

        // Applied before resetState, so it uses the outputting flag as the application last held
        // it.
        this.updateOrientation();

        // Seeds every state field, so the screen and overlay rules start from idle values before
        // any event arrives.
        this.resetState();
        this.hideOverlay();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // While paused, the activity gets no client callbacks until onResume registers the relay
        // again.
        this.getClient().removeListener(this.eventRelay);
        this.releaseScreenKeep();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // If the service app is not installed, any state kept from before the pause is cleared.
        if (!PackageChecker.isServiceAppInstalled(this.getPackageManager()))
        {
            this.resetState();
            this.hideOverlay();
        }

        // App info and debug mode are pushed to the client on every resume, before the relay is
        // registered.
        this.getClient().setAppInfo(this.getAppInfo());
        boolean naviCompatible = this.isNaviCompatible();
        // Debug mode follows isNaviCompatible, which is false unless a subclass overrides it.
        this.getClient().setDebugMode(naviCompatible);
        this.getClient().addListener(this.eventRelay);

        // Restores the brightness released in onPause and rearms the timer only if the kept state
        // is still negotiated and outputting.
        restartScreenTimer();
    }

    public void onRemoconStateChanged(ConnectionState state, ConnectionErrorCode error, FunctionVersion version)
    {
    }

    public void onVoiceInteractionStateChanged(ConnectionState state, ConnectionErrorCode error, FunctionVersion version)
    {
    }

    public void onMidPfRemoconStateChanged(ConnectionState state, ConnectionErrorCode error, FunctionVersion version)
    {
    }

    public WelleZa getClient()
    {
        return this.getDriveApp().getClient();
    }

    public DrivePassApplication getDriveApp()
    {
        // The cast fails unless DrivePassApplication is the application class declared in the
        // manifest.
        return (DrivePassApplication) this.getApplication();
    }

    /**
     * Returns the version name of the service package chosen by app type, or null when the service
     * app is not installed or the package lookup fails.
     */
    protected String getAppVersion()
    {
        if (PackageChecker.isServiceAppInstalled(this.getPackageManager()))
        {
            try
            {
                PackageInfo info = this.getPackageManager().getPackageInfo((DppConfig.appType == DppConfig.AppType.DRIVE_TALKER) ? "com.zennolor.jp.drivetalker" : "com.zennolor.asc.cse.lch.dppservice", PackageManager.GET_META_DATA);
                return info.versionName;

            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    protected NegotiationState getNegotiationState()
    {
        return this.negotiationState;
    }

    protected OutputState getOutputState()
    {
        return this.outputState;
    }

    /**
     * Subclasses return true here to turn on the client's debug mode in onResume.
     */
    public boolean isNaviCompatible()
    {
        return false;
    }

    /**
     * Sets or clears the window's keep-screen-on flag and logs the value requested on each call.
     */
    protected void setKeepScreenOn(boolean keepScreen)
    {
        Logger.debugMessage("keepScreen = " + keepScreen);
        if (keepScreen)
        {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onNaviStateChanged(ConnectionState state, ConnectionErrorCode error, FunctionVersion version)
    {
    }

    public void onLocationStateChanged(ConnectionState state, ConnectionErrorCode error, FunctionVersion version)
    {
    }

}
