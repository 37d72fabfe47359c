/*
 * Holds an admin server's IP and port and converts them to and from a JSON object with
 * adminServerIp and port keys via org.json. marshall ignores null or malformed input and leaves
 * the fields unchanged. unmarshall always writes the port but writes the IP only when it is set.
 * equals and hashCode compare both fields.
 */
package com.taobao.common.category.model;

import com.taobao.common.category.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminServerZNode implements Marshallable {

    private static final long serialVersionUID = -3549885479965210165L;

    private int port;
    private String adminServerIp;

    @Override
    public void marshall(String adminServerNodeValue) {
        if (null == adminServerNodeValue) {
            return;
        }

        try {
            // Invalid JSON throws JSONException here, caught below, so neither field changes.
            JSONObject jsonObject = new JSONObject(adminServerNodeValue);

            adminServerIp = JsonUtil.getStringFromJsonObject(jsonObject, "adminServerIp");
            try {
                // Read after the IP, so a missing or non-integer port keeps the earlier port while
                // the IP has already been updated.
                port = JsonUtil.getIntFromJsonObject(jsonObject, "port");
            } catch (Exception e) {
                // do nothing
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String unmarshall() {
        JSONObject json = new JSONObject();
        try {
            if (null != adminServerIp) {
                json.put("adminServerIp", adminServerIp);
            }
            // The port is written even at its default of 0, so the output always has a port key.
            json.put("port", port);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @param port
     *            the port to set
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @return the adminServerIp
     */
    public String getAdminServerIp() {
        return adminServerIp;
    }

    /**
     * @param adminServerIp
     *            the adminServerIp to set
     */
    public void setAdminServerIp(String adminServerIp) {
        this.adminServerIp = adminServerIp;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the usual prime 31 scheme over the same two fields that equals compares.
        result = prime * result + ((adminServerIp == null) ? 0 : adminServerIp.hashCode());
        result = prime * result + port;
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AdminServerZNode other = (AdminServerZNode) obj;
        if (adminServerIp == null) {
            if (other.adminServerIp != null) {
                return false;
            }
        }
        else if (!adminServerIp.equals(other.adminServerIp)) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        return true;
    }
    

}
