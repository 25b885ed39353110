package com.mobvista.msdk.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the campaigns cached per unit and the offer wall's clicks.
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
			instance = new CommonSDKDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE campaign (id TEXT, unitid TEXT, ts INTEGER, play_finish INTEGER, json TEXT,"
				+ " PRIMARY KEY (id, unitid))");
		db.execSQL("CREATE TABLE offerwall_click (campaign_id TEXT, unitid TEXT, host TEXT, click_id TEXT,"
				+ " ts INTEGER, installed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS campaign");
		db.execSQL("DROP TABLE IF EXISTS offerwall_click");
		onCreate(db);
	}
}
