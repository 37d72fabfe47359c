/*
 * Describes a server's status (host name, three availability strings and a push-finished flag) and
 * converts it to and from a JSON object through org.json. marshall skips null or blank input and
 * swallows malformed JSON, so fields keep their values. unmarshall leaves out null strings but
 * always writes isPushFinished, falling back to EMPTY_STRING if rendering fails. equals and
 * hashCode both cover all five fields. The flag defaults to true and is reset to true whenever a
 * parsed payload lacks a readable value for it.
 */
package com.taobao.common.category.model;

import com.taobao.common.category.util.JsonUtil;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import org.json.JSONException;
import org.json.JSONObject;

public class CatServerZNode implements Marshallable {

    private static final long serialVersionUID = -3549885479965210165L;
    /**
     * Returned by unmarshall if turning the JSON object into text throws.
     */
    public final static String EMPTY_STRING = "";
    private String serverHostName;
    private String cpuAvailability;
    private String memoryAvailability;
    private String loadAvailability;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cpuAvailability == null) ? 0 : cpuAvailability.hashCode());
        // Booleans contribute 1231 or 1237, the values Boolean.hashCode uses, so equal flags hash
        // alike.
        result = prime * result + (isPushFinished ? 1231 : 1237);
        result = prime * result + ((loadAvailability == null) ? 0 : loadAvailability.hashCode());
        result = prime * result + ((memoryAvailability == null) ? 0 : memoryAvailability.hashCode());
        result = prime * result + ((serverHostName == null) ? 0 : serverHostName.hashCode());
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
        CatServerZNode other = (CatServerZNode) obj;
        if (cpuAvailability == null) {
            if (other.cpuAvailability != null) {
                return false;
            }
        }
        else if (!cpuAvailability.equals(other.cpuAvailability)) {
            return false;
        }
        if (isPushFinished != other.isPushFinished) {
            return false;
        }
        if (loadAvailability == null) {
            if (other.loadAvailability != null) {
                return false;
            }
        }
        else if (!loadAvailability.equals(other.loadAvailability)) {
            return false;
        }
        if (memoryAvailability == null) {
            if (other.memoryAvailability != null) {
                return false;
            }
        }
        else if (!memoryAvailability.equals(other.memoryAvailability)) {
            return false;
        }
        if (serverHostName == null) {
            if (other.serverHostName != null) {
                return false;
            }
        }
        else if (!serverHostName.equals(other.serverHostName)) {
            return false;
        }
        return true;
    }

    /**
     * True for a new object and again for any parsed payload without a usable isPushFinished
     * value.
     */
    private boolean isPushFinished = true;

    @Override
    public void marshall(String catServerZNodeValue) throws NodeMarshallException {
        if (null == catServerZNodeValue || catServerZNodeValue.trim().isEmpty()) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(catServerZNodeValue);

            // The four strings are set before the flag, so they are updated even when the flag
            // read below fails.
            serverHostName = JsonUtil.getStringFromJsonObject(jsonObject, "serverHostName");
            cpuAvailability = JsonUtil.getStringFromJsonObject(jsonObject, "cpuAvailability");
            memoryAvailability = JsonUtil.getStringFromJsonObject(jsonObject, "memoryAvailability");
            loadAvailability = JsonUtil.getStringFromJsonObject(jsonObject, "loadAvailability");
            try {
                // org.json getBoolean throws when the key is missing or holds neither a boolean
                // nor true/false text; the catch then resets the flag to true instead of keeping
                // its previous value.
                this.isPushFinished = jsonObject.getBoolean("isPushFinished");
            } catch (Exception e) {
                // default value is true;
                this.isPushFinished = true;
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public String unmarshall() throws NodeMarshallException {
        JSONObject json = new JSONObject();
        try {
            // Each string key is written only when non-null, so an unset field is absent from the
            // JSON rather than present as null.
            if (null != serverHostName) {
                json.put("serverHostName", serverHostName);
            }
            if (null != cpuAvailability) {
                json.put("cpuAvailability", cpuAvailability);
            }
            if (null != memoryAvailability) {
                json.put("memoryAvailability", memoryAvailability);
            }
            if (null != loadAvailability) {
                json.put("loadAvailability", loadAvailability);
            }
            // Written unconditionally, so a false flag survives a round trip through marshall.
            json.put("isPushFinished", this.isPushFinished);
        } catch (JSONException e) {
        }
        try {
            // A failure here falls through to return EMPTY_STRING instead of propagating.
            return json.toString();
        } catch (Exception e) {
        }
        return EMPTY_STRING;
    }

    public boolean isPushFinished() {
        return isPushFinished;
    }

    public void setPushFinished(boolean isPushFinished) {
        this.isPushFinished = isPushFinished;
    }

    /**
     * @return the serverHostName
     */
    public String getServerHostName() {
        return serverHostName;
    }

    /**
     * @param serverHostName
     *            the serverHostName to set
     */
    public void setServerHostName(String serverHostName) {
        this.serverHostName = serverHostName;
    }

    /**
     * @return the cpuAvailability
     */
    public String getCpuAvailability() {
        return cpuAvailability;
    }

    /**
     * @param cpuAvailability
     *            the cpuAvailability to set
     */
    public void setCpuAvailability(String cpuAvailability) {
        this.cpuAvailability = cpuAvailability;
    }

    /**
     * @return the memoryAvailability
     */
    public String getMemoryAvailability() {
        return memoryAvailability;
    }

    /**
     * @param memoryAvailability
     *            the memoryAvailability to set
     */
    public void setMemoryAvailability(String memoryAvailability) {
        this.memoryAvailability = memoryAvailability;
    }

    /**
     * @return the loadAvailability
     */
    public String getLoadAvailability() {
        return loadAvailability;
    }

    /**
     * @param loadAvailability
     *            the loadAvailability to set
     */
    public void setLoadAvailability(String loadAvailability) {
        this.loadAvailability = loadAvailability;
    }
}
