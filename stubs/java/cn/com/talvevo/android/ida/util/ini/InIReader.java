/*
 * Stand-in for the PKI library's INI reader: reads the app's raw resource pkitool.ini, whose sections
 * are the key types offered, each with its values (lib = the key's library name).
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InIReader {
    private final Map<String, Map<String, String>> sections = new LinkedHashMap<>();

    public InIReader(Resources resources) {
        int id = resources.getIdentifier("pkitool", "raw", "cn.qgzghtest.com");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(resources.openRawResource(id), StandardCharsets.UTF_8))) {
            Map<String, String> section = null;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = new LinkedHashMap<>();
                    sections.put(line.substring(1, line.length() - 1), section);
                } else if (section != null && line.contains("=") && !line.startsWith(";")) {
                    section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("pkitool.ini unreadable", e);
        }
    }

    public Set<String> getSections() {
        return sections.keySet();
    }

    public String getValue(String section, String name) {
        Map<String, String> values = sections.get(section);
        return values == null ? null : values.get(name);
    }
}
