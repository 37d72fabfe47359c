/*
 * Turns objects into Java-serialized, GZIP-compressed byte arrays and back, and compresses or
 * decompresses raw bytes, for carrying data inside IPushable messages. Each method builds a stack
 * of in-memory streams, produces its result and then closes the streams, newest first. An
 * IOException or read failure is printed and gives null instead of being thrown.
 * convertObjectToZipedBytes pairs with convertZipedBytesToObject, convertObjectToBytes with
 * convertBytesToObject, and zipBytes with unZipBytes. Reading zipped objects also rejects classes
 * whose names fall outside a fixed pattern.
 */
package com.taobao.common.category.util;

import com.taobao.common.category.remote.IPushable;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ByteZipUtil {
	static Log log = LogFactory.getLog(ByteZipUtil.class);

	/**
	 * Unpacks the payload of a push message. A null message, or null or empty data, gives null.
	 * Otherwise the data is read as zipped serialized bytes, and its size and the elapsed
	 * milliseconds are logged at warn level.
	 */
	public static Object convertIPushableToObject(IPushable pushable) {
		long timeStart = System.currentTimeMillis();

		if (null == pushable) {
			return null;
		};

		byte[] bytesZiped = pushable.getData();

		if (null != bytesZiped && 0 != bytesZiped.length) {
			log.warn("pushable bytesZiped size = " + getSizeString(bytesZiped.length));
			Object obj =  convertZipedBytesToObject(bytesZiped);
			log.warn("pushable convertZipedBytesToObject, time eclipsed :" + (System.currentTimeMillis() - timeStart));
			return obj;
		}

		return null;
	}
	
	/**
	 * Returns null if serialization fails, for instance when the object graph holds a value that
	 * is not Serializable. The streams are closed inside the try so the buffer is complete before
	 * toByteArray is called. The finally block then finds them set to null, so it only closes them
	 * on the failure path.
	 */
	public static byte[] convertObjectToZipedBytes(Object obj) {
		byte[] bytesZiped = null;

		ByteArrayOutputStream baos = null;
		GZIPOutputStream gzout = null;
		ObjectOutputStream oos = null;

		try {
			baos = new ByteArrayOutputStream();

			gzout = new GZIPOutputStream(baos);
			oos = new ObjectOutputStream(gzout);

			oos.writeObject(obj);
			oos.flush(); // important,else some data may not be written to output stream

			// close the object and gzip streams first so the gzip trailer is written
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
				} finally {
					oos = null;
				}
			}

			if (null != gzout) {
				try {
					gzout.close();
				} catch (IOException e) {
				} finally {
					gzout = null;
				}
			}

			bytesZiped = baos.toByteArray();
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
				} finally {
					oos = null;
				}
			}

			if (null != gzout) {
				try {
					gzout.close();
				} catch (IOException e) {
				} finally {
					gzout = null;
				}
			}

			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
				} finally {
					baos = null;
				}
			}
		}

		return bytesZiped;
	}

	/**
	 * Reverses convertObjectToZipedBytes. Input that is not GZIP, is cut short, or names a class
	 * the filter rejects gives null after the stack trace is printed.
	 */
	public static Object convertZipedBytesToObject(byte[] bytesZiped) {
		Object obj = null;

		ObjectInputStream ois = null;
		BufferedInputStream bisZip = null;
		ByteArrayInputStream bais = null;
		GZIPInputStream gzip = null;
		BufferedInputStream bis = null;
		try {
			bais = new ByteArrayInputStream(bytesZiped);
			bisZip = new BufferedInputStream(bais);
			gzip = new GZIPInputStream(bisZip);
			bis = new BufferedInputStream(gzip);

			// Only the push system's own classes and the JDK's value and collection types are read.
			ois = new ObjectInputStream(bis) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Array descriptors are cut down to their element class before matching, e.g.
					// "[[Ljava.lang.String;" becomes "java.lang.String". A primitive array such as
					// "[I" leaves a single letter, which skips the check through the length test.
					String name = desc.getName().replaceAll("^\\[+L?|;$", "");
					// Only direct members of the listed java packages match, so java.util.HashMap
					// and java.util.concurrent.ConcurrentHashMap pass but a class in java.util.zip
					// does not. Any class under com.taobao.common.category passes at any depth.
					if (name.length() > 1 && !name.matches("java\\.(lang|util|util\\.concurrent|util\\.concurrent\\.locks|math|sql)\\.[^.]+|com\\.taobao\\.common\\.category\\..+")) {
						throw new InvalidClassException(name, "not allowed in push data");
					}
					return super.resolveClass(desc);
				}
			};
			obj = ois.readObject();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != ois) {
				try {
					ois.close();
				} catch (IOException e) {
				} finally {
					ois = null;
				}
			}

			if (null != bis) {
				try {
					bis.close();
				} catch (IOException e) {
				} finally {
					bis = null;
				}
			}

			if (null != gzip) {
				try {
					gzip.close();
				} catch (IOException e) {
				} finally {
					gzip = null;
				}
			}

			if (null != bisZip) {
				try {
					bisZip.close();
				} catch (IOException e) {
				} finally {
					bisZip = null;
				}
			}

			if (null != bais) {
				try {
					bais.close();
				} catch (IOException e) {
				} finally {
					bais = null;
				}
			}
		}

		return obj;
	}

	/**
	 * Plain Java serialization without compression, read back by convertBytesToObject. Returns
	 * null on an IOException.
	 */
	public static byte[] convertObjectToBytes(Object obj) {
		byte[] bytes = null;

		ByteArrayOutputStream baos = null;
		ObjectOutputStream oos = null;
		try {
			baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);

			oos.writeObject(obj);

			bytes = baos.toByteArray();
		} catch(IOException e) {
			e.printStackTrace();
		} finally{
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}

			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}

		return bytes;
	}

	public static Object convertBytesToObject(byte[] bytes) {
		Object obj = null;

		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		try {
			bis = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bis);

			obj = ois.readObject();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (null != ois) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			}

			if (null != bis) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}

		return obj;
	}

	/**
	 * gzip.finish writes the remaining compressed data and the GZIP trailer, so toByteArray has to
	 * come after it. A null input throws a NullPointerException from write, and this method does
	 * not catch it.
	 */
	public static byte[] zipBytes(byte[] bytesUnzip) {
		byte[] bytesZiped = null;

		GZIPOutputStream gzip = null;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(baos);

			gzip.write(bytesUnzip);
			gzip.finish();

			bytesZiped = baos.toByteArray();
		} catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			if (null != gzip) {
				try {
					gzip.close();
				} catch (IOException e) {
				}
			}

			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}

		return bytesZiped;
	}

	public static byte[] unZipBytes(byte[] bytesZiped) {
		byte[] bytesUnzip = null;

		GZIPInputStream gzip = null;
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		try {
			bais = new ByteArrayInputStream(bytesZiped);

			gzip = new GZIPInputStream(bais);
			// The read buffer is the size of the compressed input. Output of any length is
			// collected in baos chunk by chunk until read returns -1 at the end of the GZIP data.
			byte[] buf = new byte[bytesZiped.length];
			int indexNum = -1;
			baos = new ByteArrayOutputStream();
			while ((indexNum = gzip.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, indexNum);
			}

			bytesUnzip = baos.toByteArray();

			baos.flush();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}

			if (null != gzip) {
				try {
					gzip.close();
				} catch (IOException e) {
				}
			}

			if (null != bais) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}

		return bytesUnzip;
	}

	/**
	 * Formats a byte count, with units cut down to whole numbers. For example, 500 gives "500B",
	 * 2048 gives "2048B(2KB)" and 2621440 gives "2621440B(2560KB,2MB)". The MB part only appears
	 * inside the KB bracket, and that bracket is closed in both branches.
	 */
	public static String getSizeString(int size) {
		StringBuilder sbTmp = new StringBuilder();

		sbTmp.append(size).append("B");

		boolean withPrefix = false;
		if (size / 1024 > 0) {
			sbTmp.append("(").append(size / 1024).append("KB");
			withPrefix = true;
		}

		if (size / 1024 / 1024 > 0) {
			sbTmp.append(",").append(size / 1024 / 1024).append("MB").append(")");
		} else if (withPrefix) {
			sbTmp.append(")");
		}

		return sbTmp.toString();
	}
}
