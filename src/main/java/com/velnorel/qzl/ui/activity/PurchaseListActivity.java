/*
 * Shows the user's purchase orders in a paged list with pull-to-refresh, and lets them open an
 * order or delete it. initData sends the first request and sets up the RecyclerView and its
 * adapter. Refresh and load-more both call loadOrders, which posts a request for one page within a
 * date range and merges the reply into orderList and the adapter. The page, pageSize and loadMore
 * fields are shared between the listeners and the callback, so a listener must set loadMore and
 * page before it calls loadOrders.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.OrderListBean;
import com.velnorel.qzl.ui.adapter.OrderListAdapter;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.OrderListRequest;
import unnamed.ApiResponse2;
import unnamed.TimeFormatter;
import unnamed.HttpCallback;
import unnamed.ApiClient3;

public class PurchaseListActivity extends BaseActivity {
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public OrderListAdapter adapter;
    /**
     * Holds the row data at the same indexes as the adapter's rows. It is cleared on refresh and
     * appended to on load-more, and item click and deleteOrder index into it by adapter position.
     */
    public ArrayList<OrderListBean.Data> orderList = new ArrayList<>();

    public int pageSize = 10;
    /**
     * One-based page number, also sent as "draw". A refresh resets it to 1, and a failed load-more
     * rolls it back.
     */
    public int page = 1;
    /**
     * The loadOrders callback reads this to choose between replacing rows and appending them. The
     * listener that sent the request sets it.
     */
    public boolean loadMore;
    // Start of the queried date range, in days relative to today
    public int dateOffset = -365;

    @Override public int getLayoutId() {
        return R.layout.activity_purchase_list;
    }

    @Override public void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadMore = false;
                // A refresh restarts at offset 0 without the loading dialog. The range runs from
                // dateOffset days before today up to today's formatted date.
                loadOrders(false, 0, TimeFormatter.getOffsetDate(dateOffset), TimeFormatter
                        .formatDate(System.currentTimeMillis()));
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                loadMore = true;
                page++;
                // page is incremented first, so start is the offset of that page's first row. With
                // pageSize 10, going from page 2 to page 3 gives (3 - 1) * 10 = 20.
                loadOrders(true, (page - 1) * pageSize, TimeFormatter.getOffsetDate(dateOffset), TimeFormatter
                        .formatDate(System.currentTimeMillis()));
            }
        }, recyclerView);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tap is ignored unless more than 500 ms have passed since lastClickTime.
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    Bundle bundle = new Bundle();
                    // position indexes orderList, which works only while orderList stays aligned
                    // with the adapter.
                    bundle.putSerializable("OrderData", orderList.get(position));
                    openActivityWithBundle(PurchaseDetailsActivity.class, bundle);
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                DialogUtil.createDefaultDialog(activity, "提示", "确认删除此记录吗？", "确定", new
                        IDialog.OnClickListener() {
                            @Override public void onClick(IDialog dialog) {
                                // The delete request is sent only after the user confirms. The row
                                // is removed only when the server reports success.
                                deleteOrder(position);
                                dialog.dismiss();
                            }
                        }, "取消", new IDialog.OnClickListener() {
                    @Override public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                });
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });

    }

    /**
     * Posts a delete request for the order at position. On success it removes that index from both
     * the adapter and orderList, which keeps the two aligned.
     */
    public final void deleteOrder(final int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", 3);
        map.put("id", orderList.get(position).id);
        map.put("route", "storageManagement/storage/delOrder");
        ApiClient3.create(this).post(map, new HttpCallback<ApiResponse2>() {
            @Override public void success(ApiResponse2 bean) {
                adapter.remove(position);
                orderList.remove(position);
                showToast(bean.getMsg());
            }

            @Override public void error(int errCode, String msg) {
                showToast(msg);
            }
        });
    }

    @Override public void widgetClick(View v) {

    }

    @Override public void initView(View rootView) {
        setTitle("购买记录", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        refreshLayout = findView(R.id.srl_purchaseList_refreshLayout);
        recyclerView = findView(R.id.rv_purchaseList_list);
    }

    /**
     * Requests one page of orders between dateStart and dateEnd, starting at row start and using
     * the shared page and pageSize. Only the first load and load-more pass showLoading as true;
     * pull-to-refresh relies on its own header instead.
     */
    public final void loadOrders(boolean showLoading, int start, String dateStart, String dateEnd) {
        if (showLoading) {
            showLoadingWithMessage("加载中...");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", "3");
        map.put("dateStart", dateStart);
        map.put("dateEnd", dateEnd);
        map.put("draw", page);
        map.put("start", start);
        map.put("length", pageSize);
        map.put("route", "storageManagement/storage/getOrderList");
        OrderListRequest.create(activity).fetchOrderList(map, new HttpCallback<OrderListBean>() {
            @Override public void success(OrderListBean bean) {
                dismissLoading();
                // On a refresh the old rows are dropped before the new page is added, so orderList
                // holds only the latest results.
                if (!loadMore) {
                    orderList.clear();
                }
                refreshLayout.finishRefresh();
                adapter.setEnableLoadMore(true);
                orderList.addAll(bean.data);
                // If the list is still empty after merging, for example when a refresh returns
                // zero rows, the no-data view is shown.
                if (orderList.size() == 0) {
                    adapter.setEmptyView(View.inflate(activity, R.layout.view_no_data, null));
                }
                if (!loadMore) {

                    // A refresh replaces the adapter's rows. Load-more appends only non-empty
                    // pages.
                    adapter.setNewData(bean.data);
                } else {
                    if (bean.data.size() > 0) {
                        adapter.addData(bean.data);
                    }
                }
                // A short page marks the end of the data. With pageSize 10, a reply of 7 rows
                // calls loadMoreEnd and stops further load-more requests, while a reply of 10 rows
                // leaves load-more open.
                if (bean.data.size() < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    adapter.loadMoreComplete();
                }

            }

            @Override public void error(int errCode, String msg) {
                refreshLayout.finishRefresh();
                dismissLoading();
                showToast(msg);
                // A failed page is asked for again when the footer is tapped.
                if (loadMore) {
                    // page is restored so the retried load-more increments to the same page number
                    // and the same start offset.
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    @Override public void initData() {
        // The initial load shows the loading dialog and uses offset 0 with the same date range as
        // a refresh.
        loadOrders(true, 0, TimeFormatter.getOffsetDate(dateOffset), TimeFormatter
                .formatDate(System.currentTimeMillis()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderListAdapter();
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);
    }


}
