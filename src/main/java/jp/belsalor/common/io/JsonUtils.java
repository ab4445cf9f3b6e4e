package jp.belsalor.common.io;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * JSONを扱うためのユーティリティクラス。
 */
public class JsonUtils {

    // Just for debug.
    public static void main(String[] args) throws JSONException {
        System.out.println(new JSONObject("{\"a\": \"b\"}").get("a").getClass().getName());
    }

    /**
     * 指定した名前のJsonOJbectを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかったオブジェクト、見つからなかった場合はnullを返す。
     * @throws JSONException JSONの形式が間違っていた場合。
     */
    public static JSONObject findJsonObject(final JSONObject aSource, final String aName) throws JSONException {

        // The unchecked cast in find lets a value of another type through. The ClassCastException
        // then surfaces only where the caller uses the result.
        return find(aSource, aName);
    }

    /**
     * 指定した名前のJsonArrayを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかったオブジェクト、見つからなかった場合はnullを返す。
     * @throws JSONException JSONの形式が間違っていた場合。
     */
    public static JSONArray findJsonArray(final JSONObject aSource, final String aName) throws JSONException {

        return find(aSource, aName);
    }

    /**
     * 指定した名前のShortを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかった値。見つからなかった場合は0を返す。
     * @throws JSONException JSONの形式が間違っていた場合。
     */
    public static short findShort(final JSONObject aSource, final String aName) throws JSONException {

        // The narrowing cast wraps out-of-range values; for example, 40000 becomes -25536.
        return (short)findInt(aSource, aName);
    }

    /**
     * 指定した名前のIntを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかった値。見つからなかった場合は0を返す。
     * @throws JSONException JSONの形式が間違っていた場合。
     */
    public static int findInt(final JSONObject aSource, final String aName) throws JSONException {

        // The value may be a JSON string such as "12" or a JSON number; either is read through its
        // text. A missing name gives 0, the same as a stored 0. Non-numeric text throws
        // NumberFormatException.
        final Object tValue = find(aSource, aName);
        return tValue == null ? 0 : Integer.parseInt(tValue.toString());
    }

    /**
     * 指定した名前のDoubleを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかった値。見つからなかった場合は0を返す。
     * @throws JSONException JSONの形式が間違っていた場合。
     */
    public static double findDouble(final JSONObject aSource, final String aName) throws JSONException {

        final Object tValue = find(aSource, aName);
        return tValue == null ? 0 : Double.parseDouble(tValue.toString());
    }

    /**
     * 指定した名前のStringを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかったオブジェクト、見つからなかった場合はnullを返す。
     * @throws JSONException JSONの形式が間違っていた場合。
     */
    public static String findString(final JSONObject aSource, final String aName) throws JSONException {

        return find(aSource, aName);
    }

    /**
     * 指定した名前のURLを探す。深く潜れる。
     * @param aSource       ソースとなるJSON。
     * @param aName         探すオブジェクトの名前。
     * @return 見つかったオブジェクト、見つからなかった場合はnullを返す。
     * @throws java.net.MalformedURLException   URLが不正な場合。
     * @throws JSONException                    JSONの形式が間違っていた場合。
     */
    public static URL findUrl(final JSONObject aSource, final String aName) throws MalformedURLException, JSONException {

        final String tString = findString(aSource, aName);
        return tString == null ? null : new URL(tString);
    }

    @SuppressWarnings("unchecked")
    private static <_Json> _Json find(JSONObject aSource, String aName) throws JSONException {

        // Depth-first search in the object's key iteration order, descending only into nested
        // objects. A match under an earlier key wins over a direct key visited later.
        for (Iterator<String> tKeys = aSource.keys(); tKeys.hasNext(); ) {
            final String tKey = tKeys.next();
            final Object tValue = aSource.get(tKey);
            if (aName.equals(tKey)) {
                // A matched key holding JSON null returns null and ends the search, even if the
                // name also appears deeper elsewhere.
                return tValue == null || JSONObject.NULL.equals(tValue) ? null : (_Json) tValue;
            } else if (tValue instanceof JSONObject) {
                final _Json tFound = find((JSONObject)tValue, aName);
                // A null result means this subtree had no match, and the search continues with the
                // remaining keys.
                if (tFound != null && !JSONObject.NULL.equals(tValue)) {
                    return tFound;
                }
            } else if (tValue instanceof JSONArray) {
                // TODO: サポート。
            } else if (tValue instanceof JSONString) {
                // TODO: サポート。
            }
        }
        return null;
    }
}
