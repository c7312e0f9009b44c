/*
 * Shows the signed-in user's profile summary and links to the settings, about and profile detail
 * screens. Every onStart sends a user-info request. A successful reply fills in the name, avatar
 * and certification label, and the values are also cached in public fields. Tapping the head area
 * passes those cached fields to UserInfoActivity in a Bundle. A tap before the first reply
 * therefore sends the empty-string defaults, account type 1 and a null enterprise record.
 */
package com.velnorel.qzl.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.bean.EnterpriseAttestBean;
import com.velnorel.qzl.bean.UserInfoBean;
import com.velnorel.qzl.ui.activity.AboutActivity;
import com.velnorel.qzl.ui.activity.SettingActivity;
import com.velnorel.qzl.ui.activity.UserInfoActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.CommonUtil;
import unnamed.HttpCallback;
import unnamed.ImageLoader2;

/**
 * 我的界面
 */
public class MineFragment extends BaseFragment {
    public TextView userNameView;
    /**
     * userHead, userTel and userEmail are overwritten only by non-empty server values, so a blank
     * field in a later reply keeps the earlier value. userName is replaced on every reply.
     */
    public String userHead = "";  //用户头像、姓名、电话、邮箱
    public String userName = "";
    public String userTel = "";
    public String userEmail = "";
    public ImageView headImage;    //个人头像
    public TextView attestationView;   //认证状态
    /**
     * Holds the raw server code: "2" reads as certified, "3" or "4" as under review, and anything
     * else as not certified.
     */
    public String isAuthentication = "";   //认证状态
    /**
     * A value of 1 labels the account as personal and any other value as enterprise. Only the
     * value 2 builds enterpriseAttest.
     */
    public int accountType = 1;    //账号类型，默认1个人
    /**
     * Null until a reply with account type 2 arrives. Each such reply replaces it with a fresh
     * copy, and it is sent on as a Serializable, even when null.
     */
    public EnterpriseAttestBean enterpriseAttest;    //企业认证信息

    // 加载个人信息
    public final void loadUserInfo() {
        // The request carries the inherited user id, login token and login time, plus a fixed
        // client id and the route that names the endpoint. The login time is sent as a string.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", getUserId());
        paramsMap.put("tokenLogin", getLoginToken());
        String time = "" + getLoginTime();
        paramsMap.put("time", time);
        paramsMap.put("clientId", 3);
        paramsMap.put("route", "userCenter/account/getUserInformation");
        // The host activity must be an RxAppCompatActivity, or this cast throws
        // ClassCastException.
        ApiClient3.getInstance((RxAppCompatActivity) activity).request(paramsMap, new HttpCallback<UserInfoBean>() {
            @Override
            public void success(UserInfoBean mBean) {
                UserInfoBean.UserData mData = mBean.list;
                if (mData != null) {
                    String userName = CommonUtil.isEmpty(mData.account) ? "未设置" : mData.account;
                    userNameView.setText(userName);
                    // The qualifier is needed because the local userName shadows the field. With
                    // an empty account, the placeholder text is what gets stored and later passed
                    // on.
                    MineFragment.this.userName = userName;
                    if (!CommonUtil.isEmpty(mData.email))
                        userEmail = mData.email;
                    // The account string also serves as the telephone value sent to the profile
                    // screen.
                    if (!CommonUtil.isEmpty(mData.account))
                        userTel = mData.account;
                    if (!CommonUtil.isEmpty(mData.logo)) {
                        userHead = mData.logo;
                        ImageLoader2.loadImageWithId(mData.logo, headImage, R.drawable.im_head);
                    }
                    // 设置认证状态
                    accountType = mData.account_type;
                    isAuthentication = mData.is_authentication;
                    // Example: account_type 2 with is_authentication "3" gives 企业 followed by 审核中,
                    // while account_type 1 with "2" gives 个人已认证.
                    String attestation = (mData.account_type == 1 ? "个人" : "企业") + (mData.is_authentication.equals("2") ? "已认证" : (mData.is_authentication.equals("3") || mData.is_authentication.equals("4")) ? "审核中" : "未认证");
                    attestationView.setVisibility(View.VISIBLE);
                    attestationView.setText(attestation);
                    // 企业账号的认证信息
                    if (mData.account_type == 2) {
                        // Copies the enterprise fields of the reply one by one into a new bean,
                        // which travels to the profile screen.
                        enterpriseAttest = new EnterpriseAttestBean();
                        enterpriseAttest.address = mData.address;
                        enterpriseAttest.company_email = mData.company_email;
                        enterpriseAttest.credit_code = mData.credit_code;
                        enterpriseAttest.email = mData.email;
                        enterpriseAttest.fax = mData.fax;
                        enterpriseAttest.fixedtel = mData.fixedtel;
                        enterpriseAttest.identity_number = mData.identity_number;
                        enterpriseAttest.industry = mData.industry;
                        enterpriseAttest.legal_representative = mData.legal_representative;
                        enterpriseAttest.name = mData.name;// 姓名
                        enterpriseAttest.post_code = mData.post_code;
                        enterpriseAttest.telephone = mData.telephone;
                        enterpriseAttest.user_name = mData.user_name;// 用户名
                        enterpriseAttest.type = mData.type;
                        enterpriseAttest.credit_codes = mData.credit_codes;
                        enterpriseAttest.bank_name = mData.bank_name;
                        enterpriseAttest.bank_account = mData.bank_account;
                    }
                }
            }

            // Failures are ignored, so the views and cached fields stay as the last successful
            // reply set them.
            @Override
            public void error(int code, String msg) {
            }
        });
    }

    @Override
    public void initImmersionBar() {
        immersionBar.titleBar(R.id.mine_view).init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view) {
        headImage = findView(R.id.img_mine_headImage);
        userNameView = findView(R.id.tv_mine_userName);
        attestationView = findView(R.id.tv_mine_attestation);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        findView(R.id.ll_mine_setting).setOnClickListener(this);
        findView(R.id.ll_main_head).setOnClickListener(this);
        findView(R.id.ll_mine_about).setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        Bundle b = new Bundle();
        switch (view.getId()) {
            case R.id.ll_mine_setting:
                openActivity(SettingActivity.class);
                break;
            case R.id.ll_main_head:
                // Sends the cached values rather than making a fresh request, so the profile
                // screen shows whatever the last reply, or the defaults, left behind.
                b.putString("userEmail", userEmail);
                b.putString("userHead", userHead);
                b.putString("userName", userName);
                b.putString("userTel", userTel);
                b.putString("isAuthentication", isAuthentication);
                b.putInt("accountType", accountType);
                b.putSerializable("EnterpriseAttestBean", enterpriseAttest);
                openActivityWithBundle(UserInfoActivity.class, b);
                break;
            case R.id.ll_mine_about:
                openActivity(AboutActivity.class);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the data reloads on every start, returning from UserInfoActivity or the settings
        // screen refreshes the header.
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }
}
