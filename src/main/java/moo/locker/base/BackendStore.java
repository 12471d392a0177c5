package moo.locker.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Backends kept by key for the life of the process, so a recreated lock screen finds the one it
 * made before.
 */
public class BackendStore {
    private static final Map<String, Object> backends = new HashMap<>();

    /**
     * The store is process-wide; the context names the process it belongs to.
     */
    public BackendStore(Context context) {
    }

    public Object get(String key) {
        synchronized (backends) {
            return backends.get(key);
        }
    }

    public void put(String key, Object backend) {
        synchronized (backends) {
            backends.put(key, backend);
        }
    }
}
