package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.AttachListPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Replacement for the XPopup library's entry point (not served by any registry): a Builder that
 * takes the anchor and display options and hands them to the popup it builds (an attached menu,
 * or the caller's own popup view). Only the members the app calls.
 */
public class XPopup {

    private XPopup() {
    }

    public static class Builder {
        private final Context context;
        private View atView;
        private boolean hasShadowBg = true;
        private boolean autoOpenSoftInput;

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether the screen under the popup is dimmed (it is unless switched off). */
        public Builder hasShadowBg(Boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        /** The view the popup drops down from. */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        /** Brings the soft keyboard up while the popup shows. */
        public Builder autoOpenSoftInput(Boolean autoOpenSoftInput) {
            this.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        public AttachListPopupView asAttachList(String[] texts, int[] iconIds, OnSelectListener listener) {
            return apply(new AttachListPopupView(context, texts, iconIds, listener));
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            return apply(popupView);
        }

        private <P extends BasePopupView> P apply(P popup) {
            popup.atView = atView;
            popup.hasShadowBg = hasShadowBg;
            popup.autoOpenSoftInput = autoOpenSoftInput;
            return popup;
        }
    }
}
