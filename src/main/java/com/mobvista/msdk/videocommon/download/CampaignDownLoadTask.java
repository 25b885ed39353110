package com.mobvista.msdk.videocommon.download;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonMD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The download of one campaign's video into the cache dir. A video already there is done at
 * once; a failed download can be started again.
 */
public class CampaignDownLoadTask {

	private static final int NEW = 0;

	private static final int LOADING = 1;

	private static final int DONE = 2;

	private final CampaignEx campaign;

	private final File file;

	private volatile int state;

	CampaignDownLoadTask(Context context, CampaignEx campaign) {
		this.campaign = campaign;
		// The file name is the MD5 of the video URL, so the same URL always maps to the same file,
		// across tasks and across runs.
		this.file = new File(context.getCacheDir(), "mv_video_" + CommonMD5.getMD5(campaign.getVideoUrlEncode()));
		// A file left by an earlier run counts as done, and no download starts.
		this.state = file.exists() ? DONE : NEW;
	}

	public CampaignEx getCampaign() {
		return campaign;
	}

	public String getVideoPath() {
		return file.getPath();
	}

	public boolean isDone() {
		return state == DONE;
	}

	synchronized void start() {
		// Synchronized with this check, so concurrent starts launch only one thread, and a done
		// task never downloads again.
		if (state != NEW) {
			return;
		}
		state = LOADING;
		new Thread() {
			@Override
			public void run() {
				// Data goes to a ".part" file that is renamed only when complete, so isDone never
				// sees a half-written video.
				File part = new File(file.getPath() + ".part");
				try (InputStream in = new URL(campaign.getVideoUrlEncode()).openStream(); OutputStream out = new FileOutputStream(part)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				} catch (Exception e) {
					part.delete();
					// On failure the partial file is deleted and state goes back to NEW, so a
					// later start retries.
					state = NEW;
					return;
				}
				state = part.renameTo(file) ? DONE : NEW;
			}
		}.start();
	}
}
