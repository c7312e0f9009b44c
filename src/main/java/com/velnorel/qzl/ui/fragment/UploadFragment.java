/*
 * Shows two stacked, non-scrolling upload lists for the current user, each with its own
 * UploadAdapter. One is loaded with mode 2 for uploads in progress, the other with mode 1 for
 * finished ones. When the in-progress adapter signals that an upload has finished, the finished
 * list is reloaded. initListeners reads ingAdapter, so it depends on initData having already
 * created the adapters.
 */
package com.velnorel.qzl.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.ui.adapter.UploadAdapter;

/**
 * 上传列表
 */
public class UploadFragment extends BaseFragment {
    public RecyclerView recyclerIng, recyclerFinish;
    public UploadAdapter ingAdapter, finishAdapter;

    /**
     * 刷新完成适配器
     */
    private void refreshFinishAdapter() {
        // Uses mode 1, the same mode as the first load of the finished list in initData.
        finishAdapter.loadItems(1);
    }

    @Override
    public void initImmersionBar() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload;
    }

    @Override
    public void initView(View view) {
        recyclerIng = findView(R.id.rv_upload_ing);
        recyclerFinish = findView(R.id.rv_upload_finish);
    }

    @Override
    public void initData() {
        setupRecyclerView(recyclerIng);
        setupRecyclerView(recyclerFinish);
        ingAdapter = new UploadAdapter((BaseActivity) activity, getUserId());
        finishAdapter = new UploadAdapter((BaseActivity) activity, getUserId());
        recyclerIng.setAdapter(ingAdapter);
        recyclerFinish.setAdapter(finishAdapter);
        ingAdapter.loadItems(2);
        finishAdapter.loadItems(1);
    }

    @Override
    public void initListeners() {
        // Each finish event from the in-progress list triggers a full reload of the finished list.
        ingAdapter.setUploadFinishListener(this::refreshFinishAdapter);
    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    public void onDestroy() {
        // The callbacks of both lists go, since they are keyed by mode.
        ingAdapter.unRegister();
        super.onDestroy();
    }

    public void setupRecyclerView(RecyclerView recyclerView) {
        // With vertical scrolling refused and nested scrolling turned off, the list leaves
        // scrolling to the view that encloses it.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
            @Override
            public boolean canScrollVertically() {
                // 禁止滚动RecyclerView
                return false;
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        // Tells the RecyclerView that changes to the adapter's content do not change its own size.
        recyclerView.setHasFixedSize(true);
        // 父RecyclerView获得焦点
        recyclerView.setFocusable(false);
    }

    public static UploadFragment newInstance() {
        return new UploadFragment();
    }

}
