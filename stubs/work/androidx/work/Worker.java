package androidx.work;

import android.content.Context;

/** Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses. */
public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public abstract Result doWork();
}
