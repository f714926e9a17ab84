// Stand-in for Minecraft's Language (host stand-in, not the real game).
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The en_us texts of the loaded mods. */
public final class Language {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final Map<String, String> TEXTS = new HashMap<>();

    private Language() {
    }

    /** Host: adds the classpath file /assets/&lt;modId&gt;/lang/en_us.json to the loaded texts. */
    public static void loadMod(String modId) {
        String file = "/assets/" + modId + "/lang/en_us.json";
        try (InputStream in = Language.class.getResourceAsStream(file)) {
            if (in == null) {
                LOGGER.warn("No language file {}", file);
                return;
            }
            Map<String, String> texts = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
            if (texts != null) TEXTS.putAll(texts);
        } catch (IOException | JsonParseException ex) {
            LOGGER.error("Could not read language file {}", file, ex);
        }
    }

    /** Host: the text for {@code key}, or null. */
    public static String get(String key) {
        return TEXTS.get(key);
    }
}
