package app.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import app.base.AppInfo;
import app.core.AppConfig;
import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.ai.AIChatViewActivityTest;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.search.SearchActivity;
import stubs.server.StandInServer;
import z8.ChatCache;

@RunWith(RobolectricTestRunner.class)
public class ChatListFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        ChatCache.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts a chat for each relation ("team:101") with a question whose asker leaves before the answer; each gets one unread answer. */
    static void chats(String... relations) throws Exception {
        for (String r : relations) {
            String[] p = r.split(":");
            HttpURLConnection c = (HttpURLConnection) new URL(AppInfo.baseUrl + "/api/assistant/chat").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", AppInfo.cookie);
            c.getOutputStream().write(("{\"message\":\"Hello\",\"relation_type\":\"" + p[0] + "\",\"relation_id\":\"" + p[1] + "\"}").getBytes(StandardCharsets.UTF_8));
            c.getResponseCode(); // the answer is kept before its headers come
            c.disconnect();
        }
    }

    static ActivityController<MainActivity> started;

    /** A user signed in, with the session saved as the login screen saves it. */
    static void login(StandInServer server) throws Exception {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setLoginCookie(StandIn.login(server, "fan@example.com"));
    }

    static MainActivity mainOnAssistantTab() throws Exception {
        started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        StandIn.idle();
        main.binding.cell2.performClick();
        StandIn.idle();
        return main;
    }

    static ChatListFragment list(MainActivity main) {
        return (ChatListFragment) main.pages[MainActivity.TAB_ASSISTANT];
    }

    /** The view at a position, after laying out the whole list. */
    static View row(ChatListFragment f, int position) {
        RecyclerView list = f.binding.list;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theAssistantTabListsTheChatsWithTheirUnreadCountsAndTheTabBadge() throws Exception {
        login(server);
        chats("league:eng.1", "team:201", "event:5001");
        MainActivity main = mainOnAssistantTab();
        ChatListFragment f = list(main);
        assertEquals("3", main.binding.footerText.getText().toString());
        assertEquals(View.VISIBLE, main.binding.footerText.getVisibility());
        View first = row(f, 0);
        assertEquals("Lakeside Comets vs Metro Foxes", title(first));
        assertEquals("1", ((TextView) first.findViewById(R.id.unread_count)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.unread_layout).getVisibility());
        assertEquals("Premier Division", title(row(f, 2)));
        // after the last page: the recommended leagues and teams
        assertEquals("Recommended", title(row(f, 3)));
        assertEquals(3 + f.recommendItems.size(), f.adapter.getItemCount());

        // a chat opens the chat screen; coming back it is read, and its link asked for the Mine tab
        first.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AIChatViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("code", 0));
        assertEquals("event", open.getStringExtra("relationType"));
        AIChatViewActivity chat = Robolectric.buildActivity(AIChatViewActivity.class, open).setup().get();
        AIChatViewActivityTest.awaitReply(chat.chatView);
        assertEquals("Lakeside Comets vs Metro Foxes", chat.headerText.getText().toString());
        AIChatViewActivityTest.send(chat.chatView, "What's the score?"); // a reply watched as it comes is read
        chat.chatActionListener.onLinkClick("matchcenter://checkin");
        shadowOf(main).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        StandIn.idle();
        assertEquals(View.INVISIBLE, row(f, 0).findViewById(R.id.unread_layout).getVisibility());
        assertEquals("2", main.binding.footerText.getText().toString());
        assertTrue(main.binding.cell3.isSelected());

        // a refresh counts again from the server: the chat stays read
        main.binding.cell2.performClick();
        main.binding.cell2.performClick();
        StandIn.idle();
        assertEquals("2", main.binding.footerText.getText().toString());
        assertEquals(View.INVISIBLE, row(f, 0).findViewById(R.id.unread_layout).getVisibility());
    }

    @Test
    public void theNextPageComesAtTheEndAndTheRecommendationsAfterItAndTheListHearsOfEachRow() throws Exception {
        login(server);
        chats("team:101", "team:102", "team:103", "team:104", "team:105", "team:106", "team:201", "team:202", "team:203",
                "team:204", "team:205", "team:301", "team:302", "team:303", "team:304", "league:eng.1", "league:bkb.1",
                "league:esp.1", "event:5001", "event:5002", "event:5003");
        MainActivity main = mainOnAssistantTab();
        ChatListFragment f = list(main);
        assertEquals("21", main.binding.footerText.getText().toString());
        assertEquals(21, f.adapter.getItemCount()); // 20 chats and the loading row
        RecyclerView list = f.binding.list;
        Set<Integer> told = new HashSet<>(); // the rows the list is told of as changed or inserted
        f.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                for (int i = start; i < start + count; i++) told.add(i);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                for (int i = start; i < start + count; i++) told.add(i);
            }
        });
        list.scrollToPosition(20);
        StandIn.idle();
        long t = android.os.SystemClock.uptimeMillis(); // a slow drag up at the end of the list
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 290; y >= 150; y -= 10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + (300 - y) * 100L, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30000, MotionEvent.ACTION_UP, 100, 150, 0));
        StandIn.idle();
        assertEquals(21 + f.recommendItems.size(), f.adapter.getItemCount());
        assertEquals(f.items.get(20).chat.chatName, title(row(f, 20)));
        assertEquals("Recommended", title(row(f, 21)));
        for (int position = 20; position < f.adapter.getItemCount(); position++) assertTrue("row " + position, told.contains(position));
    }

    @Test
    public void recommendedRowsFollowAndOpenTheirChat() throws Exception {
        login(server);
        MainActivity main = mainOnAssistantTab();
        ChatListFragment f = list(main);
        // at the end of the list the last row's Follow lies clear of the Search button
        RecyclerView list = f.binding.list;
        View root = main.getWindow().getDecorView(); // a short screen, where the list is longer than its view
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 600);
        list.scrollBy(0, 10000);
        View lastFollow = list.getLayoutManager().findViewByPosition(f.adapter.getItemCount() - 1).findViewById(R.id.follow);
        int[] followAt = new int[2], searchAt = new int[2];
        lastFollow.getLocationInWindow(followAt);
        f.binding.fab.getLocationInWindow(searchAt);
        assertTrue(followAt[1] + lastFollow.getHeight() <= searchAt[1]);

        View league = row(f, 1);
        assertEquals("Premier Division", title(league));
        TextView follow = league.findViewById(R.id.follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        StandIn.idle();
        assertTrue(server.state().userByEmail("fan@example.com").follows.contains("league:eng.1"));
        assertEquals("Following", ((TextView) row(f, 1).findViewById(R.id.follow)).getText().toString());
        row(f, 1).findViewById(R.id.follow).performClick();
        StandIn.idle();
        assertFalse(server.state().userByEmail("fan@example.com").follows.contains("league:eng.1"));

        row(f, f.findRelationIndexById("101")).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AIChatViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("team", open.getStringExtra("relationType"));
        assertEquals("101", open.getStringExtra("relationId"));
    }

    @Test
    public void aLongPressDeletesAChatAfterAskingAndLoggedOutTapsGoToLogin() throws Exception {
        login(server);
        chats("team:101", "team:102");
        MainActivity main = mainOnAssistantTab();
        ChatListFragment f = list(main);
        assertEquals("2", main.binding.footerText.getText().toString());

        row(f, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete this chat?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idle();
        assertEquals("Northbridge FC", title(row(f, 0)));
        assertEquals("1", main.binding.footerText.getText().toString());

        long t = android.os.SystemClock.uptimeMillis(); // pulling the list down starts a refresh
        f.binding.refresher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) f.binding.refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        f.binding.refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(f.binding.refresher.isRefreshing());

        f.deleteChat("2"); // gone already: the server's message
        StandIn.idle();
        assertEquals("No such chat", main.toastText.getText().toString());

        f.binding.fab.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        AppConfig.loggedIn = false;
        AppInfo.cookie = "";
        row(f, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        f.lastRefreshTime -= 11 * 60 * 1000; // stale: coming back reloads the list
        started.pause().resume();
        StandIn.idle();
        assertEquals(f.recommendItems.size(), f.adapter.getItemCount()); // only the recommendations
        row(f, 1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
