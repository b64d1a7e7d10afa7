/*
 * Holds the shared config and repository that the server tasks are built with, and the listeners
 * that callers assign to receive results. submitEdit looks up the stored entry for an original URL
 * and starts an EditTask. The task sends the inverted star flag together with the entry's short
 * URL. editListener must be set before submitEdit runs, because both the task and the JSON error
 * path report to it.
 */
package app.server;

import android.app.Application;

import app.data.ResponseRepository;
import app.server.delete.DeleteListener;
import app.server.edit.EditListener;
import app.server.edit.EditTask;
import app.shorts.list.ListCallback;
import app.network.action.StarPayload;
import app.server.upload.UploadListener;

import it.mirko.sh_ort.api.model.Response;

import org.json.JSONException;

public class ServerController {
    public ServerConfig config;
    public ResponseRepository repository;

    public ListCallback listCallback;

    public EditListener editListener;
    public DeleteListener deleteListener;
    public UploadListener uploadListener;

    public ServerController(Application app){
        this.config = new ServerConfig(app);
        this.repository = new ResponseRepository(app);
    }


    /**
     * Flips the star of the entry stored for originalUrl. A JSONException while building the payload
     * reports failure to editListener without any request being sent.
     */
    public void submitEdit(String originalUrl) {
        Response response = this.repository.findByOriginalUrl(originalUrl);
        EditTask task = new EditTask(this.config,editListener,this.repository,response);
        try {
            // The StarPayload constructor can throw JSONException, so a payload that cannot be
            // built is reported as a failed edit and no request is sent.
            task.execute(new StarPayload(!response.isStarred(),response.getShortUrl()));
        } catch (JSONException e) {
            this.editListener.onEdited(false,response);
        }
    }
}
