/*
 * Gson adapter for Integer. Values are written as JSON numbers. On reading, an empty string or the
 * text "null" yields 0 rather than an error. The Gson interface methods only delegate to decode
 * and encode.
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

public class IntegerTypeAdapter implements JsonDeserializer<Integer>,
		JsonSerializer<Integer> {

	@Override
	public Integer deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {
		return decode(json, typeOfT, context);
	}

	@Override
	public JsonElement serialize(Integer src, Type typeOfSrc,
							JsonSerializationContext context) {
		return encode(src, typeOfSrc, context);
	}

	public JsonElement encode(Integer src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}

	public Integer decode(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		// If the element has no string form, getAsString throws and the catch lets it continue to
		// getAsInt.
		try {
			if (json.getAsString().equals("") || json.getAsString().equals("null"))
			{
				//定义为int类型,如果后台返回""或者null,则返回0
				return 0;
			}
		} catch (Exception ignore) {
		}
		try {
			// A string such as "42" parses to 42. Text that is not an integer, like "4x", throws
			// NumberFormatException, which is wrapped in JsonSyntaxException so Gson reports a
			// parse error.
			return json.getAsInt();
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
