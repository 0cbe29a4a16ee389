/*
 * Builds a title bar in code. At construction it reads a title and a left-button mode from XML
 * attributes, then adds a centered single-line title and a 32dp left button to this
 * RelativeLayout. Callers then attach behavior through setLeftButtonClickListener and setTitle, as
 * BaseActivity does when it binds the bar.
 */
package cn.quademex.base.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevan.score.R;

import util.DensityUtil;

/**
 * 通用Actionbar，用于主要页面的ActionBar
 */
public class ActionBarView extends RelativeLayout {
    public Context context;
    public ImageView leftButton;
    public TextView titleView;
    /**
     * init also treats 2 as a secondary icon. Values below 1 hide the button, and values above 2
     * leave it visible with only its background.
     */
    public int leftButtonMode = 1; // 左侧按钮的样式：0：不显示，1：返回按钮
    public String title;

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Relies on context being set first, which init does just before calling here. A null attrs
     * keeps the defaults: no title and mode 1.
     */
    public final void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.ActionBarView);
            title = ta.getString(R.styleable.ActionBarView_title);
            leftButtonMode = ta.getInt(R.styleable.ActionBarView_leftButtonMode, 1);
            ta.recycle();
        }
    }

    public final void init(Context context, AttributeSet attrs) {
        this.context = context;
        this.loadAttributes(attrs);

        titleView = new TextView(this.context);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        // The 60dp margins on both sides keep the centered title clear of the button, which ends
        // 5dp + 32dp = 37dp from the left edge; long titles are shortened in the middle.
        int titleMargin = DensityUtil.dpToPx(this.context, 60);
        titleView.setTextAppearance(R.style.ActionBarTitle);
        LayoutParams titleLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleLayoutParams.setMargins(titleMargin, 0, titleMargin, 0);
        titleLayoutParams.addRule(CENTER_IN_PARENT);
        this.addView(titleView, titleLayoutParams);

        leftButton = new ImageView(this.context);

        int margin_left = DensityUtil.dpToPx(this.context, 5);
        int btnWidth = DensityUtil.dpToPx(this.context, 32);
        LayoutParams layoutParams = new LayoutParams(btnWidth, btnWidth);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.setMargins(margin_left, 0, 0, 0);
        leftButton.setBackgroundResource(R.drawable.action_bar_button_bg);
        addView(leftButton, layoutParams);

        // The button is hidden only after it is added, so setLeftButtonClickListener still finds
        // it when the mode hides it.
        if (leftButtonMode < 1) {
            leftButton.setVisibility(GONE);
        }

        switch (leftButtonMode) {
            case 1:
                leftButton.setImageResource(R.drawable.ic_action_bar_back);
                break;
            case 2:
                leftButton.setImageResource(R.drawable.ic_action_bar_secondary);
        }

    }

    public void setLeftButtonBackgroundResource(int resId) {
        leftButton.setBackgroundResource(resId);
    }

    public void setLeftButtonClickListener(OnClickListener listener) {
        if (leftButton != null)
            leftButton.setOnClickListener(listener);
    }

    /**
     * Null becomes an empty string, and the text view is only touched when the text differs, so
     * repeating a title does nothing.
     */
    public void setTitle(String title) {
        if (title == null)
            this.title = "";
        else
            this.title = title;

        if (!this.titleView.getText().toString().equals(this.title)) {
            this.titleView.setText(this.title);
        }
    }
}
