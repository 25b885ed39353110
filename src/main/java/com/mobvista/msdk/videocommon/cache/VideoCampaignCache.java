package com.mobvista.msdk.videocommon.cache;

import android.content.Context;

import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CampaignDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;

/**
 * The video campaigns cached per unit, in the SDK's campaign table.
 */
public class VideoCampaignCache {

	private static VideoCampaignCache instance;

	private final CampaignDao campaignDao;

	private VideoCampaignCache(CampaignDao campaignDao) {
		this.campaignDao = campaignDao;
	}

	/** Null until the SDK context is set. */
	public static synchronized VideoCampaignCache getInstance() {
		// Nothing is created until the SDK context is set, so callers get null before that.
		Context context = MVSDKContext.getInstance().getContext();
		if (instance == null && context != null) {
			instance = new VideoCampaignCache(CampaignDao.getInstance(CommonSDKDBHelper.getInstance(context)));
		}
		return instance;
	}

	/** The unit's cached campaigns from that ad source, in the order they were saved. */
	public List<CampaignEx> getRewardCamapignList(String unitId, int adSourceId) {
		List<CampaignEx> list = new ArrayList<CampaignEx>();
		// The ad source filter runs after the query. A source with no campaigns gives an empty
		// list, never null.
		for (CampaignEx campaign : campaignDao.queryAll(unitId, 0, 0, 1, 0)) {
			if (campaign.getAdSourceId() == adSourceId) {
				list.add(campaign);
			}
		}
		return list;
	}

	public void insertReawrdCamapignList(String unitId, List<CampaignEx> campaigns) {
		// Saved one at a time, and an empty list saves nothing.
		for (CampaignEx campaign : campaigns) {
			campaignDao.insertOrUpdate(campaign, unitId, 0);
		}
	}

	/** Drops the unit's campaigns cached more than timeout ms ago. */
	public void cleanExpire(long timeout, String unitId) {
		campaignDao.cleanExpireRewardVideoCampaign(timeout, unitId);
	}
}
