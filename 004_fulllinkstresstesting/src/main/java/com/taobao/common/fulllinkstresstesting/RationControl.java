/*
 * Keeps a map from key to RatioMember, built from a Diamond config string, and uses it to decide
 * by chance whether a stress-test request for a key is dropped. initValue and the listener parse
 * the text the same way. Each new map is put into the volatile field in one assignment, so
 * missRation sees either the old map or the new one, never a half-built one.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.eagleeye.EagleEye;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 百分比缩放控制类
 */
public class RationControl {
    /**
     * Must be declared before RATIO_CONTROL, so it is non-null when initValue registers it. A
     * blank push keeps the current map.
     */
    private static ManagerListener listener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String configInfo) {
            if (configInfo == null || StringUtils.isBlank(configInfo)) {
                EagleEye.selfLog("[StressTest] ratio control is blank!");
                return;
            }
            try {
                Map<String, RatioMember> map = new HashMap<String, RatioMember>();
                // Entries are separated by ';' and each has the form key:percent, so "a:30;b:50"
                // gives a→30 and b→50. A piece without exactly one ':' is skipped silently, a
                // non-integer percent is logged and skipped, and a repeated key keeps its last
                // value.
                String[] split = configInfo.trim().split(";");
                for (String ratioStr : split) {
                    String[] arr = ratioStr.split(":");
                    if (arr.length == 2) {
                        try {
                            String key = arr[0].trim();
                            int ratio = Integer.parseInt(arr[1].trim());
                            map.put(key, new RatioMember(key, ratio));
                        } catch (Exception e) {
                            EagleEye.selfLog("[StressTest] ratio control error:" + ratioStr, e);
                            continue;
                        }
                    }
                }
                EagleEye.selfLog("[StressTest] ratio control parse:" + map);
                RATIO_CONTROL = map;
            } catch (Exception e) {
                EagleEye.selfLog("[StressTest] ratio control error!", e);
            }
        }
    };

    /**
     * 百分比缩放支持
     */
    public static volatile Map<String, RatioMember> RATIO_CONTROL = initValue();

    public static final String DATA_ID = "ratio-control";
    public static final String GROUP = "fulllinkstresstesting";

    /**
     * A fetch error, blank text or a parse failure falls back to an empty map, so missRation then
     * returns false for every key.
     */
    private static Map<String, RatioMember> initValue() {
        String config = null;
        try {
            Diamond.addListener(DATA_ID, GROUP, listener);
            config = Diamond.getConfig(DATA_ID, GROUP, 5000L);
        } catch (IOException e) {
            EagleEye.selfLog("[StressTest] ratio control error!", e);
            return new HashMap<String, RatioMember>();
        }
        if (config == null || StringUtils.isBlank(config)) {
            EagleEye.selfLog("[StressTest] ratio control is blank!");
            return new HashMap<String, RatioMember>();
        }
        try {
            Map<String, RatioMember> map = new HashMap<String, RatioMember>();
            String[] split = config.trim().split(";");
            for (String ratioStr : split) {
                String[] arr = ratioStr.split(":");
                if (arr.length == 2) {
                    try {
                        String key = arr[0].trim();
                        int ratio = Integer.parseInt(arr[1].trim());
                        map.put(key, new RatioMember(key, ratio));
                    } catch (Exception e) {
                        EagleEye.selfLog("[StressTest] ratio control error:" + ratioStr, e);
                        continue;
                    }
                }
            }
            EagleEye.selfLog("[StressTest] ratio control parse:" + map);
            return map;
        } catch (Exception e) {
            EagleEye.selfLog("[StressTest] ratio control error!", e);
            return new HashMap<String, RatioMember>();
        }
    }

    /**
     * 判定是否百分比缩放压测漏单
     *
     * @param key
     * @return
     */
    public static boolean missRation(String key) {
        if (RATIO_CONTROL == null) {
            return false;
        }
        RatioMember member = RATIO_CONTROL.get(key);
        if (member == null) {
            return false;
        }
        // The request drops when the draw reaches the ratio. With ratio 30, draws 30..99 drop,
        // about 70 percent of calls; a ratio of 0 or below drops every call, and 100 or above
        // drops none.
        int random = member.nextValue();
        if (random >= member.getRatio()) {
            return true;
        }
        return false;
    }

}
