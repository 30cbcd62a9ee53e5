package com.bh.framework.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * NetUpdatesTask自动解析json时使用
 */
public class JSONUtils {

	/**
	 * 取返回结果{"code":..,"msg":[..]}中msg数组的各项（JSONObject或基本值）
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> fromJson(String json) throws Exception {
		List<T> list = new ArrayList<T>();
		JSONArray array = new JSONObject(json).getJSONArray("msg");
		for (int i = 0; i < array.length(); i++) {
			list.add((T) array.get(i));
		}
		return list;
	}

	/**
	 * 按字段名把json对象的值填入cls的新实例；cls为空（或String）时返回原始字符串
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromJson(String json, Class<T> cls) throws Exception {
		if (cls == null || cls == String.class) {
			return (T) json;
		}
		JSONObject obj = new JSONObject(json);
		T t = cls.newInstance();
		for (Field field : cls.getDeclaredFields()) {
			if (!obj.has(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			Class<?> type = field.getType();
			String name = field.getName();
			if (type == int.class || type == Integer.class) {
				field.set(t, obj.getInt(name));
			} else if (type == long.class || type == Long.class) {
				field.set(t, obj.getLong(name));
			} else if (type == double.class || type == Double.class) {
				field.set(t, obj.getDouble(name));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(t, obj.getBoolean(name));
			} else if (type == String.class) {
				field.set(t, obj.getString(name));
			}
		}
		return t;
	}
}
