package sports.feed;

import java.util.ArrayList;

import org.json.JSONArray;

import model.HotQuestion;

public class DailySummary {
	public String headline = "";
	public String summary = "";
	public String footer = "";
	/**
	 * rawRows starts as null, unlike rows, which starts as an empty list.
	 */
	public JSONArray rawRows = null;
	public ArrayList<HotQuestion> rows = new ArrayList<>();

	public String title = "";
	public String subtitle = "";
}
