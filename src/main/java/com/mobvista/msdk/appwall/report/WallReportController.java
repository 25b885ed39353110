package com.mobvista.msdk.appwall.report;

/**
 * Reports what the wall's event caches collected.
 */
public class WallReportController {
}
