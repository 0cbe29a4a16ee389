/*
 * Shows the leagues returned by the favorites league endpoint as a paged list whose rows open a
 * chat screen or toggle their followed state. loadPage runs the request and parseLeagues on the
 * network executor, then posts the parsed page to handler. The handler merges the page into items
 * on the main thread, updates hasMore and loading, and refreshes LeagueAdapter. The adapter and
 * its holders read items by position. Favorite taps go through FavoriteManager, and failures come
 * back to handler as toast messages.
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
import app.net2.RequestParams;
import app.core.AppConfig;
import app.core.AppExecutors;
import app.base.AppInfo;
import app.net.ApiClient;

public class LeagueFavoritesFragment extends BaseFragment {

  public View rootView;
  public RelativeLayout loadingLayout;
  public ImageView emptyImage;
  public LeagueAdapter adapter;
  /**
   * Page of the latest request. The handler compares it with 2 to decide between replacing and
   * appending.
   */
  public int page = 1;
  /**
   * Set by loadPage and cleared by handler once the page is merged, so at most one request is
   * outstanding.
   */
  public boolean loading;
  /**
   * Recomputed from each merged page. It controls the footer row and whether reaching the bottom
   * fetches again.
   */
  public boolean hasMore;
  /**
   * Rows in display order. The field lives on the fragment, so initViews can redraw the rows after
   * the view is re-created.
   */
  public final ArrayList<LeagueItem> items = new ArrayList<>();
  public final int loadMessage = 1;
  public final int toastMessage = 2;
  public final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == loadMessage) {
        // A loaded page comes as msg.obj and is merged here, on the main thread, right before the
        // list is told; a redraw from memory comes without one.
        if (msg.obj != null) {
          ArrayList<LeagueItem> newItems = (ArrayList<LeagueItem>) msg.obj;
          // A first page replaces earlier rows, and any later page is added after them.
          if (page < 2) {
            items.clear();
          }
          items.addAll(newItems);
          // Only a page of 11 or more items keeps paging open. A page of exactly 10 ends it.
          hasMore = newItems.size() > 10;
          // The flag is cleared when the page is merged, so the next scroll-to-bottom can start
          // the following page.
          loading = false;
        }
        adapter.notifyDataSetChanged();
        loadingLayout.setVisibility(View.INVISIBLE);
        // A later page that comes back empty hides the picture, because earlier rows are still
        // shown.
        if (page == 1 && items.isEmpty()) {
          emptyImage.setVisibility(View.VISIBLE);
        } else {
          emptyImage.setVisibility(View.GONE);
        }
      } else if (msg.what == toastMessage) {
        Object obj = msg.obj;
        if (obj != null) {
          String toastText = obj.toString();
          FragmentActivity activity = getActivity();
          // The toast needs a YSBaseActivity host. Without one, including after detaching, the
          // text is discarded.
          if (activity instanceof YSBaseActivity) {
            ((YSBaseActivity) activity).showToast(toastText);
          }
        }
      }
    }
  };

  public LeagueFavoritesFragment() {
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
  }

  private void initViews() {
    loadingLayout = rootView.findViewById(R.id.e2);
    emptyImage = rootView.findViewById(R.id.x1);
    RecyclerViewInHorizontalViewPager rv = rootView.findViewById(R.id.k2);
    rv.setLayoutManager(new LinearLayoutManager(getContext()));
    adapter = new LeagueAdapter();
    rv.setAdapter(adapter);
    rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Load the next page once the list has been scrolled to the bottom
        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !loading) {
          loadPage(page + 1);
        }
      }
    });
    // When items were kept from a previous view, a bare load message redraws them without a new
    // request.
    if (items.isEmpty()) {
      loadPage(1);
    } else {
      handler.sendEmptyMessage(loadMessage);
    }
  }

  /**
   * The page number is stored before the request so the merge step knows whether to clear items.
   */
  public final void loadPage(final int pageNo) {
    if (loading) {
      return;
    }
    loading = true;
    page = pageNo;
    AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
      @Override
      public void run() {
        RequestParams params = new RequestParams();
        params.put("page", "" + pageNo);
        String url = AppInfo.baseUrl + "/api/user/favorites/league";
        String result = ApiClient.getInstance().request(url, params);
        ArrayList<LeagueItem> newItems = parseLeagues(result);
        // parseLeagues never returns null, so even a failed request clears loading and can show
        // the empty picture.
        handler.obtainMessage(loadMessage, newItems).sendToTarget();
      }
    });
  }

  /**
   * Maps each entry of the data array to a LeagueItem, using empty strings for missing fields. On
   * a parse error it keeps the entries read so far.
   */
  public final ArrayList<LeagueItem> parseLeagues(String result) {
    ArrayList<LeagueItem> out = new ArrayList<>();
    try {
      if (!TextUtils.isEmpty(result)) {
        JSONObject object = new JSONObject(result);
        JSONArray array = object.optJSONArray("data");
        int count = array != null ? array.length() : 0;
        for (int i = 0; i < count; i++) {
          JSONObject item = array.getJSONObject(i);
          LeagueItem leagueItem = new LeagueItem();
          leagueItem.title = item.optString("itemTitle", "");
          leagueItem.logo = item.optString("itemLogo", "");
          leagueItem.id = item.optString("itemId", "");
          out.add(leagueItem);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return out;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Stores the inflated root for initViews, which runs from onViewCreated after this returns.
    rootView = inflater.inflate(R.layout.z, container, false);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes queued load and toast messages so none runs on a destroyed fragment.
    handler.removeCallbacksAndMessages(null);
  }

  public class LeagueAdapter extends RecyclerView.Adapter {
    public final int TYPE_ITEM = 0;
    public final int TYPE_LOADING = 1;

    public LeagueAdapter() {
    }

    /**
     * For example, 11 items plus a pending next page give 12 rows, and the footer sits at position
     * 11.
     */
    @Override
    public int getItemCount() {
      // One extra row for the loading footer while more pages exist
      return items.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int pos) {
      return pos < items.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      // Footer rows get their own layout and a holder with nothing to bind.
      if (viewType == TYPE_LOADING) {
        View view = LayoutInflater.from(context).inflate(R.layout.q0, parent, false);
        return new LoadingViewHolder(view);
      }
      View view = LayoutInflater.from(context).inflate(R.layout.w0, parent, false);
      return new LeagueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
      if (getItemViewType(pos) == TYPE_ITEM) {
        ((LeagueViewHolder) holder).bind(pos);
      }
    }

    public class LeagueViewHolder extends RecyclerView.ViewHolder {
      public final TextView titleView;
      public final YSNetImageView logoImage;
      public final TextView favoriteButton;
      /**
       * Written by bind and used by the row and button listeners and the callback to look up this
       * row's item.
       */
      public int position;
      /**
       * The row whose favorite button was tapped last; its request's answer is for this item.
       */
      public LeagueItem favoriteItem;

      public final FavoriteManager.FavoriteCallback favoriteListener = new FavoriteManager.FavoriteCallback() {
        @Override
        public void onResult(int code, String message) {
          // Success is code 0. Other codes have their message shown as a toast through handler.
          if (code == 0) {
            // Flips the item that was tapped; the button shows it only while this holder still
            // shows that item, since it may have been rebound before the answer came.
            LeagueItem item = favoriteItem;
            item.favorite = !item.favorite;
            if (items.get(position) == item) {
              applyFavoriteState(item.favorite);
            }
            // Marks in the shared AppConfig flag that a favorite was added or removed.
            AppConfig.favoritesChanged = true;
          } else {
            Message msg = new Message();
            msg.what = toastMessage;
            msg.obj = message;
            handler.sendMessage(msg);
          }
        }
      };

      public LeagueViewHolder(View view) {
        super(view);
        titleView = view.findViewById(R.id.N4);
        logoImage = view.findViewById(R.id.p0);
        favoriteButton = view.findViewById(R.id.W);
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Opens AIChatViewActivity with the relation type league and this league's id as
            // extras.
            LeagueItem item = items.get(position);
            Intent intent = new Intent(context, AIChatViewActivity.class);
            intent.putExtra("relationType", "league");
            intent.putExtra("relationId", item.id);
            startActivity(intent);
          }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Keeping the tapped item means the answer updates it even if this holder shows
            // another row by then.
            LeagueItem item = items.get(position);
            favoriteItem = item;
            // A followed row sends a remove, an unfollowed one an add.
            if (item.favorite) {
              FavoriteManager.getInstance().removeFavorite("league", item.id, favoriteListener);
            } else {
              FavoriteManager.getInstance().addFavorite("league", item.id, favoriteListener);
            }
          }
        });
      }

      /**
       * Records pos for the listeners, then shows the logo with a placeholder, the title and the
       * followed state.
       */
      public void bind(int pos) {
        position = pos;
        LeagueItem item = items.get(pos);
        logoImage.loadUrlWithPlaceholder(item.logo, R.drawable.p);
        titleView.setText(item.title);
        applyFavoriteState(item.favorite);
      }

      private void applyFavoriteState(boolean favorite) {
        if (favorite) {
          favoriteButton.setBackgroundResource(R.drawable.l);
          favoriteButton.setTextColor(context.getColor(R.color.h));
          favoriteButton.setText(R.string.m);
        } else {
          favoriteButton.setBackgroundResource(R.drawable.j);
          favoriteButton.setTextColor(context.getColor(R.color.k));
          favoriteButton.setText(R.string.l);
        }
      }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
      public LoadingViewHolder(View view) {
        super(view);
      }
    }
  }

  public static class LeagueItem {
    public String id = "";
    public String title = "";
    public String logo = "";
    /**
     * New items start as followed, so the first tap sends removeFavorite.
     */
    public boolean favorite = true;
  }
}
