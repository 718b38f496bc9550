/*
 * Helpers for JSON text and streams: copying a JSONObject's entries into a string Bundle,
 * flattening an object into a quoted key/value list, reading a named file from the class path's
 * META-INF folder or else from a raw resource, and serializing with Gson. readMetaInfoFile hands
 * whichever stream it opens to readStream, which closes it. The time helpers give the current Unix
 * time in whole seconds.
 */
package app.talralor;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResourceUtils {
    /**
     * Every value is stored with getString, so numbers and booleans come back as their text form;
     * empty keys are dropped, and a key whose value cannot be read is logged and skipped.
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            if (key != null && !"".equals(key)) {
                try {
                    bundle.putString(key, json.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bundle;
    }

    /**
     * Builds "k":"v" pairs joined by commas with no surrounding braces, e.g. {"a":1,"b":"x"} gives
     * "a":"1","b":"x" in the keys iterator's order. Values are inserted as raw toString text.
     * Unparseable input is logged and returns an empty string.
     */
    public static String flattenJson(String json) {
        String result = "";
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<?> it = obj.keys();
            while (it.hasNext()) {
                String key = "" + it.next();
                result += "\"" + key + "\":\"" + obj.get(key).toString() + "\",";
            }
            // Drops the trailing comma; the length check keeps an object with no keys from calling
            // substring with -1.
            if (result.length() > 0) {
                result = result.substring(0, result.length() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Looks in META-INF first, then falls back to a raw resource with the same base name
    public static String readMetaInfoFile(Context context, String filename) {
        // The name is the text before the first dot and the extension is the segment after it,
        // e.g. "x_toutiao_params.json" gives "x_toutiao_params" and ".json", while "a.b.c" gives
        // "a" and ".b".
        String[] parts = filename.split("[.]");
        String name = parts.length > 1 ? parts[0] : filename;
        String extension = parts.length > 1 ? "." + parts[1] : "";
        InputStream stream = null;
        try {
            stream = context.getClass().getClassLoader().getResourceAsStream("META-INF/" + name + extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (stream == null) {
            try {
                // The raw fallback looks up only the base name, because raw resource names carry
                // no extension; a failed lookup is logged and leaves stream null, so an empty
                // string is returned.
                int resId = ResourceUtil.getResourceIdOfType(context, "raw", name);
                stream = context.getResources().openRawResource(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stream != null ? readStream(stream, null) : "";
    }

    /**
     * Reads line by line and joins lines with no separator, so line breaks in the source
     * disappear; a null or empty encoding means UTF-8. The finally block closes the stream on
     * every path.
     */
    public static String readStream(InputStream in, String encoding) {
        String line = "";
        try {
            if (encoding == null || encoding.equals("")) {
                encoding = "utf-8";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String currentTimeString() {
        return String.valueOf(currentTimeSeconds());
    }

    /**
     * Integer division truncates, e.g. 12999 ms gives 12 s.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
