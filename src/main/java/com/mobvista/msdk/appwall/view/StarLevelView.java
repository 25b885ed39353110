package com.mobvista.msdk.appwall.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

/**
 * One star of a rating: filled (gold) or empty (grey).
 */
public class StarLevelView extends ImageView {

	public StarLevelView(Context context) {
		super(context);
	}

	public void setState(boolean filled) {
		// A new opaque ARGB colour drawable on each call.
		setImageDrawable(new ColorDrawable(filled ? 0xFFFFB300 : 0xFFCCCCCC));
	}
}
