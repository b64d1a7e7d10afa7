package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import it.mirko.sh_ort.api.model.Response;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Computes the live "all responses" list: each run maps every row of the query to a Response.
 */
public class ResponseListCall implements Callable {
    public final ResponseDao2 daoImpl;
    public final RoomSQLiteQuery query;

    public ResponseListCall(ResponseDao2 dao, RoomSQLiteQuery query) {
        this.daoImpl = dao;
        this.query = query;
    }

    /**
     * The query is released only when this callable is collected, not after each call, because
     * every run of call() reuses it.
     */
    public void finalize() {
        this.query.release();
    }
    
    public Object call() {
        Cursor query = DBUtil.query(this.daoImpl.database, this.query, false);
        try {
            // Columns are looked up by name on each run, so the column order produced by "select
            // *" does not matter.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "shortUrl");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "originalUrl");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "description");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "siteName");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "user");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "clicks");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "countries");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "date");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "images");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "icons");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "starred");
            // Presized to the row count, since every row becomes one element.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                Response response = new Response();
                response.setShortUrl(query.getString(columnIndexOrThrow));
                response.setOriginalUrl(query.getString(columnIndexOrThrow2));
                response.setTitle(query.getString(columnIndexOrThrow3));
                response.setDescription(query.getString(columnIndexOrThrow4));
                response.setSiteName(query.getString(columnIndexOrThrow5));
                response.setUser(query.getString(columnIndexOrThrow6));
                // Clicks and countries were joined with ",,," by ResponseDao2 and are decoded
                // here.
                response.setClicks(c.e.a.c.b.b_2.L(query.getString(columnIndexOrThrow7)));
                response.setCountries(c.e.a.c.b.b_2.e(query.getString(columnIndexOrThrow8)));
                response.setDate(query.getLong(columnIndexOrThrow9));
                response.setImages(c.e.a.c.b.b_2.s(query.getString(columnIndexOrThrow10)));
                response.setIcons(c.e.a.c.b.b_2.s(query.getString(columnIndexOrThrow11)));
                // Any nonzero value counts as starred, matching the 1/0 written on insert.
                response.setStarred(query.getInt(columnIndexOrThrow12) != 0);
                arrayList.add(response);
            }
            return arrayList;
        } finally {
            // The cursor is closed even if mapping throws. The query itself stays open for the
            // next run.
            query.close();
        }
    }
}
