package androidx.work;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses. */
public final class Data {
    private final Map<String, Object> values;

    private Data(Map<String, Object> values) {
        this.values = values;
    }

    public int getInt(String key, int defaultValue) {
        // A value of another type throws ClassCastException here, unlike WorkManager's Data, which
        // returns the default.
        return (Integer) values.getOrDefault(key, defaultValue);
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    public static final class Builder {
        private final Map<String, Object> values = new HashMap<>();

        public Builder putString(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            values.put(key, value);
            return this;
        }

        public Data build() {
            return new Data(new HashMap<>(values));
        }
    }
}
