/*
 * Click handler for the dialog's first button: it calls onFirstClick on the listener held by the
 * build listener, then dismisses the dialog.
 */
package unnamed;

import android.view.View;

import com.velnorel.qzl.ui.widget.dialog.IDialog;

public class FirstClickListener implements View.OnClickListener {
        public final DialogBuildListener buildListener;
        public final IDialog dialog;

        public FirstClickListener(DialogBuildListener dialogBuildListener, IDialog dialog) {
            this.buildListener = dialogBuildListener;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The callback runs before dismiss, so it still sees the dialog open.
            buildListener.listener.onFirstClick();
            dialog.dismiss();
        }
    }
