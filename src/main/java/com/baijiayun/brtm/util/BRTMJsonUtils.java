/*
 * Builds one shared lenient Gson instance with custom adapters and exposes static helpers that
 * convert between Java objects, JSON strings and Gson trees through it. The static block runs once
 * at class load, so every helper and the GsonJsonAdapter bridge see the same adapters: dates as
 * epoch seconds, several constant types as integer codes, loose booleans and integers, packet loss
 * arrays, and a short result envelope. Tree helpers first serialize an object with that Gson, then
 * reparse the text with the shared JsonParser.
 */
package com.baijiayun.brtm.util;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.response.BRTMShortResult;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import rxnet.http.JsonAdapter;

public class BRTMJsonUtils {

    public static final JsonParser jsonParser;

    public static Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient mode lets the parser accept loosely formed JSON, such as unquoted names or
        // single-quoted strings, instead of failing.
        gsonBuilder.setLenient();
        // Adapters are registered for both the primitive and the boxed type because Gson looks
        // them up by exact type; otherwise boolean fields and Boolean fields would be handled
        // differently.
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter());
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        gsonBuilder.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        gsonBuilder.registerTypeAdapter(BRTMConstants.BRTMClientType.class, new ClientTypeTypeAdapter());
        gsonBuilder.registerTypeAdapter(BRTMConstants.BRTMUserRole.class, new UserRoleTypeAdapter());
        gsonBuilder.registerTypeAdapter(BRTMConstants.BRTMUserState.class, new UserStateTypeAdapter());
        gsonBuilder.registerTypeAdapter(LPEnterRoomNative.LPPacketLossRate.class, new LPPacketLossRateTypeAdapter());
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        gsonBuilder.registerTypeAdapter(BRTMShortResult.class, new BRTMShortResultDeserializer());
        gson = gsonBuilder.create();
        jsonParser = new JsonParser();
    }

    /**
     * Maps dates to whole epoch seconds: 1500 is read as 1,500,000 milliseconds, and writing
     * divides by 1000, so any sub-second part is dropped.
     */
    public static class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
        private DateTypeAdapter() {
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return new Date(json.getAsLong() * 1000);

        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime() / 1000);
        }
    }

    public static class LPPacketLossRateTypeAdapter implements JsonDeserializer<LPEnterRoomNative.LPPacketLossRate> {

        @Override
        public LPEnterRoomNative.LPPacketLossRate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // This is an exact class check: any element that is not a JsonArray, such as a number
            // or an object, yields a default of five zero levels rather than an error.
            if (json.getClass() != JsonArray.class) {
                LPEnterRoomNative.LPPacketLossRate packetLossRate = new LPEnterRoomNative.LPPacketLossRate();
                Integer[] array = new Integer[]{0, 0, 0, 0, 0};
                packetLossRate.packetLossRateLevel = new ArrayList<Integer>(Arrays.asList(array));
                return packetLossRate;
            }
            LPEnterRoomNative.LPPacketLossRate packetLossRate = new LPEnterRoomNative.LPPacketLossRate();
            ArrayList<Integer> packetLossRateList = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                // Each entry must be numeric; getAsInt throws on an object or a non-numeric
                // string, and that exception escapes the deserializer.
                packetLossRateList.add(element.getAsInt());
            }
            packetLossRate.packetLossRateLevel = packetLossRateList;
            return packetLossRate;
        }
    }

    public static class BRTMShortResultDeserializer implements JsonDeserializer<BRTMShortResult> {

        private BRTMShortResultDeserializer() {
        }

        @Override
        public BRTMShortResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Expects an object with code, msg and data keys. A missing code or msg makes get
            // return null, and the getAs call after it throws; a missing data just leaves data
            // null. data stays a raw JsonElement for the caller to parse into its own type.
            JsonObject jsonObject = json.getAsJsonObject();
            BRTMShortResult result = new BRTMShortResult();
            result.errNo = jsonObject.get("code").getAsInt();
            result.message = jsonObject.get("msg").getAsString();
            result.data = jsonObject.get("data");
            return result;
        }
    }

    public static class UserStateTypeAdapter implements JsonDeserializer<BRTMConstants.BRTMUserState>, JsonSerializer<BRTMConstants.BRTMUserState> {

        private UserStateTypeAdapter() {
        }

        @Override
        public BRTMConstants.BRTMUserState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Linear search over all enum constants, comparing the integer code. An unknown code
            // returns null, and a non-numeric element throws from getAsInt.
            BRTMConstants.BRTMUserState[] states = BRTMConstants.BRTMUserState.values();
            for (BRTMConstants.BRTMUserState state : states) {
                if (json.getAsInt() == state.getType()) {
                    return state;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(BRTMConstants.BRTMUserState src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }

    }

    public static class UserRoleTypeAdapter implements JsonDeserializer<BRTMConstants.BRTMUserRole>, JsonSerializer<BRTMConstants.BRTMUserRole> {

        private UserRoleTypeAdapter() {
        }

        @Override
        public BRTMConstants.BRTMUserRole deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Same lookup as the state adapter, matched on getRole; no match returns null.
            BRTMConstants.BRTMUserRole[] roles = BRTMConstants.BRTMUserRole.values();
            for (BRTMConstants.BRTMUserRole role : roles) {
                if (json.getAsInt() == role.getRole()) {
                    return role;
                }
            }
            return null;
        }

        @Override
        public JsonElement serialize(BRTMConstants.BRTMUserRole src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getRole());
        }

    }

    public static class ClientTypeTypeAdapter implements JsonDeserializer<BRTMConstants.BRTMClientType>, JsonSerializer<BRTMConstants.BRTMClientType> {

        private ClientTypeTypeAdapter() {
        }

        @Override
        public BRTMConstants.BRTMClientType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Lookup from code to constant is delegated to BRTMClientType.from, and serialization
            // writes back getType.
            return BRTMConstants.BRTMClientType.from(json.getAsInt());
        }

        @Override
        public JsonElement serialize(BRTMConstants.BRTMClientType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getType());
        }
    }

    public static class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        private BooleanTypeAdapter() {
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            boolean result;
            try {
                // Accepts true or false, or a number where any nonzero value means true: 2 gives
                // true and 0 gives false. A numeric string such as "1" also parses to true.
                // Anything else, including the string "true" or an object, throws inside the try
                // and is read as false.
                JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
                if (jsonPrimitive.isBoolean()) {
                    result = jsonPrimitive.getAsBoolean();
                } else {
                    result = jsonPrimitive.getAsInt() != 0;
                }
            } catch (Exception e) {
                result = false;
            }
            return result;
        }
    }

    public static class IntegerTypeAdapter implements JsonDeserializer<Integer> {
        private IntegerTypeAdapter() {
        }

        @Override
        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            int result = 0;
            try {
                // Numbers are truncated by getAsInt, so 2.9 reads as 2. If that fails, a
                // boolean-like value gives 1 for true and 0 otherwise: true gives 1, and the
                // string "abc" gives 0.
                result = json.getAsInt();
            } catch (Exception e) {
                try {
                    result = json.getAsBoolean() ? 1 : 0;
                } catch (Exception ex) {
                    // Reached only when the element is neither numeric nor boolean-like, such as
                    // an object; the stack trace is printed and the deserializer returns 0.
                    ex.printStackTrace();
                }
            }
            return result;
        }
    }

    /**
     * Bridges the rxnet JsonAdapter interface to the shared gson, so conversions made through it
     * use the same custom adapters.
     */
    public static class GsonJsonAdapter implements JsonAdapter {
        @Override
        public <T> T jsonStringToModel(Class<T> cls, String s) {
            return gson.fromJson(s, cls);
        }

        @Override
        public String modelToJsonString(Object object) {
            return gson.toJson(object);
        }
    }

    /**
     * get json array from Object
     *
     * @param object
     * @return json array
     */
    public static JsonArray toJsonArray(Object object) {
        // This is a round trip through text: the object is serialized with gson and then reparsed.
        // getAsJsonArray throws if the result is not an array.
        return jsonParser.parse(toString(object)).getAsJsonArray();
    }

    /**
     * get json object from Object
     *
     * @param object
     * @return json object
     */
    public static JsonObject toJsonObject(Object object) {
        return jsonParser.parse(toString(object)).getAsJsonObject();
    }

    /**
     * Parses with the shared parser and throws if the text does not hold a JSON object.
     */
    public static JsonObject toJsonObject(String jsonString) {
        return jsonParser.parse(jsonString).getAsJsonObject();
    }

    public static <T> T parseJsonObject(JsonObject jsonObject, Class<T> cls) {
        return gson.fromJson(jsonObject, cls);
    }

    /**
     * get string format from a Object
     *
     * @param object
     * @return json string
     */
    public static String toString(Object object) {
        // Null yields an empty string here, whereas gson.toJson(null) would give the text null.
        if (object == null) return "";
        return gson.toJson(object);
    }

    /**
     * parse json string to java bean
     *
     * @param jsonString json string
     * @param classOfT
     * @param <T>
     */
    public static <T> T parseString(String jsonString, Class<T> classOfT) {
        return gson.fromJson(jsonString, classOfT);
    }

    /**
     * Returns null without parsing when either the text or the type is null. A syntax error is
     * logged with the offending text and then rethrown, so callers still see the exception.
     */
    public static <T> T parseString(String jsonString, Type typeOfT) {
        if (jsonString != null && typeOfT != null) {
            try {
                return gson.fromJson(jsonString, typeOfT);
            } catch (JsonSyntaxException e) {
                BRTMLogger.e("catch exception when format json str:" + jsonString);
                throw e;
            }
        } else {
            return null;
        }
    }

}
