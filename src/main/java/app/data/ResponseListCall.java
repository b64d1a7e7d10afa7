/*
 * Runs a prepared Room query and maps every result row to a Response, serving as the compute step
 * of the live list built in ResponseRepository. Each call opens a new cursor, finds the twelve
 * column indexes by name, decodes the delimited list columns through Utils, and closes the cursor
 * in finally. The query object is held for the lifetime of this callable and is returned to Room's
 * pool when the callable is finalized.
 */
package app.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class ResponseListCall implements Callable {
    /**
     * Only its database field is read, to run the query.
     */
    public final ResponseDao_Impl daoImpl;
    public final RoomSQLiteQuery query;

    public ResponseListCall(ResponseDao_Impl dao, RoomSQLiteQuery query) {
        this.daoImpl = dao;
        this.query = query;
    }

    public void finalize() {
        this.query.release();
    }
    
    public Object call() {
        // The false argument means the cursor is used directly rather than copied into memory
        // first.
        Cursor cursor = DBUtil.query(this.daoImpl.database, this.query, false);
        try {
            // Looking up indexes by name rather than by position keeps the mapping correct for any
            // column order that "select *" returns. A missing column throws
            // IllegalArgumentException.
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
            // The list is sized to the row count. An empty table yields an empty list, never null.
            ArrayList responses = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Response response = new Response();
                response.setShortUrl(cursor.getString(shortUrlIndex));
                response.setOriginalUrl(cursor.getString(originalUrlIndex));
                response.setTitle(cursor.getString(titleIndex));
                response.setDescription(cursor.getString(descriptionIndex));
                response.setSiteName(cursor.getString(siteNameIndex));
                response.setUser(cursor.getString(userIndex));
                // Clicks and countries were joined with ",,," by ResponseDao_Impl and are decoded
                // here.
                response.setClicks(Utils.parseClicks(cursor.getString(clicksIndex)));
                response.setCountries(Utils.parseCountries(cursor.getString(countriesIndex)));
                response.setDate(cursor.getLong(dateIndex));
                response.setImages(Utils.parseStrings(cursor.getString(imagesIndex)));
                response.setIcons(Utils.parseStrings(cursor.getString(iconsIndex)));
                // Stored as 0 or 1 by the insertion adapter, and any nonzero value reads as true.
                response.setStarred(cursor.getInt(starredIndex) != 0);
                responses.add(response);
            }
            return responses;
        } finally {
            cursor.close();
        }
    }
}
