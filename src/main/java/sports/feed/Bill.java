package sports.feed;

public class Bill {
/**
 * start and end default to 0, and unit and label default to null.
 * JSON keys: start "amount", end "isBetWin" (1 = a bet win), unit "description", label "displayTime".
 */
public int start,end;
public String unit;
public String label;
}
