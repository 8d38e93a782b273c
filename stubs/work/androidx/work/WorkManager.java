package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for AndroidX WorkManager, which no registry here serves: only what SBLogWorker uses.
 * enqueue builds each worker with the context and its input data and runs doWork() on a background
 * thread once a network is connected; work that waits for one runs at the next enqueue that finds it.
 */
public class WorkManager {
    private static WorkManager instance;
    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<OneTimeWorkRequest> waiting = new ArrayList<>();

    private WorkManager(Context context) {
        this.context = context;
    }

    /** The host calls this once, as the real library does at app start. */
    public static void initialize(Context context) {
        instance = new WorkManager(context.getApplicationContext());
    }

    public static WorkManager getInstance() {
        // Gives null before initialize, where WorkManager throws IllegalStateException.
        return instance;
    }

    /**
     * Returns nothing instead of WorkManager's Operation, and waits for a network whatever the
     * request's constraints.
     */
    public synchronized void enqueue(OneTimeWorkRequest request) {
        waiting.add(request);
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            for (OneTimeWorkRequest next : waiting) {
                executor.execute(() -> run(next));
            }
            waiting.clear();
        }
    }

    private void run(OneTimeWorkRequest request) {
        try {
            ((Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.inputData))).doWork();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
