/*
 * Sends a message as an SMS to every registered recipient, with one HTTP GET per recipient to a
 * fixed gateway; the receiver and message are URL-encoded in GBK. The subject is ignored. A
 * failure for one recipient does not stop the rest, and only the latest exception is kept for
 * getLastException. Recipients are held in a Vector, which also defines equality and hashing.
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

public class SmsNotifier implements Notifier {

	public void send(String subject, String message) {
		for (String re : recipients) {
			try {
				this.sendMessage(re, message);
			} catch (Exception ex) {
				// Later failures overwrite earlier ones, and a successful send never clears this.
				lastException = ex;
			}
		}
	}

	public SmsNotifier() {
		super();
	}

	public SmsNotifier(String reciptient) {
		this.addReciptient(reciptient);
	}

	public boolean addReciptient(String rec) {
		return recipients.add(rec);
	}

	public boolean removeRecipient(String rec) {
		return recipients.remove(rec);
	}

	public Exception getLastException() {
		return lastException;
	}

	/**
	 * Sends the message to one receiver through the SMS gateway and reads
	 * the whole response.
	 */
	private void sendMessage(String receiver, String message) throws Exception {
		URL u = new URL(SmsNotifier.SMS_URL + "?bid=TAOBAO&receiver="
				+ encode(receiver) + "&message=" + encode(message));
		HttpURLConnection hu = (HttpURLConnection) u.openConnection();
		hu.setRequestMethod("GET");
		// Connecting and each read are bounded at 5 seconds, so a dead gateway cannot hang send
		// indefinitely.
		hu.setConnectTimeout(5000);
		hu.setReadTimeout(5000);
		try (BufferedReader r = new BufferedReader(new InputStreamReader(hu
				.getInputStream()))) {
			// Draining the body makes the request complete; an error status makes getInputStream
			// throw, and send records that exception.
			while ((r.read()) != -1) {
				// do nothing
			}
		}
	}

	private static String encode(String src) throws UnsupportedEncodingException {
		return URLEncoder.encode(src, ENCODE);
	}

	/**
	 * Duplicates are kept, so a recipient added twice gets each message twice.
	 */
	private final List<String> recipients = new Vector<String>();

	private transient volatile Exception lastException;

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SmsNotifier)) {
			return false;
		}
		SmsNotifier sn = (SmsNotifier) obj;
		return this.recipients.equals(sn.recipients);
	}

	@Override
	public int hashCode() {
		return this.recipients.hashCode();
	}

	// Internal configurations
	private static final String SMS_URL = "http://192.168.20.234:8181/sms/index.php";

	private static final String ENCODE = "GBK";

}
