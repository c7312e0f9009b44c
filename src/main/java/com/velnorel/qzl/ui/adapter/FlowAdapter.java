/*
 * Shows each storage item to buy as its name and its price after a fullwidth yuan sign.
 */
package com.velnorel.qzl.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.BuyStorageBean;

public class FlowAdapter extends BaseQuickAdapter<BuyStorageBean.Data, BaseViewHolder> {
    public FlowAdapter() {
        super(R.layout.item_flow);
    }

    @Override
    public void convert(BaseViewHolder helper, BuyStorageBean.Data item) {
        helper.setText(R.id.tv_itemFlow_hint, item.name);
        // The price is joined as it is stored, with no number formatting.
        helper.setText(R.id.tv_itemFlow_all, "\uffe5" + item.price);

    }
}
