/*
 * Gson adapter for Double. Writing produces a plain JSON number. Reading maps an empty string or
 * the text "null" to 0.0 instead of failing. deserialize and serialize only forward to the public
 * decode and encode, which hold the logic.
 */
package cn.quatarex.library.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class DoubleTypeAdapter implements JsonDeserializer<Double>,
		JsonSerializer<Double> {

	@Override
	public Double deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		return decode(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(Double src, Type typeOfSrc,
			JsonSerializationContext context) {
		return encode(src, typeOfSrc, context);
	}

	public JsonElement encode(Double src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}

	public Double decode(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		try {
			// getAsString throws for objects and multi-element arrays. That exception is swallowed
			// so such input reaches getAsDouble below, which then decides.
			if (json.getAsString().equals("") || json.getAsString().equals("null"))
			{
				return (double) 0;
			}
		} catch (Exception ignore) {
		}
		try {
			// For example, "12.5" gives 12.5, while "abc" raises NumberFormatException, which is
			// rethrown as JsonSyntaxException.
			return json.getAsDouble();
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
