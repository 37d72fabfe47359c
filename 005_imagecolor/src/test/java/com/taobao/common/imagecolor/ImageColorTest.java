/*
 * Draws a 100×100 test image in three bands and checks which colour names come back from it. It
 * first checks the default manager, then an `ExtractColor` given its own table file, and finally
 * the sample program run as a separate JVM. `draw` writes each image into the per-test temporary
 * folder. The sample test needs that folder for two things: the image and the copied table, and
 * the working directory of the child process.
 */
package com.taobao.common.imagecolor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;

import static org.junit.Assert.*;

public class ImageColorTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so files drawn by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An image 70% red, 25% blue and 5% white. */
	private File draw(String name, String format) throws Exception {
		// Each band is a full-width block of rows, so rows map straight to percentages. For
		// example, 70 rows × 100 pixels is 7000 of 10000 pixels, or 70%.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Neither band colour is pure red or blue, yet the tests expect "red"/"warm" and
		// "blue"/"cold", so names come from matching close values, not equal ones.
		g.setColor(new Color(230, 10, 20));
		g.fillRect(0, 0, 100, 70);
		g.setColor(new Color(20, 50, 240));
		g.fillRect(0, 70, 100, 25);
		// The white band is 500 of 10000 pixels, and it appears in none of the expected answers.
		g.setColor(Color.WHITE);
		g.fillRect(0, 95, 100, 5);
		g.dispose();
		File file = new File(folder.getRoot(), name);
		// The sample test writes jpg, which is lossy, so the pixels it reads differ slightly from
		// the colours drawn.
		ImageIO.write(image, format, file);
		return file;
	}

	/** The manager gives the main colours, most pixels first, on the default table; null on failure. */
	@Test
	public void managerGivesMainColours() throws Exception {
		DefaultImageColorManager manager = new DefaultImageColorManager();
		// The order is red then blue because the names come most pixels first (7000 before 2500).
		assertArrayEquals(new String[] { "red", "blue" }, manager.getColor(draw("a.png", "png").getPath()));
		// A path to a file that does not exist yields null rather than an exception.
		assertNull(manager.getColor(new File(folder.getRoot(), "missing.jpg").getPath()));
		// The file has a .jpg name but text content, which shows that the extension alone does not
		// make a file readable.
		File notImage = folder.newFile("text.jpg");
		Files.write(notImage.toPath(), "hello".getBytes());
		assertNull(manager.getColor(notImage.getPath()));
	}

	@Test
	public void tableFileDecidesTheNames() throws Exception {
		File table = folder.newFile("table.txt");
		// Each table line is a name followed by three decimal channel values.
		Files.write(table.toPath(), "warm 255 0 0\ncold 0 0 255\n".getBytes());
		ExtractColor ec = new ExtractColor();
		ec.setColorTableFile(table.getPath());
		// The table's names take the place of the default names.
		assertArrayEquals(new String[] { "warm", "cold" }, ec.getColor(draw("b.png", "png").getPath()));
		// A hex value such as "ff" is rejected, and the exception message quotes the whole
		// offending line.
		Files.write(table.toPath(), "warm ff 0 0\n".getBytes());
		try {
			ec.setColorTableFile(table.getPath());
			fail();
		} catch (ImageColorException e) {
			assertTrue(e.getMessage().contains("warm ff 0 0"));
		}
	}

	/** The sample prints the colours of ./1.jpg with ./colortable.txt. */
	@Test
	public void samplePrintsColours() throws Exception {
		// The sample reads ./1.jpg and ./colortable.txt, so both files go into the temporary
		// folder, which becomes the child's working directory.
		draw("1.jpg", "jpg");
		// The table is copied from the test JVM's own working directory.
		Files.copy(Paths.get("colortable.txt"), new File(folder.getRoot(), "colortable.txt").toPath());
		// The child JVM is given the class path and library path of the test JVM.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path"),
				TestExtractColor.class.getName())
				.directory(folder.getRoot()).redirectErrorStream(true).start();
		// The "\A" delimiter reads the whole output as one token. Reading it before waitFor keeps
		// the child from blocking on a full pipe, and merged stderr makes any error text show in
		// the assertion.
		String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
		assertEquals(0, p.waitFor());
		assertEquals("java:red\njava:blue\n", out);
	}
}
