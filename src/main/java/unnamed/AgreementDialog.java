package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows an instructions page (a web page by URL) with an agree button that runs the given
 * listener; the listener closes the dialog.
 */
public class AgreementDialog {
    public final AlertDialog dialog;

    public AgreementDialog(Activity activity, String url, final View.OnClickListener onAgree) {
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        dialog = new AlertDialog.Builder(activity)
                .setView(webView)
                .setPositiveButton("同意", null)
                .setNegativeButton("取消", null)
                .create();
        // Set after show so the button does not close the dialog by itself.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onAgree));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
