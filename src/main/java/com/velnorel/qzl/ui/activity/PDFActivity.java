/*
 * Shows a PDF certificate in a PDFView. A path from the "url" extra is rendered directly when it
 * is local; when it contains "http", the file is first looked up in the download directory and, if
 * absent, downloaded there and then rendered. The loading dialog shown in initView is dismissed
 * just before each render.
 */
package com.velnorel.qzl.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.gyf.barlibrary.ImmersionBar;
import com.velnorel.qzl.R;
import com.velnorel.qzl.base.BaseActivity;

import java.io.File;

import unnamed.AppDirs;
import unnamed.DownloadTask;
import unnamed.RequestResult;
import unnamed.FileRequest;
import unnamed.FileCallback;
import unnamed.TransferRequest;
import unnamed.RequestFactory;

public class PDFActivity extends BaseActivity {

    public String url;
    public PDFView pdfView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pdf;
    }

    @Override
    public void handleExtras(Bundle arguments) {
        super.handleExtras(arguments);

        url = arguments.getString("url");
    }

    @Override
    public void initView(View view) {
        setTitle("电子证书", false);
        ImmersionBar.with(this)
                .titleBar(R.id.base_view)
                .init();
        pdfView = findView(R.id.pdfView);

        showLoading(); // 显示加载框
    }

    @Override
    public void widgetClick(View v) {

    }

    @Override
    public void initData() {
        // Any path containing "http" anywhere is taken as remote; all others are opened as local
        // files.
        if (url.contains("http")) {
            downloadAndShow(url); // 下载保存PDF再显示
            return;
        }
        dismissLoading();
        // Vertical swiping with double-tap zoom, starting at the first page; the same setup is
        // repeated for the cached and the downloaded file.
        PDFView.Configurator pdf = pdfView.fromFile(new File(url));
        pdf.enableSwipe(true);
        pdf.swipeHorizontal(false);
        pdf.enableDoubletap(true);
        pdf.defaultPage(0);
        pdf.load();
    }

    @Override
    public void initListeners() {

    }

    public final void downloadAndShow(String path) { // 下载并显示
        // The name keeps the last two path segments joined by a dash; for ".../certs/a1.pdf" the
        // first lastIndexOf finds the slash before a1.pdf, the second finds the slash before
        // certs, and the result is "certs-a1.pdf".
        String fileName = path.substring(path.lastIndexOf("/", path.lastIndexOf("/") - 1) + 1).replace("/", "-");
        String savePath = AppDirs.DOWNLOAD_DIR;
        File saveDir = new File(savePath);
        if (!saveDir.exists()) saveDir.mkdirs(); // 先创建目录
        File file = new File(savePath + fileName);
        // A file saved by an earlier download under the same name is reused without a network
        // request.
        if (file.exists()) { // 如果已经下载则直接显示
            dismissLoading();
            PDFView.Configurator pdf = pdfView.fromFile(file);
            pdf.enableSwipe(true);
            pdf.swipeHorizontal(false);
            pdf.enableDoubletap(true);
            pdf.defaultPage(0);
            pdf.load();
            return;
        }
        FileRequest request = RequestFactory.create(path);
        // Tagging with the activity groups this request under this screen.
        request.tag(this); // 以Activity作为请求标记
        request.execute(new FileCallback(savePath, fileName) {
            @Override
            public void onError(RequestResult<File> response) {

            }

            @Override
            public void onSuccess(RequestResult<File> response) { // 下载成功
                dismissLoading();
                // response.body() is the file that FileCallback wrote to savePath under fileName.
                PDFView.Configurator pdf = pdfView.fromFile(response.body());
                pdf.enableSwipe(true);
                pdf.swipeHorizontal(false);
                pdf.enableDoubletap(true);
                pdf.defaultPage(0);
                pdf.load();
            }

            @Override
            public void downloadProgress(DownloadTask progress) {

            }

            @Override
            public void onStart(TransferRequest<File, ? extends TransferRequest> request) {

            }
        });
    }
}
