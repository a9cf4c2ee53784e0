// Stand-in for AE2's StyleManager: loads a screen style document (plain JSON, format below) from the classpath.
package appeng.client.gui.style;

/*
 * Format. A path like "/screens/x/y.json" is the classpath resource "assets/ae2/screens/x/y.json".
 * Every entry is optional.
 *
 * {
 *   "includes": ["common.json", "../other/base.json", "/screens/abs.json"],
 *       // loaded first, in order; relative to this document's folder, or from assets/ae2/ when they
 *       // start with "/". This document's entries then override theirs: object entries ("images",
 *       // "palette", "text", "widgets", "slots", ...) are merged id by id, anything else is replaced.
 *   "size": [236, 240],
 *       // panel width and height; without it the background's srcRect size; without both 176 x 166
 *   "background": IMAGE,
 *   "images":  { "name": IMAGE, ... },
 *   "palette": { "DEFAULT_TEXT_COLOR": "#404040", "SELECTION_COLOR": "#FF3366CC" },
 *       // "#RRGGBB" (opaque) or "#AARRGGBB"; keys are PaletteColor names; the "text" entries are
 *       // drawn in DEFAULT_TEXT_COLOR, so a style with texts needs it
 *   "text":    { "id": { "text": "Literal" | "translate": "lang.key", "position": POSITION }, ... },
 *   "widgets": { "id": { POSITION fields, "width": 12, "height": 70 }, ... },
 *       // a scrollbar takes its position and (if given) its height from its widget entry
 *   "slots":   { "SLOT_SEMANTIC_ID": { POSITION fields, "columns": 9 }, ... }
 *       // ids as registered: "PLAYER_INVENTORY", "PLAYER_HOTBAR", "ae2modularcells:line_slot_0", ...;
 *       // the position is the first slot's top-left corner; the semantic's slots (in menu order) go
 *       // in rows of "columns" slots (all in one row without it), 18 px apart; slots of a semantic
 *       // without an entry stay where they are (0, 0)
 * }
 *
 * IMAGE    = { "texture": "ns:textures/gui/file.png", "srcRect": [x, y, width, height],
 *              "textureSize": [256, 256] }   // textureSize optional (256 x 256)
 * POSITION = { "left": 8, "top": 6, "right": 8, "bottom": 4 }
 *              // relative to the panel: x = left, else panel width - right, else 0; y = top, else
 *              // panel height - bottom, else 0. Positions are resolved when the screen lays itself out.
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class StyleManager {
    private StyleManager() {
    }

    /** Loads the document at {@code path} (see the format above); a missing or broken file throws IllegalStateException. */
    public static ScreenStyle loadStyleDoc(String path) {
        String absolute = path.startsWith("/") ? path : "/" + path;
        JsonObject doc = loadMerged(absolute);

        Map<String, Blitter> images = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : section(doc, "images").entrySet()) {
            images.put(e.getKey(), image(e.getValue().getAsJsonObject()));
        }
        Blitter background = doc.has("background") ? image(doc.getAsJsonObject("background")) : null;

        EnumMap<PaletteColor, Color> palette = new EnumMap<>(PaletteColor.class);
        for (Map.Entry<String, JsonElement> e : section(doc, "palette").entrySet()) {
            palette.put(PaletteColor.valueOf(e.getKey()), Color.parse(e.getValue().getAsString()));
        }

        Map<String, Text> text = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : section(doc, "text").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            Component content = o.has("translate")
                    ? Component.translatable(o.get("translate").getAsString())
                    : Component.literal(o.has("text") ? o.get("text").getAsString() : "");
            JsonObject pos = o.has("position") ? o.getAsJsonObject("position") : new JsonObject();
            text.put(e.getKey(), new Text(content, new Position(
                    integer(pos, "left"), integer(pos, "top"), integer(pos, "right"), integer(pos, "bottom"))));
        }

        Map<String, WidgetStyle> widgets = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : section(doc, "widgets").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            widgets.put(e.getKey(), new WidgetStyle(integer(o, "left"), integer(o, "top"), integer(o, "right"),
                    integer(o, "bottom"), integer(o, "width"), integer(o, "height")));
        }

        Map<String, SlotPosition> slots = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : section(doc, "slots").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            slots.put(e.getKey(), new SlotPosition(integer(o, "left"), integer(o, "top"), integer(o, "right"),
                    integer(o, "bottom"), integer(o, "columns")));
        }

        int width = 176;
        int height = 166;
        if (doc.has("size")) {
            JsonArray size = doc.getAsJsonArray("size");
            width = size.get(0).getAsInt();
            height = size.get(1).getAsInt();
        } else if (background != null) {
            width = background.getSrcWidth();
            height = background.getSrcHeight();
        }
        return new ScreenStyle(width, height, background, images, palette, text, widgets, slots);
    }

    /** The document with its includes merged underneath it. */
    private static JsonObject loadMerged(String absolutePath) {
        JsonObject doc = read(absolutePath);
        JsonObject merged = new JsonObject();
        if (doc.has("includes")) {
            for (JsonElement include : doc.getAsJsonArray("includes")) {
                String resolved = URI.create(absolutePath).resolve(include.getAsString()).getPath();
                mergeInto(merged, loadMerged(resolved));
            }
        }
        mergeInto(merged, doc);
        merged.remove("includes");
        return merged;
    }

    private static void mergeInto(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            JsonElement existing = target.get(e.getKey());
            if (existing != null && existing.isJsonObject() && e.getValue().isJsonObject()) {
                JsonObject both = existing.getAsJsonObject().deepCopy();
                for (Map.Entry<String, JsonElement> inner : e.getValue().getAsJsonObject().entrySet()) {
                    both.add(inner.getKey(), inner.getValue());
                }
                target.add(e.getKey(), both);
            } else {
                target.add(e.getKey(), e.getValue());
            }
        }
    }

    private static JsonObject read(String absolutePath) {
        String resource = "assets/ae2" + absolutePath;
        InputStream in = StyleManager.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("Style document not found on the classpath: " + resource);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read style document " + resource, e);
        }
    }

    private static JsonObject section(JsonObject doc, String name) {
        return doc.has(name) ? doc.getAsJsonObject(name) : new JsonObject();
    }

    private static Blitter image(JsonObject o) {
        ResourceLocation texture = ResourceLocation.tryParse(o.get("texture").getAsString());
        if (texture == null) {
            throw new IllegalStateException("Bad texture id in style: " + o.get("texture"));
        }
        int texWidth = 256;
        int texHeight = 256;
        if (o.has("textureSize")) {
            JsonArray size = o.getAsJsonArray("textureSize");
            texWidth = size.get(0).getAsInt();
            texHeight = size.get(1).getAsInt();
        }
        Blitter blitter = Blitter.texture(texture, texWidth, texHeight);
        if (o.has("srcRect")) {
            JsonArray r = o.getAsJsonArray("srcRect");
            blitter.src(r.get(0).getAsInt(), r.get(1).getAsInt(), r.get(2).getAsInt(), r.get(3).getAsInt());
        }
        return blitter;
    }

    @Nullable
    private static Integer integer(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsInt() : null;
    }
}
