/*
 * Sends the subject and message to every registered recipient, with one HTTP GET per recipient to
 * a fixed messaging endpoint. The query carries a fixed type code plus the subject, message and
 * user, each URL-encoded in GBK. Each recipient's failure is caught so the rest still get the
 * message, and only the latest exception is kept. Equality and hashing go by the recipient list.
 */
package com.taobao.common.stat.rule.alert;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

public class WangWangNotifier implements Notifier {
	
	public void send(String subject, String message) {
		for (String re : this.recipients) {
			try {
				this.sendMessage(re, subject, message);
			} catch (Exception ex) {
				// Overwrites any earlier failure, and success never clears it, so a stale
				// exception can remain after later sends work.
				this.lastException = ex;
			}
		}
	}

	public WangWangNotifier() {
		super();
	}

	public WangWangNotifier(String reciptient) {
		this.addReciptient(reciptient);
	}

	public boolean addReciptient(String rec) {
		return recipients.add(rec);
	}

	public boolean removeRecipient(String rec) {
		return this.recipients.remove(rec);
	}

	public Exception getLastException() {
		return lastException;
	}

	private void sendMessage(String receiver, String subject, String message)
			throws Exception {
		URL uri = new URL(WANGWANG_URL + "?" + getUrlParams(subject, message, receiver));
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(conn
				.getInputStream()))) {
			// Reading to end of stream completes the request; an error status makes getInputStream
			// throw, and send catches it.
			while ((r.read()) != -1) {
				// do nothing
			}
		}
	}

	private String getUrlParams(String subject, String message, String receiver)
			throws UnsupportedEncodingException {
		// For subject "a b", message "x" and user "u" this yields type=201&sub=a+b&msg=x&user=u,
		// because URLEncoder turns spaces into plus signs.
		StringBuffer sb = new StringBuffer();
		sb.append("type=");
		sb.append(201);
		sb.append("&sub=");
		sb.append(URLEncoder.encode(subject, ENCODE));
		sb.append("&msg=");
		sb.append(URLEncoder.encode(message, ENCODE));
		sb.append("&user=");
		sb.append(URLEncoder.encode(receiver, ENCODE));
		return sb.toString();
	}

	/**
	 * Receiver list
	 */
	private final List<String> recipients = new Vector<String>();

	/**
	 * Volatile, so a getLastException call from another thread sees the latest failure written by
	 * send.
	 */
	private transient volatile Exception lastException;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof WangWangNotifier)) {
			return false;
		}
		WangWangNotifier ww = (WangWangNotifier) obj;
		return this.recipients.equals(ww.recipients);
	}

	@Override
	public int hashCode() {
		return this.recipients.hashCode();
	}

	// Internal configurations
	private static final String WANGWANG_URL = "http://192.168.30.225:8080/mesg";

	private static final String ENCODE = "GBK";

}
