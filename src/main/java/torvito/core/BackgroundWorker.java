package torvito.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a screen's named tasks off the main thread and hands each Result back on the main thread.
 * Also keeps the screen's backends (and adapters) in a store that outlives the Activity object,
 * keyed by the Activity's class, so a recreated screen finds them again.
 */
public class BackgroundWorker {

    public interface Callbacks {
        Result runTask(String task, Bundle params);

        void onTaskFinished(String task, Result result);
    }

    private static final Map<String, Object> store = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundWorker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Activity activity;

    public BackgroundWorker(Activity activity) {
        this.activity = activity;
    }

    private String storeKey(String key) {
        return (activity != null ? activity.getClass().getName() : "") + "/" + key;
    }

    public Object getBackend(String key) {
        synchronized (store) {
            return store.get(storeKey(key));
        }
    }

    public void putBackend(String key, Object backend) {
        synchronized (store) {
            store.put(storeKey(key), backend);
        }
    }

    public void removeBackend(String key) {
        synchronized (store) {
            store.remove(storeKey(key));
        }
    }

    /**
     * Calls callbacks.runTask(task, params) on a worker thread, then callbacks.onTaskFinished on
     * the main thread, unless the Activity has been destroyed by then.
     */
    public void execute(final String task, final Bundle params, final Callbacks callbacks) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result result;
                try {
                    result = callbacks.runTask(task, params);
                } catch (RuntimeException e) {
                    Log.e("BackgroundWorker", "task " + task + " failed", e);
                    result = new Result(Error.DATA);
                }

                final Result finished = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity != null && activity.isDestroyed()) {
                            return;
                        }
                        callbacks.onTaskFinished(task, finished);
                    }
                });
            }
        });
    }
}
