/*
 * Builds the wire form of one document command: add, replace, delete or single-field update,
 * chosen by which constructor runs. Every constructor sets the packet code, generates a channel id
 * and turns a null id into an empty string. encode first writes the 16-byte header with a zero
 * length. It then writes three fixed bytes, a timestamp in seconds and five strings. For add or
 * replace it finishes with a text body of key=value lines built from the object's bean properties.
 * Last, it overwrites the length with the count of bytes after the header.
 */
package com.taobao.common.searchengine.packet;

import com.taobao.common.searchengine.connection.Constants;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.common.ByteBuffer;

public class DocPacket extends BasePacket {
	private int cmd = 0;
	private String id = null;
	private String hashId = null;
	private Object object = null;
	private String areaName = null;
	private Map<String,String> fieldsMap = null;

	private String updateField = null;
	private String updateValue = null;

	private static final Log log = LogFactory.getLog(DocPacket.class);

	public DocPacket(String areaName, Map<String,String> fieldsMap, String id, Object object, String hashId, boolean addOnly) {
		this.pcode = Constants.DOC_PACKET;
		this.id = id!=null ? id : "" ;
        this.hashId = hashId;
		this.areaName = areaName;
		this.fieldsMap = fieldsMap;
		this.object = object;

		// 1 = add, 2 = replace
		if (addOnly)
			this.cmd = Constants.IU_CMD_ADD;
		else
			this.cmd = Constants.IU_CMD_REMOVEADD;

		this.geneChid();
	}
	public DocPacket(String areaName, String id, String hashId) {
		this.pcode = Constants.DOC_PACKET;
		this.id = id!=null ? id : "" ;
		this.hashId = hashId;
		this.areaName = areaName;
		// delete
		this.cmd = Constants.IU_CMD_REMOVE;
		this.geneChid();
	}

	public DocPacket(String areaName, String id, String field, String value, String hashId) {
		this.pcode = Constants.DOC_PACKET;
		this.id = id!=null ? id : "" ;
		this.hashId = hashId;
		this.areaName = areaName;
		// single field update
		this.cmd = Constants.IU_CMD_UPDATE;

		this.updateField = field;
		this.updateValue = value;

		this.geneChid();
	}

	/**
	 * Reads the bean property that fieldsMap names for this field, as a nested path on the object.
	 * A missing object, map or mapping, a null conversion or any reflection error yields an empty
	 * string, so one bad field never stops encoding.
	 */
	private String getFieldValue(String field) {
		if (object == null)
			return "";
		if (fieldsMap == null)
			return "";
		String key = fieldsMap.get(field);
		if (key == null)
			return "";
		try {
			BeanUtilsBean u = BeanUtilsBean.getInstance();
			Object value = u.getPropertyUtils().getNestedProperty(object, key);
			// Example: 90,500 ms with a raw offset of 3,600,000 ms gives (90500 + 3600000) / 1000
			// = 3690. getRawOffset leaves out daylight saving time.
			if (value instanceof Date) {
				Date d = (Date) value;
				return "" + ((d.getTime() + TimeZone.getDefault().getRawOffset()) / 1000); //seconds, shifted to the local time zone
			}
			String data = u.getConvertUtils().convert(value);
			if (data == null)
				return "";
			return data;
		} catch (IllegalAccessException e) {
				log.error("IllegalAccessException:" + key, e);
		} catch (InvocationTargetException e) {
				log.error("InvocationTargetException:" + key, e);
		} catch (NoSuchMethodException e) {
				log.error("NoSuchMethodException:" + key, e);
		}
		return "";
	}

	@Override
	public boolean encode() {
		int capacity = 0;
		byte b[] = null;
		int len;
		// Only add and replace carry a body, and here fieldsMap must be non-null because its key
		// set is iterated.
		if ((cmd == Constants.IU_CMD_ADD) || (cmd == Constants.IU_CMD_REMOVEADD)) {
			StringBuffer s = new StringBuffer(1024);
			s.append("<doc>\001\n");
        	Iterator<String> it = fieldsMap.keySet().iterator();
            while (it.hasNext()) {
            	String key = it.next();
            	s.append(key).append("=");
            	s.append(this.getFieldValue(key)).append("\001\n");
            }
            s.append("</doc>\001\n");
            // getBytes uses the platform default charset, so the body length is counted in encoded
            // bytes, not characters.
            b = s.toString().getBytes();
		}
		if (b != null)
			capacity += b.length;
		// Sizes the buffer from string lengths: each string adds its char count plus one,
		// updateValue is tripled and 128 bytes are added on top. Example: area "a1", id "42" and
		// nothing else gives 3 + 3 + 128 = 134.
		if (areaName != null)
			capacity += areaName.length() + 1;
		if (id != null)
			capacity += id.length() + 1;
        if (hashId != null)
            capacity += hashId.length() + 1;
		if (updateField != null)
			capacity += updateField.length() + 1;
		if (updateValue != null)
			capacity += (updateValue.length() + 1)*3;

		capacity += 128;
		byteBuffer = ByteBuffer.allocate(capacity, false);
		byteBuffer.putInt(Constants.ANET_PACKET_FLAG);
		byteBuffer.putInt(chid);
		byteBuffer.putInt(pcode);
		// Placeholder for the body length, which is overwritten at offset 12 once the body size is
		// known.
		byteBuffer.putInt(0); //len

		byteBuffer.put((byte)0x02);
		byteBuffer.put((byte)(cmd & 0xFF));
		byteBuffer.put((byte)0x01);
		// Seconds since the epoch, narrowed to int.
		int updateTime = (int)(System.currentTimeMillis()/1000);

		byteBuffer.putInt(updateTime);

		writeString(areaName);
		writeString(id);
		writeString(hashId);
		writeString(updateField);
		writeString(updateValue);

		// A missing or empty body is written as a zero length with no bytes.
		if ((b != null) && (b.length > 0)) {
			byteBuffer.putInt(b.length);
			byteBuffer.put(b);
		} else {
			byteBuffer.putInt(0);
		}

		// The length excludes the 16-byte header. For example, a final position of 60 gives 44,
		// written into the fourth header int.
		len = byteBuffer.position() - 16;
		byteBuffer.putInt(12, len);

		return true;
	}

	@Override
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
        return this.hashId;
    }

    public void setHashId(String hashId) {
        this.hashId = hashId;
    }
}
