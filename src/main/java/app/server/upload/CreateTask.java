/*
 * Creates a short link on the server from a user payload and hands the result to an
 * UploadListener. doInBackground posts the payload's JSON and wraps the reply in a ShortResult.
 * That is the parsed Response on HTTP 200, or status 2 for 405, 4 for 500 and 3 for any other
 * code. An IOException gives status 1 when its message says the service host could not be
 * resolved, and 3 otherwise. onPostExecute stores and forwards the Response only when the status
 * is 0.
 */
package app.server.upload;

import android.os.AsyncTask;
import android.util.Log;

import app.data.ResponseRepository;
import app.server.ServerConfig;
import app.network.user.ShortResult;
import app.network.user.UserPayload;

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

public class CreateTask extends AsyncTask<UserPayload,Void,ShortResult> {

    public ServerConfig config;
    public UploadListener listener;
    public ResponseRepository repository;

    public CreateTask(ServerConfig config, UploadListener listener, ResponseRepository repository) {
        this.config = config;
        this.listener = listener;
        this.repository = repository;
    }

    @Override
    public ShortResult doInBackground(UserPayload... payloads) {
        ShortResult result;
        try {
            URL createUrl = new URL("https://linkservice.example/url");

            HttpsURLConnection connection = config.openConnection(createUrl);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            try {
                // Only the first payload's JSON is sent; any further arguments to execute are
                // ignored.
                JSONObject json = payloads[0].json;

                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                stream.write(json.toString().getBytes(StandardCharsets.UTF_8));

                int code = connection.getResponseCode();
                Log.e("CreateTask", "CODE HTTP: "+ code);

                InputStream input;

                if (code == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                } else {
                    // getErrorStream can be null when the server sends no error body, so orEmpty
                    // is applied before reading.
                    input = StreamUtils.orEmpty(connection.getErrorStream());
                }

                String body = StreamUtils.readString(input);

                if(code == HttpURLConnection.HTTP_OK){
                    Gson gson = new Gson();
                    // No status number is passed with the parsed Response here, unlike the error
                    // branches below, which each set one.
                    Response response = gson.fromJson(body, Response.class);
                    result = new ShortResult(response);
                }
                else if(code == HttpURLConnection.HTTP_BAD_METHOD){
                    result = new ShortResult(2);
                }
                else if(code == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    result = new ShortResult(4);

                } else {
                    result = new ShortResult(3);
                }

                input.close();

            } finally {
                connection.disconnect();
            }

        } catch (IOException e) {
            Log.e("CreateTask", "doInBackground: error= " + e.getLocalizedMessage());

            // The null check prevents a NullPointerException on exceptions that have no message.
            // Only a message that begins with this exact text for the service host counts as
            // status 1; any other wording or host name falls to status 3.
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().startsWith("Unable to resolve host \"linkservice.example\"")) {
                result = new ShortResult(1);
            } else {
                result = new ShortResult(3);
            }
        }

        return result;

    }

    @Override
    public void onPostExecute(ShortResult result) {
        super.onPostExecute(result);


        // Any nonzero status goes to onError and nothing is stored in that case.
        if(result.status != 0){
            listener.onError(result.status);
        }
        else {
            // The entry is inserted into the repository before the listener receives it, so the
            // listener runs after the insert has been requested.
            repository.insert(result.response);
            listener.onResponse(result.response);
        }
    }
}
