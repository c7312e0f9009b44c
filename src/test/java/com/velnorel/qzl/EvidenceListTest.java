/*
 * Exercises the evidence tab of MainActivity against the test server, each test filing its own
 * evidence through a fresh EvidenceOwner so that the list holds just those rows. openList starts
 * the main screen and switches to the tab; the static helpers then drive it the way a user does,
 * scrolling to the end for the next page, pulling to refresh, typing a search and tapping the
 * filter popup's entries, and read results back from the fragment's adapter. Rows come newest
 * first, which the order assertions build on. EvidenceFilesTest reuses openList to reach the same
 * list.
 */
package com.velnorel.qzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnorel.qzl.bean.EvidenceListBean;
import com.velnorel.qzl.ui.activity.AuthenticateActivity;
import com.velnorel.qzl.ui.activity.EditEvidenceActivity;
import com.velnorel.qzl.ui.activity.EvidenceInfoActivity;
import com.velnorel.qzl.ui.activity.MainActivity;
import com.velnorel.qzl.ui.fragment.EvidenceFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The evidence list jobs through the screens: paging, refresh, search, filter, details, edit, delete, appraisal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class EvidenceListTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    static EvidenceFragment openList(AppDriver app) {
        // The evidence tab is the second entry of the main screen's fragments, index 1.
        app.start(MainActivity.class, null);
        app.click("ll_main_evidence");
        EvidenceFragment list = (EvidenceFragment) ((MainActivity) app.current()).fragments.get(1);
        // Waits up to 5 s for the first page; the result of waitFor is not checked, so a caller
        // with no rows still gets the fragment back.
        app.waitFor(() -> list.adapter != null && !list.adapter.getData().isEmpty(), 5000);
        return list;
    }

    static List<String> names(EvidenceFragment list) {
        List<String> names = new ArrayList<>();
        // Names come in adapter order, newest first.
        for (EvidenceListBean.Data row : list.adapter.getData()) {
            names.add(row.name);
        }
        return names;
    }

    static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Scrolls the list to its end, as a user does to see the next page. */
    static void scrollToEnd(AppDriver app, EvidenceFragment list) {
        // Scrolls to the last position the RecyclerView's adapter reports; the 800 ms pause lets
        // the page request that follows complete.
        list.evidenceList.scrollToPosition(list.evidenceList.getAdapter().getItemCount() - 1);
        app.settle(800);
    }

    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    @Test
    public void listLoadsTenAPageStopsAtTheLastPageAndRefreshesOnPull() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        // Twelve files against a page size of ten: page 1 holds page12 down to page03, newest
        // first, and page 2 the last two.
        for (int i = 1; i <= 12; i++) {
            owner.file(String.format("page%02d.txt", i), bytes("page " + i));
        }
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        assertEquals(10, list.adapter.getData().size());
        assertEquals("page12.txt", list.adapter.getData().get(0).name);
        // a page that failed is asked for again from the footer
        assertTrue(app.describe(), app.failsAt("evidenceManagement/evidence/getEvidenceList", () -> scrollToEnd(app, list)));
        app.click("加载失败，点击重试");
        assertTrue(app.waitFor(() -> list.adapter.getData().size() == 12, 3000));
        assertEquals("page01.txt", list.adapter.getData().get(11).name);
        // A further scroll with 12 of 12 rows loaded adds nothing and the footer reports there is
        // no more data.
        scrollToEnd(app, list);
        assertTrue(app.describe(), app.texts().contains("没有更多数据了"));
        assertEquals(12, list.adapter.getData().size());

        owner.file("fresh.txt", bytes("fresh"));
        pull(app, list.refreshLayout);
        // page 1 replaces the rows; the list stays scrolled to its end, so page 2 follows
        assertTrue(app.waitFor(() -> list.adapter.getData().size() == 13, 3000));
        assertEquals("fresh.txt", list.adapter.getData().get(0).name);
        assertEquals("page01.txt", list.adapter.getData().get(12).name);

        // a search after a load-more starts again at page 1: only the matching rows
        search(app, "page05");
        assertTrue(app.describe(), app.waitFor(() -> names(list).equals(Arrays.asList("page05.txt")), 3000));

        // and so does a filter after a load-more
        search(app, "");
        // An empty search starts again at page 1, giving 10 of the 13 rows, and a scroll brings
        // back the other three.
        assertTrue(app.waitFor(() -> list.adapter.getData().size() == 10, 3000));
        scrollToEnd(app, list);
        assertTrue(app.waitFor(() -> list.adapter.getData().size() == 13, 3000));
        // All files here end in .txt and were filed as plain evidence, not as sound, so the "录音"
        // filter leaves the list empty.
        app.click("筛选");
        pick(app, "ns_screen_save", "录音");
        commit(list);
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("暂无数据"), 3000));
    }

    /**
     * Pull to refresh: the refresh layout's own listener is what a finished pull calls (its
     * spinner animation, which ends the gesture, does not run under Robolectric).
     */
    static void pull(AppDriver app, View layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection; getDeclaredField throws if
        // the support library has no field of that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        app.settle(300);
    }

    @Test
    public void searchFilterByTypeAndEmptyView() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        owner.file("合同.pdf", bytes("%PDF-1.4 contract"));
        owner.file("现场.mp3", bytes("ID3 sound"));
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        // Newest first: 现场.mp3 was filed after 合同.pdf.
        assertEquals(Arrays.asList("现场.mp3", "合同.pdf"), names(list));

        search(app, "合同");
        assertTrue(app.waitFor(() -> names(list).equals(Arrays.asList("合同.pdf")), 3000));

        search(app, "");
        assertTrue(app.waitFor(() -> names(list).size() == 2, 3000));
        app.click("筛选");
        // Only the .mp3 file was filed as scene sound, so the "录音" filter keeps it alone.
        pick(app, "ns_screen_save", "录音");
        commit(list);
        assertTrue(app.waitFor(() -> names(list).equals(Arrays.asList("现场.mp3")), 3000));

        // The search runs with the type filter still set; no name matches, so the empty view
        // shows.
        search(app, "没有这个");
        assertTrue(app.waitFor(() -> app.texts().contains("暂无数据"), 3000));
    }

    static void search(AppDriver app, String text) {
        EditText box = (EditText) app.find("et_evidence_fileName");
        // The text is set before the search action is sent, so the search sees the new text.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle(500);
    }

    /** Opens a drop-down of the filter popup and taps one of its entries. */
    static void pick(AppDriver app, String spinnerId, String entry) {
        app.click(spinnerId);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView options = findList(popup.getContentView());
        // Entries are matched by their String.valueOf text; each match is clicked with a null view
        // and the index as both position and id, and an absent entry clicks nothing.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                options.performItemClick(null, i, i);
            }
        }
        app.settle(300);
    }

    /** Taps the filter popup's commit button (the spinner's drop-down was the last popup shown). */
    static void commit(EvidenceFragment list) {
        // The popup is reached through the fragment's screenPopup field because
        // getLatestPopupWindow now returns the drop-down.
        list.screenPopup.findViewById(R.id.btn_screen_commit).performClick();
    }

    static ListView findList(View view) {
        // Depth-first over the view tree: returns the first ListView in child order, or null when
        // there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void filterDateRangeKeepsOnlyEvidenceOfThePeriod() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        // old.txt is backdated by 20 through the server helper, so "七天以前" drops it while "三十天以前"
        // keeps both rows.
        AppDriver.server.backdate(owner.file("old.txt", bytes("old")), 20);
        owner.file("new.txt", bytes("new"));
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        assertEquals(Arrays.asList("new.txt", "old.txt"), names(list));

        app.click("筛选");
        pick(app, "ns_screen_time", "七天以前");
        commit(list);
        assertTrue(app.waitFor(() -> names(list).equals(Arrays.asList("new.txt")), 3000));

        app.click("筛选");
        pick(app, "ns_screen_time", "三十天以前");
        commit(list);
        assertTrue(app.waitFor(() -> names(list).equals(Arrays.asList("new.txt", "old.txt")), 3000));
    }

    @Test
    public void detailShowsTheTwelveFields() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        // 1536 bytes is 1536 / 1024 = 1.5 KB, shown with two decimals as "1.50KB".
        owner.file("report.txt", new byte[1536]);
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        EvidenceListBean.Data row = list.adapter.getData().get(0);
        app.click("report.txt");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof EvidenceInfoActivity
                && app.texts().contains("1.50KB"), 3000));
        List<String> texts = app.texts();
        // Each expected value must appear among the detail texts; row.date_added comes from the
        // list row, so both screens have to agree on it.
        for (String shown : new String[]{"report.txt", "1.50KB", row.date_added, "手机", "文件存证", "--", "127.0.0.1"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Exactly three of the texts are 64 lowercase hex digits.
        assertEquals(3, texts.stream().filter(t -> t.matches("[0-9a-f]{64}")).count());
    }

    @Test
    public void editSavesRemarkAndLabelAndTheListReloads() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        owner.file("edit.txt", bytes("edit me"));
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        EvidenceOwner.openRowMenu(app, "edit.txt");
        app.click("编辑");
        assertTrue(app.describe(), app.current() instanceof EditEvidenceActivity);
        assertTrue(app.texts().contains("文件编号:" + list.adapter.getData().get(0).file_id));
        // Filed while the edit screen is open, so the list that reloads after saving has to show
        // it above edit.txt.
        owner.file("later.txt", bytes("filed meanwhile"));
        app.type("et_editEvidence_remark", "原件扫描");
        app.type("et_editEvidence_label", "合同");
        app.click("保存");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 3000));
        assertEquals("修改成功", app.lastToast());
        assertTrue(app.waitFor(() -> names(list).equals(Arrays.asList("later.txt", "edit.txt")), 3000));

        app.click("edit.txt");
        // Reopening the details shows the saved remark and label.
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("原件扫描") && app.texts().contains("合同"), 3000));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRow() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        owner.file("keep.txt", bytes("keep"));
        owner.file("drop.txt", bytes("drop"));
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        EvidenceOwner.openRowMenu(app, "drop.txt");
        app.click("删除");
        // Delete asks first; only after "确定" is the row removed, from both the adapter and the
        // screen.
        assertTrue(app.texts().contains("确认删除此证据吗？"));
        app.click("确定");
        assertTrue(app.waitFor(() -> "删除成功".equals(app.lastToast()), 3000));
        assertEquals(Arrays.asList("keep.txt"), names(list));
        assertFalse(app.texts().contains("drop.txt"));
    }

    @Test
    public void appraisalIsRequestedFromTheRowMenu() throws Exception {
        EvidenceOwner owner = new EvidenceOwner();
        owner.file("deed.txt", bytes("deed"));
        AppDriver app = new AppDriver();
        EvidenceFragment list = openList(app);
        assertTrue(app.texts().contains("文件存证 | 未鉴定"));
        EvidenceOwner.openRowMenu(app, "deed.txt");
        app.click("鉴定");
        assertTrue(app.describe(), app.current() instanceof AuthenticateActivity);
        app.click("提交");
        // The form checks in order: an empty contact name first, then the phone, where 12345 is
        // rejected and an 11-digit mobile number passes.
        assertEquals("请输入联系人", app.lastToast());
        app.type("et_authenticate_name", "张三");
        app.type("et_authenticate_tel", "12345");
        app.click("提交");
        assertEquals("请输入正确的联系人电话", app.lastToast());
        app.type("et_authenticate_tel", "13912345678");
        app.type("et_authenticate_address", "北京市海淀区1号");
        app.click("提交");
        assertTrue(app.describe(), app.waitFor(() -> app.current() instanceof MainActivity, 3000));
        assertEquals("申请已提交", app.lastToast());
        // Leaving the tab and coming back reloads the list, which then shows the row as "鉴定中".
        app.click("ll_main_home");
        app.settle(500); // the tabs ignore a second tap within half a second
        app.click("ll_main_evidence");
        assertTrue(app.describe(), app.waitFor(() -> app.texts().contains("文件存证 | 鉴定中"), 3000));
    }
}
