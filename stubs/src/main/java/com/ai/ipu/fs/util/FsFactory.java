package com.ai.ipu.fs.util;

import com.ai.ipu.fs.cache.IFsCache;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IPU framework's cache factory. The cache servers can't be had here: each kind
 * gets one in-process store, the same instance for the same kind.
 */
public class FsFactory {

    private static final Map<IFsCache.CacheServerType, IFsCache> CACHES = new EnumMap<IFsCache.CacheServerType, IFsCache>(IFsCache.CacheServerType.class);

    public static synchronized IFsCache getFsCache(IFsCache.CacheServerType type) {
        IFsCache cache = CACHES.get(type);
        if (cache == null) {
            cache = new MemoryFsCache();
            CACHES.put(type, cache);
        }
        return cache;
    }

    private static class MemoryFsCache implements IFsCache {
        private final Map<String, Object> store = new ConcurrentHashMap<String, Object>();

        public Object get(String key) {
            return store.get(key);
        }

        public boolean keyExists(String key) {
            return store.containsKey(key);
        }

        public boolean put(String key, Object value) {
            store.put(key, value);
            return true;
        }

        public boolean remove(String key) {
            return store.remove(key) != null;
        }
    }
}
