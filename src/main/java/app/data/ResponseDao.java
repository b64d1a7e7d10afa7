package app.data;

import it.mirko.sh_ort.api.model.Response;

import java.util.List;

/**
 * Writes to the Response table; ResponseDao_Impl holds the statements behind each call.
 */
public interface ResponseDao {

    /**
     * A null shortUrl binds SQL NULL, and since "= NULL" is never true in SQL, it deletes no row.
     */
    void delete(String shortUrl);

    void deleteAll();

    /**
     * Rows that clash on a unique key are replaced, and the whole list is written in one
     * transaction.
     */
    void insertAll(List<Response> responses);
}
