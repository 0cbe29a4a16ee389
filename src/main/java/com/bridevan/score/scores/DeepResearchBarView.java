/*
 * Loops a pulsing fade on one image for as long as the view is attached to a window. Each cycle
 * the image fades in over one second, then fades toward 0.1 over the next second. At the end it is
 * hidden, and a message restarts it one second later, so a full cycle lasts about three seconds.
 * Attaching starts the first cycle at once, and detaching stops the loop.
 */
package com.bridevan.score.scores;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridevan.score.R;

public class DeepResearchBarView extends RelativeLayout {

    private ImageView barImage;
    private AnimationSet fadeAnimation;

    public final int refreshMessage = 1;

    public Handler animationHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message message) {
            if (message.what == refreshMessage) {
                barImage.startAnimation(fadeAnimation);
            }
        }

    };

    public DeepResearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public DeepResearchBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.t0, this);
        barImage = this.findViewById(R.id.S2);

        // Passing true makes both alpha steps share one interpolator; the 1000 ms start offset on
        // the second step makes the two run one after the other.
        fadeAnimation = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1000);
        fadeAnimation.addAnimation(animation);

        animation = new AlphaAnimation(1f, 0.1f);
        animation.setDuration(1000);
        animation.setStartOffset(1000);
        fadeAnimation.addAnimation(animation);

        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Restores the view's own alpha, which onAnimationEnd set to 0; the animated alpha
                // is applied on top of it.
                barImage.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The finished set no longer applies its alpha, so the image is hidden here for
                // the one-second gap before the next start.
                barImage.setAlpha(0.0f);
                animationHandler.sendEmptyMessageDelayed(refreshMessage, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        animationHandler.sendEmptyMessage(refreshMessage);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing null removes every pending message, so no restart fires after detach.
        animationHandler.removeCallbacksAndMessages(null);
    }

}
