/*
 * Collects string parameters in a TreeMap, so both output forms list them in ascending key order
 * as name=value pairs joined with &. toEncodedString URL-encodes each value as UTF-8 but leaves
 * names as given, while toRawString inserts values unchanged.
 */
package app.net2;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;

public class RequestParams {
    public TreeMap params = new TreeMap();

    public String toEncodedString() {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        for (String name : (Set<String>) params.keySet()) {
            try {
                if (i > 0) {
                    buf.append("&");
                }
                buf.append(name);
                buf.append("=");
                // Example: keys b and a with values "x y" and "1" give a=1&b=x+y.
                buf.append(URLEncoder.encode((String) params.get(name), "utf-8"));
                i++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return buf.toString();
    }

    public String toRawString() {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        for (String name : (Set<String>) params.keySet()) {
            try {
                if (i > 0) {
                    buf.append("&");
                }
                buf.append(name);
                buf.append("=");
                buf.append((String) params.get(name));
                i++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return buf.toString();
    }

    /**
     * Through put, null or empty keys are dropped and a null value is stored as an empty string,
     * so every value added here is a non-null String.
     */
    public void put(String key, String value) {
        if (!TextUtils.isEmpty(key)) {
            if (value == null) {
                params.put(key, "");
            } else {
                params.put(key, value);
            }
        }
    }
}
