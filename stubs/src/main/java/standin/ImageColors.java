package standin;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The work behind the stand-in native library "imagecolor" (src/main/c/imagecolor.c), which calls
 * these methods through JNI. A colour table has one colour a line: its name and its RGB value as
 * three numbers from 0 to 255 ({@code red 220 20 30}); blank lines and lines starting with # are
 * skipped. The default table is the resource standin/colortable.txt. Each pixel goes to the
 * nearest table colour (RGB distance); the main colours are those holding at least
 * {@value #MIN_SHARE_PERCENT}% of the pixels, most pixels first.
 */
public class ImageColors {

    public static final int MIN_SHARE_PERCENT = 10;

    private static final class Table {
        final List<String> names = new ArrayList<String>();
        final List<int[]> rgbs = new ArrayList<int[]>();
    }

    /** Reads a colour table file. */
    public static Object readTable(String file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return parse(in, file);
        }
    }

    /** The main colours of the image, using the table (the default one when null). */
    public static String[] mainColors(Object table, String file) throws IOException {
        Table t = table == null ? defaultTable() : (Table) table;
        BufferedImage image = ImageIO.read(new File(file));
        if (image == null) {
            throw new IOException("not an image that can be decoded: " + file);
        }
        long[] counts = new long[t.names.size()];
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                counts[nearest(t, image.getRGB(x, y))]++;
            }
        }
        long pixels = (long) image.getWidth() * image.getHeight();
        List<Integer> main = new ArrayList<Integer>();
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] * 100 >= pixels * MIN_SHARE_PERCENT) {
                main.add(i);
            }
        }
        main.sort((a, b) -> Long.compare(counts[b], counts[a]));
        String[] names = new String[main.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = t.names.get(main.get(i));
        }
        return names;
    }

    private static int nearest(Table t, int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < t.rgbs.size(); i++) {
            int[] c = t.rgbs.get(i);
            long d = (long) (r - c[0]) * (r - c[0]) + (g - c[1]) * (g - c[1]) + (b - c[2]) * (b - c[2]);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        return best;
    }

    private static Table defaultTable() throws IOException {
        try (InputStream in = ImageColors.class.getResourceAsStream("colortable.txt")) {
            return parse(in, "default colour table");
        }
    }

    private static Table parse(InputStream in, String name) throws IOException {
        Table table = new Table();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null;) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            if (parts.length != 4) {
                throw new IOException(name + ": not 'name r g b': " + line);
            }
            try {
                table.rgbs.add(new int[] { Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]) });
            } catch (NumberFormatException e) {
                throw new IOException(name + ": not 'name r g b': " + line);
            }
            table.names.add(parts[0]);
        }
        if (table.names.isEmpty()) {
            throw new IOException(name + ": no colours");
        }
        return table;
    }
}
