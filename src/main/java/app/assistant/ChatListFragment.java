/*
 * Shows a paged, pull-to-refresh list of assistant chats fetched from the server. Once no further
 * page remains, it appends a header row and recommended leagues and teams to follow. Requests run
 * on the shared network executor and post their results to a main-looper handler, which is the
 * only place rows are added to or removed from items, so rows and adapter notifications change
 * together. Paging state (page, loading, hasMore) is shared by loadChatPage, the scroll listener
 * and the handler, and hasMore also decides whether the adapter shows a trailing footer row.
 * Opening a chat goes through an activity-result launcher, so the chat screen can ask for a
 * reload, clear an unread count or switch the host's tab; long-pressing a chat deletes it after
 * confirmation.
 */
package app.assistant;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.binding.RefreshListLayoutBinding;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.YSBaseActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.search.SearchActivity;

import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.base.AppInfo;

import favorite.FavoriteManager;

import app.net2.RequestParams;

import main.ChatListener;

import sports.feed.ChatItem;
import sports.feed.RelationInfo;

import app.net.ApiClient;

import util.DensityUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListFragment extends BaseFragment {


    /**
     * Assigned in onCreateView, before onViewCreated starts the first load whose result later
     * touches its refresher and progress container.
     */
    public RefreshListLayoutBinding binding;

    /**
     * Its row count is items plus one footer row while hasMore is true, so an adapter position
     * past the end of items is the footer.
     */
    public ChatAdapter adapter;
    //分页
    public int page = 1;

    //是否在加载数据
    public boolean loading;

    //是否有下一页
    public boolean hasMore;

    /**
     * Changed on the main thread only (the loaders hand their rows to the handler); adapter
     * positions map one-to-one onto this list.
     */
    public final ArrayList<ChatItem> items = new ArrayList<>();

    /**
     * Filled by loadRecommend the first time a load reaches the last page. It is kept across
     * refreshes, so later loads append the same rows again without a new request.
     */
    public final ArrayList<ChatItem> recommendItems = new ArrayList<>();

    /**
     * Kept so refresh can jump back to the first row before reloading.
     */
    public LinearLayoutManager layoutManager;

    /**
     * Wall-clock milliseconds of the last stamped refresh; onResume reloads only when more than
     * ten minutes have passed since this value.
     */
    public long lastRefreshTime = 0;


    /**
     * Null when the attached context does not implement ChatListener; every call site checks for
     * null first.
     */
    public ChatListener listener;

    /**
     * Shared by the search button and the empty-state icon, which it tells apart by comparing the
     * clicked view with the binding's views.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == binding.fab){
                Intent intent = new Intent(context, SearchActivity.class);
                startActivity(intent);
            }else if(v == binding.emptyIcon){
                // Only the first row is tried; if the list is empty or that row carries no chat,
                // nothing opens.
                ChatInfo info = null;
                if(!items.isEmpty()){
                    info = items.get(0).chat;
                }
                if(info != null){
                    openChatById(info.chatId);
                }
            }
        }
    };

    /**
     * Receives the result of the chat screen started by openChatById. Only RESULT_OK with extras
     * is acted on: code 1 reloads from the first page, and code 2 clears the unread badge of the
     * chat named by the id extra and may ask the host to switch tabs.
     */
    public final ActivityResultLauncher chatLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if(data != null){
                    // A missing code extra reads as 0 and matches neither branch, so such a result
                    // is ignored.
                    int code = data.getIntExtra("code", 0);
                    String id;
                    int read;
                    if(code == 1){
                        //重新读取聊天列表
                        loadChatPage(1);
                    }else if(code == 2){
                        //标记为已读
                        id = data.getStringExtra("id");
                        // read stays 0 unless the chat is found with unread messages, so the host
                        // hears only about counts actually cleared. Example: a chat showing 3
                        // unread is reset to 0, its row is redrawn and onUnreadCleared(3) is sent.
                        read = 0;
                        //查找到相应的聊天条目，将未读数量清零
                        int pos = findChatIndexById(id);
                        if(pos >= 0){
                            ChatItem item = items.get(pos);
                            if(item.chat.unReadCount > 0) {
                                read = item.chat.unReadCount;
                                item.chat.unReadCount = 0;
                                adapter.notifyItemChanged(pos);
                            }
                        }
                        //通知tab 已读的数量
                        if(listener != null && read > 0) listener.onUnreadCleared(read);

                        // Tab switching happens only on the code 2 path: 1 asks for the scores
                        // page, 2 for the mine page, and any other value does nothing.
                        int jump = data.getIntExtra("JUMP_TO_MAIN_PAGE", 0);
                        if(listener != null){
                            if(jump == 1){
                                listener.jumpToScoresPage();
                            }else if(jump == 2){
                                listener.jumpToMinePage();
                            }
                        }
                    }


                }
            }
        }
    });

    /**
     * Values for Message.what, telling the handler which background result a message carries.
     */
    public final int msgLoadPage = 1;
    public final int msgChatUpdate = 2;
    public final int msgRecommend = 3;

    /**
     * Bound to the main looper, so every list and view change below runs on the UI thread,
     * whichever executor thread sent the message.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            int count;
            if(msg.what == msgLoadPage){
                ArrayList<ChatItem> pageItems = (ArrayList<ChatItem>) msg.obj;
                // Page 1 (a first load or a refresh) replaces the rows; later pages append to
                // them.
                if(page < 2){
                    items.clear();
                }
                items.addAll(pageItems);
                //本页超过18条时认为还有下一页
                hasMore = pageItems.size() > 18;
                // count is read after hasMore is set, so it includes the footer only when another
                // page is expected. Example: 20 rows parsed on page 1 give hasMore true and count
                // 21; 10 rows give hasMore false and count 10.
                count = adapter.getItemCount();
                if(page < 2) {
                    // arg1 is the adapter count taken before the request. When it is 0 the list
                    // held nothing, and the new rows are reported as a changed range; otherwise
                    // the whole data set is reported changed.
                    if(msg.arg1 < 1){
                        adapter.notifyItemRangeChanged(0, count);
                    }else{
                        adapter.notifyDataSetChanged();
                    }

                }else{
                    // Later pages: base counts the loading row, whose position (base - 1) now holds
                    // the first new chat; the other new rows are inserted after it. Example: base
                    // 21, count 41 changes row 20 and inserts 20 rows starting at position 21.
                    adapter.notifyItemChanged(msg.arg1 - 1);
                    adapter.notifyItemRangeInserted(msg.arg1, count - msg.arg1);
                }
                if(page < 2){
                    // While more pages remain, the spinner is hidden here; otherwise it stays
                    // until the recommendation message arrives.
                    if(hasMore) binding.progressContainer.setVisibility(View.GONE);
                    binding.refresher.setRefreshing(false);
                }
                // Reaching the last page starts the recommendation load, whose rows are appended
                // after the chats.
                if(!hasMore) loadRecommend();
            }else if(msg.what == msgRecommend){
                //推荐内容
                binding.progressContainer.setVisibility(View.GONE);
                // With hasMore false there is no footer, so count equals items.size() and is the
                // position of the first recommendation row. Example: 10 chats and 5 recommendation
                // rows insert positions 10 to 14.
                count = adapter.getItemCount();
                items.addAll(recommendItems);
                adapter.notifyItemRangeInserted(count, recommendItems.size());
            }else if(msg.what == msgChatUpdate){
                // arg1 is the delete response code. 0 means the chat was deleted and obj is its
                // id; any other value means obj is an error text, possibly empty.
                if(msg.arg1 == 0){
                    String chatId = msg.obj.toString();
                    int index = findChatIndexById(chatId);
                    if(index > -1){
                        ChatItem item = items.get(index);
                        items.remove(index);
                        adapter.notifyItemRemoved(index);
                        // The host is told about unread messages that disappear with the deleted
                        // row, in the same way as when a chat is read.
                        if(listener != null && item.chat != null && item.chat.unReadCount > 0){
                            listener.onUnreadCleared(item.chat.unReadCount);
                        }
                    }
                }else{
                    String msgText = msg.obj.toString();
                    // An empty text, as when no response body came back, falls back to the generic
                    // request-failed string.
                    if(TextUtils.isEmpty(msgText)){
                        msgText = context.getString(R.string.request_failed);
                    }
                    showToast(msgText);
                }
            }
        }
    };

    /**
     * Shows nothing when the host activity is not a YSBaseActivity or the fragment is detached,
     * because instanceof is false for null.
     */
    private void showToast(String msg){
        FragmentActivity activity = getActivity();
        if(activity instanceof YSBaseActivity){
            ((YSBaseActivity)activity).showToast(msg);
        }
    }

    /**
     * Opens the chat screen for this chat id, or the login screen when no user is logged in. The
     * row is looked up again by id rather than by position, so a chat that is no longer in the
     * list does nothing. Launching through chatLauncher lets the result callback update this list.
     */
    public final void openChatById(String id){
        if(!AppConfig.loggedIn) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            return;
        }
        int pos = findChatIndexById(id);
        if(pos < 0) return;
        ChatItem item = items.get(pos);
        if(item.chat == null) return;
        Intent intent = new Intent(context, AIChatViewActivity.class);
        intent.putExtra("code", 2);
        intent.putExtra("id", item.chat.chatId);
        intent.putExtra("title", item.chat.chatName);
        if(!TextUtils.isEmpty(item.chat.relationId)) {
            intent.putExtra("relationType", item.chat.relationType);
            intent.putExtra("relationId", item.chat.relationId);
        }
        chatLauncher.launch(intent);
    }

    /**
     * Linear scan that returns the position of the first chat row whose chatId equals id, skipping
     * header and relation rows, or -1 for an empty or null id or no match. Example: rows [header,
     * chat a, chat b] and id b give 2.
     */
    public final int findChatIndexById(String id){
        if(TextUtils.isEmpty(id)) return -1;
        int count = items.size();
        ChatItem item;
        for(int i = 0; i < count; ++i){
            item = items.get(i);
            if(item.type == ChatItem.TYPE_CHAT && item.chat != null && id.equals(item.chat.chatId)) return i;
        }
        return -1;
    }


    /**
     * Loads one page of chats. While a request is in flight, the loading flag makes further calls
     * return at once, and their requested page is dropped. Page 1 shows the full-screen spinner
     * unless the pull-to-refresh indicator is already showing, and it tells the host that a
     * refresh began.
     */
    public final void loadChatPage(int number){
        if(loading) return;
        loading = true;
        final int targetPage = number;
        // page is set before the request finishes, and the handler uses this value to treat the
        // result as page 1 or as a later page.
        page = number;
        if(page < 2){
            if(!binding.refresher.isRefreshing()) binding.progressContainer.setVisibility(View.VISIBLE);
            if(listener != null) listener.onChatListRefresh();
        }
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.put("page", "" + targetPage);
                String json = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/assistant/chat_list", params);
                ArrayList<ChatItem> pageItems = parseChatListJson(json);
                // The count before the new rows are added, including the footer if one was shown;
                // the handler derives the changed and inserted positions from it.
                int base = adapter.getItemCount();
                Message msg = new Message();
                msg.what = msgLoadPage;
                msg.arg1 = base;
                // The rows are changed by the handler, on the main thread, so the list never lays
                // out rows it has not been told of.
                msg.obj = pageItems;

                handler.sendMessage(msg);
                // Cleared only after the message is queued, so a scroll or refresh cannot start
                // another page until this result is on its way to the handler.
                loading = false;
            }
        });
    }

    /**
     * Same scan as findChatIndexById, but over relation rows, matched on the relation's id.
     */
    public final int findRelationIndexById(String id){
        if(TextUtils.isEmpty(id)) return -1;
        int count = items.size();
        ChatItem item;
        for(int i = 0; i < count; ++i){
            item = items.get(i);
            if(item.type == ChatItem.TYPE_RELATION && item.relation != null
                    && id.equals(item.relation.id)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns the chat_list response into chat rows, one per object in its data array. Empty input,
     * a missing data array or a parse error yield the rows read so far, possibly none; errors are
     * only logged, and a list is returned in every case.
     */
    public final ArrayList<ChatItem> parseChatListJson(String json){
        ArrayList<ChatItem> list = new ArrayList<>();
        try{
            if(!TextUtils.isEmpty(json)){
                JSONObject root = new JSONObject(json);
                JSONArray array = root.optJSONArray("data");
                int count = array != null ? array.length() : 0;
                JSONObject item;
                for(int i = 0; i < count; ++i){
                    item = array.getJSONObject(i);
                    ChatItem chatItem = new ChatItem(ChatItem.TYPE_CHAT);
                    chatItem.chat = new ChatInfo();
                    chatItem.chat.parseFrom(item);
                    list.add(chatItem);
                }
            }

        }catch(Exception e){
            ErrorLogger.logException(e);
        }
        return list;
    }

    /**
     * Scrolls to the top, shows the pull-to-refresh indicator and reloads page 1. While any load
     * is running it returns at once, without scrolling or showing the indicator.
     */
    public void refresh(){
        if(loading) return;
        layoutManager.scrollToPositionWithOffset(0, 0);
        binding.refresher.setRefreshing(true);
        loadChatPage(1);
    }


    @Override
    public void onResume() {
        super.onResume();
        //每10分钟刷新一次
        long now = System.currentTimeMillis();
        // 600000 ms is ten minutes. abs() also triggers a reload when the clock has moved back by
        // more than that.
        if(Math.abs(now - lastRefreshTime) > 600000){
            lastRefreshTime = now;
            refresh();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load of page 1 each time the view is created.
        loadChatPage(1);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof ChatListener){
            listener = (ChatListener)context;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = RefreshListLayoutBinding.inflate(inflater, container, false);

        // A pull gesture reloads page 1; loadChatPage ignores it if a load is already running.
        binding.refresher.setOnRefreshListener(() -> loadChatPage(1));


        layoutManager = new LinearLayoutManager(context);
        binding.list.setLayoutManager(layoutManager);

        adapter = new ChatAdapter();
        binding.list.setAdapter(adapter);

        binding.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) being false means the list cannot scroll further down.
                // Waiting for the idle state asks for the next page once per stop at the bottom,
                // not on every scroll frame.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // listView 已经滑动到底部并停止时的事件处理
                    if (hasMore && !loading) loadChatPage(page + 1);
                }
            }
        });
        binding.fab.setOnClickListener(itemClickListener);
        binding.emptyIcon.setOnClickListener(itemClickListener);
        // Stamped here so the onResume that follows creation does not reload on top of the load
        // started in onViewCreated.
        lastRefreshTime = System.currentTimeMillis();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results so that no pending message is handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Renders items as chat, header and relation rows, plus a footer while more pages remain. Each
     * holder keeps the id of the row it last bound, and its click handlers find the row again by
     * that id, so a click after the list has changed acts on that row or does nothing.
     */
    public class ChatAdapter extends RecyclerView.Adapter {

        public final int typeChat = 0;
        public final int typeFooter = 1;

        public final int typeHeader = 2;

        /**
         * View type ids. Any item type other than header or relation is drawn as a chat row.
         */
        public final int typeRelation = 4;

        @Override
        public int getItemCount() {
            return items.size() + (hasMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if(position < items.size()){
                int type = items.get(position).type;
                if(type == ChatItem.TYPE_HEADER) return typeHeader;
                if(type == ChatItem.TYPE_RELATION) return typeRelation;
                return typeChat;
            }
            // Only the extra position added while hasMore is true falls past items.size().
            return typeFooter;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The footer holder has no bind step; its layout is static.
            int t = getItemViewType(position);
            if(t == typeChat){
                ((ChatViewHolder)holder).bind(position);
            }else if(t == typeHeader){
                ((HeaderViewHolder)holder).bind(position);
            }else if(t == typeRelation){
                ((RelationViewHolder)holder).bind(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == typeFooter){
                View root = LayoutInflater.from(context).inflate(R.layout.item_chat_footer, parent, false);
                return new EmptyViewHolder(root);
            }
            if(viewType == typeHeader){
                View root = LayoutInflater.from(context).inflate(R.layout.item_chat_header, parent, false);
                return new HeaderViewHolder(root);
            }else if(viewType == typeRelation){
                View root = LayoutInflater.from(context).inflate(R.layout.item_chat_relation, parent, false);
                return new RelationViewHolder(root);
            }
            View root = LayoutInflater.from(context).inflate(R.layout.item_chat, parent, false);
            return new ChatViewHolder(root);
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder{
            public final TextView titleView;

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.title);
            }

            public void bind(int position){
                ChatItem item = items.get(position);
                titleView.setText(item.title);

            }
        }

        public class RelationViewHolder extends RecyclerView.ViewHolder{
            public final YSNetImageView logoView;

            public final TextView nameView;

            public final TextView followButton;

            /**
             * Id of the relation last bound to this holder; the click handlers and the follow
             * callback look the row up by it.
             */
            public String relationId;

            public RelationViewHolder(@NonNull View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.logo);
                nameView = itemView.findViewById(R.id.title);
                followButton = itemView.findViewById(R.id.follow);

                // Opens the assistant chat for the league or team itself. It uses startActivity
                // rather than chatLauncher, so no result comes back to this list.
                itemView.setOnClickListener(v -> {
                    //打开AI 对话页面
                    if(!AppConfig.loggedIn) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    int pos = findRelationIndexById(relationId);
                    if(pos < 0) return;
                    ChatItem item = items.get(pos);
                    if(item.relation == null) return;
                    Intent intent = new Intent(context, AIChatViewActivity.class);
                    intent.putExtra("relationType", item.relation.kind);
                    intent.putExtra("relationId", item.relation.id);
                    startActivity(intent);
                });

                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!AppConfig.loggedIn) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            return;
                        }
                        int pos = findRelationIndexById(relationId);
                        if(pos < 0) return;
                        ChatItem item = items.get(pos);
                        // A followed relation is removed from favorites and any other is added.
                        // The row itself changes only in followCallback, once it reports code 0.
                        if(item.relation.isFavorite){
                            FavoriteManager.getInstance().removeFavorite(item.relation.kind, item.relation.id, followCallback);
                        }else{
                            FavoriteManager.getInstance().addFavorite(item.relation.kind, item.relation.id, followCallback);
                        }
                    }
                });
            }

            public void bind(int position){
                ChatItem item = items.get(position);
                //进如此方法之前务必确认不为null，在这里再检测一次
                if(item.relation == null) return;
                relationId = item.relation.id;
                // Leagues get the league placeholder and any other kind gets the team placeholder
                // while the logo loads.
                logoView.loadUrlWithPlaceholder(item.relation.logo, "league".equals(item.relation.kind) ? R.drawable.placeholder_league
                        : R.drawable.placeholder_team);
                nameView.setText(item.relation.name);
                setFollowed(item.relation.isFavorite);
            }

            /**
             * Shared by follow and unfollow. On code 0 it flips isFavorite, redraws the button and
             * reloads the list from page 1; any other code only shows the message.
             */
            public final FavoriteManager.FavoriteCallback followCallback = new FavoriteManager.FavoriteCallback() {
                @Override
                public void onResult(int code, String message) {
                    if(code == 0) {
                        int pos = findRelationIndexById(relationId);
                        if (pos < 0) return;
                        ChatItem item = items.get(pos);
                        item.relation.isFavorite = !item.relation.isFavorite;
                        setFollowed(item.relation.isFavorite);
                        refresh();
                    }else{
                        showToast(message);
                    }
                }
            };

            public final void setFollowed(boolean followed){
                if(followed){
                    followButton.setBackgroundResource(R.drawable.followed_button_bg);
                    followButton.setTextColor(context.getColor(R.color.followed_text));
                    followButton.setText(R.string.followed);
                }else{
                    followButton.setBackgroundResource(R.drawable.follow_button_bg);
                    followButton.setTextColor(context.getColor(R.color.follow_text));
                    followButton.setText(R.string.follow);
                }
            }
        }

        public class ChatViewHolder extends RecyclerView.ViewHolder{

            public final YSNetImageView avatarView;
            public final TextView titleView;

            public final TextView subtitleView;

            public final TextView descView;

            public final RelativeLayout badgeLayout;

            public final TextView unreadView;

            /**
             * Id of the chat last bound here; the click, the long press and the delete
             * confirmation look the row up by it.
             */
            public String chatId;

            public ChatViewHolder(@NonNull View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar);
                //设置圆角
                avatarView.setImageRoundedPixel(DensityUtil.dpToPx(context, 8.0F));
                titleView = itemView.findViewById(R.id.title);
                subtitleView = itemView.findViewById(R.id.subtitle);
                descView = itemView.findViewById(R.id.desc);
                badgeLayout = itemView.findViewById(R.id.unread_layout);
                unreadView = itemView.findViewById(R.id.unread_count);
                itemView.setOnClickListener(v -> {
                    openChatById(chatId);
                });
                // Asks for confirmation before deleting. Returning true consumes the press, so the
                // normal click does not also open the chat.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(!AppConfig.loggedIn) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            return true;
                        }


                        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(context.getString(R.string.delete_chat_confirm)).setNegativeButton(R.string.cancel,
                                null).setPositiveButton(R.string.delete, (dialog, id) -> {
                            // The row is looked up again when the button is pressed, so a chat
                            // that left the list while the dialog was open is not deleted.
                            int pos = findChatIndexById(chatId);
                            if(pos < 0) return;
                            ChatItem item = items.get(pos);
                            deleteChat(item.chat.chatId);
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();


                        // The dialog's buttons exist only once it has been shown, so their text
                        // case is changed after show().
                        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        negativeButton.setAllCaps(false);

                        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        positiveButton.setAllCaps(false);

                        return true;
                    }
                });
            }

            public void bind(int position){
                ChatItem item = items.get(position);
                //进如此方法之前务必确认不为null，在这里再检测一次
                if(item.chat == null) return;
                chatId = item.chat.chatId;
                titleView.setText(item.chat.chatName);
                subtitleView.setText(item.chat.lastMsgTime);
                descView.setText(item.chat.chatDesc);
                avatarView.loadUrlWithPlaceholder(item.chat.chatIcon, R.drawable.placeholder_league);

                // INVISIBLE rather than GONE keeps the badge's space in the row layout when there
                // is nothing unread.
                if(item.chat.unReadCount > 0){
                    unreadView.setText(String.valueOf(item.chat.unReadCount));
                    badgeLayout.setVisibility(View.VISIBLE);
                }else{
                    badgeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder{
            public EmptyViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Deletes a chat on the server from the network executor. It reports back through a
     * msgChatUpdate message sent from finally, so a failure still reaches the user as a toast.
     */
    public final void deleteChat(String chatId) {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // code stays -1 when the body is empty or cannot be parsed, and the handler then
                // shows the generic failure text.
                int code = -1;
                String message = "";
                try {
                    String url = AppInfo.baseUrl + "/api/assistant/chat/" + chatId;
                    String json = ApiClient.getInstance().delete(url, null, "{}");
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject root = new JSONObject(json);
                        code = root.optInt("code", -1);
                        if (code != 0) {
                            // A non-zero code uses the server's message, or the request-failed
                            // string if the response has none.
                            message = root.optString("message", context.getString(R.string.request_failed));
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    Message msg = new Message();
                    msg.what = msgChatUpdate;
                    msg.arg1 = code;
                    if(code == 0){
                        msg.obj = chatId;
                    }else{
                        msg.obj = message;
                    }

                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fetches recommended leagues and teams once and caches them in recommendItems; later calls
     * skip the request. msgRecommend is sent from finally, so the handler hides the spinner and
     * appends whatever is cached even when the request fails or returns nothing.
     */
    public final void loadRecommend() {
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(recommendItems.isEmpty()) {
                        String json = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/recommend_leagues_teams/default", null);
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject root = new JSONObject(json);
                            JSONObject data = root.optJSONObject("data");
                            if (data != null) {
                                JSONArray array = data.optJSONArray("leagues");
                                int count;
                                // Rows are built in this order: every league, then every team,
                                // then a header inserted in front of them.
                                recommendItems.clear();

                                count = array != null ? array.length() : 0;
                                for (int i = 0; i < count; ++i) {
                                    ChatItem chatItem = new ChatItem(ChatItem.TYPE_RELATION);
                                    chatItem.relation = new RelationInfo("league");
                                    chatItem.relation.updateFrom(array.optJSONObject(i));
                                    recommendItems.add(chatItem);
                                }

                                array = data.optJSONArray("teams");
                                count = array != null ? array.length() : 0;
                                for (int i = 0; i < count; ++i) {
                                    ChatItem chatItem = new ChatItem(ChatItem.TYPE_RELATION);
                                    chatItem.relation = new RelationInfo("team");
                                    chatItem.relation.updateFrom(array.optJSONObject(i));
                                    recommendItems.add(chatItem);
                                }

                                // The header is added only when there is at least one
                                // recommendation, so an empty result appends no rows at all.
                                if(!recommendItems.isEmpty()){
                                    ChatItem headerItem = new ChatItem(ChatItem.TYPE_HEADER);
                                    headerItem.title = context.getString(R.string.recommend_title);
                                    recommendItems.add(0, headerItem);
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    ErrorLogger.logException(e);
                }finally {
                    handler.sendEmptyMessage(msgRecommend);
                }
            }
        });
    }
}
