package com.mobvista.msdk.appwall.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

/**
 * A text (a call to action) that can pulse, growing and shrinking, to draw the eye.
 */
public class ZoomTextView extends TextView {

	public ZoomTextView(Context context) {
		super(context);
	}

	public void setZoom(boolean zoom) {
		if (!zoom) {
			clearAnimation();
			return;
		}
		// Grows to 110% about the view's centre.
		ScaleAnimation pulse = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		pulse.setDuration(600);
		// Reverse with infinite repeat: 600 ms growing, 600 ms shrinking, until setZoom(false)
		// clears it.
		pulse.setRepeatMode(Animation.REVERSE);
		pulse.setRepeatCount(Animation.INFINITE);
		startAnimation(pulse);
	}
}
