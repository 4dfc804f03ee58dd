// Stand-in for Minecraft's MutableComponent: a literal or translatable text with its formatting.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Map<String, String> LANGUAGE = new HashMap<>();
    private static final Set<String> LOADED_NAMESPACES = new HashSet<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        this.style.add(format);
        return this;
    }

    @Override
    public String getString() {
        if (this.key == null) {
            return this.text;
        }
        String template = translate(this.key);
        if (template == null) {
            return this.key;
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = FORMAT.matcher(template);
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(template, end, matcher.start());
            end = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= this.args.length) {
                out.append(matcher.group());
                continue;
            }
            Object arg = this.args[index];
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        out.append(template.substring(end));
        return out.toString();
    }

    @Override
    public String toString() {
        return this.getString();
    }

    /**
     * Translations come only from assets/<ns>/lang/en_us.json files on the classpath, for
     * "minecraft" plus the second dot-separated part of the key, and are loaded on first use;
     * Minecraft reads them from the game's selected language.
     */
    private static synchronized String translate(String key) {
        String[] parts = key.split("\\.");
        loadNamespace("minecraft");
        if (parts.length > 1) {
            loadNamespace(parts[1]);
        }
        return LANGUAGE.get(key);
    }

    private static void loadNamespace(String namespace) {
        if (!LOADED_NAMESPACES.add(namespace)) {
            return;
        }
        try {
            Enumeration<URL> files = MutableComponent.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
