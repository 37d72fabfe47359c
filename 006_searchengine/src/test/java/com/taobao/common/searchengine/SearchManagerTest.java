/*
 * Starts a search server from a temporary file of four auction documents. It then queries through
 * DefaultSearchManager and SearchManagerProxy, checking the returned beans, counts, paging and
 * error codes, the query string built from a SearchCondition, and answers read from a class-path
 * file. `manager` and `fields` are shared with FeedTest.
 */
package com.taobao.common.searchengine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.SearchServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class SearchManagerTest {

	private static SearchServer server;
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Each data line names the area and then holds tab-separated key=value fields, and a line
		// starting with # is a comment. Titles 1, 3 and 4 contain the keyword, which is why the
		// keyword query finds 3.
		File data = File.createTempFile("docs", ".txt");
		Files.write(data.toPath(), ("# area, then fields\n"
				+ "auction\tid=1\tnid=1\ttitle=红色手机\tprice=99\n"
				+ "auction\tid=2\tnid=2\ttitle=mp3 player\tprice=20\n"
				+ "auction\tid=3\tnid=3\ttitle=黑色手机壳\tprice=5\n"
				+ "auction\tid=4\tnid=4\ttitle=老式手机\tprice=300\n").getBytes(StandardCharsets.UTF_8));
		server = new SearchServer(data);
		port = server.startHttp(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Maps each bean property to the document field of the same name.
	 */
	static Map<String, String> fields() {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("nid", "nid");
		fields.put("title", "title");
		fields.put("price", "price");
		return fields;
	}

	/**
	 * init() is called only after every setter, so that it sees the final settings.
	 */
	static DefaultSearchManager manager(int port, String area) {
		DefaultSearchManager manager = new DefaultSearchManager();
		manager.setSearchUrl("http://127.0.0.1:" + port + "/");
		manager.setAreaName(area);
		manager.setBeanClass(Item.class);
		manager.setFieldsMap(fields());
		manager.init();
		return manager;
	}

	private static SearchCondition keyword(String q, int start, int count) {
		SearchCondition sc = new SearchCondition();
		sc.setKeyword(q);
		sc.setStart(start);
		sc.setCount(count);
		return sc;
	}

	/** A keyword query gives the matching documents as beans, with counts and paging. */
	@Test
	public void queryListAndMap() {
		DefaultSearchManager manager = manager(port, "auction");
		// Start 0 with count 2 returns 2 of the 3 matches. There is no previous page, and one
		// match remains for a next page.
		SearchResult sr = manager.queryList(keyword("手机", 0, 2));
		assertTrue(sr.isSuccess());
		assertEquals(3, sr.getFindNum());
		assertEquals(2, sr.getReturnNum());
		assertFalse(sr.isHasPrevPage());
		assertTrue(sr.isHasNextPage());
		Item first = (Item) sr.getResultList().get(0);
		assertEquals(1L, first.getNid());
		assertEquals("红色手机", first.getTitle());
		assertEquals(99, first.getPrice());

		SearchManagerProxy proxy = new SearchManagerProxy();
		proxy.setSearchManager(manager);
		// Start 2 with count 2 leaves only the third match. The rows are keyed by the nid value as
		// text, here "4".
		sr = proxy.queryMap("nid", keyword("手机", 2, 2));
		assertEquals(1, sr.getReturnNum());
		assertTrue(sr.isHasPrevPage());
		assertFalse(sr.isHasNextPage());
		assertEquals(300, ((Item) sr.getResultMap().get("4")).getPrice());

		sr = manager.queryList(keyword("nothing-like-this", 0, 10));
		assertTrue(sr.isSuccess());
		assertEquals(0, sr.getFindNum());
		assertTrue(sr.getResultList().isEmpty());
	}

	/** An ERROR answer marks the result unsuccessful with its code; no server at all too. */
	@Test
	public void errorAnswers() throws Exception {
		// An unknown area comes back as an error answer with code 2, both for list queries and for
		// map queries.
		SearchResult sr = manager(port, "no_such_area").queryList(keyword("x", 0, 10));
		assertFalse(sr.isSuccess());
		assertEquals(2, sr.getErrorCode());
		sr = manager(port, "no_such_area").queryMap("nid", keyword("x", 0, 10));
		assertFalse(sr.isSuccess());
		assertEquals(2, sr.getErrorCode());

		// Binding port 0 and then closing the socket gives a port with nothing listening. The
		// query then returns an unsuccessful result instead of throwing.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int closed = free.getLocalPort();
		free.close();
		assertFalse(manager(closed, "auction").queryList(keyword("x", 0, 10)).isSuccess());
	}

	/** The query string the server reads. */
	@Test
	public void conditionBuildsQuery() {
		SearchCondition sc = keyword("手机", 20, 10);
		sc.setOr(true);
		sc.addFilter("price", 0, 100);
		sc.setUseDict(false);
		sc.setPrimarySort("price", true);
		sc.setSrc("app");
		String url = sc.getSearchParamString("auction");
		// Parameters come in a fixed order, and the keyword's bytes are percent-encoded. The
		// filter range [0,100] becomes %5B0%2C100%5D, start 20 becomes s=20, and count 10 becomes
		// n=10. The check stops at mcn= because its value is not fixed.
		assertTrue(url, url.startsWith("auction?q=%CA%D6%BB%FA&o=or&filter=price%5B0%2C100%5D&dict=n&_ps=price&s=20&n=10&mcn="));
		// src ends the string, as the given value followed by a dash and a further part.
		assertTrue(url, url.matches(".*&src=app-[^&]*$"));
		SearchCondition sub = new SearchCondition();
		sub.addProperty("color", "红 色");
		sc.addSubQuery(sub);
		url = sc.getSearchParamString("auction");
		// A sub-query follows a "|" with its own area and its own mcn. In the property value the
		// colon is encoded and the space becomes "+".
		assertTrue(url, url.contains("|auction?property=color%3A%BA%EC+%C9%AB&mcn="));
		sc.setSearchParam("auction?q=raw");
		// A raw parameter set this way replaces everything the condition would otherwise build.
		assertEquals("auction?q=raw", sc.getSearchParamString("auction"));
	}

	/** A class-path answer file is parsed like the server's answer. */
	@Test
	public void readLocalAnswer() {
		DefaultSearchManager manager = new DefaultSearchManager();
		// Nothing is expected to answer on port 1. With readLocal set, the answer is read from
		// local-answer.txt on the class path instead.
		manager.setSearchUrl("http://127.0.0.1:1/");
		manager.setAreaName("auction");
		manager.setBeanClass(Item.class);
		manager.setFieldsMap(fields());
		manager.setReadLocal(true);
		manager.setLocalPath("local-answer.txt");
		manager.init();
		SearchResult sr = manager.queryList(keyword("x", 0, 10));
		assertTrue(sr.isSuccess());
		assertEquals(12, sr.getSearchTime());
		assertEquals(1, sr.getReturnNum());
		assertEquals("本地手机", ((Item) sr.getResultList().get(0)).getTitle());
		assertEquals(99, ((Item) sr.getResultList().get(0)).getPrice());
	}
}
