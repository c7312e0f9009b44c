/*
 * Shows a modal user-agreement dialog over a WelcomeActivity and reports the user's choice through
 * an AgreementListener. showAgreementDialog builds the dialog from R.layout.dialog_agreement. When
 * the view is built, the callback fills the text view with a message whose four title ranges are
 * colored, tappable links that open AgreementActivity. The shown dialog is kept in the public
 * field. Each button closes it through dismissDialog before calling the listener, so the listener
 * runs with the field already null.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velnorel.qzl.R;
import com.velnorel.qzl.ui.activity.AgreementActivity;
import com.velnorel.qzl.ui.activity.WelcomeActivity;
import com.velnorel.qzl.ui.widget.dialog.IDialog;
import com.velnorel.qzl.ui.widget.dialog.SYDialog;

/**
 * 描述：用户协议dialog辅助类
 */
public class AgreementDialogHelper {

    /**
     * Holds the dialog from the latest showAgreementDialog call; it is null before the first call
     * and after dismissDialog.
     */
    public SYDialog dialog;

    public static AgreementDialogHelper newInstance() {
        return new AgreementDialogHelper();
    }


    /**
     * 关闭dialog
     */
    public void dismissDialog() {
        // The null check makes a repeated call, or a call before any dialog was shown, do nothing.
        // Clearing the field stops a later call from dismissing the same dialog twice.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 显示用户协议dialog
     */
    public void showAgreementDialog(final WelcomeActivity activity, final AgreementListener listener) {
        // Width is 80 percent of the screen and height is a fixed dimension resource. Both cancel
        // options are off, so the two buttons set up below are what call dismissDialog.
        dialog = new SYDialog.Builder(activity)
                .setDialogView(R.layout.dialog_agreement)
                .setScreenWidthP(0.8f)
                .setHeight((int) activity.getResources().getDimension(R.dimen._600dp))
                .setWindowBackgroundP(0.8f)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setCancelableOutSide(false)
                .setBuildChildListener(new IDialog.OnBuildListener() {
                    @Override
                    public void onBuildChildView(IDialog dialog, View view, int layoutRes, FragmentManager fm) {
                        TextView tvText = view.findViewById(R.id.tv_dialogAgreement_text);

                        String text = "我们十分重视您的用户权益与个人信息的保护，在相关法律法规的要求下，我们制定了《权证链服务协议》及《权证链隐私政策》，" +
                                "向您阐明我们如何为您提供服务并保障您的用户权益，如何收集、使用、共享、转让、管理和保护您的相关信息。" +
                                "请您在使用权证链软件及服务之前，认真阅读《权证链服务协议》与《权证链隐私政策》的全部条款，" +
                                "在充分理解并同意后使用权证链软件及服务。您点击“同意”视为您已同意上述协议的全部内容。";
                        SpannableStringBuilder sb = new SpannableStringBuilder(text);
                        // A ClickableSpan only reacts to taps when the TextView uses
                        // LinkMovementMethod. Without this line the four titles would be colored
                        // but would not respond.
                        tvText.setMovementMethod(LinkMovementMethod.getInstance());

                        // Span offsets are UTF-16 indices into text, and the end is exclusive.
                        // Counting from 0, the first 《 is at 38 and its 》 at 46, so 38–47 covers
                        // the bracketed service-agreement title. 48–57 covers the privacy-policy
                        // title after 及 at 47. Any edit to the message before these positions
                        // shifts them, and the offsets here must change to match.
                        sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color._0181FF)),
                                38, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan span1 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "权证链服务协议");
                                // AgreementActivity receives the displayed title and a flag: 1 for
                                // the service agreement (here and in span3), 2 for the privacy
                                // policy (span2 and span4).
                                bundle.putInt("flag", 1);
                                activity.openActivityWithBundle(AgreementActivity.class, bundle);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(activity.getResources().getColor(R.color._0181FF));
                                ds.setUnderlineText(false);
                            }
                        };
                        sb.setSpan(span1, 38, 47, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color._0181FF)),
                                48, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan span2 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "权证链隐私政策");
                                bundle.putInt("flag", 2);
                                activity.openActivityWithBundle(AgreementActivity.class, bundle);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(activity.getResources().getColor(R.color._0181FF));
                                ds.setUnderlineText(false);
                            }
                        };
                        sb.setSpan(span2, 48, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The same two titles appear again in the third sentence. 128–137 runs
                        // from the 《 at 128 up to 与 at 137, and 138–147 runs up to 的 at 147.
                        sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color._0181FF)),
                                128, 137, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan span3 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "权证链服务协议");
                                bundle.putInt("flag", 1);
                                activity.openActivityWithBundle(AgreementActivity.class, bundle);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(activity.getResources().getColor(R.color._0181FF));
                                ds.setUnderlineText(false);
                            }
                        };
                        sb.setSpan(span3, 128, 137, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        sb.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color._0181FF)),
                                138, 147, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ClickableSpan span4 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "权证链隐私政策");
                                bundle.putInt("flag", 2);
                                activity.openActivityWithBundle(AgreementActivity.class, bundle);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(activity.getResources().getColor(R.color._0181FF));
                                ds.setUnderlineText(false);
                            }
                        };
                        sb.setSpan(span4, 138, 147, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tvText.setText(sb);
                        view.findViewById(R.id.btn_dialogAgreement_agree).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissing first clears the field before the listener runs, so a
                                // listener that calls showAgreementDialog again keeps its new
                                // dialog.
                                dismissDialog();
                                listener.onAgree();
                            }
                        });
                        view.findViewById(R.id.btn_dialogAgreement_disagree).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissDialog();
                                listener.onDisagree();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 用户协议监听
     */
    public interface AgreementListener {
        /**
         * Each button calls exactly one of these methods, after the dialog has been dismissed.
         */
        void onAgree();

        void onDisagree();
    }

}
