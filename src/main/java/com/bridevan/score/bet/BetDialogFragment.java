/*
 * Shows a bottom-sheet bet slip where the user picks one priced option, sets a stake and confirms,
 * and the choice is handed to a PlaceBetListener. Options come from a BetData either as a flat
 * two-column list (AI mode) or as a grid of column headers, row titles and option cells (custom
 * mode), and switchMode swaps adapter and layout manager on one RecyclerView. The stake lives in
 * the shared amount field, written by the seek bar, the text box, the plus/minus buttons and
 * background hold loops; seek bar progress changes recompute the payout text. The balance is first
 * shown from the cached preference, then refreshed over the network and posted to the main thread
 * through uiHandler. setBetSelection must come before the first bindBetData so the adapters pick
 * the right initial cell, and bindBetData needs the views that onCreateView finds.
 */
package com.bridevan.score.bet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridevan.score.R;

import app.net.ApiClient;

import app.base.AppInfo;

import app.core.AppExecutors;
import app.core.ErrorLogger;
import app.core.PreferenceStore;

import sports.feed.BetColumn;
import sports.feed.BetData;
import sports.feed.BetOption;
import sports.feed.BetRow;

import org.json.JSONObject;

public class BetDialogFragment extends BottomSheetDialogFragment {
    /**
     * View-type codes returned by CustomOptionAdapter.getItemViewType and switched on in its
     * onCreateViewHolder.
     */
    public static int TYPE_HEADER = 1;
    public static int TYPE_SECTION = 2;
    public static int TYPE_ITEM = 3;
    public TextView balanceText;
    /**
     * Replaced by the cached value in onViewCreated and by the network value in loadBalance; it is
     * also the seek bar maximum and the upper clamp for amount.
     */
    public int balance = 10;
    /**
     * Volatile because the long-press loop reads it on an executor thread while the touch listener
     * clears it on the main thread.
     */
    public volatile boolean minusHeld = false;
    public EditText amountEdit;
    public BetData betData = null;
    /**
     * "AI" selects the flat option list; any other value, including the empty default, shows the
     * custom grid.
     */
    public String mode = "";
    public String marketKey = "";
    public String outcomeName = "";
    public RecyclerView.Adapter customAdapter;
    public RecyclerView.Adapter aiAdapter;
    public PlaceBetListener listener = null;
    /**
     * Volatile because the hold loops change it off the main thread; uiHandler message 1 then
     * copies it into the seek bar.
     */
    public volatile int amount = 10;
    public final int minAmount = 10;
    public TextView payoutText;
    public SeekBar amountSeekBar;
    /**
     * Starts as an empty option so the seek bar listener has a price to format before any data is
     * bound; switchMode can later set it to null.
     */
    public BetOption currentOption = new BetOption();
    public AppCompatButton confirmButton;
    public RecyclerView optionList;
    public GridLayoutManager customLayoutManager;
    public GridLayoutManager aiLayoutManager;
    public RadioButton aiRadio;
    public RadioButton customRadio;
    public View loadingView;
    public volatile boolean plusHeld = false;


    /**
     * Holds one option cell of the custom grid.
     */
    public static class CustomOptionHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView titleText;
        public TextView valueText;

        public CustomOptionHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.D4);
            valueText = view.findViewById(R.id.Q3);
            rootLayout = view.findViewById(R.id.d1);
        }

        /**
         * A null option gives a blank cell with the plain background, which is how empty grid
         * positions are drawn.
         */
        public void bind(BetOption betOption) {
            if (betOption == null) {
                rootLayout.setBackgroundResource(R.color.b);
                titleText.setText("");
                valueText.setText("");
                return;
            }
            // An empty displayPoint hides the title so only the price shows; a non-empty one makes
            // it visible again, which matters when the view is recycled.
            if ("".equals(betOption.displayPoint)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(betOption.displayPoint);
                titleText.setVisibility(View.VISIBLE);
            }
            valueText.setText(betOption.displayPrice);
        }
    }

    /**
     * Holds one cell of the grid's header row; position 0 binds null and stays blank as the
     * corner.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public HeaderHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.D4);
        }

        public void bind(BetColumn betColumn) {
            if (betColumn == null) {
                titleText.setText("");
            } else {
                titleText.setText(betColumn.text);
            }
        }
    }

    /**
     * Holds the row title at the start of each grid row, with an optional logo.
     */
    public static class SectionHolder extends RecyclerView.ViewHolder {
        public YSNetImageView iconImage;
        public TextView titleText;

        public SectionHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.D4);
            iconImage = view.findViewById(R.id.y0);
        }

        public void bind(BetRow betRow) {
            if (betRow == null) {
                titleText.setText("");
                return;
            }
            titleText.setText(betRow.name);
            // The logo is loaded only when the URL is non-empty, otherwise the icon is removed
            // from the layout.
            if (!TextUtils.isEmpty(betRow.logo)) {
                iconImage.setVisibility(View.VISIBLE);
                iconImage.loadUrlWithPlaceholder(betRow.logo, R.drawable.q);
            } else {
                iconImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one option of the AI list, showing its title and price.
     */
    public static class AiOptionHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public TextView titleText;
        public TextView valueText;

        public AiOptionHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.D4);
            valueText = view.findViewById(R.id.Q3);
            rootLayout = view.findViewById(R.id.d1);
        }

        public void bind(BetOption betOption) {
            if (betOption == null) {
                rootLayout.setBackgroundResource(R.color.b);
                titleText.setText("");
                valueText.setText("");
            } else {
                titleText.setText(betOption.title);
                valueText.setText(betOption.displayPrice);
            }
        }
    }

    /**
     * Lists betData.options directly, one cell per option, in a two-span grid set up by
     * bindBetData.
     */
    public class AiOptionAdapter extends RecyclerView.Adapter {
        public BetDialogFragment.OptionSelectListener listener;
        /**
         * Index into betData.options; it is also the position drawn with the selected background.
         */
        public int selectedIndex = 0;

        public AiOptionAdapter(BetDialogFragment.OptionSelectListener onOptionSelectListener) {
            // If several AI options share marketKey the last one wins; with no match the first
            // option stays selected.
            for (int i = 0; i < betData.options.size(); i++) {
                if (marketKey.equals(betData.options.get(i).marketKey)) {
                    selectedIndex = i;
                }
            }
            listener = onOptionSelectListener;
        }

        public BetOption getSelectedOption() {
            // Returns null when betData.options is empty, because index 0 is then out of range.
            if (selectedIndex < betData.options.size()) {
                return betData.options.get(selectedIndex);
            }
            return null;
        }

        /**
         * Clicking the already selected option does nothing; otherwise every cell is redrawn and
         * the listener gets the new option.
         */
        public void select(int i) {
            if (selectedIndex != i) {
                selectedIndex = i;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onOptionSelected(betData.options.get(i));
                }
            }
        }

        @Override
        public int getItemCount() {
            return betData.options.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            final BetOption betOption = betData.options.get(i);
            BetDialogFragment.AiOptionHolder aiOptionHolder = (BetDialogFragment.AiOptionHolder) holder;
            // Drawable d marks the selected cell and c the others, so a rebind after select moves
            // the highlight.
            aiOptionHolder.rootLayout.setBackgroundResource(i == selectedIndex ? R.drawable.d : R.drawable.c);
            aiOptionHolder.itemView.setOnClickListener(view -> select(i));
            aiOptionHolder.bind(betOption);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated without a parent, so the layout's root parameters aren't applied by the
            // inflater.
            return new BetDialogFragment.AiOptionHolder(LayoutInflater.from(BetDialogFragment.this.getContext()).inflate(R.layout.n1, null));
        }
    }

    // Grid position = (row + 1) * (columns + 1) + (column + 1); the first row holds
    // the column headers and the first column the row titles.
    public class CustomOptionAdapter extends RecyclerView.Adapter {
        public BetDialogFragment.OptionSelectListener listener;
        public int selectedIndex = 0;

        /**
         * Both searches end one past the matching index, which turns a list index into a grid row
         * or column since the header row and title column take slot 0.
         */
        public CustomOptionAdapter(BetDialogFragment.OptionSelectListener onOptionSelectListener) {
            int column = 1;
            while (true) {
                // The search starts at column 1, so the first entry of columns is never compared
                // with marketKey.
                if (column >= betData.columns.size()) {
                    column = 1;
                    break;
                } else if (marketKey.equals(betData.columns.get(column).key)) {
                    column++;
                    break;
                } else {
                    column++;
                }
            }
            // A row is a hit when its entry for marketKey has the selection equal to outcomeName;
            // with no hit row 1, the first data row, is used.
            int row = 0;
            while (true) {
                if (row >= betData.rows.size()) {
                    row = 1;
                    break;
                }
                // Rows are matched by marketKey in the row's entries map plus an equal outcome name,
                // not by the column key found above.
                BetOption betOption = betData.rows.get(row).entries.get(marketKey);
                if (betOption != null && outcomeName.equals(betOption.selection)) {
                    row++;
                    break;
                }
                row++;
            }
            // With 3 columns, a match at column index 2 (column 3) and row index 0 (row 1) gives 4
            // * 1 + 3 = 7.
            selectedIndex = ((betData.columns.size() + 1) * row) + column;
            listener = onOptionSelectListener;
        }

        /**
         * Reverses the position formula: for 3 columns, 7 / 4 = 1 and 7 % 4 = 3, so row index 0
         * and column index 2.
         */
        public BetOption getSelectedOption() {
            int row = selectedIndex / (betData.columns.size() + 1);
            int column = selectedIndex % (betData.columns.size() + 1);
            int rowIndex = row - 1;
            // Returns null when the position is past the last row or column, or when that row has
            // no entry under the column's key.
            if (rowIndex < betData.rows.size()) {
                int columnIndex = column - 1;
                if (columnIndex < betData.columns.size()) {
                    return betData.rows.get(rowIndex).entries.get(betData.columns.get(columnIndex).key);
                }
            }
            return null;
        }

        /**
         * A click on a cell whose row has no entry for that column's key leaves the selection and
         * currentOption unchanged.
         */
        public void select(int i) {
            if (selectedIndex != i) {
                notifyDataSetChanged();
                int row = i / (betData.columns.size() + 1);
                int column = i % (betData.columns.size() + 1);
                BetOption betOption = betData.rows.get(row - 1).entries.get(betData.columns.get(column - 1).key);
                if (betOption != null) {
                    selectedIndex = i;
                    if (listener != null) {
                        listener.onOptionSelected(betOption);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for headers and one extra column for row titles: 3 columns and 2 rows
            // give 4 * 3 = 12 positions.
            return (betData.columns.size() + 1) * (betData.rows.size() + 1);
        }


        @Override
        public int getItemViewType(int i) {
            // With 3 columns, positions 0 to 3 are headers, 4 and 8 are row titles, and 5 to 7 and
            // 9 to 11 are option cells.
            if (i < betData.columns.size() + 1) {
                return BetDialogFragment.TYPE_HEADER;
            }
            return i % (betData.columns.size() + 1) == 0 ? BetDialogFragment.TYPE_SECTION : BetDialogFragment.TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
            if (i < betData.columns.size() + 1) {
                BetDialogFragment.HeaderHolder headerHolder = (BetDialogFragment.HeaderHolder) holder;
                // Position 0 is the corner above the row titles, so it binds no column.
                if (i <= 0) {
                    headerHolder.bind(null);
                    return;
                }
                headerHolder.bind(betData.columns.get(i - 1));
                return;
            }

            // Positions that are a multiple of columns + 1 start a row; the quotient minus one is
            // the row index.
            if (i % (betData.columns.size() + 1) == 0) {
                int row = i / (betData.columns.size() + 1);
                ((BetDialogFragment.SectionHolder) holder).bind(betData.rows.get(row - 1));
                return;
            }

            // Same decoding as getSelectedOption; the cell may bind null when the row lacks this
            // column's key.
            int row = i / (betData.columns.size() + 1);
            int column = i % (betData.columns.size() + 1);
            BetOption betOption = betData.rows.get(row - 1).entries.get(betData.columns.get(column - 1).key);
            BetDialogFragment.CustomOptionHolder customOptionHolder = (BetDialogFragment.CustomOptionHolder) holder;
            customOptionHolder.rootLayout.setBackgroundResource(i == selectedIndex ? R.drawable.d : R.drawable.c);
            customOptionHolder.itemView.setOnClickListener(view -> select(i));
            customOptionHolder.bind(betOption);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The view type decides the layout, so each holder cast in onBindViewHolder matches
            // the position's type.
            if (viewType == BetDialogFragment.TYPE_HEADER) {
                return new BetDialogFragment.HeaderHolder(LayoutInflater.from(BetDialogFragment.this.getContext()).inflate(R.layout.o1, viewGroup, false));
            }
            if (viewType == BetDialogFragment.TYPE_SECTION) {
                return new BetDialogFragment.SectionHolder(LayoutInflater.from(BetDialogFragment.this.getContext()).inflate(R.layout.q1, viewGroup, false));
            }
            return new BetDialogFragment.CustomOptionHolder(LayoutInflater.from(BetDialogFragment.this.getContext()).inflate(R.layout.p1, viewGroup, false));
        }
    }

    // With American odds the value is first turned into a decimal multiplier.
    public final String formatPayout(double odds, int stake) {
        // American odds: +150 on a stake of 100 gives 100 * (1.5 + 1) = 250, and -200 gives 100 *
        // (1 + 100 / 200) = 150. Decimal odds are just multiplied: 1.85 * 100 = 185.
        if (AppInfo.oddsFormat.equals(AppInfo.americanOddsFormat)) {
            if (odds > 0.0d) {
                odds = stake * (((((float) odds) / 100.0f) + 1.0f));
            } else {
                odds = stake * (1.0f - (100.0f / ((float) odds)));
            }
        } else {
            odds *= stake;
        }
        // The payout is floored to whole units, so 1.85 * 15 = 27.75 shows as 27.
        return String.valueOf((int) Math.floor(odds));
    }

    /**
     * Fetches the wallet on the network executor and always reports back through uiHandler message
     * 2, whose arg1 is the new balance.
     */
    public final void loadBalance() {
        AppExecutors.getInstance().networkExecutor.execute(() -> {
            int walletBalance = 0;
            try {
                try {
                    String response = ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/wallet", null);
                    // An empty response or one without a data object leaves the balance at 0.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject data = new JSONObject(response).optJSONObject("data");
                        if (data != null) {
                            walletBalance = data.optInt("balance", 0);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    // Any exception is logged and reported as a balance of 0, which setBalance
                    // then treats as below the minimum stake.
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = 0;
                    uiHandler.sendMessage(message);
                    return;
                }
            } catch (Throwable th) {
                // Throwables that are not exceptions still post a 0 balance before being rethrown.
                Message failedMessage = new Message();
                failedMessage.what = 2;
                failedMessage.arg1 = 0;
                uiHandler.sendMessage(failedMessage);
                throw th;
            }
            // Posting through the handler keeps setBalance, which touches views, on the main
            // thread.
            Message balanceMessage = new Message();
            balanceMessage.what = 2;
            balanceMessage.arg1 = walletBalance;
            uiHandler.sendMessage(balanceMessage);
        });
    }

    /**
     * Only stores the values; they take effect when bindBetData builds the adapters and when
     * switchMode reads mode.
     */
    public void setBetSelection(String mode, String marketKey, String outcomeName) {
        this.mode = mode;
        this.marketKey = marketKey;
        this.outcomeName = outcomeName;
    }

    /**
     * Without force an unchanged balance skips all view updates; onViewCreated forces it so the
     * button state is set even when the cached value equals the default of 10.
     */
    public void setBalance(int newBalance, boolean force) {
        if (force || balance != newBalance) {
            balance = newBalance;
            balanceText.setText(String.valueOf(newBalance));
            amountSeekBar.setMax(balance);
            // A balance under minAmount disables the confirm button and swaps its text and colour;
            // otherwise the normal text, black colour and enabled state are restored.
            if (balance < minAmount) {
                confirmButton.setText(R.string.o);
                Context context = getContext();
                if (context != null) {
                    confirmButton.setTextColor(context.getColor(R.color.g));
                }
                confirmButton.setEnabled(false);
                return;
            }
            confirmButton.setText(R.string.z);
            confirmButton.setTextColor(Color.BLACK);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Needs the views from onCreateView; the stake resets to the minimum, or to the balance when
     * that is smaller.
     */
    public void bindBetData(BetData betData) {
        amount = Math.min(minAmount, balance);
        amountSeekBar.setProgress(amount);
        this.betData = betData;
        // Adapters are built only once, so their selected index is taken from marketKey and
        // outcomeName as they stand on the first bind; later calls to setBetSelection don't move
        // it.
        if (aiAdapter == null) {
            aiAdapter = new AiOptionAdapter(optionListener);
        }
        if (customAdapter == null) {
            customAdapter = new CustomOptionAdapter(optionListener);
        }
        // One span per column plus one for the row titles, so each grid row fills exactly one line
        // of the layout.
        customLayoutManager = new GridLayoutManager(getContext(), betData.columns.size() + 1);
        aiLayoutManager = new GridLayoutManager(getContext(), 2);
        switchMode(mode);
        // The loading cover fades out over 200 ms and is then made invisible so it no longer
        // draws.
        loadingView.animate().alpha(0.0f).setDuration(200L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                loadingView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setListener(PlaceBetListener placeBetListener) {
        listener = placeBetListener;
    }


    /**
     * Runs on the main looper so background loops can update views through messages: 1 copies
     * amount into the seek bar, 2 applies the balance in arg1.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int what = message.what;
            if (what != 1) {
                if (what != 2) {
                    return;
                }
                setBalance(message.arg1, false);
            } else {
                amountSeekBar.setProgress(amount);
            }
        }
    };

    /**
     * Also syncs the radio buttons, so it can be called both from the radio group and from
     * bindBetData.
     */
    public final void switchMode(String mode) {
        this.mode = mode;
        if ("AI".equals(mode)) {
            aiRadio.setChecked(true);
        } else {
            customRadio.setChecked(true);
        }
        // Before data is bound only the radios and mode change; the list stays empty.
        if (betData == null) {
            return;
        }
        if ("AI".equals(this.mode)) {
            optionList.setLayoutManager(aiLayoutManager);
            optionList.setAdapter(aiAdapter);
            // currentOption may become null here when the adapter has no valid selection, and the
            // payout text is then left as it was.
            currentOption = ((AiOptionAdapter) aiAdapter).getSelectedOption();
            if (currentOption != null) {
                payoutText.setText(formatPayout(currentOption.price, amount));
            }
            aiAdapter.notifyDataSetChanged();
            return;
        }
        optionList.setLayoutManager(customLayoutManager);
        optionList.setAdapter(customAdapter);
        currentOption = ((CustomOptionAdapter) customAdapter).getSelectedOption();
        if (currentOption != null) {
            payoutText.setText(formatPayout(currentOption.price, amount));
        }
        customAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the cached balance at once, then asks the network for a fresh one.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setBalance(PreferenceStore.getInstance(getContext()).getUserWalletBalance(), true);
        loadBalance();
    }

    /**
     * The host is told of every dismissal, whether by the close icon, a swipe or outside touch.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Wires every control; the seek bar is the hub that others set, and its listener writes
        // amount, the text box, the payout and the button state.
        final View rootView = layoutInflater.inflate(R.layout.M, viewGroup, false);
        this.optionList = rootView.findViewById(R.id.l2);
        this.loadingView = rootView.findViewById(R.id.e1);
        ((RadioGroup) rootView.findViewById(R.id.h2)).setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Each radio carries a tag: 1 means AI, 2 means custom, and any other tag keeps the
            // current mode.
            int modeTag = Integer.parseInt(((RadioButton) rootView.findViewById(checkedId)).getTag().toString());
            if (modeTag != 1) {
                if (modeTag == 2) {
                    mode = "CUSTOM";
                }
            } else {
                mode = "AI";
            }
            switchMode(mode);
        });
        this.aiRadio = rootView.findViewById(R.id.f2);
        this.customRadio = rootView.findViewById(R.id.g2);
        if ("AI".equals(mode)) {
            aiRadio.setChecked(true);
        } else {
            customRadio.setChecked(true);
        }
        balanceText = rootView.findViewById(R.id.j4);
        ImageView minusButton = rootView.findViewById(R.id.v0);
        // A single click steps down by one and floors at 0, so it can go below minAmount; the seek
        // bar listener then disables the confirm button.
        minusButton.setOnClickListener(view -> {
            int i = amount - 1;
            amount = i;
            if (i < 0) {
                amount = 0;
            }
            amountSeekBar.setProgress(amount);
        });
        // Holding the button repeats the change with a step that grows over time.
        minusButton.setOnLongClickListener(view -> {
            // A hold starts a loop that runs every 10 ms until the touch listener clears
            // minusHeld.
            minusHeld = true;
            AppExecutors.getInstance().networkExecutor.execute(() -> {
                int step = 1;
                int ticks = 0;
                while (minusHeld) {
                    // Step grows with ticks: 1 for ticks 0 to 9, then 2, 5 from 20, 10 from 40, 50
                    // from 80, 100 from 160 and 500 from 320.
                    if (ticks == 10) {
                        step = 2;
                    } else if (ticks == 20) {
                        step = 5;
                    } else if (ticks == 40) {
                        step = 10;
                    } else if (ticks == 80) {
                        step = 50;
                    } else if (ticks == 160) {
                        step = 100;
                    } else if (ticks == 320) {
                        step = 500;
                    }
                    ticks++;
                    try {
                        int current = amount;
                        // Steps only while the stake is above minAmount, but one step can cross
                        // it: 15 with a step of 10 gives 5.
                        if (current > minAmount) {
                            amount = current - step;
                            if (amount < 0) {
                                amount = 0;
                            }
                            uiHandler.sendEmptyMessage(1);
                        }
                        // The loop keeps ticking while held even when the stake no longer changes,
                        // so the step keeps growing.
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        ErrorLogger.logException(e);
                    }
                }
            });
            // Returning false leaves the long press unconsumed; the touch listener below swallows
            // the release so no extra single-step click follows.
            return false;
        });
        minusButton.setOnTouchListener((view, motionEvent) -> {
            // ACTION_UP or ACTION_CANCEL stops the repeat thread by clearing the flag.
            if (!minusHeld || (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL)) {
                return false;
            }
            // Returning true for this release stops the view's own touch handling, so the click
            // listener doesn't also fire.
            minusHeld = false;
            return true;
        });
        ImageView plusButton = rootView.findViewById(R.id.u0);
        // Steps up by one, capped at the current balance.
        plusButton.setOnClickListener(view -> {
            int i = amount + 1;
            amount = i;
            if (i > balance) {
                amount = balance;
            }
            amountSeekBar.setProgress(amount);
        });
        plusButton.setOnLongClickListener(view -> {
            plusHeld = true;
            AppExecutors.getInstance().networkExecutor.execute(() -> {
                int step = 1;
                int ticks = 0;
                while (plusHeld) {
                    if (ticks == 10) {
                        step = 2;
                    } else if (ticks == 20) {
                        step = 5;
                    } else if (ticks == 40) {
                        step = 10;
                    } else if (ticks == 80) {
                        step = 50;
                    } else if (ticks == 160) {
                        step = 100;
                    } else if (ticks == 320) {
                        step = 500;
                    }
                    ticks++;
                    try {
                        int current = amount;
                        int max = balance;
                        // Reads balance once per tick and caps the stake at it, so a balance of
                        // 500 with amount 480 and a step of 50 ends at 500.
                        if (current < max) {
                            amount = current + step;
                            if (amount > max) {
                                amount = max;
                            }
                            uiHandler.sendEmptyMessage(1);
                        }
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        ErrorLogger.logException(e);
                    }
                }
            });
            return false;
        });
        // Same release handling as the minus button, clearing plusHeld.
        plusButton.setOnTouchListener((view, motionEvent) -> {
            if (!plusHeld || (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL)) {
                return false;
            }
            plusHeld = false;
            return true;
        });
        this.amountEdit = rootView.findViewById(R.id.S);
        this.amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            // Rewriting the text re-enters this method; on the second pass the value is in range,
            // so it stops there.
            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String text = editable.toString().trim();
                    boolean reset = true;
                    int value = 0;
                    // Empty text becomes 0, text above the balance becomes the balance, and a
                    // negative number becomes 0; in those cases the box is rewritten with the
                    // cursor at the end.
                    if (!TextUtils.isEmpty(text)) {
                        int typed = Integer.parseInt(text);
                        // With a balance of 500, typing 900 rewrites the box to "500" and sets
                        // amount to 500.
                        if (typed > balance) {
                            value = balance;
                        } else if (typed >= 0) {
                            reset = false;
                            value = typed;
                        }
                    }
                    if (reset) {
                        String valueText = String.valueOf(value);
                        amountEdit.setText(valueText);
                        amountEdit.setSelection(valueText.length());
                    }
                    // The seek bar is moved only on a real change; its listener writes the text
                    // back only when it differs, so the two don't loop.
                    if (amount != value) {
                        amount = value;
                        amountSeekBar.setProgress(amount);
                    }
                } catch (Exception e) {
                    // A number too large for an int makes parseInt throw; it is logged and the
                    // stake stays unchanged.
                    ErrorLogger.logException(e);
                }
            }
        });
        this.payoutText = rootView.findViewById(R.id.X3);
        this.amountSeekBar = rootView.findViewById(R.id.N2);
        // The maximum is set from the balance in setBalance; 0 as the minimum lets the stake reach
        // 0.
        this.amountSeekBar.setMin(0);
        this.confirmButton = rootView.findViewById(R.id.s);
        this.confirmButton.setOnClickListener(view -> {
            // The button is disabled first so a bet can't be sent twice; it is enabled again when
            // no bet is sent, and by the host when the bet fails.
            view.setEnabled(false);
            // The stake is checked against minAmount and the balance here because the seek bar
            // only checks the minimum when enabling the button.
            int betAmount = amount;
            if (betAmount >= minAmount && betAmount <= balance) {
                BetOption option = currentOption;
                if (option != null) {
                    PlaceBetListener placeBetListener = listener;
                    if (placeBetListener != null) {
                        // The last argument is 1 in AI mode and 0 in custom mode; the button stays
                        // disabled after a bet is handed over.
                        placeBetListener.placeBet(option.marketKey, option.selection, option.point, option.price, betAmount, "AI".equals(mode) ? 1 : 0);
                        return;
                    }
                }
            }
            view.setEnabled(true);
        });
        ((ImageView) rootView.findViewById(R.id.x)).setOnClickListener(view -> dismiss());
        this.amountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Every stake change, from the user or from setProgress, lands here and
                    // recomputes the payout for the current option.
                    amount = progress;
                    // When currentOption is null the price read throws; the catch logs it and the
                    // text box and button aren't updated on that change.
                    payoutText.setText(formatPayout(currentOption.price, amount));
                    String shownText = amountEdit.getText().toString();
                    String amountText = String.valueOf(amount);
                    if (!shownText.equals(amountText)) {
                        amountEdit.setText(amountText);
                        amountEdit.setSelection(amountText.length());
                    }
                    // Only the lower limit is checked here; the seek bar maximum keeps the stake
                    // within the balance.
                    confirmButton.setEnabled(amount >= minAmount);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        return rootView;
    }

    /**
     * Shared by both adapters, so a selection in either mode becomes the option that confirm
     * sends.
     */
    public BetDialogFragment.OptionSelectListener optionListener = new BetDialogFragment.OptionSelectListener() {
        @Override
        public void onOptionSelected(BetOption betOption) {
            currentOption = betOption;
            payoutText.setText(formatPayout(currentOption.price, amount));
        }
    };

    @Override
    public void onDestroy() {
        // Drops pending balance and progress messages so none reach the views after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Implemented by the host, which places the bet and is told when the sheet closes.
     */
    public interface PlaceBetListener {
        /**
         * Receives the option's marketKey, selection, point and price, the stake, and 1 for AI
         * mode or 0 for custom.
         */
        void placeBet(String key, String group, double line, double odds, int amount, int aiMode);

        void onDismissed();
    }

    /**
     * Called by an adapter after the user picks a different option.
     */
    public interface OptionSelectListener {
        void onOptionSelected(BetOption betOption);
    }
}
