package com.mobvista.msdk.videocommon.download;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video downloads of each unit's campaigns.
 */
public class DownLoadManager {

	private static DownLoadManager instance;

	private final Map<String, List<CampaignDownLoadTask>> unitTasks = new HashMap<String, List<CampaignDownLoadTask>>();

	public static synchronized DownLoadManager getInstance() {
		if (instance == null) {
			instance = new DownLoadManager();
		}
		return instance;
	}

	/** Adds a download task for each of the unit's campaigns that has none yet (adType 2: video feeds). */
	public synchronized void createUnitCache(Context context, String unitId, List<CampaignEx> campaigns, int adType) {
		// Created on first use. A unit's task list only grows here.
		List<CampaignDownLoadTask> tasks = unitTasks.get(unitId);
		if (tasks == null) {
			tasks = new ArrayList<CampaignDownLoadTask>();
			unitTasks.put(unitId, tasks);
		}
		for (CampaignEx campaign : campaigns) {
			boolean known = false;
			for (CampaignDownLoadTask task : tasks) {
				// Campaigns are matched by id, so a repeated id gets no second task, even within
				// the same list.
				known |= task.getCampaign().getId().equals(campaign.getId());
			}
			if (!known) {
				tasks.add(new CampaignDownLoadTask(context, campaign));
			}
		}
	}

	/** Starts the unit's downloads that are not done or running. */
	public synchronized void load(String unitId) {
		// An unknown unit starts nothing.
		if (unitTasks.containsKey(unitId)) {
			for (CampaignDownLoadTask task : unitTasks.get(unitId)) {
				task.start();
			}
		}
	}

	/** Whether a video of the unit is downloaded. */
	public synchronized boolean isReady(String unitId) {
		// Ready means at least one video is done, not all of them.
		return getCampaignDownLoadTask(unitId) != null;
	}

	/** The first of the unit's downloads that is done, or null. */
	public synchronized CampaignDownLoadTask getCampaignDownLoadTask(String unitId) {
		if (unitTasks.containsKey(unitId)) {
			// Tasks are checked in the order they were added, so the earliest-added finished video
			// is returned.
			for (CampaignDownLoadTask task : unitTasks.get(unitId)) {
				if (task.isDone()) {
					return task;
				}
			}
		}
		return null;
	}
}
