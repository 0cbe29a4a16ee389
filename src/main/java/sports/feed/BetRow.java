package sports.feed;

import java.util.Hashtable;

public class BetRow {
    public String name = "";
    public String path = "";
    public String etag = "";
    /**
     * Hashtable is synchronized and rejects null keys and null values.
     */
    public Hashtable entries = new Hashtable();
}
