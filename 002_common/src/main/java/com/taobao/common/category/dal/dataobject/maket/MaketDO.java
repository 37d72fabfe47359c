/*
 * Holds three lookup tables keyed by integer id: properties, values, and, per property id, a map
 * from string key to property-value pairs. The setters store the given maps by reference, and
 * getPropertyValue reads the third table directly.
 */
package com.taobao.common.category.dal.dataobject.maket;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("all")
public class MaketDO implements Serializable {

    private static final long serialVersionUID = 3640837638371232049L;

    private Map<Integer, PropertyDO> maketProperties;

    private Map<Integer, ValueDO> maketValues;

    private Map<Integer, Map<String, PropertyValueDO>> maketPropertyValues;

    public Map<Integer, PropertyDO> getMaketProperties() {
        return maketProperties;
    }

    public void setMaketProperties(Map<Integer, PropertyDO> maketProperties) {
        this.maketProperties = maketProperties;
    }

    public Map<Integer, ValueDO> getMaketValues() {
        return maketValues;
    }

    public void setMaketValues(Map<Integer, ValueDO> maketValues) {
        this.maketValues = maketValues;
    }

    public Map<Integer, Map<String, PropertyValueDO>> getMaketPropertyValues() {
        return maketPropertyValues;
    }

    public void setMaketPropertyValues(Map<Integer, Map<String, PropertyValueDO>> maketPropertyValues) {
        this.maketPropertyValues = maketPropertyValues;
    }

    /**
     * Throws NullPointerException if setMaketPropertyValues was never called, and returns null for
     * a property id that has no entry.
     */
    public Map<String, PropertyValueDO> getPropertyValue(int propertyId) {
        return maketPropertyValues.get(propertyId);
    }
}
