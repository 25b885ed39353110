package com.mobvista.msdk.appwall.report.eventcache;

import com.mobvista.msdk.out.Campaign;

import java.util.ArrayList;
import java.util.List;

/**
 * The campaigns a wall tab showed, each as "tab/layer/unit/campaign id".
 */
public class ImpressionCampaignModel {

	private final List<String> impressions = new ArrayList<String>();

	/**
	 * Synchronized with toString, so a reader never sees a page half added.
	 */
	public synchronized void addList(List<? extends Campaign> campaigns, int tabId, String layer, String unitId) {
		for (Campaign campaign : campaigns) {
			// Example: tab 3, layer B, unit 42, campaign 7 gives "3/B/42/7".
			impressions.add(tabId + "/" + layer + "/" + unitId + "/" + campaign.getId());
		}
	}

	@Override
	public synchronized String toString() {
		return impressions.toString();
	}
}
