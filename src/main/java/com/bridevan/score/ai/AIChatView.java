/*
 * Runs a streaming assistant chat screen. It loads the chat's history page by page, sends the
 * user's text to the assistant chat endpoint and builds reply messages from streamed chunks.
 * Network work runs on executor threads that change the shared messages list, while every adapter
 * and view update is posted to the main-thread handler under a numeric code. Streamed chunks go
 * from the response callback through the stream parser to the chunk listener. There, marker chunks
 * open new messages or close config blocks, and plain chunks extend the last text message.
 * startChat has to come after onFinishInflate, because loading, sending and scrolling use the
 * views and adapter set up there; release saves the reply count and, for a known chat, the
 * trailing prompt messages.
 */
package com.bridevan.score.ai;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridevan.score.R;
import com.bridevan.score.mine.UserManager;
import com.bridevan.score.settings.ImageViewerActivity;

import app.net.ApiClient;
import app.net2.RequestParams;
import app.net2.ResponseCallback;
import util.DensityUtil;
import app.assistant.ContentSplitter;
import app.base.AppInfo;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.core.PreferenceStore;
import sports.feed.UserProfile;
import z8.ChatCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All chat state lives in public fields that both executor threads and the main-thread handler
 * read. An index into messages is one less than its adapter position, and the handler adds that
 * one back whenever it notifies the adapter.
 */
public class AIChatView extends RelativeLayout {

    /**
     * Adds spacing above the first adapter row only, so the list starts a little below the top
     * edge; every other row gets no offset.
     */
    public static class TopSpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels, already converted from dp by the caller; onFinishInflate passes 10dp.
         */
        public final int topSpacing;

        public TopSpacingDecoration(int topSpacing) {
            this.topSpacing = topSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition gives the row's adapter position, so the spacing follows
            // position 0 rather than whichever child happens to be first on screen.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = topSpacing;
            }
        }
    }

    /**
     * Raw list of ChatMessage rows, including date and time dividers and prompts. It is cleared,
     * added to and trimmed on executor threads, and the handler passes it to the adapter with
     * setItems before it notifies.
     */
    public final ArrayList messages = new ArrayList<>();
    public Context context;
    public PreferenceStore settings;
    public RecyclerView recyclerView;
    public ChatAdapter adapter;
    public LinearLayoutManager layoutManager;
    public AlertDialog dialog;
    public FragmentActivity activity;
    public ImageView sendButton;
    public EditText inputField;
    public RelativeLayout overlayView;
    public RelativeLayout loadingView = null;
    /**
     * Current chat id; empty means a new chat. Response headers update it, so later sends continue
     * the same chat.
     */
    public String chatId = null;
    /**
     * The relation type and id reach the server in chat and history requests only when both are
     * non-empty.
     */
    public String relationType = "";
    public String relationId = "";
    /**
     * The user's own avatar, read from the stored profile on the first send and reused afterwards.
     */
    public String userAvatar = null;
    /**
     * Avatar for incoming replies, set from the response headers before the stream's start markers
     * create those messages.
     */
    public String senderAvatar;
    /**
     * Maps a sender id to an object holding an avatar URL; each history page replaces it.
     */
    public JSONObject userInfo;
    /**
     * Last laid-out height; a change makes onLayout jump to the last row.
     */
    public int lastHeight;
    /**
     * 50dp in pixels, used as the top offset that keeps the old first row in place after an older
     * page loads.
     */
    public int thresholdPx;
    /**
     * Today as whole days since the epoch, computed once in initialize, so day boundaries fall at
     * UTC midnight.
     */
    public long todayDay;
    /**
     * Set once history holds a user message or a chat request has been issued.
     */
    public boolean historyLoaded = false;
    /**
     * True only after the last mark_read call answered with code 0.
     */
    public boolean markedRead;
    /**
     * Older pages load from the scroll listener only while this is true.
     */
    public boolean resumed = false;
    /**
     * When false, streamed chunks are dropped. History loading clears it, and sending or
     * requesting a welcome sets it again.
     */
    public boolean canReceive = true;
    /**
     * True while fetchHistoryPage runs, so a second page request is skipped.
     */
    public boolean loadingHistory = false;
    /**
     * True when the last page fetched gave ten or more rows.
     */
    public boolean hasMorePages = false;
    /**
     * Date divider text, with English month names.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * Time divider text in 12-hour form with an AM/PM marker.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    /**
     * Index of the user message whose request is in flight; handler case 2 uses it to show that
     * message's retry icon.
     */
    public int pendingIndex = 0;
    /**
     * Once true, replies are no longer counted and the rate dialog is never requested.
     */
    public boolean hasRateInStore = false;
    /**
     * Count of finished replies. It is restored in initialize and saved in release while the user
     * has not rated.
     */
    public long messageCounter = 0;
    /**
     * Queues raw chunks from the response callback and delivers them to streamListener.
     */
    public ResponseStreamer streamParser;

    /**
     * The send button and the overlay share this listener. A click on the overlay fails the view
     * check and does nothing, so the overlay swallows taps while it is shown.
     */
    public final View.OnClickListener sendClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sendButton) {
                // Blank or whitespace-only input is ignored, so no empty message is sent from
                // here.
                String myMsg = inputField.getText().toString().trim();
                if (TextUtils.isEmpty(myMsg)) {
                    return;
                }

                sendTextMessage(myMsg, false);
            }
        }
    };

    /**
     * Each position passed in is used directly as an index into messages, and each method checks
     * only the upper bound.
     */
    public final ChatAdapter.MenuListener itemActionListener = new ChatAdapter.MenuListener() {
        @Override
        public void onCopy(int position) {
            if (position < messages.size()) {

                ChatMessage chatMsg = (ChatMessage) messages.get(position);

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The whole message text is copied as plain text.
                ClipData clip = ClipData.newPlainText("label", chatMsg.text.toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRetry(int position) {

            // Only the user's own messages can be retried. Their retry icon is hidden and their
            // text is re-sent with the retry flag. Handler case 2 shows the icon again when the
            // request gets no data.
            if (position < messages.size()) {
                ChatMessage chatMsg = (ChatMessage) messages.get(position);

                if (chatMsg.fromUser) {
                    chatMsg.showRetry = false;
                    // pendingIndex is set here because a retry skips the step in sendTextMessage
                    // that would set it.
                    pendingIndex = position;
                    // A retry adds no new message and removes no prompts; the server gets the same
                    // text with action retry.
                    sendTextMessage(chatMsg.text.toString(), true);
                }
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            if (position < messages.size()) {

                ChatMessage chatMsg = (ChatMessage) messages.get(position);

                switch (chatMsg.type) {

                    case typeImage:
                        if (chatMsg.image != null) {
                            // The image viewer gets a one-item list and starts at index 0.
                            ArrayList<String> list = new ArrayList<>();
                            list.add(chatMsg.image.url);

                            Intent intent = new Intent(context, ImageViewerActivity.class);
                            intent.putStringArrayListExtra("pictures", list);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }

                        break;

                    // Tapping a prompt sends its text as a normal new message, which also clears
                    // the prompts at the end of the list.
                    case typePrompt:
                        // send the prompt text
                        sendTextMessage(chatMsg.text.toString(), false);
                        break;
                }
            }
        }

        @Override
        public void onLongPress() {
            hideKeyboard();
        }
    };

    /**
     * Handles the results of both chat and welcome requests. onFinished does no UI work itself: it
     * posts code 2 with arg1 set to 1 when data arrived and 0 otherwise.
     */
    public final ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onFinished(boolean hasData) {
            Message message = new Message();
            message.what = 2;
            message.arg1 = hasData ? 1 : 0;
            handler.sendMessage(message);
        }

        @Override
        public void onData(String chunk) {
            // Chunks that arrive while canReceive is false, such as during a history reload, are
            // dropped instead of queued.
            if (canReceive && !TextUtils.isEmpty(chunk)) {
                // 将数据交给流解析器入队
                streamParser.enqueue(chunk);
            }
        }

        @Override
        public void onHeaders(String newChatId, String sendUserId) {
            // An empty header value leaves the current chat id as it is.
            if (!TextUtils.isEmpty(newChatId)) {
                chatId = newChatId;
            }

            // The avatar is looked up in userInfo from history, so it is empty when the sender is
            // unknown or no history has been loaded.
            senderAvatar = getAvatarUrl(sendUserId);
        }
    };

    /**
     * Message type codes. typeDate is the code given to the date and time divider rows built by
     * appendWithDividers.
     */
    public final int typeText = 1;
    public final int typeImage = 2;
    public final int typeAudio = 3;
    public final int typeCard = 4;
    public final int typeReserved = 5;
    public final int typeDate = 8;
    public final int typeError = 6;
    public final int typePrompt = 7;
    /**
     * While inConfig is true, plain chunks go into configBuffer instead of into the last message.
     */
    public boolean inConfig = false;
    public StringBuffer configBuffer = new StringBuffer();

    // 流式数据监听器
    public final ResponseStreamer.ChunkListener streamListener = new ResponseStreamer.ChunkListener() {
        @Override
        public void onChunk(String chunk) {
            ChatMessage chatMsg;

            // Chunks that start with *# are control markers, and an unrecognised marker is
            // ignored.
            if (chunk.startsWith("*#")) {
                // 处理特殊标记
                if (chunk.equals("*#text-start#*")) { // text message header
                    // Each start marker adds an empty message of its type with the reply avatar;
                    // later plain chunks or a config block fill it in.
                    addChatMessage(new ChatMessage(typeText, senderAvatar));

                } else if (chunk.equals("*#prompt-start#*")) { // prompt message header
                    addChatMessage(new ChatMessage(typePrompt, senderAvatar));

                } else if (chunk.equals("*#img-start#*")) { // image message header
                    addChatMessage(new ChatMessage(typeImage, senderAvatar));

                } else if (chunk.equals("*#audio-start#*")) { // audio message header
                    addChatMessage(new ChatMessage(typeAudio, senderAvatar));

                } else if (chunk.equals("*#card-start#*")) { // card message header
                    addChatMessage(new ChatMessage(typeCard, senderAvatar));

                } else if (chunk.equals("*#text-end#*") || chunk.equals("*#card-end#*")) { // chat complete

                    // Replies are counted only until the user has rated the app. The count is saved
                    // in release, so it carries over between sessions.
                    if (!hasRateInStore) {
                        // Each text-end and each card-end marker adds one. The dialog is requested
                        // through handler code 7, so it is built on the main thread.
                        messageCounter++;

                        // show the rate dialog after 10, 30 and 50 replies
                        if (messageCounter == 10 || messageCounter == 30 || messageCounter == 50) {
                            handler.sendEmptyMessage(7);
                        }
                    }

                } else if (chunk.equals("*#cfg-start#*")) { // card config start
                    // Starting a config block empties the buffer, so text left from an earlier
                    // block is not applied again.
                    inConfig = true;
                    configBuffer.delete(0, configBuffer.length());

                } else if (chunk.equals("*#cfg-end#*")) { // card config end
                    inConfig = false;

                    // apply the collected config to the last message
                    appendToLastMessage(configBuffer.toString());
                }
            } else {
                if (inConfig) {
                    configBuffer.append(chunk);

                } else {
                    // message content
                    int size = messages.size();

                    // Plain text is added only when the last row is a text or prompt message. With
                    // an empty list, or any other type last, the chunk is dropped.
                    if (size >= 1) {
                        chatMsg = (ChatMessage) messages.get(size - 1);
                        if (chatMsg.type == typeText || chatMsg.type == typePrompt) { // 继续添加文本块
                            chatMsg.text.append(chunk);

                            // Posting code 1 with the message lets the main thread refresh just
                            // that row by its tag instead of doing a full notify.
                            Message message = new Message();
                            message.what = 1;
                            message.obj = chatMsg;
                            handler.sendMessage(message);
                        }
                    }
                }
            }
        }
    };

    /**
     * All adapter and view updates go through this main-thread handler, because the list is
     * changed on executor threads. Message codes: 1 is a text update, 2 is loading state, 3 is an
     * insert, 4 is a config update, 5 is the first history page, 6 is a removal, 7 is the rate
     * dialog and 8 is an older page.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case 1: // text content update ui
                    // The row is found by the message's createdAt turned into a string; it gets
                    // the full text so far, and then the list jumps to the end.
                    if (message.obj != null && adapter != null) {
                        ChatMessage chatMsg = (ChatMessage) message.obj;
                        adapter.updateTextByTag(String.valueOf(chatMsg.createdAt), chatMsg.text.toString());
                        scrollToLast();
                    }

                    break;

                case 2:
                    // last msg request end

                    sendButton.setClickable(true);
                    // With the line before, this undoes the disabled button from requestWelcome
                    // and the overlay shown when any request starts.
                    overlayView.setVisibility(INVISIBLE);

                    // arg1 == 0 means the request got no data. If the item at pendingIndex is the
                    // user's message, its retry icon is shown again and the update targets
                    // pendingIndex + 1. The early return skips the smooth scroll.
                    if (message.arg1 == 0) {
                        int size = messages.size();

                        // Guards against a pendingIndex outside the current list, such as one left
                        // from before a reload shrank the list.
                        if (pendingIndex > -1 && pendingIndex < size) {
                            ChatMessage chatMsg = (ChatMessage) messages.get(pendingIndex);
                            if (chatMsg.fromUser) {
                                chatMsg.showRetry = true;
                                adapter.notifyItemRangeChanged(pendingIndex + 1, 1);
                                return;
                            }
                        }
                    }

                    smoothScrollToLast();
                    break;

                case 3:
                    // ui message insert new message

                    int itemCount = messages.size();

                    // itemCount is read when the handler runs. Example: four items plus a divider
                    // and a message gives itemCount 6 and arg1 2, so adapter positions 5 and 6,
                    // which are indices 4 and 5, are refreshed.
                    adapter.setItems(messages);
                    // Adapter positions are item indices plus one for the header row.
                    adapter.notifyItemRangeChanged(itemCount - message.arg1 + 1, message.arg1);

                    smoothScrollToLast();
                    break;

                // The last item sits at index size - 1, which is adapter position size, so
                // notifyItemChanged(messages.size()) refreshes the message that just took its
                // config.
                case 4:
                    // card config update
                    adapter.notifyItemChanged(messages.size());
                    smoothScrollToLast();
                    break;

                case 5:
                    // ui message , history load end

                    adapter.setItems(messages);
                    adapter.setLoading(hasMorePages);

                    // arg1 is the list size before the reload: an empty previous list gets a range
                    // change over every row, and any other gets a full data set change.
                    if (message.arg1 < 1) {
                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // default scroll to last item
                    scrollToLast();

                    if (loadingView != null) {
                        // Hides the loading view given through setParentLoadingView once the first
                        // page is on screen.
                        loadingView.setVisibility(GONE);
                    }

                    if (message.obj != null) {
                        String msgBody = message.obj.toString();

                        if (!TextUtils.isEmpty(msgBody)) {
                            // A prompt passed to startChat is sent here as a normal message, and
                            // the return means no welcome is requested.
                            sendTextMessage(msgBody, false);
                            return;
                        }
                    }

                    // arg2 is 0 when the first history page held no user-sent message.
                    // In that case a welcome message is requested in place of continuing the chat.
                    if (message.arg2 < 1) {
                        // 欢迎语会话
                        requestWelcome();
                    }

                    break;

                case 6:
                    // arg1 is an item index; the header row puts its row one position further.
                    adapter.notifyItemRangeRemoved(message.arg1 + 1, message.arg2);
                    break;

                case 7:
                    // request dialog rate
                    showRateDialog();
                    break;

                case 8:
                    // ui message , load old history
                    adapter.setItems(messages);
                    adapter.setLoading(hasMorePages);
                    adapter.notifyDataSetChanged();

                    // arg1 is the number of rows prepended. For example, ten new rows put the old
                    // first item at index 10, which is adapter position 11, and it is placed
                    // thresholdPx from the top.
                    if (message.arg1 > 0) {
                        // keep the previously first item in view
                        layoutManager.scrollToPositionWithOffset(message.arg1 + 1, thresholdPx);
                    }

                    break;
            }
        }
    };

    /**
     * Both constructors run initialize before the children are inflated; the views and adapter are
     * only set later, in onFinishInflate.
     */
    public AIChatView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(context);
    }

    public AIChatView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initialize(context);
    }

    /**
     * Appends on the calling thread and leaves the adapter notify to handler code 3.
     */
    public final void addChatMessage(ChatMessage chatMsg) {
        // arg1 is the number of inserted items: the message plus an optional divider
        boolean showTime = appendWithDividers(chatMsg, messages);

        Message message = new Message();
        message.what = 3;
        message.arg1 = showTime ? 2 : 1;
        handler.sendMessage(message);
    }

    // adds a date or time divider before the message when needed
    public final boolean appendWithDividers(ChatMessage chatMsg, ArrayList<ChatMessage> items) {
        boolean showTime = false;

        // Prompts, and messages without a positive createdAt, are appended with no divider, and
        // the method returns false for them.
        if (chatMsg.createdAt > 0 && chatMsg.type != typePrompt) {
            int oldSize = items.size();
            long prevTime = 0;
            long prevDay = 0;

            long createdTime = 0;
            long createdDay = 0;
            boolean showDate = false;

            // With an empty list prevDay stays 0, so a message with a positive timestamp beyond
            // the first epoch day counts as a new day.
            if (oldSize > 0) {
                // 前一个
                prevTime = items.get(oldSize - 1).createdAt;
                // Integer division by 86,400,000 ms gives whole days since the epoch, so a new day
                // starts at UTC midnight, not local midnight.
                prevDay = prevTime / (24 * 3600 * 1000);
            }

            createdTime = chatMsg.createdAt;
            createdDay = createdTime / (24 * 3600 * 1000);

            if (createdDay != prevDay) { // 新的一天
                showDate = true;

                // A new day other than today gets a date divider. A new day that is today gets a
                // time divider instead.
                if (createdDay != todayDay) { // 不是今天
                    ChatMessage dateMsg = new ChatMessage(typeDate);
                    // The divider copies the message's id and time, so paging from a divider at
                    // the top uses the same cursor as its message.
                    dateMsg.msgId = chatMsg.msgId;
                    dateMsg.createdAt = chatMsg.createdAt;
                    dateMsg.text.append(dateFormat.format(new Date(dateMsg.createdAt)));
                    items.add(dateMsg);
                } else {
                    showTime = true;
                }
            } else if (createdDay == todayDay) { // 当天
                // Only a same-day message on today can get a time divider here. Example: a
                // previous message at 08:00 and this one at 21:00 are 13 hours apart, more than
                // 43,200,000 ms, so a time divider is added; at 6 hours apart none is.
                if (createdTime - prevTime > (12 * 3600 * 1000)) {
                    showTime = true;
                }
            }

            // The result is true whenever one divider was added, which is how addChatMessage knows
            // to report two inserted rows.
            if (showTime) {
                ChatMessage timeMsg = new ChatMessage(typeDate);
                timeMsg.msgId = chatMsg.msgId;
                timeMsg.createdAt = chatMsg.createdAt;
                timeMsg.text.append(timeFormat.format(new Date(timeMsg.createdAt)));
                items.add(timeMsg);

                showTime = true;
            } else {

                showTime = showDate;
            }
        }

        items.add(chatMsg);
        return showTime;
    }

    public final void initialize(Context ctx) {

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks so they do not reach the views below
            }
        });

        context = ctx;
        settings = PreferenceStore.getInstance(ctx);
        long time = System.currentTimeMillis();
        todayDay = time / (24 * 3600 * 1000);

        // 初始化流解析器并绑定回调
        streamParser = new ResponseStreamer(streamListener);

        // The rate state is read once here, and messageCounter is restored only while the user has
        // not rated.
        hasRateInStore = settings.hasRateInStore();

        if (!hasRateInStore) {
            messageCounter = settings.getRateMessageCount();
        }

        thresholdPx = DensityUtil.dpToPx(context, 50.0F);
    }

    /**
     * The overlay and input field are changed directly, before any work moves to the network
     * executor.
     */
    public final void sendTextMessage(final String text, final boolean retry) {

        overlayView.setVisibility(VISIBLE);
        inputField.setText("");

        // Setting canReceive again undoes the block set by loadChatHistory, so this request's
        // chunks are queued.
        canReceive = true;

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {

                String msg = (text == null ? "" : text);

                try {

                    // A retry resends text already in the list, so it neither removes prompts nor
                    // adds a second user message.
                    if (!retry) {
                        int oldSize = messages.size();
                        int removeCount = 0;
                        int i = oldSize - 1;

                        // Scans from the end and removes prompt rows; a non-prompt row ends the
                        // scan once it lies below the last two positions. Example: [text, text,
                        // text, prompt, prompt] removes indices 4 and 3, stops at i = 2, and posts
                        // arg1 3 and arg2 2.
                        for (; i > -1; --i) {
                            ChatMessage chatMsg = (ChatMessage) messages.get(i);

                            if (chatMsg.type == typePrompt) {
                                messages.remove(i);
                                removeCount++;
                            } else {
                                if (i < oldSize - 2) {
                                    break;
                                }
                            }
                        }

                        // Code 6 removes the rows from the adapter. arg1 is the lowest removed
                        // index, or 0 if the scan ran past the start.
                        if (removeCount > 0) {
                            Message message = new Message();
                            message.what = 6;
                            message.arg1 = i + 1;
                            message.arg2 = removeCount;
                            // ui adapter remove prompt item
                            handler.sendMessage(message);
                        }

                        ChatMessage chatMsg = new ChatMessage(typeText);

                        if (text != null) {
                            chatMsg.text.append(text);
                        }

                        chatMsg.fromUser = true;

                        // The profile is read only while no avatar is cached. If it is missing,
                        // the message keeps a null avatar and the lookup repeats on the next send.
                        if (userAvatar == null) {
                            UserProfile userProfile = UserManager.getInstance(context).loadUserInfo();

                            if (userProfile != null) {
                                userAvatar = userProfile.userIcon;
                            }
                        }

                        chatMsg.avatarUrl = userAvatar;

                        addChatMessage(chatMsg);

                        // Points at the user message just added, which is the last item even when
                        // a divider was inserted before it.
                        pendingIndex = messages.size() - 1;
                    }

                    final JSONObject params = new JSONObject();
                    params.put("message", msg);

                    // chat_id is left out for a new chat, and the relation pair is sent only when
                    // both values are non-empty.
                    if (!TextUtils.isEmpty(chatId)) {
                        params.put("chat_id", chatId);
                    }

                    if (!TextUtils.isEmpty(relationId) && !TextUtils.isEmpty(relationType)) {
                        params.put("relation_type", relationType);
                        params.put("relation_id", relationId);
                    }

                    if (retry) {
                        params.put("action", "retry");
                    }

                    // Results come back through the header, data and finish methods of
                    // responseCallback.
                    ApiClient.getInstance().postAsync(AppInfo.baseUrl + "/api/assistant/chat", null, params.toString(), responseCallback);
                    // historyLoaded is set once the post is issued, whether or not it later
                    // succeeds.
                    historyLoaded = true;

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }

    /**
     * Unlike sendTextMessage, this adds no user message and disables the send button, which
     * handler code 2 enables again.
     */
    public final void requestWelcome() {

        overlayView.setVisibility(VISIBLE);
        inputField.setText("");
        sendButton.setClickable(false);

        canReceive = true;

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    final JSONObject params = new JSONObject();

                    //get welcome msg
                    if (!TextUtils.isEmpty(relationId) && !TextUtils.isEmpty(relationType)) {
                        params.put("relation_type", relationType);
                        params.put("relation_id", relationId);

                    } else {
                        params.put("relation_type", "");
                        params.put("relation_id", "");
                    }

                    ApiClient.getInstance().postAsync(AppInfo.baseUrl + "/api/assistant/welcome", null, params.toString(), responseCallback);

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }

    public final void loadChatHistory(final String sendMsg) {

        // canReceive is cleared first, so chunks from a request still streaming are dropped while
        // the list is rebuilt.
        canReceive = false;

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {

            @Override
            public void run() {

                // oldSize is taken before the list is cleared and sent as arg1, so the handler can
                // choose between a range change and a full refresh.
                int oldSize = messages.size();
                boolean hasUserMessage = false;

                try {
                    messages.clear();
                    ArrayList<ChatMessage> rows = fetchHistoryPage(0);
                    messages.addAll(rows);

                    // Ten or more rows, counting dividers and split reply parts, mean an older
                    // page may exist.
                    hasMorePages = rows.size() > 9;

                    int displayCount = rows.size();
                    for (int i = 0; i < displayCount; ++i) {
                        ChatMessage chatMsg = rows.get(i);

                        if (chatMsg.fromUser) {
                            hasUserMessage = true;
                            break;
                        }
                    }

                    // Without a user message the early return skips the cached prompts. The
                    // finally block still posts code 5 with arg2 0, so the handler requests a
                    // welcome unless a message is pending.
                    if (!hasUserMessage) {
                        return;
                    }

                    // restore cached prompt messages
                    if (!TextUtils.isEmpty(chatId) && TextUtils.isEmpty(sendMsg) && !messages.isEmpty()) {
                        ChatCache chatCache = ChatCache.getInstance(context);
                        String jsonStr = chatCache.loadMessages(chatId);

                        if (!TextUtils.isEmpty(jsonStr)) {
                            JSONArray msgArray = new JSONArray(jsonStr);
                            // saveChatCache stores prompts from the last one backwards, so reading
                            // the array from its end restores list order: a saved [B, A] adds A,
                            // then B.
                            for (int i = msgArray.length() - 1; i > -1; --i) {
                                String promptText = msgArray.getString(i);
                                ChatMessage promptMsg = new ChatMessage(typePrompt);
                                promptMsg.text.append(promptText);
                                messages.add(promptMsg);
                            }
                        }
                    }

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {

                    // The finally block posts code 5 on every path, including exceptions, so the
                    // handler refreshes the list and hides the loading view even after a failure.
                    Message message = new Message();
                    message.what = 5;
                    message.arg1 = oldSize;
                    message.arg2 = hasUserMessage ? 1 : 0;

                    if (!TextUtils.isEmpty(sendMsg)) {
                        message.obj = sendMsg;
                    }

                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Blocks the calling thread. It returns rows in the order the server lists them, with dividers
     * already inserted, and whatever was built so far if an error occurs.
     */
    public final ArrayList<ChatMessage> fetchHistoryPage(long lastMsgId) {
        ArrayList<ChatMessage> list = new ArrayList<>();

        loadingHistory = true;

        try {

            String requestChatId = chatId;

            // A chat with no id yet is requested under the path segment 0.
            if (TextUtils.isEmpty(requestChatId)) {
                requestChatId = "0";
            }

            RequestParams params = null;

            if (!TextUtils.isEmpty(relationId) && !TextUtils.isEmpty(relationType)) {
                params = new RequestParams();
                params.put("relation_type", relationType);
                params.put("relation_id", relationId);
            }

            // lastMsgId is the paging cursor, and 0 asks for the newest page. params stays null
            // when neither a relation nor a cursor is given.
            if (lastMsgId > 0) { //分页参数
                if (params == null) {
                    params = new RequestParams();
                }

                params.put("lastest_msg_id", String.valueOf(lastMsgId));
            }

            String requestUrl = AppInfo.baseUrl + "/api/assistant/chat_msg_list/" + requestChatId;
            String responseJson = ApiClient.getInstance().get(requestUrl, params);

            ChatMessage chatMsg;

            if (!TextUtils.isEmpty(responseJson)) {
                JSONObject resultData = new JSONObject(responseJson);
                resultData = resultData.optJSONObject("data");

                if (resultData != null) {

                    // userInfo is stored before the loop, so getAvatarUrl can resolve each
                    // sender's avatar from this same page.
                    userInfo = resultData.optJSONObject("userInfo");
                    JSONArray array = resultData.optJSONArray("messages");
                    String msgRole;
                    String content;
                    String senderId;
                    String userIcon;
                    JSONObject msg;
                    long msgId;
                    long createdAt;
                    int count = (array != null ? array.length() : 0);

                    for (int i = 0; i < count; ++i) {
                        msg = array.optJSONObject(i);
                        msgId = msg.optLong("id", 0);
                        msgRole = msg.optString("role", "");
                        content = msg.optString("content", "");
                        // Server timestamps are in seconds and are turned into milliseconds for
                        // the dividers and their formats.
                        createdAt = msg.optLong("timestamp", 0) * 1000;
                        senderId = msg.optString("sendUserId", "");

                        userIcon = getAvatarUrl(senderId);

                        if (msgRole.equals("user")) { // 用户消息
                            chatMsg = new ChatMessage(typeText);
                            // The server message id is stored in msgId. It serves as the
                            // paging cursor and as the id sent to mark_read.
                            chatMsg.msgId = msgId;
                            chatMsg.createdAt = createdAt;
                            chatMsg.avatarUrl = userIcon;
                            chatMsg.fromUser = true;
                            chatMsg.text.append(content);

                            appendWithDividers(chatMsg, list);

                            historyLoaded = true;

                        } else { // 客服返回消息
                            // A reply is split into parts, and each part becomes a message with
                            // the same id and time; parseChunk returning false skips a part. Since
                            // all parts share a timestamp, only the first one can get a divider.
                            ArrayList<String> parts = ContentSplitter.getInstance().splitContent(content);

                            for (String part : parts) {

                                chatMsg = new ChatMessage(typeText);
                                chatMsg.msgId = msgId;
                                chatMsg.createdAt = createdAt;
                                chatMsg.avatarUrl = userIcon;

                                if (chatMsg.parseChunk(part)) {
                                    appendWithDividers(chatMsg, list);
                                }
                            }
                        }
                    }

                    // Only the newest page marks the chat read, using the id of the last row; a
                    // divider carries the same id as its message.
                    if (lastMsgId == 0) {
                        // mark as read , use msgId
                        int textCount = list.size();

                        textCount = textCount - 1;

                        if (textCount >= 0) {
                            // 标记消息已读
                            markAsRead(requestChatId, list.get(textCount).msgId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        } finally {
            // Cleared in finally so a failed fetch does not block later paging.
            loadingHistory = false;
        }

        return list;
    }

    /**
     * Returns at once while a fetch runs. Otherwise the first row's id becomes the cursor, and the
     * older rows are prepended.
     */
    private void getPrePageChatHistory() {

        if (loadingHistory) {
            return;
        }

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int newSize = 0;

                try {
                    long lastMsgId = 0;

                    if (!messages.isEmpty()) {
                        lastMsgId = ((ChatMessage) messages.get(0)).msgId;
                    }

                    ArrayList<ChatMessage> rows = fetchHistoryPage(lastMsgId);

                    // Prepending keeps the list ordered oldest first.
                    messages.addAll(0, rows);

                    newSize = rows.size();

                    if (newSize > 9) {
                        hasMorePages = true;
                    } else {
                        hasMorePages = false;
                    }

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {

                    // ui update ,load old history
                    Message message = new Message();
                    message.what = 8;
                    message.arg1 = newSize;
                    // newSize stays 0 on failure, so handler code 8 refreshes without moving the
                    // scroll position.
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Returns an empty string, never null, when the sender id is empty, userInfo is not loaded or
     * it has no matching entry.
     */
    public final String getAvatarUrl(String senderId) {
        String avatarUrl = "";
        try {

            if (!TextUtils.isEmpty(senderId) && userInfo != null) {
                JSONObject avatarInfo = userInfo.optJSONObject(senderId);

                if (avatarInfo != null) {
                    avatarUrl = avatarInfo.optString("avatar", "");
                }
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return avatarUrl;
    }

    /**
     * Does nothing without an activity, so it only works after startChat. Focus is cleared even
     * when the window has no decor view yet.
     */
    public void hideKeyboard() {
        try {
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = activity.getWindow().peekDecorView();
                if (v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                inputField.clearFocus();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public boolean isHistoryLoaded() {
        return historyLoaded;
    }

    public boolean isMarkedRead() {
        return markedRead;
    }

    /**
     * The chatId parameter hides the field and can be 0 for a new chat. markedRead is reset first
     * and set only on response code 0, so a failure or an exception leaves it false.
     */
    public final void markAsRead(final String chatId, final long lastMsgId) {

        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    markedRead = false;

                    JSONObject params = new JSONObject();
                    params.put("chat_id", chatId);
                    params.put("last_msg_id", lastMsgId);

                    String responseJson = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/assistant/mark_read", null, params.toString());

                    if (!TextUtils.isEmpty(responseJson)) {
                        JSONObject resultData = new JSONObject(responseJson);

                        if (resultData.optInt("code", -1) == 0) {
                            markedRead = true;
                        }
                    }

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }

    /**
     * Stops chunk delivery, saves the reply count while not rated and caches the trailing prompts;
     * saveChatCache reads messages on a background thread after this returns.
     */
    public void release() {
        // 停止流解析
        streamParser.stop();

        if (!hasRateInStore) {
            settings.setRateMessageCount(messageCounter);
        }
        saveChatCache();
    }

    /**
     * Clearing resumed stops the scroll listener from loading older pages.
     */
    public void onPause() {
        resumed = false;

        hideKeyboard();
        adapter.release();
    }

    public void onResume() {
        resumed = true;
    }

    /**
     * Opens the store app through a market URI restricted to the Play Store package, and falls
     * back to the web page when no activity handles it.
     */
    public final void openStore() {
        String packageName = context.getPackageName();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending"); // 确保打开Google Play Store
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Applies a collected config block to the last message according to its type; an empty list,
     * or any other type, ignores it.
     */
    public final void appendToLastMessage(String chunk) {
        int size = messages.size();

        if (size >= 1) {
            try {
                ChatMessage chatMsg = (ChatMessage) messages.get(size - 1);

                if (chatMsg.type == typeText || chatMsg.type == typePrompt) { // continue text message

                    // Text and prompt messages parse the block with parseAudio, and no refresh is
                    // posted for them.
                    chatMsg.parseAudio(chunk);

                } else if (chatMsg.type == typeImage) { //image

                    chatMsg.parseImage(chunk);

                    //ui update
                    handler.sendEmptyMessage(4);

                } else if (chatMsg.type == typeAudio) { // card audio

                    chatMsg.addAudioUrl(chunk);

                    //ui update
                    handler.sendEmptyMessage(4);

                } else if (chatMsg.type == typeCard) { // card config

                    // A card whose config fails to parse is removed. After the removal
                    // messages.size() equals the removed index, and the handler adds one for the
                    // adapter position.
                    if (!chatMsg.parseConfig(chunk)) {

                        //remove card message item
                        messages.remove(size - 1);

                        Message message = new Message();
                        message.what = 6;
                        message.arg1 = messages.size();
                        message.arg2 = 1;
                        handler.sendMessage(message);
                        return;
                    }

                    //ui update
                    handler.sendEmptyMessage(4);
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    }

    /**
     * Jumps without animation. With fewer than two adapter rows the position is left unchanged.
     */
    public void scrollToLast() {

        try {
            int size = adapter.getItemCount();

            if (size >= 2) {
                recyclerView.scrollToPosition(size - 1);
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    public void setActionListener(ChatAdapter.ActionListener listener) {
        adapter.setListener(listener);
    }

    /**
     * The given view is hidden once the first history page is shown.
     */
    public void setParentLoadingView(RelativeLayout rlyt) {
        loadingView = rlyt;
    }

    public void startChat(FragmentActivity activity, String chatId, String relationType, String relationId, String prompt) {
        // The activity is required for the rate dialog and for hiding the keyboard. Without it,
        // both do nothing.
        this.activity = activity; // used to show alert dialog
        this.chatId = chatId;
        this.relationType = relationType;
        this.relationId = relationId;

        // A non-empty prompt is sent as the first message once history is shown, in place of the
        // welcome request.
        loadChatHistory(prompt);
    }

    /**
     * Returns without an activity. The dialog cannot be cancelled, so one of its two buttons has
     * to close it.
     */
    public final void showRateDialog() {

        if (activity == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.a);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.r1, null);
        // One button only closes the dialog; the other also opens the store and records the
        // rating.
        view.findViewById(R.id.v).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.y).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openStore();

                // Once this button has been used, hasRateInStore is set and saved, so replies stop
                // being counted and the dialog is not shown again.
                hasRateInStore = true;
                settings.setHasRateInStore(true);
            }
        });

        builder.setView(view);
        builder.setCancelable(false);

        // The dialog field is assigned before show, and both button listeners read it when
        // clicked.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Animated form of scrollToLast, with the same two-row minimum.
     */
    public void smoothScrollToLast() {

        try {
            int size = adapter.getItemCount();

            if (size >= 2) {
                recyclerView.smoothScrollToPosition(size - 1);
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Wires the views once the children are inflated; the overlay starts hidden and stays so until
     * a request begins.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        overlayView = findViewById(R.id.e1);
        inputField = findViewById(R.id.T);

        sendButton = findViewById(R.id.u);
        sendButton.setOnClickListener(sendClickListener);

        recyclerView = findViewById(R.id.k2);

        // 遮罩层,防止再次点击发送按键
        overlayView.setVisibility(INVISIBLE);
        overlayView.setOnClickListener(sendClickListener);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        //first item space
        recyclerView.addItemDecoration(new TopSpacingDecoration(DensityUtil.dpToPx(context, 10.0F)));

        // The adapter gets itemActionListener, whose positions map straight back to indices in
        // messages.
        adapter = new ChatAdapter(context, recyclerView, itemActionListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The keyboard is hidden as soon as the user starts to drag. An older page loads only when scrolling
                // settles at the top while the view is resumed.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }

                // load the previous page when scrolled to the top
                if (resumed && !recyclerView.canScrollVertically(-1)) {
                    // hasMorePages and loadingHistory are checked here, and getPrePageChatHistory
                    // checks loadingHistory again.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMorePages && !loadingHistory) {
                        getPrePageChatHistory();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the view is resized to a new height, the list jumps back to the last row.
        super.onLayout(changed, l, t, r, b);
        try {
            int height = getHeight();
            if (lastHeight != height) {
                lastHeight = height;
                scrollToLast();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Only a known chat is cached. Walking from the end, it collects trimmed, non-empty prompt
     * texts and stops at the first non-prompt row, so only the trailing prompts are saved, last
     * one first; nothing is written when there are none.
     */
    public final void saveChatCache() {

        if (TextUtils.isEmpty(chatId)) {
            return;
        }

        AppExecutors.getInstance().backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {

                    JSONArray msgArray = new JSONArray();

                    // if last message prompt , cache it
                    for (int i = messages.size() - 1; i > -1; --i) {

                        ChatMessage chatMsg = (ChatMessage) messages.get(i);

                        if (chatMsg.type == typePrompt) {
                            String text = chatMsg.text.toString().trim();

                            if (!TextUtils.isEmpty(text)) {
                                msgArray.put(text);
                            }

                        } else {
                            break;
                        }
                    }

                    if (msgArray.length() > 0) {
                        // 缓存提示消息列表
                        ChatCache chatCache = ChatCache.getInstance(context);
                        chatCache.saveMessages(chatId, msgArray.toString());
                    }

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }
}
