// Stand-in for the Firebase Analytics library, whose real package hands its work to Google Play
// services, which no machine here has; analytics are not rebuilt: a shared instance that records
// nothing.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
