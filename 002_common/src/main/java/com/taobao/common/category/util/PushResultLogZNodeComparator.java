/*
 * Orders push-result log nodes by push time, newest first, with undated nodes placed after all
 * dated ones and compared equal to each other.
 */
package com.taobao.common.category.util;

import com.taobao.common.category.model.PushResultLogZNodePath;

import java.util.Comparator;

public class PushResultLogZNodeComparator implements Comparator<PushResultLogZNodePath> {

    @Override
    public int compare(PushResultLogZNodePath o1, PushResultLogZNodePath o2) {
        // A null push time sorts after every dated node.
        if (o1.getPushTime() == null || o2.getPushTime() == null) {
            return (o1.getPushTime() == null ? 1 : 0) - (o2.getPushTime() == null ? 1 : 0);
        }
        // The operands are reversed to sort in descending order: 2000 before 1000.
        return Long.compare(o2.getPushTime().getTime(), o1.getPushTime().getTime());
    }
}
