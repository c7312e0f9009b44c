package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.velnorel.qzl.bean.FormatEnum;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Input checks, size formatting and the network type used by the screens.
 */
public class CommonUtil {

    /**
     * Suffixes that FileOpener shows inside the app.
     */
    public static final List<String> PREVIEW_SUFFIXES = Arrays.asList(
            "png", "PNG", "jpg", "JPG", "jpeg", "JPEG", "gif", "GIF", "pdf", "PDF",
            "mp3", "MP3", "wav", "WAV", "mp4", "MP4");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Mainland mobile number: 11 digits, "1" then 3-9.
     */
    public static boolean isPhone(String s) {
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("^([A-Za-z0-9_\\-\\.])+\\@([A-Za-z0-9_\\-\\.])+\\.([A-Za-z]{2,4})$");
    }

    /**
     * 6 to 18 letters or digits.
     */
    public static boolean isPassword(String s) {
        return s != null && s.matches("^[A-Za-z0-9]{6,18}$");
    }

    /**
     * 2 to 50 Chinese characters, letters, digits or brackets.
     */
    public static boolean isCompanyName(String s) {
        return s != null && s.matches("^[\\u4e00-\\u9fa5A-Za-z0-9()（）]{2,50}$");
    }

    public static boolean isUrl(String s) {
        return s != null && Patterns.WEB_URL.matcher(s).matches();
    }

    /**
     * Resident ID number: 15 digits, or 17 digits then a digit or X.
     */
    public static boolean isIdCard(String s) {
        return s != null && s.matches("^(\\d{15}|\\d{17}[\\dXx])$");
    }

    public static boolean isImage(String suffix) {
        return FormatEnum.getFormat(suffix) == FormatEnum.IMG;
    }

    public static boolean canPreview(String suffix) {
        return PREVIEW_SUFFIXES.contains(suffix);
    }

    /**
     * Bytes as B, KB, MB or GB with two decimals, e.g. 1536 gives "1.50KB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * Bytes as a progress-bar value (KB), so sizes beyond int range still fit.
     */
    public static int toProgress(long size) {
        return (int) (size / 1024);
    }

    /**
     * 0 no network, 1 WiFi, 2 any other connection.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
