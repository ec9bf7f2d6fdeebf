/*
 * Keeps ini content in memory as a map of sections to key/value maps. load merges a file into it,
 * save writes the whole map out, and the getters and setters work on the map in between.
 * LinkedHashMap keeps sections and keys in the order first seen, and save writes them in that
 * order. Blank and comment lines are dropped at load and never written back.
 */
package cn.quatarex.library.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values in sections, kept in an ini file ("[section]" lines, then "key=value" lines).
 */
public class IniConfig {

    private final boolean autoCreate;
    /**
     * Maps a section name to its keys; a null name is stored under "".
     */
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    /**
     * With autoCreate a section is made on its first write; without it, writes go only to
     * sections that exist.
     */
    public IniConfig(boolean autoCreate) {
        this.autoCreate = autoCreate;
    }

    public void load(String path) throws IOException {
        // Loading adds to what is already held: keys in the file overwrite the same keys, all
        // others stay, and loading the same file twice adds nothing new.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            Map<String, String> section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Lines starting with ';' or '#' are comments.
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) continue;
                if (line.startsWith("[") && line.endsWith("]")) {
                    // "[net]" gives section "net". load always creates the section, whatever
                    // autoCreate says, and the name is not trimmed inside the brackets.
                    section = section(line.substring(1, line.length() - 1), true);
                } else if (section != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    public void save(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // The file's old content is replaced by what this instance holds.
        Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
        try {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write("[" + section.getKey() + "]\n");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
                }
            }
        } finally {
            writer.close();
        }
    }

    /**
     * The value, or null when the section or key is missing.
     */
    public String getValue(String section, String key) {
        Map<String, String> values = section(section, false);
        return values == null ? null : values.get(key);
    }

    public void setValue(String section, String key, String value) {
        // Without autoCreate, a write to a missing section is dropped with no error.
        Map<String, String> values = section(section, autoCreate);
        if (values != null) values.put(key, value);
    }

    public boolean getBoolean(String section, String key) {
        // Only "true", in any letter case, gives true; a missing value arrives as null and gives
        // false.
        return Boolean.parseBoolean(getValue(section, key));
    }

    public void putBoolean(String section, String key, boolean value) {
        setValue(section, key, String.valueOf(value));
    }

    private Map<String, String> section(String name, boolean create) {
        // A null name is mapped to "", so it can be looked up like any other section.
        String key = name == null ? "" : name;
        Map<String, String> values = sections.get(key);
        if (values == null && create) {
            values = new LinkedHashMap<>();
            sections.put(key, values);
        }
        return values;
    }
}
