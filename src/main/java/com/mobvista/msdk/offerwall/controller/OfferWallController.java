/*
 * Runs one offer wall for one unit id. init copies a parameter map into fields. load starts an
 * OfferWallLoader that a 30-second timeout task guards. show opens MVOfferWallActivity and passes
 * the display settings as intent extras. requestRewardInfo asks each reward host about the clicks
 * stored for the unit. Results from the loader, the timeout and the activity (through an
 * ActivityCallback kept in a static map by unit id) become Messages with codes 1 to 7. These are
 * posted to a main-looper Handler, which calls the OfferWallListener on the main thread. init must
 * return true before load, show or requestRewardInfo will do any work.
 */
package com.mobvista.msdk.offerwall.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.OfferWallClickDao;
import com.mobvista.msdk.base.entity.OfferWallClick;
import com.mobvista.msdk.base.utils.CommonBase64Util;
import com.mobvista.msdk.base.utils.CommonDeviceUtil;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.base.utils.SharedPreferencesUtils;
import com.mobvista.msdk.offerwall.loader.OfferWallLoader;
import com.mobvista.msdk.offerwall.listener.LoadListener2;
import com.mobvista.msdk.offerwall.net.HttpClient;
import com.mobvista.msdk.offerwall.view.MVOfferWallActivity;
import com.mobvista.msdk.out.MVOfferWallRewardListener;
import com.mobvista.msdk.out.OfferWallListener;
import com.mobvista.msdk.out.OfferWallRewardInfo;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.setting.SettingRequestController;
import com.mobvista.msdk.setting.UnitSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfferWallController {

	private String unitId;

	private String userId;

	public static Map<String, List<String>> clickIdsByHost = new HashMap<String, List<String>>();

	public static Map<String, List<String>> clickIdsByUnit = new HashMap<String, List<String>>();

	/**
	 * Static and keyed by unit id, so it is shared by every controller. openActivity adds an entry
	 * only when the unit has none, so a later controller for the same unit id leaves the earlier
	 * callback in place.
	 */
	public static Map<String, ActivityCallback> activityCallbacks = new HashMap<String, ActivityCallback>();

	private Context context;

	/**
	 * Set to false at the start of every init and true only when init reaches its end without
	 * error.
	 */
	private boolean initialized = false;

	public static String loadTag;

	public String titleText;

	public int titleTypeface;

	public String rewardVideoWarnText;

	public String cancelText;

	public String closeText;

	public boolean openWarn;

	public int titleFontSize;

	public int titleFontColor;

	public int titleBgColor;

	/**
	 * Bound to the main looper. If creating it failed it stays null, and every notify method then
	 * drops its event silently.
	 */
	private Handler handler;

	private OfferWallListener offerWallListener;

	private String logTag = "OfferWallController";

	private UnitSetting unitSetting;

	private String category;

	/**
	 * Collects rewards from all hosts in one round. It is replaced by a new list each time a round
	 * with clicks starts.
	 */
	private List<OfferWallRewardInfo> rewardInfos;

	/**
	 * Counts replies, both successes and failures, in the current round; compared with
	 * pendingRewardRequests.
	 */
	private int completedRewardRequests;

	/**
	 * Number of hosts asked in the current round; set before any request is sent.
	 */
	private int pendingRewardRequests;

	private MVOfferWallRewardListener rewardListener;

	public OfferWallController() {
		try {
			initHandler();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setOfferWallListener(OfferWallListener offerWallListener) {
		this.offerWallListener = offerWallListener;
	}

	/**
	 * init handler
	 */
	private void initHandler() {
		try {
			// Handler codes: 1 load success, 2 load fail, 3 open, 4 show fail, 5 ad click, 6
			// close, 7 credits earned. A message that arrives while no OfferWallListener is set is
			// consumed and lost.
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg != null) {
						switch (msg.what) {
						case 1:
							if (null != offerWallListener) {
								offerWallListener.onOfferWallLoadSuccess();
								CommonLogUtil.i(logTag, "handler 数据load成功");
							}
							break;
						case 2:
							if (null != offerWallListener) {
								String errorMessage = "";
								// A missing, non-String or empty msg.obj is replaced with a
								// generic error text, so the listener never gets an empty message.
								if (msg.obj != null && msg.obj instanceof String) {
									errorMessage = (String) msg.obj;
								}
								if (TextUtils.isEmpty(errorMessage)) {
									errorMessage = "can't show because unknow error";
								}
								offerWallListener.onOfferWallLoadFail(errorMessage);
								CommonLogUtil.i(logTag, "handler 数据load失败:" + errorMessage);
							}
							break;
						case 3:
							if (null != offerWallListener) {
								offerWallListener.onOfferWallOpen();
								CommonLogUtil.i(logTag, "handler 数据show成功");
							}
							break;
						case 4:
							if (null != offerWallListener) {
								String errorMessage = "";
								if (msg.obj != null && msg.obj instanceof String) {
									errorMessage = (String) msg.obj;
								}
								if (TextUtils.isEmpty(errorMessage)) {
									errorMessage = "can't show because unknow error";
								}
								offerWallListener.onOfferWallShowFail(errorMessage);
								CommonLogUtil.i(logTag, "handler 数据show失败:" + errorMessage);
							}
							break;
						case 5:
							if (null != offerWallListener) {
								offerWallListener.onOfferWallAdClick();
								CommonLogUtil.i(logTag, "handler offerwall click");
							}
							break;
						case 6:
							if (null != offerWallListener) {
								offerWallListener.onOfferWallClose();
								CommonLogUtil.i(logTag, "handler offerwall close");
							}
							break;
						case 7:
							if (null != offerWallListener) {
								// arg1 carries the amount and obj the name, as packed by
								// ActivityCallback.onReward. A missing name becomes "".
								int rewardAmount = msg.arg1;
								String rewardName = "";
								if (msg.obj != null && msg.obj instanceof String) {
									rewardName = (String) msg.obj;
								}
								offerWallListener.onOfferWallCreditsEarned(rewardName, rewardAmount);
								CommonLogUtil.i(logTag, "handler rewardName:" + rewardName + " rewardAmount:" + rewardAmount);
							}

							break;
						}
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * init
	 */
	public boolean init(Context context, Map<String, Object> map) {
		try {
			// Reset first so that any early return below leaves load and show refusing to
			// continue.
			initialized = false;
			if (null == map) {
				CommonLogUtil.w(logTag, "init error params==null");
				return false;
			}
			if (context == null) {
				CommonLogUtil.w(logTag, "init context ==null");
				return false;
			}

			// Only "unit_id" is required. Every other key is applied only when present with the
			// expected type; otherwise the field keeps its previous value. For example,
			// "open_warn" given as the String "true" is not a Boolean, so openWarn stays
			// unchanged.
			if (!map.containsKey("unit_id") || !(map.get("unit_id") instanceof String)) {
				CommonLogUtil.w(logTag, "init error,make sure you have unitid");
				return false;
			} else {
				if (map.containsKey("catetory") && map.get("catetory") instanceof String) {
					category = (String) map.get("catetory");
				}
				if (map.containsKey("offerwall_user_id") && map.get("offerwall_user_id") instanceof String) {
					userId = (String) map.get("offerwall_user_id");
				} else {
					// Without an explicit user id, the Google advertising id from CommonDeviceUtil
					// is used instead.
					CommonLogUtil.i(logTag, "=====userid get gaid");
					userId = CommonDeviceUtil.getGoogleAdId();
				}
				unitId = (String) map.get("unit_id");
				this.context = context;

				if (map.containsKey("offerwall_text") && map.get("offerwall_text") instanceof String) {
					this.titleText = (String) map.get("offerwall_text");
				}

				if (map.containsKey("offerwall_title_font_color") && map.get("offerwall_title_font_color") instanceof Integer) {
					this.titleFontColor = (Integer) map.get("offerwall_title_font_color");
				}

				if (map.containsKey("offerwall_font_size") && map.get("offerwall_font_size") instanceof Integer) {
					this.titleFontSize = (Integer) map.get("offerwall_font_size");
				}

				if (map.containsKey("offerwall_foint_typeface") && map.get("offerwall_foint_typeface") instanceof Integer) {
					this.titleTypeface = (Integer) map.get("offerwall_foint_typeface");
				}

				if (map.containsKey("offerwall_backgroud_color") && map.get("offerwall_backgroud_color") instanceof Integer) {
					this.titleBgColor = (Integer) map.get("offerwall_backgroud_color");
				}

				if (map.containsKey("offerwall_reward_video_stop_text")
						&& map.get("offerwall_reward_video_stop_text") instanceof String) {
					this.closeText = (String) map.get("offerwall_reward_video_stop_text");
				}

				if (map.containsKey("offerwall_reward_video_resume_text")
						&& map.get("offerwall_reward_video_resume_text") instanceof String) {
					this.cancelText = (String) map.get("offerwall_reward_video_resume_text");
				}

				if (map.containsKey("offerwall_reward_video_wanr_text")
						&& map.get("offerwall_reward_video_wanr_text") instanceof String) {
					this.rewardVideoWarnText = (String) map.get("offerwall_reward_video_wanr_text");
				}

				if (map.containsKey("open_warn") && map.get("open_warn") instanceof Boolean) {
					this.openWarn = (Boolean) map.get("open_warn");
				}

				initialized = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
			initialized = false;
		}

		return initialized;
	}

	/**
	 * load - start getting data
	 */
	public void load() {
		try {
			// Checks run in order and only the first failure is reported. The report arrives later
			// on the main thread, not before load returns.
			if (context == null) {
				notifyLoadFail("context is null");
				CommonLogUtil.i(logTag, "load context is null");
			} else if (TextUtils.isEmpty(unitId)) {
				notifyLoadFail("unitid is null");
				CommonLogUtil.i(logTag, "load unitid is null");
			} else if (!initialized) {
				notifyLoadFail("init error");
				CommonLogUtil.i(logTag, "load init error");
			} else {
				// Refreshes the unit setting before each load, like show does.
				initUnitSetting();
				loadOfferWall();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyLoadFail("can't show because unknow error");
		}

	}

	/**
	 * show
	 */
	public void show() {
		try {
			if (context == null) {
				notifyShowFail("context is null");
				CommonLogUtil.i(logTag, "show context is null");
			} else if (TextUtils.isEmpty(unitId)) {
				notifyShowFail("unitid is null");
				CommonLogUtil.i(logTag, "show unitid is null");
			} else if (!initialized) {
				notifyShowFail("init error");
				CommonLogUtil.i(logTag, "show init error");
			} else {
				initUnitSetting();
				showOfferWall();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyShowFail("can't show because unknow error");
		}
	}

	/**
	 * init unit setting
	 */
	private void initUnitSetting() {
		try {
			CommonLogUtil.i(logTag, "initUnitSetting");
			requestUnitSetting2();

			unitSetting = SettingManager.getInstance().getUnitSetting(MVSDKContext.getInstance().getAppId(), unitId);
			if (unitSetting == null) {
				unitSetting = UnitSetting.getDefaulOfferWallUnitSetting(unitId);
				CommonLogUtil.i(logTag, "获取默认的unitsetting");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * load offerwall data
	 */
	public void loadOfferWall() {
		try {
			CommonLogUtil.i(logTag, "loadMvAPI mCategory:" + category);
			OfferWallLoader offerWallLoader = new OfferWallLoader(context, unitId, userId, category, true);
			// The timeout is posted for 30,000 ms before load starts, so even a result that
			// arrives at once can cancel it. If the timeout fires first, it reports "load timeout"
			// and detaches the listener, so a late result is ignored.
			LoadTimeoutTask timeoutTask = new LoadTimeoutTask(offerWallLoader);
			offerWallLoader.setLoadListener(new InnerLoadListener(offerWallLoader, timeoutTask));
			if (handler != null) {
				handler.postDelayed(timeoutTask, 1000 * 30);
			}
			offerWallLoader.load(null,null);
		} catch (Exception e) {
			e.printStackTrace();
			notifyLoadFail("can't show because unknow error");
		}
	}
	
	/**
	 * go show offerwall
	 */
	private void showOfferWall() {
		try {
			CommonLogUtil.i(logTag, "showOfferWall 打开offerwallActivity");
			openActivity();
		} catch (Exception e) {
			e.printStackTrace();
			notifyShowFail("can't show because unknow error");
		}
	}

	/**
	 * open activity
	 */
	private void openActivity() {
		try {
			ActivityCallback activityCallback = new ActivityCallback();
			// A new callback is built each time but stored only when the unit has none yet.
			if (activityCallbacks != null && !TextUtils.isEmpty(unitId) && activityCallbacks.get(unitId) == null) {
				activityCallbacks.put(unitId, activityCallback);
			}
			Intent intent = new Intent(context, MVOfferWallActivity.class);
			intent.putExtra("unitId", unitId);
			intent.putExtra("title_font_color", titleFontColor);
			intent.putExtra("title_font_size", titleFontSize);
			intent.putExtra("title_font_typeface", titleTypeface);
			intent.putExtra("title_text", titleText);
			intent.putExtra("userId", userId);
			intent.putExtra("category", category);
			intent.putExtra("title_bg_color", titleBgColor);
			intent.putExtra("isOpenDialog", openWarn);
			intent.putExtra("close_text", closeText);
			intent.putExtra("cancel_text", cancelText);
			intent.putExtra("warn_msg", rewardVideoWarnText);
			// Needed because starting an Activity from a context that is not an Activity requires
			// a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (context != null) {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * offerwall 数据加载成功回调
	 */
	private void notifyLoadSuccess() {
		if (null != handler) {
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * offerwall 数据加载失败回调
	 * 
	 * @param errMsg
	 *            失败的错误信息
	 */
	private void notifyLoadFail(String errMsg) {
		try {
			if (null != handler) {
				// Message.obtain takes a message from Android's pool instead of allocating a new
				// one.
				Message msg = Message.obtain();
				msg.obj = errMsg;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * offerwall show成功回调
	 */
	private void notifyShowSuccess() {
		if (null != handler) {
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * offerwall show失败回调
	 * 
	 * @param errMsg
	 *            失败的错误信息
	 */
	private void notifyShowFail(String errMsg) {
		try {
			if (null != handler) {
				Message msg = Message.obtain();
				msg.obj = errMsg;
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * request unit setting
	 */
	public void requestUnitSetting2() {
		try {
			SettingRequestController controller = new SettingRequestController();
			controller.requestUnitSetting(context, null, null, unitId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When cbType is 1, the listener gets null straight away. Otherwise, if the throttle allows,
	 * stored clicks are grouped by host and one GET is sent per host. When there are no clicks, or
	 * the throttle refuses, the listener is never called.
	 */
	public void requestRewardInfo(MVOfferWallRewardListener listener) {
		try {
			if (!initialized) {
				CommonLogUtil.i(logTag, "init error");
			} else {
				if (listener == null) {
					CommonLogUtil.e(logTag, "please import  MVOfferWallRewardListener");
				} else {
					rewardListener = listener;
					unitSetting = SettingManager.getInstance().getUnitSetting(MVSDKContext.getInstance().getAppId(), unitId);
					if (unitSetting == null) {
						unitSetting = UnitSetting.getDefaulOfferWallUnitSetting(unitId);
					}

					// Expired clicks are removed before the click list is read, so they are never
					// sent to a host.
					cleanExpireClicks();
					int cbType = unitSetting.getCbType();
					if (cbType == 1) {
						if (rewardListener != null)
							rewardListener.responseRewardInfo(null);
					} else {
						// isClickAllowed records the current time when it returns true, so the
						// throttle window starts even if no clicks are found afterwards.
						if (isClickAllowed() && context != null && !TextUtils.isEmpty(userId)) {
							List<OfferWallClick> clicks = OfferWallClickDao.getInstance().getOfferWallClickList(unitId);
							Map<String, List<String>> hostClickMap = new HashMap<String, List<String>>();
							if (clicks != null && clicks.size() > 0) {
								// Grouping example: clicks (h1,a), (h2,b), (h1,c) give {h1:[a,c],
								// h2:[b]}, which means two requests.
								for (int i = 0; i < clicks.size(); i++) {
									OfferWallClick click = clicks.get(i);
									String host = click.getHost();
									String clickId = click.getClickId();

									if (hostClickMap.containsKey(host)) {
										List<String> list = hostClickMap.get(host);
										list.add(clickId);
									} else {
										List<String> list = new ArrayList<String>();
										list.add(clickId);
										hostClickMap.put(host, list);
									}
								} // end for

								if (hostClickMap != null && hostClickMap.size() > 0) {
									rewardInfos = new ArrayList<OfferWallRewardInfo>();

									// Set before any request goes out, so a reply that comes back
									// quickly is counted against the full total.
									pendingRewardRequests = hostClickMap.size();
									// 发起多次请求
									for (Map.Entry<String, List<String>> entry : hostClickMap.entrySet()) {
										String host = entry.getKey();
										List<String> clickIds = entry.getValue();

										requestRewardsForHost(host, clickIds);
									}
								}

							} // end if
						}

					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET to host + "/getReward" with the user id Base64-encoded and the click ids joined
	 * by commas; for example [a,c] becomes "a,c". Each request ends in exactly one call to
	 * onRewardRequestDone.
	 */
	private void requestRewardsForHost(String host, List<String> clickIds) {
		HttpClient httpClient = new HttpClient(context);
		CommonRequestParams params = new CommonRequestParams();
		if (!TextUtils.isEmpty(userId)) {
			params.add("user_id", CommonBase64Util.newBase64Encode(userId) );
		}

		if (clickIds != null && clickIds.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < clickIds.size(); i++) {
				if (i == clickIds.size() - 1) {
					sb.append(clickIds.get(i));
				} else {
					sb.append(clickIds.get(i) + ",");
				}
			}
			params.add("click_ids", sb.toString());
		}
		httpClient.get(host + "/getReward", params, new CommonJSONArrayResponseHandler() {

			@Override
			public void onSuccess(Header[] header, Object response) {
				parseRewards(header, (JSONArray) response);
			}

			public void parseRewards(Header[] header, JSONArray rewardsJSON) {
				try {
					// Every reply is counted once, after the try, whether it holds rewards, none or
					// malformed data.
					if (rewardsJSON != null && rewardsJSON.length() > 0) {
						for (int i = 0; i < rewardsJSON.length(); i++) {
							JSONObject jsonObject = rewardsJSON.getJSONObject(i);
							// The opt getters give 0 or "" for missing fields, so an incomplete
							// item still produces a reward entry.
							int amount = jsonObject.optInt("reward_amount");
							String reward_name = jsonObject.optString("reward_name");
							String click_id = jsonObject.optString("click_id");
							int campId = jsonObject.optInt("campaign_id");
							
							// Runs on a new thread for each reward item, so database writes are
							// not waited on before the listener is notified.
							updateInstallStatus2(campId+"", click_id);
							
							OfferWallRewardInfo rewardInfo = new OfferWallRewardInfo(reward_name, amount);
							rewardInfos.add(rewardInfo);
							
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				onRewardRequestDone();
			}

			@Override
			public void onFailed(int state) {
				// Failed requests count too, so one unreachable host still lets the round finish.
				onRewardRequestDone();
			}
		});
	}

	/**
	 * Synchronized because replies from several hosts may arrive on different threads. Listeners
	 * are notified only when every host has answered and at least one reward was collected; the
	 * counters start again either way.
	 */
	public synchronized void onRewardRequestDone() {
		completedRewardRequests++;

		// Example with 2 hosts: the first reply brings completed to 1, so nothing happens. The
		// second brings it to 2, which equals pending, so both counters reset and the listener
		// gets the collected rewards if any exist.
		if (completedRewardRequests == pendingRewardRequests) {
			completedRewardRequests = 0;
			pendingRewardRequests = 0;
			if (rewardListener != null) {
				if (rewardInfos != null && rewardInfos.size() > 0) {
					rewardListener.responseRewardInfo(rewardInfos);
				}

			}
		}
	}

	/*
	 * 清除过期点击
	 */
	private void cleanExpireClicks() {
		if (OfferWallClickDao.getInstance() != null) {
			if (unitSetting != null) {
				// The unit setting's value is taken as seconds and turned into milliseconds; for
				// example, 3600 becomes 3,600,000 ms.
				long timeout = unitSetting.getClct() * 1000L;
				CommonLogUtil.i(logTag, "开始删除 超时的campaign click ");
				OfferWallClickDao.getInstance().cleanExpireClickId(timeout, unitId);
			}

		}
	}

	
	/**
	 * Runs on the main handler when the load takes longer than 30 s. Setting loader to null makes
	 * it report at most once.
	 */
	public class LoadTimeoutTask implements Runnable{

		private OfferWallLoader loader;
		
		public LoadTimeoutTask(OfferWallLoader loader) {
			this.loader = loader;
		}
		
		@Override
		public void run() {
			try {
				CommonLogUtil.e(logTag, "CommonCancelTimeTask");
				if (loader != null) {
					notifyLoadFail("load timeout");
					loader.setLoadListener(null);
					loader = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the loader's result. Success or failure removes the pending timeout so that the two
	 * outcomes do not both reach the listener.
	 */
	public class InnerLoadListener implements LoadListener2 {

		private OfferWallLoader loader;
		
		private LoadTimeoutTask timeoutTask;
		
		public InnerLoadListener(OfferWallLoader loader, LoadTimeoutTask task) {
			this.loader = loader;
			this.timeoutTask = task;
		}
		
		@Override
		public void onLoadSuccess() {
			try {
				if(timeoutTask != null) {
					if (handler != null) {
						// On success the loader keeps this listener attached; only failure and
						// timeout detach it.
						handler.removeCallbacks(timeoutTask);
					}
					
					if (offerWallListener != null) {
						notifyLoadSuccess();
					}
					CommonLogUtil.e(logTag, "LoadOfferWallInnerListener onOfferWallLoadSuccess remove task ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoadFail(String error) {
			try {
				if (loader != null) {
					loader.setLoadListener(null);
					loader = null;
				}
				
				if(timeoutTask != null) {
					CommonLogUtil.e(logTag, "LoadOfferWallInnerListener onOfferWallLoadFail remove task");
					if (handler != null) {
						handler.removeCallbacks(timeoutTask);
					}
				
					notifyLoadFail(error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Fire-and-forget: a new thread marks the campaign's clicks for this unit in the click DAO.
	 */
	public void updateInstallStatus2(final String campId, final String clickId) {
		new Thread() {
			public void run() {
				OfferWallClickDao.getInstance().updateInstallStatus(campId, unitId);

			}
		}.start();

	}

	/**
	 * 判断是否可以点击
	 * 
	 * @return true 可点击、 false不可点击
	 */
	public boolean isClickAllowed() {
		try {
			if (!TextUtils.isEmpty(unitId) && context != null) {
				String appid = MVSDKContext.getInstance().getAppId();
				UnitSetting unitSetting = SettingManager.getInstance().getUnitSetting(appid, unitId);
				if (unitSetting == null) {
					unitSetting = UnitSetting.getDefaulOfferWallUnitSetting(unitId);
				}

				// The stored value is cast to Long, so it must have been saved as a long. A
				// different type throws, is caught, and the method returns false.
				long clcqLast = (Long) SharedPreferencesUtils.getParam(context, "clcq", 0L);
				long currentTime = System.currentTimeMillis();
				long lastValidTime = clcqLast + (unitSetting.getClcq() * 1000L);
				if (lastValidTime > currentTime) {
					return false;
				}
				SharedPreferencesUtils.setParam(context, "clcq", currentTime);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Gives the offer-wall activity a way to report back. Each event becomes a handler message, so
	 * the OfferWallListener always runs on the main thread.
	 */
	public class ActivityCallback {
		public void onShowFail(String message) {
			try {
				notifyShowFail(message);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onShowSuccess() {
			try {
				notifyShowSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onClose() {
			try {
				if (null != handler) {
					handler.sendEmptyMessage(6);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onReward(String rewardName, int rewardAmount) {
			try {
				CommonLogUtil.e(logTag, "rewardName:" + rewardName + " rewardAmount:" + rewardAmount);
				Message msg = Message.obtain();
				msg.what = 7;
				msg.arg1 = rewardAmount;
				msg.obj = rewardName;
				if (handler != null)
					handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public void onAdClick() {
			try {
				if (null != handler) {
					handler.sendEmptyMessage(5);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
