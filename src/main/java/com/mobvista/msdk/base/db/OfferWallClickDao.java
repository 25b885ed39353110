package com.mobvista.msdk.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.OfferWallClick;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall's clicks: which offer, on which host, under which click id, and whether its
 * reward came yet.
 */
public class OfferWallClickDao {

	private static OfferWallClickDao instance;

	private final CommonSDKDBHelper helper;

	private OfferWallClickDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	/** Null until the SDK context is set. */
	public static synchronized OfferWallClickDao getInstance() {
		// Until the SDK context is set, each call tries again and returns null. After that, the
		// same instance is always returned.
		Context context = MVSDKContext.getInstance().getContext();
		if (instance == null && context != null) {
			instance = new OfferWallClickDao(CommonSDKDBHelper.getInstance(context));
		}
		return instance;
	}

	public synchronized void insert(OfferWallClick click) {
		ContentValues values = new ContentValues();
		values.put("campaign_id", click.getCampaignId());
		values.put("unitid", click.getUnitId());
		values.put("host", click.getHost());
		values.put("click_id", click.getClickId());
		// The insert time, in ms, which cleanExpireClickId measures against.
		values.put("ts", System.currentTimeMillis());
		// Stays 0 until updateInstallStatus marks the offer rewarded.
		values.put("installed", 0);
		helper.getWritableDatabase().insert("offerwall_click", null, values);
	}

	/** The unit's clicks whose reward has not come yet. */
	public synchronized List<OfferWallClick> getOfferWallClickList(String unitId) {
		List<OfferWallClick> clicks = new ArrayList<OfferWallClick>();
		// Oldest click first.
		Cursor cursor = helper.getReadableDatabase().query("offerwall_click", new String[] { "campaign_id", "host", "click_id" },
				"unitid = ? AND installed = 0", new String[] { unitId }, null, null, "ts ASC");
		try {
			while (cursor.moveToNext()) {
				clicks.add(new OfferWallClick(cursor.getString(0), unitId, cursor.getString(1), cursor.getString(2)));
			}
		} finally {
			cursor.close();
		}
		return clicks;
	}

	/** Deletes the unit's clicks older than timeout ms. */
	public synchronized void cleanExpireClickId(long timeout, String unitId) {
		// The cutoff is in ms. For example, now 10,000 with timeout 3,000 deletes the unit's rows
		// with ts below 7,000.
		String before = String.valueOf(System.currentTimeMillis() - timeout);
		helper.getWritableDatabase().delete("offerwall_click", "unitid = ? AND ts < ?", new String[] { unitId, before });
	}

	/** The offer's reward came: its clicks are no longer asked about. */
	public synchronized void updateInstallStatus(String campaignId, String unitId) {
		ContentValues values = new ContentValues();
		values.put("installed", 1);
		// Marks every click of the offer in the unit, not only the latest one.
		helper.getWritableDatabase().update("offerwall_click", values, "campaign_id = ? AND unitid = ?", new String[] { campaignId, unitId });
	}
}
