package com.jalbenex.payment.utils;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the host application's package.
 */
public final class ResourceIds {

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has that name, and it looks the name up again
		// on every call.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewId(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getDimenId(Context context, String name) {
		return getId(context, name, "dimen");
	}
}
