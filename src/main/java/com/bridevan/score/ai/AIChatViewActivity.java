/*
 * Runs an AI chat screen that may be tied to a relation (a type such as "event", "team" or
 * "league" plus an id), given through the launching intent's extras. onCreate reads the extras and
 * calls initViews, which wires the views and starts up to three background requests on the network
 * executor: chat lookup, event header and favorite status. Each request writes its results into
 * fields, then in finally posts a message to a main-looper handler that updates the views. Follow
 * actions go through FavoriteManager and restart the chat on success, and finish() hands a result
 * back to the caller depending on the "code" extra.
 */
package com.bridevan.score.ai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.common.event.ChatRefreshEvent;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.team.TeamDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import favorite.FavoriteManager;
import app.net.DeepLinkLauncher;
import app.net.ApiClient;
import app.base.AppInfo;
import app.net2.RequestParams;
import app.core.AppExecutors;
import app.core.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class AIChatViewActivity extends YSBaseActivity {
    public YSNetImageView awayLogo;
    public TextView awayNameText;
    public TextView followButton;
    public AIChatView chatView;
    public RelativeLayout contentLayout;
    /**
     * Comes from the "code" extra; finish() only sets a result when this is 1 or 2.
     */
    public int resultCode = 0;
    /**
     * Starts from the "id" extra and may be replaced on a background thread by loadChatInfo before
     * msgChatLoaded is handled.
     */
    public String chatId = "";
    public String relationType = "";
    public String relationId = "";
    public String pageTitle = "";
    /**
     * Passed once to startChat and then cleared in showChatView, so a later msgRefreshChat restart
     * does not send it again.
     */
    public String pendingMessage = "";
    public String homeTeamName = "";
    public String awayTeamName = "";
    public String homeTeamLogo = "";
    public String awayTeamLogo = "";
    public String matchDate = "";
    public String matchTime = "";
    /**
     * Set from the server by loadFavoriteStatus and flipped locally by favoriteCallback on
     * success; it picks the follow button style and the onFollowClick branch.
     */
    public boolean isFavorite = false;
    /**
     * Set when the avatar opens a detail screen, so that onResume reads the favorite status from
     * the server again when the user comes back.
     */
    public boolean needRefreshFavorite = false;
    /**
     * 0 means no jump, 1 comes from a main link and 2 from a checkin link; finish() only forwards
     * it when resultCode is 2.
     */
    public int jumpToMainPage = 0;

    /**
     * Shared by the follow button and the match card, told apart by comparing the clicked view's
     * reference.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The follow button toggles the favorite. The result arrives in favoriteCallback,
            // which flips isFavorite.
            if (v == followButton) {
                if (isFavorite) {
                    FavoriteManager.getInstance().removeFavorite(relationType, relationId, favoriteCallback);
                    return;
                } else {
                    FavoriteManager.getInstance().addFavorite(relationType, relationId, favoriteCallback);
                    return;
                }
            }
            // The card is only visible when relationType is "event", so relationId here is an
            // event id.
            if (v == matchCard) {
                Intent intent = new Intent(getApplicationContext(), MatchDetailActivity.class);
                intent.putExtra("id", relationId);
                startActivity(intent);
            }
        }
    };

    public RelativeLayout loadingLayout;

    public RelativeLayout matchCard;

    public YSNetImageView homeLogo;

    public TextView homeNameText;

    public TextView dateText;

    public TextView timeText;

    public TextView headerText;

    public TextView researchText;

    /**
     * msgChatLoaded and msgRefreshChat are handled the same way; the values only need to be
     * distinct.
     */
    public final int msgUpdateHeader = 1;

    public final int msgChatLoaded = 2;

    public final int msgFavoriteChecked = 3;

    public final int msgRefreshChat = 4;

    /**
     * Bound to the main looper so that runnables on the network executor can hand their results
     * back for view updates; onDestroy drops any queued messages.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgUpdateHeader:
                    // Shows whatever loadEventInfo stored. On a failed request the names and logos
                    // stay "", and the date and time stay "" when startTimestamp is missing or not
                    // positive.
                    researchText.setText("Research based on this match");
                    homeLogo.loadUrlWithDefaults(homeTeamLogo);
                    awayLogo.loadUrlWithDefaults(awayTeamLogo);
                    homeNameText.setText(homeTeamName);
                    awayNameText.setText(awayTeamName);
                    dateText.setText(matchDate);
                    timeText.setText(matchTime);
                    return;
                case msgChatLoaded:
                // Both restart the chat with the current chatId and pageTitle, which may have just
                // been set by loadChatInfo.
                case msgRefreshChat:
                    showChatView();
                    return;
                case msgFavoriteChecked:
                    updateFollowButton();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Callbacks raised from inside the chat view.
     */
    public final ChatAdapter.ActionListener chatActionListener = new ChatAdapter.ActionListener() {
        @Override
        public void onAvatarClick() {
            if (TextUtils.isEmpty(relationId)) {
                return;
            }
            Intent intent;
            // "team" and "league" open their own detail screens; any other type, "event" included,
            // opens match detail.
            if ("team".equals(relationType)) {
                intent = new Intent(getApplicationContext(), TeamDetailActivity.class);
            } else if ("league".equals(relationType)) {
                intent = new Intent(getApplicationContext(), LeagueDetailActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), MatchDetailActivity.class);
            }
            intent.putExtra("id", relationId);
            startActivity(intent);
            needRefreshFavorite = true;
        }

        @Override
        public void onFollowClick(String type, String id) {
            // Already followed: only reload the chat
            if (isFavorite) {
                handler.sendEmptyMessage(msgRefreshChat);
            } else {
                // Uses the type and id supplied by the chat rather than relationType and
                // relationId, but the shared callback still flips isFavorite on success.
                FavoriteManager.getInstance().addFavorite(type, id, favoriteCallback);
            }
        }

        @Override
        public void onLinkClick(String link) {
            // These two app links only close the screen, and finish() reports the chosen jump to
            // the caller; any other link is opened through DeepLinkLauncher.
            if (link.startsWith("matchcenter://main")) {
                jumpToMainPage = 1;
                finish();
                return;
            }
            if (link.startsWith("matchcenter://checkin")) {
                jumpToMainPage = 2;
                finish();
                return;
            }
            DeepLinkLauncher.openLink(getApplicationContext(), link);
        }
    };

    /**
     * On errorCode 0 it flips the local flag instead of asking the server again, restyles the
     * button and restarts the chat. Any other code shows errorMessage as a toast and leaves the
     * state unchanged.
     */
    public final FavoriteManager.FavoriteCallback favoriteCallback = new FavoriteManager.FavoriteCallback() {
        @Override
        public void onResult(int errorCode, String errorMessage) {
            if (errorCode == 0) {
                isFavorite = !isFavorite;
                updateFollowButton();
                handler.sendEmptyMessage(msgRefreshChat);
            } else {
                showToast(errorMessage);
            }
        }
    };

    /**
     * Must run after setContentView and after the extras are read, because its branches depend on
     * relationId, chatId and pageTitle.
     */
    private void initViews() {
        contentLayout = findViewById(R.id.e);
        contentLayout.setBackgroundColor(getColor(R.color.a));

        loadingLayout = findViewById(R.id.I1);
        headerText = findViewById(R.id.N4);

        matchCard = findViewById(R.id.i1);
        matchCard.setOnClickListener(clickListener);
        researchText = findViewById(R.id.u1);
        homeLogo = findViewById(R.id.j3);
        awayLogo = findViewById(R.id.t3);
        homeNameText = findViewById(R.id.l3);
        awayNameText = findViewById(R.id.v3);
        dateText = findViewById(R.id.D);
        timeText = findViewById(R.id.C4);

        followButton = findViewById(R.id.W);
        followButton.setOnClickListener(clickListener);

        chatView = findViewById(R.id.g);
        // Kept invisible until showChatView makes it visible and starts the chat.
        chatView.setVisibility(View.INVISIBLE);
        chatView.setActionListener(chatActionListener);
        chatView.setParentLoadingView(loadingLayout);

        // With a relation id the header keeps its space (INVISIBLE) and its row opens the related
        // detail screen. Without one it is removed (GONE), and showChatView puts the title in the
        // action bar instead.
        if (!TextUtils.isEmpty(relationId)) {
            headerText.setVisibility(View.INVISIBLE);
            findViewById(R.id.O4).setOnClickListener(v -> chatActionListener.onAvatarClick());
        } else {
            headerText.setVisibility(View.GONE);
        }

        // Without a known chat, look it up by its relation first
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(pageTitle)) {
            // Without a complete relation there is nothing to look up, so the chat starts with
            // whatever chatId the extras gave.
            if (!TextUtils.isEmpty(relationType) && !TextUtils.isEmpty(relationId)) {
                loadChatInfo(relationType, relationId);
            } else {
                showChatView();
            }
        } else {
            showChatView();
        }

        // Both always run and check their own preconditions. The event card hides itself unless
        // the type is "event", and favorite status is skipped when either value is empty.
        loadEventInfo(relationType, relationId);
        loadFavoriteStatus(relationType, relationId);
    }

    public final void showChatView() {
        // TextUtils.isEmpty treats null as empty, so a missing "title" extra falls back to the
        // R.string.n title. The title goes into the header when a relation id exists and into the
        // action bar otherwise.
        if (TextUtils.isEmpty(pageTitle)) {
            if (!TextUtils.isEmpty(relationId)) {
                headerText.setText(getString(R.string.n));
                if (headerText.getVisibility() != View.VISIBLE) {
                    headerText.setVisibility(View.VISIBLE);
                }
            } else {
                actionBar.setTitle(getString(R.string.n));
            }
        } else {
            if (!TextUtils.isEmpty(relationId)) {
                headerText.setText(pageTitle);
                if (headerText.getVisibility() != View.VISIBLE) {
                    headerText.setVisibility(View.VISIBLE);
                }
            } else {
                actionBar.setTitle(pageTitle);
            }
        }

        chatView.setVisibility(View.VISIBLE);
        chatView.startChat(this, chatId, relationType, relationId, pendingMessage);
        pendingMessage = "";
    }

    /**
     * Hidden while the relation is incomplete, since there is nothing to follow. Otherwise the
     * text, colour and background pick one of two styles from isFavorite.
     */
    public final void updateFollowButton() {
        if (TextUtils.isEmpty(relationType) || TextUtils.isEmpty(relationId)) {
            followButton.setVisibility(View.INVISIBLE);
            return;
        }
        followButton.setVisibility(View.VISIBLE);
        if (isFavorite) {
            followButton.setText(R.string.m);
            followButton.setTextColor(getColor(R.color.p));
            followButton.setBackgroundResource(R.drawable.m);
        } else {
            followButton.setText(R.string.l);
            followButton.setTextColor(getColor(R.color.o));
            followButton.setBackgroundResource(R.drawable.k);
        }
    }

    /**
     * The parameters shadow the fields of the same name. Missing "chatId" or "chatName" keys
     * become "". For example, data {"chatId":"c1","chatName":"Derby"} sets chatId to "c1" and
     * pageTitle to "Derby".
     */
    public final void loadChatInfo(String relationType, String relationId) {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = AppInfo.baseUrl + "/api/assistant/chat_info";
                    RequestParams params = new RequestParams();
                    params.put("relation_type", relationType);
                    params.put("relation_id", relationId);
                    String result = ApiClient.getInstance().request(url, params);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            chatId = data.optString("chatId", "");
                            pageTitle = data.optString("chatName", "");
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    // Sent in finally so that the chat is still shown when the request or JSON
                    // parsing fails, with chatId and pageTitle left as they were.
                    handler.sendEmptyMessage(msgChatLoaded);
                }
            }
        });
    }

    /**
     * The item counts as followed only when the returned data.itemId equals relationId. For
     * relationId "42", an itemId of "42" gives true, while "" or a missing key gives false.
     */
    public final void loadFavoriteStatus(String relationType, String relationId) {
        if (TextUtils.isEmpty(relationType) || TextUtils.isEmpty(relationId)) {
            return;
        }
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = AppInfo.baseUrl + "/api/user/favorites/" + relationType + "/" + relationId;
                    String result = ApiClient.getInstance().request(url, null);
                    String itemId = "";
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            itemId = data.optString("itemId", "");
                        }
                    }
                    // Only reached when the request and parsing succeed; an exception leaves
                    // isFavorite unchanged.
                    isFavorite = itemId.equals(relationId);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    // Always posted, so the follow button is styled even after a failure.
                    handler.sendEmptyMessage(msgFavoriteChecked);
                }
            }
        });
    }

    /**
     * The card is shown at once with its old or empty text and filled in once msgUpdateHeader
     * arrives.
     */
    public final void loadEventInfo(String relationType, String relationId) {
        if (TextUtils.isEmpty(relationId) || !"event".equals(relationType)) {
            matchCard.setVisibility(View.GONE);
            return;
        }
        matchCard.setVisibility(View.VISIBLE);
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = AppInfo.baseUrl + "/api/event/simple/" + relationId;
                    String result = ApiClient.getInstance().request(url, null);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        if (json.has("data")) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                homeTeamName = data.optString("homeTeamName", "");
                                awayTeamName = data.optString("awayTeamName", "");
                                homeTeamLogo = data.optString("homeTeamLogo", "");
                                awayTeamLogo = data.optString("awayTeamLogo", "");
                                long startTimestamp = data.optLong("startTimestamp", 0L);
                                if (startTimestamp > 0) {
                                    // Timestamp is in seconds
                                    Date date = new Date(startTimestamp * 1000);
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                                    matchDate = dateFormat.format(date);
                                    matchTime = timeFormat.format(date);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posted in finally, so the header is refreshed even when nothing was parsed.
                    handler.sendEmptyMessage(msgUpdateHeader);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.b);
        // "title" and "sendMessage" are read without defaults and may be null. With no extras at
        // all, every field keeps its "" or 0 default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resultCode = extras.getInt("code", 0);
            chatId = extras.getString("id", "");
            pageTitle = extras.getString("title");
            relationType = extras.getString("relationType", "");
            relationId = extras.getString("relationId", "");
            pendingMessage = extras.getString("sendMessage");
        }
        initViews();
        // Registered after initViews, because onEvent posts to the handler, and msgRefreshChat
        // then uses headerText and chatView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Events are unregistered and queued handler messages are dropped, so that no queued
        // refresh touches views after the screen is destroyed.
        chatView.release();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(ChatRefreshEvent event) {
        // && binds tighter than ||. It matches on a non-empty equal chatId, or on a non-empty
        // equal relationId whose relationType also matches.
        if (!TextUtils.isEmpty(event.chatId) && event.chatId.equals(chatId) ||
                !TextUtils.isEmpty(event.relationId) && event.relationId.equals(relationId) &&
                        event.relationType.equals(relationType)) {
            handler.sendEmptyMessage(msgRefreshChat);
        }
    }

    @Override
    public void onPause() {
        chatView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        chatView.onResume();
        // The flag is cleared before reloading, so each return from a detail screen triggers one
        // status check.
        if (needRefreshFavorite) {
            needRefreshFavorite = false;
            loadFavoriteStatus(relationType, relationId);
        }
    }

    @Override
    public void finish() {
        // If neither branch sets a result, the caller gets Android's default RESULT_CANCELED. Code
        // 1 needs the chat history to have loaded; code 2 needs a known chatId and a chat marked
        // as read, and adds the id and any non-zero jump value.
        if (resultCode == 1) {
            if (chatView.isHistoryLoaded()) {
                Intent intent = new Intent();
                intent.putExtra("code", resultCode);
                setResult(RESULT_OK, intent);
            }
        } else if (resultCode == 2) {
            if (!TextUtils.isEmpty(chatId) && chatView.isMarkedRead()) {
                Intent intent = new Intent();
                intent.putExtra("code", resultCode);
                intent.putExtra("id", chatId);
                if (jumpToMainPage > 0) {
                    intent.putExtra("JUMP_TO_MAIN_PAGE", jumpToMainPage);
                }
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
    }

    @Override
    public void onInsetsApplied() {
        super.onInsetsApplied();
        // The bottom padding takes whichever is larger, the bottom inset or the keyboard (IME)
        // inset, so the content clears both.
        if (shouldApplyBottomInset()) {
            contentLayout.setPadding(
                    contentLayout.getPaddingLeft(),
                    contentLayout.getPaddingTop(),
                    contentLayout.getPaddingRight(),
                    Math.max(bottomInset, imeInset)
            );
        }
    }
}
