package app.data;

import android.app.Application;

/**
 * Each view model builds its own repository, but all repositories share the single ShortDB
 * instance.
 */
public class ResponseViewModel extends b.p.a_2 {
    public ResponseRepository repository;

    public ResponseViewModel(Application application) {
        super(application);
        repository = new ResponseRepository(application);
    }
}
