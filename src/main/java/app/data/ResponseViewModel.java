/*
 * Holds a ResponseRepository for the UI, created once per ViewModel, so it survives configuration
 * changes.
 */
package app.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class ResponseViewModel extends AndroidViewModel {
    public ResponseRepository repository;

    public ResponseViewModel(Application application) {
        super(application);
        repository = new ResponseRepository(application);
    }
}
