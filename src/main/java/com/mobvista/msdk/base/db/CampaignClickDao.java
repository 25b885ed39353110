package com.mobvista.msdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

/**
 * The pre-clicked campaigns: their click URL resolved ahead, kept for a day; the ad server hears
 * their ids as ttc ids.
 */
public class CampaignClickDao {

	/**
	 * A day in ms: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long EXPIRE = 24 * 3600 * 1000L;

	private static CampaignClickDao instance;

	private final CommonSDKDBHelper helper;

	private CampaignClickDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	public static synchronized CampaignClickDao getInstance(CommonSDKDBHelper helper) {
		if (instance == null) {
			instance = new CampaignClickDao(helper);
		}
		return instance;
	}

	public synchronized void insertOrUpdate(String campaignId, String unitId, String url, int ttcType) {
		ContentValues values = new ContentValues();
		values.put("campaign_id", campaignId);
		values.put("unitid", unitId);
		values.put("url", url);
		values.put("ttc_type", ttcType);
		values.put("ts", System.currentTimeMillis());
		// One row per campaign and unit; inserting again replaces url, type and time, so the day
		// starts over.
		helper.getWritableDatabase().insertWithOnConflict("campaign_click", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** The resolved click URL of a pre-clicked campaign, or null. */
	public synchronized String queryUrl(String campaignId, String unitId) {
		Cursor cursor = helper.getReadableDatabase().query("campaign_click", new String[] { "url" }, "campaign_id = ? AND unitid = ?",
				new String[] { campaignId, unitId }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void cleanExpire() {
		// Rows saved more than a day before now are deleted.
		String before = String.valueOf(System.currentTimeMillis() - EXPIRE);
		helper.getWritableDatabase().delete("campaign_click", "ts < ?", new String[] { before });
	}

	/** The unit's pre-clicked campaign ids, each once, as a JSON array ("" when none). */
	public synchronized String queryPreClickAvoidRepetition(String unitId) {
		JSONArray ids = new JSONArray();
		// A distinct query; the result reads like ["11","12"].
		Cursor cursor = helper.getReadableDatabase().query(true, "campaign_click", new String[] { "campaign_id" }, "unitid = ?",
				new String[] { unitId }, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ids.put(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids.length() == 0 ? "" : ids.toString();
	}
}
