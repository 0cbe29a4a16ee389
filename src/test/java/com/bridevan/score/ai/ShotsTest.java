package com.bridevan.score.ai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.assistant.ChatListFragmentTest;
import app.core.PreferenceStore;
import com.bridevan.score.MainActivity;
import com.bridevan.score.StandIn;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShotsTest {
    static void shot(android.app.Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + texts);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/i8/shots/" + name + ".png"))) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
    static void collect(View v, StringBuilder t) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) t.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), t);
    }

    @Test
    public void shots() throws Exception {
        StandInServer server = StandIn.start();
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).setLoginCookie(StandIn.login(server, "fan@example.com"));
        app.net.ApiClient.getInstance().postAsync(server.baseUrl() + "/api/assistant/chat", null, "{\"message\":\"Hello\",\"relation_type\":\"team\",\"relation_id\":\"301\"}", null);
        app.net.ApiClient.getInstance().postAsync(server.baseUrl() + "/api/assistant/chat", null, "{\"message\":\"Any news?\",\"relation_type\":\"league\",\"relation_id\":\"bkb.1\"}", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idle();
        main.binding.cell2.performClick();
        StandIn.idle();
        shot(main, "assistant_tab");

        AIChatViewActivity chat = Robolectric.buildActivity(AIChatViewActivity.class, new Intent().putExtra("relationType", "event").putExtra("relationId", "5001")).setup().get();
        AIChatViewActivityTest.awaitReply(chat.chatView);
        shot(chat, "chat_welcome");
        String[] qs = {"Show the schedule", "Compare the teams", "What's the score?", "Any news?", "Who will win?", "Show me the logo", "Can I follow it?"};
        for (String q : qs) {
            chat.chatView.inputField.setText(q);
            chat.chatView.sendButton.performClick();
            AIChatViewActivityTest.awaitReply(chat.chatView);
        }
        int n = chat.chatView.adapter.getItemCount();
        for (int i = 0; i < n; i += 3) {
            ((androidx.recyclerview.widget.LinearLayoutManager) chat.chatView.recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
            shot(chat, "chat_" + (i < 10 ? "0" : "") + i);
        }
        server.stop();
    }
}
