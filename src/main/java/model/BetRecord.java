package model;

/**
 * One bet of the user's bet list (GET /api/bets/my); each field holds the JSON key of its name.
 */
public class BetRecord {
    /**
     * Strings start as "" and numbers as 0, so an unset field reads as empty, never null.
     */
    public String acceptTime = "";
    // "accepted" while the bet is open
    public String betStatus = "";
    public String createTime = "";
    public String displayBetTeam = "";
    public String displayBetType = "";
    public String displayBetResult = "";
    public String eventName = "";
    public String eventStartDate = "";
    public int eventStartTimestamp = 0;
    public String eventState = "";
    public int isCreator = 0;
    public int isWin = 0;
    public int myBet = 0;
    public int opponentBet = 0;
    public String opponentUserIcon = "";
    public int opponentUserId = 0;
    public String opponentUserName = "";
    public String orderId = "";
    public String awayTeamName = "";
    public String awayTeamLogo = "";
    public int awayTeamScore = 0;
    public String homeTeamName = "";
    public String homeTeamLogo = "";
    public int homeTeamScore = 0;
    // "win", "win_half", "lose", "lose_half" or another value for a bet without a result
    public String betResult = "";
    // 1 shows the home team first
    public int homeFirst = 1;
    // the odds, already formatted for display
    public String oddsPrice = "";
    public int winnings = 0;
    public int isFollowAI = 0;
}
