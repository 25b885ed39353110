package com.mobvista.msdk.offerwall.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.db.OfferWallClickDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.OfferWallClick;
import com.mobvista.msdk.base.utils.CommonBase64Util;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;
import com.mobvista.msdk.offerwall.controller.OfferWallController;
import com.mobvista.msdk.offerwall.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer wall: the unit's cached offers under the title the app chose. A click opens the
 * offer and is recorded; back to the wall, the clicked offer's host is asked for its reward,
 * which the app hears as credits earned.
 */
public class MVOfferWallActivity extends Activity {

	private OfferWallController.ActivityCallback callback;

	private String unitId;

	private String userId;

	private List<CampaignEx> offers;

	private CampaignEx clicked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		unitId = intent.getStringExtra("unitId");
		userId = intent.getStringExtra("userId");
		// The callback is looked up by unit id and may be null. Every use checks it, so the wall
		// still works when no listener was registered.
		callback = OfferWallController.activityCallbacks.get(unitId);
		offers = OfferWallCampaignCache.getInstance().getCampaigns(unitId);
		// A missing or empty cache reports a show failure and finishes before any view is built,
		// so onShowSuccess is never sent for an empty wall.
		if (offers == null || offers.isEmpty()) {
			if (callback != null)
				callback.onShowFail("no offers to show");
			finish();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(intent.getStringExtra("title_text"));
		title.setTypeface(Typeface.defaultFromStyle(intent.getIntExtra("title_font_typeface", Typeface.NORMAL)));
		// Size and color are applied only when given, since 0 means unset and the theme's value
		// stays. A color of 0, fully transparent, can't be chosen this way. The background is
		// always set, and 0 there is transparent.
		if (intent.getIntExtra("title_font_size", 0) > 0)
			title.setTextSize(intent.getIntExtra("title_font_size", 0));
		if (intent.getIntExtra("title_font_color", 0) != 0)
			title.setTextColor(intent.getIntExtra("title_font_color", 0));
		title.setBackgroundColor(intent.getIntExtra("title_bg_color", 0));
		root.addView(title);

		List<String> rows = new ArrayList<String>();
		for (CampaignEx offer : offers)
			rows.add(offer.getAppName() + "\n" + offer.getAppDesc() + "\n+" + offer.getRewardAmount() + " " + offer.getRewardName());
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes offers directly because rows was built from offers in the same
				// order.
				openOffer(offers.get(position));
			}
		});
		root.addView(list);
		setContentView(root);
		if (callback != null)
			callback.onShowSuccess();
	}

	private void openOffer(CampaignEx offer) {
		// Remembered so that onResume, when the user comes back from the offer, asks for its
		// reward.
		clicked = offer;
		// The click is stored before the offer opens, so it is recorded even if the user never
		// returns.
		OfferWallClickDao.getInstance().insert(new OfferWallClick(offer.getId(), unitId, offer.getHost(), offer.getClickId()));
		if (callback != null)
			callback.onAdClick();
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickURL())));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no user id nothing is asked, and clicked stays set.
		if (clicked != null && !TextUtils.isEmpty(userId)) {
			askReward(clicked);
			// Cleared so a later resume doesn't ask again for the same click.
			clicked = null;
		}
	}

	private void askReward(final CampaignEx offer) {
		CommonRequestParams params = new CommonRequestParams();
		// The user id is sent Base64-encoded to the offer's own host, along with the click id.
		params.add("user_id", CommonBase64Util.newBase64Encode(userId));
		params.add("click_ids", offer.getClickId());
		new HttpClient(this).get(offer.getHost() + "/getReward", params, new CommonJSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] header, Object response) {
				// A response that isn't a JSON array counts as no rewards.
				JSONArray rewards = response instanceof JSONArray ? (JSONArray) response : new JSONArray();
				for (int i = 0; i < rewards.length(); i++) {
					JSONObject reward = rewards.optJSONObject(i);
					// Each granted reward marks its campaign's click as installed, then reaches
					// the app as credits earned.
					OfferWallClickDao.getInstance().updateInstallStatus(reward.optString("campaign_id"), unitId);
					if (callback != null)
						callback.onReward(reward.optString("reward_name"), reward.optInt("reward_amount"));
				}
			}

			@Override
			public void onFailed(int state) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		// Without isOpenDialog, back closes at once. With it, a dialog asks first, and its cancel
		// button only dismisses.
		if (!intent.getBooleanExtra("isOpenDialog", false)) {
			close();
			return;
		}
		new AlertDialog.Builder(this).setMessage(intent.getStringExtra("warn_msg"))
				.setPositiveButton(intent.getStringExtra("close_text"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						close();
					}
				})
				.setNegativeButton(intent.getStringExtra("cancel_text"), null)
				.show();
	}

	private void close() {
		if (callback != null)
			callback.onClose();
		finish();
	}
}
