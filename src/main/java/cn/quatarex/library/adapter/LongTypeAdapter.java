/*
 * Gson adapter for Long. It writes a JSON number, and on reading treats an empty string or the
 * text "null" as 0L. deserialize and serialize forward to decode and encode, so those can also be
 * called directly.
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

public class LongTypeAdapter implements JsonDeserializer<Long>,
		JsonSerializer<Long> {

	@Override
	public Long deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		return decode(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(Long src, Type typeOfSrc,
			JsonSerializationContext context) {
		return encode(src, typeOfSrc, context);
	}

	public JsonElement encode(Long src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}

	public Long decode(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// Elements with no string form make getAsString throw, and the catch lets them go on to
		// getAsLong.
		try {
			if (json.getAsString().equals("") || json.getAsString().equals("null")) {
				//定义为long类型,如果后台返回""或者null,则返回0
				return (long) 0;
			}
		} catch (Exception ignore) {
		}
		try {
			// For example, "9000000000" becomes 9000000000L. A malformed value surfaces as
			// JsonSyntaxException.
			return json.getAsLong();
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
