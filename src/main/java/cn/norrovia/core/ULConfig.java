/*
 * Loads the config from assets on first use and caches it; until NorroViaManager.onCreate has
 * stored the game activity, reading it fails.
 */
package cn.norrovia.core;

import com.eclipsesource.json.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The SDK's config, read once from the game's asset ul_config.json. */
public class ULConfig {
    private static final String CONFIG_FILE = "ul_config.json";
    private static JsonObject configJsonObject;

    /**
     * On an IOException the field stays null, so the next call tries to read the file again; the
     * lock keeps two threads from reading it at once.
     */
    public static synchronized JsonObject getConfigJsonObject() {
        if (configJsonObject == null) {
            try (Reader reader = new InputStreamReader(
                    NorroViaManager.getGameActivity().getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
                configJsonObject = JsonObject.readFrom(reader);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
            }
        }
        return configJsonObject;
    }
}
