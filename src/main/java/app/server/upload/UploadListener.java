/*
 * Receives either the created Response or a nonzero status from CreateTask.
 */
package app.server.upload;

import it.mirko.sh_ort.api.model.Response;

public interface UploadListener {
    void onResponse(Response r);
    void onError(int code);
}
