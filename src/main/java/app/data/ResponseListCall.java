package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Computes the live "all responses" list: each run maps every row of the query to a Response.
 */
public class ResponseListCall implements Callable {
    public final ResponseDao_Impl daoImpl;
    public final RoomSQLiteQuery query;

    public ResponseListCall(ResponseDao_Impl dao, RoomSQLiteQuery query) {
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
                // Clicks and countries were joined with ",,," by ResponseDao_Impl and are decoded
                // here.
                response.setClicks(Utils.parseClicks(query.getString(columnIndexOrThrow7)));
                response.setCountries(Utils.parseCountries(query.getString(columnIndexOrThrow8)));
                response.setDate(query.getLong(columnIndexOrThrow9));
                response.setImages(Utils.parseStrings(query.getString(columnIndexOrThrow10)));
                response.setIcons(Utils.parseStrings(query.getString(columnIndexOrThrow11)));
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
