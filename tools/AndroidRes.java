/*
 * Merges the AARs in target/aars and the app's res/ into one aapt v1 resource package, then
 * generates R classes that match it. main runs the stages in a fixed order. A stamp of the inputs
 * can end the run early. AAR entries are spread into class, res and asset trees. Library resources
 * are rewritten against the attribute set that loadFrameworkAttrs reads from the framework, and
 * the app's ids are pinned through public.xml. aapt then runs, and the R.txt it writes drives both
 * the id check and the R.java sources. sanitize depends on frameworkAttrs being filled first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step of the Maven build (run by exec-maven-plugin with the JDK's source launcher):
 * unpacks the classes of the AARs in target/aars into target/classes (target/test-aars into
 * target/test-classes), rewrites the AARs' res/ into what Debian's aapt v1 accepts, pins the ids
 * of the app's R.java (public.xml), runs aapt, checks the ids, writes the library R classes and
 * Robolectric's test_config.properties.
 * Arguments: base= target= framework= pinIdsFrom= checkR= appR=none package=
 */
public class AndroidRes {
    /**
     * Options from key=value arguments, each split at the first '='; a repeated key keeps its last
     * value.
     */
    static final Map<String, String> opt = new HashMap<>();
    static Path base, target, out;
    /**
     * Attribute names that the framework package defines; sanitize keeps an android: attribute or
     * style item only if its name is in here.
     */
    static final Set<String> frameworkAttrs = new HashSet<>();
    /**
     * A TreeSet, so the list printed after sanitizing is sorted and has no duplicates.
     */
    static final Set<String> droppedItems = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            opt.put(a.substring(0, i), a.substring(i + 1));
        }
        base = Paths.get(opt.getOrDefault("base", ".")).toAbsolutePath();
        target = opt.containsKey("target") ? Paths.get(opt.get("target")) : base.resolve("target");
        out = target.resolve("android");
        // The package of the app's R class and of Robolectric's config; library class references
        // to this package's R are not turned into library R classes.
        String pkg = opt.getOrDefault("package", "com.bridevan.score");
        Path framework = Paths.get(opt.get("framework"));
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path tool = base.resolve("tools/AndroidRes.java");
        // list gives an empty list for a missing directory, so a build with no AARs still runs.
        List<Path> aars = list(target.resolve("aars"), ".aar");
        List<Path> testAars = list(target.resolve("test-aars"), ".aar");

        // The stamp covers this tool's own source and every AAR, so editing either forces a full
        // rerun.
        List<Path> inputs = new ArrayList<>(aars);
        inputs.addAll(testAars);
        inputs.addAll(List.of(manifest, res, assets, framework, tool));
        if (opt.containsKey("pinIdsFrom")) inputs.add(base.resolve(opt.get("pinIdsFrom")));
        // The raw arguments are appended to the hash, so any change of option also invalidates the
        // stamp.
        String stamp = stamp(inputs) + String.join(" ", args);
        Path stampFile = out.resolve("stamp");
        Path apk = out.resolve("resources.ap_");
        // target/classes is checked too: if it is missing, the unpacked AAR classes are gone and
        // the run must redo them even when the stamp matches.
        if (Files.exists(apk) && Files.exists(stampFile) && Files.readString(stampFile).equals(stamp)
                && Files.exists(target.resolve("classes"))) {
            System.out.println("[AndroidRes] up to date");
            return;
        }
        // out is rebuilt from scratch, so res from an AAR that was removed cannot reach aapt.
        deleteTree(out);
        Files.createDirectories(out);

        // 1. AARs: classes, res, assets, manifest package, R.txt
        Map<String, Set<String>> libSymbols = new TreeMap<>(); // package -> "type name"
        List<Path> libRes = new ArrayList<>();
        Path libAssets = out.resolve("assets");
        Files.createDirectories(libAssets);
        // The app's assets are copied first; a library asset at the same path then overwrites it,
        // because copy uses REPLACE_EXISTING.
        if (Files.isDirectory(assets)) copyTree(assets, libAssets);
        // Maps each unpacked entry path to the name of the AAR it came from; used to warn about
        // duplicates and, in step 6, to skip R classes that an AAR already ships.
        Map<String, String> classOwner = new HashMap<>();
        // Filled by scanRefs: for each R inner class that library code reads, e.g. "a/b/R$string",
        // the field names it reads.
        Map<String, Set<String>> refs = new TreeMap<>(); // "pkg/R$type" -> names
        for (Path aar : aars) {
            // The AAR's file name without the extension names both its res folder and its owner in
            // classOwner.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            String libPkg = null;
            Set<String> symbols = new TreeSet<>();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and every jar under libs/ go into the same target/classes tree,
                    // and their class files are scanned for R references.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), target.resolve("classes"), name, classOwner, refs);
                    } else if (n.startsWith("res/")) {
                        // Stripping the 4 characters of "res/" puts each AAR's resources in a
                        // separate tree, out/res/<name>, which aapt later gets as its own -S
                        // directory.
                        copy(zip.getInputStream(e), out.resolve("res").resolve(name).resolve(n.substring(4)));
                    } else if (n.startsWith("assets/")) {
                        copy(zip.getInputStream(e), libAssets.resolve(n.substring(7)));
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The manifest is read as text, and the first package attribute found
                        // names the library's package; without one, libPkg stays null.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip.getInputStream(e)));
                        if (m.find()) libPkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        for (String line : read(zip.getInputStream(e)).split("\n")) {
                            // A line such as "int string title 0x7f0e0001" contributes "string
                            // title"; the value is ignored because aapt assigns new ids, and lines
                            // with fewer than three tokens are skipped.
                            String[] p = line.trim().split(" ");
                            if (p.length >= 3) symbols.add(p[1] + " " + p[2]);
                        }
                    }
                }
            }
            if (Files.isDirectory(out.resolve("res").resolve(name))) libRes.add(out.resolve("res").resolve(name));
            // Symbols of an AAR with no package are dropped; AARs that declare the same package
            // share one symbol set.
            if (libPkg != null) libSymbols.computeIfAbsent(libPkg, k -> new TreeSet<>()).addAll(symbols);
        }
        for (Path aar : testAars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry e = zip.getEntry("classes.jar");
                // Test AARs only give their classes.jar to target/test-classes; a throwaway owner
                // map and null refs mean no duplicate tracking and no R scanning.
                if (e != null) unjar(zip.getInputStream(e), target.resolve("test-classes"), aar.toString(), new HashMap<>(), null);
            }
        }

        // 2. rewrite the library resources for aapt v1 and the API-29 framework
        loadFrameworkAttrs(framework);
        // Macros are collected from every library before any library is rewritten, so a macro that
        // one AAR defines also resolves in another; a later definition of the same name wins.
        Map<String, String> macros = new HashMap<>();
        for (Path dir : libRes) for (Path f : files(dir)) if (isValues(f)) {
            Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        // Shared by all libraries, so only the first replacement of a missing framework attr is
        // declared with a format; later ones just reference it.
        Set<String> localAttrs = new HashSet<>();
        for (Path dir : libRes) sanitize(dir, macros, localAttrs);
        System.out.println("[AndroidRes] style items unknown to the framework, dropped: " + droppedItems);

        // 3. pin the ids of the app's R.java
        Map<String, Long> appIds = opt.containsKey("pinIdsFrom") || opt.containsKey("checkR")
                ? parseRJava(base.resolve(opt.getOrDefault("pinIdsFrom", opt.get("checkR")))) : new TreeMap<>();
        Set<String> defined = Files.isDirectory(res) ? definedResources(res) : new HashSet<>();
        Path pin = out.resolve("pin/values");
        Files.createDirectories(pin);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        int pinned = 0;
        List<String> undefined = new ArrayList<>();
        // Ids are pinned only with pinIdsFrom; with checkR alone, appIds is used only in step 5.
        if (opt.containsKey("pinIdsFrom")) for (Map.Entry<String, Long> e : appIds.entrySet()) {
            String[] tn = e.getKey().split(" ");
            // Styleables are arrays and indexes rather than resource ids, so they get no public
            // entry.
            if (tn[0].equals("styleable")) continue;
            // An R.java field with no matching resource in res/ is listed in undefined.txt instead
            // of being pinned.
            String resName = resourceName(tn[0], tn[1], defined);
            if (resName == null) {
                undefined.add(e.getKey());
                continue;
            }
            // For example, "string title" with 0x7f0e0001 gives <public type="string" name="title"
            // id="0x7f0e0001"/>; %08x pads the id to eight hex digits.
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", tn[0], resName, e.getValue()));
            pinned++;
        }
        Files.writeString(pin.resolve("public.xml"), pub.append("</resources>\n").toString());
        // aapt v1 wants a pinned id declared in values/, not only by an @+id/ in a layout
        Files.writeString(pin.resolve("ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + defined.stream().filter(d -> d.startsWith("id ")).sorted()
                        .map(d -> "  <item type=\"id\" name=\"" + d.substring(3) + "\"/>\n").collect(Collectors.joining())
                + "</resources>\n");
        System.out.println("[AndroidRes] pinIdsFrom: " + pinned + " ids pinned, " + undefined.size()
                + " R.java entries without a resource yet");
        Files.writeString(out.resolve("undefined.txt"), String.join("\n", undefined) + "\n");

        // 4. aapt
        Path rtxt = out.resolve("rtxt");
        Files.createDirectories(rtxt);
        // --auto-add-overlay lets the pin directory and the library -S directories add new
        // resources, not only override ones that already exist.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString()));
        if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        // The pin directory is always passed, even with no pinIdsFrom, in which case its
        // public.xml is empty.
        cmd.addAll(List.of("-S", out.resolve("pin").toString()));
        for (Path d : libRes) cmd.addAll(List.of("-S", d.toString()));
        cmd.addAll(List.of("-A", libAssets.toString(), "-J", rtxt.toString(), "--output-text-symbols", rtxt.toString(),
                "-F", apk.toString()));
        // The full command line is saved next to the outputs, so a failing aapt call can be rerun
        // by hand.
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // stderr is merged into stdout and read to the end before waitFor, so aapt cannot stall on
        // a full output pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String aaptOut = read(p.getInputStream());
        if (p.waitFor() != 0) {
            System.out.println(aaptOut);
            throw new RuntimeException("aapt failed");
        }
        Map<String, String> table = new HashMap<>(); // "type name" -> value text
        // R.txt lines look like "int id name 0x7f...", or "int[] styleable name { ... }" for
        // arrays; the value text is kept unparsed, so arrays keep their braces.
        for (String line : Files.readAllLines(rtxt.resolve("R.txt"))) {
            Matcher m = Pattern.compile("^(int\\[\\]|int) (\\w+) (\\w+) (.*)$").matcher(line);
            if (m.matches()) table.put(m.group(2) + " " + m.group(3), m.group(4));
        }

        // 5. check the app's ids
        if (opt.containsKey("checkR")) {
            int same = 0;
            List<String> differ = new ArrayList<>();
            // Keys absent from aapt's table are skipped, not counted as differences.
            for (Map.Entry<String, Long> e : appIds.entrySet()) {
                if (e.getKey().startsWith("styleable ")) continue;
                String v = table.get(e.getKey());
                if (v == null) continue;
                // Long.decode reads aapt's "0x7f..." text; parseRJava masked the R.java values to
                // unsigned 32 bits, so both sides compare as positive longs.
                if (Long.decode(v).longValue() == e.getValue()) same++;
                else differ.add(e.getKey() + " R.java=0x" + Long.toHexString(e.getValue()) + " aapt=" + v);
            }
            // Styleable arrays are compared element by element from the raw R.java text, because
            // parseRJava does not capture int[] fields.
            differ.addAll(checkStyleables(base.resolve(opt.get("checkR")), table));
            System.out.println("[AndroidRes] checkR: " + same + " ids match, " + differ.size() + " differ");
            if (!differ.isEmpty()) {
                differ.forEach(d -> System.out.println("  " + d));
                throw new RuntimeException("R.java ids differ from aapt's");
            }
        }

        // 6. R classes
        Path gen = target.resolve("generated-sources/android-r");
        // The generated tree is wiped, so R classes for packages that are no longer wanted
        // disappear.
        deleteTree(gen);
        Map<String, Set<String>> wanted = new TreeMap<>();
        // names of an AAR's own R.txt that the rewritten table lacks (dropped -v31+ resources) are left out
        libSymbols.forEach((k, v) -> v.stream().filter(table::containsKey)
                .forEach(tn -> wanted.computeIfAbsent(k, x -> new TreeSet<>()).add(tn)));
        // For example, the key "a/b/R$string" gives package "a.b" and type "string"; the
        // framework's own R and the app's R are excluded.
        refs.forEach((cls, names) -> {
            String libPkg = cls.substring(0, cls.lastIndexOf("/R$")).replace('/', '.');
            String type = cls.substring(cls.lastIndexOf('$') + 1);
            if (libPkg.equals("android") || libPkg.equals(pkg)) return;
            for (String n : names) wanted.computeIfAbsent(libPkg, x -> new TreeSet<>()).add(type + " " + n);
        });
        // Unless appR=none, the app's R gets every entry of aapt's table, library resources
        // included.
        if (!"none".equals(opt.get("appR"))) {
            wanted.put(pkg, new TreeSet<>(table.keySet()));
        }
        int missing = 0;
        for (Map.Entry<String, Set<String>> e : wanted.entrySet()) {
            // A package whose R.class was unpacked from a jar gets no generated R, so no duplicate
            // class is created.
            if (classOwner.containsKey(e.getKey().replace('.', '/') + "/R.class")) continue; // shipped by its AAR
            Map<String, List<String>> byType = new TreeMap<>();
            for (String tn : e.getValue()) {
                String[] t = tn.split(" ");
                String v = table.get(tn);
                // With no value, a styleable with no underscore is taken to be the array:
                // "styleable View" gives int[], "styleable View_foo" gives an int index.
                boolean array = v != null ? v.startsWith("{") : t[0].equals("styleable") && !t[1].contains("_");
                if (v == null) {
                    missing++;
                    System.out.println("[AndroidRes] warning: " + e.getKey() + ".R." + t[0] + "." + t[1] + " not in aapt's table");
                    // Missing fields get 0 or an empty array, so the generated class still
                    // compiles; each one is counted and reported.
                    v = array ? "{ }" : "0";
                }
                byType.computeIfAbsent(t[0], x -> new ArrayList<>()).add(array
                        ? "    public static final int[] " + t[1] + " = " + v + ";"
                        : "    public static final int " + t[1] + " = " + v + ";");
            }
            // One nested class per resource type, in TreeMap order, so the output is the same on
            // every run.
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            byType.forEach((t, lines) -> sb.append("  public static final class ").append(t).append(" {\n")
                    .append(String.join("\n", lines)).append("\n  }\n"));
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.append("}\n").toString());
        }
        System.out.println("[AndroidRes] R classes for " + wanted.size() + " packages, " + missing + " fields missing");

        // 7. Robolectric's config
        Path cfg = target.resolve("generated-test-resources/android/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Robolectric finds this file on the test classpath under com/android/tools and loads the
        // manifest, resource package and R package named here.
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + pkg + "\n");
        // The stamp is written last, so a run that fails part way leaves no stamp and the next run
        // redoes everything.
        Files.writeString(stampFile, stamp);
    }

    // ---- resources -------------------------------------------------------------------------

    static boolean isValues(Path f) {
        // True for XML files directly under a folder whose name starts with "values", such as
        // values-night/colors.xml.
        return f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml");
    }

    static void sanitize(Path dir, Map<String, String> macros, Set<String> localAttrs) throws IOException {
        for (Path sub : list(dir, "")) {
            // The first -vNN qualifier decides: values-v31 is deleted because 31 > 29, while
            // drawable-v24 is kept.
            Matcher v = Pattern.compile("-v(\\d+)").matcher(sub.getFileName().toString());
            if (v.find() && Integer.parseInt(v.group(1)) > 29) deleteTree(sub);
        }
        for (Path f : files(dir)) {
            if (!f.toString().endsWith(".xml")) continue;
            String s = Files.readString(f), o = s;
            // Each @macro/name reference becomes the macro's text; names with no definition are
            // left unchanged.
            Matcher mm = Pattern.compile("@macro/([\\w.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (mm.find()) mm.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(mm.group(1), mm.group())));
            mm.appendTail(sb);
            s = sb.toString();
            if (isValues(f)) {
                // Macro definitions are removed after their uses have been replaced.
                s = s.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
                // The short <id name=".."/> form and the empty <id></id> form both become <item
                // type="id">.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A dimen whose text ends in %, such as 50%, is turned into a fraction item.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // styleable entries of framework attrs lose their format; those that API 29 lacks become
                // local attrs of the same field name
                Matcher am = Pattern.compile("<attr\\b[^>]*\\bname=\"android:(\\w+)\"[^>]*>").matcher(s);
                sb = new StringBuilder();
                while (am.find()) {
                    // The format is stripped from every android: attr entry.
                    String a = am.group(1), rep = am.group().replaceAll("\\s+format=\"[^\"]*\"", "");
                    // Only self-closing attrs with names the framework lacks are replaced, and
                    // lStar gets the single format float.
                    if (!frameworkAttrs.contains(a) && rep.endsWith("/>")) {
                        rep = localAttrs.add(a) ? "<attr name=\"android_" + a + "\" format=\""
                                + (a.equals("lStar") ? "float" : "reference|string|integer|boolean|color|float|dimension") + "\"/>"
                                : "<attr name=\"android_" + a + "\"/>";
                    }
                    am.appendReplacement(sb, Matcher.quoteReplacement(rep));
                }
                am.appendTail(sb);
                s = sb.toString();
                // Style items that set a framework attribute this framework lacks are removed and
                // recorded; DOTALL with a lazy body ends a multi-line item at its own </item>.
                Matcher im = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL).matcher(s);
                sb = new StringBuilder();
                while (im.find()) {
                    if (!frameworkAttrs.contains(im.group(1))) {
                        droppedItems.add("android:" + im.group(1));
                        im.appendReplacement(sb, "");
                    } else im.appendReplacement(sb, Matcher.quoteReplacement(im.group()));
                }
                im.appendTail(sb);
                s = sb.toString();
            } else {
                // Outside values/, every @id/ reference becomes @+id/, so the id is created even
                // when no other file declares it.
                s = s.replace("=\"@id/", "=\"@+id/");
                // An android: attribute that the framework lacks is removed from layouts and other
                // XML together with the whitespace before it.
                Matcher am = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"").matcher(s);
                sb = new StringBuilder();
                while (am.find()) {
                    if (!frameworkAttrs.contains(am.group(1))) am.appendReplacement(sb, "");
                    else am.appendReplacement(sb, Matcher.quoteReplacement(am.group()));
                }
                am.appendTail(sb);
                s = sb.toString();
            }
            // Files are written only when something changed.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    static void loadFrameworkAttrs(Path framework) throws Exception {
        // Every "android:attr/name:" in aapt's dump output adds a name; the output is read fully
        // before waitFor.
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        Matcher m = Pattern.compile("android:attr/(\\w+):").matcher(read(p.getInputStream()));
        while (m.find()) frameworkAttrs.add(m.group(1));
        p.waitFor();
        // An empty set means the dump produced nothing usable, and going on would strip every
        // android: item, so the run stops.
        if (frameworkAttrs.isEmpty()) throw new RuntimeException("no framework attrs read from " + framework);
    }

    /** "type name" of every resource that the app's res/ defines (style names with dots kept). */
    static Set<String> definedResources(Path res) throws IOException {
        Set<String> set = new HashSet<>();
        // [a-z]+ matches any lowercase tag, so plain tags such as string or color take their own
        // name as the type; groups 2 and 4 hold the attributes before and after name.
        Pattern valuesTag = Pattern.compile("<(string-array|integer-array|array|declare-styleable|item|attr|[a-z]+)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>");
        Pattern typeAttr = Pattern.compile("\\btype=\"(\\w+)\"");
        for (Path f : files(res)) {
            // The type comes from the folder name before the first '-': drawable-hdpi gives
            // drawable.
            String dir = f.getParent().getFileName().toString().split("-")[0];
            String s = f.toString().endsWith(".xml") ? Files.readString(f, StandardCharsets.UTF_8) : ""; // an image names nothing
            if (dir.equals("values")) {
                Matcher m = valuesTag.matcher(s);
                while (m.find()) {
                    String tag = m.group(1), name = m.group(3);
                    // Skipped: android: names, styleable blocks, public declarations, and the enum
                    // and flag children of an attr.
                    if (name.startsWith("android:") || tag.equals("declare-styleable") || tag.equals("public")
                            || tag.equals("enum") || tag.equals("flag")) continue;
                    String type = tag;
                    if (tag.equals("item")) {
                        Matcher t = typeAttr.matcher(m.group(2) + m.group(4));
                        if (!t.find()) continue; // an item of a style or array
                        type = t.group(1);
                    } else if (tag.endsWith("array")) type = "array";
                    set.add(type + " " + name);
                }
            } else {
                set.add(dir + " " + f.getFileName().toString().split("\\.")[0]);
            }
            // @+id/ declarations are collected from every file, values files included.
            Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(s);
            while (m.find()) set.add("id " + m.group(1));
        }
        return set;
    }

    static String resourceName(String type, String field, Set<String> defined) {
        // An exact "type name" match comes first.
        if (defined.contains(type + " " + field)) return field;
        // R.java turns the dots of a style name into underscores, so the field Theme_App is
        // matched against the defined style Theme.App, and the dotted name is returned for
        // public.xml.
        if (type.equals("style")) for (String d : defined)
            if (d.startsWith("style ") && d.substring(6).replace('.', '_').equals(field)) return d.substring(6);
        return null;
    }

    static Map<String, Long> parseRJava(Path r) throws IOException {
        Map<String, Long> ids = new TreeMap<>();
        String type = null;
        for (String line : Files.readAllLines(r)) {
            // Each inner class line such as "class string {" sets the type for the fields that
            // follow; the enclosing class R is ignored.
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            // int[] fields never match, since "int" must be followed by a space, so only scalar
            // ids are read.
            Matcher f = Pattern.compile("public static (?:final )?int (\\w+) = (-?\\w+);").matcher(line);
            // Long.decode accepts hex or decimal, and the 0xffffffff mask turns a negative int
            // such as -1 into 0xffffffff.
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            else if (f.find() && type != null) ids.put(type + " " + f.group(1), Long.decode(f.group(2)) & 0xffffffffL);
        }
        return ids;
    }

    /** The styleable arrays and indexes of R.java against aapt's table. */
    static List<String> checkStyleables(Path r, Map<String, String> table) throws IOException {
        List<String> differ = new ArrayList<>();
        // [^}]* also matches newlines, so arrays spread over several lines are still read.
        Matcher m = Pattern.compile("public static (?:final )?int\\[\\] (\\w+) = \\{([^}]*)\\};").matcher(Files.readString(r));
        while (m.find()) {
            String v = table.get("styleable " + m.group(1));
            List<Long> mine = Arrays.stream(m.group(2).split(",")).map(String::trim).filter(x -> !x.isEmpty()).map(Long::decode).collect(Collectors.toList());
            // theirs is null when aapt has no such styleable, so the comparison fails and the
            // array is reported.
            List<Long> theirs = v == null ? null : Arrays.stream(v.replaceAll("[{}]", "").split(",")).map(String::trim)
                    .filter(x -> !x.isEmpty()).map(Long::decode).collect(Collectors.toList());
            if (!mine.equals(theirs)) differ.add("styleable " + m.group(1) + " R.java=" + mine + " aapt=" + v);
        }
        return differ;
    }

    // ---- classes ---------------------------------------------------------------------------

    static void unjar(InputStream in, Path dest, String owner, Map<String, String> classOwner, Map<String, Set<String>> refs) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Directories, META-INF entries and module-info.class are not written to dest.
            if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
            byte[] b = zin.readAllBytes();
            // An entry already owned by another AAR is overwritten, and a warning is printed only
            // for class files.
            String prev = classOwner.put(n, owner);
            if (prev != null && !prev.equals(owner) && n.endsWith(".class"))
                System.out.println("[AndroidRes] warning: " + n + " in " + prev + " and " + owner);
            Path f = dest.resolve(n);
            Files.createDirectories(f.getParent());
            Files.write(f, b);
            // A null refs means class files are not scanned.
            if (refs != null && n.endsWith(".class")) scanRefs(b, refs);
        }
    }

    /** Collects the R fields that a class file reads (its constant pool's field references). */
    static void scanRefs(byte[] b, Map<String, Set<String>> refs) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        // Skips the magic number, then the minor and major version.
        in.readInt();
        in.readInt();
        // constant_pool_count; the valid indexes are 1 to n-1.
        int n = in.readUnsignedShort();
        String[] utf = new String[n];
        int[] cls = new int[n];
        int[][] field = new int[n][], nat = new int[n][];
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                // Tag 1 is Utf8, 7 is Class (the index of its name), 9 is Fieldref (class and
                // name-and-type indexes), and 12 is NameAndType (name and descriptor indexes).
                case 1: utf[i] = in.readUTF(); break;
                case 7: cls[i] = in.readUnsignedShort(); break;
                case 9: field[i] = new int[]{in.readUnsignedShort(), in.readUnsignedShort()}; break;
                case 12: nat[i] = new int[]{in.readUnsignedShort(), in.readUnsignedShort()}; break;
                // Long and Double take two pool slots, so the next index is skipped.
                case 5: case 6: in.readLong(); i++; break;
                case 15: in.readUnsignedByte(); in.readUnsignedShort(); break;
                case 8: case 16: case 19: case 20: in.readUnsignedShort(); break;
                // Each of these remaining tags carries four bytes of data.
                default: in.readInt(); // 3, 4, 10, 11, 17, 18
            }
        }
        // Each Fieldref is resolved through its Class entry to an internal name; for a name such
        // as a/b/R$id, the field name from its NameAndType is collected.
        for (int i = 1; i < n; i++) {
            if (field[i] == null) continue;
            String c = utf[cls[field[i][0]]];
            if (c.matches(".*/R\\$\\w+")) refs.computeIfAbsent(c, k -> new TreeSet<>()).add(utf[nat[field[i][1]][0]]);
        }
    }

    // ---- files -----------------------------------------------------------------------------

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            // Only direct children are listed, sorted for a fixed order; an empty suffix lists
            // everything.
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> files(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.walk(dir)) {
            // Every regular file at any depth, sorted, so the stamp and the copy order are the
            // same on every run.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static String stamp(List<Path> inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Each file counts by its path, size and modification time, not by its content; a missing
        // input adds nothing.
        for (Path in : inputs) for (Path f : Files.isDirectory(in) ? files(in) : Files.exists(in) ? List.of(in) : List.<Path>of())
            md.update((f + ":" + Files.size(f) + ":" + Files.getLastModifiedTime(f).toMillis() + "\n").getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().formatHex(md.digest());
    }

    static void copy(InputStream in, Path f) throws IOException {
        Files.createDirectories(f.getParent());
        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
    }

    static void copyTree(Path from, Path to) throws IOException {
        // The relative path goes through toString, so to may belong to a different file system
        // from from.
        for (Path f : files(from)) copy(Files.newInputStream(f), to.resolve(from.relativize(f).toString()));
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order visits children before their parents, so each directory is empty when
            // it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
