package unnamed;

/**
 * A video on the device as the media store lists it; modifiedTime is in seconds. selected is the
 * picker's mark.
 */
public class VideoEntry {
    public String path;
    public String name;
    public long size;
    public long modifiedTime;
    public boolean selected;

    public VideoEntry(String path, String name, long size, long modifiedTime) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
