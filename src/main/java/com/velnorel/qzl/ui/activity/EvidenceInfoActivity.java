/*
 * Shows the stored details of a single evidence record. handleExtras reads the record id and
 * initView binds twelve TextViews. initData then shows a loading state and requests the record's
 * detail. On success, the callback builds twelve display strings in the same order as infoViewIds
 * and writes each into its matching view, so the views must be bound before the response arrives.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.EvidenceDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.CommonUtil;
import unnamed.HttpCallback;

public class EvidenceInfoActivity extends BaseActivity {

    /**
     * Read from the "EvidenceId" extra and sent as the request's evidenceId parameter; it is null
     * when that extra is absent.
     */
    public String evidenceId;

    /**
     * Rebuilt on each successful response; entry i is the text for infoViews[i].
     */
    public ArrayList<String> infoList;
    public LinearLayout infoLayout;
    public TextView[] infoViews;
    /**
     * The order here sets the display order and must match the order of the twelve adds in the
     * success callback, since the fill loop pairs them by index.
     */
    public int[] infoViewIds = new int[]{
            R.id.tv_evidenceInfo_fileName,R.id.tv_evidenceInfo_fileSize,R.id.tv_evidenceInfo_time,
            R.id.tv_evidenceInfo_fileSource,R.id.tv_evidenceInfo_fileType,R.id.tv_evidenceInfo_address,
            R.id.tv_evidenceInfo_ip,R.id.tv_evidenceInfo_hash,R.id.tv_evidenceInfo_remark,
            R.id.tv_evidenceInfo_label,R.id.tv_evidenceInfo_number,R.id.tv_zs_evidenceInfo_number
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_evidence_info;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        evidenceId = bundle.getString("EvidenceId");
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initView(View parentView) {
        setTitle("详情", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        infoLayout = findView(R.id.ll_evidenceInfo_layout);
        // Views are looked up in the same order as infoViewIds, and each one is marked selected.
        infoViews = new TextView[infoViewIds.length];
        for (int i = 0; i < infoViewIds.length; i++) {
            infoViews[i] = findView(infoViewIds[i]);
            infoViews[i].setSelected(true);
        }
    }

    @Override
    public void initData() {
        // The loading state is cleared in both the success and the error callback.
        showLoading();
        loadEvidenceDetail();
    }

    public final void loadEvidenceDetail() {
        // Session fields come from the base class; clientId 3 and the route select the detail
        // endpoint.
        Map<String,Object> params = new HashMap<>();
        params.put("userId", getUserId());
        params.put("tokenLogin", getLoginToken());
        params.put("time", getLoginTime());
        params.put("evidenceId",evidenceId);
        params.put("clientId", 3);
        params.put("route", "evidenceManagement/evidence/getEvidenceDetail");
        ApiClient3.getInstance(this).request(params, new HttpCallback<EvidenceDetailBean>() {
            @Override
            public void success(EvidenceDetailBean data) {
                dismissLoading();
                infoList = new ArrayList<>();
                // With no data or no list, nothing is filled in and the layout's visibility is
                // left unchanged, though loading is already dismissed.
                if (data != null && data.list != null) {
                    infoList.add(data.list.name);//存证文件名称
                    infoList.add(CommonUtil.formatFileSize(data.list.size));//存证文件大小
                    infoList.add(data.list.date_added);//存证时间
                    // A client_id of 1 or 2 picks the first two labels; any other value, such as 0
                    // or 3, picks the third.
                    infoList.add(data.list.client_id == 1 ? "网页" : data.list.client_id == 2 ? "客户端" : "手机");//存证文件来源
                    String fileType = "";
                    // Several upload/download type strings share one label; for example,
                    // "download-sc-video" shows 录像存证. A type not listed leaves fileType empty, so
                    // that view shows blank rather than "--".
                    switch (data.list.type) {
                        case "upload-screen-video"://上传一段手机屏幕录像存证文件
                        case "download-screen-video":
                        case "upload-sc-video":
                            fileType = "录屏存证";
                            break;
                        case "upload-camera-video":
                        case "download-camera-video":
                        case "download-sc-video":
                            fileType = "录像存证";
                            break;
                        case "upload-image-file":
                        case "download-image-file":
                            fileType = "网页存证";
                            break;
                        case "upload-evidence-file":
                        case "download-evidence-file":
                            fileType = "文件存证";
                            break;
                        case "upload-scene-sound":
                            fileType = "现场录音";
                            break;
                        case "upload-telephone-sound":
                            fileType = "电话录音";
                            break;
                        case "upload-copyright-file":
                        case "download-copyright-file":
                            fileType = "版权存证";
                            break;
                    }
                    infoList.add(fileType); //存证类型
                    // Optional fields that CommonUtil.isEmpty reports as empty show "--" instead.
                    infoList.add(CommonUtil.isEmpty(data.list.url) ? "--" : data.list.url);//网页存证地址
                    infoList.add(CommonUtil.isEmpty(data.list.task_ip) ? "--" : data.list.task_ip);//存证IP
                    infoList.add(CommonUtil.isEmpty(data.list.hash) ? "--" : data.list.hash );
                    infoList.add(CommonUtil.isEmpty(data.list.remark) ? "--" : data.list.remark);//备注
                    infoList.add(CommonUtil.isEmpty(data.list.label) ? "--" : data.list.label);//标签
                    infoList.add(CommonUtil.isEmpty(data.list.bc_hash)? "--" : data.list.bc_hash);//存证编号
                    infoList.add(CommonUtil.isEmpty(data.list.zs_hash) ?  "--" : data.list.zs_hash) ;
                    // The detail layout becomes visible only once a record has been parsed.
                    infoLayout.setVisibility(View.VISIBLE);
                    // Reads infoList by the view's index, so infoList needs at least as many
                    // entries as there are views.
                    for (int i = 0; i < infoViews.length; i++) {
                        infoViews[i].setText(infoList.get(i));
                    }
                }
            }

            @Override
            public void error(int code, String msg) {
                // On failure the server message is shown and the views keep whatever they held
                // before.
                dismissLoading();
                showToast(msg);
            }
        });
    }

    @Override
    public void initListeners() {

    }
}
