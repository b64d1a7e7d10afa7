/*
 * Fetches a user's shorts over HTTPS in the background and handles the outcome on the UI thread.
 * On success it replaces the locally stored shorts and posts a notification with the count. On
 * failure it posts an error notification instead. Either way it updates the service's flags and
 * sends a broadcast. doInBackground turns the HTTP outcome into a ListResult status, and
 * onPostExecute acts on it, treating the callback as a ShortService.
 */
package app.shorts.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import app.data.ResponseRepository;
import app.server.ServerConfig;
import app.network.list.ListResult;
import app.notification.ServiceComponents;

import common.util.StreamUtils;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ListTask extends AsyncTask<String, Void, ListResult>
{
	public ServerConfig connectionFactory;
	
	public ListCallback callback;
	public ResponseRepository repository;
	
	public String username;
	
	@Override
	public ListResult doInBackground(String... params) {
		
		ListResult listResult;
		// params[0] must be present. It is kept in a field so that onPostExecute can name the user
		// in the error notification and pass the user to the service.
		username=params[0];
		String listUrl = String.format(Locale.US, "https://linkservice.example/user/%s",
			username);
		
		try
		{
			URL url = new URL(listUrl);
			HttpsURLConnection con = connectionFactory.openConnection(url);
			con.setRequestMethod("GET");
			
			try
			{
				int responseCode = con.getResponseCode();
				Log.e("ListTask","CODE HTTP: "+responseCode);
				
				InputStream stream;
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					stream = con.getInputStream();
				}
				else
				{
					// Non-200 replies are read from the error stream. It goes through
					// StreamUtils.orEmpty because getErrorStream can return null.
					stream = StreamUtils.orEmpty(con.getErrorStream());
				}
				
				String responseString = StreamUtils.readString(stream);
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					// ResponseListType captures List<Response>, so Gson can parse the JSON array
					// into typed Response elements despite generic type erasure.
					Type listType = new ResponseListType(this).getType();
					List<Response> result = new Gson().fromJson(responseString, listType);
					listResult = new ListResult(result);
				}
				else
				{
					// HTTP 405 maps to INVALID_USER. Every other non-200 code maps to
					// GENERIC_ERROR; for example, a 500 reply gives status 3.
					if (responseCode == HttpURLConnection.HTTP_BAD_METHOD)
						listResult = new ListResult(ListResult.INVALID_USER);
					else listResult = new ListResult(ListResult.GENERIC_ERROR);
				}
				stream.close();
			} finally
			{
				// The connection is disconnected even when reading the stream throws, and this
				// happens before the IOException handler picks a status.
				con.disconnect();
			}
		} catch (IOException e)
		{
			Log.e("ListTask", "doInBackground: error= " + e.getLocalizedMessage());
			// A DNS failure is recognised only by a message prefix naming the service host. Any
			// other IOException, or one with a null message, gives GENERIC_ERROR.
			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().startsWith("Unable to resolve host \"linkservice.example\""))
				listResult = new ListResult(ListResult.INVALID_HOST);
			else
				listResult = new ListResult(ListResult.GENERIC_ERROR);
		}
		
		return listResult;
	}
	
	@Override
	public void onPostExecute(ListResult result)
	{
		super.onPostExecute(result);
		// Runs on the main thread after doInBackground. Any status other than OK takes the error
		// path.
		boolean error = result.status != ListResult.OK;
		if (error)
		{
			int code = result.status;
			ShortService service = (ShortService) callback;
			ServiceComponents notifications = service.notifier;
			notifications.notificationManager.notify(1, notifications.buildErrorNotification(username).build());
			service.listDone = true;
			// Marks the service as done but flagged for retry, and records which user failed.
			service.retry = true;
			service.user = username;
			Intent intent = new Intent();
			intent.setAction("it.mirko.ACTION_LIST_RESPONSE_ERROR");
			// The broadcast carries the ListResult status; for example, a 405 reply sends 2.
			intent.putExtra("it.mirko.EXTRA_LIST_ERROR_CODE", code);
			service.sendBroadcast(intent);
		} else
		{
			// Delete all stored shorts
			repository.dao.deleteAll();
			
			// Store the retrieved shorts
			if (!result.shorts.isEmpty())
			{
				// The insert is skipped for an empty list, so a result with zero shorts just
				// leaves the store cleared.
				repository.dao.insertAll(result.shorts);
			}
			
			ShortService service = (ShortService) callback;
			ServiceComponents notifications = service.notifier;
			NotificationCompat.Builder builder = new NotificationCompat.Builder(notifications.context, "Sh-ort notifications");
			builder.setSmallIcon(R.drawable.ic_stat_main);
			builder.setOngoing(false);
			builder.setColor(notifications.accentColor);
			// The title reports the count; for example, three parsed items give "Retrieved 3
			// shorts".
			builder.setContentTitle(String.format(Locale.US, "Retrieved %d shorts", result.shorts.size()));
			notifications.notificationManager.notify(1, builder.build());
			service.retry = false;
			service.listDone = true;
			Intent intent = new Intent();
			intent.setAction("it.mirko.ACTION_LIST_RESPONSE");
			service.sendBroadcast(intent);
		}
	}
	
	/**
	 * The callback must be a ShortService, because onPostExecute casts it to one on both paths.
	 */
	public ListTask(ServerConfig serverConfig, ListCallback callback, ResponseRepository repository)
	{
		this.connectionFactory = serverConfig;
		this.callback = callback;
		this.repository = repository;
	}
}
