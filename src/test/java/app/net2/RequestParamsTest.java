/*
 * Checks that RequestParams sorts keys, drops an empty key and turns a null value into an empty
 * one. Only toEncodedString form-encodes values, writing ñ as its UTF-8 bytes.
 */
package app.net2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    @Test
    public void valuesAreEncodedKeysSortedAndEmptyKeysDropped() {
        RequestParams params = new RequestParams();
        params.put("q", "Real Madrid & co/ñ");
        params.put("page", "2");
        params.put("", "dropped");
        params.put("rid", null);
        assertEquals("page=2&q=Real+Madrid+%26+co%2F%C3%B1&rid=", params.toEncodedString());
        assertEquals("page=2&q=Real Madrid & co/ñ&rid=", params.toRawString());
    }
}
