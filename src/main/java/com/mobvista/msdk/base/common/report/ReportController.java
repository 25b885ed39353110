package com.mobvista.msdk.base.common.report;

import android.content.Context;

/**
 * Reports the SDK's events to the ad server.
 */
public class ReportController {

	private final Context context;

	public ReportController(Context context) {
		// Kept as given, not turned into the application context.
		this.context = context;
	}
}
