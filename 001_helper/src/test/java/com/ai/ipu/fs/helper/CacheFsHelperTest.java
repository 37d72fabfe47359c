/*
 * Tests how CacheFsHelper keeps per-file MD5 digests and hash codes, using real files written
 * under a JUnit temporary folder. Each test writes a file and saves its digest or hash. It then
 * checks change detection, read-back and deletion.
 */
package com.ai.ipu.fs.helper;

import com.ai.ipu.fs.cache.IFsCache;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class CacheFsHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The helper is built for the REDIS cache server type. Each test uses its own file names, so
	 * entries saved by one test can't collide with another's.
	 */
	private final CacheFsHelper helper = new CacheFsHelper(IFsCache.CacheServerType.REDIS);

	/**
	 * Writes the content as UTF-8 into the temporary folder and returns the folder's path. The
	 * helper takes that path as the home directory, next to a bare file name.
	 */
	private String write(String name, String content) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
		return folder.getRoot().getPath();
	}

	/** A saved MD5 tells whether the file changed since. */
	@Test
	public void md5TellsWhetherFileChanged() throws Exception {
		String home = write("a.txt", "abc");
		assertTrue(helper.isFsMd5Changed(home, "a.txt")); // never saved
		assertTrue(helper.saveFileMd5(home, "a.txt"));
		assertFalse(helper.isFsMd5Changed(home, "a.txt"));
		// takeFileMd5 is given only the file name, so the saved digest is looked up by name, not
		// by home plus name.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", helper.takeFileMd5("a.txt"));
		write("a.txt", "abd");
		assertTrue(helper.isFsMd5Changed(home, "a.txt"));
		// A file that doesn't exist counts as changed; it doesn't throw.
		assertTrue(helper.isFsMd5Changed(home, "missing.txt"));
	}

	/** A hash code is kept; one never saved is an error. */
	@Test
	public void hashCodeKeptOrError() throws Exception {
		assertTrue(helper.saveFileHashCode("b.txt", "h123"));
		assertEquals("h123", helper.takeFileHashCode("b.txt"));
		try {
			helper.takeFileHashCode("never.txt");
			fail();
		} catch (Exception e) {
			// The error message names the file that was never saved.
			assertTrue(e.getMessage().contains("never.txt"));
		}
	}

	/** deleteFileCache forgets both. */
	@Test
	public void deleteForgetsBoth() throws Exception {
		String home = write("c.txt", "x");
		helper.saveFileMd5(home, "c.txt");
		helper.saveFileHashCode("c.txt", "h");
		helper.deleteFileCache("c.txt");
		// After deleteFileCache the file counts as changed again, just as if nothing had been
		// saved.
		assertTrue(helper.isFsMd5Changed(home, "c.txt"));
		try {
			helper.takeFileMd5("c.txt");
			fail();
		} catch (Exception expected) {
		}
		try {
			helper.takeFileHashCode("c.txt");
			fail();
		} catch (Exception expected) {
		}
	}
}
