/*
 * Keeps each file's MD5 digest and hash code in a cache chosen by server type, under the file name
 * plus a suffix. isFsMd5Changed reports a file as unchanged only after saveFileMd5 has stored a
 * matching digest, and deleteFileCache drops both entries together.
 */
package com.ai.ipu.fs.helper;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.util.IpuUtility;
import com.ai.ipu.common.file.FileUniqueUtil;
import com.ai.ipu.fs.cache.IFsCache;
import com.ai.ipu.fs.util.FsFactory;

import java.io.IOException;

import org.apache.log4j.Logger;

public class CacheFsHelper {
	private static final Logger logger = Logger.getLogger(CacheFsHelper.class);
	/**
	 * The two suffixes give each file two separate cache keys, e.g. "a.txt|md5" and
	 * "a.txt|hashcode".
	 */
	private static final String SUFFIX_MD5 = "|md5";
	private static final String SUFFIX_HASHCODE = "|hashcode";
	private IFsCache fsCache;

	public CacheFsHelper(IFsCache.CacheServerType cacheServerType) {
		fsCache = FsFactory.getFsCache(cacheServerType);
	}

	/**
	 * 
	 * 功能: 判断文件是否更改
	 * 
	 * @param tfsUploadFileHome
	 * @param fileName
	 * @return boolean
	 */
	public boolean isFsMd5Changed(String tfsUploadFileHome, String fileName) {
		boolean ret = true;
		String md5 = "";
		try {
			md5 = FileUniqueUtil.md5HexDigest(FileUtil.connectFilePath(tfsUploadFileHome, fileName));
		} catch (IOException e) {
			logger.debug("生成文件" + fileName + "md5出错，", e);
			// If the digest cannot be computed, the file counts as changed.
			return ret;
		}
		try {
			if (!md5.equals(fsCache.get(fileName + SUFFIX_MD5))) {
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception e) {
			// A cache failure leaves ret true, so the file is again treated as changed.
			logger.debug("获取" + fileName + "md5出错，", e);
		}
		return ret;
	}

	public String takeFileHashCode(String fileName) throws Exception {
		if (fsCache.keyExists(fileName + SUFFIX_HASHCODE)) {
			return (String) fsCache.get(fileName + SUFFIX_HASHCODE);
		} else {
			// A missing key is reported through IpuUtility.error, and null is returned only if
			// that call returns.
			IpuUtility.error("文件" + fileName + "没有在cache里保存hashcode，根据文件名获取hashcode失败！");
		}
		return null;
	}

	public boolean saveFileHashCode(String fileName, String tfsFileHashCode) throws Exception {
		logger.debug(fileName + SUFFIX_HASHCODE + ":" + tfsFileHashCode);
		return fsCache.put(fileName + SUFFIX_HASHCODE, tfsFileHashCode);
	}

	public String takeFileMd5(String fileName) throws Exception {
		if (fsCache.keyExists(fileName + SUFFIX_MD5)) {
			return (String) fsCache.get(fileName + SUFFIX_MD5);
		} else {
			IpuUtility.error("文件" + fileName + "没有在cache里保存md5，根据文件名获取md5失败！");
		}
		return null;
	}

	public boolean saveFileMd5(String tfsUploadFileHome, String fileName) throws Exception {

		// The path is joined the same way as in isFsMd5Changed, so an unmodified file produces the
		// same stored value.
		String md5 = FileUniqueUtil.md5HexDigest(FileUtil.connectFilePath(tfsUploadFileHome, fileName));
		logger.debug(fileName + SUFFIX_MD5 + ":" + md5);
		return fsCache.put(fileName + SUFFIX_MD5, md5);
	}

	public void deleteFileCache(String fileName) throws Exception {
		fsCache.remove(fileName + SUFFIX_MD5);
		fsCache.remove(fileName + SUFFIX_HASHCODE);
	}
}
