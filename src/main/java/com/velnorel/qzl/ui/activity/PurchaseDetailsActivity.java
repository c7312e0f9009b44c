/*
 * Shows the details of a single purchase order passed in by the caller. handleExtras takes the
 * order from the "OrderData" extra, initView binds six text views, and initData copies the order's
 * fields into them. Nothing on the screen is clickable, and no request is made.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.OrderListBean;

/**
 * 购买详情页面
 */
public class PurchaseDetailsActivity extends BaseActivity {

    public TextView moneyView, idView, purchaseTypeView, buyTimeView, serviceTimeView, typeView;
    public OrderListBean.Data orderData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_details;
    }

    @Override
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);
        // The caller must put a serialized OrderListBean.Data under "OrderData", because initData
        // reads its fields with no null check.
        orderData = (OrderListBean.Data) arguments.getSerializable("OrderData");
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initView(View contentView) {
        setTitle("详情", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        moneyView = findView(R.id.tv_purchaseDetails_money);
        idView = findView(R.id.tv_purchaseDetails_id);
        purchaseTypeView = findView(R.id.tv_purchaseDetails_purchaseType);
        buyTimeView = findView(R.id.tv_purchaseDetails_buyTime);
        serviceTimeView = findView(R.id.tv_purchaseDetails_serviceTime);
        typeView = findView(R.id.tv_purchaseDetails_type);
    }

    @Override
    public void initData() {
        // The price is shown with a yuan sign prefixed and no further formatting.
        moneyView.setText("￥" + orderData.price);
        idView.setText(orderData.id);
        // A pay_type of 0 shows the unpaid label; any other value shows the paid label.
        purchaseTypeView.setText(orderData.pay_type == 0 ? "未支付" : "支付成功");
        buyTimeView.setText(orderData.date_added);
        serviceTimeView.setText(orderData.expiration_time);
        // The status label is fixed text, whatever the order holds.
        typeView.setText("正常");
    }

    @Override
    public void widgetClick(View v) {

    }
}
