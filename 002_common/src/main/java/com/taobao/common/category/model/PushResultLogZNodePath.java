/*
 * Represents one push result log entry encoded as a single dash-separated string rather than JSON.
 * marshall parses the parts by fixed position, and unmarshall writes them back joined by
 * ZNodeConstant.SPLIT_MARK_NODEVALUE. Both directions enforce the same rules: pushPattern must be
 * 0 or 1 and the status must be one of three ZNodeConstant push states, or NodeMarshallException
 * is thrown. The first seven parts are required, while serverName and appName are optional
 * trailing parts. unmarshall always emits the separators for those two, even when the names are
 * empty.
 */
package com.taobao.common.category.model;

import com.taobao.common.category.config.ZNodeConstant;
import com.taobao.common.category.util.StringUtil;
import com.taobao.common.category.zk.exception.NodeMarshallException;

import java.util.Date;

/**
 * pushPattern-pushCatServerIP-clientIP-boName-timeEclipsed-status-pushTime-serverName-appName
 * <br>
 * /pushresultlog/0-tmall.catserver@10.1-203.0.113.43-TB_UserPerformance-1435-0-1405588494663-catserver1-app1
 * /pushresultlog/0-tmall.catserver@10.1-203.0.113.43-TB_Ceshi-1435-0-1405588494663-catserver1-app1
 * /pushresultlog/0-tmall.catserver@10.1-203.0.113.43-TB_GroupRank-3424-2-1405589248651-catserver1-app1
 * /pushresultlog/0-tmall2.catserver@10.1-203.0.113.43-TB_UserPerformance-24320-1-1405667950350-catserver1-app1 
 */
public class PushResultLogZNodePath implements Marshallable {
    private static final long serialVersionUID = 1532470307103190096L;

    private int pushPattern;

    private String pushCatServerIP;

    private String clientIP;

    private String boName;

    /**
     * Parsed from the fifth part as a long; non-numeric text rejects the whole path.
     */
    private long timeEclipsed;
    /**
     * Restricted by both marshall and unmarshall to BO_STATUS_PUSHING, BO_STATUS_PUSHED_SUCCESS or
     * BO_STATUS_PUSHED_FAIL.
     */
    private int statusPushedResult;
    /**
     * Built from epoch milliseconds in the seventh part; unmarshall calls getTime on it, so it
     * must be set before unmarshall is called.
     */
    private Date pushTime;
    /**
     * Optional eighth and ninth parts; marshall leaves them unchanged when the path is shorter.
     */
    private String serverName;
    private String appName;

    @Override
    public void marshall(String pushResultLogPath) throws NodeMarshallException {
        // pushPattern-pushCatServerIP-clientIP-boName-timeEclipsed-status-pushTime
        if (null == pushResultLogPath) {
            // Unlike the JSON-backed nodes, a null path is an error rather than a no-op.
            throw new NodeMarshallException("pushResultLogPath is Null");
        }
        // Splits the trimmed path on '-' with StringUtil.splitThinkAboutBlank; each part is
        // trimmed again as it is read.
        String[] pushResultLogPathSplits = StringUtil.splitThinkAboutBlank(pushResultLogPath.trim(), '-');
        // Fewer than seven parts cannot fill the required fields, so the path is rejected before
        // any field is touched.
        if (pushResultLogPathSplits.length < 7) {
            throw new NodeMarshallException("pushResultLogPath is not valid : " + pushResultLogPath);
        }
        String pushPatterStr = pushResultLogPathSplits[0].trim();
        try {
            this.pushPattern = Integer.parseInt(pushPatterStr);
        } catch (NumberFormatException e) {
            throw new NodeMarshallException("pushResultLogPath pushPattern is not valid : " + pushResultLogPath);
        }
        // Only 0 and 1 are accepted; e.g. a first part of 2 is numeric but still throws.
        if (this.pushPattern != 0 && this.pushPattern != 1) {
            throw new NodeMarshallException("pushResultLogPath pushPattern is not valid : " + this.pushPattern);
        }

        // These three text parts are taken after trimming with no further checks, so empty strings
        // are accepted.
        this.pushCatServerIP = pushResultLogPathSplits[1].trim();
        this.clientIP = pushResultLogPathSplits[2].trim();
        this.boName = pushResultLogPathSplits[3].trim();

        // Fields are assigned as they are parsed, so a failure at a later part throws after
        // earlier fields have already been overwritten.
        try {
            this.timeEclipsed = Long.parseLong(pushResultLogPathSplits[4].trim());
        } catch (NumberFormatException e) {
            throw new NodeMarshallException("pushResultLogPath timeEclipsed is not valid : " + pushResultLogPath);
        }
        try {
            this.statusPushedResult = Integer.parseInt(pushResultLogPathSplits[5].trim());
        } catch (NumberFormatException e) {
            throw new NodeMarshallException("pushResultLogPath statusPushedResult is not valid : " + pushResultLogPath);
        }
        if (this.statusPushedResult != ZNodeConstant.BO_STATUS_PUSHING && this.statusPushedResult != ZNodeConstant.BO_STATUS_PUSHED_SUCCESS
                && this.statusPushedResult != ZNodeConstant.BO_STATUS_PUSHED_FAIL) {
            throw new NodeMarshallException("pushResultLogPath statusPushedResult is not valid : " + pushResultLogPath);
        }
        try {
            long pushTimeLong = Long.parseLong(pushResultLogPathSplits[6].trim());
            this.pushTime = new Date(pushTimeLong);
        } catch (NumberFormatException e) {
            throw new NodeMarshallException("pushResultLogPath pushTime is not valid : " + pushResultLogPath);
        }

        // A seven-part path leaves serverName and appName as they were; an eighth part sets
        // serverName, a ninth sets appName, and any parts beyond nine are ignored.
        if (pushResultLogPathSplits.length >= 8) {
            this.serverName = pushResultLogPathSplits[7].trim();
        }
        if (pushResultLogPathSplits.length >= 9) {
            this.appName = pushResultLogPathSplits[8].trim();
        }
    }

    @Override
    public String unmarshall() throws NodeMarshallException {
        // Repeats marshall's checks so that a bad value set through a setter is rejected before
        // any text is built.
        if (this.pushPattern != 0 && this.pushPattern != 1) {
            throw new NodeMarshallException("pushResultLogPath pushPattern is not valid : " + this.pushPattern);
        }
        if (this.statusPushedResult != ZNodeConstant.BO_STATUS_PUSHING && this.statusPushedResult != ZNodeConstant.BO_STATUS_PUSHED_SUCCESS
                && this.statusPushedResult != ZNodeConstant.BO_STATUS_PUSHED_FAIL) {
            throw new NodeMarshallException("pushResultLogPath statusPushedResult is not valid : " + this.statusPushedResult);
        }
        // pushPattern-pushCatServerIP-clientIP-boName-timeEclipsed-status-pushTime
        StringBuilder valueSB = new StringBuilder();
        // Writes the required parts in parse order; e.g. pattern 1, server s, client c, bo B,
        // elapsed 12, status st and time 1000 with no names give 1, s, c, B, 12, st, 1000 and then
        // two empty parts, all joined by SPLIT_MARK_NODEVALUE.
        valueSB.append(this.pushPattern);

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        // A null text field here is appended as the literal text null, since StringBuilder does
        // that for null strings.
        valueSB.append(this.pushCatServerIP);

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        valueSB.append(this.clientIP);

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        valueSB.append(this.boName);

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        valueSB.append(this.timeEclipsed);

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        valueSB.append(this.statusPushedResult);

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        valueSB.append(this.pushTime.getTime());

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        // A null or blank serverName leaves its part empty, but the separator before it is still
        // written, so the positions of later parts stay fixed.
        if (null != this.serverName && !this.serverName.trim().isEmpty()) {
            valueSB.append(this.serverName);
        }

        valueSB.append(ZNodeConstant.SPLIT_MARK_NODEVALUE);
        // The same rule applies to appName, so the output always ends with its separator followed
        // by the name or nothing.
        if (null != this.appName && !this.appName.trim().isEmpty()) {
            valueSB.append(this.appName);
        }
        return valueSB.toString();
    }

    /**
     * @return the pushPattern
     */
    public int getPushPattern() {
        return pushPattern;
    }

    /**
     * @param pushPattern
     *            the pushPattern to set
     */
    public void setPushPattern(int pushPattern) {
        this.pushPattern = pushPattern;
    }

    /**
     * @return the pushCatServerIP
     */
    public String getPushCatServerIP() {
        return pushCatServerIP;
    }

    /**
     * @param pushCatServerIP
     *            the pushCatServerIP to set
     */
    public void setPushCatServerIP(String pushCatServerIP) {
        this.pushCatServerIP = pushCatServerIP;
    }

    /**
     * @return the boName
     */
    public String getBoName() {
        return boName;
    }

    /**
     * @param boName
     *            the boName to set
     */
    public void setBoName(String boName) {
        this.boName = boName;
    }

    /**
     * @return the timeEclipsed
     */
    public long getTimeEclipsed() {
        return timeEclipsed;
    }

    /**
     * @param timeEclipsed
     *            the timeEclipsed to set
     */
    public void setTimeEclipsed(long timeEclipsed) {
        this.timeEclipsed = timeEclipsed;
    }

    /**
     * @return the statusPushedResult
     */
    public int getStatusPushedResult() {
        return statusPushedResult;
    }

    /**
     * @param statusPushedResult
     *            the statusPushedResult to set
     */
    public void setStatusPushedResult(int statusPushedResult) {
        this.statusPushedResult = statusPushedResult;
    }

    /**
     * @return the pushTime
     */
    public Date getPushTime() {
        return pushTime;
    }

    /**
     * @param pushTime
     *            the pushTime to set
     */
    public void setPushTime(Date pushTime) {
        this.pushTime = pushTime;
    }

    /**
     * @return the clientIP
     */
    public String getClientIP() {
        return clientIP;
    }

    /**
     * @param clientIP
     *            the clientIP to set
     */
    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * @return the serverName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * @param serverName
     *            the serverName to set
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * @return the appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * @param appName
     *            the appName to set
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

}
