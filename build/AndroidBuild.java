// Build helper run by Maven (exec-maven-plugin) before compilation: it does the part of an Android
// build that Maven cannot do. It unpacks each AAR's classes onto the class path, adapts the
// libraries' resources to Debian's aapt (v1), has aapt make the app's R class and the resources apk
// that Robolectric reads, writes one R class per library package, and writes Robolectric's
// test_config.properties and the list of shipped libraries and their licences.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one static pass whose steps share the fields below, so main must call them in its order.
 * Every file it writes or edits lies under target.
 */
public class AndroidBuild {
  /**
   * Set from the first two program arguments before anything else runs: base is the project
   * directory and target the build output directory.
   */
  static Path base, target;
  /**
   * Package of the R class that aapt generates for the app. Library R classes are never written
   * for this package.
   */
  static final String APP_PACKAGE = "net.raltenix.euclideansequencer";
  /**
   * Passed to aapt as the -I include, and dumped by readFramework to learn which android:
   * resources exist.
   */
  static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
  /**
   * Bare attribute names, such as "theme", filled by readFramework. The resource filters keep an
   * android: attribute only if it is listed here.
   */
  static Set<String> frameworkAttrs = new HashSet<>();
  /**
   * Entries of the form "type/name", such as "color/white", filled by readFramework and used by
   * replaceMissingFrameworkRefs.
   */
  static Set<String> frameworkResources = new HashSet<>();

  public static void main(String[] args) throws Exception {
    base = Paths.get(args[0]);
    target = Paths.get(args[1]);
    Path extracted = target.resolve("aar-extracted.txt");
    // Deletes every class file the previous run unpacked, as listed in aar-extracted.txt. Classes
    // from an AAR that is no longer a dependency would otherwise stay on the class path.
    if (Files.exists(extracted)) {
      for (String line : Files.readAllLines(extracted)) Files.deleteIfExists(Paths.get(line));
    }
    List<String> written = new ArrayList<>();
    // Must run before filterResources, because the resource filters read frameworkAttrs and
    // frameworkResources.
    readFramework();
    Path libRes = target.resolve("aar-res");
    deleteTree(libRes);
    List<Path> aars = listAars(target.resolve("aars"));
    // File names of the main AARs. A test AAR with the same file name is skipped below, so its
    // classes land only in classes.
    Set<String> mainNames = aars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
    List<String[]> libraries = new ArrayList<>(); // package, R.txt path
    List<Path> resDirs = new ArrayList<>();
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path out = libRes.resolve(name);
      String pkg = unpack(aar, target.resolve("classes"), out, written);
      // A library gets an R class only when its manifest has a package attribute and it ships an
      // R.txt.
      if (pkg != null && Files.exists(out.resolve("R.txt"))) libraries.add(new String[] {pkg, out.resolve("R.txt").toString()});
      if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res"));
    }
    for (Path aar : listAars(target.resolve("test-aars"))) {
      if (mainNames.contains(aar.getFileName().toString())) continue;
      unpack(aar, target.resolve("test-classes"), null, written);
    }
    Files.createDirectories(target);
    // Saves the list of unpacked class files so that the next run can delete them first.
    Files.write(extracted, written);
    // material's resources override those of the libraries it builds on
    resDirs.sort(Comparator.comparing((Path p) -> !p.toString().contains("material-1")).thenComparing(Path::toString));
    for (Path dir : resDirs) filterResources(dir);
    Path appRes = prepareAppResources();
    Path assets = prepareAssets();
    // args[2] is the root of the Maven repository that holds the poms. This call must follow
    // prepareAssets, because it writes into target/assets.
    writeLicences(Paths.get(args[2]));
    Path gen = target.resolve("generated-sources/r");
    // Clearing gen removes the R classes of libraries that are no longer dependencies.
    deleteTree(gen);
    Files.createDirectories(gen);
    Path symbols = target.resolve("r-symbols");
    Files.createDirectories(symbols);
    // -m puts R.java into package directories under -J. --output-text-symbols writes the merged
    // R.txt into symbols. -F writes the resource apk that writeTestConfig points to. The app's res
    // is the first -S directory.
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
        "-I", FRAMEWORK, "-J", gen.toString(), "--output-text-symbols", symbols.toString(),
        "-F", target.resolve("resources.ap_").toString(), "-A", assets.toString(),
        "-S", appRes.toString()));
    for (Path dir : resDirs) { cmd.add("-S"); cmd.add(dir.toString()); }
    Process process = new ProcessBuilder(cmd).inheritIO().start();
    // A non-zero exit from aapt aborts the build before any R class is patched.
    if (process.waitFor() != 0) throw new IllegalStateException("aapt failed");
    // Maps "type name" to the value aapt assigned, the single source of ids for every R class
    // written below.
    Map<String, String> merged = readSymbols(symbols.resolve("R.txt"));
    // Must follow aapt, since it patches the R.java that aapt just wrote.
    addNavigationClass(gen, merged);
    writeLibraryRClasses(gen, libraries, merged);
    writeTestConfig();
  }

  static List<Path> listAars(Path dir) throws IOException {
    // A missing directory yields an empty list, so builds without test AARs still work.
    if (!Files.isDirectory(dir)) return new ArrayList<>();
    try (Stream<Path> s = Files.walk(dir)) {
      // The walk is recursive, and sorting makes unpack order, and so overwrite order, the same on
      // every run.
      return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
    }
  }

  /** Unpacks an AAR's classes into classesDir and, when resOut is given, its res/ and R.txt. */
  static String unpack(Path aar, Path classesDir, Path resOut, List<String> written) throws IOException {
    // Stays null when the AAR has no manifest or no package attribute. The caller then writes no R
    // class for it.
    String pkg = null;
    try (ZipFile zip = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(zip.entries())) {
        String n = e.getName();
        // classes.jar and every jar under libs/ are merged into the same class directory.
        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
          unpackJar(zip.getInputStream(e), classesDir, written);
        } else if (resOut != null && !e.isDirectory() && (n.startsWith("res/") || n.equals("R.txt"))) {
          Path p = resOut.resolve(n);
          Files.createDirectories(p.getParent());
          Files.copy(zip.getInputStream(e), p, StandardCopyOption.REPLACE_EXISTING);
        } else if (n.equals("AndroidManifest.xml")) {
          String manifest = new String(zip.getInputStream(e).readAllBytes());
          // Only the first package="..." in the manifest's text is taken.
          Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
          if (m.find()) pkg = m.group(1);
        }
      }
    }
    return pkg;
  }

  static void unpackJar(InputStream in, Path dir, List<String> written) throws IOException {
    ZipInputStream jar = new ZipInputStream(in);
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      String n = e.getName();
      // Signature files and the jar manifest are left out of the merged class directory.
      if (e.isDirectory() || n.endsWith(".SF") || n.endsWith(".RSA") || n.equals("META-INF/MANIFEST.MF")) continue;
      if (n.startsWith("META-INF/") && n.endsWith(".version")) continue;
      Path p = dir.resolve(n);
      Files.createDirectories(p.getParent());
      // ZipInputStream reads only up to the end of the current entry, so this copies one file and
      // leaves the stream at the next entry.
      Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
      // Recorded so that the next run deletes it.
      written.add(p.toString());
    }
  }

  static void readFramework() throws Exception {
    // Merging stderr into stdout lets the single reader below drain both streams.
    Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
    // For a dump line containing "spec resource 0x… android:attr/theme:", group 1 is "attr" and
    // group 2 is "theme". That adds "attr/theme" to frameworkResources and "theme" to
    // frameworkAttrs.
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\S+?):");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String line; (line = r.readLine()) != null; ) {
        Matcher m = spec.matcher(line);
        if (m.find()) {
          frameworkResources.add(m.group(1) + "/" + m.group(2));
          if (m.group(1).equals("attr")) frameworkAttrs.add(m.group(2));
        }
      }
    }
    p.waitFor();
  }

  /** Rewrites aapt2-only forms of a library's resources into forms aapt v1 reads. */
  static void filterResources(Path res) throws IOException {
    // Macros are gathered from all files first, so a macro defined in one file resolves in any
    // other.
    Map<String, String> macros = new HashMap<>();
    Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
    for (Path f : files) {
      Matcher m = macro.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : files) {
      String text = Files.readString(f);
      String orig = text;
      // True for any values directory with qualifiers, such as values-v21.
      boolean values = f.getParent().getFileName().toString().startsWith("values");
      // Macro definitions are dropped.
      text = macro.matcher(text).replaceAll("");
      // Up to five rounds, because a macro's value can itself be an @macro/ reference. Names with
      // no definition become @null.
      for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
        Matcher m = Pattern.compile("@macro/([\\w.]+)").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
        m.appendTail(sb);
        text = sb.toString();
      }
      if (values) {
        // The short <id name="x"/> form becomes <item type="id" name="x"/>.
        text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        text = text.replaceAll("<dimen name=\"([^\"]+)\" format=\"float\">([^<]*)</dimen>",
            "<item name=\"$1\" format=\"float\" type=\"dimen\">$2</item>");
        // A dimen whose text ends in %, such as <dimen name="w">50%</dimen>, becomes an item of
        // format fraction.
        text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
            "<item name=\"$1\" format=\"fraction\" type=\"dimen\">$2</item>");
        text = filterStyleables(text);
        text = filterStyleItems(text);
      } else {
        // Outside values, a plain @id/ reference becomes @+id/, so aapt creates the id when no
        // file declares it.
        text = text.replaceAll("\"@id/", "\"@+id/");
        text = text.replace("android:lStar=", "app:lStar=");
        // An app namespace is declared, ahead of the android one, only when lStar is used and the
        // file has none.
        if (text.contains("app:lStar=") && !text.contains("xmlns:app=")) {
          text = text.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
        }
        // android: attributes missing from the framework are removed together with the whitespace
        // before them.
        Matcher m = Pattern.compile("\\sandroid:(\\w+)=\"[^\"]*\"").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(frameworkAttrs.contains(m.group(1)) ? m.group() : ""));
        m.appendTail(sb);
        text = sb.toString();
      }
      text = replaceMissingFrameworkRefs(text);
      // Only changed files are rewritten.
      if (!text.equals(orig)) Files.writeString(f, text);
    }
  }

  static String replaceMissingFrameworkRefs(String text) {
    // Only color and dimen references are checked. Other types pass through unchanged.
    Matcher m = Pattern.compile("@android:(color|dimen)/(\\w+)").matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String repl = m.group();
      // A reference missing from the framework becomes a literal: the colour #FF808080 or 0dp.
      if (!frameworkResources.contains(m.group(1) + "/" + m.group(2))) repl = m.group(1).equals("color") ? "#FF808080" : "0dp";
      m.appendReplacement(sb, Matcher.quoteReplacement(repl));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static String filterStyleables(String text) {
    // DOTALL with the lazy .*? matches each declare-styleable block separately, even when it spans
    // many lines.
    Matcher m = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String body = m.group(2);
      // Self-closing android: attrs are cut down to the bare name, dropping format and other
      // attributes.
      body = body.replaceAll("<attr\\b[^>]*?\\bname=\"android:(\\w+)\"[^>]*?/>", "<attr name=\"android:$1\"/>");
      // android: attrs with a body, such as enum children, are collapsed too. The (?<!/) check
      // stops this pattern from matching a self-closing tag.
      body = Pattern.compile("<attr\\b[^>]*?\\bname=\"android:(\\w+)\"[^>]*?(?<!/)>.*?</attr>", Pattern.DOTALL).matcher(body).replaceAll("<attr name=\"android:$1\"/>");
      body = body.replace("<attr name=\"android:lStar\"/>", "<attr name=\"lStar\"/>");
      Set<String> seen = new HashSet<>();
      Matcher a = Pattern.compile("<attr name=\"android:(\\w+)\"/>").matcher(body);
      StringBuilder b = new StringBuilder();
      while (a.find()) a.appendReplacement(b, seen.add(a.group(1)) && frameworkAttrs.contains(a.group(1)) ? a.group() : "");
      a.appendTail(b);
      m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + b + m.group(3)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  static String filterStyleItems(String text) {
    // Only items with a plain text body are matched.
    Matcher m = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>").matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String name = m.group(1);
      // An item is kept if the framework has the attribute. android:lStar is renamed to lStar, and
      // anything else is removed.
      String repl = frameworkAttrs.contains(name) ? m.group() : name.equals("lStar") ? m.group().replace("android:lStar", "lStar") : "";
      m.appendReplacement(sb, Matcher.quoteReplacement(repl));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** Copies the app's res, with the navigation graph as an xml resource (aapt v1 has no navigation type). */
  static Path prepareAppResources() throws IOException {
    Path src = base.resolve("src/main/res");
    Path out = target.resolve("app-res");
    // Clearing the output removes app resources deleted since the last run.
    deleteTree(out);
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path rel = src.relativize(f);
        // The directory navigation/ and qualified forms such as navigation-v21/ are renamed to
        // xml/…; other directories keep their names.
        String dir = rel.getParent().toString().replaceFirst("^navigation", "xml");
        Path dest = out.resolve(dir).resolve(rel.getFileName());
        Files.createDirectories(dest.getParent());
        // References are rewritten in the same way as in filterResources, so @navigation/main
        // points at the moved file. Files other than XML are copied byte for byte.
        if (f.toString().endsWith(".xml")) Files.writeString(dest, Files.readString(f).replace("@navigation/", "@xml/").replace("\"@id/", "\"@+id/"));
        else Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    return out;
  }

  /** The app's assets plus the built-in sound font, a copy of the SoundFont Debian ships. */
  static Path prepareAssets() throws IOException {
    Path out = target.resolve("assets");
    Files.createDirectories(out);
    Path src = base.resolve("src/main/assets");
    if (Files.isDirectory(src)) {
      try (Stream<Path> s = Files.list(src)) {
        // Only the top level of src/main/assets is copied.
        for (Path f : s.collect(Collectors.toList())) Files.copy(f, out.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    Path font = out.resolve("Chaos_V20.sf2");
    // The SoundFont is copied only when the app's assets do not already provide a file of that
    // name.
    if (!Files.exists(font)) Files.copy(Paths.get("/usr/share/sounds/sf2/TimGM6mb.sf2"), font);
    return out;
  }

  static Map<String, String> readSymbols(Path file) throws IOException {
    Map<String, String> map = new HashMap<>();
    for (String line : Files.readAllLines(file)) {
      // The limit of 4 keeps array values whole: "int[] styleable View { 0x1, 0x2 }" gives the key
      // "styleable View" and the value "{ 0x1, 0x2 }".
      String[] parts = line.split(" ", 4);
      if (parts.length == 4) map.put(parts[1] + " " + parts[2], parts[3]);
    }
    return map;
  }

  static void addNavigationClass(Path gen, Map<String, String> merged) throws IOException {
    // This is the R.java that aapt generated for the app package.
    Path r = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
    String text = Files.readString(r);
    StringBuilder nav = new StringBuilder("    public static final class navigation {\n");
    // Adds one field per navigation file, taking the value aapt gave it as an xml resource after
    // prepareAppResources moved it.
    try (Stream<Path> s = Files.list(base.resolve("src/main/res/navigation"))) {
      for (Path f : s.collect(Collectors.toList())) {
        String name = f.getFileName().toString().replace(".xml", "");
        nav.append("        public static final int ").append(name).append(" = ").append(merged.get("xml " + name)).append(";\n");
      }
    }
    nav.append("    }\n}\n");
    // Cuts the file at the final brace, which closes class R, appends the navigation class and
    // closes R again.
    Files.writeString(r, text.substring(0, text.lastIndexOf('}')) + nav);
  }

  static void writeLibraryRClasses(Path gen, List<String[]> libraries, Map<String, String> merged) throws IOException {
    // TreeMaps give sorted output, keyed package, then resource type, then "javaType name".
    Map<String, Map<String, Map<String, String>>> byPackage = new TreeMap<>();
    for (String[] lib : libraries) {
      // aapt already wrote the app's own R class.
      if (lib[0].equals(APP_PACKAGE)) continue;
      Map<String, Map<String, String>> types = byPackage.computeIfAbsent(lib[0], k -> new TreeMap<>());
      for (String line : Files.readAllLines(Paths.get(lib[1]))) {
        String[] parts = line.split(" ", 4);
        if (parts.length < 4) continue;
        String key = parts[1] + " " + parts[2];
        String value = merged.get(key);
        // Falls back to the name with "_android_" collapsed to "_", then to an empty array or 0,
        // so every symbol in the library's R.txt gets a field.
        if (value == null) value = merged.get(key.replace("_android_", "_"));
        if (value == null) value = parts[0].equals("int[]") ? "{ }" : "0";
        // Two libraries with the same package merge into one class, and a later value replaces an
        // earlier one.
        types.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[0] + " " + parts[2], value);
      }
    }
    for (Map.Entry<String, Map<String, Map<String, String>>> pkg : byPackage.entrySet()) {
      StringBuilder sb = new StringBuilder("package " + pkg.getKey() + ";\n\npublic final class R {\n");
      for (Map.Entry<String, Map<String, String>> type : pkg.getValue().entrySet()) {
        sb.append("  public static final class ").append(type.getKey()).append(" {\n");
        for (Map.Entry<String, String> field : type.getValue().entrySet()) {
          String[] decl = field.getKey().split(" ");
          sb.append("    public static final ").append(decl[0]).append(' ').append(decl[1]).append(" = ").append(field.getValue()).append(";\n");
        }
        sb.append("  }\n");
      }
      sb.append("}\n");
      Path file = gen.resolve(pkg.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(file.getParent());
      Files.writeString(file, sb);
    }
  }

  static void writeTestConfig() throws IOException {
    // This path places the file on the test class path, where Robolectric reads it to find the
    // manifest, the resource apk and the app package.
    Path file = target.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(file.getParent());
    Files.writeString(file, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
        + "android_custom_package=" + APP_PACKAGE + "\n");
  }

  /** Lists each shipped library with the licence its pom names, for the licences screen. */
  static void writeLicences(Path repository) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Matches dependencies.txt lines of the form "group:artifact:packaging:version:scope" with
    // compile or runtime scope. Group 3 is the version; packaging is skipped.
    Pattern dependency = Pattern.compile("^\\s+([^:\\s]+):([^:\\s]+):[^:\\s]+:([^:\\s]+):(compile|runtime)");
    Pattern licence = Pattern.compile("<license>\\s*<name>([^<]+)</name>");
    for (String line : Files.readAllLines(target.resolve("dependencies.txt"))) {
      Matcher m = dependency.matcher(line);
      if (!m.find()) continue;
      // The standard Maven repository layout: the group's dots become directories, then
      // artifact/version/artifact-version.pom.
      Path pom = repository.resolve(m.group(1).replace('.', '/')).resolve(m.group(2)).resolve(m.group(3))
          .resolve(m.group(2) + "-" + m.group(3) + ".pom");
      // A missing pom, or one without a licence name, leaves the licence column empty.
      Matcher l = licence.matcher(Files.exists(pom) ? Files.readString(pom) : "");
      sb.append(m.group(1)).append(':').append(m.group(2)).append(' ').append(m.group(3)).append('\t')
          .append(l.find() ? l.group(1).trim() : "").append('\n');
    }
    // target/assets already exists because prepareAssets ran first.
    Files.writeString(target.resolve("assets/licences.txt"), sb);
  }

  static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order lists children before their parents, so each directory is empty when it is
      // deleted.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }
}
