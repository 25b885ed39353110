package com.mobvista.msdk.videofeeds.vfplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.db.FrequenceDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videofeeds.adapter.VideofeedsAdapter;
import com.mobvista.msdk.videofeeds.callback.VfShowCallback;
import com.mobvista.msdk.videofeeds.store.VfCacheStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A video feeds ad: plays the downloaded video of its campaign, with an X to close it. A tap on
 * the video is a click; closing tells whether the video was watched to the end.
 */
public class VideoFeedsAdView extends FrameLayout {

	/**
	 * Set only by the completion listener, so a close before the end reports false.
	 */
	private boolean completed;

	public VideoFeedsAdView(Context context) {
		super(context);
	}

	/** Takes the download task, the show callback and the unit setting, and starts playing. */
	public void setDatas(Map<String, Object> datas) {
		// The map must hold all three keys with these types, or the casts or later calls throw.
		CampaignDownLoadTask task = (CampaignDownLoadTask) datas.get(VideofeedsAdapter.campaignTaskKey);
		final VfShowCallback callback = (VfShowCallback) datas.get(VideofeedsAdapter.showVfListenerKey);
		final UnitSetting unitSetting = (UnitSetting) datas.get(VideofeedsAdapter.unitSettingKey);
		final CampaignEx campaign = task.getCampaign();

		final VideoView videoView = new VideoView(getContext());
		videoView.setVideoPath(task.getVideoPath());
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				completed = true;
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called.
				callback.notifyFailed("video can't play: " + what);
				return true;
			}
		});
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click goes through the click control before the app hears about it.
				new CommonClickControl(getContext(), unitSetting.getUnitId()).click(campaign);
				callback.notifyClick(unitSetting.getUnitId());
			}
		});
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		Button close = new Button(getContext());
		close.setText("X");
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback stops before the close is reported, so the video doesn't keep playing
				// after the close.
				videoView.stopPlayback();
				callback.notifyClose(completed, unitSetting.getRewardName(), unitSetting.getRewardAmount());
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

		videoView.start();
		// The unit's displayed ids grow with each show, and repeated ids are kept.
		List<String> shown = VfCacheStore.displayCids.get(unitSetting.getUnitId());
		if (shown == null) {
			shown = new ArrayList<String>();
			VfCacheStore.displayCids.put(unitSetting.getUnitId(), shown);
		}
		shown.add(campaign.getId());
		// The impression is counted when playback starts, not when it ends.
		FrequenceDao.getInstance(CommonSDKDBHelper.getInstance(getContext())).addImpression(campaign.getId());
		callback.notifyShow();
	}
}
