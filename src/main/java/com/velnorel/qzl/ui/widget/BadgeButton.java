/*
 * A text view that draws its own background as a red oval and centres white text, so a count needs
 * no drawable resource.
 */
package com.velnorel.qzl.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A red round badge showing a short count in white.
 */
public class BadgeButton extends AppCompatTextView {

    public BadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // The oval follows the view's bounds, so unequal width and height give an ellipse, not a
        // circle.
        background.setColor(Color.parseColor("#E53935"));
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setBadgeText(String text) {
        setText(text);
    }
}
