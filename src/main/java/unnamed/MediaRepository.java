/*
 * Reads the media store through one private helper that turns each row into strings and drops rows
 * without a path. The image methods group or filter those paths by parent folder, and the video,
 * audio and file methods wrap rows into beans. Every call runs a fresh query and nothing is
 * cached; getInstance builds a new repository on each call.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's images, videos, audio files and documents from the media store (through the
 * ContentResolver), for the file pickers.
 */
public class MediaRepository {
    public final ContentResolver resolver;

    public MediaRepository(Context context) {
        resolver = context.getContentResolver();
    }

    public static MediaRepository getInstance(Context context) {
        return new MediaRepository(context);
    }

    /** The rows of the given media table as strings, in the given order; the first column is the path. */
    private List<String[]> query(Uri uri, String[] columns, String order) {
        List<String[]> rows = new ArrayList<>();
        // A null selection asks for every row of the table. A null cursor means the query could
        // not run and yields an empty list.
        Cursor cursor = resolver.query(uri, columns, null, null, order);
        if (cursor == null) {
            return rows;
        }
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Every column is read as a string, so numeric columns such as SIZE come back
                    // as decimal text for toLong to parse. getColumnIndexOrThrow throws
                    // IllegalArgumentException when a column is absent from the cursor.
                    row[i] = cursor.getString(cursor.getColumnIndexOrThrow(columns[i]));
                }
                // Rows whose path is null are dropped, so callers use row[0] without a null check.
                if (row[0] != null) {
                    rows.add(row);
                }
            }
        } finally {
            // Closing in finally frees the cursor even when a read throws.
            cursor.close();
        }
        return rows;
    }

    private List<String> imagePaths() {
        List<String> paths = new ArrayList<>();
        // Sorted by modification date descending, so the newest image comes first.
        for (String[] row : query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            paths.add(row[0]);
        }
        return paths;
    }

    /** The folders holding images, newest image first, each with its newest image as cover. */
    public List<ImageFolder> getImageFolders() {
        // Insertion order is kept, so folders come out in the order of their newest image, and the
        // first path seen for a folder, its newest, becomes the cover.
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        for (String path : imagePaths()) {
            File parent = new File(path).getParentFile();
            // A path with no parent directory, such as a bare file name, belongs to no folder and
            // is skipped.
            if (parent == null) {
                continue;
            }
            ImageFolder folder = folders.get(parent.getPath());
            if (folder == null) {
                folder = new ImageFolder(parent.getPath(), parent.getName(), path);
                folders.put(parent.getPath(), folder);
            }
            // Example: paths /a/1.jpg, /b/2.jpg, /a/3.jpg give folder a with count 2 and cover
            // 1.jpg, then folder b with count 1.
            folder.count++;
        }
        return new ArrayList<>(folders.values());
    }

    /** The images directly in the given folder, newest first. */
    public List<String> getImagePaths(String folderPath) {
        List<String> paths = new ArrayList<>();
        for (String path : imagePaths()) {
            // String.valueOf turns a null parent into the text "null" so equals cannot throw; only
            // files directly in the folder match, not those in subfolders.
            if (String.valueOf(new File(path).getParent()).equals(folderPath)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /** The videos, oldest first. */
    public List<VideoEntry> getVideoItems() {
        List<VideoEntry> videos = new ArrayList<>();
        for (String[] row : query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED},
                MediaStore.Video.Media.DATE_MODIFIED)) {
            // With no display name the file name is used; size and date become 0 when missing or
            // not a number.
            videos.add(new VideoEntry(row[0], row[1] != null ? row[1] : new File(row[0]).getName(), toLong(row[2]), toLong(row[3])));
        }
        return videos;
    }

    /** The audio files, oldest first. */
    public List<MusicFileBean> getAudioTracks() {
        List<MusicFileBean> tracks = new ArrayList<>();
        for (String[] row : query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.DATE_MODIFIED)) {
            String cover = row[3] != null ? "content://media/external/audio/albumart/" + row[3] : null;
            tracks.add(new MusicFileBean(row[0], row[1] != null ? row[1] : new File(row[0]).getName(), toLong(row[2]), cover));
        }
        return tracks;
    }

    /** The files of all kinds whose name FileUtils.getFileType puts in the given type (0: documents), oldest first. */
    public List<DocFileBean> getFilesByType(int type) {
        List<DocFileBean> files = new ArrayList<>();
        // The whole files table is read and then filtered by file name in memory.
        for (String[] row : query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, MediaStore.Files.FileColumns.DATE_MODIFIED)) {
            String name = new File(row[0]).getName();
            if (FileUtils.getFileType(name) == type) {
                files.add(new DocFileBean(row[0], FileUtils.getFileIconRes(name)));
            }
        }
        return files;
    }

    private static long toLong(String value) {
        try {
            // Example: "2048" gives 2048, while null or "abc" give 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
