package app.data;

import android.app.Application;
import android.database.Cursor;

import androidx.lifecycle.LiveData;

import b.t.f_2;
import b.t.g;
import b.t.i;
import b.t.j;

import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.db.ShortDB;

import java.util.List;
import java.util.Locale;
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
                g.a_2 builder = new g.a_2<>(application, dbClass, "sh_app");
                builder.g_3 = true;
                builder.h = false;
                builder.i = true;
                ShortDB.instance = (ShortDB) builder.a();
            }
            db = ShortDB.instance;
        }
        // The cast requires responseDao() to return a ResponseDao2. Any other implementation
        // throws ClassCastException here.
        ResponseDao2 daoImpl = (ResponseDao2) (dao = db.responseDao());
        Objects.requireNonNull(daoImpl);
        // Newest first by date. The query has no bind arguments.
        i query = i.A("select * from Response order by date desc", 0);
        f_2 tracker = daoImpl.database.e;
        String[] tableNames = {"Response"};
        ResponseListCall listCall = new ResponseListCall(daoImpl, query);
        b.t.e_2 container = tracker.i;
        String[] resolvedNames = tracker.d(tableNames);
        // Every watched table must be known to the tracker, or construction throws
        // IllegalArgumentException. Locale.US keeps the lowercase match independent of the device
        // locale.
        int length = resolvedNames.length;
        for (int index = 0; index < length; index++) {
            String name = resolvedNames[index];
            if (!tracker.a.containsKey(name.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException(c.b.a.a.a_2.l("There is no table with name ", name));
            }
        }
        Objects.requireNonNull(container);
        // The live list is tied to the table names checked above and gets its rows from listCall.
        responses = new j<>(container.b, container, false, listCall, resolvedNames);
    }

    /**
     * database.f() sits in finally, so it runs even when binding or executeInsert throws. j() is
     * reached only after a successful insert.
     */
    public void insert(Response response) {
        ResponseDao2 daoImpl = (ResponseDao2) dao;
        daoImpl.database.b();
        daoImpl.database.c();
        try {
            b.t.b_2 adapter = daoImpl.insertionAdapter;
            b.v.a.f.f_2 statement = adapter.a();
            try {
                adapter.e(statement, response);
                statement.c.executeInsert();
            } catch (Throwable error) {
                adapter.d(statement);
                throw error;
            }
            if (statement == adapter.c_4) {
                adapter.a.set(false);
            }
            daoImpl.database.j();
        } finally {
            daoImpl.database.f();
        }
    }

    /**
     * Returns the first row with this original URL, or null if none. A null argument binds NULL,
     * and "= NULL" never matches in SQL, so null input always returns null.
     */
    public Response findByOriginalUrl(String str) {
        ResponseDao2 daoImpl = (ResponseDao2) dao;
        Objects.requireNonNull(daoImpl);
        i query = i.A("select * from Response where originalUrl = ?", 1);
        if (str == null) {
            query.B(1);
        } else {
            query.C(1, str);
        }
        daoImpl.database.b();
        Cursor cursor = b.t.o.b_2.a(daoImpl.database, query, false, null);
        Response response;
        try {
            int columnIndexOrThrow = b.s.a_2.d(cursor, "shortUrl");
            int columnIndexOrThrow2 = b.s.a_2.d(cursor, "originalUrl");
            int columnIndexOrThrow3 = b.s.a_2.d(cursor, "title");
            int columnIndexOrThrow4 = b.s.a_2.d(cursor, "description");
            int columnIndexOrThrow5 = b.s.a_2.d(cursor, "siteName");
            int columnIndexOrThrow6 = b.s.a_2.d(cursor, "user");
            int columnIndexOrThrow7 = b.s.a_2.d(cursor, "clicks");
            int columnIndexOrThrow8 = b.s.a_2.d(cursor, "countries");
            int columnIndexOrThrow9 = b.s.a_2.d(cursor, "date");
            int columnIndexOrThrow10 = b.s.a_2.d(cursor, "images");
            int columnIndexOrThrow11 = b.s.a_2.d(cursor, "icons");
            int columnIndexOrThrow12 = b.s.a_2.d(cursor, "starred");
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
                response.setClicks(c.e.a.c.b.b_2.L(cursor.getString(columnIndexOrThrow7)));
                response.setCountries(c.e.a.c.b.b_2.e(cursor.getString(columnIndexOrThrow8)));
                response.setDate(cursor.getLong(columnIndexOrThrow9));
                response.setImages(c.e.a.c.b.b_2.s(cursor.getString(columnIndexOrThrow10)));
                response.setIcons(c.e.a.c.b.b_2.s(cursor.getString(columnIndexOrThrow11)));
                response.setStarred(cursor.getInt(columnIndexOrThrow12) != 0);
            } else {
                response = null;
            }
        } finally {
            // This query is used once, so unlike the live list it is released right after the
            // cursor closes.
            cursor.close();
            query.D();
        }
        return response;
    }

}
