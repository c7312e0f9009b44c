/*
 * Builds the home screen: a banner of three bundled images, six feature entries, a badge for
 * pending uploads, and per-type evidence counts. Each feature tap except the pending-upload one is
 * limited to one per 500 ms and first asks the server whether the user is authenticated. A success
 * with state 0 maps the tapped view to its position in menuIds and opens that module through
 * dispatchMenuItem. An error with code 1 offers authentication, but only if the host reports free
 * storage. refreshStatistics counts this user's queued upload tasks locally and fetches the counts
 * from the server. It runs from initData, onStart and onVisible. initView must run before initData
 * because it builds bannerList.
 */
package com.velnorel.qzl.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.bean.IsAuthenticationBean;
import com.velnorel.qzl.bean.StatisticsBean;
import com.velnorel.qzl.bean.UploadBean;
import com.velnorel.qzl.ui.activity.AgreementActivity;
import com.velnorel.qzl.ui.activity.CameraCaptureActivity;
import com.velnorel.qzl.ui.activity.EnterpriseAttestActivity;
import com.velnorel.qzl.ui.activity.EvidenceUploadActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.activity.PersonAttestActivity;
import com.velnorel.qzl.ui.activity.RecordActivity;
import com.velnorel.qzl.ui.activity.ScreenCaptureActivity;
import com.velnorel.qzl.ui.activity.TransferListActivity;
import com.velnorel.qzl.ui.activity.WebPageListActivity;
import com.velnorel.qzl.ui.widget.BadgeButton;
import com.velnorel.qzl.ui.widget.dialog.DialogUtil;
import com.velnorel.qzl.ui.widget.dialog.IDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ArrayUtils;
import unnamed.ApiClient3;
import unnamed.BannerImageLoader;
import unnamed.DownloadItem;
import unnamed.HttpCallback;
import unnamed.TaskManager;
import unnamed.TaskUtil;

/**
 * 功 能：首页
 */

public class MainFragment extends BaseFragment {

    public Banner banner;

    /**
     * Filled from bannerImages in initView and handed to the banner in initData.
     */
    public ArrayList<Integer> bannerList;

    /**
     * The array order sets the banner's display order.
     */
    public int[] bannerImages = {R.drawable.im_banner1, R.drawable.im_banner2, R.drawable.im_banner3};

    /**
     * Parallel to menuIds: the entry at i is the layout found for menuIds[i].
     */
    public LinearLayout[] menuLayouts;
    /**
     * The position of each id is the index dispatchMenuItem switches on; for example, tapping
     * ll_main_screen gives index 3, which opens ScreenCaptureActivity.
     */
    public int[] menuIds = {R.id.ll_main_file, R.id.ll_main_webPage, R.id.ll_main_video,
            R.id.ll_main_screen, R.id.ll_main_record, R.id.ll_main_verify};

    //待上传图标
    public RelativeLayout unUploadLayout;
    /**
     * Shows how many of this user's upload tasks are queued.
     */
    public BadgeButton badgeButton;

    //各类文件数量
    public TextView allCountText;
    public TextView fileCountText;
    public TextView copyrightCountText;
    public TextView webPageCountText;
    public TextView screenCountText;
    public TextView videoCountText;
    public TextView audioCountText;

    /**
     * One debounce timestamp shared by all six feature entries; the pending-upload entry skips it.
     */
    public long lastClickTime = 0;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void initData() {
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        // The banner must be fully configured before start(), as the existing note says, so
        // start() stays last.
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        //设置图片集合
        banner.setImages(bannerList);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //banner设置方法全部调用完毕时最后调用
        banner.start();

        refreshStatistics();
    }

    @Override
    public void onViewClick(View v) {
            // The pending-upload entry opens the transfer list directly, with no debounce and no
            // authentication check.
            if (v.getId() == R.id.rl_main_unUpload) {
                openActivity(TransferListActivity.class);
            } else {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis();
                    //判断用户是否已经实名认证
                    Map<String, Object> map = new HashMap<>();
                    // Same login values as other requests, with the route naming the
                    // authentication-check endpoint.
                    map.put("userId", getUserId());
                    map.put("tokenLogin", getLoginToken());
                    map.put("time", getLoginTime());
                    map.put("route", "userCenter/account/isAuthentication");
                    ApiClient3.with((RxAppCompatActivity) activity).request(map, new HttpCallback<IsAuthenticationBean>() {
                        @Override
                        public void success(IsAuthenticationBean bean) {
                            // Only state 0 opens a module, and ArrayUtils.indexOf turns the tapped
                            // view id back into its menuIds position. Any other state does
                            // nothing.
                            if (bean.getState() == 0) {
                                dispatchMenuItem(ArrayUtils.indexOf(menuIds, v.getId()));
                            }
                        }

                        @Override
                        public void error(int code, String message) {
                            // Only error code 1 gets a response here; any other error is silent.
                            if (code == 1) {
                                DialogUtil.createDefaultDialog(activity, "提示", "请先进行实名认证！", "去认证", new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        // With free storage, message "1" opens personal
                                        // attestation and "2" opens enterprise attestation, and
                                        // any other message opens nothing. Without free storage a
                                        // second dialog is shown instead.
                                        if (((MainActivity) activity).getFreeStorage() > 0) {
                                            Bundle bundle = new Bundle();
                                            if (message.equals("1")) {
                                                bundle.putString("isAuthentication", "4");
                                                openActivityWithBundle(PersonAttestActivity.class, bundle);
                                            } else if (message.equals("2")) {
                                                bundle.putString("isAuthentication", "4");
                                                openActivityWithBundle(EnterpriseAttestActivity.class, bundle);
                                            }
                                        } else {
                                            DialogUtil.createDefaultDialog(activity,
                                                    "提示", "请先购买流量后，再进行实名认证操作。", "确认", new IDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(IDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    },
                                                    "取消", new IDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(IDialog dialog) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                        }
                                        // The first dialog is dismissed after either branch, so
                                        // the purchase prompt can replace it.
                                        dialog.dismiss();
                                    }
                                }, "取消", new IDialog.OnClickListener() {
                                    @Override
                                    public void onClick(IDialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            }
    }

    /**
     * 进入某一个模块
     */
    public final void dispatchMenuItem(int index) {
        // An index with no matching case, such as -1 from an unmatched id, falls through the
        // switch and does nothing.
        switch (index) {
            case 0:         //文件存证
                openActivity(EvidenceUploadActivity.class);
                break;
            case 1:         //网页存证
                openActivity(WebPageListActivity.class);
                break;
            case 2:         //视频存证
                // The recording flags are static on BaseActivity and are checked in the order
                // scene, screen, call. The first flag that is set picks the message, and the
                // camera screen is not opened.
                if (BaseActivity.isSceneRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "现场录音中，无法录像存证", "确定", IDialog::dismiss);
                    return;
                } else if (BaseActivity.isScreenRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "屏幕录制中，无法录像存证", "确定", IDialog::dismiss);
                    return;
                } else if (BaseActivity.isCallRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "电话录音中，无法录像存证", "确定", IDialog::dismiss);
                    return;
                }
                openActivity(CameraCaptureActivity.class);
                break;
            case 3:         //录屏存证
                // Screen capture is blocked by scene or call recording only; the screen-recording
                // flag itself is not checked here.
                if (BaseActivity.isSceneRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "现场录音中，无法录屏存证", "确定", IDialog::dismiss);
                    return;
                } else if (BaseActivity.isCallRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "电话录音中，无法录屏存证", "确定", IDialog::dismiss);
                    return;
                }
                openActivity(ScreenCaptureActivity.class);
                break;
            case 4:         //现场录音
                // Scene recording is blocked by call or screen recording; the scene flag itself is
                // not checked here.
                if (BaseActivity.isCallRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "电话录音中，无法现场录音", "确定", IDialog::dismiss);
                    return;
                } else if (BaseActivity.isScreenRecording) {
                    DialogUtil.createDefaultDialog(activity, "提示", "屏幕录制中，无法现场录音", "确定", IDialog::dismiss);
                    return;
                }
                openActivity(RecordActivity.class);
                break;
            case 5:         //在线验证
                // Online verification reuses AgreementActivity, passing a title and flag 3 in the
                // bundle.
                Bundle bundle = new Bundle();
                bundle.putString("title", "在线验证");
                bundle.putInt("flag", 3);
                openActivityWithBundle(AgreementActivity.class, bundle);
                break;
        }
    }

    @Override
    public void initImmersionBar() {
        immersionBar.transparentStatusBar().init();
    }

    @Override
    public void initView(View view) {
        banner = findView(R.id.bl_main_banner);
        unUploadLayout = findView(R.id.rl_main_unUpload);
        badgeButton = findView(R.id.bb_main_hint);
        LinearLayout linearLayout = findView(R.id.ll_main_statistics);

        allCountText = findView(R.id.tv_main_all);
        fileCountText = findView(R.id.tv_main_file);
        copyrightCountText = findView(R.id.tv_main_copyright);
        webPageCountText = findView(R.id.tv_main_webPage);
        screenCountText = findView(R.id.tv_main_screen);
        videoCountText = findView(R.id.tv_main_video);
        audioCountText = findView(R.id.tv_main_audio);

        // Boxes the drawable ids into a list, the form handed to banner.setImages.
        bannerList = new ArrayList<>();
        for (int i = 0; i < bannerImages.length; i++) {
            bannerList.add(bannerImages[i]);
        }
        // Each feature entry gets its click listener here, while the pending-upload entry is wired
        // in initListeners.
        menuLayouts = new LinearLayout[menuIds.length];
        for (int i = 0; i < menuLayouts.length; i++) {
            menuLayouts[i] = findView(menuIds[i]);
            menuLayouts[i].setOnClickListener(this);
        }
    }

    @Override
    public void initListeners() {
        unUploadLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        immersionBar.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        //开始轮播
        banner.startAutoPlay();
        // Counts are refreshed on every start, so an upload finished while stopped shows on
        // return.
        refreshStatistics();
    }

    @Override
    public void onStop() {
        // Autoplay stops here and restarts in onStart, so it runs only while the fragment is
        // started.
        super.onStop();
        //结束轮播
        banner.stopAutoPlay();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Also refreshes on becoming visible, so a start followed by becoming visible can issue
        // two requests.
        refreshStatistics();
    }

    /**
     * 更新存证数据统计
     */
    public void refreshStatistics() {
        //未上传
        List<DownloadItem> taskList = TaskUtil.getTaskList(TaskManager.getInstance().getAllTasks());
        // Keeps only tasks whose progress extra is an UploadBean whose userId matches the current
        // user; tasks with a null extra are skipped.
        List<DownloadItem> userTasks = new ArrayList<>();
        for (int i = 0; i < taskList.size(); i++) {
            UploadBean uploadBean = (UploadBean) taskList.get(i).progress.extra;
            if (uploadBean != null && uploadBean.userId.equals(getUserId())) {
                userTasks.add(taskList.get(i));
            }
        }

        // For example, 3 matching tasks make the entry visible with badge "3". Zero hides it with
        // INVISIBLE, which keeps its space in the layout.
        if (userTasks.size() > 0) {
            unUploadLayout.setVisibility(View.VISIBLE);
            badgeButton.setBadgeText(String.valueOf(userTasks.size()));
        } else {
            unUploadLayout.setVisibility(View.INVISIBLE);
        }
        //统计
        Map<String, Object> map = new HashMap<>();
        map.put("userId", getUserId());
        map.put("tokenLogin", getLoginToken());
        map.put("time", getLoginTime());
        map.put("route", "userCenter/account/getEvidencestatistics");
        // Each returned entry's type picks one TextView. Unknown types are ignored, and counts for
        // types not returned keep their previous text.
        ApiClient3.with((RxAppCompatActivity) activity).request(map, new HttpCallback<StatisticsBean>() {
            @Override
            public void success(StatisticsBean bean) {
                if (bean.data.size() > 0) {
                    for (StatisticsBean.Data data : bean.data) {
                        switch (data.type) {
                            case "all":
                                allCountText.setText(data.number);
                                break;
                            case "upload-evidence-file":
                                fileCountText.setText(data.number);
                                break;
                            // The "upload-image-file" count is shown in the web-page field.
                            case "upload-image-file":
                                webPageCountText.setText(data.number);
                                break;
                            case "upload-copyright-file":
                                copyrightCountText.setText(data.number);
                                break;
                            case "upload-camera-video":
                                videoCountText.setText(data.number);
                                break;
                            case "upload-scene-sound":
                                audioCountText.setText(data.number);
                                break;
                            case "upload-screen-video":
                                screenCountText.setText(data.number);
                                break;
                        }
                    }
                }
            }

            // Failures are ignored, so the counts keep their last values.
            @Override
            public void error(int code, String message) {

            }
        });
    }
}
