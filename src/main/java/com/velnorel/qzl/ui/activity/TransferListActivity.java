/*
 * Shows the transfer list as two tabs, upload and download, each backed by a fragment swapped into
 * one container. handleExtras reads the starting tab index from FragmentFlag, and initView builds
 * the tab views and fragments and opens that tab. widgetClick switches tabs by view id, and
 * switchTab keeps currentIndex so only the changed tabs are recolored.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.ui.fragment.DownloadFragment;
import com.velnorel.qzl.ui.fragment.UploadFragment;

import java.util.ArrayList;

/**
 * 传输列表
 */
public class TransferListActivity extends BaseActivity {


    /**
     * -1 means no tab is selected yet, so the first switchTab has no previous tab to reset.
     */
    public int currentIndex = -1;
    public TextView[] tabViews;
    public int[] tabIds = {R.id.tv_transferList_upload, R.id.tv_transferList_download};
    public int fragmentFlag;
    public ArrayList<BaseFragment> fragments;


    @Override
    public void handleExtras(Bundle data) {
        super.handleExtras(data);
        // Defaults to 0, the upload tab; the value indexes tabViews and fragments, so only 0 and 1
        // select a tab.
        fragmentFlag = data.getInt("FragmentFlag", 0);
    }

    public void switchTab(int index) {
        // Returns early on a repeated click on the active tab, so the fragment is not switched
        // again.
        if (currentIndex == index) return;

        tabViews[index].setTextColor(getResources().getColor(R.color._1151C9));
        if (currentIndex != -1) {
            tabViews[currentIndex].setTextColor(getResources().getColor(R.color.colorBlack));
        }
        currentIndex = index;
        //切换
        switchFragment(fragments.get(index), R.id.fl_transferList_layout);
    }

    @Override
    public void initView(View view) {
        setTitle("传输列表", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        tabViews = new TextView[tabIds.length];
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = findView(tabIds[i]);
            tabViews[i].setOnClickListener(this);
        }
        fragments = new ArrayList<>();
        // Fragment order must match tabIds: index 0 is upload, index 1 is download.
        fragments.add(UploadFragment.newInstance());
        fragments.add(DownloadFragment.newInstance());
        switchTab(fragmentFlag);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.tv_transferList_download:
                switchTab(1);
                break;
            case R.id.tv_transferList_upload:
                switchTab(0);
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_list;
    }
}
