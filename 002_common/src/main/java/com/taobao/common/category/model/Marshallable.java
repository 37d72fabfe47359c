/*
 * Contract for objects that fill themselves from a string via marshall and render themselves back
 * to one via unmarshall.
 */
package com.taobao.common.category.model;

import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.io.Serializable;

public interface Marshallable extends Serializable {

    public void marshall(String zNodeValue) throws NodeMarshallException;

    public String unmarshall() throws NodeMarshallException;

}
