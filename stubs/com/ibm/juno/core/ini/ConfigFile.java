// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A configuration file in INI form: comment lines starting with "#", entries "key = value", and
 * sections started by "[name]". Entries before the first section are in the default section, which
 * {@code get(null)} returns. A key "section/key" names an entry of a section.
 */
public class ConfigFile {

	private final File file;
	private final Map<String,Section> sections = new LinkedHashMap<String,Section>();
	private final Map<String,List<String>> headerComments = new LinkedHashMap<String,List<String>>();

	ConfigFile(File file) throws IOException {
		this.file = file;
		load();
	}

	/** Reads the file again, dropping unsaved changes. */
	public synchronized ConfigFile load() throws IOException {
		sections.clear();
		headerComments.clear();
		sections.put(null, new Section());
		if (!file.exists())
			return this;
		String current = null;
		List<String> comments = new ArrayList<String>();
		try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			for (String line; (line = r.readLine()) != null;) {
				String t = line.trim();
				if (t.isEmpty())
					continue;
				if (t.startsWith("#")) {
					comments.add(t.substring(1));
				} else if (t.startsWith("[") && t.endsWith("]")) {
					current = t.substring(1, t.length() - 1).trim();
					if (!comments.isEmpty())
						headerComments.put(current, comments);
					comments = new ArrayList<String>();
					if (!sections.containsKey(current))
						sections.put(current, new Section());
				} else {
					if (!comments.isEmpty() && current == null && !headerComments.containsKey(null) && sections.get(null).isEmpty())
						headerComments.put(null, comments);
					comments = new ArrayList<String>();
					int i = t.indexOf('=');
					String k = (i < 0 ? t : t.substring(0, i)).trim();
					String v = i < 0 ? "" : t.substring(i + 1).trim();
					sections.get(current).put(k, v);
				}
			}
			if (!comments.isEmpty() && !headerComments.containsKey(current))
				headerComments.put(current, comments);
		}
		return this;
	}

	/** Writes the file. */
	public synchronized ConfigFile save() throws IOException {
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs())
			throw new IOException("Cannot create directory " + dir);
		try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (Map.Entry<String,Section> s : sections.entrySet()) {
				List<String> c = headerComments.get(s.getKey());
				if (c != null)
					for (String l : c)
						w.write("#" + l + "\n");
				if (s.getKey() != null)
					w.write("[" + s.getKey() + "]\n");
				for (Map.Entry<String,String> e : s.getValue().entrySet())
					w.write(e.getKey() + " = " + (e.getValue() == null ? "" : e.getValue()) + "\n");
			}
		}
		return this;
	}

	/** Whether no section has an entry. */
	public synchronized boolean isEmpty() {
		for (Section s : sections.values())
			if (!s.isEmpty())
				return false;
		return true;
	}

	/** Sets the comment lines written above a section (null for the default section). */
	public synchronized ConfigFile addHeaderComments(String section, String... lines) {
		List<String> l = new ArrayList<String>();
		for (String s : lines)
			l.add(s.startsWith("#") ? s.substring(1) : s);
		headerComments.put(section, l);
		if (!sections.containsKey(section))
			sections.put(section, new Section());
		return this;
	}

	/** The section of the given name (null for the default section), created if missing. */
	public synchronized Section get(String section) {
		Section s = sections.get(section);
		if (s == null) {
			s = new Section();
			sections.put(section, s);
		}
		return s;
	}

	private Section section(String key) {
		int i = key.indexOf('/');
		return get(i < 0 ? null : key.substring(0, i));
	}

	private static String name(String key) {
		int i = key.indexOf('/');
		return i < 0 ? key : key.substring(i + 1);
	}

	public synchronized String put(String key, String value) {
		return section(key).put(name(key), value);
	}

	public synchronized String putString(String key, String value) {
		return put(key, value);
	}

	public synchronized String getString(String key, String def) {
		return section(key).getString(name(key), def);
	}

	/** A comma-separated value as an array (pieces trimmed), or the default when the key is missing. */
	public synchronized String[] getStringArray(String key, String[] def) {
		String v = section(key).get(name(key));
		if (v == null)
			return def;
		if (v.trim().isEmpty())
			return new String[0];
		String[] a = v.split(",");
		for (int i = 0; i < a.length; i++)
			a[i] = a[i].trim();
		return a;
	}
}
