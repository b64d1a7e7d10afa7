/*
 * Writes and deletes rows of the Response table through Room. The constructor builds three
 * statement holders on the given database: an insertion adapter that flattens a Response into
 * twelve bound columns, and two shared delete statements. Each public method asserts it is not
 * inside a suspending transaction, opens a transaction, runs one statement, marks success and ends
 * the transaction in finally, so a thrown error rolls the work back. List fields such as clicks
 * and countries are encoded as delimited strings here and decoded by the reading code in
 * ResponseListCall and ResponseRepository.
 */
package app.data;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import it.mirko.sh_ort.api.model.Country;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.utils.Utils;

import java.util.List;

public final class ResponseDao_Impl implements ResponseDao {
    /**
     * Shared with ResponseListCall and ResponseRepository, which read through it and run their own
     * transactions on it.
     */
    public final RoomDatabase database;
    /**
     * Also used directly by ResponseRepository.insert for single rows.
     */
    public final EntityInsertionAdapter<Response> insertionAdapter;
    public final SharedSQLiteStatement deleteAllStatement;
    public final SharedSQLiteStatement deleteByUrlStatement;

    public ResponseDao_Impl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<Response>(db) {

            public String createQuery() {
                // INSERT OR REPLACE replaces a row that conflicts on a unique key instead of
                // failing. The column order here fixes the 1-based bind indexes used in bind.
                return "INSERT OR REPLACE INTO `Response` (`shortUrl`,`originalUrl`,`title`,`description`,`siteName`,`user`,`clicks`,`countries`,`date`,`images`,`icons`,`starred`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Indexes 1 to 12 follow the column list in createQuery(), so reordering one side breaks the
            // other. Null strings are bound as SQL NULL.
            @Override
            public void bind(SupportSQLiteStatement statement, Response value) {
                Response response = (Response) value;
                if (response.getShortUrl() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, response.getShortUrl());
                }
                if (response.getOriginalUrl() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, response.getOriginalUrl());
                }
                if (response.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, response.getTitle());
                }
                if (response.getDescription() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, response.getDescription());
                }
                if (response.getSiteName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, response.getSiteName());
                }
                if (response.getUser() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, response.getUser());
                }
                // Clicks are stored as one string joined by ",,,"
                List<Long> clicks = response.getClicks();
                String clicksValue;
                // A null list is stored as an empty string rather than SQL NULL.
                if (clicks == null) {
                    clicksValue = "";
                } else {
                    StringBuilder builder = new StringBuilder();
                    // Example: clicks [5, 12, 7] give "5,,,12,,,7". A separator goes only between
                    // elements, and an empty list gives "".
                    for (int index = 0; index < clicks.size(); index++) {
                        builder.append(clicks.get(index));
                        if (index < clicks.size() - 1) {
                            builder.append(",,,");
                        }
                    }
                    clicksValue = builder.toString();
                }
                if (clicksValue == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, clicksValue);
                }
                // Countries are stored as "name-date" pairs joined by ",,,"
                List<Country> countries = response.getCountries();
                // Starts as the empty string, so a null list is stored as "" just like the clicks
                // column.
                String countriesValue = "";
                if (countries != null) {
                    StringBuilder builder = new StringBuilder();
                    // Example: countries Italy at date 100 and Spain at date 200 give
                    // "Italy-100,,,Spain-200". Name and date are joined by a single hyphen, and
                    // pairs are joined by ",,,".
                    for (int index = 0; index < countries.size(); index++) {
                        builder.append(countries.get(index).getName());
                        builder.append("-");
                        builder.append(countries.get(index).getDate());
                        if (index < countries.size() - 1) {
                            builder.append(",,,");
                        }
                    }
                    countriesValue = builder.toString();
                }
                if (countriesValue == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, countriesValue);
                }
                // The date is stored as a raw long, and ResponseRepository's live query orders by
                // this column, newest first.
                statement.bindLong(9, response.getDate());
                // Images and icons go through Utils.joinStrings here and are read back with
                // Utils.parseStrings by the readers.
                String images = Utils.joinStrings(response.getImages());
                if (images == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, images);
                }
                String icons = Utils.joinStrings(response.getIcons());
                if (icons == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, icons);
                }
                // Starred is stored as 1 or 0, and readers treat any nonzero value as true.
                statement.bindLong(12, response.isStarred() ? 1 : 0);
            }
        };
        // Shared statements are compiled once and reused. Each acquire must be paired with a
        // release so that the cached statement can be handed out again.
        this.deleteAllStatement = new SharedSQLiteStatement(db) {

            public String createQuery() {
                return "delete from Response";
            }
        };
        this.deleteByUrlStatement = new SharedSQLiteStatement(db) {

            public String createQuery() {
                return "delete from Response where shortUrl = ?";
            }
        };
    }

    @Override
    public void delete(String shortUrl) {
        // Fails fast when called from inside a suspending transaction, where this blocking call is
        // not allowed.
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteByUrlStatement.acquire();
        // A null shortUrl binds NULL. Since "= NULL" is never true in SQL, the delete then removes
        // nothing.
        if (shortUrl == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, shortUrl);
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            // The release sits in finally after endTransaction, so the statement goes back to its
            // holder even when the delete throws.
            database.endTransaction();
            deleteByUrlStatement.release(statement);
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(statement);
        }
    }

    @Override
    public void insertAll(List<Response> responses) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All rows go in one transaction. If any insert throws, setTransactionSuccessful is
            // skipped and none of the list is kept.
            insertionAdapter.insert(responses);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
