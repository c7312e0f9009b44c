/*
 * Lists the web pages the current user has added for evidence capture, stored through webPageDao,
 * and opens each one in WebPageActivity. initData builds the adapter and header view that
 * initListeners attaches handlers to, so initData has to run first. onStart reloads the list each
 * time the screen becomes visible, so a page saved before WebPageActivity opens appears when the
 * user returns.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.WebPageListBean;
import com.velnorel.qzl.ui.adapter.WebPageListAdapter;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.CommonUtil;

public class WebPageListActivity extends BaseActivity {

    public EditText urlEditText;

    public RecyclerView recyclerView;
    public WebPageListAdapter adapter;

    public View headerView;

    public ArrayList<WebPageListBean> pageList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_page_list;
    }

    @Override
    public void initListeners() {
        findView(R.id.tv_webPageList_screen).setOnClickListener(this);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("删除");
                // Tapping the header deletes every stored page for this user, then empties the
                // shown list to match.
                webPageDao.clearPages(getUserId());
                pageList.clear();
                adapter.setNewData(pageList);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // Reads the tapped URL from pageList, the same list that was passed to the
                // adapter.
                bundle.putString("URL", pageList.get(position).url);
                openActivityWithBundle(WebPageActivity.class, bundle);
            }
        });
    }

    @Override
    public void initView(View parentView) {
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        setTitle("网页存证", false);

        urlEditText = findView(R.id.et_webPageList_url);
        recyclerView = findView(R.id.rv_webPageList_list);
    }

    @Override
    public void initData() {
        // The usage dialog's two buttons share one listener that only closes the dialog.
        IDialog.OnClickListener listener = IDialog::dismiss;
        showUsageDialog(listener, listener);

        // 初始化RecyclerView。
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(manager);
        adapter = new WebPageListAdapter();
        recyclerView.setAdapter(adapter);
        // 初始化头部。
        headerView = View.inflate(activity, R.layout.view_item_header_web_page_list, null);
        adapter.addHeaderView(headerView);
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.tv_webPageList_screen) {
            // 添加网页。
            String url = urlEditText.getText().toString().trim();
            if (CommonUtil.isEmpty(url)) {
                showToast("请输入网址");
                return;
            }
            if (!CommonUtil.isUrl(url)) {
                showToast("请输入正确的网址");
                return;
            }
            // The page is saved before WebPageActivity opens, so it is in the list when onStart
            // reloads on return.
            webPageDao.savePage(new WebPageListBean(getUserId(), url));
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            openActivityWithBundle(WebPageActivity.class, bundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        pageList = webPageDao.queryPagesByUserId(getUserId());
        // Reverses the DAO order in place, so the last row it returns is shown at the top.
        Collections.reverse(pageList);
        adapter.setNewData(pageList);
    }
}
