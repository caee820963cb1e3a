/*
 * Draws up to ten numbered circle markers over its own area to show where touches are. The markers
 * are built once at construction and start invisible. showTouchPoints then walks a touch list,
 * shows and centres one marker per active point in list order, and hides every marker past the end
 * of the list.
 */
package com.zennolor.asc.cse.lch.welleza.devel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent.TouchPhase;
import com.zennolor.asc.cse.lch.welleza.dto.DppTouchEvent.TouchPoint;

import java.util.ArrayList;
import java.util.List;

public class DisplayMarkerView extends RelativeLayout {
	/**
	 * The index in this list is the touch slot: marker i always carries the label i + 1.
	 */
	private List<View> markers;

	public DisplayMarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createMarkers();
	}

	public DisplayMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createMarkers();
	}

	public DisplayMarkerView(Context context) {
		super(context);
		createMarkers();
	}

	private void createMarkers() {
		markers = new ArrayList<View>();
		for (int i = 0; i < 10; i++) {
			// Each 64×64 bitmap gets a grey filled circle of radius 28, then a white 3-pixel
			// outline over it, then the number in white at text size 48.
			final Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			final Paint paint = new Paint();
			paint.setStrokeWidth(3);

			final Canvas canvas = new Canvas(bitmap);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.GRAY);
			canvas.drawCircle(32, 32, 28, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(32, 32, 28, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextSize(48);
			canvas.drawText("" + (i + 1), 16, 48, paint);

			ImageView v = new ImageView(getContext());
			v.setImageBitmap(bitmap);
			v.setVisibility(View.INVISIBLE);
			markers.add(v);
			addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Out-of-range indexes are ignored; start and update phases show the marker, and every other
	 * phase hides it.
	 */
	private void placeMarker(final int index, final int x, final int y, TouchPhase touchPhase) {
		if (0 > index || markers.size() <= index)
			return;
		View view = markers.get(index);
		if (touchPhase == TouchPhase.TOUCH_START || touchPhase == TouchPhase.TOUCH_UPDATE) {
			view.setVisibility(View.VISIBLE);

			final Rect rc = new Rect();
			// Touch positions are treated as screen coordinates, and subtracting this view's
			// global top-left turns them into local ones. For example, x 300 with rc.left 100 and
			// width 64 gives a left edge of 300 - 100 - 32 = 168.
			getGlobalVisibleRect(rc);

			int moveLeftTop_x = -rc.left;
			int moveLeftTop_y = -rc.top;
			int w = view.getWidth();
			int h = view.getHeight();
			view.layout(x + moveLeftTop_x - w / 2, moveLeftTop_y + y - h / 2, x + moveLeftTop_x + w / 2, moveLeftTop_y
					+ y + h / 2);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public void showTouchPoints(List<TouchPoint> list) {
		// Points past the tenth are dropped. The second loop starts where the first stopped, so
		// markers left over from an earlier, longer list get hidden.
		int size = Math.min(list.size(), markers.size());
		int i = 0;
		for (i = 0; i < size; i++) {
			TouchPoint tp = list.get(i);
			placeMarker(i, tp.posX, tp.posY, tp.phase);
		}
		for (; i < markers.size(); i++) {
			placeMarker(i, 0, 0, TouchPhase.TOUCH_END);
		}
	}
}
