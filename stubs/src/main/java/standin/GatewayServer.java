package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS and WangWang alarm gateways, which can't be had here. One small HTTP
 * server on 127.0.0.1 accepts both request paths ({@code /sms/index.php} with receiver and
 * message, {@code /mesg} with user, sub and msg), decodes their GBK parameters, records each
 * message and prints it. The notifiers reach it through the JDK's http.proxyHost/http.proxyPort.
 * Start: {@code java -cp stubs/target/classes standin.GatewayServer 8181}.
 */
public class GatewayServer {

	/** One received message: the gateway path, receiver, subject (null for SMS) and text. */
	public static class Message {
		public final String path, receiver, subject, text;

		Message(String path, String receiver, String subject, String text) {
			this.path = path;
			this.receiver = receiver;
			this.subject = subject;
			this.text = text;
		}

		@Override
		public String toString() {
			return path + " to " + receiver + (subject == null ? "" : " [" + subject + "]") + ": " + text;
		}
	}

	private final HttpServer server;
	private final List<Message> messages = new ArrayList<Message>();

	public GatewayServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sms/index.php", exchange -> {
			Map<String, String> p = SearchServer.params(exchange.getRequestURI().getRawQuery());
			answer(exchange, record(new Message("/sms/index.php", p.get("receiver"), null, p.get("message"))));
		});
		server.createContext("/mesg", exchange -> {
			Map<String, String> p = SearchServer.params(exchange.getRequestURI().getRawQuery());
			answer(exchange, record(new Message("/mesg", p.get("user"), p.get("sub"), p.get("msg"))));
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized List<Message> getMessages() {
		return new ArrayList<Message>(messages);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized boolean record(Message m) {
		if (m.receiver == null || m.text == null) {
			return false;
		}
		messages.add(m);
		System.out.println(m);
		return true;
	}

	private static void answer(HttpExchange exchange, boolean ok) throws IOException {
		byte[] body = (ok ? "OK" : "missing receiver or text").getBytes("GBK");
		exchange.sendResponseHeaders(ok ? 200 : 400, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		GatewayServer s = new GatewayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8181);
		System.out.println("gateway stand-in on 127.0.0.1:" + s.getPort());
	}
}
