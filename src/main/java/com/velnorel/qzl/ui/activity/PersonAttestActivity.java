/*
 * Drives a two-stage real-name verification screen. The user picks front and back ID-card images
 * and uploads them so the server returns the card's number and name. The user then confirms those
 * and runs a liveness capture, whose photo is uploaded for a face comparison that decides the
 * shown result. The field step records which stage the commit button performs, and the two image
 * paths and cameraPath carry picks from the click handlers through onActivityResult to the upload.
 * handleExtras must supply authStatus before initView runs, since a value of "2" switches the
 * screen to a read-only view of stored details.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.IDCardBean;
import com.velnorel.qzl.bean.PersonAttestBean;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiClient3;
import unnamed.ApiResponse2;
import unnamed.FileUploadApi;
import unnamed.FileUtil;
import unnamed.HttpCallback;
import unnamed.ImageLoader2;
import unnamed.LivenessManager;
import unnamed.SelectDialogHelper;
import unnamed.SenseTimePaths;
import unnamed.ToastUtil;
import unnamed.CommonUtil;

public class PersonAttestActivity extends BaseActivity {

    /**
     * Front and back card pickers; tapping either asks for storage permission and then offers
     * camera or album.
     */
    public ImageView frontImage;
    public ImageView reverseImage;
    /**
     * Show the stored card images fetched by loadPersonInfo; they get no click listener.
     */
    public ImageView cardPositiveImage;
    public ImageView cardNegativeImage;
    public ImageView stateImage;
    public Button againButton;
    public Button backButton;
    public Button commitButton;
    public LinearLayout idCardLayout;
    public LinearLayout infoLayout;
    public LinearLayout resultLayout;
    public LinearLayout cardLayout;

    public TextView stateText;
    public EditText idEdit;
    public EditText nameEdit;

    /**
     * Local file path of each chosen side; empty means not chosen yet, and a side over 1 MB is
     * reset to empty.
     */
    public String frontImagePath = "";
    public String reverseImagePath = "";
    /** Where the camera was asked to save its photo; a side takes it only when the camera returns. */
    public String cameraPath = "";
    /**
     * 0 while the commit button uploads the card images, 1 once they are read and it starts the
     * identity check; the retry button sets it back to 0.
     */
    public int step = 0;
    /**
     * Read from the "isAuthentication" extra; only the value "2" changes the screen, showing
     * stored details instead of the pickers.
     */
    public String authStatus;


    /**
     * Registers this activity for the five clickable views whose ids widgetClick switches on; the
     * fields must already be assigned by initView, or these calls fail on null.
     */
    @Override
    public void initListeners() {
        frontImage.setOnClickListener(this);
        reverseImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        againButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Binds the views, pads the title bar for the status bar through ImmersionBar with keyboard
     * adjustment on, and swaps to the read-only detail layout when authStatus is "2". authStatus
     * is read with equals, so handleExtras must have set it first; a missing extra leaves it null
     * and this throws.
     */
    @Override
    public void initView(View view) {
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .keyboardEnable(true)
                .init();

        setTitle("个人认证", false);
        frontImage = findView(R.id.img_personAttest_front);
        reverseImage = findView(R.id.img_personAttest_reverse);
        commitButton = findView(R.id.btn_personAttest_commit);
        idCardLayout = findView(R.id.ll_personAttest_idCard);
        infoLayout = findView(R.id.ll_personAttest_info);
        resultLayout = findView(R.id.ll_personAttest_result);
        cardLayout = findView(R.id.ll_personAttest_card);

        idEdit = findView(R.id.et_personAttest_id);
        nameEdit = findView(R.id.et_personAttest_name);

        //显示人像和国徽
        cardPositiveImage = findView(R.id.img_personAttest_card1); // 添加 正面照
        cardNegativeImage = findView(R.id.img_personAttest_card2); // 添加 背面照

        stateImage = findView(R.id.img_personAttest_state);
        stateText = findView(R.id.tv_personAttest_state);
        againButton = findView(R.id.btn_personAttest_again);
        backButton = findView(R.id.btn_personAttest_back);


        // With "2" the pickers and commit button are hidden and the stored card images shown; any
        // other value leaves the visibilities as inflated.
        if (authStatus.equals("2")) {
            infoLayout.setVisibility(View.VISIBLE);
            idCardLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
            loadPersonInfo();
        }

    }

    /**
     * getString returns null when "isAuthentication" is absent, a value initView cannot handle.
     */
    @Override
    public void handleExtras(Bundle bundle) {
        super.handleExtras(bundle);
        authStatus = bundle.getString("isAuthentication");
    }

    /**
     * 上传 正反面照片
     */
    public final void uploadIdCard() {
        // Stage one sends both chosen images as a multipart upload under the keys card_zheng and
        // card_fan. On success the server's reading of the card fills the id and name fields and
        // step becomes 1. On failure step stays 0, so the next commit uploads again.
        showLoadingWithMessage("上传中...");
        Map<String, String> body = new HashMap<>();
        body.put("userId", getUserId());
        body.put("tokenLogin", getLoginToken());
        body.put("time", "" + getLoginTime());
        body.put("clientId", "3");
        // Only this request also carries the login account, read from userPrefs with an
        // empty-string default.
        body.put("telephone", (String) userPrefs.get("UserLoginAccount", ""));
        body.put("route", "userCenter/account/getUserImg");

        Map<String, String> files = new HashMap<>();
        files.put("card_zheng", frontImagePath);
        files.put("card_fan", reverseImagePath);
        FileUploadApi.getInstance(this).upload(body,files, new HttpCallback<IDCardBean>() {
            @Override
            public void success(IDCardBean idCardBean) {
                dismissLoading();

                step = 1;
                idCardLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);

                // Only setText is called; unlike loadPersonInfo, the fields are not disabled here,
                // so the user can still edit the read values before stage two.
                idEdit.setText(idCardBean.data.id_card);
                nameEdit.setText(idCardBean.data.card_name);
            }

            @Override
            public void error(int code, String msg) {
                // The loading indicator is dismissed on both outcomes.
                showToast(msg);
                dismissLoading();
            }
        });
    }

    /**
     * 加载个人信息
     */
    public final void loadPersonInfo() {

        // Fetches stored details for the read-only view. Name, number and each image URL are
        // applied only when non-null, so absent values keep their layout defaults; name and number
        // are locked once filled. No loading indicator is shown, and errors are ignored, leaving
        // the fields as they are.
        Map<String, String> body = new HashMap<>();
        body.put("userId", getUserId());
        body.put("tokenLogin", getLoginToken());
        body.put("time", "" + getLoginTime());
        body.put("clientId", "3");
        body.put("route", "userCenter/account/getUserInformation");
        ApiClient3.getInstance(this).request(body
                , new HttpCallback<PersonAttestBean>() {
                    @Override
                    public void success(PersonAttestBean personAttestBean) {
                        // Each level is null-checked in turn, so a missing body or missing list
                        // simply shows nothing.
                        if (personAttestBean != null) {
                            if (personAttestBean.list != null) {
                                if (personAttestBean.list.name != null) {
                                    nameEdit.setText(personAttestBean.list.name);
                                    nameEdit.setEnabled(false);
                                }
                                if (personAttestBean.list.identity_number != null) {
                                    idEdit.setText(personAttestBean.list.identity_number);
                                    idEdit.setEnabled(false);
                                }
                                String positive = personAttestBean.list.card_positive;
                                if (positive != null) {
                                    ImageLoader2.loadImageDefault(positive, cardPositiveImage);
                                }
                                String negative = personAttestBean.list.card_negative;
                                if (negative != null) {
                                    ImageLoader2.loadImageDefault(negative, cardNegativeImage);
                                }
                            }
                        }
                    }

                    @Override
                    public void error(int code, String msg) {

                    }
                }
        );
    }

    /**
     * Stage three uploads the liveness photo as person_img. The response state, or the error code
     * on failure, goes to showVerifyResult, where 0 means success and anything else failure.
     */
    public final void comparePersonPhoto(String photo) {
        showLoadingWithMessage("上传中...");

        Map<String, String> body = new HashMap<>();
        body.put("userId", getUserId());
        body.put("tokenLogin", getLoginToken());
        body.put("time", "" + getLoginTime());
        body.put("clientId", "3");
        body.put("route", "userCenter/account/compare_persion_pic");

        Map<String, String> files = new HashMap<>();
        files.put("person_img", photo);

        FileUploadApi.getInstance(this).upload(body
                , files
                , new HttpCallback<IDCardBean>() {
                    @Override
                    public void success(IDCardBean idCardBean) {
                        dismissLoading();
                        showVerifyResult(idCardBean.getState());
                    }

                    @Override
                    public void error(int code, String msg) {
                        showToast(msg);
                        showVerifyResult(code);
                        dismissLoading();
                    }
                });

    }

    /**
     * Replaces both input layouts with the result panel. For example, a type of 0 shows the
     * success icon in blue and hides the retry button, while a type of 1 shows the failure icon in
     * red with retry visible. Commit is hidden either way, leaving retry or back as the only ways
     * on.
     */
    public final void showVerifyResult(int type) {
        idCardLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        stateImage.setImageResource(type == 0 ? R.drawable.ic_succeed : R.drawable.ic_fail);
        stateText.setText(type == 0 ? "实名认证成功" : "实名认证失败");
        stateText.setTextColor(Color.parseColor(type == 0 ? "#0282ff" : "#E02C28"));
        againButton.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        commitButton.setVisibility(View.GONE);
    }



    /**
     * Handles three kinds of result. Code 0 is taken as the finished liveness capture, read from
     * the fixed file 0.jpg under the liveness directory. Codes 20041/20051 (album) and 20042/20052
     * (camera) set the front and back images.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the images and paths untouched.
        if (RESULT_OK == resultCode) {
            if (requestCode == 0) {
                // 活体检测 对比
                comparePersonPhoto(SenseTimePaths.livenessDir + "0.jpg");
                return;
            }

            // 1 << 20 is 1,048,576 bytes. A camera photo or an album pick becomes the side's path
            // first, so the picked file itself is checked; an oversized side is dropped and must be
            // picked again.
            if (requestCode == 20042) {
                frontImagePath = cameraPath;
            }
            if (requestCode == 20052) {
                reverseImagePath = cameraPath;
            }
            // An album pick is resolved from its content Uri to a file path here so its size can
            // be checked before any preview.
            if (requestCode == 20041 && data != null) {
                frontImagePath = FileUtil.getPath(activity, data.getData());
            }
            if (requestCode == 20051 && data != null) {
                reverseImagePath = FileUtil.getPath(activity, data.getData());
            }
            // Both sides are checked after every pick. A path whose file is missing reads as
            // length 0 and passes this check.
            if (!CommonUtil.isEmpty(frontImagePath)
                    && new File(frontImagePath).length() > 1 << 20) {
                ToastUtil.show(this, "图片超过1M");
                frontImagePath = "";
                return;
            }
            if (!CommonUtil.isEmpty(reverseImagePath)
                    && new File(reverseImagePath).length() > 1 << 20) {
                ToastUtil.show(this, "图片超过1M");
                reverseImagePath = "";
                return;
            }

            // Camera codes 20042 and 20052 use the path set above, so only the preview is loaded
            // here.
            if (requestCode == 20042) {
                ImageLoader2.loadImageDefault(frontImagePath, frontImage);
            }
            if (requestCode == 20052) {
                ImageLoader2.loadImageDefault(reverseImagePath, reverseImage);
            }
            // For album picks the preview is loaded straight from the Uri, and the path is
            // resolved again to the same value as above.
            if (requestCode == 20041 && data != null) {
                Uri uri = data.getData();
                ImageLoader2.loadImageDefault(uri, frontImage);
                frontImagePath = FileUtil.getPath(activity, uri);
            }
            if (requestCode == 20051 && data != null) {
                Uri uri = data.getData();
                ImageLoader2.loadImageDefault(uri, reverseImage);
                reverseImagePath = FileUtil.getPath(activity, uri);
            }
        }
    }

    /**
     * Stage two sends the confirmed id number and name to the server first. Only if that succeeds
     * are camera and storage permissions requested and the liveness capture started. A denial
     * shows a toast and leaves step at 1, so committing again repeats the whole check.
     */
    public final void openFaceCamera(String id_card, String name) {
        Map<String, String> body = new HashMap<>();
        body.put("userId", getUserId());
        body.put("tokenLogin", getLoginToken());
        body.put("time", "" + getLoginTime());
        body.put("clientId", "3");
        body.put("id_card", id_card);
        body.put("name", name);
        body.put("route", "userCenter/account/seeUserInfo");
        ApiClient3.getInstance(this).request(body, new HttpCallback<ApiResponse2>() {

            // The Disposable returned by subscribe is not kept, which this annotation permits.
            @SuppressLint("CheckResult")
            @Override
            public void success(ApiResponse2 successData) {
                permissionHelper
                        .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    LivenessManager.getInstance().startLiveness(activity, getApplicationContext());
                                } else {
                                    showToast("权限被拒绝，请开启");
                                }
                            }
                        });
            }

            @Override
            public void error(int code, String msg) {
                showToast(msg);
            }
        });
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.btn_personAttest_again:
                // 重新认证
                step = 0;
                commitButton.setVisibility(View.VISIBLE);
                idCardLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_personAttest_commit:
                // 上传 证件正反面
                if (step == 0) {
                    if (CommonUtil.isEmpty(frontImagePath)
                            || CommonUtil.isEmpty(reverseImagePath)) {
                        showToast("请选择图片");
                        return;
                    }
                    uploadIdCard();
                }
                // 开始活体检测
                if (step == 1) {
                    // Name and number are trimmed, so whitespace-only input counts as empty.
                    String name = nameEdit.getText().toString().trim();
                    String id = idEdit.getText().toString().trim();
                    if (CommonUtil.isEmpty(name)) {
                        showToast("请输入姓名");
                        return;
                    }
                    if (CommonUtil.isEmpty(id)) {
                        showToast("请输入身份证号码");
                        return;
                    }
                    openFaceCamera(id, name);
                }
                break;
            case R.id.btn_personAttest_back:
                // 返回
                finish();
                break;
            // Both pickers need storage permission before the chooser opens; its first option uses
            // the camera, its second the album. Each request code pairs with a branch in
            // onActivityResult: 20042 and 20041 for the front, 20052 and 20051 for the back.
            case R.id.img_personAttest_front:
                // 上传正面
                permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    SelectDialogHelper.getInstance().showSelectDialog(activity, new SelectDialogHelper.SelectListener() {
                                        @Override
                                        public void onFirstClick() {
                                            // openCamera returns the target file path before the
                                            // photo exists; it is kept now because the camera
                                            // result carries no path back.
                                            cameraPath = FileUtil
                                                    .openCamera(activity, 20042);
                                        }

                                        @Override
                                        public void onSecondClick() {
                                            FileUtil.openAlbum(activity, 20041);
                                        }
                                    });
                                } else {
                                    showToast("权限被拒绝，请开启");
                                }
                            }
                        });
                break;
            case R.id.img_personAttest_reverse:
                //上传反面
                permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {


                                    SelectDialogHelper.getInstance().showSelectDialog(activity, new SelectDialogHelper.SelectListener() {
                                        @Override
                                        public void onFirstClick() {
                                            // cameraPath serves both sides, so this overwrites any
                                            // path left by an earlier front capture.
                                            cameraPath = FileUtil
                                                    .openCamera(activity, 20052);
                                        }

                                        @Override
                                        public void onSecondClick() {
                                            FileUtil.openAlbum(activity, 20051);
                                        }
                                    });
                                } else {
                                    showToast("权限被拒绝，请开启");
                                }
                            }
                        });
                break;
            default:
                break;
        }

    }

    /**
     * Nothing is loaded here; stored details are fetched from initView through loadPersonInfo.
     */
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        // Layout holding every panel toggled above: pickers, info fields, stored cards and result.
        return R.layout.activity_person_attestation;
    }
}
