// Stand-in for Minecraft's Language: en_us strings from every assets/*/lang/en_us.json in the class path's directories.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Translations {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> strings;

    private Translations() {
    }

    /** The translated, formatted text of key; an unknown key reads as the key. */
    static String format(String key, Object[] args) {
        String pattern = strings().get(key);
        if (pattern == null) {
            return key;
        }
        Matcher m = PLACEHOLDER.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof FormattedText text ? text.getString() : String.valueOf(arg);
    }

    /**
     * Loaded once on first use, only from en_us files, and then cached; unlike Minecraft, it never
     * reloads and never follows a chosen language.
     */
    private static synchronized Map<String, String> strings() {
        if (strings == null) {
            strings = new HashMap<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Enumeration<URL> roots = (loader != null ? loader : Translations.class.getClassLoader()).getResources("assets");
                while (roots.hasMoreElements()) {
                    loadRoot(roots.nextElement());
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot read lang files", e);
            }
        }
        return strings;
    }

    private static void loadRoot(URL assets) throws IOException, URISyntaxException {
        // Only file-system directories are read, so an assets folder inside a jar is skipped,
        // unlike Minecraft, which also reads lang files from packs in jars.
        if (assets.getProtocol().equals("file")) {
            Path assetsDir = Path.of(assets.toURI());
            try (Stream<Path> namespaces = Files.list(assetsDir)) {
                for (Path ns : (Iterable<Path>) namespaces::iterator) {
                    Path lang = ns.resolve("lang/en_us.json");
                    if (Files.isRegularFile(lang)) {
                        try (InputStream in = Files.newInputStream(lang)) {
                            load(in);
                        }
                    }
                }
            }
        }
    }

    private static void load(InputStream in) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
    }
}
