package sports.feed;

import java.util.ArrayList;

import org.json.JSONArray;

import model.HotQuestion;

public class DailySummary {
	public String headline = "";
	public String predictionRate = "";
	public String chatLink = "";
	/**
	 * recommendQuestions starts as null, unlike hotQuestions, which starts as an empty list.
	 */
	public JSONArray recommendQuestions = null;
	public ArrayList<HotQuestion> hotQuestions = new ArrayList<>();

	public String title = "";
	public String subtitle = "";
}
