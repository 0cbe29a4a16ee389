/*
 * Checks the Predictions tab of match 5010 inside the match detail screen, opened in setUp at the
 * server time the tab depends on. row(position) scrolls the list and idles before reading a
 * holder, and row(text) scans from the top for the first row showing a text, so rows far down can
 * be reached by their content. The tests walk through the probability card, the bet and odds
 * links, the AI insights in Markdown, the questions, standings and news paged from the bottom, and
 * a page whose view is rebuilt.
 */
package com.bridevan.score.match;

import static com.bridevan.score.match.Screens.assertStarts;
import static com.bridevan.score.match.Screens.clicked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.core.AppExecutors;

import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.web.YSWebviewActivity;
import stubs.server.StandInServer;

/** The Predictions tab of the match 5010 at 58', 1-0 (AI pick: the away side to win). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MatchPredictionFragmentTest {
    private StandInServer server;
    private MatchDetailActivity activity;
    /**
     * Found in the page's view during setUp; it must be looked up again whenever that view is
     * recreated.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.at(server, "14:12");
        activity = Screens.open("5010");
        MatchPredictionFragment page = Screens.page(activity, "predictions");
        list = page.getView().findViewById(R.id.k2);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View row(int position) throws Exception {
        // Scrolling first and idling lets the list bind the row, so its holder exists.
        list.scrollToPosition(position);
        StandIn.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first row showing the text. */
    private View row(String text) throws Exception {
        // Each candidate is scrolled to and bound, so the scan costs one idle per row, and a match
        // is read once more through row(i).
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Screens.texts(row(i)).contains(text)) return row(i);
        }
        // The missing text becomes the failure message.
        throw new AssertionError(text);
    }

    private static int color(View bar) {
        // The bar's background must be a GradientDrawable or the cast fails.
        return ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void probabilityCardsBetButtonsAndOddsLinks() throws Exception {
        View winner = row(1);
        // The three chances add to 37.9 + 27.7 + 34.4 = 100.0. With the home side ahead 1-0, the
        // AI pick of the away side shows as Losing.
        assertEquals(List.of("Harbour City", "37.9%", "Draw", "27.7%", "Northbridge FC", "34.4%", "AI pick: Northbridge FC", "Losing", "Bet"),
                Screens.texts(winner));
        View bars = winner.findViewById(R.id.B);
        // Child 2 follows the away side, the AI pick, and child 0 the home side; they are expected
        // in different colours.
        assertEquals(0xFF1E6FD9, color(((android.view.ViewGroup) bars).getChildAt(2).findViewById(R.id.e2)));
        assertEquals(0xFFC8CDD4, color(((android.view.ViewGroup) bars).getChildAt(0).findViewById(R.id.e2)));
        // For a guest the bet button asks for a login. Once logged in, it opens a quick bet on the
        // moneyline for the picked side.
        assertStarts(clicked(winner.findViewById(R.id.q)), LoginActivity.class);
        StandIn.login(server, "fan@example.com");
        assertStarts(clicked(winner.findViewById(R.id.q)), QuickBetActivity.class,
                "id", "5010", "gameType", "AI", "marketKey", "h2h", "name", "Northbridge FC");
        // The spread card offers both lines and names the home -0.5 as the most likely.
        assertTrue(Screens.texts(row(3)).containsAll(List.of("HBC -0.5", "NBR +0.5", "Most likely: HBC -0.5")));

        assertStarts(clicked(row("Bet at NorthLine Sports")), YSWebviewActivity.class, "url", "https://example.com/bookmakers/northline");
        View odds = row("Moneyline");
        assertEquals(List.of("Moneyline", "Spread", "Total", "Harbour City", "165", "+0.5", "-105", "O 2.5", "100"),
                Screens.texts(odds).subList(0, 9));
        assertStarts(clicked(odds.findViewById(R.id.k)), YSWebviewActivity.class, "url", "https://example.com/bookmakers/beacon");
        // Tapping a price opens a custom quick bet on that market and outcome, here the totals
        // Over.
        assertStarts(clicked(Screens.view(odds, "O 2.5")), QuickBetActivity.class, "gameType", "CUSTOM", "marketKey", "totals", "name", "Over");
        odds.findViewById(R.id.q1).performClick();
        // Item 2 of the pager is the Odds tab, after Predictions and Matchup, so this link
        // switches tabs in place.
        assertEquals(2, activity.viewPager.getCurrentItem());
    }

    @Test
    public void insightsQuestionsFactsAndNewsPagedAtTheBottom() throws Exception {
        // the Markdown: the heading, a table of 3 rows under its head, the rule drawn as a block
        View markdown = row(list.getChildAdapterPosition(row("Insights from AI")) + 1);
        // The Markdown sits in the row right after the heading row, and its rendered text is a
        // Spanned whose spans are counted.
        android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) markdown.findViewById(R.id.D4)).getText();
        assertTrue(text.toString().startsWith("Northbridge FC are in better form. Pick: Northbridge FC to win."));
        assertEquals(4, text.getSpans(0, text.length(), io.noties.markwon.ext.tables.TableRowSpan.class).length);
        assertEquals(1, text.getSpans(0, text.length(), MatchPredictionFragment.ColorBlockSpan.class).length);

        row("Ask the AI about this match");
        String question = "Who will win Harbour City vs Northbridge FC?";
        // For a guest, question rows start login. Once logged in, they open the AI chat on this
        // match with the question as the message to send.
        assertStarts(clicked(Screens.view(list, question)), LoginActivity.class);
        StandIn.login(server, "fan@example.com");
        assertStarts(clicked(Screens.view(list, question)), AIChatViewActivity.class, "relationId", "5010", "sendMessage", question);
        Intent league = clicked(row("Season standings"));
        assertStarts(league, LeagueDetailActivity.class, "id", "eng.1");
        // Position 1 opens the league on its second tab, Tables.
        assertEquals(1, league.getIntExtra("position", 0));
        assertTrue(Screens.texts(row("Season standings")).containsAll(List.of("HBC", "NBR", "8", "3", "4")));

        assertStarts(clicked(row("Preview: Northbridge FC vs Ashford United")), YSWebviewActivity.class, "url", "https://example.com/news/5017");
        // firstPage includes the footer row that shows while more news may come.
        int firstPage = list.getAdapter().getItemCount();
        ThreadPoolExecutor pool = AppExecutors.getInstance().networkExecutor;
        for (int page = 2; page <= 3; page++) {
            int told = list.getAdapter().getItemCount();
            // Binding the last row, the footer, and flinging onward asks for the next page;
            // stopScroll ends the fling before the wait.
            row(told - 1);
            list.fling(0, 8000);
            list.stopScroll();
            // the page has arrived, the main thread has not taken it in: a layout pass still has the rows and footer it was told of
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            // Until the idle hands the page over, a layout pass must see the count the adapter was
            // last told of.
            assertEquals(told, list.getAdapter().getItemCount());
            StandIn.idle();
        }
        // the second page adds 3 articles, the third none, which ends the paging and drops the footer
        assertEquals(firstPage - 1 + 3, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(row(list.getAdapter().getItemCount() - 1)).contains("Northbridge FC 1-2 Real Montaña: match report"));
    }

    @Test
    public void aRebuiltPageShowsItsRowsOnce() throws Exception {
        // FragmentStateAdapter tags each page fragment f plus its item id, so f0 is the
        // Predictions page.
        MatchPredictionFragment page = (MatchPredictionFragment) activity.getSupportFragmentManager().findFragmentByTag("f0");
        int count = list.getAdapter().getItemCount();
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        StandIn.idle();
        // The old list belonged to the destroyed view, so it is found again in the new one.
        list = page.getView().findViewById(R.id.k2);
        // The count must equal the one before, so rebinding does not add the rows a second time.
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(View.GONE, page.getView().findViewById(R.id.e2).getVisibility());
    }
}
