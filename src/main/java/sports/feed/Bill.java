package sports.feed;

public class Bill {
/**
 * start and end default to 0, and unit and label default to null.
 */
public int start,end;
public String unit;
public String label;
}
