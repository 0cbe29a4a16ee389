package com.bridevan.score.match;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.base.AppInfo;
import com.bridevan.score.StandIn;

/** Test support for the match screens: opening one as a Scores row does, its pages, the texts on screen. */
public final class Screens {
    private Screens() {
    }

    /** MatchDetailActivity with the intent a Scores row starts; the screen width is set as MainActivity sets it. */
    public static MatchDetailActivity open(String id) throws Exception {
        return start(id).get();
    }

    public static ActivityController<MatchDetailActivity> start(String id) throws Exception {
        // Set before the activity is built, so the value is already in place while the screen is
        // created and lays out its tabs.
        AppInfo.screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class).putExtra("id", id);
        ActivityController<MatchDetailActivity> controller = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup();
        // Lets the work started during setup finish before the caller reads the screen.
        StandIn.idle();
        return controller;
    }

    /** Shows the tab with the key (its fragment is tagged "f" + position by the pager adapter). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(MatchDetailActivity activity, String key) throws Exception {
        // The loop has no bound: a key no tab carries runs past the last tab and ends in an
        // exception from get, not a null.
        int position = 0;
        while (!((MatchDetailActivity.TabInfo) activity.tabs.get(position)).key.equals(key)) position++;
        // Selecting the tab turns the pager; the fragment for that position exists only after the
        // idle below.
        activity.tabLayout.getTabAt(position).select();
        StandIn.idle();
        // Null if the pager has not created the page at that position.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    /** Clicks the view and returns the intent of the screen it started, or null. */
    public static Intent clicked(View view) {
        view.performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns a later start or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Asserts that the intent starts the screen with these string extras (name, value, ...). */
    public static void assertStarts(Intent intent, Class<?> screen, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Pairs are read as name then value; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < extras.length; i += 2) assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
    }

    /** The tab titles. */
    public static List<String> tabs(MatchDetailActivity activity) {
        List<String> r = new ArrayList<>();
        for (Object tab : activity.tabs) r.add(((MatchDetailActivity.TabInfo) tab).title);
        return r;
    }

    /** The non-empty texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> r = new ArrayList<>();
        collect(view, r);
        return r;
    }

    private static void collect(View view, List<String> into) {
        // A view that is INVISIBLE or GONE hides its whole subtree, even children that are
        // themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The visible TextView under the view showing exactly the text. */
    public static TextView view(View view, String text) {
        // Depth-first, so the first match in layout order is returned; hidden subtrees are skipped
        // as in collect.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = view(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
