/*
 * Pairs a property object with a value object and can link upward, because the property's
 * getParent returns another property-value. getPath follows that chain and joins each pair's key.
 * getKey reads ids from the linked objects, not from the separate propertyId and valueId fields.
 * The children list is created on demand by addChild.
 */
package com.taobao.common.category.dal.dataobject.maket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

@SuppressWarnings("all")
public class PropertyValueDO implements Serializable {

    private static final long serialVersionUID = 8262663304100596769L;

    protected int id;

    protected PropertyDO property;

    private int propertyId;

    private int valueId;

    protected ValueDO value;

    protected boolean leaf = true;

    protected List<PropertyDO> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PropertyDO getProperty() {
        return property;
    }

    public void setProperty(PropertyDO property) {
        this.property = property;
    }

    public ValueDO getValue() {
        return value;
    }

    public void setValue(ValueDO value) {
        this.value = value;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public List<PropertyDO> getChildren() {
        return children;
    }

    public void setChildren(List<PropertyDO> children) {
        this.children = children;
    }

    /**
     * The list is created on the first add, so getChildren returns null until a child is added or
     * a list is set.
     */
    public void addChild(PropertyDO propertyDO) {
        if (children == null) {
            children = new ArrayList();
        }
        children.add(propertyDO);
    }

    @Override
    public String toString() {
        return ReflectionToStringBuilder.reflectionToString(this);
    }

    public String getPath() {
        return getPath(this, 1);
    }

    /**
     * Produces "propertyId:valueId" from the linked objects, e.g. property 20000 and value 3 give
     * "20000:3". Throws NullPointerException if either object is unset.
     */
    public String getKey() {
        return property.getId() + ":" + value.getId();
    }

    /**
     * Recursion emits ancestors first, so a chain A, then B, then this C gives "A;B;C". Once layer
     * passes 5, the current key is returned alone, which caps a path at six keys and stops a
     * cyclic parent chain.
     */
    private String getPath(PropertyValueDO propertyValue, int layer) {
        // 预防造成死循环的错误配置
        if (layer > 5) {
            return propertyValue.getKey();
        } else {
            PropertyValueDO parent = propertyValue.getProperty().getParent();
            if (parent != null) {
                return getPath(parent, layer + 1) + ';' + propertyValue.getKey();
            } else {
                return propertyValue.getKey();
            }
        }
    }

    public int getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }
}
