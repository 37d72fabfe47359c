/*
 * Holds a client's node group and converts it to and from a JSON object with a single nodeGroup
 * key via org.json; null input is ignored, and an unset group produces an empty JSON object.
 */
package com.taobao.common.category.model;

import com.taobao.common.category.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientZNode implements Marshallable {

    private static final long serialVersionUID = 746713424689588227L;

    private String nodeGroup;

    @Override
    public void marshall(String clientZNodeValue) {
        // Only null returns here; an empty string still reaches the JSON parser, which throws and
        // is caught below.
        if (null == clientZNodeValue) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(clientZNodeValue);

            nodeGroup = JsonUtil.getStringFromJsonObject(jsonObject, "nodeGroup");
        } catch (JSONException ex) {
            // invalid JSON leaves nodeGroup unchanged
        }
    }

    @Override
    public String unmarshall() {
        JSONObject json = new JSONObject();
        try {
            if (null != nodeGroup) {
                json.put("nodeGroup", nodeGroup);
            }
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * @return the nodeGroup
     */
    public String getNodeGroup() {
        return nodeGroup;
    }

    /**
     * @param nodeGroup
     *            the nodeGroup to set
     */
    public void setNodeGroup(String nodeGroup) {
        this.nodeGroup = nodeGroup;
    }

}
