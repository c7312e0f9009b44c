package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which file of an evidence to download: its evidence package, its original file (only when
 * the original was uploaded, is_source 2), its certificate or its preview copy.
 */
public class DownloadDialog {
    private static final DownloadDialog INSTANCE = new DownloadDialog();

    public static DownloadDialog getInstance() {
        return INSTANCE;
    }

    /** Shows the choices; downloadNum is how often the evidence was downloaded before. */
    public void show(Activity activity, int downloadNum, int isSource, final OnDownloadSelectListener listener) {
        final List<String> labels = new ArrayList<>();
        labels.add("证据包");
        if (isSource == 2) {
            labels.add("原文件");
        }
        labels.add("电子证书");
        labels.add("预览文件");
        new AlertDialog.Builder(activity)
                .setTitle("选择下载文件（已下载" + downloadNum + "次）")
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    switch (labels.get(which)) {
                        case "证据包":
                            listener.onFileBcSelected();
                            break;
                        case "原文件":
                            listener.onDownUrlSelected();
                            break;
                        case "电子证书":
                            listener.onFileZsSelected();
                            break;
                        default:
                            listener.onFileYjSelected();
                            break;
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface OnDownloadSelectListener {
        void onFileBcSelected();

        void onDownUrlSelected();

        void onFileZsSelected();

        void onFileYjSelected();
    }
}
