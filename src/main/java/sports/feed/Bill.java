package sports.feed;

public class Bill {
/**
 * amount and isBetWin default to 0, and description and displayTime default to null.
 * isBetWin is 1 for a bet win.
 */
public int amount,isBetWin;
public String description;
public String displayTime;
}
