/*
 * Holds an integer switch read from Diamond when the class loads and kept current by a
 * pushed-config listener; interception counts as on only while the value is exactly 1. Static
 * initializers run top to bottom, so the listener object exists before initValue registers it and
 * fetches the starting value.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.eagleeye.EagleEye;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * 拦截全局开关，值为1时表示开启拦截功能。
 *
 *
 */
public class InterceptGlobalSwitch {
    /**
     * Must stay above SWITCH_VALUE: if moved below, it would still be null when initValue passes
     * it to addListener.
     */
    private static ManagerListener listener = new ManagerListenerAdapter() {
        public void receiveConfigInfo(String configInfo) {
            if (configInfo == null ||StringUtils.isBlank(configInfo)) {
                return;
            }
            try {
                // A non-numeric push throws and is logged, leaving the previous value; any number
                // other than 1, such as 2, turns interception off.
                SWITCH_VALUE = Integer.parseInt(configInfo.trim());
                System.out.println("switch update in listener:" + configInfo);
            } catch (Exception e) {
                EagleEye.selfLog("[StressTest] Intercept global switch parse error!",e);
            }
        }
    };
    /**
     * volatile so a value written on the listener's thread is seen by every caller of
     * globalEnable.
     */
    public static  volatile int SWITCH_VALUE = initValue();
    public static final String DATA_ID = "com.taobao.moses.switch.intercept_yace";
    public static final String GROUP = "DEFAULT_GROUP";

    public static  boolean globalEnable() {
        return 1 == SWITCH_VALUE;
    }

    /**
     * Any failure yields 0, which leaves interception off. The listener is registered before
     * getConfig, so a later push still reaches it.
     */
    private static int initValue() {
        String diamondValue = null;
        try {
            Diamond.addListener(DATA_ID, GROUP, listener);
            diamondValue = Diamond.getConfig(DATA_ID, GROUP, 5000L);
        } catch (IOException e) {
            EagleEye.selfLog("[StressTest] Intercept global switch error!",e);
            return 0;
        }
        if (diamondValue == null || StringUtils.isBlank(diamondValue)) {
            EagleEye.selfLog("[StressTest] Intercept global switch is blank!");
            return 0;
        }
        try {
            return Integer.parseInt(diamondValue.trim());
        } catch (Exception e) {
            EagleEye.selfLog("[StressTest] Intercept global switch error!",e);
            return 0;
        }
    }
}
