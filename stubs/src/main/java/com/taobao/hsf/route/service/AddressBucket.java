package com.taobao.hsf.route.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RPC framework's addresses of one service.
 */
public class AddressBucket {

    private final List<String> availableAddresses = new ArrayList<String>();
    private final List<String> invalidAddresses = new ArrayList<String>();

    public List<String> getAvailableAddresses() {
        return availableAddresses;
    }

    public List<String> getInvalidAddresses() {
        return invalidAddresses;
    }
}
