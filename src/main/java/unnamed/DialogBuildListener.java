/*
 * Fills in the bottom selection dialog once its layout is built. It labels the first button for
 * taking a photo and the second for choosing from the album. It wires all three buttons: the first
 * two report the choice to the stored SelectListener and then dismiss the dialog, while cancel
 * only dismisses it.
 */
package unnamed;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.velnorel.qzl.R;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

public class DialogBuildListener implements IDialog.OnBuildListener {
     public final SelectDialogHelper.SelectListener listener;

    public DialogBuildListener(SelectDialogHelper selectDialogHelper, SelectDialogHelper.SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBuildChildView(IDialog dialog, View view, int layoutRes, FragmentManager fragmentManager) {
        // The layout must contain all three ids, or the setText calls below fail on a null button.
        Button btn_select_first = view.findViewById(R.id.btn_select_first);
        Button btn_select_second = view.findViewById(R.id.btn_select_second);
        Button btn_select_cancel = view.findViewById(R.id.btn_select_cancel);
        btn_select_first.setText("拍照");
        btn_select_second.setText("相册选择");
        btn_select_first.setOnClickListener(new FirstClickListener(this, dialog));

        btn_select_second.setOnClickListener(new SecondClickListener(this, dialog));

        btn_select_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
