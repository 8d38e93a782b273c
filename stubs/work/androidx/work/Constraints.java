package androidx.work;

/** Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses. */
public final class Constraints {
    /** Every request waits for a connected network, the one constraint SBLogWorker sets. */
    public static final class Builder {
        /**
         * Ignores the network type, unlike WorkManager, which keeps it in the built Constraints.
         */
        public Builder setRequiredNetworkType(NetworkType networkType) {
            return this;
        }

        public Constraints build() {
            return new Constraints();
        }
    }
}
