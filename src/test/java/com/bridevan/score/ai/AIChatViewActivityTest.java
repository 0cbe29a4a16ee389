/*
 * Runs Robolectric tests of AIChatViewActivity and its AIChatView against a fresh StandInServer,
 * with ChatCache.instance cleared before each test. open and send act as a user would and then
 * call awaitReply, which idles until the stream parser's pending queue is empty. rows flattens the
 * message list to "type:text" strings for list comparisons, and row lays out the recycler view at
 * full height so that any item's view can be clicked. The last test checks the pieces on their
 * own: streamed decoding through ApiClient with a Recorder, ResponseStreamer draining under load,
 * and ContentSplitter's marker handling.
 */
package com.bridevan.score.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.assistant.ContentSplitter;
import app.base.AppInfo;
import app.core.AppExecutors;
import app.core.PreferenceStore;
import app.net.ApiClient;
import app.net2.ResponseCallback;
import com.bridevan.score.R;
import com.bridevan.score.Recorder;
import com.bridevan.score.StandIn;
import com.bridevan.score.common.event.ChatRefreshEvent;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.settings.ImageViewerActivity;
import com.bridevan.score.team.TeamDetailActivity;
import com.bridevan.score.web.YSWebviewActivity;
import stubs.server.StandInServer;
import z8.ChatCache;

@RunWith(RobolectricTestRunner.class)
public class AIChatViewActivityTest {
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

    /** Waits for a streamed reply: the request, then the tokens the streamer hands on one by one. */
    public static void awaitReply(AIChatView view) throws Exception {
        // Idles and sleeps until the parser has no pending packets. A single idle can return while
        // tokens are still queued.
        do {
            StandIn.idle();
            Thread.sleep(300);
        } while (!view.streamParser.pending.isEmpty());
        // After the queue empties, a further pause and idle run the work posted for the last
        // token.
        Thread.sleep(300);
        StandIn.idle();
    }

    static AIChatViewActivity open(Intent intent) throws Exception {
        AIChatViewActivity activity = Robolectric.buildActivity(AIChatViewActivity.class, intent).setup().get();
        awaitReply(activity.chatView);
        return activity;
    }

    /** Sends what a user types, then waits for the reply. */
    public static void send(AIChatView chat, String text) throws Exception {
        chat.inputField.setText(text);
        chat.sendButton.performClick();
        awaitReply(chat);
    }

    /** The rows as "type:text", a user's message as "user:text". */
    static List<String> rows(AIChatView chat) {
        List<String> r = new ArrayList<>();
        for (Object o : chat.messages) {
            ChatMessage m = (ChatMessage) o;
            // The text is trimmed, so trailing whitespace does not matter; a row with empty text,
            // such as a card, gives "41:".
            r.add((m.fromUser ? "user" : String.valueOf(m.type)) + ":" + m.text.toString().trim());
        }
        return r;
    }

    /** The view of a row (by item index), after laying out the whole list. */
    static View row(AIChatView chat, int item) {
        RecyclerView list = chat.recyclerView;
        // A 40000 px height gives every row a view holder without scrolling.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 40000);
        // Adapter position item + 1, because the header row comes before message 0.
        return list.findViewHolderForAdapterPosition(item + 1).itemView;
    }

    /** Near the top, a slow drag down that lets go there. */
    static void dragToTop(RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        StandIn.idle();
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // Moves from y 60 to 200 in 10 px steps, with event times y * 100 ms after the down event,
        // so the drag is slow. The up event comes at 30000 ms, after the last move at 20000 ms.
        for (int y = 60; y <= 200; y += 10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y * 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30000, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    static int last(AIChatView chat, int type) {
        // Index of the newest message of the given type, or -1 if there is none; row() would then
        // return the header.
        for (int i = chat.messages.size() - 1; i >= 0; i--) if (((ChatMessage) chat.messages.get(i)).type == type) return i;
        return -1;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anEventChatShowsItsMatchAndAnswersWithEachKindOfCard() throws Exception {
        StandIn.login(server, "fan@example.com");
        // relationId 5001 selects the match whose names the header and card show below.
        AIChatViewActivity activity = open(new Intent().putExtra("relationType", "event").putExtra("relationId", "5001"));
        AIChatView chat = activity.chatView;
        assertEquals("Lakeside Comets vs Metro Foxes", activity.headerText.getText().toString());
        assertEquals(View.VISIBLE, activity.matchCard.getVisibility());
        assertEquals("Research based on this match", activity.researchText.getText().toString());
        assertEquals("Metro Foxes", activity.awayNameText.getText().toString());
        assertTrue(activity.dateText.getText().toString().matches("\\d\\d/\\d\\d/\\d{4}"));
        assertEquals("Follow", activity.followButton.getText().toString());
        // the history has no message of the user: the welcome and its suggested questions
        assertEquals(Arrays.asList("1:Hi! I'm your assistant for **Lakeside Comets vs Metro Foxes**. Ask me about its schedule,"
                + " scores, news or how the teams compare.", "7:Show the schedule", "7:What's the score?", "7:Compare the teams"),
                rows(chat).subList(1, 5));

        // Message 2 is the first suggestion, "Show the schedule". Clicking its R.id.i4 sends it as
        // a user message.
        row(chat, 2).findViewById(R.id.i4).performClick(); // a suggested question is sent
        awaitReply(chat);
        assertEquals(Arrays.asList("user:Show the schedule", "1:Here is the schedule of **Lakeside Comets vs Metro Foxes**:", "41:"),
                rows(chat).subList(2, 5));
        // Message 4 is the empty-text type-41 card. Its R.id.B container holds six entries, and
        // clicking the first opens MatchDetailActivity.
        ViewGroup schedule = row(chat, 4).findViewById(R.id.B);
        assertEquals(6, schedule.getChildCount());
        schedule.getChildAt(0).performClick();
        assertEquals(MatchDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        int before = chat.messages.size();
        // Input that is only spaces adds no message.
        send(chat, "   ");
        assertEquals(before, chat.messages.size());

        send(chat, "Compare the teams");
        // last() finds the newest card of a type, since earlier replies stay in the list.
        View compare = row(chat, last(chat, 42));
        assertEquals("Lakeside Comets", text(compare, R.id.F4));
        assertEquals(4, ((ViewGroup) compare.findViewById(R.id.B)).getChildCount());
        assertEquals("Wins", text(((ViewGroup) compare.findViewById(R.id.B)).getChildAt(0), R.id.D4));

        send(chat, "What's the score?");
        View score = row(chat, last(chat, 43));
        assertEquals("106", text(score, R.id.W0));
        assertEquals("112", text(score, R.id.F2));
        assertEquals("FT", text(score, R.id.P));

        send(chat, "Any news?");
        ViewGroup strip = row(chat, last(chat, 44)).findViewById(R.id.i0);
        assertEquals("Metro Foxes beat Lakeside Comets 112-106", text(strip.getChildAt(0), R.id.N4));
        strip.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(YSWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The news link is built from the server's base URL and the match id.
        assertEquals(server.baseUrl() + "/news/5001", web.getStringExtra("url"));

        send(chat, "Who will win?");
        // The prediction reply is a type-1 text row that contains a markdown table line.
        assertTrue(rows(chat).get(last(chat, 1)).contains("| Beacon Bet | -160 | 135 |"));

        activity.followButton.performClick();
        StandIn.idle();
        assertEquals("Following", activity.followButton.getText().toString());
        // The follow is recorded on the server under the key "event:5001".
        assertTrue(server.state().userByEmail("fan@example.com").follows.contains("event:5001"));
    }

    @Test
    public void aTeamChatShowsPicturesButtonsAndCopiesText() throws Exception {
        StandIn.login(server, "fan@example.com");
        AIChatViewActivity activity = open(new Intent().putExtra("relationType", "team").putExtra("relationId", "101")
                .putExtra("sendMessage", "Show me its logo")); // as the match screen asks: sent in place of a welcome
        AIChatView chat = activity.chatView;
        assertEquals(View.GONE, activity.matchCard.getVisibility());
        assertEquals("user:Show me its logo", rows(chat).get(1));
        row(chat, last(chat, 2)).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the team's logo URL as its only picture.
        assertEquals(Arrays.asList("https://example.com/logos/teams/101.png"), viewer.getStringArrayListExtra("pictures"));

        View text = row(chat, last(chat, 1)).findViewById(R.id.i4);
        text.performLongClick();
        // A long click opens a popup window, whose R.id.p4 copies the raw reply, markdown
        // asterisks included.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.p4).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Here is the logo of **Northbridge FC**.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, last(chat, 1)).findViewById(R.id.p0).performClick();
        Intent team = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamDetailActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("101", team.getStringExtra("id"));

        send(chat, "Can I follow them?");
        View buttons = row(chat, last(chat, 45));
        assertEquals("Follow Northbridge FC to find it in your favourites.", text(buttons, R.id.A));
        // R.id.o in the buttons card follows the team. After awaitReply, both the server and the
        // header's follow button reflect it.
        buttons.findViewById(R.id.o).performClick();
        awaitReply(chat);
        assertTrue(server.state().userByEmail("fan@example.com").follows.contains("team:101"));
        assertEquals("Following", activity.followButton.getText().toString());

        row(chat, last(chat, 45)).findViewById(R.id.p).performClick(); // "Scores": back to the main page
        assertTrue(activity.isFinishing());
        // jumpToMainPage is set to 1 when the card's "Scores" button finishes the activity.
        assertEquals(1, activity.jumpToMainPage);
    }

    @Test
    public void aChatReopensWithItsHistoryPagesAndItsLastSuggestions() throws Exception {
        StandIn.login(server, "fan@example.com");
        // Builds a history of six questions on the server for league eng.1 before the chat opens.
        // With each question stored alongside one reply, that makes twelve messages, so the newest
        // ten begin at Question 1.
        for (int i = 0; i < 6; i++) {
            ApiClient.getInstance().postAsync(AppInfo.baseUrl + "/api/assistant/chat", null,
                    "{\"message\":\"Question " + i + "\",\"relation_type\":\"league\",\"relation_id\":\"eng.1\"}", null);
        }
        Intent intent = new Intent().putExtra("code", 2).putExtra("id", "1").putExtra("title", "Premier Division")
                .putExtra("relationType", "league").putExtra("relationId", "eng.1");
        ActivityController<AIChatViewActivity> controller = Robolectric.buildActivity(AIChatViewActivity.class, intent).setup();
        AIChatView chat = controller.get().chatView;
        awaitReply(chat);
        assertEquals("user:Question 1", rows(chat).get(1)); // the newest 10 messages, after their time
        assertTrue(chat.hasMorePages);

        dragToTop(chat.recyclerView); // the older page comes
        StandIn.idle();
        // Once the older page is loaded, Question 0 is the first message.
        assertEquals("user:Question 0", rows(chat).get(1));

        send(chat, "Any news?");
        // The last three rows after a reply are taken as its suggestions.
        List<String> suggestions = rows(chat).subList(chat.messages.size() - 3, chat.messages.size());
        // The activity is destroyed and the chat reopened with the same intent; the same three
        // suggestions come back.
        controller.pause().stop().destroy();
        StandIn.idle();
        AIChatViewActivity again = open(intent);
        assertEquals(suggestions, rows(again.chatView).subList(again.chatView.messages.size() - 3, again.chatView.messages.size()));

        ChatRefreshEvent event = new ChatRefreshEvent();
        // The chat id matches the intent's "id" extra. Reloading on this event keeps the same last
        // suggestions.
        event.chatId = "1";
        EventBus.getDefault().post(event);
        awaitReply(again.chatView);
        assertEquals(suggestions, rows(again.chatView).subList(again.chatView.messages.size() - 3, again.chatView.messages.size()));
        again.finish();
        // Finishing returns RESULT_OK with the chat id, so the caller can refresh that chat.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("1", shadowOf(again).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void aMessageThatGotNoAnswerIsMarkedAndCanBeSentAgain() throws Exception {
        StandIn.login(server, "fan@example.com");
        AIChatView chat = open(new Intent().putExtra("relationType", "team").putExtra("relationId", "101")).chatView;
        // Captured before sending, so the test can check later that the welcome row's view is
        // reused at its place.
        View welcome = row(chat, 1);
        List<Integer> told = new ArrayList<>(); // the rows the list is told of as new or changed, in turn
        // Records each position passed to onItemRangeChanged, in order.
        chat.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                for (int i = start; i < start + count; i++) told.add(i);
            }
        });
        String cookie = AppInfo.cookie;
        AppInfo.cookie = ""; // the session is gone: the request fails
        chat.inputField.setText("Who will win?");
        chat.sendButton.performClick();
        while (AppExecutors.getInstance().networkExecutor.getActiveCount() > 0) Thread.sleep(20);
        while (!chat.recyclerView.hasPendingAdapterUpdates()) shadowOf(Looper.getMainLooper()).runOneTask();
        // the suggestions under the welcome went, and the welcome is still the row at its place
        assertEquals(welcome, chat.recyclerView.findViewHolderForAdapterPosition(2).itemView);
        // Pending adapter updates are seen first; this idle then lets the failure finish.
        StandIn.idle();
        // The failed user message is the last one, with no reply after it.
        int sent = chat.messages.size() - 1;
        assertEquals("user:Who will win?", rows(chat).get(sent));
        assertEquals(sent + 1, (int) told.get(0)); // the new row's position: the header row comes first
        // R.id.s2 is the retry control shown on a message that got no answer.
        View retry = row(chat, sent).findViewById(R.id.s2);
        assertEquals(View.VISIBLE, retry.getVisibility());

        AppInfo.cookie = cookie;
        // With the cookie restored, the retry succeeds. The reply lands right after the same
        // message, which is not added again, and showRetry is cleared.
        retry.performClick();
        awaitReply(chat);
        assertEquals("user:Who will win?", rows(chat).get(sent));
        assertTrue(rows(chat).get(sent + 1).startsWith("1:"));
        assertFalse(((ChatMessage) chat.messages.get(sent)).showRetry);
    }

    @Test
    public void theTenthReplyAsksForARatingOnce() throws Exception {
        StandIn.login(server, "fan@example.com");
        // The counter starts at 9, so the reply awaited by open() is the tenth and the rating
        // dialog shows.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setRateMessageCount(9);
        AIChatViewActivity activity = open(new Intent().putExtra("relationType", "league").putExtra("relationId", "esp.1"));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // R.id.y opens the store page for the app's package and records that the rating was given.
        dialog.findViewById(R.id.y).performClick();
        assertEquals("market://details?id=com.bridevan.score", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).hasRateInStore());
    }

    @Test
    public void streamedPacketsAndKeptTextSplitIntoTheirPiecesExactlyOnce() throws Exception {
        Recorder recorder = new Recorder(); // a character split between two reads of the stream
        StringBuilder reply = new StringBuilder();
        for (int i = 0; i < 2047; i++) reply.append('a');
        // 2047 one-byte characters put the two bytes of 'ñ' at byte offsets 2047 and 2048, on
        // either side of a 2048-byte boundary.
        recorder.answer = reply.append("ñ Montaña").toString();
        StringBuilder got = new StringBuilder();
        ApiClient.getInstance().postAsync(recorder.url() + "/api/assistant/chat", null, "{}", new ResponseCallback() {
            @Override
            public void onHeaders(String chatId, String sendUserId) {
            }

            @Override
            public void onData(String data) {
                got.append(data);
            }

            @Override
            public void onFinished(boolean hasData) {
            }
        });
        recorder.server.stop(0);
        // The pieces joined together equal the whole answer, so neither byte of the split
        // character was lost or replaced.
        assertEquals(recorder.answer, got.toString());

        AtomicInteger tokens = new AtomicInteger(); // packets handed over while the streamer drains them
        ResponseStreamer streamer = new ResponseStreamer(chunk -> tokens.incrementAndGet());
        Thread network = new Thread(() -> {
            // 20000 packets are enqueued from a thread other than the test thread.
            for (int i = 0; i < 20000; i++) streamer.enqueue("t" + i);
        });
        network.start();
        network.join();
        // Waits up to 100 rounds of 100 ms for the queue to empty, then 600 ms more for the last
        // hand-off before stopping.
        for (int i = 0; i < 100 && !streamer.pending.isEmpty(); i++) Thread.sleep(100);
        Thread.sleep(600);
        streamer.stop();
        // Every enqueued packet was handed on exactly once: no packet was lost and none was
        // counted twice.
        assertEquals(20000, tokens.get());

        ContentSplitter splitter = ContentSplitter.getInstance();
        // A complete image marker pair becomes a piece of its own, with the text before and after
        // it kept separate.
        assertEquals(Arrays.asList("a", "*#img-start#*u*#img-end#*", "b"), splitter.splitContent("a*#img-start#*u*#img-end#*b"));
        // An opening text marker with no closing marker keeps the rest of the text, marker
        // included, as one piece.
        assertEquals(Arrays.asList("a", "*#text-start#*b"), splitter.splitContent("a*#text-start#*b"));
        // A closed text pair is one piece; a second closing marker stays attached to the text
        // before it.
        assertEquals(Arrays.asList("x", "*#text-start#*y*#text-end#*", "z*#text-end#*"),
                splitter.splitContent("x*#text-start#*y*#text-end#*z*#text-end#*"));
    }
}
