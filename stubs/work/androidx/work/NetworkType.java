package androidx.work;

/** Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses. */
public enum NetworkType {
    /**
     * WorkManager has more network types; only CONNECTED is here.
     */
    CONNECTED
}
