package it.mirko.sh_ort.db;

import android.content.Context;
import android.database.Cursor;

import b.t.f_2;
import b.t.h;

import app.shortener.data.dao.ResponseDao;
import app.shortener.data.dao.ResponseDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ShortDB_Impl extends ShortDB {
  public volatile ResponseDao _responseDao;

  @Override
  public b.v.a.c_2 e(b.t.a_2 configuration) {
    // 4 is the schema version; changing the table means raising it and updating both identity
    // hashes passed below.
    final h _openCallback = new h(configuration, new h.a_2(4) {
      @Override
      public void a(b.v.a.b_2 db) {
        ((b.v.a.f.a_2)db).b.execSQL("CREATE TABLE IF NOT EXISTS `Response` (`shortUrl` TEXT NOT NULL, `originalUrl` TEXT, `title` TEXT, `description` TEXT, `siteName` TEXT, `user` TEXT, `clicks` TEXT, `countries` TEXT, `date` INTEGER NOT NULL, `images` TEXT, `icons` TEXT, `starred` INTEGER NOT NULL, PRIMARY KEY(`shortUrl`))");
        ((b.v.a.f.a_2)db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((b.v.a.f.a_2)db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cc4684acb68546ba401e829072468642')");
      }

      @Override
      public h.b_2 b(b.v.a.b_2 db) {
        // Expected schema of the Response table; it must stay in step with the CREATE TABLE
        // statement above, or every open fails validation.
        HashMap<String, b.t.o.c_2.a_2> map = new HashMap<String, b.t.o.c_2.a_2>(12);
        map.put("shortUrl", new b.t.o.c_2.a_2("shortUrl", "TEXT", true, 1, null, 1));
        map.put("originalUrl", new b.t.o.c_2.a_2("originalUrl", "TEXT", false, 0, null, 1));
        map.put("title", new b.t.o.c_2.a_2("title", "TEXT", false, 0, null, 1));
        map.put("description", new b.t.o.c_2.a_2("description", "TEXT", false, 0, null, 1));
        map.put("siteName", new b.t.o.c_2.a_2("siteName", "TEXT", false, 0, null, 1));
        map.put("user", new b.t.o.c_2.a_2("user", "TEXT", false, 0, null, 1));
        map.put("clicks", new b.t.o.c_2.a_2("clicks", "TEXT", false, 0, null, 1));
        map.put("countries", new b.t.o.c_2.a_2("countries", "TEXT", false, 0, null, 1));
        map.put("date", new b.t.o.c_2.a_2("date", "INTEGER", true, 0, null, 1));
        map.put("images", new b.t.o.c_2.a_2("images", "TEXT", false, 0, null, 1));
        map.put("icons", new b.t.o.c_2.a_2("icons", "TEXT", false, 0, null, 1));
        map.put("starred", new b.t.o.c_2.a_2("starred", "INTEGER", true, 0, null, 1));
        HashSet<b.t.o.c_2.b_2> set = new HashSet<b.t.o.c_2.b_2>(0);
        HashSet<b.t.o.c_2.d_2> set2 = new HashSet<b.t.o.c_2.d_2>(0);
        b.t.o.c_2 infoResponse = new b.t.o.c_2("Response", map, set, set2);
        b.v.a.f.a_2 db2  = ((b.v.a.f.a_2)db);
        // Read the columns of the existing table
        Cursor cursor = db2.z(new b.v.a.a_2("PRAGMA table_info(`Response`)"));
        HashMap<String, b.t.o.c_2.a_2> foundColumns = new HashMap<>();
        try {
          // A table that doesn't exist gives a cursor with no columns, leaving foundColumns empty
          // so the comparison below fails.
          if (cursor.getColumnCount() > 0) {
            int nameIndex = cursor.getColumnIndex("name");
            int typeIndex = cursor.getColumnIndex("type");
            int nullableIndex = cursor.getColumnIndex("notnull");
            int pkIndex = cursor.getColumnIndex("pk");
            int defaultValIndex = cursor.getColumnIndex("dflt_value");
            while(cursor.moveToNext()){
              String name = cursor.getString(nameIndex);
              String type = cursor.getString(typeIndex);
              boolean nullable = cursor.getInt(nullableIndex) != 0;
              // pk is the column's 1-based position in the primary key, 0 when it isn't part of
              // it; shortUrl is expected as 1.
              int pk = cursor.getInt(pkIndex);
              String defaultVal = cursor.getString(defaultValIndex);
              b.t.o.c_2.a_2 column = new b.t.o.c_2.a_2(name, type, nullable, pk, defaultVal, 2);
              foundColumns.put(name, column);
            }
          }
        } finally {
          cursor.close();
        }
        HashSet<b.t.o.c_2.b_2> foundForeignKeys = new HashSet<>();

        cursor = db2.z(new b.v.a.a_2("PRAGMA foreign_key_list(`Response`)"));
        try {
          int idIndex = cursor.getColumnIndex("id");
          int seqIndex = cursor.getColumnIndex("seq");
          int tableIndex = cursor.getColumnIndex("table");
          int onDeleteIndex = cursor.getColumnIndex("on_delete");
          int onUpdateIndex = cursor.getColumnIndex("on_update");
          List<b.t.o.c_2.c_3> columnList = b.t.o.c_2.a(cursor);
          int count = cursor.getCount();
          for(int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            // Only the first row of each multi-column key (seq 0) builds a key; its columns are
            // then gathered from every row sharing the same id.
            if(cursor.getInt(seqIndex) != 0) {
              continue;
            }
            int id = cursor.getInt(idIndex);
            ArrayList<String> columnNames = new ArrayList();
            ArrayList<String> referenceColumnNames  = new ArrayList();

            for(b.t.o.c_2.c_3 column : (ArrayList<b.t.o.c_2.c_3>)columnList){
              if(column.b != id){
                continue;
              }
              columnNames.add(column.d);
              referenceColumnNames.add(column.e);
            }
            b.t.o.c_2.b_2 foreignKey = new b.t.o.c_2.b_2(cursor.getString(tableIndex), cursor.getString(onDeleteIndex), cursor.getString(onUpdateIndex), columnNames, referenceColumnNames);
            foundForeignKeys.add(foreignKey);
          }
        } finally {
          cursor.close();
        }

        // Stays null when the index list can't be read completely
        HashSet<b.t.o.c_2.d_2> foundIndices = null;

        cursor = db2.z(new b.v.a.a_2("PRAGMA index_list(`Response`)"));
        try {
          int nameIndex = cursor.getColumnIndex("name");
          int originIndex = cursor.getColumnIndex("origin");
          int uniqueIndex = cursor.getColumnIndex("unique");
          if(nameIndex != -1 && originIndex != -1 && uniqueIndex != -1){
            foundIndices = new HashSet<>();
            while(cursor.moveToNext()){
              // Only indices with origin "c" were made by CREATE INDEX; ones SQLite creates for
              // the primary key or UNIQUE constraints are skipped.
              if(!"c".equals(cursor.getString(originIndex))) continue;
              String name = cursor.getString(nameIndex);
              boolean unique = cursor.getInt(uniqueIndex) == 1;
              b.t.o.c_2.d_2 index = b.t.o.c_2.b(db2, name , unique);
              // If one index can't be described, the whole set is dropped to null rather than
              // compared half-filled.
              if(index == null) {
                foundIndices = null;
                break;
              }

              foundIndices.add(index);
            }
          }

        } finally {
          cursor.close();
        }

        b.t.o.c_2 infoResponse2 = new b.t.o.c_2("Response", foundColumns, foundForeignKeys, foundIndices);

        // Any difference in columns, foreign keys or indices between the expected and actual table
        // makes the open fail with both descriptions in the message.
        if(!infoResponse.equals(infoResponse2)){
          return new h.b_2(false, "Response(it.mirko.sh_ort.api.model.Response).\n"
                  + " Expected:\n" + infoResponse + "\n"
                  + " Found:\n" + infoResponse2);
        }
        return new h.b_2(true, null);
      }
    }, "cc4684acb68546ba401e829072468642", "a4d2171ca8a83811bb3d63ce58c2d039");

    Context context = configuration.b;
    String name = configuration.c;
    // Checked only after the callback is built, but before anything is opened.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    b.v.a.c_2.b_2 config = new b.v.a.c_2.b_2(context, name, _openCallback);

    return configuration.a.a(config);
  }

  @Override
  public f_2 d() {
    HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new f_2(this, shadowTablesMap, _viewTables, "Response");
  }

  @Override
  public ResponseDao responseDao() {
    // Double-checked lazy creation; _responseDao is volatile so a DAO built by another thread is
    // seen fully constructed.
    if (_responseDao != null) {
      return _responseDao;
    } else {
      synchronized(this) {
        if(_responseDao == null) {
          _responseDao = new ResponseDaoImpl(this);
        }
        return _responseDao;
      }
    }
  }
}
