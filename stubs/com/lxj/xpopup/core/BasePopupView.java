package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Replacement for the XPopup library's popup base (not served by any registry): a FrameLayout
 * holding the popup's content, shown in a PopupWindow below the anchor view set with
 * XPopup.Builder.atView (or centred on the screen without one). With a shadow background the
 * window spreads down to the bottom of the screen and dims what lies under the content; a touch
 * outside the content closes it. Subclasses give their layout in getImplLayoutId() and hook
 * onCreate (once, after the layout is inflated), onShow and onDismiss.
 */
public class BasePopupView extends FrameLayout {

    public View atView;
    public boolean hasShadowBg = true;
    public boolean autoOpenSoftInput;

    private PopupWindow window;
    private View content;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout inflated into the popup, or 0 when a subclass builds its content itself. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, the first time the popup is shown, after its layout is inflated. */
    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Sets the content view when the subclass does not inflate a layout. */
    protected void setContent(View view) {
        content = view;
        addView(view);
    }

    public BasePopupView show() {
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
                addView(content);
            }
            onCreate();
            if (content != null) {
                content.setClickable(true);
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (window != null && window.isShowing()) {
            return this;
        }
        int height = hasShadowBg ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = hasShadowBg || atView == null ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        window = new PopupWindow(this, width, height, true);
        window.setBackgroundDrawable(new ColorDrawable(hasShadowBg ? 0x80000000 : Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        if (autoOpenSoftInput) {
            window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                BasePopupView.this.onDismiss();
            }
        });
        if (atView != null) {
            window.showAsDropDown(atView);
        } else {
            Activity activity = findActivity(getContext());
            View parent = activity != null ? activity.getWindow().getDecorView() : null;
            if (parent == null) {
                return this;
            }
            window.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        onShow();
        return this;
    }

    public void dismiss() {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
