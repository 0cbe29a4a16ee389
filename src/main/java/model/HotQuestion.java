package model;

/**
 * One hot-question card of the AI daily summary ("contentList" entry): its picture, the link it
 * opens and its title.
 */
public class HotQuestion {
    /**
     * Each field starts as "" or 0, never null, until it is set.
     */
    public String image = "";
    public String link = "";
    public String title = "";
    public int serialNum = 0;
}
