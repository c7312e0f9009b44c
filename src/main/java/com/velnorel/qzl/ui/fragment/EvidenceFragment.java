/*
 * Shows a paged, filterable list of the user's evidence records and the actions on each one.
 * fetchEvidenceList posts the filter fields (name, requireStatus, chainStatus, type, dateRange)
 * and the paging fields to ApiClient3. Refresh, search, the filter popup, onVisible and a
 * successful edit all reset pageIndex to 1 and loadingMore to false before calling it; the
 * load-more listener instead sets loadingMore and advances pageIndex. The success callback then
 * uses loadingMore to choose between replacing and appending the adapter's rows. Each row's menu
 * leads to preview, certificate, download, edit, delete or appraisal; download runs through
 * StoragePermissionConsumer and DownloadChoiceListener and back into downloadEvidence.
 */
package com.velnorel.qzl.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.bean.DownloadExtra;
import com.velnorel.qzl.bean.EvidenceListBean;
import com.velnorel.qzl.ui.activity.AuthenticateActivity;
import com.velnorel.qzl.ui.activity.EditEvidenceActivity;
import com.velnorel.qzl.ui.activity.EvidenceInfoActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.PDFActivity;
import com.velnorel.qzl.ui.activity.TransferListActivity;
import com.velnorel.qzl.ui.adapter.EvidenceDetailAdapter;
import com.velnorel.qzl.ui.dialog.CustomPartShadowPopupView;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;
import com.velnorel.qzl.utils.KeyboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileOpener;
import unnamed.ApiResponse2;
import unnamed.TimeFormatter;
import unnamed.HttpCallback;
import unnamed.TaskUtils;
import unnamed.TaskWrapper;
import unnamed.RequestFactory;
import unnamed.ApiClient3;
import unnamed.CommonUtil;
import unnamed.LogDownloadListener;
import unnamed.OnScreenSelectListener;

public class EvidenceFragment extends BaseFragment {
    public SmartRefreshLayout refreshLayout;
    public EditText fileNameEdit;
    public RecyclerView evidenceList;
    /**
     * True only while a load-more request is the latest fetch; success then appends rows instead
     * of replacing them, and error rolls pageIndex back.
     */
    public boolean loadingMore;
    /**
     * Sent as the "type" parameter; -1 is the default that onVisible restores, and the filter
     * popup replaces it with the parsed scope.
     */
    public int type = -1;
    public EvidenceDetailAdapter adapter;
    public CustomPartShadowPopupView screenPopup;
    public FileOpener fileOpener;
    public int pageSize = 10;
    /**
     * 1-based page counter, sent as "draw"; the request offset is derived from it as (pageIndex -
     * 1) * pageSize.
     */
    public int pageIndex = 1;
    /**
     * Collects every row loaded since the last reset; only its size is read, to decide when to
     * show the empty view.
     */
    public ArrayList<EvidenceListBean.Data> evidences = new ArrayList<>();
    /**
     * Time of the last accepted row tap, used to drop any second tap that comes within 500 ms.
     */
    public long lastClickTime = 0L;
    /**
     * Offset handed to TimeFormatter.getOffsetDate to build dateStart, while dateEnd is always
     * taken from the current time.
     */
    public int dateRange = -180;
    public String name = "";
    /**
     * Both status filters are sent as strings; "-1" is the default that onVisible restores.
     */
    public String requireStatus = "-1";
    public String chainStatus = "-1";

    public EvidenceFragment() {
    }

    public static EvidenceFragment newInstance() {
        return new EvidenceFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_evidence;
    }

    /**
     * 初始化状态栏
     */
    @Override
    public void initImmersionBar() {
        immersionBar.titleBar(R.id.evidence_view).init();
    }

    @Override
    public void initView(View v) {
        fileNameEdit = findView(R.id.et_evidence_fileName);
        refreshLayout = findView(R.id.srl_evidence_refreshLayout);
        evidenceList = findView(R.id.rv_evidence_list);
        ImageView transferListView = findView(R.id.img_evidence_transferList);
    }

    @Override
    public void initData() {
        // Loads page 1 with the default filters: dateStart comes from dateRange and dateEnd from
        // the current time.
        fetchEvidenceList(true,0,TimeFormatter.getOffsetDate(dateRange),TimeFormatter.formatDate(System.currentTimeMillis()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        evidenceList.setLayoutManager(layoutManager);
        adapter = new EvidenceDetailAdapter();
        adapter.openLoadAnimation();
        evidenceList.setAdapter(adapter);
        // Binds the shared FileOpener to the host activity, which must be a BaseActivity or the
        // cast throws.
        fileOpener = FileOpener.getInstance();
        fileOpener.setActivity((BaseActivity)activity);
    }

    /**
     * 可见再加载数据
     */
    @Override
    public void onVisible() {
        super.onVisible();

        // Every filter and the paging state go back to their defaults, so each return to this
        // fragment shows page 1 unfiltered; the text in fileNameEdit is left as it was.
        dateRange = -180;
        name = "";
        requireStatus = "-1";
        chainStatus = "-1";
        type = -1;
        loadingMore = false;
        pageIndex = 1;
        fetchEvidenceList(true,0,TimeFormatter.getOffsetDate(-180),TimeFormatter.formatDate(System.currentTimeMillis()));
    }

    @Override
    public void initListeners() {
        findView(R.id.tv_evidence_screen).setOnClickListener(this);
        findView(R.id.img_evidence_transferList).setOnClickListener(this);


        fileNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; returning false for any other
                // action lets the default handling run.
                if(EditorInfo.IME_ACTION_SEARCH == actionId){
                    // The trimmed text becomes the name filter, and paging restarts at page 1 with
                    // the other filters kept.
                    name = fileNameEdit.getText().toString().trim();
                    pageIndex = 1;
                    loadingMore = false;
                    fetchEvidenceList(true,0,TimeFormatter.getOffsetDate(dateRange),TimeFormatter.formatDate(System.currentTimeMillis()));
                    KeyboardLayout.hideSoftKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                loadingMore = false;
                // Passes false so no loading dialog is shown on top of the pull indicator; both
                // callbacks call finishRefresh.
                fetchEvidenceList(false,0,TimeFormatter.getOffsetDate(dateRange),TimeFormatter.formatDate(System.currentTimeMillis()));
            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // pageIndex is advanced before the call so the offset covers the next page: after
                // page 2 is shown, pageIndex becomes 3 and start is (3 - 1) * 10 = 20.
                loadingMore = true;
                pageIndex++;
                fetchEvidenceList(false,(pageIndex - 1) *pageSize,TimeFormatter.getOffsetDate(dateRange),TimeFormatter.formatDate(System.currentTimeMillis()));

            }
        },evidenceList);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps closer than 500 ms to the last accepted one are ignored, which keeps a
                // double tap from opening EvidenceInfoActivity twice.
                if(System.currentTimeMillis() - lastClickTime > 500){
                    lastClickTime = System.currentTimeMillis();
                    Bundle bundle = new Bundle();
                    // The id is read from the adapter's data, which holds the rows actually
                    // displayed, not from evidences.
                    bundle.putString("EvidenceId", EvidenceFragment.this.adapter.getData().get(position).id);
                    openActivityWithBundle(EvidenceInfoActivity.class, bundle);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Only the row's more icon opens the menu, which is anchored to the row's
                // view_itemEvidenceDetail view.
                if (view.getId() == R.id.img_itemEvidenceDetail_more) {
                    showFileMenu(EvidenceFragment.this.adapter.getViewByPosition(evidenceList, position, R.id.view_itemEvidenceDetail), position);
                }
            }
        });

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_evidence_screen:
                View targetView = findView(R.id.ll_evidence_layout);
                showScreenPopup(targetView);
                break;
                /*
                 * 传输列表
                 */
            case R.id.img_evidence_transferList:
                Bundle bundle = new Bundle();
                // The toolbar icon sends FragmentFlag 0, while downloadEvidence opens the same
                // screen with 1.
                bundle.putInt("FragmentFlag", 0);
                openActivityWithBundle(TransferListActivity.class, bundle);
                break;
            default:
        }
    }
    /**
     * Posts one page request built from the filter fields and pageIndex; start is the row offset,
     * so callers pass 0 for a fresh first page. The callbacks run later and read loadingMore at
     * that time, so it must be set before the call.
     */
    public final void fetchEvidenceList(boolean showLoadingDialog,int start, String beginTime, String endTime){
        if (showLoadingDialog) {
            showLoadingWithMessage("加载中...");
        }
        Map <String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", "" + getLoginTime());
        map.put("clientId", "3");
        map.put("name", name);
        map.put("requireStatus", requireStatus);
        map.put("chainStatus", chainStatus);
        map.put("account", "-1");
        map.put("dateStart", beginTime);
        map.put("dateEnd", endTime);
        map.put("type", type);
        // Paging is sent three ways: draw is the page number, start is the row offset and length
        // is the page size.
        map.put("draw", pageIndex);
        map.put("start", start);
        map.put("length", pageSize);
        map.put("route", "evidenceManagement/evidence/getEvidenceList");
        ApiClient3.with((RxAppCompatActivity)activity).post(map, new HttpCallback<EvidenceListBean>() {
            @Override
            public void success(EvidenceListBean response) {
                dismissLoading();
                // A fresh load discards the collected rows; a load-more keeps them and appends.
                if(!loadingMore){
                    evidences.clear();
                }
                refreshLayout.finishRefresh();
                // Load-more is switched back on for each result, so a list whose end was reached
                // can page again after a reset.
                adapter.setEnableLoadMore(true);
                evidences.addAll(response.data);
                // The empty view is set only when nothing at all has been loaded since the last
                // reset.
                if (evidences.size() == 0) {
                    adapter.setEmptyView(View.inflate(activity, R.layout.view_no_data, null));
                }
                if(!loadingMore){
                    // setNewData replaces all rows; on a load-more, an empty page adds nothing.
                    adapter.setNewData(response.data);
                } else {
                    if (response.data.size() > 0) {
                        adapter.addData(response.data);
                    }
                }
                // A short page marks the end. With pageSize 10, a reply of 7 rows calls
                // loadMoreEnd, while exactly 10 rows leaves load-more open, and the next page may
                // then come back empty.
                if (response.data.size() < pageSize) {
                    adapter.loadMoreEnd(false);
                } else {
                    adapter.loadMoreComplete();
                }
            }
            @Override
            public void error(int code, String msg) {
                // Both the pull indicator and the loading dialog are closed on failure, so neither
                // stays on screen; a failed page is asked for again when the footer is tapped.
                refreshLayout.finishRefresh();
                dismissLoading();
                showToast(msg);
                if (loadingMore) {
                    // pageIndex is stepped back so that the retried load-more, which increments it
                    // again, asks for the same offset.
                    pageIndex--;
                    adapter.loadMoreFail();
                }
            }
        });
    }
    public final void downloadEvidence(String url, String fileType){
        // The task gets a DownloadExtra with the user id and file type, is saved, is given a
        // LogDownloadListener and is then started, in that order.
        TaskWrapper taskWrapper = TaskUtils.request(url, RequestFactory.create(url));
        taskWrapper.extra(new DownloadExtra(getUserId(),fileType));
        taskWrapper.save();
        taskWrapper.register(new LogDownloadListener());
        taskWrapper.start();

        Bundle bundle = new Bundle();
        // Opens the transfer list with FragmentFlag 1, whereas the toolbar icon sends 0.
        bundle.putInt("FragmentFlag", 1);
        openActivityWithBundle(TransferListActivity.class, bundle);
    }
    /**
     * position is the row index from when the menu was opened; on success that adapter row is
     * removed by index and evidences is left unchanged. On failure only the server message is
     * shown.
     */
    public final void deleteEvidence(String evidenceId, final int position){
        Map <String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("clientId", "3");
        map.put("evidenceId", evidenceId);
        map.put("route", "evidenceManagement/evidence/deleteEvidence");
        ApiClient3.with((RxAppCompatActivity) activity).post(map, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 response) {
                showToast(response.getMsg());
                adapter.remove(position);
            }
            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Builds the row's menu from its file_yj path; a preview entry is put first only when the path
     * is non-empty and CommonUtil.canPreview accepts its extension. items is the adapter's data
     * list, and it is handed on to StoragePermissionConsumer for downloads.
     */
    public final void showFileMenu(View targetView, final int position){
        final List<EvidenceListBean.Data> items = adapter.getData();
        String previewPath = items.get(position).file_yj;
        boolean hasPreview;
        String suffix;
        if(!CommonUtil.isEmpty(previewPath)){
            // The extension is everything after the last dot, so "files/report.pdf" gives "pdf";
            // with no dot, lastIndexOf returns -1 and the whole path is kept.
            suffix = previewPath.substring(previewPath.lastIndexOf(".") + 1);
            hasPreview = CommonUtil.canPreview(suffix);
        } else {
            hasPreview = false;
            suffix = "";
        }
        // The two arrays differ only by the leading preview entry.
        String[] menus = hasPreview ? new String[]{" 预览            ", " 查看电子证书     ", " 下载            ", " 编辑            ", " 删除            ", " 鉴定            "} : new String[]{" 查看电子证书      ", " 下载            ", " 编辑            ", " 删除            ", " 鉴定            "};
        new XPopup.Builder(activity).hasShadowBg(Boolean.FALSE)
                .atView(targetView).asAttachList(menus, new int[0], (index, text) -> {
            // without the preview entry the menu starts at "view certificate"
            if(!hasPreview) index ++;
            // With the shorter list, tapping the fourth entry (index 3, delete) becomes 4 and
            // reaches the delete case.
            switch (index){
                case 0:
                    // suffix and hasPreview were computed before the popup opened, so preview uses
                    // that extension even though the path is read again here.
                    fileOpener.openFile(suffix, adapter.getData().get(position).file_yj);
                    break;
                case 1:
                    Bundle bundle = new Bundle();
                    bundle.putString("url", adapter.getData().get(position).file_zs);
                    openActivityWithBundle(PDFActivity.class, bundle);
                    break;
                // Downloads first need read and write storage permission. The host must be
                // MainActivity for its permissionHelper, and the result goes to
                // StoragePermissionConsumer.
                case 2:
                    ((MainActivity) activity).permissionHelper.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                            .subscribe(new StoragePermissionConsumer(EvidenceFragment.this, items, position));
                    break;
                case 3:
                    Bundle bundle1  = new Bundle();
                    bundle1.putString("evidenceId", items.get(position).id);
                    bundle1.putString("fileNumber", items.get(position).file_id);
                    bundle1.putString("fileName", items.get(position).name);
                    bundle1.putString("label", items.get(position).label);
                    // Request code 8000 is matched in onActivityResult, which reloads the list
                    // when the edit returns RESULT_OK.
                    openActivityForResult(EditEvidenceActivity.class, bundle1, 8000);
                    break;
                case 4:
                    // Deletion runs only from the confirm button; cancel just closes the dialog.
                    DialogUtil.createDefaultDialog(activity, "提示", "确认删除此证据吗？", "确定", new IDialog.OnClickListener() {
                        @Override
                        public void onClick(IDialog dialog) {
                            deleteEvidence(adapter.getData().get(position).id, position);
                            dialog.dismiss();
                        }
                    },"取消",  new IDialog.OnClickListener(){
                        @Override
                        public void onClick(IDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case 5: // 鉴定: the appraisal request of this evidence
                    Bundle appraisal = new Bundle();
                    appraisal.putString("evidenceId", items.get(position).id);
                    openActivityWithBundle(AuthenticateActivity.class, appraisal);
                    break;

            }
        })
        .show();
    }

    public final void showScreenPopup(View targetView){
        // The popup is built once, anchored to the first target view, and reused; the listener is
        // set again on each show.
        if(null == screenPopup) {
            screenPopup = (CustomPartShadowPopupView) new XPopup.Builder(activity).atView(targetView).autoOpenSoftInput(Boolean.TRUE).asCustom(new CustomPartShadowPopupView(activity));
        }
        screenPopup.show();
        screenPopup.setOnScreenSelectListener(new OnScreenSelectListener() {
            @Override
            public void onScreenSelect(String status, String uploadStatus, String scope, String timerRange) {
                requireStatus = status;
                chainStatus = uploadStatus;
                // scope and timerRange must be numeric strings, since Integer.parseInt throws
                // otherwise; timerRange becomes the new dateRange.
                type = Integer.parseInt(scope);
                dateRange = Integer.parseInt(timerRange);
                // The current search text is applied together with the chosen filters.
                name = fileNameEdit.getText().toString().trim();
                screenPopup.dismiss();
                pageIndex = 1;
                loadingMore = false;
                fetchEvidenceList(true,0,TimeFormatter.getOffsetDate(Integer.parseInt(timerRange)),TimeFormatter.formatDate(System.currentTimeMillis()));
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request 8000, which comes from the edit action, triggers a reload
        // through onVisible, and that reload also clears every filter.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 8000:
                    onVisible();
                    break;
                default:
                    break;
            }
        }
    }
}
