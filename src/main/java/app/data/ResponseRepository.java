package app.data;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.InvalidationTracker;
import androidx.room.Room;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.db.ShortDB;
import it.mirko.sh_ort.utils.Utils;

import java.util.List;
import java.util.Objects;

/**
 * Gives access to stored responses: a live list ordered newest first, single inserts, and lookup
 * by original URL.
 */
public class ResponseRepository {
    public ResponseDao dao;
    public LiveData<List<Response>> responses;

    public ResponseRepository(Application application) {
        Class dbClass = ShortDB.class;
        ShortDB db;
        // Lazily builds the shared database instance
        synchronized (dbClass) {
            ShortDB current = ShortDB.instance;
            if (current == null) {
                // The database file is named "sh_app".
                ShortDB.instance = (ShortDB) Room.databaseBuilder(application, dbClass, "sh_app").allowMainThreadQueries().fallbackToDestructiveMigration().build();
            }
            db = ShortDB.instance;
        }
        // The cast requires responseDao() to return a ResponseDao_Impl. Any other implementation
        // throws ClassCastException here.
        ResponseDao_Impl daoImpl = (ResponseDao_Impl) (dao = db.responseDao());
        Objects.requireNonNull(daoImpl);
        // Newest first by date. The query has no bind arguments.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from Response order by date desc", 0);
        InvalidationTracker tracker = daoImpl.database.getInvalidationTracker();
        String[] tableNames = {"Response"};
        ResponseListCall listCall = new ResponseListCall(daoImpl, query);
        // The live list is tied to the Response table (the tracker throws IllegalArgumentException
        // for an unknown table) and gets its rows from listCall.
        responses = tracker.createLiveData(tableNames, false, listCall);
    }

    /**
     * endTransaction() sits in finally, so it runs even when binding or executeInsert throws.
     * setTransactionSuccessful() is reached only after a successful insert.
     */
    public void insert(Response response) {
        ResponseDao_Impl daoImpl = (ResponseDao_Impl) dao;
        daoImpl.database.assertNotSuspendingTransaction();
        daoImpl.database.beginTransaction();
        try {
            daoImpl.insertionAdapter.insert(response);
            daoImpl.database.setTransactionSuccessful();
        } finally {
            daoImpl.database.endTransaction();
        }
    }

    /**
     * Returns the first row with this original URL, or null if none. A null argument binds NULL,
     * and "= NULL" never matches in SQL, so null input always returns null.
     */
    public Response findByOriginalUrl(String str) {
        ResponseDao_Impl daoImpl = (ResponseDao_Impl) dao;
        Objects.requireNonNull(daoImpl);
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from Response where originalUrl = ?", 1);
        if (str == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, str);
        }
        daoImpl.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.database, query, false);
        Response response;
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "shortUrl");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "originalUrl");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "siteName");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "user");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "clicks");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "countries");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "images");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "icons");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "starred");
            // Only the first row is read. Without an ORDER BY, which of several matching rows is
            // returned is not fixed.
            if (cursor.moveToFirst()) {
                response = new Response();
                response.setShortUrl(cursor.getString(columnIndexOrThrow));
                response.setOriginalUrl(cursor.getString(columnIndexOrThrow2));
                response.setTitle(cursor.getString(columnIndexOrThrow3));
                response.setDescription(cursor.getString(columnIndexOrThrow4));
                response.setSiteName(cursor.getString(columnIndexOrThrow5));
                response.setUser(cursor.getString(columnIndexOrThrow6));
                response.setClicks(Utils.parseClicks(cursor.getString(columnIndexOrThrow7)));
                response.setCountries(Utils.parseCountries(cursor.getString(columnIndexOrThrow8)));
                response.setDate(cursor.getLong(columnIndexOrThrow9));
                response.setImages(Utils.parseStrings(cursor.getString(columnIndexOrThrow10)));
                response.setIcons(Utils.parseStrings(cursor.getString(columnIndexOrThrow11)));
                response.setStarred(cursor.getInt(columnIndexOrThrow12) != 0);
            } else {
                response = null;
            }
        } finally {
            // This query is used once, so unlike the live list it is released right after the
            // cursor closes.
            cursor.close();
            query.release();
        }
        return response;
    }

}
