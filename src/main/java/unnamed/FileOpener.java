/*
 * Routes a file to the viewer activity for its type, chosen by its extension, and starts that
 * activity through the BaseActivity stored by setActivity. One shared instance is kept in a holder
 * class, and setActivity must run before openFile. The URL always goes in the bundle under "url".
 * Image types also get a "flag" of 0 for png, jpg and jpeg or 1 for gif.
 */
package unnamed;

import android.os.Bundle;

import com.velnorel.qzl.base.BaseActivity;
import com.velnorel.qzl.ui.activity.AudioPlayActivity;
import com.velnorel.qzl.ui.activity.ImageActivity;
import com.velnorel.qzl.ui.activity.PDFActivity;
import com.velnorel.qzl.ui.activity.VideoPlayActivity;

public class FileOpener {
    public BaseActivity activity;

    public static class InstanceHolder {
        /**
         * Created once when InstanceHolder is initialised, and shared by every caller of
         * getInstance.
         */
        public static FileOpener instance = new FileOpener();

        public static FileOpener getInstance() {
            return instance;
        }
    }

    public static FileOpener getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Matching is exact and case-sensitive: only the all-lower and all-upper spellings listed
     * match, so "Jpg" or "Mp4" reaches default and nothing opens. A null suffix throws from the
     * switch, and a null activity throws once a case matches.
     */
    public void openFile(String suffix, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        switch (suffix) {
            case "png":
            case "PNG":
            case "jpg":
            case "JPG":
            case "jpeg":
            case "JPEG":
                bundle.putInt("flag", 0);
                activity.openActivityWithBundle(ImageActivity.class, bundle);
                break;
            case "gif":
            case "GIF":
                bundle.putInt("flag", 1);
                activity.openActivityWithBundle(ImageActivity.class, bundle);
                break;
            case "pdf":
            case "PDF":
                activity.openActivityWithBundle(PDFActivity.class, bundle);
                break;
            case "mp3":
            case "MP3":
            case "wav":
            case "WAV":
                activity.openActivityWithBundle(AudioPlayActivity.class, bundle);
                break;
            case "mp4":
            case "MP4":
                activity.openActivityWithBundle(VideoPlayActivity.class, bundle);
                break;
            default:
                break;
        }
    }
}
