package com.mobvista.msdk.base.common;

/**
 * The ad server's hosts. They are settings, so a run can point them at another server.
 */
public class CommonConst {

	/**
	 * Not final, so they can be reassigned at run time; each reader gets the value current when it
	 * reads.
	 */
	public static String SETTING_HOST = "http://setting.adserver.example";

	public static String OFFERWALL_HOST = "http://net.adserver.example";

	public static String WALL_HOST = "http://net.adserver.example";

	public static String COMMON_API_V3_HOST = "http://net.adserver.example/openapi/ad/v3";
}
