package androidx.work;

/** Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses. */
public final class WorkerParameters {
    final Data inputData;

    WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }
}
