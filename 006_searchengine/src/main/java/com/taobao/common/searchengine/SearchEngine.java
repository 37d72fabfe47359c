/*
 * Fetches a search reply as a byte buffer, either over HTTP or from a classpath resource when
 * local reading is on, and parses it into a SearchResult. doQuery builds the query URL and picks
 * the source. It wraps the bytes in BufferParser, which reads the header to choose a format
 * version, then dispatches to parseSearchResultV1, V2 or V3. setBeanClass and setFieldsMap must be
 * called before any query, since every parser instantiates beanClass and renames reply fields
 * through fieldsMap, and the V3 data section also uses the copier built in setBeanClass. HTTP
 * clients are cached one per thread, and each query's timings are logged and reported to StatLog
 * and MonitorLog.
 */
package com.taobao.common.searchengine;

import com.taobao.common.nbeanutils.NbeanMapCopier;
import com.taobao.common.nbeanutils.NbeanMapCopierCreater;
import com.taobao.common.searchengine.utils.StreamUtil;
import com.taobao.logstat.StatLog;
import com.taobao.monitor.MonitorLog;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javassist.CannotCompileException;
import javassist.NotFoundException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.log4j.Logger;

/**
 * 封装好的独立的搜索引擎quickData,quickSearch用
 */
public class SearchEngine {

	private static final Logger log = Logger.getLogger(SearchEngine.class);

	/**
	 * Token terminator: BufferParser.next advances past each occurrence of this byte, so every
	 * string or number in the reply ends with it.
	 */
	private static final byte STOP = 0x01;
	
	
	/**
	 * Section names that parseSearchResultV3 compares against the first token of each section; an
	 * unrecognised name makes its section be skipped by its declared size.
	 */
	private static final String SECTION_CONSTANT = "const"; //常量段:次数和分页信息
	
	private static final String SECTION_SPECIALKEY = "special";//属性词类型
	
	private static final String SECTION_ECHOKEY = "echo";//组合结果
	
	private static final String SECTION_STATINFO = "stat";//类目
	
	private static final String SECTION_DATA = "data";//数据
	
	private String serverURL = null;

	private String areaName = null;

	private Class beanClass = null; //结果类型

	/**
	 * Keys are field names as they appear in the reply, and values are bean property names; reply
	 * fields with no entry are read but dropped.
	 */
	private Map fieldsMap = null; //对应关系:quiksearch字段名=Bean属性名

	/**
	 * The three timeouts are applied only when a thread first creates its HttpClient, so later
	 * setter calls do not reach clients already cached in threadLocal.
	 */
	private int timeout = 5000;
	
	private int connectionTimeout = 2000;

	private long httpConnectionFactoryTimeout = 5000;
	
	/**
	 * Holds one HttpClient per calling thread, so concurrent queries never share a client
	 * instance.
	 */
	@SuppressWarnings("unchecked")
	private ThreadLocal threadLocal = new ThreadLocal();
	
	/**
	 * Used only by FillDataSection; it stays null if creation in setBeanClass fails, because that
	 * failure is only logged.
	 */
	private NbeanMapCopier copier = null;
	
	/**
	 * When true, doQuery reads the reply from the classpath resource at localPath instead of
	 * calling the server, though it still builds queryURL for logging.
	 */
	private boolean isReadLocal = false;
	
	private String localPath = null;

	public SearchEngine(String serverUrl, String aName) {
		serverURL = serverUrl;
		areaName = aName;
	}

	/**
	 * 配置返回结果属性
	 * 
	 * @param clazz
	 *            返回列表的Object类型
	 */
	public void setBeanClass(Class<?> clazz) {
		beanClass = clazz;
		// Creation errors are logged rather than thrown, so beanClass is set even when copier
		// could not be built and keeps its previous value.
		try {
			copier = NbeanMapCopierCreater.create(clazz);
		}
		//bean 问题
		catch (IntrospectionException e) {
			log.error("",e);
		} catch (CannotCompileException e) {
			log.error("",e);
		} catch (NotFoundException e) {
			log.error("",e);
		} catch (InstantiationException e) {
			log.error("",e);
		} catch (IllegalAccessException e) {
			log.error("",e);
		}

	}

	/**
	 * 配置返回结果属性
	 * 
	 * 请参看setBeanClass
	 * 
	 * @param map
	 *            map.put("quicksearch属性","Bean属性")
	 */
	public void setFieldsMap(Map map) {
		fieldsMap = map;
	}

	/**
	 * 根据queryString从quicksearch取得结果,内部方法
	 * 
	 */
	protected byte[] getHttpResponseFrom(String url, SearchResult sr) throws SearchEngineException {

		byte[] responseBody =null;

		// Reuses this thread's client; a new one is created, configured with the current timeouts
		// and stored only on a thread's first call.
		HttpClient client = (HttpClient)threadLocal.get();
		
		if (client==null)
		{
			client = new HttpClient();

			client.setConnectionTimeout(connectionTimeout);

			client.setTimeout(timeout);

			client.setHttpConnectionFactoryTimeout(httpConnectionFactoryTimeout);
		
			threadLocal.set(client);
		}
				
		HttpMethod method = new GetMethod(url);

		try {

			// On failure the connection is released before the wrapped exception is thrown, so the
			// thread's cached client can be used again.
			client.executeMethod(method);

		} catch (Exception e) {
			// 重新抛出自定义异常，包装原有的异常
			method.releaseConnection();
			throw new SearchEngineException(url, e);
		}try {

			responseBody = method.getResponseBody();
		} catch (Exception e) {
			method.releaseConnection();

			throw new SearchEngineException(e);
		}
		try
		{
			// Copies the Remote-Address response header into the result when present; a failure
			// here is only logged, so the body read above is still returned.
			Header remoteAddress = null;
			
			remoteAddress = method.getResponseHeader("Remote-Address");
			if (remoteAddress!=null)
			{
				sr.setRemoteAddress(remoteAddress.getValue());
			}
			
		}
		catch(Exception e)
		{
			log.error("get Header failed:Remote-Address",e);
		}
		// Released only after the header has been read, because reading the header needs the
		// method's response.
		method.releaseConnection();
		return responseBody;
	}
	
	
	/**
	 *  从本地文件获得搜索结果
	 * @param localPath 文件所在的类路径：例如./config/template.txt
	 * @param sr
	 * @return 读到的结果
	 * @throws SearchEngineException
	 */
	protected byte[] getClassPathResponseFrom(String localPath, SearchResult sr) throws SearchEngineException{
		
		
		ClassLoader cl = getClass().getClassLoader();
		
		// Returns null when the resource is missing; this method then logs and returns null, which
		// doQuery turns into an exception.
		InputStream in = cl.getResourceAsStream(localPath);
		String body = null;
		try {
			if(in != null) {
				// Text is decoded as GBK and re-encoded with the platform default charset; sr is
				// not used on this path.
				body = StreamUtil.readText(in, "GBK", true);
				return body.getBytes();
			} else {
				log.error("类路径下找不到文件:" + localPath);
			} 
		} catch (IOException e) {
			log.error("读取本地文件异常", e);
		}
		return null;
	}

	/**
	 * 解析quicksearch二进制结果到SearchResult,内部方法
	 * 
	 * @throws SearchEngineException
	 */
	public void parseSearchResultV1(BufferParser parser, SearchResult sr, String keyField)
			throws SearchEngineException {
		// 取得查询总数
		sr.findNum = parser.getInt();
		// A findNum of -1 marks a failed search: the next token is stored as the parser status,
		// which doQuery then copies into the error code.
		if (sr.findNum == -1) {
			sr.setSuccess(false);
			parser.status = parser.getInt();
			return;
		}

		// 取得限制总数
		sr.allNum = parser.getInt();
		// 取得返回数
		sr.returnNum = parser.getInt();

		// 是否有上页
		sr.hasPrevPage = parser.getString().equals("1");
		// 是否有下页
		sr.hasNextPage = parser.getString().equals("1");
		// 取得字段数
		int fieldNum = parser.getInt();

		// Header order is findNum, allNum, returnNum, two page flags, field count, then category
		// count; every read must follow this order, or later tokens shift.
		int catNum = parser.getInt();

		List<String> fieldIndex = new ArrayList<String>(20);
		if (fieldNum > SearchConstants.MAX_FIELD_NUM) {
			fieldNum = SearchConstants.MAX_FIELD_NUM;
			log.error("超过最大字段数量[1000]限制,break" + sr.getSearchURL());
		}
		for (int i = 0; i < fieldNum; i++) {
			String fname = parser.getString();
			fieldIndex.add(fname);
		}
		// 取得类目信息
		StatInfoSR si = new StatInfoSR();
		if (catNum > SearchConstants.MAX_CAT_NUM) {
			catNum = SearchConstants.MAX_CAT_NUM;
			log.error("超过最大类目数量[1000]限制,break" + sr.getSearchURL());
		}
		for (int i = 0; i < catNum; i++) {
			String catId = parser.getString();
			int num = parser.getInt();
			si.addNode(catId, num);
		}
		sr.addStatInfoSR(null, si);

		boolean isMap = keyField != null;

		// True when beanClass is HashMap or one of its supertypes, for example Map or Object; such
		// rows are built as HashMap<String,String> instead of a bean.
		boolean isMapType = beanClass.isAssignableFrom(HashMap.class);

		// 解析结果
		int returnNum = sr.returnNum;
		if (returnNum > SearchConstants.MAX_RETURN_NUM){
			returnNum = SearchConstants.MAX_RETURN_NUM;
			log.error("超过最大返回记录数量[10000]限制,break" + sr.getSearchURL());
		}
		// Each row is fieldNum tokens in the same order as fieldIndex; every token is read even
		// for unmapped fields, so the row stays aligned.
		for (int i = 0; i < returnNum; i++) {

			Object bean = null;//含Hashmap
			HashMap<String, String> map = null;// 为了类型兼容想的办法

			String keyValue = null;
			
			if (isMapType) {

				map = new HashMap<String, String>();

			} else {

				try {

					bean = beanClass.newInstance();

				} catch (Exception e) {

					throw new SearchEngineException("", e);
				}
			}
			for (int j = 0; j < fieldNum; j++) {

				String fieldValue = parser.getString();

				String searchFieldName = fieldIndex.get(j);

				String fieldName = (String) fieldsMap.get(searchFieldName);

				if (fieldName == null) {

					continue; //filed未分配
				}

				// Only the first mapped field whose property name equals keyField, ignoring case,
				// supplies the key; if no field matches, the row is stored under a null key.
				if ((isMap) && (keyValue == null) && (fieldName.equalsIgnoreCase(keyField))) {

					keyValue = fieldValue;
				}
				
				if (isMapType) {
					map.put(fieldName, fieldValue);
				} else {
					try {
						// A failure to set a property is only logged, leaving that property at its
						// default while the rest of the row is still filled.
						BeanUtils.setProperty(bean, fieldName, fieldValue); //自动类型转换
					} catch (IllegalAccessException e1) {
						log.warn(e1,e1);
					} catch (InvocationTargetException e1) {
						log.warn(e1,e1);
					}
				}
			}
			if (isMap) {
				sr.addResultMap(keyValue, (isMapType) ? map : bean);//兼容类型
			} else {
				sr.addResultList((isMapType) ? map : bean);//兼容类型
			}
		}// for returnNum
	}

	/**
	 * 解析Quicksearch二进制结果到SearchResult,内部方法
	 * 
	 * @param parser
	 * @param sr
	 * @param keyField
	 * @throws SearchEngineException
	 */
	public void parseSearchResultV2(BufferParser parser, SearchResult sr, String keyField)
			throws SearchEngineException {
		// 取得查询总数
		sr.findNum = parser.getInt();
		if (sr.findNum == -1) {
			sr.setSuccess(false);
			parser.status = parser.getInt();
			return;
		}

		int fieldNum = 0;
		// With zero hits the reply carries only allNum here, with no field list or rows, but the
		// attribute-word and category blocks below are still read.
		if (sr.findNum == 0) {
			// 结果为空,只取得限制总数
			sr.allNum = parser.getInt();
			sr.returnNum = 0;
			sr.hasPrevPage = false;
			sr.hasNextPage = false;

		} else {

			// 取得限制总数
			sr.allNum = parser.getInt();
			// 取得返回数
			sr.returnNum = parser.getInt();

			// 是否有上页
			sr.hasPrevPage = parser.getString().equals("1");
			// 是否有下页
			sr.hasNextPage = parser.getString().equals("1");
			// 返回key
			sr.getEchoKey().setDoEchoKey(parser.getInt());
			// Echo key info is an int flag followed by a string.
			sr.getEchoKey().setEchoKey(parser.getString());

			// 取得字段数
			fieldNum = parser.getInt();

			List<String> fieldIndex = new ArrayList<String>(20);
			if (fieldNum > SearchConstants.MAX_FIELD_NUM) {
				fieldNum = SearchConstants.MAX_FIELD_NUM;
				log.error("超过最大字段数量[1000]限制,break" + sr.getSearchURL());
			}
			for (int i = 0; i < fieldNum; i++) {

				String fname = parser.getString();
				fieldIndex.add(fname);
			}

			boolean isMap = keyField != null;

			int returnNum = sr.returnNum;
			if (returnNum > SearchConstants.MAX_RETURN_NUM){
				returnNum = SearchConstants.MAX_RETURN_NUM;
				log.error("超过最大返回记录数量[10000]限制,break" + sr.getSearchURL());
			}

			for (int i = 0; i < returnNum; i++) {

				Object bean;

				String keyValue = null;

				try {
					// Unlike V1, there is no HashMap path here: beanClass is instantiated for
					// every row, so it must have an accessible no-argument constructor.
					bean = beanClass.newInstance();
				} catch (InstantiationException e) {
					throw new SearchEngineException("", e);
				} catch (IllegalAccessException e) {
					throw new SearchEngineException("", e);
				}

				for (int j = 0; j < fieldNum; j++) {

					String fieldValue = parser.getString();

					String searchFieldName = fieldIndex.get(j);

					String fieldName = (String) fieldsMap.get(searchFieldName);

					if (fieldName == null) {
						continue; //filed未分配
					}

					if ((isMap) && (keyValue == null) && (fieldName.equalsIgnoreCase(keyField))) {
						keyValue = fieldValue;
					}
					try {
						BeanUtils.setProperty(bean, fieldName, fieldValue); //自动类型转换
					} catch (IllegalAccessException e1) {
						log.warn(e1,e1);
					} catch (InvocationTargetException e1) {
						log.warn(e1,e1);
					}
				}
				if (isMap) {
					sr.addResultMap(keyValue, bean);
				} else {
					sr.addResultList(bean);
				}
			}// for returnNum
		}// else

		// 取得 属性词及属性词类型信息包
		parser.getString(); // 原始属性词
		// These four attribute-word strings are consumed and discarded only to advance to the
		// relation count.
		parser.getString(); // 规格化属性词
		parser.getString(); // 属性词类型
		parser.getString();//同义属性词
		int relationNum = parser.getInt();
		if (relationNum > SearchConstants.MAX_RELATION_NUM){
			relationNum = SearchConstants.MAX_RELATION_NUM;
			log.error("超过最大相关词数量[10000]限制,break" + sr.getSearchURL());
		}
		for (int i = 0; i < relationNum; i++) {
			// CR and LF are stripped first, and words of two characters or fewer are dropped: "ab"
			// is skipped, "abc" is kept.
			String word =  parser.getString().replaceAll("[\r\n]", "");
			if (word.length() > 2) {
			RelationKey rk = new RelationKey();
			rk.setWord(word);
			sr.getSpecialKey().addRelationKey(rk);
			}
		}
		// Category block is a count followed by pairs of id and hit count, stored under a null
		// stat field name.
		int catNum = parser.getInt();
		// 取得类目信息包
		StatInfoSR si = new StatInfoSR();
		if (catNum > SearchConstants.MAX_CAT_NUM){
			catNum = SearchConstants.MAX_CAT_NUM;
			log.error("超过最大类目数量[1000]限制,break" + sr.getSearchURL());
		}
		for (int i = 0; i < catNum; i++) {
			String catId = parser.getString();
			int num = parser.getInt();
			si.addNode(catId, num);
		}
		sr.addStatInfoSR(null, si);
	}
	
	
	/**
	 * doquicksearch,by http,internal method
	 * 
	 */
	public void doQuery(SearchCondition sc, SearchResult sr, String keyField) throws SearchEngineException {
		//获得 搜索url
		String partURL = sc.getSearchParamString(areaName);
		
		long beginTime = System.currentTimeMillis();
		
		byte[] newbuf = null;
		
		String queryURL = null;
		
		// Success is set before fetching; only a non-zero parser status or a -1 findNum inside a
		// parser sets it back to false.
		sr.setSuccess(true);
		
		// Plain concatenation: serverURL "base?" with partURL "q=a" gives "base?q=a", so serverURL
		// must end where the parameters start.
		queryURL = new StringBuffer(serverURL).append(partURL).toString();
		
		if(isReadLocal) {
			newbuf = getClassPathResponseFrom(localPath, sr);
		}		
		else {
			newbuf = getHttpResponseFrom(queryURL, sr);
		}
		
		long endTime = System.currentTimeMillis();
		
		// A null or empty buffer is rejected here, before BufferParser, which reads the first byte
		// in its constructor.
		if ((newbuf == null )||( newbuf.length == 0 ))
		{
			throw new SearchEngineException("Server response is null: "
					+ partURL);
		}
		
		BufferParser parser = new BufferParser(newbuf);
		

		// A non-zero status here comes only from an ERROR token in a V3 header, and then no
		// section is parsed.
		if(parser.status == 0) {
			sr.setSearchTime(parser.searchTime);
			if (parser.version == 3) {
				this.parseSearchResultV3(parser, sr, keyField,sc.getStatfield());
			} else if (parser.version == 2) {
				this.parseSearchResultV2(parser, sr, keyField);
			} else {
				this.parseSearchResultV1(parser, sr, keyField);
			}
		}else {
			sr.setSuccess(false);
		}
		// The error code is set on every path, so a normal reply records 0 and a V1 or V2 failure
		// records the status read inside the parser.
		sr.setErrorCode(parser.status);
		sr.setSearchURL(partURL);
		
		long parseEndTime = System.currentTimeMillis();
		
		// write log
		// 500ms以下debug, 1000ms以上error, 其余warn
		if ((parseEndTime - beginTime) < 500) {
			log.debug("search url:" + queryURL + "; Search engine use time:" + (endTime - beginTime)
					+ "(ms) Parse result use time:" + (parseEndTime - endTime) + "(ms), searchTime:" + sr.getSearchTime());
		
		} else if ((parseEndTime - beginTime) > 1000) {
			log.error("search url:" + queryURL + "; Search engine use time:" + (endTime - beginTime)
					+ "(ms) Parse result use time:" + (parseEndTime - endTime) + "(ms), searchTime:" + sr.getSearchTime());
		
		} else {
			log.warn("search url:" + queryURL + "; Search engine use time:" + (endTime - beginTime)
					+ "(ms) Parse result use time:" + (parseEndTime - endTime) + "(ms), searchTime:" + sr.getSearchTime());
		}
		
		// StatLog receives only the fetch time, while monitor reports fetch plus parse time.
		StatLog.addStat("SearchEngine", areaName, 1L, (endTime - beginTime));
		monitor(beginTime, parseEndTime);

	}

	// 按服务地址(去掉查询参数)记录耗时
	private void monitor(long beginTime, long parseEndTime) {
		// With serverURL "base?x=1" the key becomes "base?", keeping the question mark; a URL
		// without one is used whole, and a null URL is passed on as null.
		String key = getServerURL(); 
		try {
			if (key != null) {
				int index =key.indexOf('?');
				if (index != -1) {
					key=key.substring(0,index+1);
				}
			}
		} catch (RuntimeException e) {
			log.error(e,e);
		}
		
		MonitorLog.addStat("SearchEngine", key, areaName, parseEndTime-beginTime, 1L);
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public long getHttpConnectionFactoryTimeout() {
		return httpConnectionFactoryTimeout;
	}

	public void setHttpConnectionFactoryTimeout(long httpConnectionFactoryTimeout) {
		this.httpConnectionFactoryTimeout = httpConnectionFactoryTimeout;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
	public String getServerURL() {
		return serverURL;
	}

	/**
	 * 解析Quicksearch二进制结果到SearchResult,内部类
	 * 
	 */
	final private class BufferParser {
		private int prevoff;

		private int offset;

		private byte[] buffer;
		
		int version = 1;
		
		int status = 0;
		
		int searchTime = 0;
		
		/**
		 * A buffer not starting with 'V' has a 12-byte prefix; the token at offset 12 is read only
		 * if it starts with 'V', and "V2.0" gives version 2. A buffer starting with "V3.0" is
		 * followed by a status token and a search time; anything else stays version 1.
		 */
		BufferParser(byte[] data) {
			buffer = data;
			if(buffer[0] != 'V') {
				offset = 12;
				if(buffer[offset] == 'V' && "V2.0".equals(getString())) {
					version = 2;
				}
			} else if ("V3.0".equals(getString())) {
				version = 3;
				String str = getString();
				if(str.startsWith("ERROR")) {
					// The text after "ERROR" becomes the status, and a value of 0 is forced to 1
					// so that any ERROR token marks failure.
					status = NumberUtil.getInt(str.substring(5).trim());
					if(status == 0)
						status = 1;
				}
				searchTime = getInt();
			}
		}
		final boolean isEnd() {
			// The end is either the buffer's end or a 0x02 byte at the current offset, which
			// parseSearchResultV3 uses to stop reading sections.
			if (offset >= buffer.length)
				return true;
			else
				return (buffer[offset] == 0x02);
		}

		/**
		 * Skips n tokens: for each one, prevoff records where the token starts and offset moves
		 * one past its STOP byte, so past the end offset becomes buffer.length plus one.
		 */
		final void next(int n) {
			while ((n--) > 0) {
				prevoff = offset;
				while ((offset < buffer.length) && (buffer[offset] != STOP)) {
					offset++;
				}
				offset += (1);
			}
		}

		final String getString() {
			next(1);
			// Bytes "ab" plus STOP at offset 0 give prevoff 0 and offset 3, so the result is "ab".
			// An empty token, a read past the end, or a last token with no STOP byte yields "".
			if ((offset <= buffer.length) && (offset > (prevoff + 1)))
				return new String(buffer, prevoff, offset - prevoff - 1);
			else
				return "";
		}

		final int getInt() {
			return NumberUtil.getInt(getString().trim());
		}
	}
	
	/**
	 * 解析Quicksearch二进制结果到SearchResult v3,内部方法
	 * 
	 * @param parser
	 * @param sr
	 * @param keyField
	 * @param statfield
	 * @throws SearchEngineException
	 */
	public void parseSearchResultV3(BufferParser parser,SearchResult sr,String keyField,List<String> statfield) throws SearchEngineException {
		// Each V3 section is a name token followed by an int giving how many tokens the section
		// holds; an empty name also ends the loop.
		while(!parser.isEnd()) {
			String sectionName = parser.getString();
			if(sectionName.length()==0)
				break;
			if(SearchEngine.SECTION_CONSTANT.equals(sectionName)) {
				FillConstSection(parser,sr,keyField);
			} else if(SearchEngine.SECTION_SPECIALKEY.equals(sectionName)) {
				FillSpecialKeySection(parser,sr,keyField);
			} else if(SearchEngine.SECTION_ECHOKEY.equals(sectionName)){
				FillEchoKeySection(parser,sr,keyField);
			} else if(SearchEngine.SECTION_STATINFO.equals(sectionName)){
				FillStatInfoSection(parser,sr,keyField,statfield);
			} else if(SearchEngine.SECTION_DATA.equals(sectionName)){
				FillDataSection(parser,sr,keyField);
			} else {
				// Unknown section: its size is read and that many tokens are skipped.
				parser.next(parser.getInt());
			}
		}
	}
	private void FillConstSection(BufferParser parser,SearchResult sr,String keyField ) throws SearchEngineException{
		int size = parser.getInt();
		// The size must cover the six values read below; with size 8, for example, the two extra
		// tokens are skipped so the next section name is read correctly.
		if(size < 6) {
			throw new SearchEngineException("字段数错误:" + size);
		}
		
		sr.findNum = parser.getInt();
		// 取得总数:限制总数
		sr.allNum = parser.getInt();
		//限制返回
		sr.restrictNum = parser.getInt();
		// 取得返回数
		sr.returnNum = parser.getInt();
		// 是否有上页
		sr.hasPrevPage = parser.getString().equals("1");
		// 是否有下页
		sr.hasNextPage = parser.getString().equals("1");
		
		if(size > 6)
			parser.next(size - 6);
	}
	
	private void FillSpecialKeySection(BufferParser parser,SearchResult sr,String keyField ) throws SearchEngineException{
		int size = parser.getInt();
		
		if(size < 5) {
			throw new SearchEngineException("字段数错误:" + size);
		}
		SpecialKeySR specialKey = sr.getSpecialKey();
		specialKey.setKey(parser.getString());
		specialKey.setCatId(parser.getInt());
		specialKey.setKind(parser.getInt());
		int synonymsCount = parser.getInt();
		int lenOfRelation = parser.getInt();
		// The size must cover five header tokens plus all synonyms and relations; size 9 with 2
		// synonyms and 1 relation leaves 1 token to skip.
		if(size < (5+ synonymsCount + lenOfRelation)) {
			throw new SearchEngineException("字段数错误:" + size +"<" + (5+ synonymsCount + lenOfRelation));
		}
		for(int i = 0 ; i < synonymsCount ; i ++) {
			specialKey.addSynonym(parser.getString());
		}
		for(int i = 0 ; i < lenOfRelation ; i ++) {
			RelationKey rk = new RelationKey();
			rk.setString(parser.getString());
			specialKey.addRelationKey(rk);
		}
		
		size -= 5+ synonymsCount + lenOfRelation;
		if(size > 0)
			parser.next(size);
	}
	private void FillEchoKeySection(BufferParser parser,SearchResult sr,String keyField ) throws SearchEngineException{
		int size = parser.getInt();
		if(size < 3) {
			throw new SearchEngineException("字段数错误:" + size);
		}
		EchoKeySR echoKey = sr.getEchoKey();
		//返回key
		echoKey.setDoEchoKey(parser.getInt());
		echoKey.setEchoKey(parser.getString());
		
		int numOfComb = parser.getInt();
		if(size < (3+numOfComb)) {
			throw new SearchEngineException("字段数错误:" + size +"<" + (3+numOfComb));
		}
		// Entries take the form "count;text", so "12;red" adds "red" with 12; an entry with no ';'
		// is consumed but ignored.
		for(int i = 0 ; i < numOfComb ; i ++) {
			String s = parser.getString();
			String[] arr = s.split(";");
			if(arr.length>=2) {
				echoKey.addCombResult(arr[1], NumberUtil.getInt(arr[0]));
			}
		}
		size -= 3+numOfComb;
		if(size > 0)
			parser.next(size);
	}
	private void FillStatInfoSection(BufferParser parser,SearchResult sr,String keyField ,List<String> statfield) throws SearchEngineException{
		// Here size counts every token after itself, including the block count, and it is
		// decremented once for each token read, so reading stops when it runs out.
		int size = parser.getInt();
		int numOfStatInfos = parser.getInt();
		// Blocks are named by position in statfield, so only as many blocks as statfield has names
		// are read, and the rest are skipped through size.
		if(statfield.size() < numOfStatInfos) {
			numOfStatInfos = statfield.size();
		}
		
		size--;
		if (numOfStatInfos > SearchConstants.MAX_NUMOFSTATINFOS){
			numOfStatInfos = SearchConstants.MAX_NUMOFSTATINFOS;
			log.error("超过最大统计域限制,break" + sr.getSearchURL());
		}
		// Trace: size 6, two blocks, statfield ["cat","brand"]. After the count size is 5. The
		// first block has count 2 and two nodes, leaving 2; the second has count 1 and one node,
		// leaving 0.
		for(int i = 0; size>0 && i<numOfStatInfos ; i++) {
			size--;
			int count = parser.getInt();
			StatInfoSR si = new StatInfoSR();
			if (count > SearchConstants.MAX_NUMOFSTATCOUNT){
				count = SearchConstants.MAX_NUMOFSTATCOUNT;
				log.error("超过最大统计数量限制,break" + sr.getSearchURL());
			}
			for(int j= 0; size>0 && j<count ; j++) {
				size--;
				si.addNode(parser.getString());
			}
			sr.addStatInfoSR(statfield.get(i), si);
		}
		//不够直接剔除
		if(size>0)
			parser.next(size);
	}
	
	private void FillDataSection(BufferParser parser,SearchResult sr,String keyField ) throws SearchEngineException{
		int size = parser.getInt();
		int fieldNum = parser.getInt();
		// One count token, fieldNum names and returnNum rows of fieldNum values: 3 fields and 2
		// rows give 1+3*3=10. returnNum comes from the const section, so that section must come
		// first.
		int aSize = 1 + fieldNum * (sr.returnNum + 1);
		if(size < aSize) {
			throw new SearchEngineException("字段数错误:" + size + "!=" +aSize);
		}
		List<String> fieldIndex = new ArrayList<String>(20);
		if (fieldNum > SearchConstants.MAX_FIELD_NUM) {
			fieldNum = SearchConstants.MAX_FIELD_NUM;
			log.error("超过最大字段数量[1000]限制,break" + sr.getSearchURL());
		}
		for (int i = 0; i < fieldNum; i++) {
			fieldIndex.add(parser.getString());
		}
		boolean isMap = keyField != null;
		int returnNum = sr.returnNum;
		if ( returnNum > SearchConstants.MAX_RETURN_NUM){
			returnNum = SearchConstants.MAX_RETURN_NUM;
			log.error("超过最大返回记录数量[10000]限制,break" + sr.getSearchURL());
		}
		for (int i = 0; i < returnNum; i++) {
			Object bean;
			String keyValue = null;
			try {
				bean = beanClass.newInstance();
			} catch (InstantiationException e) {
				throw new SearchEngineException("", e);
			} catch (IllegalAccessException e) {
				throw new SearchEngineException("", e);
			}
			// Values are gathered under their bean property names and then copied by copier, so
			// copier must have been built by setBeanClass; a repeated property name keeps the last
			// value.
			Map<String,String> filedMap = new HashMap<String,String>();
			for (int j = 0; j < fieldNum; j++) {
				String fieldValue = parser.getString();
				String searchFieldName =  fieldIndex.get(j);
				String fieldName = (String) fieldsMap.get(searchFieldName);
				if (fieldName != null) {
					if ((isMap) && (keyValue == null) && (fieldName.equalsIgnoreCase(keyField))) {
						keyValue = fieldValue;
					}
					filedMap.put(fieldName, fieldValue);
				}
			}
			copier.copy(filedMap, bean);
			
			if (isMap) {
				sr.addResultMap(keyValue, bean);
			} else {
				sr.addResultList(bean);
			}
		}// for returnNum
		// Any tokens beyond the computed layout are skipped so the following section stays
		// aligned.
		size -= aSize;
		if(size > 0)
			parser.next(size);
	}

	/**
	 * 给SearchEngine加上测试文件和该地址指示
	 */
	public void setReadLocal(boolean isReadLocal) {
		// Local mode also needs setLocalPath; otherwise a null path is looked up on the classpath.
		this.isReadLocal = isReadLocal;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath; 
	}
	
	public static void main(String[] args){
		// Reads the classpath resource readme.html with an empty server URL and area name; the
		// result is discarded, and a missing resource is only logged.
		SearchEngine e = new SearchEngine("","");
		try {
			e.getClassPathResponseFrom("readme.html",null);
		} catch (SearchEngineException e1) {
			e1.printStackTrace();
		}
	}
}
