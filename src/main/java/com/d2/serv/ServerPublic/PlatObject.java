/*
 * Serializable wrapper that holds a json-lib JSONObject and forwards almost every call to it.
 * Builders such as accumulate, element and discard return the inner JSONObject rather than this
 * wrapper, so chained calls continue on the raw object and never on PlatObject. The only added
 * behaviour is in equals and compareTo, which unwrap PlatObject arguments; optString and put,
 * which reject null arguments; ToString, which caches its text; and clone, which copies by
 * re-parsing.
 */
package com.d2.serv.ServerPublic;

import java.io.Serializable;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

/**
 * Wrapper around a json-lib JSONObject.
 *
 */
@SuppressWarnings("unchecked")
public class PlatObject implements Serializable{
	
	/**
	 * The wrapped object; every accessor and mutator works on this one instance, so changes made
	 * through the JSONObject returned by getJSONObject or by a builder show up in this wrapper.
	 */
	private JSONObject jso = null;
	/**
	 * Cache for ToString. No mutator resets it, so after put, remove, element or a similar call
	 * ToString still returns the text from its first call, while toString reflects the change.
	 */
	String str = null;
	
	public PlatObject() {
		jso = new JSONObject();
	}
	
	/**
	 * Parses the text with JSONObject.fromObject; the wrapper owns the resulting object.
	 */
	public PlatObject(String json) {
		jso = JSONObject.fromObject(json);
	}
	
	public JSONObject getJSONObject() {
		return jso;
	}
	
	/**
	 * Converts the argument to a JSONObject, turns it into text and parses that text again, so the
	 * new wrapper never shares the JSONObject built here.
	 */
	public static PlatObject fromObject(Object object) {
		JSONObject jo = JSONObject.fromObject(object);
		return new PlatObject(jo.toString());
	}
	
	/**
	 * Unlike the one-argument overload, this returns a raw JSONObject and not a PlatObject.
	 */
	public static JSONObject fromObject(Object object, JsonConfig jsonConfig) {
		return JSONObject.fromObject(object, jsonConfig);
	}
	
	/**
	 * These toBean overloads unwrap the PlatObject and hand its inner object to JSONObject.toBean;
	 * a null wrapper causes a NullPointerException before json-lib is reached.
	 */
	public static Object toBean(PlatObject jsonObject) {
		return JSONObject.toBean(jsonObject.getJSONObject());
	}
	
	public static Object toBean(PlatObject jsonObject, Class beanClass) {
		return JSONObject.toBean(jsonObject.getJSONObject(), beanClass);
	}
	
	public static Object toBean(PlatObject jsonObject, Class beanClass, Map classMap) {
		return JSONObject.toBean(jsonObject.getJSONObject(), beanClass, classMap);
	}
	
	public static Object toBean(PlatObject jsonObject, JsonConfig jsonConfig) {
		return JSONObject.toBean(jsonObject.getJSONObject(), jsonConfig);
	}
	
	public static Object toBean(PlatObject jsonObject, Object bean, JsonConfig jsonConfig) {
		return JSONObject.toBean(jsonObject.getJSONObject(), bean, jsonConfig);
	}
	
	/**
	 * accumulate keeps earlier values: if the key already holds a value, json-lib gathers the old
	 * and new values into a JSONArray under that key.
	 */
	public JSONObject accumulate(String key, boolean value) {
		return jso.accumulate(key, value);
	}
	
	public JSONObject accumulate(String key, double value) {
		return jso.accumulate(key, value);
	}
	
	public JSONObject accumulate(String key, int value) {
		return jso.accumulate(key, value);
	}
	
	public JSONObject accumulate(String key, long value) {
		return jso.accumulate(key, value);
	}
	
	public JSONObject accumulate(String key, Object value) {
		return jso.accumulate(key, value);
	}
	
	public JSONObject accumulate(String key, Object value, JsonConfig jsonConfig) {
		return jso.accumulate(key, value, jsonConfig);
	}
	
	public void accumulateAll(Map map) {
		jso.accumulateAll(map);
	}
	
	public void accumulateAll(Map map, JsonConfig jsonConfig) {
		jso.accumulateAll(map, jsonConfig);
	}
	
	public void clear() {
		jso.clear();
	}
	
	/**
	 * A PlatObject argument is unwrapped to its JSONObject; any other is passed through unchanged.
	 */
	public int compareTo(Object other) {
		return jso.compareTo(other instanceof PlatObject ? ((PlatObject) other).jso : other);
	}
	
	public boolean containsKey(Object key) {
		return jso.containsKey(key);
	}
	
	public boolean containsValue(Object value) {
		return jso.containsValue(value);
	}
	
	public boolean containsValue(Object value, JsonConfig jsonConfig) {
		return jso.containsValue(value, jsonConfig);
	}
	
	public JSONObject discard(String key) {
		return jso.discard(key);
	}
	
	public JSONObject element(String key, boolean value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, Collection value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, Collection value, JsonConfig jsonConfig) {
		return jso.element(key, value, jsonConfig);
	}
	
	public JSONObject element(String key, double value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, int value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, long value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, Map value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, Map value, JsonConfig jsonConfig) {
		return jso.element(key, value, jsonConfig);
	}
	
	public JSONObject element(String key, Object value) {
		return jso.element(key, value);
	}
	
	public JSONObject element(String key, Object value, JsonConfig jsonConfig) {
		return jso.element(key, value, jsonConfig);
	}
	
	public JSONObject elementOpt(String key, Object value) {
		return jso.elementOpt(key, value);
	}
	
	public JSONObject elementOpt(String key, Object value, JsonConfig jsonConfig) {
		return jso.elementOpt(key, value, jsonConfig);
	}
	
	public Set entrySet() {
		return jso.entrySet();
	}
	
	/**
	 * Compares the inner JSONObject with other; a PlatObject argument is unwrapped to its JSONObject.
	 */
	public boolean equals(Object other) {
		return jso.equals(other instanceof PlatObject ? ((PlatObject) other).jso : other);
	}
	
	/**
	 * Two get overloads exist because the Map-style get(Object) and the JSON get(String) are
	 * separate methods on JSONObject; a String argument binds to get(String).
	 */
	public Object get(Object key) {
		return jso.get(key);
	}
	
	public Object get(String key) {
		return jso.get(key);
	}
	
	/**
	 * The typed getters follow json-lib and throw when the key is missing or cannot be converted;
	 * the opt methods below return a default instead.
	 */
	public boolean getBoolean(String key) {
		return jso.getBoolean(key);
	}
	
	public double getDouble(String key) {
		return jso.getDouble(key);
	}
	
	public int getInt(String key) {
		return jso.getInt(key);
	}
	
	public JSONArray getJSONArray(String key) {
		return jso.getJSONArray(key);
	}
	
	public JSONObject getJSONObject(String key) {
		return jso.getJSONObject(key);
	}
	
	public long getLong(String key) {
		return jso.getLong(key);
	}
	
	public String getString(String key) {
		return jso.getString(key);
	}
	
	public boolean has(String key) {
		return jso.has(key);
	}
	
	/**
	 * Delegates to the inner object, matching equals, which also compares inner objects, so
	 * wrappers that are equal hash alike.
	 */
	public int hashCode() {
		return jso.hashCode();
	}
	
	public boolean isArray() {
		return jso.isArray();
	}
	
	public boolean isEmpty() {
		return jso.isEmpty();
	}
	
	public boolean isNullObject() {
		return jso.isNullObject();
	}
	
	public Iterator keys() {
		return jso.keys();
	}
	
	public Set keySet() {
		return jso.keySet();
	}
	
	public JSONArray names() {
		return jso.names();
	}
	
	public JSONArray names(JsonConfig jsonConfig) {
		return jso.names(jsonConfig);
	}
	
	public Object opt(String key) {
		return jso.opt(key);
	}
	
	public boolean optBoolean(String key) {
		return jso.optBoolean(key);
	}
	
	public boolean optBoolean(String key, boolean defaultValue) {
		return jso.optBoolean(key, defaultValue);
	}
	
	public double optDouble(String key) {
		return jso.optDouble(key);
	}
	
	public double optDouble(String key, double defaultValue) {
		return jso.optDouble(key, defaultValue);
	}
	
	public int optInt(String key) {
		return jso.optInt(key);
	}
	
	public int optInt(String key, int defaultValue) {
		return jso.optInt(key, defaultValue);
	}
	
	public JSONArray optJSONArray(String key) {
		return jso.optJSONArray(key);
	}
	
	public JSONObject optJSONObject(String key) {
		return jso.optJSONObject(key);
	}
	
	public long optLong(String key) {
		return jso.optLong(key);
	}
	
	public long optLong(String key, long defaultValue) {
		return jso.optLong(key, defaultValue);
	}
	
	public String optString(String key) {
		return jso.optString(key);
	}
	
	/**
	 * Throws NullPointerException, naming both arguments, when either is null; the one-argument
	 * optString has no such check.
	 */
	public String optString(String key, String defaultValue) {
		if(key == null || defaultValue == null) {
			throw new NullPointerException("The Key is null or Value is null! [Key: " + key + ", Value: " + defaultValue + "]");
		}
		
		return jso.optString(key, defaultValue);
	}
	
	/**
	 * The same null check as optString; storing a JSON null needs another route, because a null
	 * value is rejected here before json-lib sees it.
	 */
	public Object put(Object key, Object value) {
		if(key == null || value == null) {
			throw new NullPointerException("The Key is null or Value is null! [Key: " + key + ", Value: " + value + "]");
		}
		
		return jso.put(key, value);
	}
	
	public void putAll(Map map) {
		jso.putAll(map);
	}
	
	public void putAll(Map map, JsonConfig jsonConfig) {
		jso.putAll(map, jsonConfig);
	}
	
	public Object remove(Object key) {
		return jso.remove(key);
	}
	
	public Object remove(String key) {
		return jso.remove(key);
	}
	
	public int size() {
		return jso.size();
	}
	
	public JSONArray toJSONArray(JSONArray names) {
		return jso.toJSONArray(names);
	}
	
	/**
	 * Serializes the current contents on each call, unlike ToString below.
	 */
	public String toString() {
		return jso.toString();
	}
	
	// caches the string form on first call
	public String ToString() {
		if(str == null) 
			str = jso.toString();
		return str;
	}
	
	/**
	 * Pretty-prints with indentFactor spaces per nesting level; the two-argument form also takes a
	 * starting indent.
	 */
	public String toString(int indentFactor) {
		return jso.toString(indentFactor);
	}
	
	public String toString(int indentFactor, int indent) {
		return jso.toString(indentFactor, indent);
	}
	
	public Collection values() {
		return jso.values();
	}
	
	public Writer write(Writer writer) {
		return jso.write(writer);
	}
	
	/**
	 * Does not call super.clone. It re-parses the inner object's text, so the copy shares no JSON
	 * objects with this one and starts with an empty ToString cache.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new PlatObject(jso.toString());
	}
}
