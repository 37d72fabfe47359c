/*
 * Tests the push-data wire format in two ways. First it packs pushables into a PacketedPushData
 * and unpacks them again. Then it sends packed pushes and strings through PushDataCodecFactory
 * over a loopback Apache MINA connection. Next it writes frames by hand on a raw socket, checking
 * that the decoder waits for split frames, accepts an empty string, and drops a frame of unknown
 * type while still decoding the next one.
 */
package com.taobao.common.category;

import com.taobao.common.category.codec.PushDataCodecFactory;
import com.taobao.common.category.remote.IPushable;
import com.taobao.common.category.remote.PacketedPushData;
import com.taobao.common.category.remote.PushDataObject;
import com.taobao.common.category.util.ByteZipUtil;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class CodecTest {

	/**
	 * Builds a push holding one BO: a one-row list at version v7, with info type 3, info text and
	 * total version all9.
	 */
	private static PacketedPushData packed() {
		ConcurrentHashMap<String, IPushable> bos = new ConcurrentHashMap<String, IPushable>();
		List<String> rows = new ArrayList<String>();
		rows.add("row1");
		bos.put("CategoryBO", new PushDataObject(rows, "v7"));
		PacketedPushData ppd = new PacketedPushData(1);
		ppd.setInfoType(3);
		ppd.setInfo("info");
		ppd.setBOUintList(bos, "all9");
		return ppd;
	}

	/** Pushables packed into versioned units and unpacked again. */
	@Test
	public void packAndUnpack() {
		PacketedPushData ppd = packed();
		// One BO gives two units in the list, yet only one BO comes back, so the extra unit is not
		// read back as a BO.
		assertEquals(2, ppd.getBOUnitList().size());
		assertEquals("all9", ppd.getTotalVersion());
		ConcurrentHashMap<String, IPushable> back = ppd.getBoMapFromList();
		assertEquals(1, back.size());
		assertEquals("v7", back.get("CategoryBO").getVersion());
		// The payload comes back as the original list, whose toString is [row1].
		assertEquals("[row1]", ByteZipUtil.convertIPushableToObject(back.get("CategoryBO")).toString());
		// A null payload unpacks to null.
		assertNull(ByteZipUtil.convertIPushableToObject(new PushDataObject(null, "v")));
		// a class outside the push data's own and the JDK's value types is not read back
		assertNull(ByteZipUtil.convertIPushableToObject(new PushDataObject(new java.io.File("x"), "v")));
	}

	/** A packed push and a string cross a MINA connection; a frame sent in pieces still decodes. */
	@Test
	public void codecOverMina() throws Exception {
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		SocketAcceptor acceptor = new SocketAcceptor();
		SocketAcceptorConfig acceptorConfig = new SocketAcceptorConfig();
		acceptorConfig.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PushDataCodecFactory()));
		// Port 0 lets the system choose a free port, so the real address is read back from the
		// acceptor below.
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
		acceptor.bind(address, new IoHandlerAdapter() {
			// Decoded messages go into a queue, so the test thread can wait for them with a
			// timeout.
			public void messageReceived(IoSession session, Object message) {
				received.add(message);
			}
		}, acceptorConfig);
		InetSocketAddress bound = (InetSocketAddress) acceptor.getManagedServiceAddresses().iterator().next();
		try {
			SocketConnector connector = new SocketConnector();
			SocketConnectorConfig config = new SocketConnectorConfig();
			config.getFilterChain().addLast("codec", new ProtocolCodecFilter(new PushDataCodecFactory()));
			ConnectFuture future = connector.connect(bound, new IoHandlerAdapter(), config);
			future.join();
			IoSession session = future.getSession();
			// join waits for each write to finish, so the packed push and the string leave in that
			// order.
			session.write(packed()).join();
			session.write("hello").join();
			// If nothing arrives within 5 seconds, poll gives null and the next assertion fails.
			PacketedPushData ppd = (PacketedPushData) received.poll(5, TimeUnit.SECONDS);
			assertEquals("info", ppd.getInfo());
			assertEquals(3, ppd.getInfoType());
			assertEquals("v7", ppd.getBoMapFromList().get("CategoryBO").getVersion());
			assertEquals("hello", received.poll(5, TimeUnit.SECONDS));
			// Closes the MINA session before the raw socket part starts.
			session.close().join();

			// a string frame, then a packed frame, written a few bytes at a time
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Frames are written big-endian: an int type, then that type's body. Type 2 is a
			// string, sent as an int length followed by its bytes. Type 1 is a packed push:
			// getPPDLength, the two zero ints, the info as a length of 1 and one byte, then the
			// unit's name length and name, and a final zero int.
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(2);
			out.writeInt(5);
			out.write("piece".getBytes());
			PacketedPushData small = new PacketedPushData(0);
			small.setInfo("i");
			// With no BOs, setBOUintList still leaves one unit, read at get(0) below. After
			// decoding, the total version v1 comes back from it.
			small.setBOUintList(null, "v1");
			out.writeInt(1);
			out.writeInt(small.getPPDLength());
			out.writeInt(0);
			out.writeInt(0);
			out.writeInt(1);
			out.write('i');
			PacketedPushData.BOUnit unit = small.getBOUnitList().get(0);
			out.writeInt(unit.getNameLength());
			out.write(unit.getName());
			out.writeInt(0);
			try (Socket socket = new Socket(bound.getAddress(), bound.getPort())) {
				OutputStream raw = socket.getOutputStream();
				byte[] all = bytes.toByteArray();
				// Sends three bytes at a time with a pause, so frames arrive split across reads
				// and the decoder must hold partial data until a frame is whole.
				for (int i = 0; i < all.length; i += 3) {
					raw.write(all, i, Math.min(3, all.length - i));
					raw.flush();
					Thread.sleep(20);
				}
				assertEquals("piece", received.poll(5, TimeUnit.SECONDS));
				PacketedPushData got = (PacketedPushData) received.poll(5, TimeUnit.SECONDS);
				assertNotNull(got);
				assertEquals("v1", got.getTotalVersion());

				// an empty string frame; then a string whose rest, length and "ok!", comes after its type
				raw.write(new byte[] { 0, 0, 0, 2, 0, 0, 0, 0 });
				raw.flush();
				assertEquals("", received.poll(5, TimeUnit.SECONDS));
				// The type, the length 3 and the first byte arrive together; the other two bytes
				// come 100 ms later. The string must not be emitted until all 3 bytes are in.
				raw.write(new byte[] { 0, 0, 0, 2, 0, 0, 0, 3, 'o' });
				raw.flush();
				Thread.sleep(100);
				raw.write(new byte[] { 'k', '!' });
				raw.flush();
				assertEquals("ok!", received.poll(5, TimeUnit.SECONDS));

				// a frame of unknown type is dropped, and a later frame decodes
				raw.write(new byte[] { 0, 0, 0, 9, 0, 0, 0, 0 });
				// The type-9 frame with length 0 goes out alone, and the pause keeps it in a
				// separate read from the valid frame that follows.
				raw.flush();
				Thread.sleep(100);
				raw.write(new byte[] { 0, 0, 0, 2, 0, 0, 0, 2, 'n', 'o' });
				raw.flush();
				// The next message is "no", so nothing was queued for the type-9 frame.
				assertEquals("no", received.poll(5, TimeUnit.SECONDS));
			}
		} finally {
			// Unbinding in finally frees the port even when an assertion fails.
			acceptor.unbindAll();
		}
	}
}
