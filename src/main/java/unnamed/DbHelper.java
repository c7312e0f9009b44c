package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: web_page_list holds the web addresses each user saved for web page evidence
 * (WebPageDao); transfer_task holds the download and upload records (TransferTable).
 */
public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        super(context, "qzl.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE web_page_list (id INTEGER PRIMARY KEY AUTOINCREMENT, userID TEXT, url TEXT)");
        // The transfer records of DownloadCenter ("download") and TaskManager ("upload"), see TransferTable.
        db.execSQL("CREATE TABLE transfer_task (kind TEXT NOT NULL, tag TEXT NOT NULL, url TEXT, folder TEXT,"
                + " filePath TEXT, fileName TEXT, fraction REAL, totalSize INTEGER, currentSize INTEGER,"
                + " status INTEGER, date INTEGER, extra BLOB, PRIMARY KEY (kind, tag))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
