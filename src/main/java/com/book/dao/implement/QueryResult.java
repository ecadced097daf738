package com.book.dao.implement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a query: column name (table prefix removed) to its value as text, null for NULL.
 */
public class QueryResult {
	private Map<String, String> properties = new LinkedHashMap<String, String>();

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
