/*
 * Builds the account tab as a RecyclerView list made of a profile header, a check-in card, a
 * titled menu and a trailing spacer, and keeps the header's wallet balance and gift-mall entry
 * current. setupViews fills the row list once and wires the adapter and swipe-to-refresh.
 * refreshData and onResume decide when to reload the profile, balance, check-in records and
 * operator data. Network results are written into fields, and a main-looper handler keyed by
 * message codes 3 and 4 copies them into header views that the profile holder registers on the
 * fragment.
 */
package com.bridevan.score.mine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.net.ApiClient;
import app.net.DeepLinkLauncher;

import cn.quademex.common.imageloader.YSNetImageView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.bridevan.score.R;
import com.bridevan.score.bet.WalletBetsActivity;
import com.bridevan.score.bet.WalletBillsActivity;
import com.bridevan.score.mine.account.LoginActivity;
import com.bridevan.score.mine.account.UserInfoActivity;
import com.bridevan.score.mine.favorite.FavoriteActivity;
import com.bridevan.score.settings.SettingsActivity;

import app.base.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.core.AppConfig;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.core.PreferenceStore;
import app.core.OperatorManager;

import base.BaseFragment;

import sports.feed.UserProfile;

public class MineFragment extends BaseFragment {

    public View rootView;
    private CheckInView checkInView;
    private SwipeRefreshLayout swipeRefresh;
    private MineAdapter adapter;

    /**
     * Codes 0 to 3 and checkInType serve as row types that pick a holder; feedbackType, rateType
     * and settingsType are only compared against a menu row's action, never against its type.
     */
    public final int menuType = 0;
    public final int sectionType = 1;
    public final int profileType = 2;
    public final int spacerType = 3;
    public final int checkInType = 5;
    public final int settingsType = 5;
    public final int feedbackType = 7;
    public final int rateType = 8;

    /**
     * Rows in display order, indexed by adapter position in every adapter method. setupViews fills
     * it only while it is empty.
     */
    private final ArrayList<MineItem> items = new ArrayList<>();
    /**
     * Today's date as a yyyyMMdd string, compared in onResume to detect that the day has changed.
     */
    public String lastCheckDate;
    public long lastRefreshTime = 0;
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public String lastLanguage;

    /**
     * Balance shown in the header, written on the network thread by fetchBalance and read on the
     * main thread by the handler and bind().
     */
    private int balance = 0;
    private String giftMallTitle = "";
    private String giftMallLink = "";
    private boolean isLoadingBalance = false;
    private UserProfile userInfo = null;
    /**
     * These three views are set by the ProfileViewHolder constructor so the handler can update
     * them without a rebind; until the header is created they are null, hence the null checks in
     * the handler.
     */
    private TextView balanceView;
    private ViewGroup giftMallContainer;
    private TextView giftMallTitleView;

    /**
     * Stores the profile and rebinds every row, so the header picks up the new name and avatar.
     */
    private final UserManager.UserInfoCallback userInfoListener = new UserManager.UserInfoCallback() {
        @Override
        public void onUserInfoLoaded(UserProfile info) {
            userInfo = info;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Each time the check-in card calls back, the wallet balance is fetched again.
     */
    private final CheckInView.CheckInListener checkInListener = () -> {
        fetchBalance();
    };

    /**
     * Created in a field initializer because activity-result launchers must be registered before
     * the fragment starts. Only a RESULT_OK from the user-info screen reloads the profile.
     */
    private final ActivityResultLauncher<Intent> userInfoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    UserManager.getInstance(getContext()).requestUserInfo(userInfoListener);
                }
            }
    );

    public final OperatorManager.OperatorCallback giftMallListener = new OperatorManager.OperatorCallback() {
        @Override
        public void onLoaded(JSONObject response) {
            // A null response keeps the previous title and link and posts nothing.
            if (response == null) {
                return;
            }

            try {
                JSONObject giftMall = response.optJSONObject("gift_mall");
                // With no "gift_mall" object both fields are cleared, so message 3 hides the
                // entry.
                if (giftMall != null) {
                    giftMallTitle = giftMall.optString("title", "");
                    giftMallLink = giftMall.optString("link", "");
                } else {
                    giftMallTitle = "";
                    giftMallLink = "";
                }
                // Message 3 hands the view update to the main-looper handler.
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
    };

    /**
     * Reads the wallet balance on the network executor, caches it in prefs when it changes, and
     * always ends by posting MSG_BALANCE_LOADED.
     */
    private void fetchBalance() {
        // Skipped when logged out or while a fetch is flagged as running; in those cases no
        // message is posted from here.
        if (!AppConfig.loggedIn || isLoadingBalance) {
            return;
        }

        isLoadingBalance = true;
        AppExecutors.getInstance().networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Starting from the current value means a failed request keeps it. A "data" object
                // without "balance" yields 0, and that 0 is then stored.
                int newBalance = balance;
                try {
                    String response = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/wallet", null);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            newBalance = data.optInt("balance", 0);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                } finally {
                    isLoadingBalance = false;
                    // This runs on the executor thread. The finally block clears the loading flag
                    // and posts message 4 even when the request or parsing fails. That stops the
                    // swipe spinner, and a later refresh is allowed again. A failed call leaves
                    // newBalance at the balance shown, so nothing is stored.
                    if (newBalance != balance) {
                        balance = newBalance;
                        // Persisted so setupViews can show the last known balance before a new
                        // fetch returns.
                        PreferenceStore.getInstance(context).setUserWalletBalance(balance);
                    }
                    handler.sendEmptyMessage(MSG_BALANCE_LOADED);
                }
            }
        });
    }

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message 4 ends a swipe refresh and shows the balance.
            if (msg.what == MSG_BALANCE_LOADED) {
                swipeRefresh.setRefreshing(false);
                if (balanceView != null) {
                    balanceView.setText(String.valueOf(balance));
                }
            } else if (msg.what == 3 && giftMallContainer != null & giftMallTitleView != null) {
                if (TextUtils.isEmpty(giftMallTitle)) {
                    // INVISIBLE rather than GONE, so the entry keeps its space in the header
                    // layout.
                    if (giftMallContainer.getVisibility() != View.INVISIBLE) {
                        giftMallContainer.setVisibility(View.INVISIBLE);
                    }
                } else {
                    giftMallTitleView.setText(giftMallTitle);
                    if (giftMallContainer.getVisibility() != View.VISIBLE) {
                        giftMallContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Called from onViewCreated once the layout exists. It records the refresh time and date that
     * onResume compares against, builds the rows, and attaches a new adapter.
     */
    private void setupViews() {
        // 初始化刷新时间
        lastRefreshTime = System.currentTimeMillis();
        lastCheckDate = dateFormat.format(new Date());

        // Filling only an empty list keeps rows from doubling when the view is rebuilt while the
        // fragment instance survives. The gift-mall load also runs only on that first fill.
        if (items.isEmpty()) {
            items.add(new MineItem(profileType, "", 0));
            items.add(new MineItem(checkInType, "", 0));

            items.add(new MineItem(sectionType, context.getString(R.string.mine_section_title), 0));
            items.add(new MineItem(menuType, context.getString(R.string.feedback), feedbackType));
            items.add(new MineItem(menuType, context.getString(R.string.rate_us), rateType));
            items.add(new MineItem(menuType, context.getString(R.string.settings), settingsType));

            items.add(new MineItem(spacerType, "", 0));
            OperatorManager.getInstance().loadOperator(giftMallListener);
        }

        // Saved so onResume can tell that the app language changed while the tab was away.
        lastLanguage = AppInfo.language;
        // The cached profile and balance show at once, while a fresh profile is requested.
        if (AppConfig.loggedIn) {
            userInfo = UserManager.getInstance(context).loadUserInfo();
            UserManager.getInstance(context).requestUserInfo(userInfoListener);
            balance = PreferenceStore.getInstance(context).getUserWalletBalance();
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each new view gets a new adapter, so every row is rebound from the current fields.
        adapter = new MineAdapter();
        recyclerView.setAdapter(adapter);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(() -> refreshData());
    }

    /**
     * Reloads the profile, balance, check-in records and gift-mall data; it runs from a swipe and
     * from onResume.
     */
    public void refreshData() {
        try {
            // While a balance fetch is in flight the whole refresh is skipped; that fetch still
            // posts message 4, which stops any spinner the swipe started.
            if (isLoadingBalance) {
                return;
            }

            if (AppConfig.loggedIn) {
                // Message 4, posted after fetchBalance, is what stops the spinner. Logged out,
                // nothing is fetched, so it stops at once.
                swipeRefresh.setRefreshing(true);
                UserManager.getInstance(context).requestUserInfo(userInfoListener);
                fetchBalance();
            } else {
                swipeRefresh.setRefreshing(false);
            }

            // The check-in view exists only after its row holder is created, so it may still be
            // null here.
            if (checkInView != null) {
                checkInView.loadRecords(false);
            }

            OperatorManager.getInstance().loadOperator(giftMallListener);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Opens the given screen with a "position" extra of 0 when logged in; otherwise it sends the
     * user to login instead.
     */
    public void openActivity(Class activityClass) {
        Intent intent = null;
        if (AppConfig.loggedIn) {
            intent = new Intent(context, activityClass);
            intent.putExtra("position", 0);
        } else {
            intent = new Intent(context, LoginActivity.class);
        }
        context.startActivity(intent);
    }

    /**
     * Decides between a full refresh and a balance-only fetch each time the tab becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A login made from this tab (its login paths start LoginActivity without a result) shows
        // in the header on return.
        boolean needsRefresh = AppConfig.loggedIn && userInfo == null;

        // After a language change the profile is re-requested so it comes back in the new
        // language, and the rows are refreshed.
        if (!lastLanguage.equals(AppInfo.language)) {
            lastLanguage = AppInfo.language;
            needsRefresh = true;

            if (AppConfig.loggedIn) {
                UserManager.getInstance(getContext()).requestUserInfo(userInfoListener);
            } else {
                // Logged out, the header is reset to its empty state at once.
                balance = 0;
                userInfo = null;
                adapter.notifyDataSetChanged();
            }
        }

        // 10 min
        long currentTime = System.currentTimeMillis();
        // 10 * 60 * 1000 = 600000 ms. A resume 11 minutes later on the same day only moves
        // lastRefreshTime, but one after the date rolls over also forces a refresh. Math.abs also
        // catches a clock set backwards by more than 10 minutes.
        if (Math.abs(currentTime - lastRefreshTime) > 10 * 60 * 1000) {
            lastRefreshTime = currentTime;
            String currentDate = dateFormat.format(new Date());
            if (!currentDate.equals(lastCheckDate)) {
                lastCheckDate = currentDate;
                needsRefresh = true;
            }
        }

        // Without any trigger only the balance is fetched, and fetchBalance itself returns early
        // when logged out or busy.
        if (needsRefresh) {
            refreshData();
        } else {
            fetchBalance();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView was inflated in onCreateView, so setupViews can look up the list and swipe
        // layout.
        setupViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return rootView;
    }

    /**
     * Shows the in-app review flow from the Play Core review library, and falls back to the store
     * page when the request fails or the flow ends within a second.
     */
    public void requestReview() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Nothing runs if the fragment has no activity, since launchReviewFlow needs one.
        ReviewManager manager = ReviewManagerFactory.create(context);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                openPlayStore();
                return;
            }

            ReviewInfo reviewInfo = task.getResult();
            // Taken just before launching, so the difference below measures only the flow itself.
            long startTime = System.currentTimeMillis();
            manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(result -> {
                long endTime = System.currentTimeMillis();
                // A flow that finishes within a second falls back to the store page
                if (endTime - startTime < 1000) {
                    openPlayStore();
                }
            });
        });
    }

    /**
     * Opens the app's store listing through the market: scheme, limited to the store app's
     * package; if no activity handles that, it opens the web listing instead.
     */
    public final void openPlayStore() {
        String packageName = context.getPackageName();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName));
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        }
    }

    /**
     * One list row. type picks the holder, title is the shown text, and action is the menu code
     * read by menu rows; other rows pass 0.
     */
    public static class MineItem {

        public int type;
        public String title;
        public int action;

        public MineItem(int type, String title, int action) {
            this.type = type;
            this.title = title;
            this.action = action;
        }
    }

    /**
     * Handler code posted after every balance fetch; the gift-mall update uses code 3.
     */
    private static final int MSG_BALANCE_LOADED = 4;

    /**
     * Maps each row's type to a holder. Holders read shared fragment state directly (items,
     * userInfo, balance and the gift-mall fields) rather than keeping copies.
     */
    public class MineAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type not matched below, including menuType 0, gets the menu holder.
            if (viewType == profileType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_profile, parent, false);
                return new ProfileViewHolder(view);
            } else if (viewType == checkInType) {
                CheckInView checkInView = new CheckInView(getContext());
                return new CheckInViewHolder(checkInView);
            } else if (viewType == sectionType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_title, parent, false);
                return new TitleViewHolder(view);
            } else if (viewType == spacerType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_spacer, parent, false);
                return new SpacerViewHolder(view);
            } else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_menu, parent, false);
                return new MenuViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is read back from items, so the cast below always matches the holder built
            // for that type in onCreateViewHolder.
            int type = getItemViewType(position);
            if (type == profileType) {
                ((ProfileViewHolder) holder).bind();
            } else if (type == checkInType) {
                ((CheckInViewHolder) holder).bind();
            } else if (type == sectionType) {
                ((TitleViewHolder) holder).bind(position);
            } else if (type == spacerType) {
                // 空白行无需绑定数据
            } else {
                ((MenuViewHolder) holder).bind(position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {

            public final TextView titleText;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.title);
            }

            public void bind(int position) {
                MineItem item = items.get(position);
                titleText.setText(item.title);
            }
        }

        /**
         * Keeps the last bound position in a field, because the click listener is set once in the
         * constructor and must read whichever row the holder currently shows.
         */
        public class MenuViewHolder extends RecyclerView.ViewHolder {

            public final TextView labelText;
            public int position;

            public MenuViewHolder(View itemView) {
                super(itemView);
                labelText = itemView.findViewById(R.id.title);

                itemView.setOnClickListener(v -> {
                    MineItem item = items.get(position);

                    // Only the action code is checked here, so a menu row with no matching action
                    // does nothing when tapped.
                    if (item.action == rateType) {
                        requestReview();
                    } else if (item.action == feedbackType) {
                        // SENDTO with a bare mailto: URI limits the chooser to mail apps, and the
                        // address, subject with the app version, and empty body travel as extras.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        String[] to = {"hi@matchcenter.example"};
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_EMAIL, to);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "MatchCenter " + AppInfo.versionName + " Feedback");
                        intent.putExtra(Intent.EXTRA_TEXT, "");

                        try {
                            // If no mail app is installed the ActivityNotFoundException is caught
                            // and the tap does nothing.
                            startActivity(Intent.createChooser(intent, "Select Mail App"));
                        } catch (ActivityNotFoundException anfe) {

                        }

                    } else if (item.action == settingsType) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        context.startActivity(intent);
                    }
                });
            }

            public void bind(int position) {
                this.position = position;
                MineItem item = items.get(position);
                labelText.setText(item.title);
            }
        }

        /**
         * Hands its view to the fragment's checkInView field and listener, so refreshData can
         * reload records and check-ins trigger a balance fetch; bind() has nothing to set.
         */
        public class CheckInViewHolder extends RecyclerView.ViewHolder {

            public CheckInViewHolder(View itemView) {
                super(itemView);
                checkInView = (CheckInView) itemView;
                checkInView.setCheckInViewListener(checkInListener);
            }

            public void bind() {
            }
        }

        /**
         * The constructor registers the balance and gift-mall views on fragment fields for the
         * handler, and sets up all header taps.
         */
        public class ProfileViewHolder extends RecyclerView.ViewHolder {

            public final YSNetImageView avatarImage;
            public final TextView nameText;
            public final TextView loginButton;
            public final TextView balanceText;
            public final LinearLayout giftMallLayout;
            public final TextView giftMallTitleText;

            public ProfileViewHolder(View itemView) {
                super(itemView);

                avatarImage = itemView.findViewById(R.id.avatar);
                nameText = itemView.findViewById(R.id.name);
                loginButton = itemView.findViewById(R.id.login);
                RelativeLayout balanceLayout = itemView.findViewById(R.id.balance_layout);
                balanceText = itemView.findViewById(R.id.balance);
                giftMallLayout = itemView.findViewById(R.id.gift_mall_layout);
                giftMallTitleText = itemView.findViewById(R.id.gift_mall_title);

                giftMallTitleView = giftMallTitleText;
                balanceView = balanceText;
                giftMallContainer = giftMallLayout;

                // Login always opens directly, without a result, and onResume's null-profile check
                // picks up the login on return.
                loginButton.setOnClickListener(v -> {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                });

                // Logged out, the avatar leads to login; logged in, the user-info screen opens
                // through the launcher so a RESULT_OK can reload the profile.
                avatarImage.setOnClickListener(v -> {
                    if (!AppConfig.loggedIn) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, UserInfoActivity.class);
                        userInfoLauncher.launch(intent);
                    }
                });

                balanceLayout.setOnClickListener(v -> {
                    openActivity(WalletBillsActivity.class);
                });

                // With an empty link the tap is ignored, even while the entry is visible.
                giftMallLayout.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(giftMallLink)) {
                        DeepLinkLauncher.openLink(getContext(), giftMallLink);
                    }
                });

                View viewFavorites = itemView.findViewById(R.id.favorites_layout);
                viewFavorites.setOnClickListener(v -> {
                    openActivity(FavoriteActivity.class);
                });

                View viewWalletBets = itemView.findViewById(R.id.bets_layout);
                viewWalletBets.setOnClickListener(v -> {
                    openActivity(WalletBetsActivity.class);
                });
            }

            /**
             * Without a profile, the default avatar and the not-logged-in label are shown. The
             * balance and gift-mall state mirror what handler messages 4 and 3 apply.
             */
            public void bind() {
                if (userInfo != null) {
                    if (TextUtils.isEmpty(userInfo.userIcon)) {
                        avatarImage.setImageResource(R.drawable.default_avatar);
                    } else {
                        // The default avatar is also the placeholder while the URL loads.
                        avatarImage.loadUrlWithPlaceholder(userInfo.userIcon, R.drawable.default_avatar);
                    }
                    nameText.setText(userInfo.userName);
                } else {
                    avatarImage.setImageResource(R.drawable.default_avatar);
                    nameText.setText(getString(R.string.not_logged_in));
                }

                balanceText.setText(String.valueOf(balance));

                if (TextUtils.isEmpty(giftMallTitle)) {
                    if (giftMallLayout.getVisibility() != View.INVISIBLE) {
                        giftMallLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    giftMallTitleText.setText(giftMallTitle);
                    if (giftMallLayout.getVisibility() != View.VISIBLE) {
                        giftMallLayout.setVisibility(View.VISIBLE);
                    }
                }

                // Login visibility follows the global login flag, not whether a profile has loaded
                // yet.
                if (AppConfig.loggedIn) {
                    if (loginButton.getVisibility() != View.GONE) {
                        loginButton.setVisibility(View.GONE);
                    }
                } else {
                    if (loginButton.getVisibility() != View.VISIBLE) {
                        loginButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Empty row after the menu; the layout gives it its look, and onBindViewHolder sets
         * nothing on it.
         */
        public class SpacerViewHolder extends RecyclerView.ViewHolder {

            public SpacerViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
