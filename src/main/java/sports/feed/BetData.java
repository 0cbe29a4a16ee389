package sports.feed;

import java.util.ArrayList;

public class BetData {
	/**
	 * first: the column heads (JSON "heads"); second: the AI options (JSON "predictionOdds");
	 * third: the team rows (JSON "teamBestOdds").
	 */
	public ArrayList<BetColumn> first = new ArrayList<>();
	public ArrayList<BetOption> second = new ArrayList<>();
	public ArrayList<BetRow> third = new ArrayList<>();
}
