package sports.feed;

import java.util.Hashtable;

public class BetRow {
    // JSON "teamName"
    public String name = "";
    // JSON "teamLogo": the logo URL
    public String logo = "";
    // JSON "teamId"
    public String teamId = "";
    /**
     * Hashtable is synchronized and rejects null keys and null values. JSON "odds": the team's
     * options keyed by their marketKey.
     */
    public Hashtable<String, BetOption> entries = new Hashtable<>();
}
