package com.taobao.common.fulllinkstresstesting;

/**
 * 细分危险中间件：Metaq、Notify、Tair、Tddl、Drc、Jingwei、Yugong、Dayu、Configserver、Diamond、 Hsf、Vipserver、EagleEye、Dts、TTD、Txc、Tengine
 *
 */
public enum SplitType {

    /**
     * needStart checks properties only for METAQ, DTS and JINGWEI. Every other constant always
     * starts.
     */
    METAQ, // MetaQ系统
    NOTIFY, // Notify系统
    TAIR, // Tair系统
    TDDL, // Tddl系统
    DRC, // DRC系统
    JINGWEI, // Jingwei系统
    YUGONG, // Yugong系统
    DAYU, // Dayu系统
    CONFIGSERVER, // ConfigServer系统
    DIAMOND, // Diamond系统
    HSF, // Hsf系统
    VIPSERVER, // Vipserver系统
    EAGLEEYE, // EagleEye系统
    DTS, // DTS系统
    TTD, // TTD系统
    TXC, // TXC系统
    TENGINE, // Tengine系统
    TLOG, // Tlog系统
    HBASE,// HBase系统
    JSTORM,// JSTORM系统
    HISTORE,// Histore系统
    ALITOMCAT,// AliTomcat系统
    APP, // 应用
    OTHERS, // 其他
}
