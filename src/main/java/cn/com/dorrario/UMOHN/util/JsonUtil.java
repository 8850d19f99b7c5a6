/*
 * Helpers that read JSON from a stream or string and fetch typed values from a JSONObject,
 * returning null or 0 instead of throwing when a key is absent, null or of the wrong type. The
 * getters share one pattern: a call to isNull, then the typed org.json getter, with any
 * JSONException printed and swallowed. getStringsArray builds on getJsonArray and getStringResult.
 */
package cn.com.dorrario.UMOHN.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 */
public class JsonUtil {
    /**
     * 将httpInputStream对象转换成json对象
     *
     * @param httpInputStream
     * @return json对象
     * @throws java.io.IOException
     */

    public static JSONObject getJSONObjectOfInputSteam(
            InputStream httpInputStream, String enCode) throws IOException {

        // Lines are joined without separators, so the stream's line breaks are dropped. An empty
        // body or a parse failure returns null.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                httpInputStream, enCode));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        String jsonStr = sb.toString();
        JSONObject jsonObject = null;
        if (jsonStr.length() > 0) {
            try {
                jsonObject = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    /**
     * 初始化json对象
     *
     * @param jsonStr
     * @return
     */
    public static JSONObject newJsonObject(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            // Any exception, including one from a null or malformed string, becomes a null result
            // without logging.
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String key) {
        // A missing key and an explicit JSON null both count as absent, because isNull is true for
        // either. A present value that is not an object is logged, and null is returned.
        if (!jsonObject.isNull(key)) {
            try {
                return jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getStringResult(JSONObject jsonObject, String key) {
        if (!jsonObject.isNull(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Absent or unconvertible values give 0L, so a stored 0 cannot be told apart from a missing
     * key; getIntResult below behaves the same way with 0.
     */
    public static long getLongResult(JSONObject jsonObject, String key) {
        if (!jsonObject.isNull(key)) {
            try {
                return jsonObject.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    public static int getIntResult(JSONObject jsonObject, String key) {
        if (!jsonObject.isNull(key)) {
            try {
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public static JSONArray getJsonArray(JSONObject parentObject, String key) {
        if (!parentObject.isNull(key)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = parentObject.getJSONArray(key);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonArray;
        } else {
            return null;
        }
    }

    /**
     * Returns null when parentRes is absent. Otherwise it returns the arrayRes string of each
     * element, skipping elements where that string is missing or empty; for example,
     * [{"n":"a"},{"n":""},{}] with arrayRes n gives ["a"]. A non-object element makes
     * getJSONObject throw, and this method passes that exception on.
     */
    public static String[] getStringsArray(JSONObject requestData,
                                           String parentRes, String arrayRes) throws JSONException {
        String[] result = null;
        ArrayList<String> tempList = new ArrayList<String>();
        JSONArray jsonArray = getJsonArray(requestData, parentRes);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                String value = getStringResult(item, arrayRes);
                if (value != null && value.length() > 0) {
                    tempList.add(value);
                }
            }
            result = tempList.toArray(new String[tempList.size()]);
        }
        return result;
    }

}
