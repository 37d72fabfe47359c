package com.taobao.common.stable;

/**
 * <p/>
 * SPH ：SPH Switch
 * <p/>
 * CTSPH : Count Type SPH 统计型SPH
 * <p/>
 * STSPH : Switch SPH 开关型SPH,有2个状态，on ，off
 */
public interface Sph {

    boolean entry();

    boolean release();

}
