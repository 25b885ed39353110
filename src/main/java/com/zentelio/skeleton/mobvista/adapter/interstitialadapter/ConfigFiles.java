/*
 * Holds the adapter's version string in a mutable public static field.
 */
package com.zentelio.skeleton.mobvista.adapter.interstitialadapter;

public class ConfigFiles {

    public static String VERSION_CODE = "2.0.1";

}
