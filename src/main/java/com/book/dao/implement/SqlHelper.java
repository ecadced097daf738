package com.book.dao.implement;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns query rows into model objects: each column goes to the setter whose name, minus "set",
 * equals the column name ignoring case; columns without a setter and NULL values are skipped.
 */
public class SqlHelper {
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	@SuppressWarnings("unchecked")
	public static <T> void parseQueryResultListToModelList(List<QueryResult> rows, List<T> out, Class<?> modelClazz) {
		// execQuerySQL returns null when the query failed: no rows.
		if (rows == null)
			return;
		Map<String, Method> setters = new HashMap<String, Method>();
		for (Method m : modelClazz.getMethods()) {
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1)
				continue;
			String key = m.getName().substring(3).toLowerCase(Locale.US);
			// Names equal ignoring case (Chapter's setEdittime and setEditTime): the one that sorts
			// last wins, so column edittime goes to setEdittime.
			Method old = setters.get(key);
			if (old == null || m.getName().compareTo(old.getName()) > 0)
				setters.put(key, m);
		}
		try {
			for (QueryResult row : rows) {
				Object bean = modelClazz.getDeclaredConstructor().newInstance();
				for (Map.Entry<String, String> e : row.getProperties().entrySet()) {
					Method m = setters.get(e.getKey().toLowerCase(Locale.US));
					if (m == null || e.getValue() == null)
						continue;
					Object v = convert(e.getValue(), m.getParameterTypes()[0]);
					if (v != null)
						m.invoke(bean, v);
				}
				out.add((T) bean);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * The text as the setter's type (String, Long, Integer, Boolean, Date); null when it does not
	 * convert, which leaves the property null.
	 */
	private static Object convert(String v, Class<?> type) {
		try {
			if (type == String.class)
				return v;
			if (type == Long.class)
				return Long.valueOf(v.trim());
			if (type == Integer.class)
				return Integer.valueOf(v.trim());
			if (type == Boolean.class)
				return Boolean.valueOf("1".equals(v.trim()) || "true".equalsIgnoreCase(v.trim()));
			if (type == Date.class)
				for (String f : DATE_FORMATS)
					try {
						return new SimpleDateFormat(f).parse(v);
					} catch (ParseException pe) {
						// try the next, shorter format
					}
		} catch (NumberFormatException ex) {
			// not a number: leave the property null
		}
		return null;
	}
}
