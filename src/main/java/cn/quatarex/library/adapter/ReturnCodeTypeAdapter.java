/*
 * Gson adapter that converts ReturnCode to and from a string. Decoding reads the element as a
 * string and looks it up through ReturnCode.ordinalOf. Encoding writes whatever key() returns as a
 * JSON primitive.
 */
package cn.quatarex.library.adapter;

import cn.quatarex.library.Net.ReturnCode;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ReturnCodeTypeAdapter implements JsonDeserializer<ReturnCode>, JsonSerializer<ReturnCode>{
	@Override
	public ReturnCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		return decode(json, typeOfT, context);
	}
	@Override
	public JsonElement serialize(ReturnCode src, Type typeOfSrc, JsonSerializationContext context) {
		return encode(src, typeOfSrc, context);
	}

	public ReturnCode decode(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// There is no empty or "null" handling here, unlike the numeric adapters. An object
		// element makes getAsString throw before the lookup.
		return ReturnCode.ordinalOf(json.getAsString());
	}

	public JsonElement encode(ReturnCode src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.key());
	}
}
