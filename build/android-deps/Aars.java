/*
 * Copies the classes of each AAR listed in a colon-separated classpath file into one folder,
 * collects each AAR's R.txt into a map of package, type and field, then prints that map as R.java
 * sources. Every id comes from id(), whose two static maps are shared by all packages, so a (type,
 * name) pair gets the same id whichever AAR names it. AARs with the same manifest package merge
 * into one R class.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the classes of each AAR of a classpath file into a folder, and writes each AAR's R class
 * from its R.txt, giving every (type, name) one unique 0x7f id across all packages (the published ids are
 * 0x0 placeholders; styleable arrays keep the android attrs' real ids and get their own attrs' ids).
 * Usage: java Aars.java CLASSPATH_FILE CLASSES_DIR SOURCES_DIR
 */
public class Aars {
    static final Map<String, Integer> IDS = new HashMap<>();
    /**
     * Maps a type to {type number, last entry number used}; type numbers start at 1 in the order
     * types are first asked for.
     */
    static final Map<String, int[]> TYPES = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Package, then type, then field name, mapped to an Integer or an int[]; the TreeMaps sort
        // the generated classes and fields.
        Map<String, Map<String, Map<String, Object>>> packages = new TreeMap<>();
        for (String entry : Files.readString(Paths.get(args[0])).trim().split(":")) {
            if (!entry.endsWith(".aar")) {
                continue;
            }
            try (ZipFile aar = new ZipFile(entry)) {
                for (ZipEntry jar : Collections.list(aar.entries())) {
                    // matches needs the whole entry name to fit, so only a top-level classes.jar
                    // and jars under libs/ are unpacked.
                    if (jar.getName().matches("classes\\.jar|libs/.*\\.jar")) {
                        unpack(aar.getInputStream(jar), Paths.get(args[1]));
                    }
                }
                ZipEntry rTxt = aar.getEntry("R.txt");
                if (rTxt != null) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(aar.getInputStream(aar.getEntry("AndroidManifest.xml")).readAllBytes()));
                    // When the manifest has no package attribute, group(1) throws
                    // IllegalStateException and the run stops.
                    m.find();
                    read(new String(aar.getInputStream(rTxt).readAllBytes()), packages.computeIfAbsent(m.group(1), k -> new TreeMap<>()));
                }
            }
        }
        for (Map.Entry<String, Map<String, Map<String, Object>>> p : packages.entrySet()) {
            StringBuilder out = new StringBuilder("package " + p.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, Map<String, Object>> type : p.getValue().entrySet()) {
                out.append("    public static final class ").append(type.getKey()).append(" {\n");
                for (Map.Entry<String, Object> field : type.getValue().entrySet()) {
                    Object v = field.getValue();
                    // Integers print as hex, styleable indices included (1 becomes 0x1); arrays
                    // print in decimal, with [5, 7] becoming {5, 7}.
                    String value = v instanceof Integer ? "0x" + Integer.toHexString((Integer) v) : Arrays.toString((int[]) v).replace('[', '{').replace(']', '}');
                    out.append("        public static final int").append(v instanceof Integer ? " " : "[] ").append(field.getKey()).append(" = ").append(value).append(";\n");
                }
                out.append("    }\n");
            }
            Path file = Paths.get(args[2], p.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.append("}\n"));
        }
    }

    static void unpack(InputStream jar, Path dir) throws Exception {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            Path file = dir.resolve(e.getName());
            if (!e.isDirectory() && !e.getName().equals("META-INF/MANIFEST.MF")) {
                Files.createDirectories(file.getParent());
                // Copying reads the current entry to its end; REPLACE_EXISTING lets a later jar
                // overwrite a class at the same path.
                Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Reads R.txt lines such as "int attr foo 0x0", "int[] styleable Foo { 0x0 }" and "int styleable Foo_bar 0". */
    static void read(String rTxt, Map<String, Map<String, Object>> types) {
        // Name and values of the last int[] line: the styleable index lines after it fill that
        // same array, which fields already holds.
        String array = null;
        int[] values = null;
        for (String line : rTxt.split("\n")) {
            String[] f = line.trim().split(" ");
            // Skips blank or short lines; f holds kind, type, name and value.
            if (f.length < 4) {
                continue;
            }
            Map<String, Object> fields = types.computeIfAbsent(f[1], k -> new TreeMap<>());
            if (f[0].equals("int[]")) {
                array = f[2];
                String ids = line.substring(line.indexOf('{') + 1, line.indexOf('}')).trim();
                // Integer.decode reads the 0x ids; empty braces give an empty array.
                values = ids.isEmpty() ? new int[0] : Arrays.stream(ids.split(",")).mapToInt(id -> Integer.decode(id.trim())).toArray();
                fields.put(array, values);
            } else if (f[1].equals("styleable")) {
                int index = Integer.parseInt(f[3]);
                // Only zero placeholders are replaced, so nonzero ids stay; for Foo_bar after
                // array Foo, the text past "Foo_" names attr bar.
                if (values[index] == 0) {
                    values[index] = id("attr", f[2].substring(array.length() + 1));
                }
                fields.put(f[2], index);
            } else {
                // The published value in f[3] is dropped for the shared id.
                fields.put(f[2], id(f[1], f[2]));
            }
        }
    }

    static int id(String type, String name) {
        return IDS.computeIfAbsent(type + "/" + name, k -> {
            int[] t = TYPES.computeIfAbsent(type, n -> new int[] {TYPES.size() + 1, 0});
            // Type number shifted left 16, per-type counter below it: with attr the first type,
            // its first two names get 0x7f010001 and 0x7f010002, and the first name of the second
            // type gets 0x7f020001.
            return 0x7f000000 | t[0] << 16 | ++t[1];
        });
    }
}
