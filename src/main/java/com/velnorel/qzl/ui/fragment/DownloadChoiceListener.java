/*
 * Receives the choice made in DownloadDialog and starts the download of one evidence row. The row
 * is looked up through the owning StoragePermissionConsumer's items and position. Each of the four
 * choices passes a different URL field of that row (file_bc, down_url, file_zs or file_yj),
 * together with fileType, to EvidenceFragment.downloadEvidence.
 */
package com.velnorel.qzl.ui.fragment;

import com.velnorel.qzl.bean.EvidenceListBean;

import unnamed.DownloadDialog;

public class DownloadChoiceListener implements DownloadDialog.OnDownloadSelectListener {
    public final StoragePermissionConsumer owner;
    /**
     * Holds the row's type, read by StoragePermissionConsumer when the dialog was shown.
     */
    public final String fileType;

    public DownloadChoiceListener(StoragePermissionConsumer owner, String fileType) {
        this.owner = owner;
        this.fileType = fileType;
    }

    @Override
    public void onFileBcSelected() {
        owner.fragment.downloadEvidence(((EvidenceListBean.Data) owner.items.get(owner.position)).file_bc, fileType);
    }

    @Override
    public void onDownUrlSelected() {
        owner.fragment.downloadEvidence(((EvidenceListBean.Data) owner.items.get(owner.position)).down_url, fileType);
    }

    @Override
    public void onFileZsSelected() {
        owner.fragment.downloadEvidence(((EvidenceListBean.Data) owner.items.get(owner.position)).file_zs, fileType);
    }

    @Override
    public void onFileYjSelected() {
        owner.fragment.downloadEvidence(((EvidenceListBean.Data) owner.items.get(owner.position)).file_yj, fileType);
    }
}
