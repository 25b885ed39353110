package com.mobvista.msdk.appwallex;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobvista.msdk.base.common.image.CommonImageLoader;
import com.mobvista.msdk.base.common.image.CommonImageLoaderListener;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonUtil;

import java.util.List;

/**
 * The list rows of a wall tab: the campaigns after the first skip ones (which the grids above show),
 * each with its icon, name, description and an INSTALL button. A tap on a row is its click.
 */
public class WallCampaignAdapter extends BaseAdapter {

	/** Hears a tap on a row. */
	public interface ItemClickListener {
		void onItemClick(View item, int position, CampaignEx campaign);
	}

	private final Context context;

	private final List<CampaignEx> campaigns;

	private final int skip;

	private int buttonBackground;

	private ItemClickListener itemClickListener;

	public WallCampaignAdapter(Context context, List<CampaignEx> campaigns, int skip) {
		this.context = context;
		this.campaigns = campaigns;
		this.skip = skip;
		// getIdentifier gives 0 when the app has no drawable of that name; setButtonBackground
		// overrides it.
		this.buttonBackground = context.getResources().getIdentifier("mobvista_wall_view_shape_btn", "drawable",
				MVSDKContext.getInstance().getPackageName());
	}

	public void setButtonBackground(int drawableId) {
		buttonBackground = drawableId;
	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public int getCount() {
		// Example: 25 campaigns with skip 8 give 17 rows; fewer campaigns than skip give 0, not a
		// negative count.
		return Math.max(0, campaigns.size() - skip);
	}

	@Override
	public CampaignEx getItem(int position) {
		// Row 0 is the campaign at index skip.
		return campaigns.get(skip + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a fresh row.
		final CampaignEx campaign = getItem(position);
		int padding = CommonUtil.dip2px(context, 8.0F);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);
		final ImageView icon = new ImageView(context);
		// The tag ties the icon to its URL, so an image that arrives for another URL is not drawn.
		icon.setTag(campaign.getIconUrl());
		CommonImageLoader.getInstance(context).load(campaign.getIconUrl(), new CommonImageLoaderListener() {
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (url.equals(icon.getTag())) {
					icon.setImageBitmap(bitmap);
				}
			}

			// A failed icon leaves the image empty.
			public void onFailedLoad(String url, String failMsg) {
			}
		});
		int iconSize = CommonUtil.dip2px(context, 48.0F);
		row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, padding, 0);
		TextView title = new TextView(context);
		title.setText(campaign.getAppName());
		texts.addView(title);
		TextView desc = new TextView(context);
		desc.setText(campaign.getAppDesc());
		desc.setMaxLines(2);
		texts.addView(desc);
		// Zero width with weight 1 gives the texts all the room the icon and button leave.
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.weight = 1.0F;
		row.addView(texts, textParams);
		TextView install = new TextView(context);
		install.setText("INSTALL");
		install.setTextColor(0xFFFFFFFF);
		install.setPadding(padding, padding / 2, padding, padding / 2);
		install.setBackgroundResource(buttonBackground);
		row.addView(install);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					// position is the row index; add skip for the index in campaigns.
					itemClickListener.onItemClick(v, position, campaign);
				}
			}
		});
		return row;
	}
}
