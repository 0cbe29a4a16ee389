/*
 * Tells a host the league's name and icon and when schedule loading starts and ends.
 */
package app.league;

/**
 * Callbacks for {@link ScheduleFragment}.
 */
public interface ScheduleCallback {
    void onLeagueInfoLoaded(String leagueName, String leagueIcon);
    void onLoadStarted();
    void onLoadFinished();
}
