/*
 * Maps file names to an icon drawable, a coarse type code and an image yes/no, judged by the
 * lowercased extension alone, plus a filesystem existence check. None of these methods reads a
 * file's contents.
 */
package unnamed;

import com.velnorel.qzl.R;

import java.io.File;

/**
 * 描述：文件工具类
 */
public class FileUtils {

    /**
     * 根据文件名获取文件类型图标
     */
    public static int getFileIconRes(String fileName) {
        // Every branch below reassigns iconRes, so this default never reaches the return. Names
        // without a listed extension get ic_file_other, and Excel names share the doc icon.
        int iconRes = R.drawable.doc;//默认doc类型
        // Lowercasing makes matching case-insensitive, so Report.PDF gets the pdf icon. A null
        // name throws NullPointerException here.
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".txt")) {//txt
            iconRes = R.drawable.txt;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {//word
            iconRes = R.drawable.doc;
        } else if (fileName.endsWith(".apk")) {//安装包
            iconRes = R.drawable.apk;
        } else if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {//excel
            iconRes = R.drawable.doc;
        } else if (fileName.endsWith(".pdf")) {//pdf
            iconRes = R.drawable.pdf;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {//ppt
            iconRes = R.drawable.ppt;
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".tar")
                || fileName.endsWith(".gz")|| fileName.endsWith(".7z")) {//压缩包
            iconRes = R.drawable.zip;
        } else {
            iconRes = R.drawable.ic_file_other;
        }
        return iconRes;
    }

    /**
     * 获取文件类型
     */
    public static int getFileType(String fileName) {
        // Returns 0 for document names (including .bc and .pdf), 1 for .apk, 2 for archives and -1
        // otherwise. .7z counts as an archive for the icon but gives -1 here.
        int fileType = -1;
        fileName = fileName.toLowerCase();
        if (fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".bc") || fileName.endsWith(".pdf")) {
            fileType = 0;
        } else if (fileName.endsWith(".apk")) {
            fileType = 1;
        } else if (fileName.endsWith(".zip") || fileName.endsWith(".rar") || fileName.endsWith(".tar")
                || fileName.endsWith(".gz")) {
            fileType = 2;
        }
        return fileType;
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件完整路径
     * @return true：文件存在
     */
    public static boolean fileExists(String path) {
        // File.exists also returns true when a directory is at that path.
        File file = new File(path);
        return file.exists();
    }

    /**
     * 判断是否是一个图片文件
     * @param filename 文件名
     */
    public static boolean isImageFile(String filename) {
        filename = filename.toLowerCase();
        return filename.endsWith(".jpg")
                || filename.endsWith(".jpeg")
                || filename.endsWith(".png")
                || filename.endsWith(".gif")
                || filename.endsWith(".bmp");
    }

}
