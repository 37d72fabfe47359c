package com.ai.ipu.fs.cache;

/**
 * Stand-in for the IPU framework's file-system cache interface: the calls the helpers make.
 */
public interface IFsCache {

    /** The kinds of cache server. */
    enum CacheServerType {
        REDIS, MEMCACHE
    }

    Object get(String key) throws Exception;

    boolean keyExists(String key) throws Exception;

    boolean put(String key, Object value) throws Exception;

    boolean remove(String key) throws Exception;
}
