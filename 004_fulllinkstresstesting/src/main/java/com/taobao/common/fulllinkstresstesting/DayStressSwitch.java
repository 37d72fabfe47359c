/*
 * Holds one process-wide integer switch read from the Diamond config service. Class loading
 * registers a listener and fetches the current value once. Later pushes overwrite the volatile
 * field, which StressTestingUtil.isUseTestGroup reads without locking.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.eagleeye.EagleEye;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 日常压测开关
 */
public class DayStressSwitch {
    
    /**
     * Declared before SWITCH_VALUE, so it is already set when initValue registers it during static
     * initialisation. A blank push or a non-integer value leaves the current switch unchanged.
     */
    private static ManagerListener listener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String configInfo) {
            if (configInfo == null || StringUtils.isBlank(configInfo)) {
                return;
            }
            try {
                SWITCH_VALUE = Integer.parseInt(configInfo.trim());
            } catch (Exception e) {
                EagleEye.selfLog("[StressTest] switch parse error!", e);
            }
        }
    };
    
    /**
     * 压测总开关(0-关闭，1-开启)
     */
    public static volatile int SWITCH_VALUE = initValue();
    
    public static final String DATA_ID = "com.taobao.wagbridge.switch.split_yace";
    public static final String GROUP = "DEFAULT_GROUP";
    
    /**
     * A fetch error, blank text or a non-integer each yield 0, so the switch starts off unless the
     * config parses.
     */
    private static int initValue() {
        String config = null;
        try {
            Diamond.addListener(DATA_ID, GROUP, listener);
            config = Diamond.getConfig(DATA_ID, GROUP, 5000L);
        } catch (IOException e) {
            EagleEye.selfLog("[StressTest] switch error!", e);
            return 0;
        }
        if (config == null || StringUtils.isBlank(config)) {
            EagleEye.selfLog("[StressTest] switch is blank!");
            return 0;
        }
        try {
            return Integer.parseInt(config.trim());
        } catch (Exception e) {
            EagleEye.selfLog("[StressTest] switch error!", e);
            return 0;
        }
    }
    
}
