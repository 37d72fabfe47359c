package com.taobao.diamond.client;

import com.taobao.diamond.manager.ManagerListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the config-server client, which can't be had here. Configs live in a folder of
 * files, {@code <folder>/<group>/<dataId>}, the folder named by the system property
 * {@value #STORE_DIR_PROPERTY} (default {@code ~/.diamond-standin}), so that a config published by
 * one process is read by another. A publish calls this JVM's listeners at once; a daemon thread
 * checks the watched files about once a second and calls the listeners of a file that another
 * process changed. Each change reaches each listener once.
 */
public class Diamond {

    public static final String STORE_DIR_PROPERTY = "diamond.store.dir";

    /** The listeners of one data id and group, with the content they were last told of. */
    private static final class Watch {
        final File file;
        final List<ManagerListener> listeners = new CopyOnWriteArrayList<ManagerListener>();
        String content;

        Watch(File file) {
            this.file = file;
            this.content = read(file);
        }
    }

    private static final Map<String, Watch> WATCHES = new ConcurrentHashMap<String, Watch>();

    private static Thread watcher;

    /** The stored content, or null when there is none or it can't be read. */
    public static String getConfig(String dataId, String group, long timeoutMs) throws IOException {
        return read(file(dataId, group));
    }

    public static synchronized void addListener(String dataId, String group, ManagerListener listener) {
        WATCHES.computeIfAbsent(key(dataId, group), k -> new Watch(file(dataId, group))).listeners.add(listener);
        if (watcher == null) {
            watcher = new Thread(Diamond::watch, "diamond-standin-watch");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** Stores the content and tells this JVM's listeners of that data id and group. */
    public static boolean publishSingle(String dataId, String group, final String content) {
        Watch watch;
        synchronized (Diamond.class) {
            try {
                File file = file(dataId, group);
                file.getParentFile().mkdirs();
                // written whole, then moved in place, so that a watching process never reads half of it
                Path part = Files.createTempFile(file.getParentFile().toPath(), "publish", ".part");
                Files.write(part, content.getBytes(StandardCharsets.UTF_8));
                Files.move(part, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                return false;
            }
            watch = WATCHES.get(key(dataId, group));
            if (watch == null) {
                return true;
            }
            watch.content = content;
        }
        tell(watch, content);
        return true;
    }

    private static void watch() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            for (Watch watch : WATCHES.values()) {
                String content;
                synchronized (Diamond.class) {
                    content = read(watch.file);
                    if (content == null || content.equals(watch.content)) {
                        continue;
                    }
                    watch.content = content;
                }
                tell(watch, content);
            }
        }
    }

    private static void tell(Watch watch, final String content) {
        for (final ManagerListener listener : watch.listeners) {
            if (listener.getExecutor() == null) {
                listener.receiveConfigInfo(content);
            } else {
                listener.getExecutor().execute(() -> listener.receiveConfigInfo(content));
            }
        }
    }

    /** The file's content, or null when it is missing or can't be read. */
    private static String read(File file) {
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static File file(String dataId, String group) {
        String dir = System.getProperty(STORE_DIR_PROPERTY, System.getProperty("user.home") + File.separator + ".diamond-standin");
        return new File(new File(dir, group), dataId);
    }

    private static String key(String dataId, String group) {
        return group + "/" + dataId;
    }
}
