package com.taobao.hsf.route.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RPC framework's address service: one address bucket per service name.
 */
public class AddressService {

    /** The pool of every service's addresses. */
    public static class ServiceAddressPool {
        private final Map<String, AddressBucket> buckets = new ConcurrentHashMap<String, AddressBucket>();

        public AddressBucket getAddressBucket(String uniqueName) {
            return buckets.computeIfAbsent(uniqueName, k -> new AddressBucket());
        }
    }

    private final ServiceAddressPool pool = new ServiceAddressPool();

    public ServiceAddressPool getServiceAddressPool() {
        return pool;
    }
}
