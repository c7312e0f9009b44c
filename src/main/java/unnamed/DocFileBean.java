package unnamed;

/**
 * A document on the device with the icon of its type (FileUtils.getFileIconRes). selected is the
 * picker's mark.
 */
public class DocFileBean {
    public String path;
    public int iconRes;
    public boolean selected;

    public DocFileBean(String path, int iconRes) {
        this.path = path;
        this.iconRes = iconRes;
    }
}
