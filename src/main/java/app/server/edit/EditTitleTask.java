/*
 * Posts an EditPayload's JSON to the title endpoint in the background and stores the result. The
 * flow matches EditTask: a 300 ms wait, then a POST, then a ShortAction. On HTTP 200 the action
 * holds the server's parsed Response. Otherwise it holds the constructor's Response with status 1
 * for I/O failure, 2 for 405, 4 for 500 or 3 for any other code. Unlike EditTask, the body is
 * encoded as UTF-8. onPostExecute tells the listener whether the status is 0 and inserts the
 * action's Response.
 */
package app.server.edit;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import app.data.ResponseRepository;
import app.server.ServerConfig;
import app.network.action.EditPayload;
import app.network.action.ShortAction;

import com.google.gson.Gson;

import common.util.StreamUtils;

import it.mirko.sh_ort.api.model.Response;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EditTitleTask extends AsyncTask<EditPayload,Void,ShortAction> {
    public ServerConfig config;
    public EditListener listener;
    public ResponseRepository repository;
    public Response response;

    public EditTitleTask(ServerConfig config, EditListener listener, ResponseRepository repository, Response response) {
        this.config = config;
        this.listener = listener;
        this.repository = repository;
        this.response = response;
    }


    @Override
    public ShortAction doInBackground(EditPayload... payloads) {
        ShortAction action;
        // This pause blocks only the background thread, delaying each request by 300 ms.
        SystemClock.sleep(300);
        try {
            URL titleUrl = new URL("https://linkservice.example/title");

            HttpsURLConnection connection = config.openConnection(titleUrl);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            try {
                // Only the first payload is sent; any further arguments to execute are ignored.
                JSONObject json = payloads[0].payload;

                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                // Encoding the body as UTF-8 sends non-ASCII text intact, for example 'é' goes out
                // as the two bytes C3 A9.
                stream.write(json.toString().getBytes(StandardCharsets.UTF_8));

                int code = connection.getResponseCode();
                Log.e("EditTitleTask", "CODE HTTP: "+ code);

                InputStream input;

                if (code == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                } else {
                    // getErrorStream may return null on non-200 replies, so orEmpty is applied
                    // before the stream is read.
                    input = StreamUtils.orEmpty(connection.getErrorStream());
                }

                String body = StreamUtils.readString(input);

                if(code == HttpURLConnection.HTTP_OK){
                    Gson gson = new Gson();
                    // This local shadows the field, so on success the server's version of the
                    // entry replaces the local one in the action.
                    Response response = gson.fromJson(body, Response.class);
                    action = new ShortAction(response);
                }
                else if(code == HttpURLConnection.HTTP_BAD_METHOD){
                    // Status 2 is HTTP 405 and 4 is HTTP 500. Other codes are status 3, a
                    // failure, as in CreateTask.
                    action = new ShortAction(this.response, 2);
                }
                else if(code == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    action = new ShortAction(this.response, 4);

                } else {
                    action = new ShortAction(this.response, 3);
                }

                input.close();

            } finally {
                // Disconnects on both the normal path and the exception path, before the outer
                // catch runs.
                connection.disconnect();
            }

        } catch (IOException e) {
            Log.e("EditTitleTask", "doInBackground: error= " + e.getLocalizedMessage());
            // Any I/O failure reports status 1 and keeps the local Response unchanged.
            action = new ShortAction(this.response, 1);
        }
        return action;

    }

    @Override
    public void onPostExecute(ShortAction action) {
        super.onPostExecute(action);
        // Success is status 0. The result is saved either way, so a failed edit leaves the
        // stored entry as it was.
        listener.onEdited(action.status == 0, action.response);
        repository.insert(action.response);
    }
}
