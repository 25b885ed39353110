package com.priterex.nativeplugins.features.notification;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One local notification, parsed from its saved JSON:
 * {"id": "...", "fireAfterSeconds": 90, "title": "...", "body": "..."}.
 */
public class LocalNotificationInfo {

    public final String id;
    public final float fireAfterSeconds;
    private final JSONObject notificationData;

    public LocalNotificationInfo(String json) throws JSONException {
        notificationData = new JSONObject(json);
        // getString and getDouble throw JSONException when id or fireAfterSeconds is missing or of
        // the wrong type, so a bad saved entry fails construction.
        id = notificationData.getString("id");
        // Read as a double and narrowed to float, so 90 becomes 90.0f.
        fireAfterSeconds = (float) notificationData.getDouble("fireAfterSeconds");
    }

    public JSONObject getNotificationData() {
        return notificationData;
    }
}
