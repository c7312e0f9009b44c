/*
 * Shows each WebPageListBean as one item_web_page_list row that holds only its url text.
 */
package com.velnorel.qzl.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velnorel.qzl.R;
import com.velnorel.qzl.bean.WebPageListBean;

public class WebPageListAdapter extends BaseQuickAdapter<WebPageListBean, BaseViewHolder> {

  public WebPageListAdapter() {
    super(R.layout.item_web_page_list);
  }

  @Override public void convert(BaseViewHolder helper, WebPageListBean item) {
    // The url is the only field bound, so the row shows no other data from the bean.
    helper.setText(R.id.tv_itemWebPageList_url, item.url);
  }
}
