/*
 * Asks the server to delete one short link in the background and reports the outcome.
 * doInBackground posts the entry's user and original URL as JSON. Only on HTTP 200 does it parse
 * the server's ShortEntity; other codes, I/O errors and JSON errors all produce a new ShortEntity
 * holding the same Response. onPostExecute runs on the main thread. It posts a retry notification
 * when the delete failed, broadcasts the result, and re-inserts the entry when it was not deleted.
 */
package app.server.delete;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.notification.ServiceComponents;
import app.data.ResponseRepository;
import app.server.ServerConfig;
import app.network.entity.ShortEntity;

import com.google.gson.Gson;

import common.util.StreamUtils;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteTask extends AsyncTask<Response, Void, ShortEntity> {
    public ServerConfig config;
    public DeleteListener listener;
    public ResponseRepository repository;

    public DeleteTask(ServerConfig config, DeleteListener listener, ResponseRepository repository) {
        this.config = config;
        this.listener = listener;
        this.repository = repository;
    }

    @Override
    public ShortEntity doInBackground(Response... responses) {
        // Only the first Response is used, and calling execute with no arguments would throw
        // ArrayIndexOutOfBoundsException here.
        Response response = responses[0];
        ShortEntity entity = new ShortEntity();
        entity.response = response;

        try {
            URL deleteUrl = new URL("https://linkservice.example/delete");

            HttpsURLConnection connection = config.openConnection(deleteUrl);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            try {
                JSONObject json = new JSONObject();
                json.put("user", response.getUser());
                json.put("url", response.getOriginalUrl());
                // The request body is written here, and the getResponseCode call below is what
                // completes the request and waits for the reply.
                DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
                stream.write(json.toString().getBytes(StandardCharsets.UTF_8));

                int code = connection.getResponseCode();
                Log.e("DeleteTask", "CODE HTTP: "+ code);

                InputStream input;

                if (code == HttpURLConnection.HTTP_OK) {
                    input = connection.getInputStream();
                } else {
                    // getErrorStream can return null when the server sends no error body, so it
                    // goes through orEmpty before being read.
                    input = StreamUtils.orEmpty(connection.getErrorStream());
                }

                String body = StreamUtils.readString(input);

                if (code == HttpURLConnection.HTTP_OK) {
                    Gson gson = new Gson();
                    // Gson builds a new entity from the body alone, so the local Response has to
                    // be attached again on the next line.
                    entity = gson.fromJson(body, ShortEntity.class);
                    entity.response = response;
                    Log.e("DeleteTask", "doInBackground: "+entity.isDeleted());
                }
                else if(code == HttpURLConnection.HTTP_BAD_METHOD){
                    entity = new ShortEntity();
                    entity.response = response;
                }
                else if(code == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    entity = new ShortEntity();
                    entity.response = response;
                }
                else {
                    entity = new ShortEntity();
                    entity.response = response;
                }

                input.close();

            } catch (JSONException e) {
                entity = new ShortEntity();
                entity.response = response;
            }finally {
                // Disconnects whether the exchange finished or a JSONException or IOException left
                // the inner block, and this runs before the outer catch.
                connection.disconnect();
            }

        } catch (IOException e) {
            // Any I/O failure, including one from creating or opening the connection, ends up here
            // with a new entity holding the original Response.
            Log.e("DeleteTask", "doInBackground: error= " + e.getLocalizedMessage());
            entity = new ShortEntity();
            entity.response = response;
            Log.e("DeleteTask", "doInBackground: "+entity.isDeleted());
        }

        return entity;

    }


    @Override
    public void onPostExecute(ShortEntity result) {
        super.onPostExecute(result);
        boolean deleted = result.isDeleted();
        Response response = result.response;
        // The listener must really be a ShortService, or this cast throws ClassCastException on
        // the main thread.
        ShortService service = (ShortService) listener;
        if (!deleted) {
            // notify the user and offer to retry the deletion in the background
            Log.e("ShortService", "onDeletedFromServer: " + response.getTitle());
            ServiceComponents components = service.notifier;
            NotificationManagerCompat manager = components.notificationManager;
            String actionTitle = components.context.getString(R.string.notification_delete_error_action);
            Intent retry = new Intent(components.context, ShortService.class);
            retry.setAction("it.mirko.sh_ort.core.background.action.DELETE_BG");
            retry.putExtra("it.mirko.sh_ort.core.background.extra.RESPONSE", response);
            // Using the response's hashCode as the request code gives each entry its own
            // PendingIntent, so retries for different entries don't overwrite each other's extras.
            PendingIntent retryIntent = PendingIntent.getService(components.context, response.hashCode(), retry, 0);
            NotificationCompat.Action retryAction = new NotificationCompat.Action(R.drawable.ic_try_again, actionTitle, retryIntent);
            // Fills the title template with the app name string and the short URL, and Locale.US
            // keeps the formatting the same on every device locale.
            String title = String.format(Locale.US, components.context.getString(R.string.notification_delete_error_title),
                    components.context.getString(R.string.sh), response.getShortUrl());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(components.context, "Sh-ort notifications");
            builder.setSmallIcon(R.drawable.ic_stat_main);
            builder.setOngoing(false);
            builder.setColor(components.accentColor);
            builder.setContentTitle(title);
            builder.setContentText(components.context.getText(R.string.notification_delete_error_detail));
            builder.addAction(retryAction);
            response.loadBigPicture(builder);
            builder.setChannelId("Sh-ort notifications");
            // The fixed id 3 means a newer delete-failure notification replaces any earlier one
            // rather than stacking.
            manager.notify(3, builder.build());
        }
        // pass the response from the server to the receiver
        Intent intent = new Intent();
        intent.setAction("it.mirko.ACTION_DELETE_RESPONSE");
        intent.putExtra("it.mirko.EXTRA_DELETE_RESPONSE", response);
        intent.putExtra("it.mirko.sh_ort.core.background.extra.EXTRA_DELETE_RESULT", deleted);
        service.sendBroadcast(intent);

        // A failed delete writes the entry back into the repository.
        if(!result.isDeleted()){
            repository.insert(result.response);
        }
    }
}
