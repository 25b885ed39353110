package com.mobvista.msdk.base.common.task;

import android.content.Context;

/**
 * The loader of a context's background tasks.
 */
public class CommonTaskLoader {

	private final Context context;

	public CommonTaskLoader(Context context) {
		// Kept as given, not turned into the application context.
		this.context = context;
	}
}
