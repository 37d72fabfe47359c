/*
 * Tracks whether this process runs in the stress-test environment, from a Diamond flag read once
 * at class load and then updated by a listener instance of this same class. needIntercept and
 * needStart combine that flag with JVM system properties, and needIntercept also with the global
 * interception switch and the all-test-flow check.
 */
package com.taobao.common.fulllinkstresstesting;

import com.taobao.diamond.client.Diamond;
import com.taobao.diamond.manager.ManagerListenerAdapter;

import java.io.IOException;

/**
 * <p/>
 * 生产环境细分工具，提供三种能力：判断是否压测环境；是否需要拦截；是否启动特定服务(MetaQ/DTS/Jingwei)。
 *
 *
 */
public class SplitEnvUtil extends ManagerListenerAdapter {
    private static final String DATA_ID="com.taobao.moses.env_yace";
    private static final String GROUP="DEFAULT_GROUP";
    private static volatile Boolean isYaceEnv = false;
    static {
        try {
            String configInfo= Diamond.getConfig(DATA_ID, GROUP, 5000L);
            // Only "1" after trimming counts, so " 1 " sets the flag while "01" or "true" do not.
            if(null!=configInfo&&configInfo.trim().equals("1")){
                isYaceEnv=true;
            }else{
                isYaceEnv =false;
            }
            System.out.println("current env is yace: " + isYaceEnv);
        } catch (IOException e) {
            System.out.println("get yace env from diamond failed. DataId is "+DATA_ID);
        }
        Diamond.addListener(DATA_ID, GROUP, new SplitEnvUtil());
        
    }
    @Override
    public void receiveConfigInfo(String configInfo) {
        System.out.println("in listener data update:"+configInfo);
        // Unlike the interception switch, a null or blank push is not ignored here; it turns the
        // flag off.
        if(null!=configInfo&&configInfo.trim().equals("1")){
            isYaceEnv=true;
        }else{
            isYaceEnv =false;
        }
    }
    public static boolean isYaceEnv(){
        return isYaceEnv;
    }
    /**
     * 是否需要拦截
     *
     * @return 需要拦截时返回true
     */
    public static boolean needIntercept() {
        // All four must hold, checked left to right with short-circuit; the property must be
        // exactly "1", so an unset interceptionAllowed_yace disables interception.
        return isYaceEnv() && InterceptGlobalSwitch.globalEnable()&&!StressTestingUtil.isTestFlowAll()&&"1".equals(System.getProperty("interceptionAllowed_yace"));
    }
    /**
     * 是否启动Metaq
     *
     * @return 需要启动时返回true
     */
    public static boolean needStartMetaq() {
        return needStart(SplitType.METAQ);
    }

    /**
     * 是否启动DTS
     *
     * @return 需要启动时返回true
     */
    public static  boolean needStartDTS() {
        return needStart(SplitType.DTS);
    }


    /**
     * 是否需要启动
     *
     * @param type 中间件类型
     * @return 需要启动时返回true
     */
    public static  boolean needStart(SplitType type) {
        System.out.println("decide whether to start. Type is: "+type);
        if (isYaceEnv()) {//压测环境
            String unStart=null;
            //在开关中表明不需要启动
            if(SplitType.METAQ == type){
                unStart=System.getProperty("unStartMetaq_yace");
            }else if(SplitType.DTS == type){
                unStart=System.getProperty("unStartDTS_yace");
            }else if(SplitType.JINGWEI == type){
                unStart=System.getProperty("unStartJingwei_yace");
            }

            // Types other than METAQ, DTS and JINGWEI leave unStart null and so always start; with
            // -DunStartMetaq_yace=1 METAQ is held back here, yet still starts outside the
            // stress-test environment.
            if("1".equals(unStart)){
                return false;
            }
        }
        return true;
    }

}
