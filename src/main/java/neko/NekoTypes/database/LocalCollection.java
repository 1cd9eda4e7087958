/*
 * Stores typed values in the application settings, under keys made by joining collection name,
 * column name and key with no separator. Each typed getter checks for the key first. When the key
 * is missing, it logs a warning or debug line according to the logger flag and returns the
 * caller's default. The short getters pass null, 0, 0f, 0 or false as that default.
 */
package neko.NekoTypes.database;

import arc.Core;

import neko.anc.nstatic.NekoLog;

public class LocalCollection {
	public static final String className = "Local Collection";
	
	public final boolean logger;
	public final String collectionName;
	
	public LocalCollection(String collectionName, boolean logger) {
		this.collectionName = collectionName;
		this.logger = logger;
	}
	
	public void put(String columnName, String key, Object value) {
		Core.settings.put(collectionName + columnName + key, value);
	}
	
	public String getStringOrDefault(String columnName, String key, String defaultValue) {
		// Strings detect a missing key by a null result rather than by has().
		String value = Core.settings.getString(collectionName + columnName + key, null);
		if (value == null) {
			logWarning(columnName, key, "String");
			return defaultValue;
		}
		return value;
	}
	
	public int getIntegerOrDefault(String columnName, String key, int defaultValue) {
		// Checking has() first is what tells a missing key apart from a stored value, so only an
		// absent key is logged.
		if (!Core.settings.has(collectionName + columnName + key)) {
			logWarning(columnName, key, "Integer");
			return defaultValue;
		}
		return Core.settings.getInt(collectionName + columnName + key, defaultValue);
	}
	
	public float getFloatOrDefault(String columnName, String key, float defaultValue) {
		if (!Core.settings.has(collectionName + columnName + key)) {
			logWarning(columnName, key, "Float");
			return defaultValue;
		}
		return Core.settings.getFloat(collectionName + columnName + key, defaultValue);
	}
	
	public long getLongOrDefault(String columnName, String key, long defaultValue) {
		if (!Core.settings.has(collectionName + columnName + key)) {
			logWarning(columnName, key, "Long");
			return defaultValue;
		}
		return Core.settings.getLong(collectionName + columnName + key, defaultValue);
	}
	
	public boolean getBoolOrDefault(String columnName, String key, boolean defaultValue) {
		if (!Core.settings.has(collectionName + columnName + key)) {
			logWarning(columnName, key, "Boolean");
			return defaultValue;
		}
		return Core.settings.getBool(collectionName + columnName + key, defaultValue);
	}
	
	public String getString(String columnName, String key) {
		return getStringOrDefault(columnName, key, null);
	}
	
	public int getInteger(String columnName, String key) {
		// A missing key and a stored 0 both return 0 here; use containsKey to tell them apart.
		return getIntegerOrDefault(columnName, key, 0);
	}
	
	public float getFloat(String columnName, String key) {
		return getFloatOrDefault(columnName, key, 0f);
	}
	
	public long getLong(String columnName, String key) {
		return getLongOrDefault(columnName, key, 0);
	}
	
	public boolean getBool(String columnName, String key) {
		return getBoolOrDefault(columnName, key, false);
	}
	
	public void remove(String columnName, String key) {
		Core.settings.remove(collectionName + columnName + key);
	}
	
	public boolean containsKey(String columnName, String key) {
		return Core.settings.has(collectionName + columnName + key);
	}
	
	private void logWarning(String columnName, String key, String type) {
		// With logger on, misses go to the warning log, otherwise only to debug output; the
		// message names collection, column and key separated by dots.
		if (logger) NekoLog.warn(className, String.format("Key not found: [%s.%s.%s] (Expected type: %s)", collectionName, columnName, key, type));
		else        NekoLog.debug(className, String.format("Key not found: [%s.%s.%s] (Expected type: %s)", collectionName, columnName, key, type));
	}
}
