/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, with only what the app calls.
 * The real one gets its token from Google Play services on the device, which can't run here:
 * this one makes a token once, keeps it in the app's preferences and answers with it.
 */
package com.google.firebase.messaging;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private final SharedPreferences prefs;

    private FirebaseMessaging(Application application) {
        prefs = application.getSharedPreferences("firebase_messaging", 0);
    }

    public static FirebaseMessaging getInstance() {
        try {
            return new FirebaseMessaging((Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public Task<String> getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
