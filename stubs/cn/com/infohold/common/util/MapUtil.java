/*
 * Stand-in for the maker's common library (cn.com.infohold.common), which no registry serves:
 * a small working replacement with only the members this app calls.
 */
package cn.com.infohold.common.util;

import java.util.Map;

public class MapUtil {

	/**
	 * The value at a dotted path of nested maps, such as "result.addressComponent.city", or the
	 * default where a step is missing or not a map.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Map<String, Object> map, String path, T defaultValue) {
		Object value = map;
		for (String key : path.split("\\.")) {
			if (!(value instanceof Map)) {
				return defaultValue;
			}
			value = ((Map<String, Object>) value).get(key);
		}
		return value == null ? defaultValue : (T) value;
	}
}
