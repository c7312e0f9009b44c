package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.velnorel.qzl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaRepositoryTest {

    /** A media store holding fixed rows per table path; it answers every query with all its rows. */
    public static class FakeMediaStore extends ContentProvider {
        static final Map<String, List<Map<String, String>>> TABLES = new HashMap<>();

        /**
         * Arguments alternate column and value, so a row given only `"_data"` answers every other
         * column with null.
         */
        static void add(String table, String... keyValues) {
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) {
                row.put(keyValues[i], keyValues[i + 1]);
            }
            TABLES.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the projection's columns, with null for any column the row
            // lacks. Selection, arguments and sort order are ignored, so rows come back in the
            // order they were added.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An unknown path yields an empty cursor rather than null.
            for (Map<String, String> row : TABLES.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaRepository repository;

    @Before
    public void setUp() {
        FakeMediaStore.TABLES.clear();
        // Registering under the authority `"media"` routes the repository's media queries to the
        // fake.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        repository = MediaRepository.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void imagesAreGroupedByFolderAndListedPerFolder() {
        FakeMediaStore.add("/external/images/media", "_data", "/sdcard/DCIM/Camera/b.jpg");
        FakeMediaStore.add("/external/images/media", "_data", "/sdcard/Pictures/x.png");
        FakeMediaStore.add("/external/images/media", "_data", "/sdcard/DCIM/Camera/a.jpg");

        List<ImageFolder> folders = repository.getImageFolders();
        // Three images fall into two folders. Each folder is the parent of `_data` and is named by
        // its last segment; its cover is the first row added, here `b.jpg`.
        assertEquals(2, folders.size());
        assertEquals("Camera", folders.get(0).getName());
        assertEquals("/sdcard/DCIM/Camera", folders.get(0).getPath());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", folders.get(0).getCoverPath());
        assertEquals(2, folders.get(0).getCount());
        assertEquals(1, folders.get(1).getCount());

        // Only that folder's files are listed, and `a.jpg` is second because rows come back in
        // insertion order.
        List<String> camera = repository.getImagePaths("/sdcard/DCIM/Camera");
        assertEquals(2, camera.size());
        assertEquals("/sdcard/DCIM/Camera/a.jpg", camera.get(1));
    }

    @Test
    public void documentsAreFilteredBySuffixWithTheirIcons() {
        for (String path : new String[]{"/sdcard/a.PDF", "/sdcard/b.docx", "/sdcard/c.bc", "/sdcard/d.txt",
                "/sdcard/e.zip", "/sdcard/f.mp4", "/sdcard/noSuffix"}) {
            FakeMediaStore.add("/external/file", "_data", path);
        }
        // Type 0 matches the document suffixes regardless of case, so `a.PDF`, `b.docx` and `c.bc`
        // match, while `noSuffix` matches no type 0 suffix.
        List<DocFileBean> docs = repository.getFilesByType(0);
        assertEquals(3, docs.size());
        assertEquals("/sdcard/a.PDF", docs.get(0).path);
        // The icon follows from the suffix, the pdf drawable here.
        assertEquals(R.drawable.pdf, docs.get(0).iconRes);
        assertEquals("/sdcard/c.bc", docs.get(2).path);
        // Type 2 matches exactly one of the remaining paths.
        assertEquals(1, repository.getFilesByType(2).size());
    }

    @Test
    public void videosAndAudioCarryTheirColumns() {
        FakeMediaStore.add("/external/video/media", "_data", "/sdcard/v.mp4", "_display_name", "v.mp4",
                "_size", "2048", "date_modified", "1700000000");
        FakeMediaStore.add("/external/audio/media", "_data", "/sdcard/m.mp3", "_size", "10", "album_id", "7");

        VideoEntry video = repository.getVideoItems().get(0);
        assertEquals("v.mp4", video.getName());
        // The store returns columns as strings, and the repository turns `_size` and
        // `date_modified` into the numbers 2048 and 1700000000.
        assertEquals(2048, video.getSize());
        assertEquals(1700000000L, video.getModifiedTime());
        MusicFileBean track = repository.getAudioTracks().get(0);
        // With no display name given, the track's name is the last segment of `_data`, and its
        // cover is the album art URI built from `album_id` 7.
        assertEquals("m.mp3", track.getName());
        assertEquals("content://media/external/audio/albumart/7", track.getCoverPath());
    }
}
