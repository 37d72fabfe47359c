package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the search feed's admin and dump servers, which can't be had here. Both speak
 * anet frames on 127.0.0.1 (16-byte header: flag 0x416E4574, chid, pcode, len; big-endian). The
 * admin server answers each heartbeat (pcode 4) with the server table (pcode 5) of its dump
 * servers. The dump server decodes each document packet (pcode 1), applies it to the
 * {@link SearchServer}'s documents (1 add, 2 add or replace, 3 delete, 4 update one field) and
 * replies (pcode 2) with code 0, or 1 for a packet it can't apply.
 */
public class FeedServer {

	public static final int FLAG = 0x416E4574;

	private final SearchServer store;
	private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();

	public FeedServer(SearchServer store) {
		this.store = store;
	}

	/** Serves the dump server; port 0 picks a free one. */
	public int startDump(int port) throws IOException {
		return serve(port, null);
	}

	/** Serves the admin server, which lists the given dump servers. */
	public int startAdmin(int port, final List<InetSocketAddress> dumps) throws IOException {
		return serve(port, dumps);
	}

	public void stop() throws IOException {
		for (ServerSocket socket : sockets) {
			socket.close();
		}
	}

	private int serve(int port, final List<InetSocketAddress> dumps) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		sockets.add(server);
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					final Socket socket = server.accept();
					Thread t = new Thread(() -> talk(socket, dumps), "feed-standin-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "feed-standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return server.getLocalPort();
	}

	private void talk(Socket socket, List<InetSocketAddress> dumps) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				int flag = in.readInt();
				int chid = in.readInt();
				int pcode = in.readInt();
				int len = in.readInt();
				if (flag != FLAG || len < 0 || len > 0x4000000) {
					return;
				}
				byte[] body = new byte[len];
				in.readFully(body);
				byte[] reply;
				if (dumps != null && pcode == 4) {
					ByteBuffer table = ByteBuffer.allocate(4 + 8 * dumps.size());
					table.putInt(dumps.size());
					for (InetSocketAddress dump : dumps) {
						table.put(dump.getAddress().getAddress());
						table.order(ByteOrder.LITTLE_ENDIAN).putInt(dump.getPort()).order(ByteOrder.BIG_ENDIAN);
					}
					reply = frame(chid, 5, table.array());
				} else if (dumps == null && pcode == 1) {
					reply = frame(chid, 2, ByteBuffer.allocate(4).putInt(apply(body) ? 0 : 1).array());
				} else {
					continue;
				}
				out.write(reply);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			System.err.println("feed stand-in: " + e);
		}
	}

	/** A whole frame: the header, then the body. */
	public static byte[] frame(int chid, int pcode, byte[] body) {
		return ByteBuffer.allocate(16 + body.length).putInt(FLAG).putInt(chid).putInt(pcode).putInt(body.length).put(body).array();
	}

	/** Applies one document packet body to the store. */
	boolean apply(byte[] body) {
		try {
			ByteBuffer b = ByteBuffer.wrap(body);
			b.get(); // version
			int cmd = b.get();
			b.get(); // interpret
			b.getInt(); // update time
			String area = string(b), id = string(b);
			string(b); // hash id
			String field = string(b), value = string(b);
			byte[] doc = new byte[b.getInt()];
			b.get(doc);
			if (area == null || id == null) {
				return false;
			}
			switch (cmd) {
			case 1:
			case 2:
				return store.put(area, id, fields(new String(doc)), cmd == 1);
			case 3:
				return store.delete(area, id);
			case 4:
				return store.update(area, id, field, value);
			default:
				return false;
			}
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** int32 (byte count + 1), the bytes, a 0 byte; int32 0 for null. */
	private static String string(ByteBuffer b) {
		int len = b.getInt();
		if (len <= 0) {
			return null;
		}
		byte[] bytes = new byte[len];
		b.get(bytes);
		return new String(bytes, 0, len - 1);
	}

	/** "<doc>\1\n", then "key=value\1\n" per field, then "</doc>\1\n". */
	private static Map<String, String> fields(String doc) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String line : doc.split("\u0001\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				fields.put(line.substring(0, eq), line.substring(eq + 1));
			} else if (!line.equals("<doc>") && !line.equals("</doc>")) {
				throw new IllegalArgumentException("not a document line: " + line);
			}
		}
		return fields;
	}
}
