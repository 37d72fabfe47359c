package com.taobao.diamond.client;

import com.taobao.diamond.manager.ManagerListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the config-server client, which can't be had here. Configs live in a folder of
 * files, {@code <folder>/<group>/<dataId>}, the folder named by the system property
 * {@value #STORE_DIR_PROPERTY} (default {@code ~/.diamond-standin}), so that a config published by
 * one process is read by another. A publish calls the listeners registered in this JVM.
 */
public class Diamond {

    public static final String STORE_DIR_PROPERTY = "diamond.store.dir";

    private static final Map<String, List<ManagerListener>> LISTENERS = new ConcurrentHashMap<String, List<ManagerListener>>();

    /** The stored content, or null when there is none. */
    public static String getConfig(String dataId, String group, long timeoutMs) throws IOException {
        File file = file(dataId, group);
        if (!file.isFile()) {
            return null;
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    public static void addListener(String dataId, String group, ManagerListener listener) {
        LISTENERS.computeIfAbsent(key(dataId, group), k -> new CopyOnWriteArrayList<ManagerListener>()).add(listener);
    }

    /** Stores the content and tells this JVM's listeners of that data id and group. */
    public static boolean publishSingle(String dataId, String group, final String content) {
        try {
            File file = file(dataId, group);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return false;
        }
        List<ManagerListener> listeners = LISTENERS.get(key(dataId, group));
        if (listeners != null) {
            for (final ManagerListener listener : listeners) {
                if (listener.getExecutor() == null) {
                    listener.receiveConfigInfo(content);
                } else {
                    listener.getExecutor().execute(() -> listener.receiveConfigInfo(content));
                }
            }
        }
        return true;
    }

    private static File file(String dataId, String group) {
        String dir = System.getProperty(STORE_DIR_PROPERTY, System.getProperty("user.home") + File.separator + ".diamond-standin");
        return new File(new File(dir, group), dataId);
    }

    private static String key(String dataId, String group) {
        return group + "/" + dataId;
    }
}
