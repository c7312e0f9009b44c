package com.velnorel.qzl.ui.widget.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * A dialog as its buttons and builders see it.
 */
public interface IDialog {

    void dismiss();

    interface OnClickListener {
        void onClick(IDialog dialog);
    }

    /**
     * Called once the dialog's layout is inflated, to fill its views.
     */
    interface OnBuildListener {
        void onBuildChildView(IDialog dialog, View view, int layoutRes, FragmentManager fragmentManager);
    }
}
