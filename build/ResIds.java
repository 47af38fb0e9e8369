/*
 * Compares the resource ids in two generated R sources and, in pin mode, writes resource XML that
 * fixes aapt's ids to R.java's. main turns both files into type, name and hex-value maps through
 * read, and collects each gap or mismatch as a fault. Only when pin mode finds no fault does it
 * call writePins, which uses styleNames for style names and writes values/public.xml and
 * values/ids_pinned.xml under the res directory. Arguments are mode, R.java, aapt's R and res
 * directory, in that order; any fault is printed to stderr and ends the run with status 1.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps aapt's resource ids equal to R.java's (run by build/res.sh).
 * pin:   for each name that res/ holds and R.java names, writes values/public.xml with R.java's value,
 *        and an item for each id-like name; a name that R.java lacks fails the build.
 * check: fails the build where aapt's R gives any name another value than R.java.
 */
public class ResIds {
	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	/**
	 * Only hex literals match: a line such as public static final int icon = 0x1A; yields name
	 * icon and value 0x1A, while decimal values are skipped.
	 */
	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);");
	private static final Pattern STYLE = Pattern.compile("<style\\s+name=\"([^\"]+)\"");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> given = read(new File(args[1]));
		Map<String, Map<String, String>> aapt = read(new File(args[2]));
		File res = new File(args[3]);
		List<String> faults = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> type : aapt.entrySet()) {
			// Styleable entries are left out of both the check and the pins.
			if (type.getKey().equals("styleable")) {
				continue;
			}
			Map<String, String> wanted = given.get(type.getKey());
			for (Map.Entry<String, String> e : type.getValue().entrySet()) {
				// wanted is null when R.java has no class of this type at all; that case is
				// reported the same way as a single missing name.
				String value = wanted == null ? null : wanted.get(e.getKey());
				if (value == null) {
					faults.add("R." + type.getKey() + "." + e.getKey() + " is not in R.java");
				} else if (args[0].equals("check") && !value.equalsIgnoreCase(e.getValue())) {
					faults.add("R." + type.getKey() + "." + e.getKey() + " is " + e.getValue() + ", R.java says " + value);
				}
			}
		}
		// Nothing is written while any fault exists, so a name missing from R.java never leads to
		// a partial public.xml.
		if (args[0].equals("pin") && faults.isEmpty()) {
			writePins(given, aapt, res);
		}
		for (String f : faults) {
			System.err.println("resource id: " + f);
		}
		if (!faults.isEmpty()) {
			System.exit(1);
		}
	}

	private static void writePins(Map<String, Map<String, String>> given, Map<String, Map<String, String>> aapt, File res)
			throws IOException {
		Map<String, String> styles = styleNames(res);
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		for (Map.Entry<String, Map<String, String>> type : aapt.entrySet()) {
			String t = type.getKey();
			if (t.equals("styleable")) {
				continue;
			}
			boolean idLike = t.equals("id") || t.equals("information") || t.equals("weibo");
			for (String name : type.getValue().keySet()) {
				// R.java spells a style Theme.Main as Theme_Main; styleNames maps it back, so
				// public.xml names the style as the XML declares it, and styles it cannot find
				// keep the R name.
				String real = t.equals("style") && styles.containsKey(name) ? styles.get(name) : name;
				pub.append("\t<public type=\"").append(t).append("\" name=\"").append(real).append("\" id=\"")
						.append(given.get(t).get(name)).append("\"/>\n");
				if (idLike) {
					ids.append("\t<item type=\"").append(t).append("\" name=\"").append(name).append("\"/>\n");
				}
			}
		}
		File values = new File(res, "values");
		values.mkdirs();
		Files.write(new File(values, "public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(values, "ids_pinned.xml").toPath(), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Scans each file in res subdirectories whose name starts with values; an unreadable listing
	 * yields no entries, and a later file with the same underscored name overwrites an earlier
	 * one.
	 */
	private static Map<String, String> styleNames(File res) throws IOException {
		Map<String, String> names = new TreeMap<String, String>();
		File[] dirs = res.listFiles();
		for (File dir : dirs == null ? new File[0] : dirs) {
			File[] files = dir.getName().startsWith("values") ? dir.listFiles() : null;
			for (File f : files == null ? new File[0] : files) {
				Matcher m = STYLE.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				while (m.find()) {
					names.put(m.group(1).replace('.', '_'), m.group(1));
				}
			}
		}
		return names;
	}

	/**
	 * Fields before any class header are dropped, and a repeated class name replaces the earlier
	 * map; the TreeMaps keep names sorted, which also fixes the order of the written XML.
	 */
	private static Map<String, Map<String, String>> read(File r) throws IOException {
		Map<String, Map<String, String>> types = new TreeMap<String, Map<String, String>>();
		Map<String, String> current = null;
		for (String line : Files.readAllLines(r.toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				current = new TreeMap<String, String>();
				types.put(c.group(1), current);
				continue;
			}
			Matcher f = FIELD.matcher(line);
			if (f.find() && current != null) {
				current.put(f.group(1), f.group(2));
			}
		}
		return types;
	}
}
