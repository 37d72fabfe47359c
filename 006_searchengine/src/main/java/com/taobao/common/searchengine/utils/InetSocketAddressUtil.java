/*
 * Builds an "ip:port" key string from a resolved socket address.
 */
package com.taobao.common.searchengine.utils;

import java.net.InetSocketAddress;

public class InetSocketAddressUtil {

  public static String createConnectionKey(InetSocketAddress address) {
    return address.getAddress().getHostAddress() + ":" + address.getPort();
  }
}
