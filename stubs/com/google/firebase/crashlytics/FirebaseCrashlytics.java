// Stand-in for Firebase Crashlytics, which no registry here serves: it keeps the log lines and custom
// keys it is given and counts the requests to send reports; nothing leaves the machine.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> logs = new ArrayList<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private int sendRequests;

    /**
     * Always gives the one instance, even with no Firebase app set up, where Firebase Crashlytics
     * throws IllegalStateException.
     */
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void sendUnsentReports() {
        sendRequests++;
    }
}
