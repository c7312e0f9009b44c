package unnamed;

import android.view.View;

import com.velnorel.qzl.ui.widget.dialog.IDialog;

public class FirstClickListener implements View.OnClickListener {
        public final DialogBuildListener outer;
        public final IDialog dialog;

        public FirstClickListener(DialogBuildListener dialogBuildListener, IDialog dialog) {
            this.outer = dialogBuildListener;
            this.dialog = dialog;
        }

        /**
         * The listener runs before dismiss(). If it throws, the dialog stays open.
         */
        @Override
        public void onClick(View v) {
            outer.listener.onFirstClick();
            dialog.dismiss();
        }
    }
