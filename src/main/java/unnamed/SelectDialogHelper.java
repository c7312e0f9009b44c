/*
 * Shows the image-source picker dialog, built with SYDialog from R.layout.dialog_select, and
 * passes the user's choice to a SelectListener supplied by the caller.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;

import com.velnorel.qzl.R;
import com.velnorel.qzl.ui.widget.dialog.SYDialog;

public class SelectDialogHelper {

    public static SelectDialogHelper instance;

    /**
     * Created on first call and reused after that.
     */
    public static SelectDialogHelper getInstance(){
        if(instance == null){
            instance = new SelectDialogHelper();
        }
        return instance;
    }

    /**
     * Each call builds and shows a new dialog pinned to the bottom of the screen; back or an
     * outside tap can close it.
     */
    public void showSelectDialog(Context context,SelectListener listener){
        //显示选择图片的Dialog
        new SYDialog.Builder(context)
                .setDialogView(R.layout.dialog_select)
                .setWindowBackgroundP(0.5f)
                .setAnimStyle(R.style.AnimUp)
                .setCancelableOutSide(true)
                .setCancelable(true)
                .setBuildChildListener(new DialogBuildListener(this,listener))
                .setScreenWidthP(1f)
                .setGravity(Gravity.BOTTOM)
                .show();
    }

    /**
     * onFirstClick follows the photo button and onSecondClick the album button; cancel calls
     * neither.
     */
    public interface SelectListener{

        void onFirstClick();

        void onSecondClick();

    }



}
