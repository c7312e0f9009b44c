package unnamed;

/**
 * A folder that holds images: its path, its name, the first image as cover and the image count.
 */
public class ImageFolder {
    public String path;
    public String name;
    public String coverPath;
    public int count;

    public ImageFolder(String path, String name, String coverPath) {
        this.path = path;
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }
}
