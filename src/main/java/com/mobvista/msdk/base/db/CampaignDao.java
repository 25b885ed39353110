package com.mobvista.msdk.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The campaigns cached per unit, each kept as the JSON the ad server gave, with its app wall
 * category, the time it was saved and whether its video was played to the end.
 */
public class CampaignDao {

	private static CampaignDao instance;

	private final CommonSDKDBHelper helper;

	private CampaignDao(CommonSDKDBHelper helper) {
		this.helper = helper;
	}

	public static synchronized CampaignDao getInstance(CommonSDKDBHelper helper) {
		if (instance == null) {
			instance = new CampaignDao(helper);
		}
		return instance;
	}

	/**
	 * The unit's campaigns with that play-finish state; ascending 1 gives them in the order they
	 * were saved, else newest first. limit 0 means all of them.
	 */
	public synchronized List<CampaignEx> queryAll(String unitId, int limit, int offset, int ascending, int playFinish) {
		// rowid breaks ties between rows saved in the same millisecond.
		String order = ascending == 1 ? "ts ASC, rowid ASC" : "ts DESC, rowid DESC";
		// SQLite reads "offset,limit": offset 10, limit 5 gives "10,5", the 11th to 15th rows;
		// with limit 0, offset is ignored too.
		return read(helper.getReadableDatabase().query("campaign", new String[] { "json" }, "unitid = ? AND play_finish = ?",
				new String[] { unitId, String.valueOf(playFinish) }, null, null, order, limit > 0 ? offset + "," + limit : null));
	}

	/** The campaigns of the rows' JSON. */
	private static List<CampaignEx> read(Cursor cursor) {
		List<CampaignEx> list = new ArrayList<CampaignEx>();
		try {
			while (cursor.moveToNext()) {
				// A row whose JSON fails to parse ends the read; the campaigns before it are still
				// returned.
				list.add(new CampaignEx(new JSONObject(cursor.getString(0))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Up to limit of the unit's campaigns cached for an app wall tab category, in the order saved. */
	public synchronized List<CampaignEx> queryAll(int limit, int category, String unitId) {
		// Unlike the other queryAll, limit 0 here gives no rows.
		return read(helper.getReadableDatabase().query("campaign", new String[] { "json" }, "unitid = ? AND category = ?",
				new String[] { unitId, String.valueOf(category) }, null, null, "ts ASC, rowid ASC", String.valueOf(limit)));
	}

	public synchronized void deleteTab(int category, String unitId) {
		// Only the unit's campaigns of that category are deleted.
		helper.getWritableDatabase().delete("campaign", "unitid = ? AND category = ?", new String[] { unitId, String.valueOf(category) });
	}

	public synchronized void insertOrUpdate(CampaignEx campaign, String unitId, int playFinish) {
		ContentValues values = new ContentValues();
		values.put("id", campaign.getId());
		values.put("unitid", unitId);
		values.put("category", campaign.getCategory());
		values.put("ts", System.currentTimeMillis());
		values.put("play_finish", playFinish);
		values.put("json", campaign.toJson().toString());
		// Replaces on (id, unitid): saving again resets the time, category and play state.
		helper.getWritableDatabase().insertWithOnConflict("campaign", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void deleteOne(String id, String unitId) {
		helper.getWritableDatabase().delete("campaign", "id = ? AND unitid = ?", new String[] { id, unitId });
	}

	/** Deletes the unit's campaigns saved more than expireTime ms ago. */
	public synchronized void cleanExpireRewardVideoCampaign(long expireTime, String unitId) {
		// Example: expireTime 3,600,000 deletes the unit's rows older than an hour, of any
		// category or play state.
		String before = String.valueOf(System.currentTimeMillis() - expireTime);
		helper.getWritableDatabase().delete("campaign", "unitid = ? AND ts < ?", new String[] { unitId, before });
	}

	public synchronized List<String> getPlayFinishCamapignIdList(String unitId) {
		List<String> ids = new ArrayList<String>();
		// The unit's played-to-end campaigns of every category.
		Cursor cursor = helper.getReadableDatabase().query("campaign", new String[] { "id" }, "unitid = ? AND play_finish = 1",
				new String[] { unitId }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return ids;
	}
}
