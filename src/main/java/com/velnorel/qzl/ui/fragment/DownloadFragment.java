/*
 * Shows two download task lists, one for tasks in progress and one for finished tasks. Each list
 * has its own DownloadAdapter built for the current user id and is filled with loadTasks(2) and
 * loadTasks(1). initListeners dereferences ingAdapter, so initData must have run before it. When
 * the in-progress adapter reports a finished download, the finished list reloads.
 */
package com.velnorel.qzl.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.ui.adapter.DownloadAdapter;

public class DownloadFragment extends BaseFragment {

  public RecyclerView ingRecyclerView;
  public RecyclerView finishRecyclerView;
  public DownloadAdapter finishAdapter;
  public DownloadAdapter ingAdapter;

  /**
   * Uses code 1, the same code initData uses for the finished list.
   */
  private void refreshFinishAdapter() {
    finishAdapter.loadTasks(1);
  }

  public static DownloadFragment newInstance() {
    return new DownloadFragment();
  }

  @Override public int getLayoutId() {
    return R.layout.fragment_download;
  }

  @Override public void initView(View rootView) {
    ingRecyclerView = findView(R.id.rv_download_ing);
    finishRecyclerView = findView(R.id.rv_download_finish);
  }

  @Override public void initImmersionBar() {}

  @Override public void initData() {
    setupRecyclerView(ingRecyclerView);
    setupRecyclerView(finishRecyclerView);
    ingAdapter = new DownloadAdapter((BaseActivity) activity, getUserId());
    finishAdapter = new DownloadAdapter((BaseActivity) activity, getUserId());
    ingRecyclerView.setAdapter(ingAdapter);
    finishRecyclerView.setAdapter(finishAdapter);
    // The codes 2 and 1 pick which tasks each adapter loads, and they must match the ones used in
    // refreshFinishAdapter.
    ingAdapter.loadTasks(2);
    finishAdapter.loadTasks(1);
  }

  @Override public void initListeners() {
    // The lambda calls an instance method, so it holds a reference to this fragment for as long as
    // ingAdapter keeps the callback.
    ingAdapter.setDownloadFinish(() -> refreshFinishAdapter());
  }

  @Override public void onViewClick(View view) {}

  @Override public void onDestroy() {
    // The callbacks of both lists go, since they are keyed by list state.
    ingAdapter.unRegister();
    super.onDestroy();
  }

  /**
   * The layout manager refuses vertical scrolling and nested scrolling is off, so the list itself
   * never scrolls. With fixed size set, adapter changes do not make the RecyclerView resize
   * itself.
   */
  public void setupRecyclerView(RecyclerView recyclerView) {
    recyclerView.setLayoutManager(new LinearLayoutManager(activity) {
      @Override public boolean canScrollVertically() {
        return false;
      }
    });
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setHasFixedSize(true);
    recyclerView.setFocusable(false);
  }
}
