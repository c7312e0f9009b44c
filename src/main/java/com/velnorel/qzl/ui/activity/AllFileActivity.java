/*
 * Lets the user pick files through the FileSelectorLayout. When every picked name passes the
 * checks, it returns their paths to the caller as the FilePathList extra with RESULT_OK. The
 * selection callback checks each path's last segment for Chinese characters and its extension
 * against a fixed list. If either check fails, it shows a toast instead of returning a result. A
 * name with Chinese characters takes priority over unsupported extensions in choosing the toast.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.duke.dfileselector.helper.FileSelector;
import com.duke.dfileselector.provide.filter.FileFilterProvide;
import com.duke.dfileselector.widget.FileSelectorLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 所有文件页面
 */
public class AllFileActivity extends BaseActivity {

    public FileSelectorLayout fileSelectorLayout;
    //判断文件名是否含有中文字符
    public static boolean containsChinese(String fname) {

        String regEx = "[\u4e00-\u9fa5]";

        Pattern p = Pattern.compile(regEx);

        Matcher m = p.matcher(fname);

        return m.find();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_all_file;
    }

    @Override
    public void initView(View view) {
        setTitle("所有文件", false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        fileSelectorLayout = findView(R.id.file_select_layout);

    }

    @Override
    public void initData() {
        FileSelector.with(fileSelectorLayout)
                .listen(new FileSelector.OnFileSelectListener() {
                    @Override
                    public void onSelected(ArrayList<String> files) {
                        // A null or empty selection is ignored: there is no toast and no result,
                        // and the screen stays open.
                        if (files != null) {
                            if (files.size() > 0) {
                                Intent intent = new Intent();

                                String suffix;
                                ArrayList<String> suffixList = new ArrayList<>();
                                ArrayList<String> chineseNamePaths = new ArrayList<>();
                                // Allowed extensions. The comparison ignores case, so ".PNG"
                                // matches ".png".
                                String[] suffixArray = {".png", ".jpg", ".gif", ".jpeg", ".bmp",
                                        ".doc", ".docx", ".pdf", ".mp3", ".mp4", ".bc"};
                                for (int i = 0; i < files.size(); i++) {
                                    boolean supportedFormat = false;
                                    String path = files.get(i);
                                    // Only the segment after the last '/' is checked for Chinese
                                    // characters, so a Chinese folder name elsewhere in the path
                                    // does not trigger the check.
                                    String[] pathSegments = path.split("/");
                                    //过滤出包含中文字符的文件名
                                    if (containsChinese(pathSegments[pathSegments.length-1])) {
                                        chineseNamePaths.add(path);
                                        files.remove(i);
                                    }
                                    if (path.equals("")) {
                                        continue;
                                    }
                                    // A path with no dot shows a toast and returns at once,
                                    // skipping the remaining files and every later check, so no
                                    // result is returned.
                                    int lastDotIndex = path.lastIndexOf(".");
                                    if (lastDotIndex == -1) {
                                        Toast.makeText(getApplicationContext(), "文件格式不正确", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        // The suffix keeps its dot, e.g. "/sdcard/clip.MP4" gives
                                        // ".MP4", which then matches ".mp4" in the loop below.
                                        suffix = path.substring(lastDotIndex);
                                    }

                                    for (String s : suffixArray) {
                                        if (suffix.equalsIgnoreCase(s)) {
                                            supportedFormat = true;
                                            break;
                                        }
                                    }

                                    if (!supportedFormat) {
                                        // Unsupported suffixes are collected rather than reported
                                        // at once, so a single toast can list them all.
                                        suffixList.add(suffix);
                                    }
                                }

                                if (chineseNamePaths.size() > 0) {
                                    Toast.makeText(getApplicationContext(), "文件名不能包含中文字符", Toast.LENGTH_SHORT).show();
                                } else if (suffixList.size() > 0) {
                                    // Copying through a LinkedHashSet drops duplicates while
                                    // keeping first-seen order, e.g. [".txt", ".zip", ".txt"]
                                    // becomes [".txt", ".zip"], and the toast shows the prefix
                                    // followed by ".txt、.zip".
                                    LinkedHashSet<String> uniqueSuffixes = new LinkedHashSet<>(suffixList);
                                    suffixList.clear();
                                    suffixList.addAll(uniqueSuffixes);
                                    suffix = "文件格式不支持：";
                                    for (int i = 0; i < suffixList.size(); i++) {
                                        if (i == 0) {
                                            suffix += suffixList.get(i);
                                        } else {
                                            suffix += "、" + suffixList.get(i);
                                        }
                                    }
                                    Toast.makeText(getApplicationContext(), suffix, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Reached only when no name had Chinese characters and every
                                    // suffix was supported.
                                    intent.putStringArrayListExtra("FilePathList", files);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                            }
                        }
                    }
                }).setFileFilter(new FileFilterProvide(null, false, 0L))
                .setup();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void widgetClick(View v) {

    }
}
