/*
 * Shows the user's favorited teams as a paged list with a favorite toggle on each row. Pages are
 * fetched from the team favorites endpoint on the network executor and parsed into TeamItem
 * objects. A main-looper handler merges them into the shared items list, which the adapter and
 * holders read directly. Stopping at the bottom while hasMore is set and no load is running
 * requests the next page. Each row's toggle goes through FavoriteManager, whose callback flips the
 * item's flag or routes the error text back through the same handler as a toast.
 */
package favorite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.common.RecyclerViewInHorizontalViewPager;
import com.bridevan.score.common.YSBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseFragment;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.net2.RequestParams;
import app.base.AppInfo;
import app.net.ApiClient;

public class TeamFavoriteFragment extends BaseFragment {


    private View rootView;
    private RelativeLayout loadingView;
    private ImageView emptyImage;

    private TeamAdapter adapter;

    /**
     * The page most recently requested, set when a load starts rather than when it arrives; values
     * below 2 make the next arrival replace the list.
     */
    private int page = 1;
    /**
     * Also decides whether the adapter appends a loading row after the teams.
     */
    private boolean hasMore = false;
    private boolean loading = false;

    /**
     * Touched only on the main thread: the handler merges pages into it, while the adapter and the
     * holders' click handlers and callback read it.
     */
    private final ArrayList<TeamItem> items = new ArrayList<>();
    private final int msgRefresh = 1;
    private final int msgError = 2;
    /**
     * Message 1 merges any attached page and redraws, and message 2 shows its obj as a toast.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == msgRefresh){
                // A loaded page comes as msg.obj and is merged here, on the main thread, right
                // before the list is told; a redraw from memory comes without one.
                if(msg.obj != null){
                    ArrayList<TeamItem> list = (ArrayList<TeamItem>) msg.obj;
                    // Page 1 is a fresh load and replaces the list, while later pages append.
                    if(page<2){
                        items.clear();
                    }
                    items.addAll(list);
                    // A page counts as having more only when it holds more than 10 items. For
                    // example, 11 items sets hasMore and keeps the loading row, while exactly 10
                    // clears it.
                    hasMore = list.size()>10;
                    loading = false;
                }
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.INVISIBLE);
                // The empty image is shown only while page is 1 and the list is empty, whether the
                // page just arrived or is being redrawn from memory.
                if(page==1 && items.isEmpty()){
                    emptyImage.setVisibility(View.VISIBLE);
                }else{
                    emptyImage.setVisibility(View.GONE);
                }
            }else if(msg.what==msgError){
                // Errors with a null obj are dropped, and the toast appears only when the host is
                // a YSBaseActivity.
                if(msg.obj!=null){
                    String err = msg.obj.toString();
                    FragmentActivity activity = getActivity();
                    if(activity instanceof YSBaseActivity){
                        ((YSBaseActivity) activity).showToast(err);
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.A, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        initViews();
    }

    private void initViews(){
        loadingView = rootView.findViewById(R.id.e2);
        emptyImage = rootView.findViewById(R.id.x1);

        RecyclerViewInHorizontalViewPager recyclerView = rootView.findViewById(R.id.k2);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TeamAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down;
                // requiring the idle state makes this fire once per stop at the bottom instead of
                // on every scroll frame.
                if(!recyclerView.canScrollVertically(1) && newState==RecyclerView.SCROLL_STATE_IDLE){
                    if(hasMore && !loading){
                        loadPage(page + 1);
                    }
                }
            }
        });

        // When the view is rebuilt while the fragment still holds items, the list is redrawn from
        // memory instead of refetched; an empty list, including an earlier empty result, loads
        // page 1 again.
        if(items.isEmpty()) {
            loadPage(1);
        }else{
            handler.sendEmptyMessage(msgRefresh);
        }
    }

    private void loadPage(int p){
        // Only one request runs at a time; the scroll listener also checks this flag, and it is
        // cleared only once the page has been parsed and merged.
        if(loading)return;
        loading = true;
        page = p;

        // The network call and parsing run on the executor, and the list change and every view
        // update go through the main-looper handler with message 1.
        AppExecutors.getInstance().networkExecutor.execute(()->{
            RequestParams params = new RequestParams();
            params.put("page", ""+p);
            String res = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/favorites/team", params);

            // Whatever string comes back is parsed, and a null, empty or malformed reply becomes
            // an empty list that still reaches the handler, which clears loading and hides the
            // spinner.
            ArrayList<TeamItem> list = parseTeams(res);
            handler.obtainMessage(msgRefresh, list).sendToTarget();
        });
    }

    /**
     * Returns an empty list for empty input, a missing "data" array or a parse error, and an error
     * partway through keeps the teams parsed before it. Missing fields become empty strings, and
     * favorite is not read from the reply.
     */
    private ArrayList<TeamItem> parseTeams(String res){
        ArrayList<TeamItem> list = new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(res)){
                JSONObject root = new JSONObject(res);
                JSONArray arr = root.optJSONArray("data");
                int len = arr != null ? arr.length() : 0;
                for(int i = 0;i<len;i++){
                    JSONObject item = arr.getJSONObject(i);
                    TeamItem t = new TeamItem();
                    t.title = item.optString("itemTitle", "");
                    t.logoUrl = item.optString("itemLogo", "");
                    t.id = item.optString("itemId", "");
                    list.add(t);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    public class TeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private final int typeTeam = 0;
        private final int typeLoading = 1;

        @Override
        public int getItemCount() {
            // Adds one footer row while hasMore is set; for example, 12 teams with hasMore gives
            // 13 rows, the last being the loading row.
            return items.size() + (hasMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int i) {
            if(i<items.size()){
                return typeTeam;
            }else{
                return typeLoading;
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == typeLoading){
                View view = LayoutInflater.from(context).inflate(R.layout.q0, parent, false);
                return new LoadingHolder(view);
            }else{
                View view = LayoutInflater.from(context).inflate(R.layout.x0, parent, false);
                return new TeamHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The loading row has nothing to bind.
            if(getItemViewType(position)==typeTeam){
                ((TeamHolder) holder).bind(position);
            }
        }

        public class TeamHolder extends RecyclerView.ViewHolder {
            /**
             * Adapter position captured in bind; both click handlers and the callback look the
             * team up in items by this index.
             */
            private int position = 0;
            /**
             * The team whose favorite button was tapped last; its request's answer is for it.
             */
            private TeamItem favoriteItem;
            private final TextView titleView;
            private final YSNetImageView logoView;
            private final TextView favoriteButton;

            /**
             * One callback per holder. It applies the toggle to the team that was tapped, and
             * redraws the button only while the holder still shows that team, since it may have
             * been recycled in the meantime.
             */
            private final FavoriteManager.FavoriteCallback listener = new FavoriteManager.FavoriteCallback(){

                @Override
                public void onResult(int code, String error) {
                    // The callback runs on the main thread, delivered by FavoriteManager's
                    // handler, so flipping the flag here does not race the list updates.
                    if(code == 0){
                        //success
                        TeamItem item = favoriteItem;
                        item.favorite = !item.favorite;
                        // Compared by identity: if the holder has been rebound to another team, or
                        // the list reloaded, the button is left alone, and the next bind draws it
                        // from item.favorite.
                        if(items.get(position) == item) {
                            updateButton(item.favorite);
                        }
                        AppConfig.favoritesChanged = true;
                    }else{
                        // The text is the reply's "message", or "error" when the reply was missing
                        // or unreadable.
                        Message message = new Message();
                        message.what = msgError;
                        message.obj = error;
                        handler.sendMessage(message);
                    }
                }
            };

            public TeamHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.N4);
                logoView = itemView.findViewById(R.id.p0);
                favoriteButton = itemView.findViewById(R.id.W);

                itemView.setOnClickListener(v->{
                    TeamItem item = items.get(position);
                    Intent t = new Intent(context, AIChatViewActivity.class);
                    t.putExtra("relationType", "team");
                    t.putExtra("relationId", item.id);
                    startActivity(t);
                });

                // The tapped team is recorded before the request so the answer is applied to it;
                // the current flag picks the request, removing a favorite team and adding an
                // unfavorited one.
                favoriteButton.setOnClickListener(v->{
                    TeamItem item = items.get(position);
                    favoriteItem = item;
                    if(item.favorite) {
                        FavoriteManager.getInstance().removeFavorite("team", item.id, listener);
                    }else{
                        FavoriteManager.getInstance().addFavorite("team", item.id, listener);
                    }
                });
            }

            private void updateButton(boolean favorite){
                if(favorite) {
                    favoriteButton.setBackgroundResource(R.drawable.l);
                    favoriteButton.setTextColor(context.getColor(R.color.h));
                    favoriteButton.setText(R.string.m);
                }else{
                    favoriteButton.setBackgroundResource(R.drawable.j);
                    favoriteButton.setTextColor(context.getColor(R.color.k));
                    favoriteButton.setText(R.string.l);
                }
            }

            /**
             * Draws everything from the item, so a toggle answered while the row was off screen
             * still shows on its next bind.
             */
            public void bind(int pos){
                this.position = pos;
                TeamItem item = items.get(pos);
                logoView.loadUrlWithPlaceholder(item.logoUrl, R.drawable.q);
                titleView.setText(item.title);
                updateButton(item.favorite);
            }
        }

        public class LoadingHolder extends RecyclerView.ViewHolder {
            public LoadingHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued refresh and error messages so none are handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * favorite starts true and parseTeams leaves it alone, so every loaded team begins as
     * favorited until its toggle succeeds.
     */
    public static class TeamItem{
        public String id = "";
        public String logoUrl = "";
        public String title = "";
        public boolean favorite = true;
    }
}
