package com.mobvista.msdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the campaigns cached per unit, the offer wall's clicks, the pre-clicked
 * campaigns and the campaigns' frequency counts.
 */
public class CommonSDKDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mvsdk.db";

	private static final int DB_VERSION = 1;

	private static CommonSDKDBHelper instance;

	private CommonSDKDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized CommonSDKDBHelper getInstance(Context context) {
		if (instance == null) {
			// The application context, so the first caller's Activity is not held.
			instance = new CommonSDKDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A campaign is cached at most once per unit.
		db.execSQL("CREATE TABLE campaign (id TEXT, unitid TEXT, category INTEGER, ts INTEGER, play_finish INTEGER, json TEXT,"
				+ " PRIMARY KEY (id, unitid))");
		db.execSQL("CREATE TABLE offerwall_click (campaign_id TEXT, unitid TEXT, host TEXT, click_id TEXT,"
				+ " ts INTEGER, installed INTEGER)");
		// CampaignClickDao's replace relies on this key of campaign and unit.
		db.execSQL("CREATE TABLE campaign_click (campaign_id TEXT, unitid TEXT, url TEXT, ttc_type INTEGER, ts INTEGER,"
				+ " PRIMARY KEY (campaign_id, unitid))");
		db.execSQL("CREATE TABLE frequence (campaign_id TEXT PRIMARY KEY, fca INTEGER, fcb INTEGER, click_count INTEGER,"
				+ " impression_count INTEGER, ts INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every table with its rows and builds them anew, so cached
		// campaigns and clicks are lost.
		db.execSQL("DROP TABLE IF EXISTS campaign");
		db.execSQL("DROP TABLE IF EXISTS offerwall_click");
		db.execSQL("DROP TABLE IF EXISTS campaign_click");
		db.execSQL("DROP TABLE IF EXISTS frequence");
		onCreate(db);
	}
}
