/*
 * Callback that receives whether a server edit succeeded, along with the resulting entry.
 */
package app.server.edit;

import it.mirko.sh_ort.api.model.Response;

public interface EditListener {
    void onEdited(boolean isEdited, Response response);
}
