/*
 * Reads and writes JSON text. The Parser turns a string into nested JSONObject, JSONArray, String,
 * Boolean, Integer, Long, Double or NULL values, and the string constructor copies the parsed
 * top-level object's pairs into the new instance. The getters throw JSONException for a missing
 * key or a value of the wrong type. toString walks the map in insertion order, quoting keys with
 * quote and delegating values to valueToString.
 */
package com.dordeza.json;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered collection of name/value pairs, read from and written as JSON text. Values are
 * String, Number, Boolean, JSONObject, JSONArray or NULL.
 */
public class JSONObject {
	/**
	 * The JSON null; equals null as well as itself.
	 */
	public static final Object NULL = new Object() {
		@Override
		public boolean equals(Object o) {
			return o == null || o == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	};

	/**
	 * LinkedHashMap keeps members in the order they were parsed or put, so toString writes them
	 * back in that order.
	 */
	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	public JSONObject(String source) throws JSONException {
		Parser p = new Parser(source);
		Object value = p.nextValue();
		// A top-level array or bare value is rejected; for example "[1]" parses to a JSONArray and
		// throws here.
		if (!(value instanceof JSONObject)) {
			throw new JSONException("A JSONObject text must begin with '{'");
		}
		map.putAll(((JSONObject) value).map);
	}

	public Object get(String key) throws JSONException {
		Object value = map.get(key);
		// Keys never set and keys removed by put(key, null) both end up here, but a parsed
		// "a":null is stored as NULL, not null, so get returns NULL for it instead of throwing.
		if (value == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return value;
	}

	public int getInt(String key) throws JSONException {
		Object value = get(key);
		try {
			// Numbers are truncated by intValue, so 2.9 gives 2; a string such as " 42 " is
			// trimmed and parsed, while "4.2" fails and is reported as not a number.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a number.");
		}
	}

	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
	}

	/**
	 * Puts a pair; a null value removes the key.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key.");
		}
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> e = it.next();
			sb.append(quote(e.getKey())).append(':').append(valueToString(e.getValue()));
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.append('}').toString();
	}

	static String valueToString(Object value) {
		if (value == null || value.equals(NULL)) {
			return "null";
		}
		// A JSONString supplies its own text, which is written as is without quotes.
		if (value instanceof JSONString) {
			return ((JSONString) value).toJSONString();
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof JSONObject
				|| value instanceof JSONArray) {
			return value.toString();
		}
		// Any other type, such as a Character or another object, is written as its toString inside
		// quotes.
		return quote(value.toString());
	}

	public static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				// Other control characters below space become a backslash-u escape with four hex
				// digits, e.g. char 0x01 gives 0001; characters from space upward, including
				// non-ASCII, are copied unchanged.
				if (c < ' ') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Reads one JSON value from a text.
	 */
	private static class Parser {
		private final String s;
		/**
		 * Index of the next unread character; next() moves it past leading whitespace and the
		 * character it returns.
		 */
		private int pos;

		Parser(String s) {
			this.s = s;
		}

		private char next() throws JSONException {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
			// Running out of text anywhere, even inside an open object or array, throws rather
			// than returning a partial value.
			if (pos >= s.length()) {
				throw new JSONException("Unexpected end of JSON text");
			}
			return s.charAt(pos++);
		}

		Object nextValue() throws JSONException {
			char c = next();
			if (c == '{') {
				JSONObject obj = new JSONObject();
				if (next() == '}') {
					return obj;
				}
				// next() already consumed the first non-space character; stepping back one lets
				// nextValue read the first key starting from it.
				pos--;
				while (true) {
					// Keys come from nextValue, so a quoted string, a number or true, false or
					// null is accepted and stored by its toString, e.g. {1:2} gives key "1"; other
					// bare words fail as unexpected text.
					Object key = nextValue();
					if (next() != ':') {
						throw new JSONException("Expected ':' after a key at " + pos);
					}
					// A repeated key replaces the earlier value but keeps the earlier key's
					// position in the map.
					obj.map.put(key.toString(), nextValue());
					c = next();
					if (c == '}') {
						return obj;
					}
					// After a comma the loop reads another key, so a trailing comma as in {"a":1,}
					// reaches a bare '}', yields an empty word and throws as unexpected text.
					if (c != ',') {
						throw new JSONException("Expected ',' or '}' at " + pos);
					}
				}
			}
			if (c == '[') {
				JSONArray array = new JSONArray();
				if (next() == ']') {
					return array;
				}
				// Same step back as for objects, so the first element is read from the character
				// next() consumed.
				pos--;
				while (true) {
					array.put(nextValue());
					c = next();
					if (c == ']') {
						return array;
					}
					if (c != ',') {
						throw new JSONException("Expected ',' or ']' at " + pos);
					}
				}
			}
			// Single quotes also delimit strings; only the same quote character closes the string.
			if (c == '"' || c == '\'') {
				return nextString(c);
			}
			// A bare word starts at the character next() returned and runs until a delimiter or
			// whitespace, e.g. in "12," the word is "12".
			int start = pos - 1;
			while (pos < s.length() && ",:]}/\\\"[{;=#".indexOf(s.charAt(pos)) < 0
					&& !Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
			String word = s.substring(start, pos);
			if (word.equals("true")) {
				return Boolean.TRUE;
			}
			if (word.equals("false")) {
				return Boolean.FALSE;
			}
			if (word.equals("null")) {
				return NULL;
			}
			try {
				// Any '.', 'e' or 'E' makes a Double, so 1.0 stays a Double; every other word goes
				// through Long.parseLong.
				if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) {
					return Double.valueOf(word);
				}
				long l = Long.parseLong(word);
				// The result is an Integer when the value fits in an int and a Long otherwise,
				// e.g. 2147483648 stays a Long; a value past the long range throws
				// NumberFormatException and becomes JSONException.
				return l == (int) l ? Integer.valueOf((int) l) : Long.valueOf(l);
			} catch (NumberFormatException e) {
				throw new JSONException("Unexpected text '" + word + "' at " + start);
			}
		}

		private String nextString(char quote) throws JSONException {
			StringBuilder sb = new StringBuilder();
			while (pos < s.length()) {
				char c = s.charAt(pos++);
				if (c == quote) {
					return sb.toString();
				}
				// A backslash as the last character is appended as plain text, after which the
				// loop ends and the string is reported unterminated.
				if (c == '\\' && pos < s.length()) {
					c = s.charAt(pos++);
					switch (c) {
					case 'n':
						sb.append('\n');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						// Reads exactly four hex digits after the escape; too few remaining
						// characters or a non-hex digit raise an unchecked exception from
						// substring or parseInt, not JSONException.
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default:
						// Any other escaped character is kept as is, so an escaped quote,
						// backslash or slash becomes that character.
						sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
			throw new JSONException("Unterminated string");
		}
	}
}
