/*
 * Binds one prediction market's JSON to an inflated layout with any number of probability bars.
 * The header handling matches the two-bar view: state icon, prediction text, result row, bet
 * button and market key/name. setData stores the "probabilities" array in a field and writes each
 * entry's pixel width, relative to the largest percent, into that entry as "width". BarUpdater
 * then makes the number of BarView children in barContainer match the array, and each
 * BarView.bind(i) reads its label, percent and width from the shared array. updateBars and bind
 * depend on setData having stored the array and widths first.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.score.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.AppInfo;
import util.DensityUtil;
import sports.feed.Match;

public class MatchPredictionsListProgressView extends RelativeLayout {

    public Context context;

    public View root;

    public MatchPredictionFragment.BetClickListener betClickListener = null;

    public LinearLayout stateLayout;

    public ImageView stateIcon;

    public TextView aiPredictionText;

    public LinearLayout barContainer;

    /**
     * The screen width from AppInfo minus 150 dp, computed once in setup. It is the width given to
     * the largest bar.
     */
    public int barMaxWidth;

  
    /**
     * Empty until setData supplies a key; the bet click handler ignores clicks while it is empty.
     */
    public String marketKey = "";

    public String marketName = "";

    public LinearLayout betButton;

    public LinearLayout resultContainer;
    public TextView resultText;
    public ImageView resultIcon;

  
    /**
     * Created in setup. It is an inner-class instance, so it reads this view's probabilities,
     * barContainer and context directly.
     */
    public BarUpdater barUpdater;

  
    /**
     * Shared with BarUpdater and BarView. setData replaces it on each call, and bind later reads
     * the "width" values setData wrote into its entries.
     */
    public JSONArray probabilities;

    public MatchPredictionsListProgressView(Context context) {
        super(context);
        setup(context);
    }

    public MatchPredictionsListProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MatchPredictionsListProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    // 初始化方法
   
    public final void setup(Context context) {
        this.context = context;
        root = LayoutInflater.from(context).inflate(R.layout.O0, this);

        betButton = root.findViewById(R.id.q);
        barContainer = root.findViewById(R.id.B);

        stateLayout = root.findViewById(R.id.a0);
        stateIcon = root.findViewById(R.id.Y);
        aiPredictionText = root.findViewById(R.id.Z);

        barMaxWidth = AppInfo.screenWidth - DensityUtil.dpToPx(context, 150f);

        resultContainer = root.findViewById(R.id.W1);
        resultText = root.findViewById(R.id.V1);
        resultIcon = root.findViewById(R.id.U1);

        betButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(marketKey)) {
                return;
            }

            betClickListener.onBetClick("AI", marketKey, marketName);
        });

        barUpdater = new BarUpdater();
    }

    // 设置下注点击监听器
   
    public void setBetClickListener(MatchPredictionFragment.BetClickListener listener) {
        this.betClickListener = listener;
    }


    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }

        try {
            // 获取状态值
            String state = data.optString("state", Match.PRE_STATE);

            // 根据状态设置图标和背景
            if (state.equals(Match.IN_STATE)) {
                stateIcon.setImageResource(R.drawable.B);
                stateLayout.setBackgroundResource(R.drawable.O);
            }
            else if (state.equals(Match.POST_STATE)) {
                stateIcon.setImageResource(R.drawable.A);
                stateLayout.setBackgroundResource(R.drawable.N);
            }
            else {
                stateIcon.setImageResource(R.drawable.z);
                stateLayout.setBackgroundResource(R.drawable.M);
            }

            // 设置AI预测文本
            aiPredictionText.setText (data.optString("aiPrediction", ""));

            // 获取预测结果显示文本
            String resultDisplay =  data.optString("predictionDisplayResult", "");
            if (TextUtils.isEmpty(resultDisplay)) {
                resultContainer.setVisibility(View.GONE);
            } else {
                resultContainer.setVisibility(View.VISIBLE);
                resultText.setText(resultDisplay);

                // 获取预测是否正确
                int isPredictionHit = data.optInt("isPredictionHit", 0);
                if (isPredictionHit != 0) {
                    resultText.setTextColor(context.getColor( R.color.k));
                    resultIcon.setImageResource (R.drawable.v);
                }
                else {
                    resultText.setTextColor(Color.parseColor("#7F000000"));
                    resultIcon.setImageResource(R.drawable.w);
                }
            }

            // 获取市场键和名称
            marketKey = data.optString("marketKey", "");
            marketName = data.optString("name", "");

            // 获取是否可以下注
            int canBet = data.optInt("canBet", 0);
            if (canBet != 0) {
                betButton.setVisibility(View.VISIBLE);
            } else {
                betButton.setVisibility(View.GONE);
            }

            // 获取概率数组
            probabilities = data.optJSONArray("probabilities");
            int probabilityCount = 0;

            if (probabilities != null)  {
                // A null or missing array gives zero bars, so updateBars removes every existing
                // row.
                probabilityCount = probabilities.length();
            }

            // 计算最大百分比
            double maxPercent =  0.0;

            // 遍历所有概率项，找出最大百分比
            for (int i = 0; i < probabilityCount; i++) {
                try {
                    JSONObject obj = probabilities.optJSONObject(i);
                    // A missing "percent" counts as 5.0 here and in the width loop, while bind
                    // shows 0.0 for it.
                    double percent = obj.optDouble("percent", 5.0);
                    // The maximum starts at 0.0; with percents 20, 50 and 30 it ends at 50.
                    maxPercent = Math.max(percent, maxPercent);
                }
                catch (Exception error) {
                    error.printStackTrace();
                }
            }

            // 计算每个进度条的宽度
            for (int i = 0; i < probabilityCount; i++) {
                try {
                    JSONObject obj =probabilities.optJSONObject(i);
                    // Continuing the example with barMaxWidth 600: 20 → 240, 50 → 600, 30 → 360,
                    // so the largest entry always gets the full width. If every percent is 0,
                    // 0.0/0.0 is NaN and the int cast stores 0.
                    double percent = obj.optDouble("percent", 5.0);

                    // 计算实际宽度
                    double actualWidth = percent / maxPercent * barMaxWidth;

                    // 将宽度存入对象
                    obj.put("width", (int)actualWidth);
                }
                catch (Exception error) {
                    error.printStackTrace();
                }
            }

            // 更新进度条
            barUpdater.updateBars();
        }
        catch (Exception error) {
            error.printStackTrace();
        }
    }

    // 进度条
    public class BarUpdater {

        // 更新进度条
        public void updateBars() {
            // The bar count comes from the array setData stored, so a null array means zero bars.
            int barCount = 0;

            if (probabilities != null)  {
                barCount = probabilities.length();
            }

            int childCount = barContainer.getChildCount();

            if (childCount < barCount) {
                // New rows are appended with wrap_content size; existing rows are reused and
                // rebound below.
                for (int i = childCount; i < barCount; i++) {
                    BarView barView = new BarView(context);
                    barContainer.addView(barView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            else if (childCount > barCount) {
                // 从末尾向前移除，避免索引偏移
                for (int i = childCount - 1; i >= barCount; i--)  {
                    barContainer.removeViewAt(i);
                }
            }

            for (int i = 0; i < barCount; i++) {
                // The cast relies on barContainer holding only the BarViews this class added.
                BarView childView = (BarView) barContainer.getChildAt(i);
                childView.bind(i);
            }
        }

        // 进度条视图
        public class BarView extends RelativeLayout {

            public Context context;

            public View bar;

            public TextView labelText;

            public TextView percentText;

            /**
             * Records which probabilities entry this row shows; bind overwrites it each time the
             * row is reused.
             */
            public int index;

            public final ArrayList items = new ArrayList();

            public BarView (Context context)  {
                super(context);
                setup(context);
            }

      
            public final void setup(Context context) {
                this.context = context;

                // Inflates into this row with itself as parent, so the found views are its
                // children.
                View root =  LayoutInflater.from(context).inflate(R.layout.P0, this);

                labelText =  root.findViewById(R.id.N4);
                percentText = root.findViewById(R.id.K2);
                bar = root.findViewById(R.id.e2);
            }

            public void bind(int index) {
           
                this.index = index;
                // Reads the outer view's current array, so bind must run after setData has stored
                // it.
                JSONObject obj = probabilities.optJSONObject(index);

                labelText.setText(obj.optString("label", ""));
                percentText.setText(obj.optDouble("percent", 0.0) + "%");

                // Uses the pixel width setData wrote into the entry. It falls back to 5 when none
                // was stored, which happens when that entry's width step failed.
                int width = obj.optInt("width", 5);
                // The cast requires the bar's parent in this row's layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
                params.width = width;
                bar.setLayoutParams(params);

                boolean isAiPredict = obj.optBoolean("isAIPredict", false);

                if (isAiPredict) {
                    bar.setBackgroundResource(R.drawable.Q);
                } else {
                    bar.setBackgroundResource(R.drawable.P);
                }
            }
        }
    }
}
