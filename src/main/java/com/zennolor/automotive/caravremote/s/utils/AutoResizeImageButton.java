/*
 * Sizes the button to keep its drawable's aspect ratio within the smaller of the two measure-spec
 * sizes, filling that side fully. Only the spec sizes are used, not their modes. Without a
 * drawable it falls back to normal ImageButton measuring.
 */
package com.zennolor.automotive.caravremote.s.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class AutoResizeImageButton extends ImageButton {

	/**
	 * The only constructor takes an AttributeSet, so the view is created from XML layouts.
	 */
	public AutoResizeImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();

		if (drawable != null) {
			int width;
			int height;

			int w = View.MeasureSpec.getSize(widthMeasureSpec);
			int h = View.MeasureSpec.getSize(heightMeasureSpec);

			// Keep the drawable's aspect ratio within the smaller dimension
			if (w >= h) {
				// Wide or square space is height-bound. For example, a 300x200 spec with a 50x100
				// drawable gives width ceil(200*50/100) = 100 and height 200. Ceil rounds
				// fractional sizes up.
				width = (int) Math.ceil((float) h * drawable.getIntrinsicWidth()
						/ drawable.getIntrinsicHeight());
				height = h;
			} else {
				width = w;
				// Tall space is width-bound. For example, a 200x300 spec with a 100x50 drawable
				// gives width 200 and height ceil(200*50/100) = 100.
				height = (int) Math.ceil((float) w * drawable.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth());
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
