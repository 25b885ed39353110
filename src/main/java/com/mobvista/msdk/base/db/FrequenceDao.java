package com.mobvista.msdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.msdk.base.entity.Frequence;

import java.util.ArrayList;
import java.util.List;

/**
 * The campaigns' frequency counts. A campaign shown fca times within its fcb seconds is capped:
 * the ad server is asked to exclude it.
 */
public class FrequenceDao {

	private static FrequenceDao instance;

	private final CommonSDKDBHelper helper;

	private FrequenceDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	/**
	 * One instance per process. The helper passed on later calls is ignored once the instance
	 * exists.
	 */
	public static synchronized FrequenceDao getInstance(CommonSDKDBHelper helper) {
		if (instance == null) {
			instance = new FrequenceDao(helper);
		}
		return instance;
	}

	/**
	 * True when the campaign has a row, whatever its counts are.
	 */
	public synchronized boolean exists(String campaignId) {
		Cursor cursor = helper.getReadableDatabase().query("frequence", new String[] { "campaign_id" }, "campaign_id = ?",
				new String[] { campaignId }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public synchronized void insertIfNotExists(Frequence frequence) {
		ContentValues values = new ContentValues();
		values.put("campaign_id", frequence.getCampaignID());
		values.put("fca", frequence.getFca());
		values.put("fcb", frequence.getFcb());
		values.put("click_count", frequence.getClickCount());
		values.put("impression_count", frequence.getImpressionCount());
		values.put("ts", frequence.getTimestamp());
		// With CONFLICT_IGNORE, a row that breaks a table constraint is skipped. The stored counts
		// stay as they were.
		helper.getWritableDatabase().insertWithOnConflict("frequence", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** One more impression of the campaign. */
	public synchronized void addImpression(String campaignId) {
		// A campaign with no row is left unchanged, so counts only grow for campaigns inserted
		// first.
		helper.getWritableDatabase().execSQL("UPDATE frequence SET impression_count = impression_count + 1 WHERE campaign_id = ?",
				new Object[] { campaignId });
	}

	/** Drops the rows whose fcb window has passed. */
	public synchronized void cleanExpire() {
		// ts is in ms and fcb is in seconds, hence the * 1000. For example, ts 1,000,000 with fcb
		// 60 expires once the clock passes 1,060,000.
		helper.getWritableDatabase().execSQL("DELETE FROM frequence WHERE ts + fcb * 1000 < ?", new Object[] { System.currentTimeMillis() });
	}

	/** The ids of the capped campaigns. */
	public synchronized long[] getCampaignIDs() {
		List<Long> ids = new ArrayList<Long>();
		// fca 0 means no cap, so such rows never count as capped.
		Cursor cursor = helper.getReadableDatabase().query("frequence", new String[] { "campaign_id" },
				"fca > 0 AND impression_count >= fca", null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				try {
					// Ids that are not numbers are skipped, since the result holds longs.
					ids.add(Long.parseLong(cursor.getString(0)));
				} catch (NumberFormatException e) {
				}
			}
		} finally {
			cursor.close();
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}
}
