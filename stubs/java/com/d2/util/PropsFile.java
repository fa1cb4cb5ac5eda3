/*
 * Stand-in for the maker's settings library (not to be had): one Java properties file, read as UTF-8.
 * get gives null for a missing key; getInt of a missing key without a default throws.
 */
package com.d2.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropsFile {
	final Properties m_Props = new Properties();

	public PropsFile(String file) {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			m_Props.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read settings " + file, e);
		}
	}

	public String get(String key) {
		String v = m_Props.getProperty(key);
		return v == null ? null : v.trim();
	}

	public String get(String key, String def) {
		String v = get(key);
		return v == null ? def : v;
	}

	public int getInt(String key) {
		String v = get(key);
		if (v == null)
			throw new IllegalStateException("missing setting " + key);
		return Integer.parseInt(v);
	}

	public int getInt(String key, int def) {
		String v = get(key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}

	public List<String> getList(String key, String sep) {
		List<String> list = new ArrayList<String>();
		String v = get(key);
		if (v != null && !v.isEmpty())
			for (String s : v.split(java.util.regex.Pattern.quote(sep)))
				list.add(s.trim());
		return list;
	}
}
