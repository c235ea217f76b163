package shopstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * JSON helpers of the shop backend stand-in: the reply envelope the app's HttpResult reads
 * ({"status":1,"msg":"","data":{"code":...}}), small object builders and money formatting.
 */
public class Json {

    /**
     * JSON null must be written out: the app tests e.g. data.data == null ("null" via optString).
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /**
     * The envelope: status 1 always, business results are in data.code.
     */
    public static String envelope(JsonObject data) {
        JsonObject root = new JsonObject();
        root.addProperty("status", 1);
        root.addProperty("msg", "");
        root.add("data", data);
        return GSON.toJson(root);
    }

    /**
     * data object holding only the code
     */
    public static JsonObject code(int code) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return data;
    }

    /**
     * data object with code and the payload under data.data
     */
    public static JsonObject code(int code, JsonElement payload) {
        JsonObject data = code(code);
        data.add("data", payload == null ? JsonNull.INSTANCE : payload);
        return data;
    }

    /**
     * Builds an object from key/value pairs: String, Number, Boolean, JsonElement or null.
     */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], value(kv[i + 1]));
        }
        return o;
    }

    public static JsonElement value(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /**
     * Money as the app compares it: two decimals, "0.00" for nothing.
     */
    public static String money(double v) {
        return String.format(Locale.US, "%.2f", v + 0.0);
    }

    public static double toDouble(String s, double def) {
        if (s == null || s.trim().equals("")) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInt(String s, int def) {
        if (s == null || s.trim().equals("")) {
            return def;
        }
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : toInt(e.getAsString(), 0);
    }

    public static double dbl(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : toDouble(e.getAsString(), 0);
    }

    public static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    public static JsonObject read(InputStream in) {
        return GSON.fromJson(new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
    }
}
