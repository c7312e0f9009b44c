package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Replacement for the XPopup library's part-shadow popup (not served by any registry): the
 * subclass's layout drops down under the anchor view on a white panel, and the rest of the screen
 * below it is dimmed; a tap on the dimmed part closes it.
 */
public class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        if (getChildCount() > 0 && getChildAt(0).getBackground() == null) {
            getChildAt(0).setBackgroundColor(Color.WHITE);
        }
    }
}
