// Stand-in for Firebase Crashlytics (a crash-report service, not rebuilt here): writes what it is given to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    /** Logs a message. */
    public void c(String message) {
        Log.i(TAG, message);
    }
}
