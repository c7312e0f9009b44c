/*
 * Handles the result of the storage permission request made from the evidence menu. When
 * permission is granted it shows DownloadDialog with the selected row's download_num and is_source
 * values and a DownloadChoiceListener. When it is denied it shows a toast asking the user to
 * enable the permission.
 */
package com.velnorel.qzl.ui.fragment;

import com.velnorel.qzl.bean.EvidenceListBean;

import io.reactivex.functions.Consumer;

import java.util.List;

import unnamed.DownloadDialog;

public class StoragePermissionConsumer implements Consumer<Boolean> {
    public final EvidenceFragment fragment;
    /**
     * Holds the adapter's data list from showFileMenu; the row at position is read from it again
     * when the result arrives.
     */
    public final List items;
    public final int position;

    public StoragePermissionConsumer(EvidenceFragment fragment, List items, int position) {
        this.fragment = fragment;
        this.items = items;
        this.position = position;
    }

    @Override
    public void accept(Boolean granted) throws Exception {
        if (granted) {
            String fileType = ((EvidenceListBean.Data)items.get(position)).type;
            DownloadDialog.getInstance().show(fragment.activity, ((EvidenceListBean.Data)items.get(position)).download_num,
                    ((EvidenceListBean.Data)items.get(position)).is_source, new DownloadChoiceListener(this, fileType));
        } else {
            fragment.showToast("权限被拒绝，请开启");
        }
    }
}
