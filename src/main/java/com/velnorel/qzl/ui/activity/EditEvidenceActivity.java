/*
 * Edits the remark and label of one evidence record. The evidence id, file number, name and label
 * come from the extras; the number and name are shown read-only and the label is pre-filled, while
 * the remark starts empty. Submitting posts all of them to editEvidence and, on a successful
 * reply, returns RESULT_OK and closes.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.HttpCallback;

public class EditEvidenceActivity extends BaseActivity {

    /**
     * All four come from the extras; label is used only to pre-fill the label field.
     */
    private String evidenceId, fileNumber, fileName, label;
    private TextView tvFileNumber, tvFileName;
    private EditText etRemark, etLabel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_evidence;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        evidenceId = bundle.getString("evidenceId");
        fileNumber = bundle.getString("fileNumber");
        fileName = bundle.getString("fileName");
        label = bundle.getString("label");
    }

    @Override
    public void initView(View view) {
        setTitle("编辑", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).keyboardEnable(true).init();
        tvFileNumber = findView(R.id.tv_editEvidence_fileNumber);
        tvFileName = findView(R.id.tv_editEvidence_fileName);
        etRemark = findView(R.id.et_editEvidence_remark);
        etLabel = findView(R.id.et_editEvidence_label);
    }

    @Override
    public void initData() {
        tvFileNumber.setText("文件编号:" + fileNumber);
        tvFileName.setText(fileName);
        etLabel.setText(label);
    }

    @Override
    public void initListeners() {
        findView(R.id.btn_editEvidence_submit).setOnClickListener(this);
    }

    @Override
    public void widgetClick(View view) {
        if (view.getId() == R.id.btn_editEvidence_submit) {
            // Values are trimmed and sent without checks, so an empty remark or label goes out as
            // an empty string; the name sent is the one shown, which came from the extras.
            String remark = etRemark.getText().toString().trim();
            String label = etLabel.getText().toString().trim();
            String name = tvFileName.getText().toString().trim();
            submitEdit(name, remark, label);
        }
    }

    /* 编辑提交 */
    public final void submitEdit(String name, String remark, String label) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", getUserId());
        paramsMap.put("tokenLogin", getLoginToken());
        paramsMap.put("time", getLoginTime());
        paramsMap.put("clientId", "3");
        paramsMap.put("evidenceId", evidenceId);
        paramsMap.put("name", name);
        paramsMap.put("remark", remark);
        paramsMap.put("label", label);
        paramsMap.put("route", "evidenceManagement/evidence/editEvidence");
        ApiClient3.getInstance(this).post(paramsMap, new HttpCallback<ApiResponse2>() {
            @Override
            public void success(ApiResponse2 data) {
                // The reply's state is not checked here: every success callback shows the message,
                // sets RESULT_OK and finishes.
                showToast(data.getMsg());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
