/*
 * Keeps offer-wall campaigns in the SDK database, one lazily created instance wrapping a
 * CampaignDao. The constructor gets the DAO once from the SDK context. If the context is missing,
 * the DAO stays null and every method then does nothing or returns null. Public methods are
 * synchronized on the single instance, so callers on different threads take turns using the DAO.
 * Most methods catch and print exceptions rather than passing them on. saveCampaigns passes each
 * element to saveCampaign, which does the per-item checks.
 */
package com.mobvista.msdk.offerwall.cache;

import android.content.Context;
import android.text.TextUtils;

import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CampaignDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * campaign缓存
 *
 */
public class OfferWallCampaignCache {

	private static final String TAG = OfferWallCampaignCache.class.getName();
	
	private static OfferWallCampaignCache instance = null;
	
	/**
	 * Null when no context was available at construction; each method checks it before using the
	 * database.
	 */
	private CampaignDao campaignDao;
	
	private OfferWallCampaignCache() {
		try {
			Context context = MVSDKContext.getInstance().getContext();
			if(context != null) {
				campaignDao = CampaignDao.getInstance(CommonSDKDBHelper.getInstance(context));
			}else {
				CommonLogUtil.e(TAG, "OfferWallCampaignCache get Context is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取单例
	 */
    public static OfferWallCampaignCache getInstance() {
		try {
	    	// Created on first call under the class lock; later calls return the same object
	    	// without locking.
	    	if(instance == null) {
	    		synchronized (OfferWallCampaignCache.class) {
	    			if(instance == null) {
	    				instance = new OfferWallCampaignCache();
	    			}
				}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
        return instance;
    }
	
	/**
	 * Copies the DAO's result into a new list. Returns null rather than an empty list when unitId
	 * is empty, the DAO is missing, the query returns null or it throws.
	 */
	public synchronized List<CampaignEx> getCampaigns(String unitId) {
		List<CampaignEx> res = null;
		try {
			if (!TextUtils.isEmpty(unitId) && campaignDao != null) {
				List<CampaignEx> list = campaignDao.queryAll(unitId,0, 0, 1, 0);
				if (list != null) {
					List<CampaignEx> entities = new ArrayList<CampaignEx>();
					for (CampaignEx cam : list) {
						entities.add(cam);
					}
					return entities;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Deletes each campaign by its id within shortUnitId. A null element throws on getId; the
	 * exception is caught, and the elements after it are not deleted.
	 */
	public synchronized void deleteCampaigns(List<CampaignEx> campaigns, String shortUnitId) {
		try {
			if(campaigns == null || campaigns.size() <= 0) {
				return;
			}
			if(campaignDao != null) {
				for (CampaignEx cam : campaigns) {
					campaignDao.deleteOne(cam.getId(), shortUnitId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty unit id returns before any item is looked at. Null elements are skipped inside
	 * saveCampaign, so the remaining items are still saved.
	 */
	public synchronized void saveCampaigns(String shortUnitId, List<CampaignEx> campaigns) {
		try {
			if(TextUtils.isEmpty(shortUnitId)) {
				return;
			}
			
			if(campaigns != null && campaigns.size() > 0) {
				for(CampaignEx cam:campaigns){
					saveCampaign(cam,shortUnitId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns quietly when the DAO, the campaign or the unit id is missing, so a caller cannot
	 * tell whether anything was written.
	 */
	public synchronized void saveCampaign(CampaignEx campaign,String shortUnitId){
		try {
			if(campaignDao == null) {
				return;
			}
			if(campaign == null) {
				return;
			}
			if(TextUtils.isEmpty(shortUnitId)) {
				return;
			}
			campaignDao.insertOrUpdate(campaign, shortUnitId,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void cleanExpiredRewardVideo(long expireTime, String shortUnitId) {
		try {
			if(campaignDao == null) {
				return;
			}
			
			// An expireTime of 0 skips the cleanup entirely and no rows are removed.
			if(expireTime == 0) {
				return;
			}
			
			if(TextUtils.isEmpty(shortUnitId)) {
				return;
			}
			
			campaignDao.cleanExpireRewardVideoCampaign(expireTime,shortUnitId);
		} catch (Exception e) {
			e.printStackTrace();
			CommonLogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * Not wrapped in try/catch, so an exception from the DAO reaches the caller. Returns null when
	 * the unit id is empty or there is no DAO.
	 */
	public synchronized List<String> getPlayFinishCampaignIds(String shortUnitId) {
		List<String> campaignIds = null;
		if (!TextUtils.isEmpty(shortUnitId) && campaignDao != null) {
			campaignIds = campaignDao.getPlayFinishCamapignIdList(shortUnitId);
		}
		return campaignIds;
	}
}
