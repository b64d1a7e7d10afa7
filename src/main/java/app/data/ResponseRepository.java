/*
 * Opens the app's Room database once per process and gives UI code a live, newest-first list of
 * stored Response rows, plus a single-row insert and lookup. The constructor builds the database
 * singleton under a class lock, takes its DAO, and registers a ResponseListCall with the
 * invalidation tracker so the list is recomputed whenever the Response table changes. insert and
 * findByOriginalUrl bypass the DAO interface and work on ResponseDao_Impl's database and insertion
 * adapter directly, so they rely on the same cast as the constructor.
 */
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

public class ResponseRepository {
    public ResponseDao dao;
    /**
     * Observers get a new list after every write to the Response table, whether it comes from
     * insert here or from the DAO.
     */
    public LiveData<List<Response>> responses;

    public ResponseRepository(Application application) {
        ShortDB db;
        // Lazily builds the shared database instance
        synchronized (ShortDB.class) {
            if (ShortDB.instance == null) {
                // Main-thread queries are allowed, so the blocking methods below may run on the UI
                // thread. On a schema version change, the destructive fallback drops and recreates
                // the tables and loses the stored rows.
                ShortDB.instance = Room.databaseBuilder(application, ShortDB.class, "sh_app").allowMainThreadQueries().fallbackToDestructiveMigration().build();
            }
            db = ShortDB.instance;
        }
        // The cast requires responseDao() to return a ResponseDao_Impl. Any other implementation
        // throws ClassCastException here.
        ResponseDao_Impl daoImpl = (ResponseDao_Impl) (dao = db.responseDao());
        Objects.requireNonNull(daoImpl);
        // Ownership of this query passes to listCall, which releases it, so it is not released in
        // this constructor.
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
     * Returns the first row whose originalUrl matches, or null if none does. A null argument binds
     * NULL and so always gives null, because "= NULL" is never true in SQL.
     */
    public Response findByOriginalUrl(String originalUrl) {
        ResponseDao_Impl daoImpl = (ResponseDao_Impl) dao;
        Objects.requireNonNull(daoImpl);
        // The second argument is the number of bind arguments, here the single placeholder.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from Response where originalUrl = ?", 1);
        if (originalUrl == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, originalUrl);
        }
        daoImpl.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.database, query, false);
        Response response;
        try {
            int shortUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "shortUrl");
            int originalUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalUrl");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int siteNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "siteName");
            int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user");
            int clicksIndex = CursorUtil.getColumnIndexOrThrow(cursor, "clicks");
            int countriesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "countries");
            int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            int imagesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "images");
            int iconsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icons");
            int starredIndex = CursorUtil.getColumnIndexOrThrow(cursor, "starred");
            // Only the first row is read, so any later rows with the same originalUrl are ignored.
            if (cursor.moveToFirst()) {
                response = new Response();
                response.setShortUrl(cursor.getString(shortUrlIndex));
                response.setOriginalUrl(cursor.getString(originalUrlIndex));
                response.setTitle(cursor.getString(titleIndex));
                response.setDescription(cursor.getString(descriptionIndex));
                response.setSiteName(cursor.getString(siteNameIndex));
                response.setUser(cursor.getString(userIndex));
                response.setClicks(Utils.parseClicks(cursor.getString(clicksIndex)));
                response.setCountries(Utils.parseCountries(cursor.getString(countriesIndex)));
                response.setDate(cursor.getLong(dateIndex));
                response.setImages(Utils.parseStrings(cursor.getString(imagesIndex)));
                response.setIcons(Utils.parseStrings(cursor.getString(iconsIndex)));
                response.setStarred(cursor.getInt(starredIndex) != 0);
            } else {
                response = null;
            }
        } finally {
            cursor.close();
            // Unlike the live list's query, this one is released right after use, and the release
            // is in finally so a failed read still returns it.
            query.release();
        }
        return response;
    }

}
