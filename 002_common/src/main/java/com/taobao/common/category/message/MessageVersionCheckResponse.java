/*
 * Carries a version-check response as a flat JSON object: marshall fills the fields from a JSON
 * string, and unmarshall writes them back in the same shape. Every scalar is written and read as a
 * quoted string. Colons inside version strings travel as MessageTypeParser.COLON_REPLACE, and
 * pushDataVersionMap travels as one string of name=version pairs joined by '|'. marshall rejects a
 * payload whose message type differs from the fixed messageTypeMeum. It adds to the existing list
 * and map instead of clearing them, so parsing into a fresh instance is the way to get only the
 * payload's entries.
 */
package com.taobao.common.category.message;

import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageVersionCheckResponse implements MarshallableMessage {

    private static final long serialVersionUID = -980673559460270164L;
    /**
     * Fixed type that unmarshall always writes and the only type marshall accepts.
     */
    private final MessageType.MessageTypeMeum messageTypeMeum = MessageType.MessageTypeMeum.MESSAGETYPE_ASTOCS_CHECKVERSION_RESPONSE;

    private boolean isVesionRight = false;
    private int pushPattern;
    private String version;
    /**
     * Filled by marshall from the messageBoList array; the getter hands out this same list, so
     * callers change it in place.
     */
    protected final List<MessageBO> messageBoList = new ArrayList<MessageBO>();
    /**
     * key=boName value=boVersion
     */
    protected final Map<String, String> pushDataVersionMap = new LinkedHashMap<String, String>();

    @Override
    public void marshall(String jsonString) throws NodeMarshallException {
        JsonDecoder decoder = new JsonDecoder();
        Map map = null;
        try {
            // A parse failure is swallowed and leaves map null, so malformed input returns below
            // without changing any field and without an exception.
            map = decoder.parseSingleObject(jsonString);
        } catch (Exception e) {
            // do nothing
        }
        if (null == map || map.isEmpty()) {
            return;
        }
        // Starts as invalid so that a missing or unparseable type field fails the check below and
        // throws NodeMarshallException.
        MessageType.MessageTypeMeum messageTypeReal = MessageType.MessageTypeMeum.MESSAGETYPE_INVALID;
        if (null != map.get(MessageType.MESSAGETYPE_JSON)) {
            String messageTypeStr = (String) map.get(MessageType.MESSAGETYPE_JSON);
            try {
                messageTypeReal = MessageType.MessageTypeMeum.parseMessageType(messageTypeStr.trim());
            } catch (NumberFormatException e) {
                // hold the message type invalid
            }
        }
        if (!messageTypeReal.equals(this.getMessageTypeMeum())) {
            throw new NodeMarshallException(" message type is " + messageTypeReal + ", expect is "
                    + this.getMessageTypeMeum());
        }

        if (null != map.get("isVesionRight")) {
            String isSuccessStr = (String) map.get("isVesionRight");
            try {
                // Boolean.parseBoolean yields true only for the text true, so any other text, such
                // as yes or 1, sets false rather than keeping the previous value.
                this.isVesionRight = Boolean.parseBoolean(isSuccessStr.trim().toLowerCase());
            } catch (java.lang.Exception e) {
                // hold this.isVesionRight default value
            }
        }
        if (null != map.get("pushPattern")) {
            String pushPatternStr = (String) map.get("pushPattern");
            try {
                // A non-numeric value throws NumberFormatException, which is ignored, so
                // pushPattern keeps its current value.
                this.pushPattern = Integer.parseInt(pushPatternStr.trim());
            } catch (NumberFormatException e) {
            }
        }
        if (null != map.get("version")) {
            String versionTmp = ((String) map.get("version")).trim();
            // A blank value or the literal NULL in any case leaves version as it was; otherwise
            // the colon placeholder written by unmarshall is turned back into ':'.
            if (versionTmp.isEmpty() || versionTmp.trim().equalsIgnoreCase("NULL")) {
                // do nothing
            }
            else {
                this.version = versionTmp.replace(MessageTypeParser.COLON_REPLACE, ":");
            }
        }
        if (null != map.get("pushDataVersionMap")) {
            String pushDataVersionMapTmp = ((String) map.get("pushDataVersionMap")).trim();
            if (null != pushDataVersionMapTmp && !pushDataVersionMapTmp.trim().isEmpty()) {
                // Each '|' piece must be exactly name=version with both sides non-empty and not
                // NULL, or it is skipped; e.g. a=1|b|c=NULL|=5|d=2 yields a→1 and d→2, since b has
                // no '=', c has a NULL version and =5 has an empty name.
                String[] boNameToVersions = pushDataVersionMapTmp.split("[|]");
                for (String boNameToVersion : boNameToVersions) {
                    if (null == boNameToVersion || boNameToVersion.trim().isEmpty()) {
                        continue;
                    }
                    String[] boNameToVersionSingle = boNameToVersion.split("=");
                    // A version that itself contains '=' splits into more than two parts, so the
                    // whole pair is dropped; a=1= also fails this test.
                    if (null == boNameToVersionSingle || boNameToVersionSingle.length != 2) {
                        continue;
                    }
                    String boName = boNameToVersionSingle[0];
                    String boVersion = boNameToVersionSingle[1];
                    if (null != boName && !boName.isEmpty() && !boName.trim().equalsIgnoreCase("NULL")) {
                        // do nothing
                    }
                    else {
                        continue;
                    }
                    if (null != boVersion && !boVersion.isEmpty() && !boVersion.trim().equalsIgnoreCase("NULL")) {
                        // put replaces an earlier version for the same name, so the last duplicate
                        // wins; the name is stored without trimming.
                        this.getPushDataVersionMap().put(boName, boVersion.replace(MessageTypeParser.COLON_REPLACE, ":"));
                    }
                    else {
                        continue;
                    }
                }

            }
        }
        // This is the last step, so returning early on a missing or empty array skips nothing
        // else.
        List messageBoListJson = (List) map.get("messageBoList");
        if (null == messageBoListJson || messageBoListJson.isEmpty()) {
            return;
        }
        for (int index = 0; index < messageBoListJson.size(); index++) {
            // Each element is cast to Map; null or empty elements are skipped, and a null result
            // from MessageBO.getMessageBOFromMap drops that element.
            Map mapTmp = (Map) messageBoListJson.get(index);
            if (null == mapTmp || mapTmp.isEmpty()) {
                continue;
            }
            MessageBO messageBO = MessageBO.getMessageBOFromMap(mapTmp);
            if (null != messageBO) {
                this.getMessageBoList().add(messageBO);
            }
        }

    }

    @Override
    public String unmarshall() throws NodeMarshallException {
        // Builds the JSON text by hand so that every value is a quoted string in the form marshall
        // reads, with the message type always first.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"" + MessageType.MESSAGETYPE_JSON + "\":");
        sb.append("\"" + this.getMessageTypeMeum().toString() + "\"");

        // A null or blank version is left out entirely, which marshall treats as no version.
        if (null != version && !version.trim().isEmpty()) {
            sb.append(",\"version\":");
            sb.append("\"" + version.replace(":", MessageTypeParser.COLON_REPLACE) + "\"");
        }
        sb.append(",\"isVesionRight\":");
        // isVesionRight and pushPattern are always written, even at their defaults false and 0.
        sb.append("\"" + this.isVesionRight + "\"");
        sb.append(",\"pushPattern\":");
        sb.append("\"" + this.pushPattern + "\"");
        // convert pushDataVersionMap
        if (null != getPushDataVersionMap() && !getPushDataVersionMap().isEmpty()) {
            sb.append(",\"pushDataVersionMap\":\"");
            int index = 0;
            // Pairs are joined in map insertion order; e.g. a→1 put before b→2 gives a=1|b=2.
            for (String boName : getPushDataVersionMap().keySet()) {

                if (index++ > 0) {
                    sb.append("|");
                }
                sb.append(boName);
                sb.append("=");
                String boVersionTmp = getPushDataVersionMap().get(boName);
                if (null != boVersionTmp) {
                    sb.append(boVersionTmp.replace(":", MessageTypeParser.COLON_REPLACE));
                }
                else {
                    // A null version is appended as the text null, which marshall skips as a NULL
                    // version, so that entry does not survive a round trip.
                    sb.append(boVersionTmp);
                }
            }
            sb.append("\"");
        }
        if (null != this.messageBoList && !this.messageBoList.isEmpty()) {
            sb.append(",\"messageBoList\":");
            sb.append("[");
            int index = 0;
            // Entries with a null or blank name are skipped, and index counts only written
            // entries, so no leading comma appears when the first entry is skipped.
            for (MessageBO regiestBo : this.messageBoList) {
                if (null != regiestBo.getBoName() && !regiestBo.getBoName().trim().isEmpty()) {
                    if (index++ > 0) {
                        sb.append(",");
                    }
                    sb.append(MessageBO.convertMessageBoToJson(regiestBo));
                }
            }
            sb.append("]");
        }
        sb.append("}");
        return sb.toString();
    }

    @Override
    public MessageType.MessageTypeMeum getMessageTypeMeum() {
        return messageTypeMeum;
    }

    public boolean isVesionRight() {
        return isVesionRight;
    }

    public void setVesionRight(boolean isVesionRight) {
        this.isVesionRight = isVesionRight;
    }

    public int getPushPattern() {
        return pushPattern;
    }

    public void setPushPattern(int pushPattern) {
        this.pushPattern = pushPattern;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<MessageBO> getMessageBoList() {
        return messageBoList;
    }

    public Map<String, String> getPushDataVersionMap() {
        return pushDataVersionMap;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Booleans contribute 1231 or 1237, the values Boolean.hashCode uses; all six fields
        // enter, matching those compared in equals.
        result = prime * result + (isVesionRight ? 1231 : 1237);
        result = prime * result + ((messageBoList == null) ? 0 : messageBoList.hashCode());
        result = prime * result + ((messageTypeMeum == null) ? 0 : messageTypeMeum.hashCode());
        result = prime * result + ((pushDataVersionMap == null) ? 0 : pushDataVersionMap.hashCode());
        result = prime * result + pushPattern;
        result = prime * result + ((version == null) ? 0 : version.hashCode());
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
        MessageVersionCheckResponse other = (MessageVersionCheckResponse) obj;
        if (isVesionRight != other.isVesionRight) {
            return false;
        }
        if (messageBoList == null) {
            if (other.messageBoList != null) {
                return false;
            }
        }
        else if (!messageBoList.equals(other.messageBoList)) {
            return false;
        }
        // Enum constants compare by identity; because messageTypeMeum is a fixed constant, two
        // instances of this class always pass this check.
        if (messageTypeMeum != other.messageTypeMeum) {
            return false;
        }
        if (pushDataVersionMap == null) {
            if (other.pushDataVersionMap != null) {
                return false;
            }
        }
        else if (!pushDataVersionMap.equals(other.pushDataVersionMap)) {
            return false;
        }
        if (pushPattern != other.pushPattern) {
            return false;
        }
        if (version == null) {
            if (other.version != null) {
                return false;
            }
        }
        else if (!version.equals(other.version)) {
            return false;
        }
        return true;
    }
    


}
