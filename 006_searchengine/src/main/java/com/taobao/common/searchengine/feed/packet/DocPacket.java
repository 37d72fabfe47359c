/*
 * Builds and serializes one document request to the index server: add, add-or-replace, delete or
 * single-field update, chosen by the constructor used. encode() writes a fresh chid and a 16-byte
 * header whose body length is filled in last. It then writes version, cmd and interpret bytes, an
 * update time, five strings through writeString in a fixed order, and a length-prefixed body. Only
 * the two add commands have a body; it lists each fieldsMap key with a value read from the
 * document object through bean property paths.
 */
package com.taobao.common.searchengine.feed.packet;

import com.taobao.common.searchengine.feed.BasePacket;
import com.taobao.common.searchengine.feed.FeedConstant;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;

public class DocPacket extends BasePacket {
	// 命令定义
	private int cmd = 0;
	private String id = null;                 // *may be null
	private String hashId = null;             // 为空时取id
	/**
	 * Read only by getFieldValue while the add body is built.
	 */
	private Object object = null;
	private String areaName = null; // *may be null
	// 数据表字段对应java object属性
	private Map<String, String> fieldsMap = null;
	/**
	 * Set only by the single-field constructor; every other command leaves both fields null.
	 */
	private String updateField = null;
	private String updateValue = null;

    /**
     * 根据bean记录建立DocPacket对象
     * areaName 数据表名称
     * fieldsMap 数据表字段和bean属性对应关系
     * id 记录全局唯一标志, 可以某种条件组合为多于1个如"id,brand_id"
     * object java object对象，可以是HashMap、ArrayList、StringBuffer或任意一个POJO
     * hashId 用于依此值找到索引建立在哪台机器上，默认取id
     * addOnly 为true时，每次只做添加只做添加；为false时最多更新所有字段！！！
     */
	public DocPacket(String areaName, Map<String, String> fieldsMap,
			String id, Object object, String hashId, boolean addOnly) {
		pcode = FeedConstant.DOC_PACKET;
		//为空的话直接存储空字符串
		this.id = (id != null) ? id : "";
		this.hashId = hashId;
		this.areaName = areaName;
		this.fieldsMap = fieldsMap;
		this.object = object;
		//设置属性
		if (addOnly) {
			cmd = FeedConstant.IU_CMD_ADD; // 仅添加
		} else {
			cmd = FeedConstant.IU_CMD_REMOVEADD; // 添加或更新
		}
	}

    /**
     * 删除一个文档
     * areaName 数据表名称
     * id 记录全局唯一标志, 可以某种条件组合为多于1个如"id,brand_id"
     * hashId 用于依此值找到索引建立在哪台机器上，默认取id
     */
	public DocPacket(String areaName, String id, String hashId) {
		pcode = FeedConstant.DOC_PACKET;
		this.id = (id != null) ? id : "";
		this.hashId = hashId;
		this.areaName = areaName;

		cmd = FeedConstant.IU_CMD_REMOVE; // 删除
	}

    /**
     * 更新一个字段
     * areaName 数据表名称
     * id 记录全局唯一标志, 可以某种条件组合为多于1个如"id,brand_id"
     * field 要更新的字段名称
     * value 要更新字段的值
     * hashId 用于依此值找到索引建立在哪台机器上，默认取id
     */
	public DocPacket(String areaName, String id, String field,
			String value, String hashId) {
		pcode = FeedConstant.DOC_PACKET;
		this.id = (id != null) ? id : "";
		this.hashId = hashId;
		this.areaName = areaName;

		cmd = FeedConstant.IU_CMD_UPDATE; // 更新一个Field
		updateField = field;
		updateValue = value;
	}
	
	/**
	 * 以字段名field从object中根据字段映射关系取出值
	 * @param field 字段名称
	 * @return 取该字段的value
	 */
	private String getFieldValue(String field) {
		PropertyUtilsBean propertyUtils = null;
		String data = "";

		// Returns "" when the object, the map or the mapping is missing, so the body line becomes
		// just "key=".
		if (object == null || fieldsMap == null) {
			return "";
		}
		String key = fieldsMap.get(field);
		if (key == null) {
			return ""; // key未定义
		}
		try {
			//javabean封装类
			BeanUtilsBean beanUtils = BeanUtilsBean.getInstance();
			//属性工具类
			propertyUtils = beanUtils.getPropertyUtils();
			//通过key从对象中获取值
			Object d = propertyUtils.getNestedProperty(object, key);

			// Dates become epoch seconds shifted by the default zone's raw offset, which ignores
			// daylight time. For example, epoch 0 in a UTC+8 zone gives (0 + 28800000) / 1000 =
			// "28800".
			if (d instanceof Date) {
				Date date = (Date) d;
				return "" + (date.getTime() + TimeZone.getDefault()
						.getRawOffset()) / 1000;
			}

			// Non-date values become strings through BeanUtils' converters, and a null result
			// becomes "".
			data = beanUtils.getConvertUtils().convert(d); // 整型数也能成功
			if (data == null)
				return "";
		} catch (IllegalAccessException e) {
			return "";
		} catch (InvocationTargetException e) {
			return "";
		} catch (NoSuchMethodException e) {
			return "";
		}

		return data;
	}

    /**
     * 编码生成byteBuffer
     */
    public boolean encode() {
		byte[] body = null;

		// 生成包序列号
		geneChid();

		// Delete and field-update commands leave body null, so they are sent with a zero body
		// length.
		if (cmd == FeedConstant.IU_CMD_ADD || cmd == FeedConstant.IU_CMD_REMOVEADD) {
            //构造一个初始化容量为1024的对象
			StringBuffer sb = new StringBuffer(1024);
			//包装信息生成body
            sb.append("<doc>\1\n");
			// Fields appear in the map's own iteration order. Each becomes a line
			// "name=value\1\n", where \1 is the control character with code 1.
			Iterator<String> it = fieldsMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				sb.append(key).append("=");
				sb.append(getFieldValue(key)).append("\1\n");
			}
			sb.append("</doc>\1\n");

			// getBytes() uses the platform default charset.
			body = sb.toString().getBytes();
		}

		// 生成byteBuffer
		int capacity = 0;
		if (body != null) {
			capacity += body.length;
		}
		//数据表名称
		if (areaName != null) {
			// Sizes the buffer from character counts plus one per string, triples the count for
			// updateValue, and adds the body's byte length. The extra 128 bytes cover the 27 fixed
			// header and field bytes and any per-string framing writeString adds.
			capacity += areaName.length() + 1; // +1 for 0
		}
		if (id != null) {
			capacity += id.length() + 1; // +1 for 0
		}
		if (hashId != null) {
			capacity += hashId.length() + 1; // +1 for 0
		}
		if (updateField != null) {
			capacity += updateField.length() + 1; // +1 for 0
		}
		if (updateValue != null) {
			capacity += (updateValue.length() + 1) * 3; // +1 for 0
		}
		capacity += 128;
		//从堆上分配内存空间容器
		byteBuffer = ByteBuffer.allocate(capacity);
		// 向byteBUffer中设置头
		byteBuffer.putInt(FeedConstant.ANET_PACKET_FLAG); 
		byteBuffer.putInt(chid);
		byteBuffer.putInt(pcode);
		// This zero is a placeholder that is overwritten at the end of encode.
		byteBuffer.putInt(0); // bodylen

		// 设置body
		byteBuffer.put((byte) 2); // version
		byteBuffer.put((byte) (cmd & 0xFF)); // cmd
		byteBuffer.put((byte) 1); // interpret
		// The update time is epoch seconds, truncated to an int.
		int updateTime = (int) (System.currentTimeMillis() / 1000);
		byteBuffer.putInt(updateTime); // updatetime

		// 数据表名称
		writeString(areaName);
		// 主键
		writeString(id); 
		//hash值
		writeString(hashId);
		//更新字段
		writeString(updateField);
		//字段值
		writeString(updateValue);
		//如果body不为空
		if (body != null && body.length > 0) {
			//写入
			byteBuffer.putInt(body.length);
			byteBuffer.put(body);
		} else {
			//body为空写入长度为0
			byteBuffer.putInt(0);
		}
		//回填bodylen
		int len = byteBuffer.position() - 16;
		// The body length excludes the 16-byte header; position 200 gives 184. The absolute put
		// leaves the position where the body ended.
		byteBuffer.putInt(12, len);

		return true;
	}

	public boolean decode() {
        return super.decode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHashId() {
        return hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }
}
