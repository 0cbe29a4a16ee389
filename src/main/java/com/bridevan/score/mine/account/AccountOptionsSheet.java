/*
 * Shows a bottom sheet of account choices (Google login, email login, sign-up, not now), privacy
 * and terms links and a close button, and reports the user's choice to an OptionListener. One
 * click listener handles every view. The four choices set actionTaken, dismiss the sheet and then
 * call the matching listener method. The two links open a web view activity and leave the sheet
 * open. onDismiss reads actionTaken to report a dismissal that came from no choice, such as the
 * close button, and then clears the flag.
 */
package com.bridevan.score.mine.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridevan.score.R;
import com.bridevan.score.web.YSWebviewActivity;

import app.core.AppConfig;

public class AccountOptionsSheet extends BottomSheetDialogFragment {

    public RelativeLayout googleOption;
    public RelativeLayout emailLoginOption;
    public RelativeLayout signupOption;
    public TextView notNowLink;
    public TextView privacyLink;
    public TextView termsLink;
    public ImageView closeButton;
    /**
     * May stay null; every call site checks it, so the sheet also works with no listener and just
     * reports nothing.
     */
    public OptionListener listener = null;
    /**
     * A choice sets this before dismiss() so that onDismiss skips onDismissedWithoutAction;
     * onDismiss clears it again, so a sheet shown again starts with false.
     */
    public boolean actionTaken = false;

    public interface OptionListener {
        void onGoogleLogin();
        void onEmailLogin();
        void onSignup();
        void onNotNow();
        void onDismissedWithoutAction();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!actionTaken && listener != null) {
            listener.onDismissedWithoutAction();
        }
        actionTaken = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.N, container, false);

        googleOption = view.findViewById(R.id.e0);
        emailLoginOption = view.findViewById(R.id.V);
        signupOption = view.findViewById(R.id.U);
        notNowLink = view.findViewById(R.id.R2);
        privacyLink = view.findViewById(R.id.N3);
        termsLink = view.findViewById(R.id.a2);
        closeButton = view.findViewById(R.id.x);

        googleOption.setOnClickListener(clickListener);
        emailLoginOption.setOnClickListener(clickListener);
        signupOption.setOnClickListener(clickListener);
        notNowLink.setOnClickListener(clickListener);
        privacyLink.setOnClickListener(clickListener);
        termsLink.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Each of the three links gets an underline over its whole text, from index 0 to its
        // length; the text comes from the layout, so it can only be wrapped after inflation.
        SpannableString spannableString = new SpannableString(notNowLink.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        notNowLink.setText(spannableString);

        spannableString = new SpannableString(privacyLink.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        privacyLink.setText(spannableString);

        spannableString = new SpannableString(termsLink.getText());
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        termsLink.setText(spannableString);

        return view;
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These are identity checks against the fields set in onCreateView, so the listener
            // only matches after that method has run; the close button dismisses without setting
            // actionTaken, which makes onDismiss report a dismissal without action.
            if (v == closeButton) {
                AccountOptionsSheet.this.dismiss();
            } else if (v == privacyLink) {
                // Both links pass their address under the "url" extra, and the sheet stays open
                // behind the new activity.
                Intent intent = new Intent(requireContext(), YSWebviewActivity.class);
                intent.putExtra("url", AppConfig.privacyPolicyUrl);
                startActivity(intent);
            } else if (v == termsLink) {
                Intent intent = new Intent(requireContext(), YSWebviewActivity.class);
                intent.putExtra("url", AppConfig.termsOfUseUrl);
                startActivity(intent);
            } else if (v == notNowLink) {
                // The flag has to be set before dismiss(), or onDismiss would also call
                // onDismissedWithoutAction; the listener is called after the dismiss request.
                actionTaken = true;
                AccountOptionsSheet.this.dismiss();
                if (listener != null) {
                    listener.onNotNow();
                }
            } else if (v == googleOption) {
                actionTaken = true;
                AccountOptionsSheet.this.dismiss();
                if (listener != null) {
                    listener.onGoogleLogin();
                }
            } else if (v == emailLoginOption) {
                actionTaken = true;
                AccountOptionsSheet.this.dismiss();
                if (listener != null) {
                    listener.onEmailLogin();
                }
            } else if (v == signupOption) {
                actionTaken = true;
                AccountOptionsSheet.this.dismiss();
                if (listener != null) {
                    listener.onSignup();
                }
            }
        }
    };

    /**
     * Can be called before or after the sheet is shown, because the listener is only read when a
     * click or dismissal happens.
     */
    public void setListener(OptionListener listener) {
        this.listener = listener;
    }
}
