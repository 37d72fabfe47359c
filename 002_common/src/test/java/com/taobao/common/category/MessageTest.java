/*
 * Checks that category messages and ZooKeeper node objects turn into text and back without losing
 * anything. The roundTrip helper sends a message through unmarshall, rebuilds it with
 * MessageTypeParser.parseMessage, and compares the two with equals. It also checks that
 * parseMessageType reads the same type enum from that text. The message test feeds values with
 * quotes, backslashes, colons and semicolons, then checks that unknown or malformed input is
 * rejected. The node test covers node values, push-result paths, the NorminateUtil path helpers
 * and the order that PushResultLogZNodeComparator gives.
 */
package com.taobao.common.category;

import com.taobao.common.category.message.MarshallableMessage;
import com.taobao.common.category.message.MessageBO;
import com.taobao.common.category.message.MessageClientBoUpdateResponse;
import com.taobao.common.category.message.MessageDataRequest;
import com.taobao.common.category.message.MessageRegiestBo;
import com.taobao.common.category.message.MessageType;
import com.taobao.common.category.message.MessageTypeParser;
import com.taobao.common.category.message.MessageVersionCheckRequest;
import com.taobao.common.category.message.MessageVersionCheckResponse;
import com.taobao.common.category.model.AdminServerZNode;
import com.taobao.common.category.model.CatServerZNode;
import com.taobao.common.category.model.ClientZNode;
import com.taobao.common.category.model.PushResultLogZNodePath;
import com.taobao.common.category.util.PushResultLogZNodeComparator;
import com.taobao.common.category.zk.exception.NodeMarshallException;
import com.taobao.common.category.zk.util.NorminateUtil;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

public class MessageTest {

	/**
	 * Sets a fixed creation time, so a rebuilt BO can match the original on every field this
	 * helper sets.
	 */
	private static MessageBO bo(String name, String version) {
		MessageBO bo = new MessageBO();
		bo.setBoName(name);
		bo.setBoVersion(version);
		bo.setTimeCreated(1234L);
		return bo;
	}

	/**
	 * Calls unmarshall twice, once for the object and once for the type, so both readers must
	 * accept the same text. The equality check relies on each message class defining equals.
	 */
	private static void roundTrip(MarshallableMessage message) throws Exception {
		Object back = MessageTypeParser.parseMessage(message.unmarshall());
		assertEquals(message, back);
		assertEquals(message.getMessageTypeMeum(), MessageTypeParser.parseMessageType(message.unmarshall()));
	}

	/** Every message type survives unmarshall and parseMessage. */
	@Test
	public void messagesRoundTrip() throws Exception {
		MessageRegiestBo regiest = new MessageRegiestBo();
		regiest.setAppName("app");
		regiest.setNeedCheckVersion(true);
		// The version holds colons, spaces and a semicolon, and all of these must come back whole.
		regiest.getMessageRegiestBoList().add(bo("CategoryBO", "2024-01-01 10:00:00;3"));
		roundTrip(regiest);

		MessageClientBoUpdateResponse update = new MessageClientBoUpdateResponse();
		update.setSuccess(false);
		// Quotes and a backslash in the error text must be escaped on the way out and restored on
		// the way in.
		update.setErrorMsg("say \"no\" \\ now");
		update.getMessageBOList().add(bo("A", "1"));
		roundTrip(update);

		MessageVersionCheckRequest request = new MessageVersionCheckRequest();
		request.setVersion("12:30");
		request.getMessageBoList().add(bo("A", "1"));
		roundTrip(request);

		MessageVersionCheckResponse response = new MessageVersionCheckResponse();
		response.setVesionRight(true);
		response.setPushPattern(1);
		response.setVersion("v:1");
		response.getPushDataVersionMap().put("A", "v1");
		response.getPushDataVersionMap().put("B", "10:20");
		response.getMessageBoList().add(bo("B", "2"));
		roundTrip(response);
		// Beyond equals, reads one map value back directly to show that a colon inside a value is
		// not taken as a separator.
		MessageVersionCheckResponse back = MessageTypeParser.parseMessage(response.unmarshall());
		assertEquals("10:20", back.getPushDataVersionMap().get("B"));

		MessageDataRequest data = new MessageDataRequest();
		data.setPushPattern(1);
		data.setVersion("v2");
		data.setPushAll(true);
		data.getAppNameSet().add("app1");
		data.getClientIPSet().add("127.0.0.1");
		data.getMessageBoList().add(bo("C", "3"));
		roundTrip(data);

		// An unknown type name and text that is not JSON both yield null instead of an exception,
		// and an empty object reports MESSAGETYPE_INVALID.
		assertNull(MessageTypeParser.parseMessage("{\"MESSAGETYPE\":\"NO_SUCH_TYPE\"}"));
		assertNull(MessageTypeParser.parseMessage("not json"));
		assertEquals(MessageType.MessageTypeMeum.MESSAGETYPE_INVALID, MessageTypeParser.parseMessageType("{}"));
	}

	/** ZooKeeper node values and paths to text and back. */
	@Test
	public void zNodesRoundTrip() throws Exception {
		AdminServerZNode admin = new AdminServerZNode();
		admin.setAdminServerIp("127.0.0.1");
		admin.setPort(8080);
		AdminServerZNode adminBack = new AdminServerZNode();
		// Nodes work the other way round: marshall fills a fresh instance from the text that
		// unmarshall produced.
		adminBack.marshall(admin.unmarshall());
		assertEquals(admin, adminBack);

		CatServerZNode cat = new CatServerZNode();
		cat.setServerHostName("cs1");
		cat.setCpuAvailability("0.5");
		cat.setPushFinished(false);
		CatServerZNode catBack = new CatServerZNode();
		catBack.marshall(cat.unmarshall());
		assertEquals(cat, catBack);

		ClientZNode client = new ClientZNode();
		client.setNodeGroup("g1");
		ClientZNode clientBack = new ClientZNode();
		clientBack.marshall(client.unmarshall());
		// Only the node group is compared for the client node.
		assertEquals("g1", clientBack.getNodeGroup());

		PushResultLogZNodePath path = new PushResultLogZNodePath();
		path.setPushPattern(1);
		path.setPushCatServerIP("10.0.0.1");
		path.setClientIP("10.0.0.2");
		path.setBoName("CategoryBO");
		path.setTimeEclipsed(35);
		path.setStatusPushedResult(2);
		path.setPushTime(new Date(1000L));
		path.setAppName("app");
		PushResultLogZNodePath pathBack = new PushResultLogZNodePath();
		// The server name was never set, yet it comes back as an empty string, not null. The push
		// time survives as epoch milliseconds.
		pathBack.marshall(path.unmarshall());
		assertEquals("10.0.0.2", pathBack.getClientIP());
		assertEquals("CategoryBO", pathBack.getBoName());
		assertEquals(1000L, pathBack.getPushTime().getTime());
		assertEquals("", pathBack.getServerName());
		assertEquals("app", pathBack.getAppName());
		// The text "1-a-b" does not fit the path layout and must raise NodeMarshallException.
		try {
			pathBack.marshall("1-a-b");
			fail();
		} catch (NodeMarshallException expected) {
		}

		// The expected values: the last path segment, the last two segments, the address without
		// its leading slash and port, and the client IP taken from a BO node path.
		assertEquals("d", NorminateUtil.norminateCatServerIP("/a/b/c/d"));
		assertArrayEquals(new String[] { "c", "d" }, NorminateUtil.norminateClientIP("/a/b/c/d"));
		assertEquals("10.0.0.1", NorminateUtil.getIpInfo("/10.0.0.1:8080"));
		assertEquals("10.0.0.2", NorminateUtil.norminateClientIPFromBONodeName("/catserver/bo/CategoryBO/10.0.0.2"));

		// The sort puts the newest push time first (2000 before 1000). The node with no push time
		// is left in third place, behind both dated nodes.
		PushResultLogZNodePath newer = new PushResultLogZNodePath();
		newer.setPushTime(new Date(2000L));
		List<PushResultLogZNodePath> list = new ArrayList<PushResultLogZNodePath>();
		list.add(path);
		list.add(new PushResultLogZNodePath());
		list.add(newer);
		Collections.sort(list, new PushResultLogZNodeComparator());
		assertSame(newer, list.get(0));
		assertSame(path, list.get(1));
	}
}
