/*
 * Hosts the four-tab main screen: parallel arrays hold each tab's layout, icon and text views and
 * their normal and selected icons, indexed 0 to 3 in the same order as the fragments list. A tap
 * on a tab layout is mapped back to its index, and switchTab recolors the old and new tab and
 * swaps the shown fragment. On data load it requests storage and location permissions and checks
 * for updates, and it refreshes user storage each time it starts. Back must be pressed twice
 * within two seconds to close it.
 */
package com.velnorel.qzl.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.base.BaseFragment;
import com.velnorel.qzl.ui.fragment.EvidenceFragment;
import com.velnorel.qzl.ui.fragment.FlowFragment;
import com.velnorel.qzl.ui.fragment.MainFragment;
import com.velnorel.qzl.ui.fragment.MineFragment;

import java.util.ArrayList;

import unnamed.ArrayUtils;

public class MainActivity extends BaseActivity {

    /**
     * The position in these arrays is the tab index; widgetClick looks up the tapped view's id
     * here to get it.
     */
    public int[] tabLayoutIds = {R.id.ll_main_home, R.id.ll_main_evidence, R.id.ll_main_flaw, R.id.ll_main_mine}; // tab索引
    public LinearLayout[] tabLayouts;
    public ImageView[] tabIcons;
    public int[] tabTextIds = {R.id.tv_main_home, R.id.tv_main_evidence, R.id.tv_main_flaw, R.id.tv_main_mine};
    public TextView[] tabTexts;
    public int[] tabIconIds = {R.id.img_main_home, R.id.img_main_evidence, R.id.img_main_flaw, R.id.img_main_mine};
    public int[] normalIconIds = {R.drawable.ic_home, R.drawable.ic_evidence, R.drawable.ic_flaw, R.drawable.ic_mine}; // 正常状态
    public int[] selectedIconIds = {R.drawable.ic_home_select, R.drawable.ic_evidence_select, R.drawable.ic_flaw_select, R.drawable.ic_mine_select}; // 选中状态
    public ArrayList<BaseFragment> fragments;
    /**
     * -1 means no tab is selected yet, so the first switchTab has no previous tab to reset.
     */
    public int currentTab = -1;
    public long lastBackTime; // 上次返回的时间
    public int parentId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);
        // getInt returns 0 when the extra is missing.
        parentId = arguments.getInt("parentId"); // 父id
    }

    @Override
    public void initView(View view) {
        ImmersionBar.with(this).init();

        int count = tabLayoutIds.length;
        tabLayouts = new LinearLayout[count];
        tabIcons = new ImageView[count];
        tabTexts = new TextView[count];
        for (int i = 0; i < count; i++) {
            tabLayouts[i] = findView(tabLayoutIds[i]);
            tabIcons[i] = findView(tabIconIds[i]);
            tabTexts[i] = findView(tabTextIds[i]);
            tabLayouts[i].setOnClickListener(this);
        }

        fragments = new ArrayList<>();
        fragments.add(MainFragment.newInstance());
        fragments.add(EvidenceFragment.newInstance());
        fragments.add(FlowFragment.newInstance());
        fragments.add(MineFragment.newInstance());

        // Selects the home tab, index 0, only after both views and fragments exist, since
        // switchTab reads both.
        switchTab(0);
    }

    @Override
    public void initListeners() {

    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        requestPermissions(); // 请求权限
        checkAppUpdate();
    }

    @SuppressLint("CheckResult")
    public final void requestPermissions() {
        // The request yields a Boolean that onPermissionResult uses to decide whether location is
        // requested.
        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, // 读取内存卡
                Manifest.permission.WRITE_EXTERNAL_STORAGE, // 写入内存卡
                Manifest.permission.ACCESS_FINE_LOCATION, // 获取详细的位置信息
                Manifest.permission.ACCESS_COARSE_LOCATION) // 获取大致的位置信息
                .subscribe(this::onPermissionResult);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens, not only on first launch.
        fetchUserStorage(null);
    }

    @Override
    public void widgetClick(View v) {
        int index = ArrayUtils.indexOf(tabLayoutIds, v.getId());
        switchTab(index);
    }

    public void switchTab(int i) {
        // Tapping the tab already shown does nothing, so its fragment is not switched again.
        if (currentTab == i) {
            return;
        }
        tabTexts[i].setTextColor(getResources().getColor(R.color._1151C9));
        tabIcons[i].setImageResource(selectedIconIds[i]);
        if (currentTab != -1) {
            tabTexts[currentTab].setTextColor(getResources().getColor(R.color._686868));
            tabIcons[currentTab].setImageResource(normalIconIds[currentTab]);
        }
        currentTab = i;
        // fragments.get(i) pairs with the tab because the list was filled in the same order as the
        // id arrays.
        switchFragment(fragments.get(i), R.id.fl_main_layout);
    }

    @Override
    public void onBackPressed() { // 监听返回按钮
        long currentTime = System.currentTimeMillis();
        // Example: a first press at time t shows the hint and stores t; a second press at t+1500
        // ms finishes, while one at t+2500 ms only shows the hint again and restarts the window.
        if ((currentTime - lastBackTime) > 2000) {
            showToast("再按一次退出程序");
            lastBackTime = currentTime;
        } else {
            finish();
        }
    }

    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            // Location is requested only when the permission result is true; otherwise the user is
            // asked to enable the permissions.
            requestLocation();
        } else {
            showToast("权限被拒绝，请开启");
        }
    }
}
