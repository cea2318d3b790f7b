package com.raltafen.clm.cnam.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * map de paramètres en XML : une balise {@code <entry key=".." value=".."/>} par entrée, triées par
 * clé
 */
public class MetadataAdapter extends XmlAdapter<MetadataAdapter.Entries, Map<String, String>> {

	public static class Entries {
		@XmlElement(name = "entry")
		private List<Entry> entries = new ArrayList<>();
	}

	public static class Entry {
		@XmlAttribute
		private String key;
		@XmlAttribute
		private String value;
	}

	@Override
	public Map<String, String> unmarshal(Entries v) {
		Map<String, String> map = new LinkedHashMap<>();
		for (Entry entry : v.entries) {
			map.put(entry.key, entry.value);
		}
		return map;
	}

	@Override
	public Entries marshal(Map<String, String> v) {
		if (v == null)
			return null;
		Entries entries = new Entries();
		for (Map.Entry<String, String> e : new TreeMap<>(v).entrySet()) {
			Entry entry = new Entry();
			entry.key = e.getKey();
			entry.value = e.getValue();
			entries.entries.add(entry);
		}
		return entries;
	}
}
