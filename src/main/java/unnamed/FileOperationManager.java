package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the chosen files and lets the user take files out of the choice: tapping a name removes
 * it from the given list, then the listener hears of it (onAllRemoved when none is left).
 */
public class FileOperationManager {
    private static final FileOperationManager INSTANCE = new FileOperationManager();

    public static FileOperationManager getInstance() {
        return INSTANCE;
    }

    public void show(final Context context, final ArrayList<String> filePaths, final FileOperationListener listener) {
        String[] names = new String[filePaths.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(filePaths.get(i)).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle("点击文件名移除")
                .setItems(names, (dialog, which) -> {
                    filePaths.remove(which);
                    if (filePaths.isEmpty()) {
                        listener.onAllRemoved();
                    } else {
                        listener.onFileRemoved();
                        show(context, filePaths, listener);
                    }
                })
                .setNegativeButton("关闭", null)
                .show();
    }

    public interface FileOperationListener {
        void onAllRemoved();

        void onFileRemoved();
    }
}
