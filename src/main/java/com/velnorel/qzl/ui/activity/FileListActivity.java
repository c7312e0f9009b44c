/*
 * Shows one category of files (images from a folder, videos, audio or documents, chosen by the
 * fileType extra) in a vertical list and lets the user toggle up to nine of them, returning their
 * paths as the FilePathList extra. handleExtras reads fileType and the folder path, initView sets
 * the title and finds the RecyclerView, and initData builds only the matching adapter and fills it
 * from MediaRepository, loading documents on a background thread. initListeners then attaches the
 * selection rules to that adapter. Each tap keeps the item's own selected flag and the shared
 * selectedPaths list in step, and onSaveClick checks the total size against free storage before
 * finishing with the list.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.bean.ImageFileBean;
import com.velnorel.qzl.ui.adapter.DocFileAdapter;
import com.velnorel.qzl.ui.adapter.ImageFileAdapter;
import com.velnorel.qzl.ui.adapter.MusicFileAdapter;
import com.velnorel.qzl.ui.adapter.VideoFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.DocFileBean;
import unnamed.MediaRepository;
import unnamed.MusicFileBean;
import unnamed.VideoEntry;

/**
 * @description: 图片 文件列表页面 Activity
 */
public class FileListActivity extends BaseActivity {

    /**
     * Only the adapter matching fileType is ever created in initData; the other three stay null,
     * and initListeners skips them.
     */
    public ImageFileAdapter imageFileAdapter;
    /**
     * Paths chosen so far, in tap order: a path is added when its item is selected and removed
     * when it is deselected, and onSaveClick returns this list to the caller.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    public VideoFileAdapter videoFileAdapter;
    public MusicFileAdapter musicFileAdapter;
    public DocFileAdapter docFileAdapter;
    /**
     * Obtained in initData from MediaRepository.getInstance and used there to query whichever
     * category fileType names.
     */
    public MediaRepository mediaRepository;
    public RecyclerView recyclerView;

    /**
     * Only the image case reads this; it comes from the imageFolderPath extra and picks the folder
     * whose images are listed.
     */
    public String folderPath;
    /**
     * Codes used by initView and initData: 0 image, 1 video, 2 audio, 3 document. Any other value
     * leaves the list with no adapter and the title empty.
     */
    public int fileType = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_list;
    }

    @Override
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);
        // Bundle.getInt returns 0 for a missing key, so an absent fileType extra replaces the -1
        // start value with 0 and shows images.
        fileType = arguments.getInt("fileType");
        folderPath = arguments.getString("imageFolderPath");
    }

    @Override
    public void initListeners() {
        // A listener is attached only to the adapter that initData built for fileType.
        if (imageFileAdapter != null) {
            imageFileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Validation runs only when the tapped item is not yet selected, and
                    // deselecting skips it. With nine chosen, a tap on an unselected row is
                    // refused, while a tap on a selected row removes it and frees a slot.
                    if (!getImageAdapter(FileListActivity.this).getData().get(position).isSelect) {
                        if (getSelectedPaths(FileListActivity.this).size() >= 9) {
                            showImageLimitToast(FileListActivity.this, "最大选择不能超过9个");
                            return;
                        }
                        // The case of the suffix is ignored, so ".JPG" or ".Mp4" is accepted.
                        String[] supportedSuffixes = {".png", ".jpg", ".gif", ".jpeg", ".bmp", ".doc", ".docx", ".pdf", ".mp3", ".mp4", ".bc"};
                        String path = getImageAdapter(FileListActivity.this).getData().get(position).filePath;
                        // The last '/'-separated segment is the file name; for example,
                        // "/sdcard/DCIM/photo.jpg" gives "photo.jpg". Only that name, not the
                        // folders, is checked for Chinese characters.
                        String[] splitStr = path.split("/");
                        if (containsChinese(splitStr[splitStr.length - 1])) {
                            showImageNameToast(FileListActivity.this, "文件名不能包含中文字符");
                            return;
                        }

                        // The suffix runs from the last dot in the whole path, so "/data/a.b/file"
                        // yields ".b/file", which matches no entry and gets the unsupported toast.
                        // A path with no dot at all gets the format toast instead.
                        int lastDotIndex = path.lastIndexOf(".");
                        if (lastDotIndex == -1) {
                            showImageFormatToast(FileListActivity.this, "文件格式不正确");
                            return;
                        }
                        String suffix = path.substring(lastDotIndex);
                        boolean supportedFormat = false;
                        for (int i = 0; i < supportedSuffixes.length; i++) {
                            if (suffix.equalsIgnoreCase(supportedSuffixes[i])) {
                                supportedFormat = true;
                                break;
                            }
                        }
                        if (!supportedFormat) {
                            showImageUnsupportedToast(FileListActivity.this, "文件格式不支持：" + suffix);
                            return;
                        }
                    }
                    // The path list and the item's isSelect flag are flipped together, so the list
                    // that is saved matches what the rows show.
                    if (!getSelectedPaths(FileListActivity.this).contains(getImageAdapter(FileListActivity.this).getData().get(position).filePath)) {
                        getSelectedPaths(FileListActivity.this).add(getImageAdapter(FileListActivity.this).getData().get(position).filePath);
                    } else {
                        getSelectedPaths(FileListActivity.this).remove(getImageAdapter(FileListActivity.this).getData().get(position).filePath);
                    }
                    getImageAdapter(FileListActivity.this).getData().get(position).isSelect = !getImageAdapter(FileListActivity.this).getData().get(position).isSelect;
                    // Only the tapped row is rebound to redraw its selection state; the rest of
                    // the list is left alone.
                    adapter.notifyItemChanged(position);
                }
            });
        }

        if (videoFileAdapter != null) {
            videoFileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Same rules as the image listener, applied to VideoEntry rows through
                    // getPath() and their selected flag.
                    if (!getVideoAdapter(FileListActivity.this).getData().get(position).selected) {
                        if (getSelectedPaths(FileListActivity.this).size() >= 9) {
                            showVideoLimitToast(FileListActivity.this, "最大选择不能超过9个");
                            return;
                        }
                        String[] supportedSuffixes = {".png", ".jpg", ".gif", ".jpeg", ".bmp", ".doc", ".docx", ".pdf", ".mp3", ".mp4", ".bc"};
                        String path = getVideoAdapter(FileListActivity.this).getData().get(position).getPath();
                        String[] splitStr = path.split("/");
                        if (containsChinese(splitStr[splitStr.length - 1])) {
                            showVideoNameToast(FileListActivity.this, "文件名不能包含中文字符");
                            return;
                        }

                        int lastDotIndex = path.lastIndexOf(".");
                        if (lastDotIndex == -1) {
                            showVideoFormatToast(FileListActivity.this, "文件格式不正确");
                            return;
                        }
                        String suffix = path.substring(lastDotIndex);
                        boolean supportedFormat = false;
                        for (int i = 0; i < supportedSuffixes.length; i++) {
                            if (suffix.equalsIgnoreCase(supportedSuffixes[i])) {
                                supportedFormat = true;
                                break;
                            }
                        }
                        if (!supportedFormat) {
                            showVideoUnsupportedToast(FileListActivity.this, "文件格式不支持：" + suffix);
                            return;
                        }
                    }
                    if (!getSelectedPaths(FileListActivity.this).contains(getVideoAdapter(FileListActivity.this).getData().get(position).getPath())) {
                        getSelectedPaths(FileListActivity.this).add(getVideoAdapter(FileListActivity.this).getData().get(position).getPath());
                    } else {
                        getSelectedPaths(FileListActivity.this).remove(getVideoAdapter(FileListActivity.this).getData().get(position).getPath());
                    }
                    getVideoAdapter(FileListActivity.this).getData().get(position).selected = !getVideoAdapter(FileListActivity.this).getData().get(position).selected;
                    adapter.notifyItemChanged(position);
                }
            });
        }

        if (musicFileAdapter != null) {
            musicFileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Same checks for audio rows, which expose their path through
                    // MusicFileBean.getPath().
                    if (!getMusicAdapter(FileListActivity.this).getData().get(position).selected) {
                        if (getSelectedPaths(FileListActivity.this).size() >= 9) {
                            showMusicLimitToast(FileListActivity.this, "最大选择不能超过9个");
                            return;
                        }
                        String[] supportedSuffixes = {".png", ".jpg", ".gif", ".jpeg", ".bmp", ".doc", ".docx", ".pdf", ".mp3", ".mp4", ".bc"};
                        String path = getMusicAdapter(FileListActivity.this).getData().get(position).getPath();
                        String[] splitStr = path.split("/");
                        if (containsChinese(splitStr[splitStr.length - 1])) {
                            showMusicNameToast(FileListActivity.this, "文件名不能包含中文字符");
                            return;
                        }

                        int lastDotIndex = path.lastIndexOf(".");
                        if (lastDotIndex == -1) {
                            showMusicFormatToast(FileListActivity.this, "文件格式不正确");
                            return;
                        }
                        String suffix = path.substring(lastDotIndex);
                        boolean supportedFormat = false;
                        for (int i = 0; i < supportedSuffixes.length; i++) {
                            if (suffix.equalsIgnoreCase(supportedSuffixes[i])) {
                                supportedFormat = true;
                                break;
                            }
                        }
                        if (!supportedFormat) {
                            showMusicUnsupportedToast(FileListActivity.this, "文件格式不支持：" + suffix);
                            return;
                        }
                    }
                    if (!getSelectedPaths(FileListActivity.this).contains(getMusicAdapter(FileListActivity.this).getData().get(position).getPath())) {
                        getSelectedPaths(FileListActivity.this).add(getMusicAdapter(FileListActivity.this).getData().get(position).getPath());
                    } else {
                        getSelectedPaths(FileListActivity.this).remove(getMusicAdapter(FileListActivity.this).getData().get(position).getPath());
                    }
                    getMusicAdapter(FileListActivity.this).getData().get(position).selected = !getMusicAdapter(FileListActivity.this).getData().get(position).selected;
                    adapter.notifyItemChanged(position);
                }
            });
        }

        if (docFileAdapter != null) {
            docFileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Same checks for document rows; DocFileBean exposes its path as a plain
                    // field.
                    if (!getDocAdapter(FileListActivity.this).getData().get(position).selected) {
                        if (getSelectedPaths(FileListActivity.this).size() >= 9) {
                            showDocLimitToast(FileListActivity.this, "最大选择不能超过9个");
                            return;
                        }
                        String[] supportedSuffixes = {".png", ".jpg", ".gif", ".jpeg", ".bmp", ".doc", ".docx", ".pdf", ".mp3", ".mp4", ".bc"};
                        String path = getDocAdapter(FileListActivity.this).getData().get(position).path;
                        String[] splitStr = path.split("/");
                        if (containsChinese(splitStr[splitStr.length - 1])) {
                            showDocNameToast(FileListActivity.this, "文件名不能包含中文字符");
                            return;
                        }

                        int lastDotIndex = path.lastIndexOf(".");
                        if (lastDotIndex == -1) {
                            showDocFormatToast(FileListActivity.this, "文件格式不正确");
                            return;
                        }
                        String suffix = path.substring(lastDotIndex);
                        boolean supportedFormat = false;
                        for (int i = 0; i < supportedSuffixes.length; i++) {
                            if (suffix.equalsIgnoreCase(supportedSuffixes[i])) {
                                supportedFormat = true;
                                break;
                            }
                        }
                        if (!supportedFormat) {
                            showDocUnsupportedToast(FileListActivity.this, "文件格式不支持：" + suffix);
                            return;
                        }
                    }
                    if (!getSelectedPaths(FileListActivity.this).contains(getDocAdapter(FileListActivity.this).getData().get(position).path)) {
                        getSelectedPaths(FileListActivity.this).add(getDocAdapter(FileListActivity.this).getData().get(position).path);
                    } else {
                        getSelectedPaths(FileListActivity.this).remove(getDocAdapter(FileListActivity.this).getData().get(position).path);
                    }
                    getDocAdapter(FileListActivity.this).getData().get(position).selected = !getDocAdapter(FileListActivity.this).getData().get(position).selected;
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public void widgetClick(View v) {

    }

    /**
     * The anonymous listeners reach the activity's fields through these static helpers, passing
     * the activity in. Each toast helper below simply forwards its message to showToast.
     */
    public static ImageFileAdapter getImageAdapter(FileListActivity activity) {
        return activity.imageFileAdapter;
    }

    public static ArrayList<String> getSelectedPaths(FileListActivity activity) {
        return activity.selectedPaths;
    }

    public static void showImageLimitToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showImageNameToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showImageFormatToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showImageUnsupportedToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static VideoFileAdapter getVideoAdapter(FileListActivity activity) {
        return activity.videoFileAdapter;
    }

    public static void showVideoLimitToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showVideoNameToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showVideoFormatToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showVideoUnsupportedToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static MusicFileAdapter getMusicAdapter(FileListActivity activity) {
        return activity.musicFileAdapter;
    }

    public static void showMusicLimitToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showMusicNameToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showMusicFormatToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showMusicUnsupportedToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static DocFileAdapter getDocAdapter(FileListActivity activity) {
        return activity.docFileAdapter;
    }

    public static void showDocLimitToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showDocNameToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showDocFormatToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    public static void showDocUnsupportedToast(FileListActivity activity, String message) {
        activity.showToast(message);
    }

    /**
     * Compiles the pattern on every call. It matches any single character in the U+4E00 to U+9FA5
     * range of CJK ideographs, and find() returns true as soon as one appears anywhere in str:
     * true for "照片1.jpg", false for "photo1.jpg".
     */
    public static boolean containsChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find(); // 判断是否包含中文字符
    }

    @Override
    public void initView(View v) {
        String title = null;
        // title follows the same fileType codes as initData.
        switch (fileType) {
            case 0:
                title = "选择图片";
                break;
            case 1:
                title = "选择视频";
                break;
            case 2:
                title = "选择音频";
                break;
            case 3:
                title = "选择文档";
                break;
            default:
                title = "";
                break;
        }
        setTitle(title, true);

        ImmersionBar.with(this).titleBar(R.id.base_view).init();

        // recyclerView is set here because initData attaches the layout manager and adapter to it.
        recyclerView = findView(R.id.rv_fileList_file);
    }

    @Override
    public void onSaveClick(View v) {
        super.onSaveClick(v);
        // Each file is charged its byte length plus 2 * 1024 * 1024 = 2097152 bytes. The running
        // total is compared with getFreeStorage() after every file, so saving stops at the first
        // file that pushes it over. For example, 1 MB and 3 MB files give totals of 3 MB and then
        // 8 MB.
        long selectedSize = 0;
        for (int i = 0; i < selectedPaths.size(); i++) {
            File file = new File(selectedPaths.get(i));
            selectedSize = selectedSize + file.length() + 2 * 1024 * 1024;
            if (getFreeStorage() < selectedSize) {
                showToast("流量不足，请前去流量管理购买。");
                return;
            }
        }

        // With nothing selected the loop is skipped, and an empty FilePathList is still returned
        // with RESULT_OK.
        Intent intent = new Intent();
        intent.putStringArrayListExtra("FilePathList", selectedPaths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void initData() {
        mediaRepository = MediaRepository.getInstance(this);

        // One vertical LinearLayoutManager serves whichever adapter is attached below.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        switch (fileType) {
            case 0: {
                imageFileAdapter = new ImageFileAdapter();
                imageFileAdapter.openLoadAnimation();

                // Image paths come from the chosen folder and are wrapped as ImageFileBean rows
                // that all start unselected.
                List<String> imagePaths = mediaRepository.getImagePaths(folderPath);
                List<ImageFileBean> imageFiles = new ArrayList<>();
                for (int i = 0; i < imagePaths.size(); i++) {
                    imageFiles.add(new ImageFileBean(imagePaths.get(i), false));
                }
                recyclerView.setAdapter(imageFileAdapter);
                imageFileAdapter.setNewData(imageFiles);
                imageFileAdapter.setEmptyView(View.inflate(activity, R.layout.view_no_data, null));
            }
            break;
            case 1: {
                videoFileAdapter = new VideoFileAdapter();
                videoFileAdapter.openLoadAnimation();

                List<VideoEntry> videoFiles = mediaRepository.getVideoItems();
                // Collections.reverse reorders the repository's list in place, so rows appear in
                // the opposite order to the query; audio and documents do the same.
                Collections.reverse(videoFiles);
                recyclerView.setAdapter(videoFileAdapter);
                videoFileAdapter.setNewData(videoFiles);
                videoFileAdapter.setEmptyView(View.inflate(activity, R.layout.view_no_data, null));
            }
            break;
            case 2: {
                musicFileAdapter = new MusicFileAdapter();
                musicFileAdapter.openLoadAnimation();

                List<MusicFileBean> musicFiles = mediaRepository.getAudioTracks();
                Collections.reverse(musicFiles);
                recyclerView.setAdapter(musicFileAdapter);
                musicFileAdapter.setNewData(musicFiles);
                musicFileAdapter.setEmptyView(View.inflate(activity, R.layout.view_no_data, null));
            }
            break;
            case 3: {
                docFileAdapter = new DocFileAdapter();
                docFileAdapter.openLoadAnimation();
                // Documents are queried off the UI thread, and the loading overlay stays up until
                // populateDocList dismisses it. The adapter is created here, before the data
                // arrives, so initListeners can find it.
                showLoadingWithMessage("加载中...");
                new Thread(() -> {
                    loadDocFiles();
                }).start();
            }
            break;
        }
    }

    /**
     * Runs on the worker thread and asks the repository for files of type 0. Only the rendering is
     * posted back with runOnUiThread, because the adapter and the RecyclerView must be touched on
     * the UI thread.
     */
    private void loadDocFiles() {
        /* 加载 Doc 文件 */
        List<DocFileBean> docFiles = mediaRepository.getFilesByType(0);
        runOnUiThread(() -> {
            /* Data 数据加载完成 渲染列表 */
            populateDocList(docFiles);
        });
    }

    /**
     * Runs on the UI thread. It hides the overlay first, then reverses the list and attaches the
     * adapter, the same steps the other cases take synchronously.
     */
    private void populateDocList(List<DocFileBean> data) {
        dismissLoading();
        Collections.reverse(data);
        recyclerView.setAdapter(docFileAdapter);
        docFileAdapter.setNewData(data);
        docFileAdapter.setEmptyView(View.inflate(activity, R.layout.view_no_data, null));
    }

};
