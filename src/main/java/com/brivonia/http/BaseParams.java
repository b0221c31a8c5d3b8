/*
 * Collects request parameters in two concurrent maps, one for plain strings and one for nested
 * objects, and turns them into name/value pairs. flatten expands maps, lists, arrays and sets into
 * bracketed keys. getPairs lists the string entries first and then the flattened object entries,
 * and encodeParams URL-encodes those pairs with the charset. toString joins the same names and
 * values without encoding. mediaType is private and has no setter, so it is always the
 * form-urlencoded type.
 */
package com.brivonia.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.brivonia.net.form.BasicNameValuePair;
import com.brivonia.net.form.UrlEncodedUtils;

import okhttp3.MediaType;

public class BaseParams implements Serializable {
	private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
	private static final MediaType octetStreamMediaType = MediaType.parse("application/octet-stream; charset=utf-8");
	private static final MediaType htmlMediaType = MediaType.parse("text/html; charset=utf-8");

	/**
	 * 普通表单提交
	 */
	private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	/**
	 * ConcurrentHashMap rejects null keys and values, which is why every put method drops nulls.
	 * Iteration order is not insertion order, so the order of parameters in the output is not
	 * fixed.
	 */
	protected final ConcurrentHashMap<String, String> stringParams = new ConcurrentHashMap<String, String>();
	protected final ConcurrentHashMap<String, Object> objectParams = new ConcurrentHashMap<String, Object>();
	protected String charset = "UTF-8";

	private MediaType mediaType = formMediaType;

	public MediaType getMediaType() {
		return mediaType;
	}

	public BaseParams(Map<String, String> source) {
		if (null != source) {
			for (Map.Entry<String, String> entry : source.entrySet()) {
				putString(entry.getKey(), entry.getValue());
			}
		}
	}

	public BaseParams() {
		this(null);
	}

	/**
	 * A null key or value is ignored without error. A later put with the same key overwrites the
	 * earlier value.
	 */
	public void putString(String k, String v) {
		if (k != null && v != null) {
			this.stringParams.put(k, v);
		}
	}

	public void putInt(String k, int v) {
		if (k != null) {
			this.stringParams.put(k, String.valueOf(v));
		}
	}

	public void putLong(String k, long v) {
		if (k != null) {
			this.stringParams.put(k, String.valueOf(v));
		}
	}

	public void putObject(String k, Object v) {
		if (k != null && v != null) {
			this.objectParams.put(k, v);
		}
	}

	/**
	 * A key may sit in either map, so it is removed from both.
	 */
	public void remove(String k) {
		this.stringParams.remove(k);
		this.objectParams.remove(k);
	}

	public boolean contains(String k) {
		return stringParams.get(k) != null || objectParams.get(k) != null;
	}

	public String getString(String k) {
		return stringParams.get(k);
	}

	/**
	 * Example: stringParams {a=1} and objectParams {m={y=2, x=1}} give "a=1&m[x]=1&m[y]=2",
	 * because the nested map keys are sorted. Values are appended raw, not URL-encoded as in
	 * encodeParams.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : stringParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey());
			sb.append("=");
			sb.append(entry.getValue());
		}
		for (BasicNameValuePair pair : flatten(null, objectParams)) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(pair.getName());
			sb.append("=");
			sb.append(pair.getValue());
		}
		return sb.toString();
	}

	protected List<BasicNameValuePair> getPairs() {
		List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : stringParams.entrySet()) {
			result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		result.addAll(flatten(null, objectParams));
		return result;
	}

	/**
	 * Recursive. key is the prefix built so far and is null only for the top-level map. For a map,
	 * keys are sorted when the first key is Comparable. Non-String keys are skipped, and null
	 * values are dropped. Lists and arrays append [i] to the key, while sets repeat the same key
	 * for each element. Any other value becomes one pair through toString. Example: key "t" with
	 * list ["a", "b"] gives t[0]=a and t[1]=b.
	 */
	private List<BasicNameValuePair> flatten(String key, Object value) {
		List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();
		if (value instanceof Map<?, ?>) {
			Map<?, ?> map = (Map<?, ?>) value;
			List<?> keys = new ArrayList<Object>(map.keySet());
			if (keys.size() > 0 && keys.get(0) instanceof Comparable<?>) {
				Collections.sort((List<? extends Comparable>) keys);
			}
			for (Object aKey : keys) {
				if (aKey instanceof String) {
					Object nestedValue = map.get(aKey);
					if (nestedValue != null) {
						// At top level the map key becomes the name directly. Deeper levels nest
						// it, so key "m" with inner key "x" gives "m[x]".
						result.addAll(flatten((key == null ? (String) aKey : String.format(Locale.US, "%s[%s]", key, aKey)), nestedValue));
					}
				}
			}
		} else if (value instanceof List<?>) {
			List<?> list = (List<?>) value;
			int listSize = list.size();
			for (int i = 0; i < listSize; i++) {
				result.addAll(flatten(String.format(Locale.US, "%s[%d]", key, i), list.get(i)));
			}
		} else if (value instanceof Object[]) {
			Object[] array = (Object[]) value;
			for (int i = 0, len = array.length; i < len; i++) {
				result.addAll(flatten(String.format(Locale.US, "%s[%d]", key, i), array[i]));
			}
		} else if (value instanceof Set<?>) {
			Set<?> set = (Set<?>) value;
			for (Object nestedValue : set) {
				result.addAll(flatten(key, nestedValue));
			}
		} else {
			result.add(new BasicNameValuePair(key, value.toString()));
		}

		return result;
	}

	/**
	 * Uses the same pairs as toString, but encoded, so values with '&' or '=' stay intact.
	 */
	protected String encodeParams() {
		return UrlEncodedUtils.format(getPairs(), this.charset);
	}
}
