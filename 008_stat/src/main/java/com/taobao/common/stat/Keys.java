package com.taobao.common.stat;

/**
 * What a statistic is about: the data id, then the page, the statistic and its parameter. The
 * shorter constructors leave the later parts null.
 */
public class Keys {

	private final String dataId;
	private final String pageName;
	private final String statName;
	private final String statParam;

	public Keys(String dataId, String pageName, String statName, String statParam) {
		this.dataId = dataId;
		this.pageName = pageName;
		this.statName = statName;
		this.statParam = statParam;
	}

	public Keys(String dataId, String pageName, String statName) {
		this(dataId, pageName, statName, null);
	}

	public Keys(String dataId, String pageName) {
		this(dataId, pageName, null, null);
	}

	public String getDataId() {
		return dataId;
	}

	public String getPageName() {
		return pageName;
	}

	public String getStatName() {
		return statName;
	}

	public String getStatParam() {
		return statParam;
	}

	/**
	 * Joins the parts that are not null, in order, with the splitter between them.
	 */
	public String getString(String splitter) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { dataId, pageName, statName, statParam }) {
			if (part == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(splitter);
			}
			sb.append(part);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Keys)) {
			return false;
		}
		Keys that = (Keys) obj;
		return same(dataId, that.dataId) && same(pageName, that.pageName)
				&& same(statName, that.statName) && same(statParam, that.statParam);
	}

	@Override
	public int hashCode() {
		int result = 0;
		for (String part : new String[] { dataId, pageName, statName, statParam }) {
			result = result * 31 + (part == null ? 0 : part.hashCode());
		}
		return result;
	}

	@Override
	public String toString() {
		return getString(" ");
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
