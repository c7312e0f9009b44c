/*
 * Lists device image folders from MediaRepository. Picking a folder opens FileListActivity with
 * request code 106. Paths returned from that screen are filtered, and the rest go back to the
 * caller as "FilePathList". A file name with Chinese characters, or a path without a dot, cancels
 * the whole selection with a toast. Unsupported extensions are dropped and listed in a toast, and
 * the remaining paths are still returned.
 */
package com.velnorel.qzl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.ui.adapter.ImageFolderAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ImageFolder;
import unnamed.MediaRepository;

public class ImageFolderActivity extends BaseActivity {

    public RecyclerView folderList;
    public ImageFolderAdapter folderAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_folder;
    }

    @Override
    public void initListeners() {
        folderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("fileType", 0);
                // fileType 0 and the folder path tell FileListActivity what to list. Its answer
                // comes back in onActivityResult under request code 106.
                bundle.putString("imageFolderPath", folderAdapter.getData().get(position).getPath());
                openActivityForResult(FileListActivity.class, bundle, 106);
            }
        });
    }

    @Override
    public void initView(View view) {
        setTitle("选择图片", false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        folderList = findView(R.id.rv_imageFolder_list);
    }

    @Override
    public void initData() {
        MediaRepository repository = MediaRepository.getInstance(this);
        List<ImageFolder> data = repository.getImageFolders();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        folderList.setLayoutManager(manager);
        folderAdapter = new ImageFolderAdapter();
        folderList.setAdapter(folderAdapter);
        folderAdapter.setNewData(data);
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data for request 106 is handled. Anything else leaves this
        // screen open without a result.
        if (resultCode == RESULT_OK && data != null && requestCode == 106) {
            ArrayList<String> filePathList = data.getStringArrayListExtra("FilePathList");
            ArrayList<String> typeList = new ArrayList<>();
            ArrayList<String> nameList = new ArrayList<>();
            boolean supported = false;
            // Allowed extensions, compared without regard to case.
            String[] fileTypes = new String[]{".png", ".jpg", ".gif", ".jpeg", ".bmp", ".doc", ".docx", ".pdf", ".mp3", ".mp4", ".bc"};
            for (int i = 0; i < filePathList.size(); i++) {
                String path = filePathList.get(i);
                // The name is the last segment after "/", so "/sdcard/DCIM/a.jpg" gives "a.jpg".
                String name = path.split("/")[path.split("/").length - 1];
                if (containsChinese(name)) {
                    nameList.add(path);
                    // Decrementing i after a removal makes the next pass check the element that
                    // has shifted into slot i, instead of skipping it.
                    filePathList.remove(i);
                    i--;
                } else {
                    // The extension is taken from the last dot in the whole path, including the
                    // dot, so ".JPG" matches ".jpg". For "/sdcard/my.dir/file" it becomes
                    // ".dir/file", which is then rejected as unsupported.
                    int index = path.lastIndexOf(".");
                    if (index != -1) {
                        String type = path.substring(index);
                        for (String fileType : fileTypes) {
                            // supported is set again for every entry. The break keeps it true on a
                            // match, and with no match it ends false.
                            supported = type.equalsIgnoreCase(fileType);
                            if (supported) {
                                break;
                            }
                        }
                        if (!supported) {
                            typeList.add(type);
                            filePathList.remove(i);
                            i--;
                        }
                    } else {
                        // A path without any dot stops the whole handler: no result is set and the
                        // screen stays open.
                        Toast.makeText(this, "文件格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            // Chinese file names reject the whole selection, even when the other paths were
            // acceptable.
            if (nameList.size() > 0) {
                Toast.makeText(this, "文件名不能包含中文字符", Toast.LENGTH_SHORT).show();
                return;
            }
            if (typeList.size() > 0) {
                // A LinkedHashSet removes duplicates but keeps first-seen order, so [".txt",
                // ".zip", ".txt"] produces ".txt、.zip" in the message.
                Set set = new LinkedHashSet();
                set.addAll(typeList);
                typeList.clear();
                typeList.addAll(set);
                String err = "文件格式不支持：";
                for (int i = 0; i < typeList.size(); i++) {
                    if (i == 0) {
                        err += typeList.get(i);
                    } else {
                        err += "、" + typeList.get(i);
                    }
                }
                Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            }
            // Runs even after the unsupported-type toast, returning only the paths that passed,
            // which may be an empty list.
            Intent intent = new Intent();
            intent.putStringArrayListExtra("FilePathList", filePathList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Returns true as soon as any character falls between U+4E00 and U+9FA5. The pattern is
     * compiled again on every call.
     */
    public static boolean containsChinese(String s) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(s);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

}
