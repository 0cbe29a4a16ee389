/*
 * Binds one prediction market's JSON to an inflated layout with two labelled progress bars.
 * setData sets the state icon and background, the prediction text, an optional hit/miss result row
 * and the bet button's visibility. It also stores the market key and name. It reads at most two
 * "probabilities" entries, then sizes the first bar as its share of the summed percents times
 * barMaxWidth. A bet click forwards "AI", marketKey and marketName to the listener from
 * setBetClickListener, but only once setData has stored a non-empty key. Exceptions during binding
 * are passed to ErrorLogger rather than thrown.
 */
package com.bridevan.score.match;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.score.R;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.AppInfo;
import util.DensityUtil;
import app.core.ErrorLogger;
import sports.feed.Match;

public class MatchPredictionsLineProgressView extends RelativeLayout {

    public Context context;

    public View root;

    public MatchPredictionFragment.BetClickListener betClickListener = null;


    public LinearLayout stateLayout;

 
    public ImageView stateIcon;

    public TextView aiPredictionText;

    public TextView label1;
    public TextView label2;

 
    public TextView percent1;
    public TextView percent2;

    public View bar1;
    public View bar2;

   
    /**
     * Computed once in setup as the screen width from AppInfo minus 35 dp. It is the width the
     * first bar would reach at a 100% share.
     */
    public int barMaxWidth;

  
    /**
     * Stays empty until setData supplies a key, and the bet click handler returns early while it
     * is empty.
     */
    public String marketKey = "";

    public String marketName = "";

    public LinearLayout betButton;

    public LinearLayout resultContainer;
    public TextView resultText;
    public ImageView resultIcon;

   
    public MatchPredictionsLineProgressView(Context context) {
        super(context);
        setup(context);
    }

    public MatchPredictionsLineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MatchPredictionsLineProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public final void setup(Context context) {
        this.context = context;
        root =  LayoutInflater.from(context).inflate (R.layout.N0, this);

        stateLayout = root.findViewById(R.id.a0);
        betButton = root.findViewById(R.id.q);

        stateIcon = root.findViewById(R.id.Y);
        aiPredictionText = root.findViewById(R.id.Z);

        barMaxWidth = AppInfo.screenWidth - DensityUtil.dpToPx(context, 35f);

        label1 = root.findViewById(R.id.L4);
        label2 = root.findViewById(R.id.M4);
        percent1 = root.findViewById(R.id.I2);
        percent2 =  root.findViewById(R.id.J2);

        bar1 = root.findViewById(R.id.c2);
        bar2 = root.findViewById(R.id.d2);

        resultContainer = root.findViewById(R.id.W1);
        resultText = root.findViewById(R.id.V1);
        resultIcon = root.findViewById(R.id.U1);

        // The handler reads marketKey and marketName when the click happens, so it always uses the
        // values from the latest setData call.
        betButton.setOnClickListener (v-> {
            if (TextUtils.isEmpty(marketKey)) {
                return;
            }

            betClickListener.onBetClick("AI", marketKey, marketName);
        });
    }

 
    public void setBetClickListener(MatchPredictionFragment.BetClickListener listener) {
        this.betClickListener = listener;
    }

   
    public void setData(JSONObject data) {
        if (data == null) {
            return;
        }

        try {
         
            // A missing "state" defaults to Match.PRE_STATE. Any value other than the in-play or
            // finished state constants also falls through to the last branch.
            String state = data.optString("state", Match.PRE_STATE);

            // 设置状态图标和背景
            if (state.equals (Match.IN_STATE)) {
                stateIcon.setImageResource(R.drawable.B);
                stateLayout.setBackgroundResource(R.drawable.O);
            }
           
            else if (state.equals (Match.POST_STATE)) {
                stateIcon.setImageResource(R.drawable.A);
                stateLayout.setBackgroundResource(R.drawable.N);
            }
          
            else {
                stateIcon.setImageResource(R.drawable.z);
                stateLayout.setBackgroundResource(R.drawable.M);
            }

          
            aiPredictionText.setText (data.optString("aiPrediction", ""));

 
            // A missing or empty display result hides the whole result row, so its color and icon
            // are left unchanged.
            String resultDisplay = data.optString("predictionDisplayResult", "");
            if (TextUtils.isEmpty (resultDisplay))  {
                resultContainer.setVisibility(View.GONE);
            } else {
                resultContainer.setVisibility(View.VISIBLE);
                resultText.setText (resultDisplay);

              
                // Any nonzero value counts as a hit; 0 or a missing key takes the other branch.
                int isPredictionHit = data.optInt ("isPredictionHit", 0);
                if (isPredictionHit != 0) {
                    resultText.setTextColor (context.getColor (R.color.k));
                    resultIcon.setImageResource(R.drawable.v);
                } else {
                    resultText.setTextColor (Color.parseColor("#7F000000"));
                    resultIcon.setImageResource(R.drawable.w);
                }
            }

         
            marketKey = data.optString("marketKey", "");
            marketName = data.optString("name", "");

          
            // Any nonzero "canBet" shows the button. A missing key hides it, but marketKey is
            // still stored.
            int canBet = data.optInt("canBet", 0);
            if (canBet != 0) {
                betButton.setVisibility(View.VISIBLE);
            } else {
                betButton.setVisibility(View.GONE);
            }

         
            JSONArray probabilities = data.optJSONArray("probabilities");
            int optionCount = 0;
            if (probabilities != null)  {
                // Only the first two entries are used; a third or later entry is ignored.
                optionCount = Math.min(probabilities.length(), 2);
            }

            double totalPercent = 0.0;
            double bar1Percent = 0.0;

      
            // Each entry has its own try, so a bad entry is logged and the loop still handles the
            // other one. If the first entry fails, bar1Percent stays 0.
            for (int i = 0; i < optionCount; i++) {
                try {
                    JSONObject obj = probabilities.optJSONObject(i);
                    // A missing "percent" counts as 5.0 in the sum and width, while the label text
                    // below uses 0.0. Such an entry therefore shows "0.0%" but still takes up bar
                    // space.
                    double percent =  obj.optDouble("percent", 5.0);
                    totalPercent += percent;

                 
                    boolean isAiPredict = obj.optBoolean("isAIPredict", false);

                    // 如果是第一个选项
                    if (i == 0) {
                        bar1Percent = percent;
                        label1.setText(obj.optString("label", ""));
                        // The text is built by concatenating a double, so a percent of 42 is shown
                        // as "42.0%".
                        percent1.setText(obj.optDouble("percent", 0.0) + "%");

                        // 设置进度条背景
                        if (isAiPredict) {
                            bar1.setBackgroundResource(R.drawable.Q);
                        } else {
                            bar1.setBackgroundResource(R.drawable.P);
                        }
                    } else {
                        // 第二个选项
                        label2.setText(obj.optString("label", ""));
                        percent2.setText(obj.optDouble("percent", 0.0) + "%");

                        // 设置进度条背景
                        if (isAiPredict) {
                            bar2.setBackgroundResource(R.drawable.Q);
                        } else {
                            bar2.setBackgroundResource(R.drawable.P);
                        }
                    }
                }
                catch (Exception error) {
                    ErrorLogger.logException (error);
                }
            }

            // 计算第一个进度条的宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar1.getLayoutParams();

            // 进度条宽度
            double barWidth =  bar1Percent / totalPercent * barMaxWidth;
            // Example: percents 60 and 40 with barMaxWidth 1000 give 60/100·1000 = 600 px. With no
            // entries, both sums are 0, 0.0/0.0 is NaN, and the int cast gives 0. The cast of the
            // params requires bar1's parent to be a LinearLayout.
            params.width = (int) barWidth;
            bar1.setLayoutParams(params);
        }
        catch (Exception error) {
            // Catching here means a failure leaves the earlier parts of the view already updated
            // and the later ones unchanged.
            ErrorLogger.logException (error);
        }
    }
}
