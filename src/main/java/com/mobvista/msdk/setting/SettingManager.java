package com.mobvista.msdk.setting;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the settings the ad server gave, per app and unit.
 */
public class SettingManager {

	/**
	 * Created lazily under the class lock. Every map access is synchronized as well, because
	 * HashMap is not thread-safe.
	 */
	private static SettingManager instance;

	private final Map<String, UnitSetting> unitSettings = new HashMap<String, UnitSetting>();

	private final Map<String, Setting> settings = new HashMap<String, Setting>();

	public static synchronized SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	/** Null until the ad server gave the app's setting. */
	public synchronized Setting getSettingByAppId(String appId) {
		return settings.get(appId);
	}

	/** The setting used until the ad server gave one. */
	public Setting getDefaultSetting() {
		// Builds a new object on each call from empty JSON: every flag is 0 and plct is 3600.
		return new Setting(new JSONObject());
	}

	public synchronized void saveSetting(String appId, Setting setting) {
		settings.put(appId, setting);
	}

	/** Null until the ad server gave the unit's setting. */
	public synchronized UnitSetting getUnitSetting(String appId, String unitId) {
		// The key is appId + "_" + unitId, so app "12" with unit "34" is "12_34". It must match
		// the key saveUnitSetting builds.
		return unitSettings.get(appId + "_" + unitId);
	}

	public synchronized void saveUnitSetting(String appId, UnitSetting unitSetting) {
		unitSettings.put(appId + "_" + unitSetting.getUnitId(), unitSetting);
	}
}
