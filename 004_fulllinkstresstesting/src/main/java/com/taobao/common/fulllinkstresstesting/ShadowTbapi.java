/*
 * Holds a shadow gateway URL from the Diamond config service. Class loading registers a listener
 * and reads the current value once, falling back to a built-in default. Later non-blank pushes
 * replace the volatile URL_VALUE, which StressTestingUtil.getShadowTbapiUrl returns.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.eagleeye.EagleEye;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 影子tbapi的 url
 */
public class ShadowTbapi {

    /**
     * Declared before URL_VALUE, so it is set when initValue registers it. A blank push keeps the
     * current URL; any non-blank push is stored trimmed with no format check.
     */
    private static ManagerListener listener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String configInfo) {
            if (configInfo == null || StringUtils.isBlank(configInfo)) {
                return;
            }
            try {
                URL_VALUE = configInfo.trim();
            } catch (Exception e) {
                EagleEye.selfLog("[StressTest] ShadowTbapi url parse error!", e);
            }
        }
    };

    /**
     * 影子tbapi的 url
     */
    public static volatile String URL_VALUE = initValue();

    private static final String DATA_ID = "com.taobao.csp.shadowtbapi.url";

    private static final String GROUP = "shadowtbapi";

    /**
     * Returned on every fallback path, so URL_VALUE is never null after class loading.
     */
    private static final String DEFAULT_REAL_URL = "https://tbapi.alipay.com/gateway.do";

    private static String initValue() {
        String config = null;
        try {
            Diamond.addListener(DATA_ID, GROUP, listener);
            config = Diamond.getConfig(DATA_ID, GROUP, 5000L);
        } catch (IOException e) {
            // A failed fetch, like a blank config, falls back to the default URL; the listener is
            // already registered, so a later push still sets it.
            EagleEye.selfLog("[StressTest] shadetbapi url error!", e);
            return DEFAULT_REAL_URL;
        }
        // Whitespace-only text counts as absent rather than being stored as an empty URL.
        if (config == null || StringUtils.isBlank(config)) {
            EagleEye.selfLog("[StressTest] shadetbapi url is blank!");
            return DEFAULT_REAL_URL;
        }
        try {
            return config.trim();
        } catch (Exception e) {
            EagleEye.selfLog("[StressTest] shadetbapi url error!", e);
            return DEFAULT_REAL_URL;
        }
    }

}
