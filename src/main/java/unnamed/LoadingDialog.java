package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app: show() replaces any dialog still showing, dismiss() closes it.
 */
public class LoadingDialog {

    public static final LoadingDialog instance = new LoadingDialog();

    public ProgressDialog dialog;

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(Context context, String msg, boolean cancelable) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
