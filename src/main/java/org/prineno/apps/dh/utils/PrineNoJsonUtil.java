/*
 * Wraps Gson to turn JSON text into objects and back. An instance holds one JSON string plus a
 * lenient JsonReader over it: getProperty pulls one top-level value from the reader, and
 * getResponseDATAJSON maps the whole string to a class. The static helpers convert without an
 * instance.
 */
package org.prineno.apps.dh.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class PrineNoJsonUtil {

	/**
	 * The reader only moves forward and getProperty starts by entering the object, so one
	 * getProperty call per instance is expected.
	 */
	private JsonReader jsonReader;

	private String json;

	public PrineNoJsonUtil(String json) {
		// The reader is lenient, so single-quoted JSON can be read and an apostrophe inside a
		// double-quoted string value stays as it is.
		this.json = json;
		this.jsonReader = new JsonReader(new StringReader(json));
		this.jsonReader.setLenient(true);
	}

	public String getProperty(String key) {
		try {
			jsonReader.beginObject();
			while (jsonReader.hasNext()) {
				String name = jsonReader.nextName();
				if (key.equals(name)) {
					// The first matching name wins; a numeric value comes back as its text.
					return jsonReader.nextString();
				}
				// 跳过不匹配的属性值
				jsonReader.skipValue();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("PrineNoJsonUtil", e.getMessage());
		}
		// Also reached when no top-level name matches the key.
		return null;
	}

	public <T> T getResponseDATAJSON(Class<T> clazz) {
		T t = null;
		// The text "[]", or any array starting with "[{", yields a fresh instance from the no-arg
		// constructor and the array content is not read. If that constructor cannot be used, null
		// is returned. Any other text is parsed by Gson.
		if ("[]".equals(json)) {
			try {
				t = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else if (json.startsWith("[{")) {
			try {
				t = clazz.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				Log.e("getResponseDATAJSON1", e.getMessage());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Log.e("getResponseDATAJSON2", e.getMessage());
			}
		} else {
			Gson gson = new Gson();
			t = gson.fromJson(json, clazz);
		}
		return t;
	}

	private static <T> List<T> parseJsonArrayWithGson(String jsonData, Class<T> classType) {
		Gson gson = new Gson();
		List<T> result = gson.fromJson(jsonData, new TypeToken<List<T>>() {
		}.getType());
		return result;
	}

	public static <T> ArrayList<T> json2List(String jsonData, Class<T> classType) {
		ArrayList<T> result = new ArrayList<T>();
		// Each element is converted on its own with the given class, so the element type is known
		// at run time; the input must be a JSON array.
		JsonArray array = new JsonParser().parse(jsonData).getAsJsonArray();
		Gson gson = new Gson();
		for (JsonElement jsonElement : array) {
			result.add(gson.fromJson(jsonElement, classType));
		}
		return result;
	}

	public static <T> T json2Object(String jsonData, Class<T> classType) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, classType);
	}

	public static String object2Json(Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}

	public static String list2Json(List<?> list) {
		Gson gson = new Gson();
		return gson.toJson(list);
	}
}
