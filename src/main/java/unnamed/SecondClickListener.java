/*
 * Click handler for the dialog's second button: it calls onSecondClick on the listener held by the
 * build listener, then dismisses the dialog.
 */
package unnamed;

import android.view.View;

import com.velnorel.qzl.ui.widget.dialog.IDialog;

public class SecondClickListener implements View.OnClickListener {
        public final DialogBuildListener buildListener;
        public final IDialog dialog;

        public SecondClickListener(DialogBuildListener dialogBuildListener, IDialog dialog) {
            this.buildListener = dialogBuildListener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The callback runs before dismiss, so it still sees the dialog open.
            buildListener.listener.onSecondClick();
            dialog.dismiss();
        }
    }
