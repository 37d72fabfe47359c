/*
 * Tests the data-loader helpers. They turn pushed table rows into DO beans, merge incremental
 * pushes into a cached whole, keep cache and version files on local disk, and do small conversions
 * and orderings. The builders table and message assemble a DataLoaderMessage: one DO's rows keyed
 * by their first column, gathered under a BO name. Each test runs the real utilities on these
 * messages and checks the beans, versions, files and maps they produce.
 */
package com.taobao.common.category;

import com.taobao.common.category.dal.dataobject.AuctionPriceLimitDO;
import com.taobao.common.category.dal.dataobject.BrandMiniSiteDO;
import com.taobao.common.category.dal.dataobject.CmCatTagDO;
import com.taobao.common.category.dal.dataobject.StoreCategoryDO;
import com.taobao.common.category.remote.DataLoaderMessage;
import com.taobao.common.category.remote.IPushable;
import com.taobao.common.category.remote.PushDataObject;
import com.taobao.common.category.util.BOinitOrderSorter;
import com.taobao.common.category.util.CalendarUtil;
import com.taobao.common.category.util.Convert;
import com.taobao.common.category.util.DataLoaderExcutorDataUtil;
import com.taobao.common.category.util.DataLoaderExcutorUtil;
import com.taobao.common.category.util.StringComparatorNoCareCase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.*;

public class DataLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The first column is the only primary key, and each row is stored under its first value, so a
	 * later row with the same first value replaces an earlier one.
	 */
	private static DataLoaderMessage.DataLoaderMessageDO table(Class<?> doClass, String[] columns, String[]... rows) {
		DataLoaderMessage.DataLoaderMessageDO table = new DataLoaderMessage.DataLoaderMessageDO();
		table.setDoName(doClass.getName());
		table.setFieldNames(columns);
		table.setPkFieldNames(new String[] { columns[0] });
		for (String[] row : rows) {
			table.getPkValToRowValues().put(row[0], row);
		}
		return table;
	}

	/**
	 * Tables are keyed by their DO class name, which is the key the lookups below use.
	 */
	private static DataLoaderMessage message(String boName, DataLoaderMessage.DataLoaderMessageDO... tables) {
		DataLoaderMessage message = new DataLoaderMessage();
		message.setBoName(boName);
		for (DataLoaderMessage.DataLoaderMessageDO table : tables) {
			message.getDoToTableInfoMap().put(table.getDoName(), table);
		}
		return message;
	}

	/** An increment is merged into the cached whole; rows marked deleted are removed. */
	@Test
	public void mergeIncrementIntoWhole() {
		// STATUS 1 marks a row deleted, as the merge and the valid check below both show.
		String[] columns = { "CMCAT_ID", "STATUS" };
		ConcurrentHashMap<String, IPushable> whole = new ConcurrentHashMap<String, IPushable>();
		whole.put("TagBO", new PushDataObject(message("TagBO", table(CmCatTagDO.class, columns,
				new String[] { "1", "0" }, new String[] { "2", "0" })), "v1"));
		ConcurrentHashMap<String, IPushable> increments = new ConcurrentHashMap<String, IPushable>();
		Map<String, IPushable> newIncrements = new LinkedHashMap<String, IPushable>();
		newIncrements.put("TagBO", new PushDataObject(message("TagBO", table(CmCatTagDO.class, columns,
				new String[] { "2", "1" }, new String[] { "3", "0" })), "v2"));
		// OtherBO is not in the whole at all.
		newIncrements.put("OtherBO", new PushDataObject(message("OtherBO"), "v2"));

		// The whole holds rows 1 and 2. The increment brings row 2 with STATUS 1 plus a new row 3.
		// The merge leaves rows 1 and 3 at the increment's version v2.
		DataLoaderExcutorDataUtil.mergeIncreaseToWhole(whole, increments, newIncrements);

		IPushable merged = whole.get("TagBO");
		assertEquals("v2", merged.getVersion());
		DataLoaderMessage mergedMessage = (DataLoaderMessage) com.taobao.common.category.util.ByteZipUtil.convertIPushableToObject(merged);
		Map<String, String[]> rows = mergedMessage.getDoToTableInfoMap().get(CmCatTagDO.class.getName()).getPkValToRowValues();
		assertEquals(new java.util.TreeSet<String>(Arrays.asList("1", "3")), new java.util.TreeSet<String>(rows.keySet()));
		// Both new increments are recorded, OtherBO included, even though OtherBO is not added to
		// the whole.
		assertEquals(2, increments.size());
		assertNull(whole.get("OtherBO"));
		// The single-BO overload returns null for a BO the whole doesn't hold.
		assertNull(DataLoaderExcutorDataUtil.mergeIncreaseToWhole(whole, null, "OtherBO", newIncrements.get("OtherBO")));
	}

	/** Pushed rows become DO beans with typed fields, mapped and unmapped columns alike. */
	@Test
	public void rowsBecomeBeans() throws Exception {
		DataLoaderMessage message = message("CatBO",
				table(StoreCategoryDO.class, new String[] { "CAT_ID", "CAT_NAME", "GMT_CREATE", "NO_SUCH_COLUMN" },
						new String[] { "11", "手机", "2024-03-01 08:30:00", "x" }),
				table(AuctionPriceLimitDO.class, new String[] { "PROPERTY_ID", "STATUS", "START_PRICE" },
						new String[] { "20000", "1", "abc" }),
				table(CmCatTagDO.class, new String[] { "CMCAT_ID", "STATUS" },
						new String[] { "5000000001", "0" }, new String[] { "6", "1" }),
				table(BrandMiniSiteDO.class, new String[] { "GMT_CREATE", "BRAND_KEYWORD" },
						new String[] { "not a date", "nike" }));
		Map<String, Object> bos = new LinkedHashMap<String, Object>();
		bos.put("CatBO", message);
		// Passing true turns on the valid check, so rows marked deleted are left out.
		Map<String, Map<String, Object>> dos = DataLoaderExcutorDataUtil.getPublishDataByDataLoaderMessage(bos, true).get("CatBO");

		// Beans are looked up first by DO class name, then by the primary key value as text.
		StoreCategoryDO category = (StoreCategoryDO) dos.get(StoreCategoryDO.class.getName()).get("11");
		// The text 11 becomes the int field. NO_SUCH_COLUMN matches no field and is skipped
		// without error.
		assertEquals(11, category.getCatId());
		assertEquals("手机", category.getCatName());
		// GMT_CREATE is parsed with the pattern yyyy-MM-dd HH:mm:ss, so the expected Date is built
		// with the same pattern.
		assertEquals(CalendarUtil.toDate("2024-03-01 08:30:00", "yyyy-MM-dd HH:mm:ss"), category.getGmtCreate());

		AuctionPriceLimitDO limit = (AuctionPriceLimitDO) dos.get(AuctionPriceLimitDO.class.getName()).get("20000");
		assertEquals(Integer.valueOf(20000), limit.getPropertyId());
		assertEquals(Integer.valueOf(1), limit.getStatus());
		assertNull(limit.getStartPrice()); // "abc" doesn't fit an Integer

		Map<String, Object> tags = dos.get(CmCatTagDO.class.getName());
		assertEquals(Collections.singleton("5000000001"), tags.keySet()); // STATUS 1 marks row 6 deleted
		// 5000000001 is past int range, and it fits only because cmCatId is a Long.
		assertEquals(Long.valueOf(5000000001L), ((CmCatTagDO) tags.get("5000000001")).getCmCatId());

		// The key is the first column's text, even though that text is not a valid date.
		BrandMiniSiteDO site = (BrandMiniSiteDO) dos.get(BrandMiniSiteDO.class.getName()).get("not a date");
		// A date that doesn't parse leaves the field null; the rest of the row is still set.
		assertNull(site.getCreatDate());
		assertEquals("nike", site.getBrandKeyword());

		Map<String, IPushable> pushables = new LinkedHashMap<String, IPushable>();
		pushables.put("CatBO", new PushDataObject(message, "v1"));
		// The same message is wrapped in a PushDataObject and read with the check off, so row 6
		// stays and the table keeps two beans.
		Map<String, Map<String, Object>> viaPushable = DataLoaderExcutorDataUtil.getPublishDataByPushable(pushables, false).get("CatBO");
		assertEquals(2, viaPushable.get(CmCatTagDO.class.getName()).size()); // no valid check
	}

	/** Local cache files: pushables, version files, today's version, tidying. */
	@Test
	public void localCacheFiles() throws Exception {
		String dir = folder.getRoot().getPath();
		// The folder sub doesn't exist yet; writing the file creates it.
		String data = dir + "/sub/BO.csdat_v02";
		DataLoaderExcutorUtil.writeDateToLocalFile(new PushDataObject("payload", "v3"), data);
		IPushable read = (IPushable) DataLoaderExcutorUtil.readFromLocalFile(data);
		assertEquals("v3", read.getVersion());
		assertEquals("payload", com.taobao.common.category.util.ByteZipUtil.convertIPushableToObject(read));
		// A missing file reads as null instead of throwing.
		assertNull(DataLoaderExcutorUtil.readFromLocalFile(dir + "/missing"));

		Map<String, String> versions = new LinkedHashMap<String, String>();
		versions.put("A", "1");
		versions.put("B", "2");
		DataLoaderExcutorUtil.writeVersionToLocalFile(versions, dir + "/versions");
		assertEquals(versions, DataLoaderExcutorUtil.readVersionFromLocalFile(dir + "/versions"));

		String now = CalendarUtil.toString(new Date(), "yyyy-MM-dd HH:mm:ss");
		// A version that starts with the current timestamp counts as today, even with ;12 after
		// it. Yesterday's timestamp and text that doesn't parse do not count.
		assertTrue(DataLoaderExcutorUtil.isVersionToday(now + ";12"));
		assertFalse(DataLoaderExcutorUtil.isVersionToday(CalendarUtil.toString(CalendarUtil.addDate(new Date(), -1), "yyyy-MM-dd HH:mm:ss")));
		assertFalse(DataLoaderExcutorUtil.isVersionToday("garbage"));

		// Files named BO_ plus a day and a cache suffix, from ten days back to today.
		File old = day(dir, -10, ".csdat_v02"), edge = day(dir, -3, ".csdodat"), recent = day(dir, -2, ".csdat"), today = day(dir, 0, ".csdat_v02");
		// After tidying, the files from 10 and 3 days back are gone, while those from 2 days back
		// and today remain. The cut therefore lies between 2 and 3 days old for these suffixes.
		DataLoaderExcutorUtil.tidyCachedFiles(dir, "BO");
		assertFalse(old.exists());
		assertFalse(edge.exists());
		assertTrue(recent.exists());
		assertTrue(today.exists());
	}

	/**
	 * Creates an empty file dated the given number of days from now. createNewFile returning
	 * false, because the name is taken, fails the test.
	 */
	private static File day(String dir, int days, String suffix) throws Exception {
		File file = new File(dir, "BO_" + CalendarUtil.formatDate(CalendarUtil.addDate(new Date(), days), "yyyy-MM-dd") + suffix);
		assertTrue(file.createNewFile());
		return file;
	}

	/** Small conversions and orderings. */
	@Test
	public void utilities() {
		assertEquals(12, Convert.asInt("12"));
		// With a default given, "-5" yields the default 7, not -5.
		assertEquals(7, Convert.asInt("-5", 7));
		// null converts to 0.
		assertEquals(0, Convert.asInt(null));
		assertEquals(99L, Convert.asLong(99));
		assertTrue(Convert.asBoolean("TRUE"));

		Map<String, Object> bos = new LinkedHashMap<String, Object>();
		bos.put("a", 1);
		bos.put("x", 1);
		bos.put("b", 1);
		List<String> order = Arrays.asList("b", "a");
		// Names missing from the order list come first, then the listed names in list order: x,
		// then b, a.
		assertEquals(Arrays.asList("x", "b", "a"), new java.util.ArrayList<String>(new BOinitOrderSorter(order).sortMapIntoOrder(bos)));
		// The comparison ignores case, so Abc and aBC compare equal.
		assertEquals(0, new StringComparatorNoCareCase().compare("Abc", "aBC"));
	}
}
