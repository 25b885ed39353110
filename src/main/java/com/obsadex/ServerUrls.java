/*
 * Holds the ad server base address and the two endpoints built from it once, when the class loads.
 */
package com.obsadex;

public class ServerUrls {

	public static String baseUrl = "http://net.adserver.example/";

	public static String apiUrl = baseUrl + "openapi/clever";

	public static String settingUrl = baseUrl + "clever/setting";
	
	public static String decodeErrorMessage = "decode error";

}
