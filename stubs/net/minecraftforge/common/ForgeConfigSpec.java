// Stand-in for Forge's ForgeConfigSpec (host stand-in, not the real game).
package net.minecraftforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** A list of config values; reading and writing the TOML file is night-config's. */
public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Host: loads the file (or creates it), puts the default in for each missing or out-of-range
     * value, writes the file in the spec's order with the comments and binds the spec to it.
     */
    public void load(Path file) {
        config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        config.load();
        List<Object> loaded = values.stream().map(value -> config.get(value.path)).toList();
        config.clear(); // rewritten in the spec's order; keys the spec doesn't know are dropped
        for (int i = 0; i < values.size(); i++) {
            ConfigValue<?> value = values.get(i);
            Object raw = loaded.get(i);
            if (raw != null && !value.isValid(raw)) {
                LOGGER.warn("Config {}: {} = {} is invalid, using the default {}", file, value.path, raw, value.defaultValue);
            }
            config.set(value.path, value.isValid(raw) ? raw : value.defaultValue);
            config.setComment(value.path, value.comment);
        }
        config.save();
    }

    /** Writes the current values to the file. */
    public void save() {
        loaded().save();
    }

    private CommentedFileConfig loaded() {
        if (config == null) {
            throw new IllegalStateException("Cannot use a config value before the config is loaded");
        }
        return config;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** The comment of the next value defined. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, withRange(comment, min, max), min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, withRange(comment, min, max), min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private static String withRange(String comment, Object min, Object max) {
            String range = "Range: " + min + " ~ " + max;
            return comment == null ? range : comment + "\n" + range;
        }
    }

    /** One value at a dotted path of the file. */
    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public T get() {
            // Reads the loaded config on every call, so an outside change is seen at once; Forge's
            // ConfigValue.get instead keeps the first value it reads until the config reloads or
            // set is called.
            return convert(spec.loaded().get(path));
        }

        /** Changes the value in memory; {@link #save()} writes it. */
        public void set(T value) {
            spec.loaded().set(path, value);
        }

        public void save() {
            spec.save();
        }

        boolean isValid(Object raw) {
            return defaultValue.getClass().isInstance(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean isValid(Object raw) {
            return raw instanceof Number number && number.doubleValue() >= min && number.doubleValue() <= max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
