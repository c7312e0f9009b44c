/*
 * Shows a centered hint dialog with a message, a checkbox and a confirm button. The dialog is 80%
 * of the screen wide, with a fixed height, and cannot be dismissed by a touch outside it. When the
 * dialog view is built, bindHintView fills in the hint text and wires the button. Pressing the
 * button stores the checkbox state as a boolean in PrefsHelper, under a key chosen by type, then
 * dismisses the dialog. The dialog is kept in a field so that dismissDialog can close it and clear
 * the field.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velnorel.qzl.R;
import com.velnorel.qzl.ui.widget.dialog.IDialog;
import com.velnorel.qzl.ui.widget.dialog.SYDialog;

public class TranscribeHintDialog {
    public SYDialog dialog;

    public static TranscribeHintDialog create() {
        return new TranscribeHintDialog();
    }

    public void show(Context context, final String hint, final int type, final PrefsHelper prefs) {
        // Showing again replaces the field, so dismissDialog only ever closes the most recently
        // shown dialog.
        dialog = new SYDialog.Builder(context)
                .setDialogView(R.layout.dialog_transcribe_hint)
                .setScreenWidthP(0.8f)
                .setHeight((int) context.getResources().getDimension(R.dimen._280dp))
                .setWindowBackgroundP(0.8f)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setCancelableOutSide(false)
                .setBuildChildListener((dialog, view, layoutRes, fm) -> bindHintView(hint, type, prefs, dialog, view, layoutRes, fm))
                .show();
    }

    public void dismissDialog() {
        // Repeated calls are harmless, because the field is cleared after the first dismiss.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void bindHintView(String hint, int type, PrefsHelper prefs, IDialog dialog, View view, int layoutRes,
                              FragmentManager fragmentManager) {
        TextView tv = view.findViewById(R.id.tv_transcribeHint_hint);
        tv.setText(hint);
        final CheckBox checkBox = view.findViewById(R.id.cb_transcribeHint_hint);
        View btn = view.findViewById(R.id.btn_transcribeHint_affirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = "";
                // Types 0 to 3 map to the four capture or record keys, and any other type leaves
                // the key as "".
                switch (type) {
                    case 0:
                        key = "ScreenCapture";
                        break;
                    case 1:
                        key = "CameraCapture";
                        break;
                    case 2:
                        key = "SceneRecord";
                        break;
                    case 3:
                        key = "PhoneRecord";
                        break;
                }
                // A Boolean value makes PrefsHelper.put call putBoolean, so the flag must be read
                // back with a Boolean default.
                prefs.put(key, checkBox.isChecked());
                dismissDialog();
            }
        });
    }
}
