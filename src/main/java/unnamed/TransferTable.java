/*
 * Reads and writes transfer records in one SQLite table, each query and change limited to the kind
 * given at construction. Each row copies the fields of a DownloadTask, with the extra
 * Java-serialized into a blob. Every call goes through db(), which reopens the helper when
 * HttpClientConfig's context changes.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite table of transfer records (DownloadTask rows), transfer_task in the app's database
 * (made by DbHelper.onCreate). One table holds both kinds: DownloadCenter reads the "download"
 * rows, TaskManager the "upload" rows. The extra (DownloadExtra / UploadBean) is stored
 * Java-serialized.
 */
public class TransferTable {
    private static final String TABLE = "transfer_task";
    private static DbHelper helper;
    private static Context helperContext;

    /**
     * Every where clause includes this kind, so a tag used by both kinds refers to two separate
     * rows.
     */
    private final String kind;

    protected TransferTable(String kind) {
        this.kind = kind;
    }

    private static synchronized SQLiteDatabase db() {
        Context context = HttpClientConfig.getInstance().getContext();
        // A different context closes the old helper and opens a new one; the lock keeps two
        // threads from doing this at once.
        if (helper == null || helperContext != context) {
            if (helper != null) helper.close();
            helper = new DbHelper(context);
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    /** Inserts or overwrites the record with this tag. */
    public void replace(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("tag", task.tag);
        values.put("url", task.url);
        values.put("folder", task.folder);
        values.put("filePath", task.filePath);
        values.put("fileName", task.fileName);
        values.put("fraction", task.fraction);
        values.put("totalSize", task.totalSize);
        values.put("currentSize", task.currentSize);
        values.put("status", task.status);
        values.put("date", task.date);
        values.put("extra", toBytes(task.extra));
        // With CONFLICT_REPLACE, SQLite deletes a row that clashes on a unique constraint and
        // inserts the new one, so a save overwrites rather than duplicates.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String tag) {
        db().delete(TABLE, "kind = ? AND tag = ?", new String[]{kind, tag});
    }

    /** A record left waiting or running by an earlier process is paused: nothing runs it now. */
    protected void pauseInterrupted() {
        ContentValues values = new ContentValues();
        values.put("status", DownloadTask.PAUSE);
        // Sets every WAITING or LOADING row of this kind to PAUSE in a single update.
        db().update(TABLE, values, "kind = ? AND status IN (?, ?)",
                new String[]{kind, String.valueOf(DownloadTask.WAITING), String.valueOf(DownloadTask.LOADING)});
    }

    /** Records of this kind, oldest first; statusOp "=" or "!=" compares with status (null: all). */
    protected List<DownloadTask> query(String statusOp, int status) {
        // statusOp goes into the SQL text itself, while the status is bound as an argument: ("=",
        // s) gives "kind = ? AND status = ?", and null gives "kind = ?".
        String where = "kind = ?" + (statusOp == null ? "" : " AND status " + statusOp + " ?");
        String[] args = statusOp == null ? new String[]{kind} : new String[]{kind, String.valueOf(status)};
        List<DownloadTask> list = new ArrayList<>();
        // Ordered by date, then by rowid among equal dates.
        try (Cursor c = db().query(TABLE, null, where, args, null, null, "date, rowid")) {
            while (c.moveToNext()) {
                DownloadTask task = new DownloadTask();
                task.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                task.url = c.getString(c.getColumnIndexOrThrow("url"));
                task.folder = c.getString(c.getColumnIndexOrThrow("folder"));
                task.filePath = c.getString(c.getColumnIndexOrThrow("filePath"));
                task.fileName = c.getString(c.getColumnIndexOrThrow("fileName"));
                task.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
                task.totalSize = c.getLong(c.getColumnIndexOrThrow("totalSize"));
                task.currentSize = c.getLong(c.getColumnIndexOrThrow("currentSize"));
                task.status = c.getInt(c.getColumnIndexOrThrow("status"));
                task.date = c.getLong(c.getColumnIndexOrThrow("date"));
                task.extra = fromBytes(c.getBlob(c.getColumnIndexOrThrow("extra")));
                list.add(task);
            }
        }
        return list;
    }

    private static byte[] toBytes(Serializable extra) {
        // A null extra is stored as a null column, which fromBytes reads back as null.
        if (extra == null) return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(extra);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // A failure becomes IllegalArgumentException, so replace throws and writes nothing.
            throw new IllegalArgumentException("extra is not serializable", e);
        }
    }

    private static Serializable fromBytes(byte[] data) {
        if (data == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            // An unreadable blob yields null, so the record still loads, without its extra.
            return null;
        }
    }
}
