package sports.feed;

import java.util.ArrayList;

public class BetData {
	/**
	 * columns: the column heads (JSON "heads"); options: the AI options (JSON "predictionOdds");
	 * rows: the team rows (JSON "teamBestOdds").
	 */
	public ArrayList<BetColumn> columns = new ArrayList<>();
	public ArrayList<BetOption> options = new ArrayList<>();
	public ArrayList<BetRow> rows = new ArrayList<>();
}
