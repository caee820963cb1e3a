/*
 * Extends ScrollView to pass every scroll position change to a single registered listener, with
 * the new and old horizontal and vertical origins. FrgmAgreement uses the vertical value to decide
 * when to enable its Accept button.
 */
package com.zennolor.automotive.caravremote.s.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * An extension of ScrollView to implement a listener for receiving callbacks of
 * ScrollView changes; in other words, to be notified every time the view is scrolled.
 *
 */
public class ObservableScrollView extends ScrollView {
	/**
	 * Holds one listener; setting another replaces it, and null turns notification off.
	 */
	private OnScrollViewListener listener = null;

	public ObservableScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		// Constructors used by layout inflation.
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
		// Super runs first so the view's own scroll handling completes before the listener is
		// told.
		super.onScrollChanged(l, t, oldl, oldt);

		if (null != listener) {
			// Values are absolute scroll positions, not deltas.
			listener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	/**
	 * Set the listener that will receive notifications every time the ScrollView is scrolled.
	 * 
	 * @param l The listener that will receive notifications.
	 */
	public void setOnScrollViewListener(final OnScrollViewListener l) {
		// Replaces any earlier listener.
		listener = l;
	}

	/**
	 * This interface defines callbacks for receiving information
	 * about changes that happen to this ScrollView widget.
	 */
	public interface OnScrollViewListener {

		/**
		 * Callback method to be invoked when the ScrollView has been scrolled.
		 *
		 * @param scrollView The ScrollView which was scrolled.
		 * @param x The current horizontal scroll origin.
		 * @param y The current vertical scroll origin.
		 * @param oldX The previous horizontal scroll origin.
		 * @param oldY The previous vertical scroll origin.
		 */
		void onScrolled(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
	}
}
