package unnamed;

/**
 * An audio file on the device as the media store lists it; coverPath is its album art's content
 * URI. selected is the picker's mark.
 */
public class MusicFileBean {
    public String path;
    public String name;
    public long size;
    public String coverPath;
    public boolean selected;

    public MusicFileBean(String path, String name, long size, String coverPath) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.coverPath = coverPath;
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

    public String getCoverPath() {
        return coverPath;
    }
}
