/*
 * Collects an enterprise's certification details, checks them field by field, and uploads them
 * together with a business-licence image before moving on to the remittance check. The option
 * lists are filled in the constructor, handleExtras stores the prefilled bean and status, initView
 * binds the views and reads that status, initData loads the spinners and copies any prefilled
 * values, and widgetClick either validates and submits or opens the image picker. The licence path
 * is set only in onActivityResult, from request 2005 (camera) or 2006 (album), and submitting is
 * refused until one of those has returned. A successful upload opens EnterpriseAttestRemitActivity
 * with status "4" after a two-second timer.
 */
package com.velnorel.qzl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cjt2325.cameralibrary.util.MyCountDownTimer;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.EnterpriseAttestBean;
import com.velnorel.qzl.bean.IDCardBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.angmarch.views.NiceSpinner;

import unnamed.CommonUtil;
import unnamed.FileUploadApi;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.ImageLoader2;
import unnamed.SelectDialogHelper;

/**
 * @Description: 企业认证
 */

public class EnterpriseAttestActivity extends BaseActivity {

    public EditText enterpriseName, identityNumber, legalRepresentative;
    public NiceSpinner organizeSpinner, industrySpinner;
    public RelativeLayout licenseLayout;
    public ImageView licenseImage;
    public EditText linkman, linkmanPhone, fixedPhone, email, address, postcode, fax, creditCode,
            bankName, bankAccount;
    public Button commitButton;

    /**
     * Spinner positions map straight back into these lists at submit time, so the order added in
     * the constructor is the order shown and the index that gets resolved.
     */
    public ArrayList<String> organizeTypes = new ArrayList<>(); //机构类型
    public ArrayList<String> industryTypes = new ArrayList<>(); //所属行业
    /**
     * Null when no bean was passed in, in which case initData leaves every field blank and both
     * spinners at index 0.
     */
    public EnterpriseAttestBean attestBean;
    /**
     * licensePath is assigned only in onActivityResult, so an image already shown from attestBean
     * does not satisfy the licence check. cameraPath holds the file chosen when the camera opens
     * until request 2005 returns.
     */
    public String licensePath, authentication, cameraPath;

    /**
     * The labels are shown in the spinners, sent as the type and industry values, and matched with
     * equals against attestBean.type and attestBean.industry. Any change to the text therefore
     * changes all three.
     */
    public EnterpriseAttestActivity() {
        organizeTypes.add("有限责任公司");
        organizeTypes.add("股份有限公司");
        organizeTypes.add("个人独资企业");
        organizeTypes.add("合伙企业");
        organizeTypes.add("国有企业");
        organizeTypes.add("集体所有制企业");
        organizeTypes.add("其他");
        industryTypes.add("金融业");
        industryTypes.add("农、林、牧、渔业");
        industryTypes.add("采矿业");
        industryTypes.add("制造业");
        industryTypes.add("电力、热力、燃气及水的生产和供应业");
        industryTypes.add("环境和公共设施管理业");
        industryTypes.add("建筑业");
        industryTypes.add("交通运输、仓储业和邮政业");
        industryTypes.add("信息传输、计算机服务和软件业");
        industryTypes.add("批发和零售业");
        industryTypes.add("住宿、餐饮业");
        industryTypes.add("房地产业");
        industryTypes.add("租赁和商务服务业");
        industryTypes.add("科学研究、技术服务和地质勘查业");
        industryTypes.add("水利、环境和公共设施管理业");
        industryTypes.add("居民服务和其他服务业");
        industryTypes.add("教育");
        industryTypes.add("卫生、社会保障和社会服务业");
        industryTypes.add("文化、体育、娱乐业");
        industryTypes.add("综合（含投资类、主业不明显）");
        industryTypes.add("其它");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_enterprise_attest;
    }

    @Override
    public void handleExtras(Bundle extras) {
        super.handleExtras(extras);
        // Becomes null when no bean was passed in, and initData then skips the prefill.
        attestBean = (EnterpriseAttestBean) extras.getSerializable("EnterpriseAttestBean");
        // Read with no default and compared with "2" in initView, so the extra has to be present
        // before the view is built.
        authentication = extras.getString("isAuthentication");
    }

    @Override
    public void initView(View view) {
        setTitle("企业认证", false);
        ImmersionBar.with(this).titleBar(R.id.base_view).keyboardEnable(true).init();
        enterpriseName = findView(R.id.et_enterpriseAttest_enterpriseName);
        identityNumber = findView(R.id.et_enterpriseAttest_id);
        legalRepresentative = findView(R.id.et_enterpriseAttest_name);
        organizeSpinner = findView(R.id.ns_enterpriseAttest_organize);
        industrySpinner = findView(R.id.ns_enterpriseAttest_industry);
        licenseLayout = findView(R.id.rl_enterpriseAttest_license);
        licenseImage = findView(R.id.img_enterpriseAttest_license);
        linkman = findView(R.id.et_enterpriseAttest_linkman);
        linkmanPhone = findView(R.id.et_enterpriseAttest_linkmanNumber);
        fixedPhone = findView(R.id.et_enterpriseAttest_fixed);
        email = findView(R.id.et_enterpriseAttest_email);
        address = findView(R.id.et_enterpriseAttest_address);
        postcode = findView(R.id.et_enterpriseAttest_postcode);
        fax = findView(R.id.et_enterpriseAttest_fax);
        creditCode = findView(R.id.et_enterpriseAttest_credit);
        commitButton = findView(R.id.btn_enterpriseAttest_commit);
        bankName = findView(R.id.et_enterpriseAttest_bankname);
        bankAccount = findView(R.id.et_enterpriseAttest_bankid);
        // Status "2" hides the commit button, which leaves the form viewable but not submittable.
        // Every other value, including "4", keeps the button visible.
        commitButton.setVisibility(authentication.equals("2") ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initListeners() {
        licenseLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        organizeSpinner.attachDataSource(organizeTypes);
        industrySpinner.attachDataSource(industryTypes);
        // Index 0 is the fallback, and the prefill loops below replace it only when a stored label
        // matches exactly.
        organizeSpinner.setSelectedIndex(0);
        industrySpinner.setSelectedIndex(0);
        organizeSpinner.setTextSize(13);
        industrySpinner.setTextSize(13);

        if (attestBean != null) {
            enterpriseName.setText(attestBean.name);
            legalRepresentative.setText(attestBean.legal_representative);
            identityNumber.setText(attestBean.identity_number);
            // The loop does not break, but the labels are distinct, so at most one index matches.
            // For example, type "合伙企业" selects index 3, and an unknown type leaves index 0.
            for (int i = 0; i < organizeTypes.size(); i++) {
                if (organizeTypes.get(i).equals(attestBean.type)) {
                    organizeSpinner.setSelectedIndex(i);
                }
            }
            // credit_code holds the licence image reference, not the credit code text, which comes
            // from credit_codes below.
            ImageLoader2.loadImageDefault(attestBean.credit_code, licenseImage);
            // The ll_enterpriseAttest_license layout shows only while no licence image is stored
            // and is hidden once one exists.
            findView(R.id.ll_enterpriseAttest_license).setVisibility(CommonUtil.isEmpty(attestBean.credit_code) ? View.VISIBLE : View.GONE);
            for (int i = 0; i < industryTypes.size(); i++) {
                if (industryTypes.get(i).equals(attestBean.industry)) {
                    industrySpinner.setSelectedIndex(i);
                }
            }
            linkman.setText(attestBean.user_name);
            linkmanPhone.setText(attestBean.telephone);
            fixedPhone.setText(attestBean.fixedtel);
            email.setText(attestBean.email);
            address.setText(attestBean.address);
            postcode.setText(attestBean.post_code);
            fax.setText(attestBean.fax);
            creditCode.setText(attestBean.credit_codes);
            bankName.setText(attestBean.bank_name);
            bankAccount.setText(attestBean.bank_account);
        }
    }

    @Override
    public void widgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_enterpriseAttest_commit:
                // Checks run in on-screen order, and the first failure shows one toast and
                // returns, so the user sees a single message at a time.
                final String name = enterpriseName.getText().toString().trim();
                if (CommonUtil.isEmpty(name)) {
                    showToast("请输入企业名称");
                    return;
                }
                final String legalRep = legalRepresentative.getText().toString().trim();
                if (CommonUtil.isEmpty(legalRep)) {
                    showToast("请输入法人代表");
                    return;
                }
                final String identity = identityNumber.getText().toString().trim();
                if (CommonUtil.isEmpty(identity)) {
                    showToast("请输入身份证号");
                    return;
                }
                // The format check runs only after the emptiness check has passed.
                if (!CommonUtil.isIdCard(identity)) {
                    showToast("请输入正确的身份证号");
                    return;
                }
                final String credit = creditCode.getText().toString().trim();
                if (CommonUtil.isEmpty(credit)) {
                    showToast("请输入统一社会信用代码");
                    return;
                }
                // Only a camera or album result from this screen sets licensePath, so a prefilled
                // licence has to be chosen again.
                if (CommonUtil.isEmpty(licensePath)) {
                    showToast("请选择营业执照");
                    return;
                }
                final String contact = linkman.getText().toString().trim();
                if (CommonUtil.isEmpty(contact)) {
                    showToast("请输入联系人");
                    return;
                }
                final String phone = linkmanPhone.getText().toString().trim();
                if (CommonUtil.isEmpty(phone)) {
                    showToast("请输入联系人手机");
                    return;
                }
                if (!CommonUtil.isPhone(phone)) {
                    showToast("请输入正确的手机号码");
                    return;
                }
                final String fixed = fixedPhone.getText().toString().trim();
                if (CommonUtil.isEmpty(fixed)) {
                    showToast("请输入固定电话");
                    return;
                }
                final String mail = email.getText().toString().trim();
                if (CommonUtil.isEmpty(mail)) {
                    showToast("请输入联系人邮箱");
                    return;
                }
                if (!CommonUtil.isEmail(mail)) {
                    showToast("请输入正确的邮箱地址");
                    return;
                }
                final String addr = address.getText().toString().trim();
                if (CommonUtil.isEmpty(addr)) {
                    showToast("请输入联系人地址");
                    return;
                }
                final String post = postcode.getText().toString().trim();
                if (CommonUtil.isEmpty(post)) {
                    showToast("请输入邮编");
                    return;
                }
                final String faxNo = fax.getText().toString().trim();
                if (CommonUtil.isEmpty(faxNo)) {
                    showToast("请输入传真");
                    return;
                }
                final String bank = bankName.getText().toString().trim();
                if (CommonUtil.isEmpty(bank)) {
                    showToast("请输入开户银行");
                    return;
                }
                final String account = bankAccount.getText().toString().trim();
                if (CommonUtil.isEmpty(account)) {
                    showToast("请输入对公账户");
                    return;
                }
                //提交认证
                DialogUtil.createDefaultDialog(activity, "提示", "请如实填写认证信息，如因认证信息填写有误，从而影响存证、取证、出证的法律效力，需自行承担后果。", "确定", new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        Map<String, String> fileMap = new HashMap<>();
                        // The licence file travels in the separate file map under the key
                        // "creditCode", while the text code goes as "credit_codes" in the content
                        // map.
                        fileMap.put("creditCode", licensePath); //营业执照上传的路径
                        Map<String, String> contentMap = new HashMap<>();
                        contentMap.put("userId", getUserId());
                        contentMap.put("tokenLogin", getLoginToken());
                        // Concatenating with an empty string turns the numeric login time into the
                        // string the map needs.
                        contentMap.put("time", getLoginTime() + "");
                        contentMap.put("clientId", "3");
                        contentMap.put("name", name);
                        contentMap.put("legalRepresentative", legalRep);
                        contentMap.put("identityNumber", identity);
                        // The spinner index is resolved back to its label, so index 1 sends
                        // "股份有限公司".
                        contentMap.put("type", organizeTypes.get(organizeSpinner.getSelectedIndex()));
                        contentMap.put("industry", industryTypes.get(industrySpinner.getSelectedIndex()));
                        contentMap.put("user_name", contact);
                        contentMap.put("telephone", phone);
                        contentMap.put("company_email", mail);
                        contentMap.put("credit_codes", credit);
                        contentMap.put("address", addr);
                        contentMap.put("fixedtel", fixed);
                        contentMap.put("postCode", post);
                        contentMap.put("fax", faxNo);
                        contentMap.put("bank_name", bank);
                        contentMap.put("bank_account", account);
                        // The route is sent in the body alongside the fields, not as part of a
                        // URL.
                        contentMap.put("route", "userCenter/account/companyAuthentication");
                        // uploadAttest shows its own loading indicator, so the dialog is dismissed
                        // right after the request starts.
                        uploadAttest(contentMap, fileMap);
                        dialog.dismiss();
                    }
                }, "取消", new IDialog.OnClickListener() {
                    @Override
                    public void onClick(IDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.rl_enterpriseAttest_license:
                // Storage permissions are requested on every tap. A denial shows a toast and opens
                // no picker.
                permissionHelper.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            SelectDialogHelper.getInstance().showSelectDialog(activity, new SelectDialogHelper.SelectListener() {
                                @Override
                                public void onFirstClick() {
                                    // request code 2005: camera; the photo becomes the licence
                                    // only when the camera returns it
                                    cameraPath = FileUtil.openCamera(activity, 2005);
                                }

                                @Override
                                public void onSecondClick() {
                                    // request code 2006: album
                                    FileUtil.openAlbum(activity, 2006);
                                }
                            });
                        } else {
                            showToast("权限被拒绝，请开启");
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so any earlier licence choice and preview stay in place.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 2005) {
                // The camera result carries no path, so the path recorded when the camera was
                // launched becomes the licence.
                licensePath = cameraPath;
                ImageLoader2.loadImageDefault(licensePath, licenseImage);
            }
            // An album result is used only when data is present. The preview loads from the Uri,
            // and FileUtil.getPath turns it into the path that the file map uploads.
            if (requestCode == 2006 && data != null) {
                final Uri uri = data.getData();
                ImageLoader2.loadImageDefault(uri, licenseImage);
                licensePath = FileUtil.getPath(activity, uri);
            }
        }
    }

    /**
     * 上传 企业认证 信息
     */
    public final void uploadAttest(Map<String, String> content, Map<String, String> file) {
        // Both callbacks dismiss this loading indicator, whether the upload succeeds or fails.
        showLoadingWithMessage("上传中...");
        // The response is parsed as IDCardBean, but only its message is read here.
        FileUploadApi.getInstance(this).upload(content, file, new HttpCallback<IDCardBean>() {
            @Override
            public void success(IDCardBean response) {
                showToast(response.getMsg());
                dismissLoading();
                // A two-second delay keeps the server message visible before the next screen
                // opens. This activity is not finished, so it stays on the back stack.
                new MyCountDownTimer(2 * 1000, 1000) {
                    @Override
                    public void onFinish() {
                        Bundle bundle = new Bundle();
                        // Status "4" is the value that makes the submit button visible on the
                        // remittance screen.
                        bundle.putString("isAuthentication", "4"); // awaiting the remittance check
                        EnterpriseAttestActivity.this.openActivityWithBundle(EnterpriseAttestRemitActivity.class, bundle);
                    }
                }.start();
            }

            @Override
            public void error(int code, String msg) {
                // On failure the form keeps its input, so the user can correct it and submit
                // again.
                showToast(msg);
                dismissLoading();
            }
        });
    }

}
