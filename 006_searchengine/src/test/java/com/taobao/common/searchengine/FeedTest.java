/*
 * Checks that both feed stacks — the MINA one in feed2 and the NIO one in feed — put documents
 * into the search store where queries can find them. A search server and a feed server start once
 * for the whole class. The feed server's admin port lists its dump port, and its documents land in
 * the search server's store. Each test uses its own area name, so documents from different tests
 * never mix. Two tests run raw socket servers of their own to check a slow reader, an interrupted
 * sender, a large burst, and replies arriving in two pieces.
 */
package com.taobao.common.searchengine;

import com.taobao.common.searchengine.connection.ConfigServer;
import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.impl.DefaultTransportManager;
import com.taobao.common.searchengine.feed.packet.DocPacket;
import com.taobao.common.searchengine.feed.packet.ReturnPacket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.FeedServer;
import standin.SearchServer;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;

public class FeedTest {

	/**
	 * These are static and shared by every test, then stopped once after all of them.
	 */
	private static SearchServer store;
	private static FeedServer feed;
	private static int http, admin;

	@BeforeClass
	public static void startServers() throws Exception {
		// With null data the store starts empty, and only fed documents appear in it.
		store = new SearchServer(null);
		http = store.startHttp(0);
		feed = new FeedServer(store);
		// Port 0 lets the system pick a free port, and the admin server is told the dump server's
		// address.
		int dump = feed.startDump(0);
		admin = feed.startAdmin(0, Collections.singletonList(new InetSocketAddress("127.0.0.1", dump)));
	}

	@AfterClass
	public static void stopServers() throws Exception {
		feed.stop();
		store.stop();
	}

	private static Item item(long nid, String title, int price) {
		Item item = new Item();
		item.setNid(nid);
		item.setTitle(title);
		item.setPrice(price);
		return item;
	}

	/**
	 * An empty condition returns every document in the area. The tests index the list in the order
	 * the documents were fed.
	 */
	private static List<Object> all(String area) {
		SearchResult sr = SearchManagerTest.manager(http, area).queryList(new SearchCondition());
		assertTrue(sr.isSuccess());
		return sr.getResultList();
	}

	/**
	 * The 500 ms poll period lets the loop below see the admin list within a few polls. The loop
	 * waits up to 10 s for any key to map to a server.
	 */
	private static ConfigServer configServer(int adminPort) throws Exception {
		ConfigServer cs = new ConfigServer();
		cs.setPeriod(500);
		cs.init(); // its first poll finds no admin server yet, later ones do
		Thread.sleep(100);
		cs.setAdminServers("127.0.0.1:" + adminPort);
		long end = System.currentTimeMillis() + 10000;
		while (cs.getServer("x") == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertNotNull(cs.getServer("x"));
		return cs;
	}

	/**
	 * A 3000 ms reply timeout.
	 */
	private static com.taobao.common.searchengine.feed2.impl.DefaultFeedManager minaFeed(ConfigServer cs, String area) {
		com.taobao.common.searchengine.feed2.impl.DefaultFeedManager m = new com.taobao.common.searchengine.feed2.impl.DefaultFeedManager();
		m.setAreaName(area);
		m.setFieldsMap(SearchManagerTest.fields());
		m.setConfigServer(cs);
		m.setTimeout(3000);
		return m;
	}

	private static com.taobao.common.searchengine.feed.impl.DefaultFeedManager nioFeed(DefaultTransportManager tm, String area) {
		com.taobao.common.searchengine.feed.impl.DefaultFeedManager m = new com.taobao.common.searchengine.feed.impl.DefaultFeedManager();
		m.setAreaName(area);
		m.setFieldsMap(SearchManagerTest.fields());
		m.setTransport(tm);
		return m;
	}

	/** The MINA stack adds, updates a field and deletes; the search finds the result. */
	@Test
	public void feedThroughMina() throws Exception {
		ConfigServer cs = configServer(admin);
		try {
			com.taobao.common.searchengine.feed2.impl.DefaultFeedManager m = minaFeed(cs, "s2");
			assertTrue(m.addDocument("11", item(11, "手机", 10), null));
			assertTrue(m.addDocument("12", item(12, "mp3", 20), null));
			assertFalse(m.addDocument("12", item(12, "again", 20), null)); // add-only of an existing one fails
			assertTrue(m.updateFieldValue("11", "title", "新手机", null));
			assertTrue(m.deleteDocument("12", null));
			// The document was already deleted by the line above, so the second delete reports
			// failure.
			assertFalse(m.deleteDocument("12", null));
			// Id 13 does not exist yet, so this update adds it, which makes 11 and 13 the only
			// documents left.
			assertTrue(m.updateDocument("13", item(13, "watch", 30), "h13"));
			List<Object> docs = all("s2");
			assertEquals(2, docs.size());
			assertEquals("新手机", ((Item) docs.get(0)).getTitle());
			assertEquals(30, ((Item) docs.get(1)).getPrice());
		} finally {
			cs.stop();
		}
	}

	/** The NIO stack, the same commands, and an asynchronous post. */
	@Test
	public void feedThroughNio() throws Exception {
		DefaultTransportManager tm = new DefaultTransportManager();
		tm.setAdminServer("127.0.0.1:" + admin);
		tm.start();
		try {
			com.taobao.common.searchengine.feed.impl.DefaultFeedManager m = nioFeed(tm, "s3");
			assertTrue(m.addDocument("21", item(21, "手机", 10), null));
			assertTrue(m.addDocument("22", item(22, "mp3", 20), null));
			assertFalse(m.addDocument("22", item(22, "again", 20), null));
			assertTrue(m.updateFieldValue("21", "price", "15", null));
			assertTrue(m.deleteDocument("22", null));
			assertFalse(m.deleteDocument("22", null));

			// The latch and the atomic code carry the reply from the listener's thread back to the
			// test thread.
			final CountDownLatch replied = new CountDownLatch(1);
			final AtomicInteger code = new AtomicInteger(-1);
			DocPacket packet = new DocPacket("s3", SearchManagerTest.fields(), "23", item(23, "async", 5), null, true);
			// Asks the transport which dump server holds key "23", then connects to it directly.
			InetSocketAddress dump = tm.getServerMachine().getServer("23");
			// postPacket returns true once the packet is accepted for sending, without waiting.
			// The reply comes later through the listener, which reads its code.
			assertTrue(tm.connect(dump, 0).postPacket(packet, (BasePacket reply) -> {
				code.set(((ReturnPacket) reply).getCode());
				replied.countDown();
				return true;
			}));
			assertTrue(replied.await(5, TimeUnit.SECONDS));
			// A code of 0 means the dump server accepted the document.
			assertEquals(0, code.get());

			List<Object> docs = all("s3");
			assertEquals(2, docs.size());
			assertEquals(15, ((Item) docs.get(0)).getPrice());
			assertEquals("async", ((Item) docs.get(1)).getTitle());
		} finally {
			tm.stop();
		}
	}

	/**
	 * The NIO stack against a dump server of the test's own that reads nothing for a while: a sender
	 * interrupted while it waits leaves room for the next one, and a burst larger than the socket
	 * buffers still reaches the server whole.
	 */
	@Test
	public void nioBurstAndInterrupt() throws Exception {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// This server accepts one connection and reads nothing for 1.5 s. It then reads each
		// frame's 16-byte header (flag, chid, pcode, body length) and its body, and answers each
		// frame with a pcode 2 frame that echoes the chid and carries a 4-byte zero body.
		Thread slow = new Thread(() -> {
			try (Socket s = server.accept()) {
				Thread.sleep(1500);
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					in.readInt();
					int chid = in.readInt();
					in.readInt();
					in.readFully(new byte[in.readInt()]);
					s.getOutputStream().write(FeedServer.frame(chid, 2, new byte[4]));
				}
			} catch (Exception closed) {
			}
		});
		slow.setDaemon(true);
		slow.start();
		DefaultTransportManager tm = new DefaultTransportManager();
		tm.setAdminServer("127.0.0.1:" + admin);
		tm.start();
		try {
			final com.taobao.common.searchengine.feed.Connection conn = tm.connect(new InetSocketAddress("127.0.0.1", server.getLocalPort()), 1);
			final DocPacket first = new DocPacket("burst", SearchManagerTest.fields(), "1", item(1, "a", 1), null, true);
			// This sender waits up to 5 s, but it is interrupted after 300 ms, while the server is
			// still asleep. join makes sure it has given up before the burst starts.
			Thread waiting = new Thread(() -> conn.sendPacket(first, 5000));
			waiting.start();
			Thread.sleep(300);
			waiting.interrupt();
			waiting.join();

			final CountDownLatch replied = new CountDownLatch(10);
			// Ten titles of two million characters each come to far more than the socket buffers
			// hold. So posting must keep writing after the server starts reading at 1.5 s.
			char[] big = new char[2000000];
			java.util.Arrays.fill(big, 'x');
			for (int i = 0; i < 10; i++) {
				DocPacket packet = new DocPacket("burst", SearchManagerTest.fields(), "" + i, item(i, new String(big), i), null, true);
				assertTrue(conn.postPacket(packet, (BasePacket reply) -> {
					replied.countDown();
					return true;
				}));
			}
			// A non-null reply means this synchronous send got through after the whole burst.
			assertNotNull(conn.sendPacket(new DocPacket("burst", SearchManagerTest.fields(), "41", item(41, "b", 1), null, true), 10000));
			// Every one of the ten posted packets must reach the server and get its reply.
			assertTrue(replied.await(10, TimeUnit.SECONDS));
		} finally {
			tm.stop();
			// Closing the server socket makes the reader thread's next read or accept throw. That
			// thread then ends quietly.
			server.close();
		}
	}

	/**
	 * A server of the test's own, admin and dump at once, that sends each reply's header and body
	 * apart, the dump replies in three sizes: both stacks still read the replies.
	 */
	@Test
	public void replyInTwoPieces() throws Exception {
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final int port = server.getLocalPort();
		// A new thread serves each accepted connection, so the admin and dump connections of both
		// stacks are answered side by side.
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					final Socket s = server.accept();
					new Thread(() -> answerInPieces(s, port)).start();
				}
			} catch (Exception closed) {
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
		ConfigServer cs = null;
		DefaultTransportManager tm = new DefaultTransportManager();
		try {
			// The config server polls this same port as its admin server. The admin reply then
			// points back at this port as the dump server.
			cs = configServer(port);
			assertTrue(minaFeed(cs, "split").addDocument("1", item(1, "a", 1), null));
			tm.setAdminServer("127.0.0.1:" + port);
			tm.start();
			com.taobao.common.searchengine.feed.impl.DefaultFeedManager m = nioFeed(tm, "split");
			// Several adds make the reply body sizes cycle through all three lengths.
			for (int i = 0; i < 5; i++) {
				assertTrue(m.addDocument("1", item(1, "a", 1), null));
			}
		} finally {
			if (cs != null) {
				cs.stop();
			}
			tm.stop();
			server.close();
		}
	}

	/**
	 * Answers pcode 4 with a list of servers and every other pcode with a pcode 2 reply whose body
	 * starts with int32 0. Before sending the body it writes the 16-byte header, flushes and
	 * sleeps 100 ms, so a reader must wait for the body. Replies counted 0, 1, 2 and 3 on a
	 * connection carry 4, 8, 12 and 4 bytes, so readers must skip the bytes after the code.
	 */
	private static void answerInPieces(Socket s, int port) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			for (int replies = 0;; replies++) {
				in.readInt();
				int chid = in.readInt(), pcode = in.readInt();
				in.readFully(new byte[in.readInt()]);
				// The buffer holds 12 bytes: a count of 1 and four address bytes, written in the
				// default big-endian order, then this server's port, written little-endian after
				// the order switch.
				byte[] reply = pcode == 4
						? FeedServer.frame(chid, 5, ByteBuffer.allocate(12).putInt(1).put(new byte[] { 127, 0, 0, 1 })
								.order(ByteOrder.LITTLE_ENDIAN).putInt(port).array())
						: FeedServer.frame(chid, 2, new byte[4 + 4 * (replies % 3)]);
				out.write(reply, 0, 16);
				out.flush();
				Thread.sleep(100);
				out.write(reply, 16, reply.length - 16);
				out.flush();
			}
		} catch (Exception closed) {
		}
	}
}
