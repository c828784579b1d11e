package com.fenvanor.redpacket.utils;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies an object's fields to and from SharedPreferences, keyed by field name. Only non-static
 * String, int, long, boolean and float fields, declared in the class or its superclasses, are
 * copied.
 */
public class ObjectUtils {

	/**
	 * Sets each field that has a stored value; fields without a key keep their value.
	 */
	public static void spToObject(Object target, SharedPreferences sp) {
		try {
			for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					String key = field.getName();
					if (Modifier.isStatic(field.getModifiers()) || !sp.contains(key)) {
						continue;
					}
					field.setAccessible(true);
					Class<?> type = field.getType();
					if (type == String.class) {
						field.set(target, sp.getString(key, null));
					} else if (type == int.class) {
						field.setInt(target, sp.getInt(key, 0));
					} else if (type == long.class) {
						field.setLong(target, sp.getLong(key, 0L));
					} else if (type == boolean.class) {
						field.setBoolean(target, sp.getBoolean(key, false));
					} else if (type == float.class) {
						field.setFloat(target, sp.getFloat(key, 0f));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the fields and commits; a null String field removes its key.
	 */
	public static void toSharedPreferences(Object src, SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		try {
			for (Class<?> c = src.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					String key = field.getName();
					Class<?> type = field.getType();
					if (type == String.class) {
						String value = (String) field.get(src);
						if (value == null) {
							editor.remove(key);
						} else {
							editor.putString(key, value);
						}
					} else if (type == int.class) {
						editor.putInt(key, field.getInt(src));
					} else if (type == long.class) {
						editor.putLong(key, field.getLong(src));
					} else if (type == boolean.class) {
						editor.putBoolean(key, field.getBoolean(src));
					} else if (type == float.class) {
						editor.putFloat(key, field.getFloat(src));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		editor.commit();
	}
}
