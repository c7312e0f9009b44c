/*
 * Shows the signed-in user's account details passed in through the launching bundle and routes
 * taps to the authentication, password, email and avatar flows. handleExtras fills the fields that
 * initView and initData then read, so it has to run before them. initView must also run before
 * initListeners, which attaches listeners to the layouts initView looks up. An avatar change goes
 * from the permission request to the camera or album chooser, then through onActivityResult into
 * uploadHeadImage. An email edit comes back through onActivityResult with request code 3002.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.EnterpriseAttestBean;
import com.velnorel.qzl.bean.IDCardBean;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import unnamed.CommonUtil;
import unnamed.FileUploadApi;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.ImageLoader2;
import unnamed.SelectDialogHelper;

public class UserInfoActivity extends BaseActivity {

    public RelativeLayout headLayout;
    public RelativeLayout emailLayout;

    public ImageView headImageView;

    public TextView authTypeText;
    public TextView authStatusText;

    public TextView accountNumberText;
    public TextView emailText;

    /**
     * Holds the path returned by FileUtil.openCamera, because the 2001 result branch uploads this
     * stored path instead of reading one from the returned Intent.
     */
    public String headImagePath;

    public String headUrl;

    /**
     * Authentication state code: "2" is shown as verified, "3" and "4" as under review, and any
     * other value as unverified; the same codes pick the destination in widgetClick.
     */
    public String authStatus;

    /**
     * 1 means a personal account, which hides the email row and routes authentication to
     * PersonAttestActivity; 2 routes it to EnterpriseAttestActivity.
     */
    public int accountType;
    public String phone;
    public String email;

    public EnterpriseAttestBean enterpriseAttest;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        headUrl = bundle.getString("userHead");
        bundle.getString("userName");
        phone = bundle.getString("userTel");
        email = bundle.getString("userEmail");
        accountType = bundle.getInt("accountType");
        authStatus = bundle.getString("isAuthentication");
        enterpriseAttest = (EnterpriseAttestBean) bundle.getSerializable("EnterpriseAttestBean");
    }

    @Override
    public void initListeners() {
        findView(R.id.ll_mine_authentication).setOnClickListener(this);
        findView(R.id.ll_userInfo_updatePsw).setOnClickListener(this);
        headLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
    }

    @Override
    public void initView(View parentView) {
        ImmersionBar.with(this).titleBar(R.id.base_view).init();
        setTitle("详细信息", false);

        headLayout = findView(R.id.rl_userInfo_head);
        emailLayout = findView(R.id.rl_userInfo_email);

        headImageView = findView(R.id.img_userInfo_head);

        authTypeText = findView(R.id.tv_mine_authentication);
        authStatusText = findView(R.id.tv_mine_state);

        accountNumberText = findView(R.id.tv_userInfo_number);
        emailText = findView(R.id.tv_userInfo_email);
        // Reads accountType, so handleExtras must already have stored it; accountType 1 hides the
        // email row, and any other value shows it.
        emailLayout.setVisibility(accountType == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initData() {
        if (!CommonUtil.isEmpty(headUrl)) {
            ImageLoader2.loadImage(headUrl, headImageView);
        }
        accountNumberText.setText(phone);
        emailText.setText(email);
        // Any accountType other than 1 gets the enterprise label, not only 2.
        authTypeText.setText(accountType == 1 ? "个人认证" : "企业认证");
        authStatusText.setText(authStatus.equals("2") ? "已认证"
                : authStatus.equals("3") || authStatus.equals("4") ? "审核中" : "未认证");
    }

    @Override
    public void widgetClick(View view) {
        Bundle bundle = new Bundle();

        switch (view.getId()) {
            case R.id.ll_mine_authentication:
                // Authentication opens only while getFreeStorage() is above zero; otherwise a
                // dialog asks the user to buy traffic first, and both of its buttons just close
                // it.
                if (getFreeStorage() > 0) {
                    // Status "3" or "4" goes to the remittance screen whatever the account type,
                    // and each branch finishes this screen so it is not left on the back stack.
                    if (authStatus.equals("3") || authStatus.equals("4")) {
                        bundle.putString("isAuthentication", authStatus);
                        openActivityWithBundle(EnterpriseAttestRemitActivity.class, bundle);
                        finish();
                    } else {
                        if (accountType == 1) {
                            bundle.putString("isAuthentication", authStatus);
                            openActivityWithBundle(PersonAttestActivity.class, bundle);
                            finish();
                        } else if (accountType == 2) {
                            // The enterprise bean is forwarded only when it arrived with the
                            // extras; when it is null, the next screen gets no such key.
                            if (enterpriseAttest != null)
                                bundle.putSerializable("EnterpriseAttestBean", enterpriseAttest);
                            bundle.putString("isAuthentication", authStatus);
                            openActivityWithBundle(EnterpriseAttestActivity.class, bundle);
                            finish();
                        }
                    }
                } else {
                    DialogUtil.createDefaultDialog(activity, "提示", "请先购买流量后，再进行实名认证操作。", "确认", IDialog::dismiss, "取消", IDialog::dismiss);
                }
                break;

            case R.id.ll_userInfo_updatePsw:
                bundle.putInt("editFlag", 2);
                bundle.putString("title", "修改密码");
                openActivityWithBundle(EditActivity.class, bundle);
                break;

            case R.id.rl_userInfo_email:
                bundle.putInt("editFlag", 1);
                bundle.putString("title", "修改邮箱");
                // Started for result with code 3002, so the new address can be written into
                // emailText in onActivityResult without reloading the screen.
                openActivityForResult(EditActivity.class, bundle, 3002);
                break;

            case R.id.rl_userInfo_head:
                // Camera and storage access are requested together; the chooser opens only if the
                // observable reports true, otherwise a toast asks the user to enable them.
                permissionHelper.request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            chooseHeadImage();
                        } else {
                            showToast("权限被拒绝，请开启");
                        }
                    }
                });
                break;
        }
    }

    /**
     * 选择头像，上传。
     */
    public final void chooseHeadImage() {
        SelectDialogHelper.getInstance().showSelectDialog(activity, new SelectDialogHelper.SelectListener() {
            @Override
            public void onFirstClick() {
                // Request code 2001 marks a camera result; the path is stored now, before the
                // photo exists, and is uploaded later from onActivityResult.
                headImagePath = FileUtil.openCamera(activity, 2001);
            }

            @Override
            public void onSecondClick() {
                // Request code 2002 marks an album pick, whose path is resolved later from the
                // result Intent's Uri.
                FileUtil.openAlbum(activity, 2002);
            }
        });
    }

    /**
     * 上传头像接口。
     *
     * @param imagePath 头像文件路径。
     */
    public final void uploadHeadImage(final String imagePath) {
        // Session values come from BaseActivity getters; the time is turned into a string because
        // the upload form takes only String values.
        final String userId = getUserId();
        final String tokenLogin = getLoginToken();
        final String time = "" + getLoginTime();

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("tokenLogin", tokenLogin);
        params.put("time", time);
        params.put("clientId", "3");
        params.put("route", "userCenter/account/modifyIcon");
        Map<String, String> fileParams = new HashMap<>();
        // The file path travels in a separate map under the form field "thumbnail", while the
        // route entry in params names the server action.
        fileParams.put("thumbnail", imagePath);

        FileUploadApi.getInstance(this).upload(params, fileParams, new HttpCallback<IDCardBean>() {
            @Override
            public void success(IDCardBean response) {
                showToast(response.getMsg());
                // 刷新UI，显示已上传的头像。
                ImageLoader2.loadImage(imagePath, headImageView);
            }

            @Override
            public void error(int errorCode, String message) {
                showToast(message);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the avatar and email stay unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == 2001) {
                uploadHeadImage(headImagePath);
            }
            if (requestCode == 2002) {
                // 从相册选择。
                Uri uri = data.getData();
                String imagePath = FileUtil.getPath(activity, uri);
                uploadHeadImage(imagePath);
            }
            if (requestCode == 3002) {
                // 更改邮箱成功。
                emailText.setText(data.getStringExtra("data"));
            }
        }
    }
}
