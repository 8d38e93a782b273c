package androidx.work;

import android.content.Context;

/** Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses. */
public abstract class ListenableWorker {
    private final WorkerParameters params;

    public ListenableWorker(Context context, WorkerParameters params) {
        // Drops the context, which WorkManager keeps for getApplicationContext.
        this.params = params;
    }

    public final Data getInputData() {
        return params.inputData;
    }

    public static class Result {
        public static Result success() {
            return new Result();
        }
    }
}
