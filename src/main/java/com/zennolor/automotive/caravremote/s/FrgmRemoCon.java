/*
 * Turns touches into remote-control commands for a `RemoteControlSession` and shows the current
 * audio source as an icon and background colour. `onCreateView` inflates the layout and registers
 * this fragment as the touch listener for every control. `onActivityCreated` then binds the host
 * `MainActivity`, loads the slide animations, takes the session and draws the first state, so the
 * views must already exist. After that, the host pushes changes in through `updateConnectionState`
 * and `onAudioSourceChanged`, which redraw through `setAudioSource`. `onTouch` sends a press on
 * finger-down and a release on finger-up or cancel, and a quick left swipe on the source area
 * changes the source.
 */
package com.zennolor.automotive.caravremote.s;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.welleza.remotecontrol.RemoteControlSession;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionErrorCode;
import com.zennolor.asc.cse.lch.welleza.data.ConnectionState;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.AudioSource;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteAction;
import com.zennolor.asc.cse.lch.welleza.dto.remotecontrol.RemoteControlError;
import com.zennolor.automotive.caravremote.s.utils.DisconectDialog;

public class FrgmRemoCon extends Fragment implements View.OnTouchListener {

	/**
	 * Both values are -1 while no finger-down is pending on the source area; a swipe is judged
	 * only when both hold real values, and both go back to -1 after each lift or cancel.
	 */
	private long touchDownTime = -1;
	private float touchDownX = -1;

	private ImageButton changeSourceButton;
	private ImageButton volumeUpButton;
	private ImageButton volumeDownButton;
	private ImageButton skipButton;
	private ImageButton prevButton;
	private ImageButton muteButton;
	private ImageButton appInfoButton;
	private ImageView sourceImage;
	private View sourceViewLayout;
	private ImageView connectionImage;

	/**
	 * Assigned once in onActivityCreated from the host activity; every press and release in
	 * onTouch goes through it.
	 */
	private RemoteControlSession remoteController = null;

	/**
	 * Set only when the source-changing animation is shown; onTouch stops it when a control is
	 * pressed while disconnected.
	 */
	private AnimationDrawable sourceAnimation;

	private MainActivity activity;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * delayed redraw in onAudioSourceChanged runs there and not on the worker thread that posts
	 * it.
	 */
	private android.os.Handler handler = new Handler();

	private Animation rightInAnimation;
	private Animation leftOutAnimation;

	private View rootView;

	/**
	 * Holds the last source received while connected; the delayed redraw reads it when it runs,
	 * not when it is posted, so a newer source wins.
	 */
	private AudioSource currentSource = AudioSource.UNKNOWN;

	// ---------------------------------------------------------
	// LifeCycle
	// ---------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it to the container, because the fragment manager
		// attaches it; all eight controls share this fragment as touch listener and are told apart
		// by id in onTouch.
		rootView = inflater.inflate(R.layout.frgm_remocon_new, container, false);
		if (rootView != null) {
			try {
				sourceImage = (ImageView) rootView.findViewById(R.id.sourceImv);
				changeSourceButton = (ImageButton) rootView.findViewById(R.id.btn_change_source);
				volumeUpButton = (ImageButton) rootView.findViewById(R.id.btn_volume_up);
				volumeDownButton = (ImageButton) rootView.findViewById(R.id.btn_volume_down);
				skipButton = (ImageButton) rootView.findViewById(R.id.btn_skip);
				prevButton = (ImageButton) rootView.findViewById(R.id.btn_prev);
				muteButton = (ImageButton) rootView.findViewById(R.id.btn_mute);
				appInfoButton = (ImageButton) rootView.findViewById(R.id.btn_appinfo);
				sourceViewLayout = rootView.findViewById(R.id.sourceViewLayout);

				changeSourceButton.setOnTouchListener(this);
				volumeUpButton.setOnTouchListener(this);
				volumeDownButton.setOnTouchListener(this);
				skipButton.setOnTouchListener(this);
				prevButton.setOnTouchListener(this);
				muteButton.setOnTouchListener(this);
				appInfoButton.setOnTouchListener(this);
				sourceViewLayout.setOnTouchListener(this);

				connectionImage = (ImageView) rootView.findViewById(R.id.connectionImv);

			} catch (ClassCastException e) {
				throw e;
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			// A host that is not MainActivity makes this cast fail, and the exception propagates
			// out of the lifecycle call.
			activity = (MainActivity) getActivity();
		} catch (ClassCastException e) {
			throw e;
		}

		rightInAnimation = AnimationUtils.loadAnimation(activity, R.anim.accelerate_decelerate_right_in);
		leftOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.accelerate_decelerate_left_out);

		// The session is fetched only here, so a session the activity replaces later is not seen
		// by this fragment.
		remoteController = activity.getRemoteControlSession();

		// Uses a null error code because no failure is being reported; in the disconnected case
		// this alone already shows the unconnected icon and gray background.
		updateConnectionState(activity.getConnectionState(), null);

		if (activity.getConnectionState() != ConnectionState.CONNECTED) {
			// Set Not connect icon.

			sourceImage.setImageResource(R.drawable.icon_29_unconnected);
			rootView.setBackgroundResource(R.drawable.bg_gray);

		} else {
			RemoconLog.logEvent("RemoteConSample", "onCreate set audio source");
			// Only while connected does the activity's stored source pick the icon and colour.
			setAudioSource(activity.getAudioSource());
		}
		// The slide-in plays in both branches, so the first icon always enters animated.
		sourceImage.startAnimation(rightInAnimation);

		activity.updateTitleBar("", "");

		super.onActivityCreated(savedInstanceState);
	}

	// ---------------------------------------------------------
	// UI
	// ---------------------------------------------------------

	public void updateConnectionState(ConnectionState state, ConnectionErrorCode errorCode) {
		RemoconLog.logEvent("RemoteConSample", "onConnectionStateChanged: " + state);

		if (state == ConnectionState.CONNECTED) {
			connectionImage.setImageResource(R.drawable.head_connect_btn);
		} else {
			connectionImage.setImageResource(R.drawable.head_disconnect_btn);

			// Set Not connect icon.
			sourceImage.setImageResource(R.drawable.icon_29_unconnected);
			rootView.setBackgroundResource(R.drawable.bg_gray);
			sourceImage.startAnimation(rightInAnimation);
			enableControls();
		}

	}

	/**
	 * Re-enables the six command buttons but leaves the app-info button untouched; a null pointer
	 * from a button that has not been looked up yet is swallowed.
	 */
	private void enableControls() {
		try {
			changeSourceButton.setEnabled(true);
			volumeUpButton.setEnabled(true);
			volumeDownButton.setEnabled(true);
			skipButton.setEnabled(true);
			prevButton.setEnabled(true);
			muteButton.setEnabled(true);
		} catch (NullPointerException e) {

		}
	}

	/**
	 * While disconnected, the reported source is ignored and currentSource keeps its old value;
	 * only the buttons are re-enabled.
	 */
	public void onAudioSourceChanged(AudioSource audioSource, RemoteControlError error) {
		RemoconLog.logEvent("RemoteConSample", "onNotifyChangedAudioSource: " + audioSource.toString());

		if (activity.getConnectionState() != ConnectionState.CONNECTED) {
			// Enable control buttons
			enableControls();
		} else {
			if (audioSource.equals(AudioSource.SOURCE_CHANGING)) {

				// A disabled view does not pass touches to its OnTouchListener, so while the
				// source changes these buttons send no commands; the swipe path checks
				// changeSourceButton itself.
				changeSourceButton.setEnabled(false);
				volumeUpButton.setEnabled(false);
				volumeDownButton.setEnabled(false);
				skipButton.setEnabled(false);
				prevButton.setEnabled(false);
				muteButton.setEnabled(false);
			} else {
				enableControls();
			}

			currentSource = audioSource;

			// The icon slides out, then 500 ms later it is redrawn from currentSource. Example:
			// SOURCE_CHANGING at 0 ms, then FM at 200 ms; FM is drawn at once, and at 500 ms the
			// runnable clears FM's slide-in and draws FM again.
			if (audioSource.equals(AudioSource.SOURCE_CHANGING)) {
				sourceImage.startAnimation(leftOutAnimation);
				// The thread only posts to the handler and then ends, so the redraw itself runs on
				// the handler's looper.
				new Thread(new Runnable() {

					@Override
					public void run() {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								sourceImage.clearAnimation();
								setAudioSource(currentSource);
							}
						}, 500);
					}
				}).start();
			} else {
				setAudioSource(currentSource);
				sourceImage.startAnimation(rightInAnimation);
			}

			// Errors are only logged; the screen state set above stays as it is.
			if (error != null) {
				if (error.equals(RemoteControlError.SOURSE_CHANGE_FAILED)) {
					RemoconLog.logDebug("Source change failed");
				} else if (error.equals(RemoteControlError.NO_RESPONSE)) {
					RemoconLog.logDebug("No response");
				}
			}
		}
	}

	/**
	 * Does nothing but re-enable the buttons while disconnected. When connected, it maps each
	 * source to an icon and a background, and related sources share a colour (for example DISC,
	 * CD, DVD, BLURAY and MP3_WMA are all blue).
	 */
	public void setAudioSource(AudioSource source) {
		RemoconLog.logEvent("RemoteConSample", "setAudioSource: " + source);
		
		if (activity.getConnectionState() != ConnectionState.CONNECTED) {
			// Enable control buttons
			enableControls();
		} else {
			switch (source) {
			case AUDIO_OFF:
				sourceImage.setImageResource(R.drawable.icon_00_audio);
				rootView.setBackgroundResource(R.drawable.bg_gray);
				break;
			case TV:
				sourceImage.setImageResource(R.drawable.icon_01_tv);
				rootView.setBackgroundResource(R.drawable.bg_cyan);
				break;
			case DISC:
				sourceImage.setImageResource(R.drawable.icon_02_disc);
				rootView.setBackgroundResource(R.drawable.bg_blue);
				break;
			case CD:
				sourceImage.setImageResource(R.drawable.icon_03_cd);
				rootView.setBackgroundResource(R.drawable.bg_blue);
				break;
			case DVD:
				sourceImage.setImageResource(R.drawable.icon_04_dvd);
				rootView.setBackgroundResource(R.drawable.bg_blue);
				break;
			case BLURAY:
				sourceImage.setImageResource(R.drawable.icon_05_bluray);
				rootView.setBackgroundResource(R.drawable.bg_blue);
				break;
			case MP3_WMA:
				sourceImage.setImageResource(R.drawable.icon_06_mp3);
				rootView.setBackgroundResource(R.drawable.bg_blue);
				break;
			case RADIO:
				sourceImage.setImageResource(R.drawable.icon_07_radio);
				rootView.setBackgroundResource(R.drawable.bg_purple);
				break;
			case FM:
				sourceImage.setImageResource(R.drawable.icon_08_fm);
				rootView.setBackgroundResource(R.drawable.bg_purple);
				break;
			case AM:
				sourceImage.setImageResource(R.drawable.icon_09_am);
				rootView.setBackgroundResource(R.drawable.bg_purple);
				break;
			case TRANSPORTATION_INFORMATION:
				sourceImage.setImageResource(R.drawable.icon_10_traffic);
				rootView.setBackgroundResource(R.drawable.bg_purple);
				break;
			case SD:
				sourceImage.setImageResource(R.drawable.icon_11_sd);
				rootView.setBackgroundResource(R.drawable.bg_pink);
				break;
			case SD_AUDIO:
				sourceImage.setImageResource(R.drawable.icon_12_sd_m);
				rootView.setBackgroundResource(R.drawable.bg_pink);
				break;
			case SD_VIDEO:
				sourceImage.setImageResource(R.drawable.icon_13_sd_v);
				rootView.setBackgroundResource(R.drawable.bg_pink);
				break;
			case MEMORY_MUSIC:
				sourceImage.setImageResource(R.drawable.icon_14_memory);
				rootView.setBackgroundResource(R.drawable.bg_orange);
				break;
			case HDD_MUSIC:
				sourceImage.setImageResource(R.drawable.icon_15_hdd);
				rootView.setBackgroundResource(R.drawable.bg_orange);
				break;
			case IPOD_USB:
				sourceImage.setImageResource(R.drawable.icon_16_ipod_usb);
				rootView.setBackgroundResource(R.drawable.bg_red);
				break;
			case IPOD:
				sourceImage.setImageResource(R.drawable.icon_17_ipod);
				rootView.setBackgroundResource(R.drawable.bg_red);
				break;
			case USB:
				sourceImage.setImageResource(R.drawable.icon_18_usb);
				rootView.setBackgroundResource(R.drawable.bg_red);
				break;
			case WALKMAN:
				sourceImage.setImageResource(R.drawable.icon_19_walkman);
				rootView.setBackgroundResource(R.drawable.bg_red);
				break;
			case VTR:
				sourceImage.setImageResource(R.drawable.icon_20_vtr);
				rootView.setBackgroundResource(R.drawable.bg_yellow);
				break;
			case CAMERA:
				sourceImage.setImageResource(R.drawable.icon_21_camera);
				rootView.setBackgroundResource(R.drawable.bg_yellow);
				break;
			case HDMI:
				sourceImage.setImageResource(R.drawable.icon_22_hdmi);
				rootView.setBackgroundResource(R.drawable.bg_yellow);
				break;
			case AUX:
				sourceImage.setImageResource(R.drawable.icon_23_aux);
				rootView.setBackgroundResource(R.drawable.bg_yellow);
				break;
			case DRIVE_RECORDER:
				sourceImage.setImageResource(R.drawable.icon_24_recorder);
				rootView.setBackgroundResource(R.drawable.bg_yellow);
				break;
			case DRIVEPASS:
				sourceImage.setImageResource(R.drawable.icon_25_drivepass);
				rootView.setBackgroundResource(R.drawable.bg_mint);
				break;
			case HANDSFREE:
				sourceImage.setImageResource(R.drawable.icon_26_hands);
				rootView.setBackgroundResource(R.drawable.bg_green);
				break;
			case BLUETOOTH_AUDIO:
				sourceImage.setImageResource(R.drawable.icon_27_bluetooth);
				rootView.setBackgroundResource(R.drawable.bg_green);
				break;
			case RECORDER_LINK:
				sourceImage.setImageResource(R.drawable.icon_31_recorderlink);
				rootView.setBackgroundResource(R.drawable.bg_green);
				break;
			case ANDROID_AUTO:
				sourceImage.setImageResource(R.drawable.icon_32_androidauto);
				rootView.setBackgroundResource(R.drawable.bg_green);
				break;
			case APPLE_CARPLAY:
				sourceImage.setImageResource(R.drawable.icon_33_carplay);
				rootView.setBackgroundResource(R.drawable.bg_green);
				break;
			case INTERNET_VIDEO:
				sourceImage.setImageResource(R.drawable.icon_34_vod);
				rootView.setBackgroundResource(R.drawable.bg_green);
				break;

			// The background is left as it was, so the colour of the previous source stays during
			// the change.
			case SOURCE_CHANGING:
				// Set source changing animation image
				sourceImage.setImageResource(R.anim.source_changing_anim);
				// The resource is an animation list, so the view's drawable is an
				// AnimationDrawable; starting it through post defers start until the view has
				// processed the new drawable.
				sourceAnimation = (AnimationDrawable) sourceImage.getDrawable();
				sourceImage.post(new Runnable() {
					public void run() {
						sourceAnimation.start();
					}
				});
				break;
			// UNKNOWN and any source without its own case get the generic icon on gray.
			default:
				sourceImage.setImageResource(R.drawable.icon_28_other);
				rootView.setBackgroundResource(R.drawable.bg_gray);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The lifecycle step that binds activity must already have run, because this is read on
		// every touch.
		RemoconLog.logDebug("onTouch : event.getAction() = " + event.getAction()
				+ ", event.getPointerCount() = " + event.getPointerCount());

		// If event is when user's finger leaves screen then cancel animation of
		// source image.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& (activity.getConnectionState() != ConnectionState.CONNECTED)) {
			// On a lift or cancel while disconnected, every control except app info and the source
			// area shows a non-cancelable dialog and resets the screen to the unconnected look.
			// Control then still falls through to the switch below, so the release is still sent
			// to the session.
			if (v.getId() != R.id.btn_appinfo && v.getId() != R.id.sourceViewLayout) {
				DialogFragment newFragment = new DisconectDialog();
				newFragment.setCancelable(false);
				newFragment.show(activity.getFragmentManager(), null);
				// Stop source image animation when user press any button except
				// Appinfo button or sourceViewLayout.
				if (sourceAnimation != null) {
					sourceAnimation.stop();
				}
				// Set unconnected source image when user press any button except
				// Appinfo button or sourceViewLayout.
				sourceImage.setImageResource(R.drawable.icon_29_unconnected);
				// Set gray background image when user press any button except
				// Appinfo button or sourceViewLayout.
				rootView.setBackgroundResource(R.drawable.bg_gray);
			}
		}

		// The source area returns true so that it receives the rest of the gesture after
		// ACTION_DOWN. Buttons return false, leaving the event to the button's own handling.
		switch (v.getId()) {
		case R.id.sourceViewLayout:
			RemoconLog.logDebug("onTouch : sourceViewLayout");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownTime = event.getDownTime();
				touchDownX = event.getX();
			}

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				// A do-while(false) block serves as a breakable block, so every early exit still
				// reaches the reset of the two sentinels.
				do {
					// A lift with no recorded down returns without resetting anything.
					if (touchDownX == -1 || touchDownTime == -1) {
						return false;
					}

					// The swipe must take more than 0 ms and less than 500 ms. Example: down at
					// x=300, t=1000 and up at x=220, t=1300 gives 300 ms and 220 < 250, so the
					// source changes; an up at x=260 does nothing.
					long passedTime = event.getEventTime() - touchDownTime;
					if (event.getEventTime() <= touchDownTime) {
						break;
					}
					if (passedTime >= 500) {
						break;
					}

					// A quick swipe to the left changes the source
					if (event.getX() < touchDownX - 50) {
						if (changeSourceButton.isEnabled()) {
							// An immediate press and release sends the session a single
							// change-source tap.
							remoteController.pressAction(RemoteAction.CHANGE_SOURSE);
							remoteController.releaseAction(RemoteAction.CHANGE_SOURSE);
						} else {
							RemoconLog.logDebug("change sour is disabling");
						}

						break;
					}
				} while (false);

				touchDownX = -1;
				touchDownTime = -1;
			}
			return true;
		case R.id.btn_change_source:
			RemoconLog.logDebug("onTouch : btn_change_source");

			// Press on down and release on up or cancel let the session see how long the button is
			// held; move events send nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				remoteController.pressAction(RemoteAction.CHANGE_SOURSE);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				remoteController.releaseAction(RemoteAction.CHANGE_SOURSE);
			}
			break;
		case R.id.btn_volume_up:
			RemoconLog.logDebug("onTouch : btn_volume_up");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				remoteController.pressAction(RemoteAction.VOLUME_UP);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				remoteController.releaseAction(RemoteAction.VOLUME_UP);
			}
			break;
		case R.id.btn_volume_down:
			RemoconLog.logDebug("onTouch : btn_volume_down");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				remoteController.pressAction(RemoteAction.VOLUME_DOWN);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				remoteController.releaseAction(RemoteAction.VOLUME_DOWN);
			}
			break;
		case R.id.btn_skip:
			RemoconLog.logDebug("onTouch : btn_skip");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				remoteController.pressAction(RemoteAction.TRACK_UP);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				remoteController.releaseAction(RemoteAction.TRACK_UP);
			}
			break;
		case R.id.btn_prev:
			RemoconLog.logDebug("onTouch : btn_prev");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				remoteController.pressAction(RemoteAction.TRACK_DOWN);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				remoteController.releaseAction(RemoteAction.TRACK_DOWN);
			}
			break;
		case R.id.btn_mute:
			RemoconLog.logDebug("onTouch : btn_mute");

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				remoteController.pressAction(RemoteAction.MUTE);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				remoteController.releaseAction(RemoteAction.MUTE);
			}
			break;
		case R.id.btn_appinfo:
			RemoconLog.logDebug("onTouch : btn_appinfo");

			// App info opens on cancel as well as on lift.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				activity.showFragment(R.id.frgm_appinfo);
			}
			break;
		}
		// Buttons fall through to here, so the button's own touch handling still runs.
		return false;
	}
}
