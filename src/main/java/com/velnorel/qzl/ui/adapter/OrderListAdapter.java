/*
 * Shows each order's time, its id after an order-number label, and its price after a fullwidth
 * yuan sign.
 */
package com.velnorel.qzl.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.OrderListBean;

/**
 * 订单列表
 */
public class OrderListAdapter extends BaseQuickAdapter<OrderListBean.Data, BaseViewHolder> {
    public OrderListAdapter() {
        super(R.layout.item_order_list);
    }

    @Override
    public void convert(BaseViewHolder helper, OrderListBean.Data item) {
        String time = item.date_added;
        // This drops everything up to and including the first hyphen, so "YYYY-MM-DD hh:mm" shows
        // as "MM-DD hh:mm". With no hyphen, indexOf gives -1 and the whole string stays.
        helper.setText(R.id.tv_orderList_time, time.substring(time.indexOf("-") + 1));
        helper.setText(R.id.tv_orderList_id, "订单号:" + item.id);
        helper.setText(R.id.tv_orderList_price, "\uffe5" + item.price);
    }
}
