/*
 * Stores and reads saved web page URLs per user in the web_page_list table through DbHelper. Each
 * method opens the database itself and closes it before returning, so no connection is held
 * between calls. savePage skips a url the user already has, clearPages removes one user's rows,
 * and queryPagesByUserId returns them as beans.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnorel.qzl.bean.WebPageListBean;

import java.util.ArrayList;

/**
 * 描述：WebPage dao
 */
public class WebPageDao {

    public DbHelper dbHelper;

    public WebPageDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * 保存网页
     */
    public void savePage(WebPageListBean page) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean exists = false;
        // Duplicates are checked per user, so each user keeps the urls they saved.
        Cursor cursor = db.rawQuery("SELECT * FROM web_page_list WHERE url=? AND userID=?", new String[]{page.url, page.userId});
        // The loop only detects whether any row matched; one row is enough to skip the insert.
        while (cursor.moveToNext()) {
            exists = true;
        }
        if (exists) {
            cursor.close();
            db.close();
            return;
        }
        cursor.close();

        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("userID", page.userId);
            values.put("url", page.url);
            // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so the
            // transaction is still marked successful in that case.
            db.insert("web_page_list", null, values);//添加
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 清空网页
     */
    public void clearPages(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the given user's rows go; other users keep theirs.
        db.delete("web_page_list", "userID=?", new String[]{userId});
        db.close();
    }

    /**
     * 查询某个用户的全部网页
     */
    public ArrayList<WebPageListBean> queryPagesByUserId(String userId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<WebPageListBean> list = new ArrayList<>();
        // Stays null if rawQuery throws, which is why the finally block checks it before closing.
        Cursor cursor = null;
        try {
            //查找用户全部网页
            cursor = db.rawQuery("SELECT * FROM web_page_list WHERE userID=?", new String[]{userId});
            while (cursor.moveToNext()) {
                WebPageListBean page = new WebPageListBean();
                page.userId = cursor.getString(cursor.getColumnIndex("userID"));
                page.url = cursor.getString(cursor.getColumnIndex("url"));
                list.add(page);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        // The list is empty when the user has no rows. If reading fails partway, it holds only the
        // rows read before the failure.
        return list;
    }

}
