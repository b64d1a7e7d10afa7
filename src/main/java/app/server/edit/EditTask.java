/*
 * Sends a star change for one entry to the server in the background and stores what comes back.
 * doInBackground waits 300 ms, posts the payload's JSON and turns the reply into a ShortAction. On
 * HTTP 200 the action holds the server's parsed Response. Otherwise it holds the Response given to
 * the constructor with status 1 for I/O failure, 2, 4 or 3. onPostExecute reports status 0 as
 * success to the listener, then inserts the action's Response.
 */
package app.server.edit;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import app.data.ResponseRepository;
import app.server.ServerConfig;
import app.network.action.ShortAction;
import app.network.action.StarPayload;

import com.google.gson.Gson;

import common.util.StreamUtils;

import it.mirko.sh_ort.api.model.Response;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EditTask extends AsyncTask<StarPayload,Void,ShortAction> {
    public ServerConfig config;
    public EditListener listener;
    public ResponseRepository repository;
    public Response response;

    public EditTask(ServerConfig config, EditListener listener, ResponseRepository repository, Response response) {
        this.config = config;
        this.listener = listener;
        this.repository = repository;
        this.response = response;
    }

    @Override
    public ShortAction doInBackground(StarPayload... payloads) {
        ShortAction action;
        // This pause blocks only the background thread, delaying each request by 300 ms.
        SystemClock.sleep(300);
        try {
            URL editUrl = new URL("https://linkservice.example/edit");

            HttpsURLConnection connection = config.openConnection(editUrl);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            try {
                // Only the first payload is sent; any further arguments to execute are ignored.
                JSONObject json = payloads[0].payload;

                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                // writeBytes keeps just the low byte of each char, so for example 'é' (U+00E9)
                // goes out as the single byte E9 rather than as two UTF-8 bytes.
                stream.writeBytes(json.toString());

                int code = connection.getResponseCode();
                Log.e("EditTask", "CODE HTTP: "+ code);

                InputStream input;

                if (code == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                } else {
                    // getErrorStream may return null on non-200 replies, so the stream is passed
                    // through orEmpty before reading.
                    input = StreamUtils.orEmpty(connection.getErrorStream());
                }

                String body = StreamUtils.readString(input);

                if(code == HttpURLConnection.HTTP_OK){
                    Gson gson = new Gson();
                    // This local variable shadows the field, so on success the server's copy of
                    // the entry, not the local one, is what gets stored and reported.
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
                // Runs on both the normal path and the exception path, before the outer catch
                // handles any IOException.
                connection.disconnect();
            }

        } catch (IOException e) {
            Log.e("EditTask", "doInBackground: error= " + e.getLocalizedMessage());
            // Any I/O failure keeps the unchanged local Response and sets status 1.
            action = new ShortAction(this.response, 1);
        }
        return action;

    }

    @Override
    public void onPostExecute(ShortAction action) {
        super.onPostExecute(action);
        // Status 0 counts as success. The repository is saved in both cases, so a failure writes
        // back the unchanged local copy.
        listener.onEdited(action.status == 0, action.response);
        repository.insert(action.response);
    }
}
