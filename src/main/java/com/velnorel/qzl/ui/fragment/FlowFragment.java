/*
 * Shows the user's storage usage and a two-column grid of storage packages that can be bought.
 * initView binds the views. initData sets up the grid and starts two independent requests:
 * loadFlowInfo fills the usage bar, totals and expiry date, and loadStorageList fills the adapter.
 * initListeners uses the adapter that initData creates, so initData has to run first. Tapping a
 * package opens PayActivity with request code 1005, and a successful return reloads the usage.
 * Usage is also reloaded every time the fragment becomes visible.
 */
package com.velnorel.qzl.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.bean.BuyStorageBean;
import com.velnorel.qzl.bean.FlowBean;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.PayActivity;
import com.velnorel.qzl.ui.activity.PurchaseListActivity;
import com.velnorel.qzl.ui.adapter.FlowAdapter;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CommonUtil;
import unnamed.HttpCallback;
import unnamed.ApiClient3;

/**
 * 功 能：流量页面
 */

public class FlowFragment extends BaseFragment {

    /**
     * View fields are bound in initView and read by the request callbacks and click handlers.
     */
    public TextView usedText;
    public TextView timeText;
    public TextView allText;
    public TextView telText;
    public ProgressBar progressBar;
    public RecyclerView flowList;
    public LinearLayout flowLayout;
    public RelativeLayout flowRelativeLayout;
    public FlowAdapter adapter;
    public LinearLayout msgLayout;

    /**
     * Time in milliseconds of the last accepted package tap; a tap within 500 ms of it is ignored.
     */
    public long lastClickTime = 0;

    public static FlowFragment newInstance() {
        return new FlowFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_flow;
    }

    @Override
    public void initData() {
        telText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);     //设置下划线

        // Two columns, so the packages from loadStorageList appear as a two-wide grid.
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        flowList.setLayoutManager(manager);

        adapter = new FlowAdapter();
        flowList.setAdapter(adapter);
        // Neither request waits for the other, and each callback updates its own set of views, so
        // the order they finish in does not matter.
        loadFlowInfo();
        loadStorageList();
    }

    /**
     * 获取所有流量包
     */
    public final void loadStorageList() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", "3");
        // The route value names the server endpoint, and the other entries carry the current login
        // values from BaseFragment.
        map.put("route", "storageManagement/storage/getBuyStorageList");
        ApiClient3.with((RxAppCompatActivity) activity).request(map, new HttpCallback<BuyStorageBean>() {
            @Override
            public void success(BuyStorageBean bean) {
                // A missing bean or list returns early, so the grid keeps whatever data it already
                // showed.
                if (bean == null || bean.list == null) {
                    return;
                }
                adapter.setNewData(bean.list);
            }

            @Override
            public void error(int code, String message) {
                showToast(message);
            }
        });
    }

    /**
     * 查询流量详情
     */
    public final void loadFlowInfo() {
        ((BaseActivity) activity).fetchUserStorage(new HttpCallback<FlowBean>() {
            @Override
            public void success(FlowBean bean) {
                // On a null response the layouts are left with their current visibility and
                // values.
                if (bean == null || bean.list == null) {
                    return;
                }
                flowLayout.setVisibility(View.VISIBLE);
                flowRelativeLayout.setVisibility(View.VISIBLE);
                msgLayout.setVisibility(View.VISIBLE);
                // Clamps usage to the total so the bar never overruns and the texts never show
                // more used than available; e.g. total 100 and used 120 becomes used 100, a full
                // bar.
                if (bean.list.total_used_storage >= bean.list.total_storage) {
                    bean.list.total_used_storage = bean.list.total_storage;
                }
                //设置流量进度
                progressBar.setMax(CommonUtil.toProgress(bean.list.total_storage));
                // Max and progress both go through CommonUtil.toProgress, so the bar compares the
                // two sizes on the same scale.
                progressBar.setProgress(CommonUtil.toProgress(bean.list.total_used_storage));
                //设置总流量数值
                allText.setText("/" + CommonUtil.formatFileSize(bean.list.total_storage));
                //设置已用流量数值
                usedText.setText(CommonUtil.formatFileSize(bean.list.total_used_storage));

                // Keeps the text before the first space, so a value like "yyyy-MM-dd HH:mm:ss"
                // shows as "yyyy-MM-dd"; a bare date shows whole and a missing one as nothing.
                String expireDate = bean.list.expiration_time == null ? "" : bean.list.expiration_time.split(" ", 2)[0];
                timeText.setText(expireDate);
            }

            // Failures are ignored here, so the usage views keep their last shown state.
            @Override
            public void error(int code, String message) {

            }
        });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.rl_flow_layout:           //流量交易资产
                openActivity(PurchaseListActivity.class);
                break;
            case R.id.tv_flow_tel:              //客服电话
                // The cast requires the host to be MainActivity, which owns the permissionHelper
                // used for the runtime call permission.
                final MainActivity activity = (MainActivity) this.activity;
                activity.permissionHelper.request(Manifest.permission.CALL_PHONE).subscribe(new Consumer<Boolean>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // The number is read from telText when permission is granted, so the call
                        // uses the number currently displayed.
                        if (granted) {
                            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                            phoneIntent.setData(Uri.parse("tel:" + telText.getText().toString()));
                            startActivity(phoneIntent);
                        } else {
                            showToast("权限被拒绝，请开启");
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void initImmersionBar() {
        immersionBar.titleBar(R.id.flow_view).init();
    }

    @Override
    public void initView(View view) {
        usedText = findView(R.id.tv_flow_residue);
        timeText = findView(R.id.tv_flow_time);
        allText = findView(R.id.tv_flow_all);
        progressBar = findView(R.id.pb_flow_progress);
        flowList =  findView(R.id.rv_flow_list);
        flowLayout = findView(R.id.ll_flow_layout);
        flowRelativeLayout = findView(R.id.rl_flow_layout);
        telText = findView(R.id.tv_flow_tel);
        msgLayout = findView(R.id.ll_msg);
    }

    @Override
    public void initListeners() {
        // Both views route to onViewClick, which switches on the view id.
        findView(R.id.rl_flow_layout).setOnClickListener(this);
        telText.setOnClickListener(this);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A non-zero parentId on the host blocks payment: only a dialog is shown and no
                // screen is opened.
                if (((MainActivity) activity).parentId != 0) {
                    DialogUtil.createDefaultDialog(activity, "提示", "仅主账户可进行流量充值操作", "确定", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                //防止重复快速点击
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis();
                    // The position indexes the adapter's current list, so the price and id sent to
                    // PayActivity belong to the tapped package.
                    List<BuyStorageBean.Data> data = FlowFragment.this.adapter.getData();

                    Bundle bundle = new Bundle();
                    bundle.putString("money", data.get(position).price);
                    bundle.putString("storageId", data.get(position).id);
                    // Request code 1005 is the value onActivityResult matches to decide whether to
                    // reload usage.
                    openActivityForResult(PayActivity.class, bundle, 1005);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Usage is reloaded only if all three conditions hold: the code matches, the result is OK
        // and isSucceed is true.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK && data.getBooleanExtra("isSucceed", false)) {
            loadFlowInfo();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Refreshes usage each time the tab is shown, so changes made elsewhere appear here.
        loadFlowInfo();
    }
}
