package com.bridevan.score.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.R;
import com.bridevan.score.StandIn;
import stubs.server.StandInServer;

/** Test support: the app started and its Mine tab shown, as a user gets there; screen helpers. */
public final class MineTab {
    public final ActivityController<MainActivity> controller;
    public final MainActivity main;
    public final MineFragment fragment;

    private MineTab(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.main = controller.get();
        // The fragment comes from MainActivity's pages array and exists once setup has run.
        this.fragment = (MineFragment) main.pages[MainActivity.TAB_MINE];
    }

    /** A user signed in before the app starts: the session cookie is saved, as a login saves it. */
    public static void signIn(StandInServer server, String email) throws Exception {
        // Must be called before open, so the cookie is already saved when MainActivity starts and
        // checks the session.
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setLoginCookie(StandIn.login(server, email));
    }

    /** Starts MainActivity and taps the Mine tab. */
    public static MineTab open() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Taps the cell that shows the Mine tab.
        controller.get().binding.cell3.performClick();
        MineTab tab = new MineTab(controller);
        // Without this layout the RecyclerView has no rows yet, and view(), text() and menu() find
        // nothing.
        layout(tab.main);
        return tab;
    }

    /** Leaves the app and comes back to it. */
    public void resume() throws InterruptedException {
        // pause then resume, without stop, as when the user leaves briefly and returns.
        controller.pause().resume();
        layout(main);
    }

    /** Lays a screen out on a phone-sized window once its background work is done, so that lists bind rows. */
    public static void layout(Activity screen) throws InterruptedException {
        // Background work is drained first, so the rows reflect its answers before they are bound.
        StandIn.idle();
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at an exact 720 by 2400 pixels, so the
        // RecyclerView creates and binds rows for that height.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2400);
        // Runs work that binding and layout posted, such as answers to requests they started.
        StandIn.idle();
    }

    public RecyclerView list() {
        return fragment.rootView.findViewById(R.id.recycler_view);
    }

    public View view(int id) {
        return list().findViewById(id);
    }

    public String text(int id) {
        return text(list(), id);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The menu row with the text. */
    public View menu(String text) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            // Rows without a title view are skipped; the first row with the text wins.
            if (row.findViewById(R.id.title) != null && text.equals(text(row, R.id.title))) return row;
        }
        // Fails loudly instead of returning null, so a missing row names itself.
        throw new AssertionError("no row " + text);
    }

    /** The next activity a screen started, checked to be of the class. */
    public static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent is compared as null, so the failure names the expected class instead of
        // throwing NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** The screen a click started, built from the intent it was started with. */
    public static <T extends Activity> ActivityController<T> startedScreen(Activity from, Class<T> screen) throws InterruptedException {
        // Takes the next started intent off the queue and builds the screen from it, extras
        // included.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(from, screen)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // tab pagers set their tabs up 100 ms later
        layout(controller.get());
        return controller;
    }
}
