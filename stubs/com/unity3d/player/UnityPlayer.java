/*
 * Stand-in for the Unity engine's UnityPlayer (not served here): the activity Unity runs in, and
 * UnitySendMessage, which keeps and prints each message a plug-in sends to a game object.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "object.method: message", oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Unity delivers this to the method of the named game object; this stub only records and
     * prints it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        System.out.println("Unity <- " + line);
    }
}
