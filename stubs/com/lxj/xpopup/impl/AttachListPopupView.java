package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Replacement for the XPopup library's attached menu (not served by any registry): a white list
 * of text entries (each with the icon of the same index, when one is given) shown under the
 * anchor; tapping one closes the menu and reports its position and text.
 */
public class AttachListPopupView extends BasePopupView {

    private final String[] texts;
    private final int[] iconIds;
    private final OnSelectListener listener;

    public AttachListPopupView(Context context, String[] texts, int[] iconIds, OnSelectListener listener) {
        super(context);
        this.texts = texts == null ? new String[0] : texts;
        this.iconIds = iconIds == null ? new int[0] : iconIds;
        this.listener = listener;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        float density = getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(Color.WHITE);
        panel.setStroke((int) density, 0xFFCCCCCC);
        panel.setCornerRadius(4 * density);
        list.setBackground(panel);
        list.setElevation(4 * density);
        int pad = (int) (12 * density);
        for (int i = 0; i < texts.length; i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(texts[i]);
            item.setTextColor(0xFF333333);
            item.setTextSize(15);
            item.setPadding(pad, pad, pad, pad);
            if (i < iconIds.length && iconIds[i] != 0) {
                item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                item.setCompoundDrawablePadding(pad / 2);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onSelect(position, texts[position]);
                    }
                }
            });
            list.addView(item);
        }
        setContent(list);
    }
}
