/*
 * Stand-in (replacement) for the book-sharing server: the JSON writer of its replies.
 * Built by hand so the server needs no JSON library. Every character outside printable ASCII is
 * written as \\uXXXX, so Chinese text survives the client callers that decode a reply as ISO-8859-1.
 */
package bookserver;

import java.util.List;

final class Json {

	private final StringBuilder sb = new StringBuilder("{");

	static Json obj() {
		return new Json();
	}

	/** Adds a key. A value is null, a Boolean, an Integer/Long, a Json object, a List or text. */
	Json put(String key, Object value) {
		if (sb.length() > 1)
			sb.append(',');
		quote(sb, key);
		sb.append(':');
		value(sb, value);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString() + "}";
	}

	private static void value(StringBuilder out, Object v) {
		if (v == null) {
			out.append("null");
		} else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			out.append(v);
		} else if (v instanceof Json) {
			out.append(v.toString());
		} else if (v instanceof List) {
			out.append('[');
			List<?> list = (List<?>) v;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					out.append(',');
				value(out, list.get(i));
			}
			out.append(']');
		} else {
			quote(out, v.toString());
		}
	}

	private static void quote(StringBuilder out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		out.append('"');
	}
}
