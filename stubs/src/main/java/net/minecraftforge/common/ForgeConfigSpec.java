// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A config spec: typed values with defaults and ranges, kept in a TOML file that set() writes through. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final List<String[]> sectionComments;
    private CommentedConfig config;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, List<String[]> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Reads the file (if any), corrects missing, mistyped and out-of-range values, and writes it back. */
    public void load(Path file) {
        this.file = file;
        CommentedConfig read = TomlFormat.instance().createConfig();
        if (Files.exists(file)) {
            try (var reader = Files.newBufferedReader(file)) {
                read = TomlFormat.instance().createParser().parse(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        config = TomlFormat.instance().createConfig();
        for (String[] section : sectionComments) config.setComment(section[0], section[1]);
        for (ConfigValue<?> value : values) {
            value.load(read.get(value.path));
            config.set(value.path, value.stored());
            config.setComment(value.path, value.comment);
        }
        save();
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
        } catch (UncheckedIOException | IOException e) {
            throw new RuntimeException("Cannot write config " + file, e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String[]> sectionComments = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment = "";

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            if (!comment.isEmpty()) sectionComments.add(new String[] {String.join(".", path), comment});
            comment = "";
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * The name stays a single path segment, so a dotted name becomes one key; Forge's builder
         * instead splits a dotted name into nested sections.
         */
        private <V extends ConfigValue<?>> V add(V value, String name, String range) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = full;
            value.comment = " " + comment + (range.isEmpty() ? "" : "\n " + range);
            comment = "";
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), name, "");
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, min, max), name, "Range: " + min + " ~ " + max);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(defaultValue), name, "Allowed Values: "
                    + String.join(", ", java.util.Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).map(Enum::name).toList()));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, sectionComments);
            for (ConfigValue<?> value : values) value.spec = spec;
            return spec;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        final T defaultValue;
        List<String> path;
        String comment;
        ForgeConfigSpec spec;
        T cached;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The value from the file, or the default until the file is loaded. */
        @Override
        public T get() {
            return cached == null ? defaultValue : cached;
        }

        /** Sets the value and writes the file, as Forge's autosaving config does. */
        public void set(T value) {
            // Unlike Forge, whose set stores the value as given, this stub runs it through
            // correct() first, so an out-of-range number is clamped before it is stored and
            // written.
            cached = correct(value);
            if (spec != null && spec.config != null) {
                spec.config.set(path, stored());
                spec.save();
            }
        }

        void load(Object raw) {
            cached = correct(raw);
        }

        /** The value as the TOML file holds it. */
        Object stored() {
            return get();
        }

        /** The read value made valid: the default where missing or mistyped, clamped into range. */
        abstract T correct(Object raw);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        Boolean correct(Object raw) {
            return raw instanceof Boolean b ? b : defaultValue;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(int defaultValue, int min, int max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            if (!(raw instanceof Number n) || n.longValue() != n.doubleValue()) return defaultValue;
            return (int) Math.max(min, Math.min(max, n.longValue()));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw) {
            return raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(E defaultValue) {
            super(defaultValue);
        }

        @Override
        E correct(Object raw) {
            for (E e : defaultValue.getDeclaringClass().getEnumConstants()) {
                // Names must match case exactly here; Forge's defineEnum ignores letter case, so a
                // value written as north is kept by Forge but replaced by the default in this
                // stub.
                if (e == raw || e.name().equals(raw)) return e;
            }
            return defaultValue;
        }

        @Override
        Object stored() {
            return get().name();
        }
    }
}
