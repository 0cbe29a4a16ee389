/*
 * Shows the user's wallet balance above a paged list of bills grouped under month headers.
 * onResume starts a page-1 bill load and a balance fetch on the network executor. Both report back
 * through uiHandler on the main thread, which swaps in the newly built row list, updates the
 * paging flags and refreshes the views. The adapter reads items and hasMore to draw month rows,
 * bill rows and an optional trailing loading row. Scrolling to the bottom requests the next page,
 * pull-to-refresh reloads page 1, and the loading flag lets only one page request run at a time.
 */
package com.bridevan.score.bet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridevan.score.R;
import com.bridevan.score.common.YSBaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sports.feed.Bill;
import app.base.AppInfo;
import app.net.ApiClient;
import app.net2.RequestParams;
import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.core.PreferenceStore;

/**
 * Wallet balance and the user's bills, grouped by month.
 */
public class WalletBillsActivity extends YSBaseActivity {

    /**
     * Message codes for uiHandler: a finished bill page arrives under MSG_PAGE_LOADED with the row
     * list in obj, and a finished balance fetch arrives under MSG_BALANCE_LOADED.
     */
    public final int MSG_PAGE_LOADED = 1;
    public final int MSG_BALANCE_LOADED = 2;
    public final int MSG_RESERVED = 3;

    public RelativeLayout loadingView;
    public RecyclerView recyclerView;
    public BillsAdapter adapter;
    public SwipeRefreshLayout refreshLayout;

    public TextView balanceText;

    /**
     * Set in loadBills and cleared only when MSG_PAGE_LOADED is handled, so a second page request
     * is ignored while one is in flight.
     */
    public boolean loading;
    /**
     * Holds the last page requested, set when the request starts rather than when it succeeds.
     */
    public int currentPage = 1;
    /**
     * Adds a loading row at the end of the list and allows the scroll listener to ask for the next
     * page.
     */
    public boolean hasMore;
    /**
     * Written on the network thread by loadBalance and read on the main thread once
     * MSG_BALANCE_LOADED arrives.
     */
    public int balance = 0;

    /**
     * Flat list of month headers and bills in display order; it is replaced as a whole, never
     * edited in place.
     */
    public ArrayList<ListItem> items = new ArrayList<>();

    /**
     * Bound to the main looper so that the results from network threads touch views only on the UI
     * thread.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAGE_LOADED: {
                    // The list built by the loader replaces the shown one here, right before the
                    // adapter is told.
                    items = (ArrayList<ListItem>) msg.obj;
                    loading = false;
                    // another page is expected only after a page with more than ten bills
                    hasMore = msg.arg1 > 10;
                    refreshLayout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // Only a page-1 result hides the full-screen loading view; later pages show
                    // progress through the list's own loading row.
                    if (currentPage < 2) {
                        if (loadingView.getVisibility() != View.GONE) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case MSG_BALANCE_LOADED: {
                    balanceText.setText(String.valueOf(balance));
                    break;
                }
            }
        }
    };

    private void initViews() {

        // The stored balance is shown at once and replaced when loadBalance finishes.
        balance = PreferenceStore.getInstance(this).getUserWalletBalance();

        loadingView = findViewById(R.id.e1);
        balanceText = findViewById(R.id.b4);
        balanceText.setText(String.valueOf(balance));

        recyclerView = findViewById(R.id.k2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BillsAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.X2);
        // Reloads from page 1; if a load is already running, loadBills returns and the spinner
        // stops when that load's result arrives.
        refreshLayout.setOnRefreshListener(() -> {
            loadBills(1);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false at the bottom of the list, and the idle check
                // waits until the scroll settles before fetching.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!hasMore || loading) {
                        return;
                    }
                    loadBills(currentPage + 1);
                }
            }
        });
    }

    public class BillsAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // For example, 12 rows with hasMore true give 13 positions, the last of which is the
            // loading row.
            return items.size() + (hasMore ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position < items.size()) {
                return items.get(position).viewType;
            }
            // Any position past the real rows can only be the trailing loading row.
            return ITEM_TYPE_LOADING;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // Loading rows have nothing to bind, so only bill and month rows are filled.
            if (viewType == ITEM_TYPE_BILL) {
                ((BillViewHolder) holder).bindBill(items.get(position).bill);
            } else if (viewType == ITEM_TYPE_MONTH) {
                ((MonthViewHolder) holder).bindMonth(items.get(position).month);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_BILL) {
                // Each view type has its own layout, and any type other than bill or month falls
                // back to the loading row.
                View v = LayoutInflater.from(WalletBillsActivity.this.getApplicationContext()).inflate(R.layout.D1, parent, false);
                return new BillViewHolder(v);
            } else if (viewType == ITEM_TYPE_MONTH) {
                View v = LayoutInflater.from(WalletBillsActivity.this.getApplicationContext()).inflate(R.layout.E1, parent, false);
                return new MonthViewHolder(v);
            } else {
                View v = LayoutInflater.from(WalletBillsActivity.this.getApplicationContext()).inflate(R.layout.q0, parent, false);
                return new LoadingViewHolder(v);
            }
        }
    }

    /**
     * One row of the list; both headers and bills carry their month so that the next page can
     * continue grouping from the last row.
     */
    public static class ListItem {
        public int viewType;
        public String month;
        public Bill bill;

        public ListItem(int viewType) {
            this.viewType = viewType;
            this.month = "";
        }
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {
        public TextView amountText;
        public TextView descriptionText;
        public TextView timeText;
        public TextView winBadge;

        public BillViewHolder(View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.a4);
            descriptionText = itemView.findViewById(R.id.m4);
            timeText = itemView.findViewById(R.id.v4);
            winBadge = itemView.findViewById(R.id.Y3);
        }

        public void bindBill(Bill bill) {
            // Only positive amounts get a plus sign: 50 shows "+50", -20 shows "-20", 0 shows "0".
            // Zero and negative amounts share the second color.
            amountText.setText((bill.amount > 0 ? "+" : "") + bill.amount);
            amountText.setTextColor(getApplicationContext().getColor(bill.amount > 0 ? R.color.k : R.color.n));
            descriptionText.setText(bill.description);
            timeText.setText(bill.displayTime);
            // The badge is shown only when isBetWin is exactly 1.
            winBadge.setVisibility(bill.isBetWin == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        public TextView monthText;

        public MonthViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.w4);
        }

        public void bindMonth(String month) {
            monthText.setText(month);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * If the response is empty, has no data object or throws, the previous balance is kept, yet
     * the message is still sent so the text is redrawn.
     */
    public final void loadBalance() {
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            try {
                // A null params argument means the request carries no query values.
                String result = ApiClient.getInstance().request(AppInfo.baseUrl + "/api/user/wallet", null);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject responseObj = new JSONObject(result);
                    JSONObject data = responseObj.optJSONObject("data");
                    if (data != null) {
                        balance = data.optInt("balance", 0);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                uiHandler.sendEmptyMessage(MSG_BALANCE_LOADED);
            }
        });
    }

    /**
     * Builds the new row list off the main thread and hands it to uiHandler; the result is applied
     * only there.
     */
    public final void loadBills(int page) {
        if (loading) {
            return;
        }
        // currentPage moves before the request, so a failed page 3 still leaves currentPage at 3.
        currentPage = page;
        loading = true;
        // The page is added to a copy of the list, so the list the adapter reads changes only on the
        // main thread.
        ArrayList<ListItem> rows = new ArrayList<>(items);
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            int billsCount = 0;
            try {
                RequestParams params = new RequestParams();
                params.put("page", "" + page);
                String result = ApiClient.getInstance().request(AppInfo.baseUrl + "/api/wallet_bills/group_by_month/my", params);
                if (!TextUtils.isEmpty(result)) {
                    JSONObject responseObj = new JSONObject(result);
                    if (responseObj.has("data")) {
                        JSONArray monthsArray = responseObj.optJSONArray("data");
                        // A page-1 load drops the copied rows so that refresh replaces the list,
                        // while later pages append to it. When the response has no data, nothing
                        // is cleared and the copy keeps the old rows.
                        if (page <= 1) {
                            rows.clear();
                        }
                        // Grouping continues from the last existing row: if page 1 ends with March
                        // bills and page 2 starts with March, no second March header is added.
                        String currentMonth = rows.isEmpty() ? "" : rows.get(rows.size() - 1).month;
                        // A missing data array counts as zero months, so no rows are added.
                        int count = monthsArray != null ? monthsArray.length() : 0;
                        for (int i = 0; i < count; i++) {
                            JSONObject monthObj = monthsArray.getJSONObject(i);
                            String month = monthObj.optString("month", "");
                            // a month header is added only when the month changes, also across pages
                            if (!currentMonth.equals(month)) {
                                currentMonth = month;
                                ListItem monthItem = new ListItem(ITEM_TYPE_MONTH);
                                monthItem.month = month;
                                rows.add(monthItem);
                            }
                            JSONArray billArray = monthObj.optJSONArray("bills");
                            int billCount = billArray != null ? billArray.length() : 0;
                            for (int j = 0; j < billCount; j++) {
                                JSONObject billObj = billArray.optJSONObject(j);
                                Bill bill = new Bill();
                                // Missing bill fields fall back to 0 or an empty string, so a
                                // sparse object still produces a row.
                                bill.amount = billObj.optInt("amount", 0);
                                bill.isBetWin = billObj.optInt("isBetWin", 0);
                                bill.description = billObj.optString("description", "");
                                bill.displayTime = billObj.optString("displayTime", "");

                                ListItem billItem = new ListItem(ITEM_TYPE_BILL);
                                billItem.month = month;
                                billItem.bill = bill;
                                rows.add(billItem);
                                // Counts bills only, not headers, and is sent as arg1 to decide
                                // hasMore.
                                billsCount++;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            } finally {
                // Sent in finally so a failed or empty response never leaves paging locked. A
                // failure counts zero bills, so hasMore turns false and scrolling stops asking for
                // more.
                uiHandler.obtainMessage(MSG_PAGE_LOADED, billsCount, 0, rows).sendToTarget();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads page 1 and the balance. The bill load is skipped if one is already
        // running.
        loadBills(1);
        loadBalance();
    }

    /**
     * Distinct view type codes read by the adapter; 3 marks the trailing loading row.
     */
    private static final int ITEM_TYPE_BILL = 2;
    private static final int ITEM_TYPE_MONTH = 1;
    private static final int ITEM_TYPE_LOADING = 3;
}
