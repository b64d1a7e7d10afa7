package app.shorts.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import b.t.l;
import b.v.a.f.f_2;

import com.google.gson.Gson;

import app.shorts.client.data.ResponseDaoImpl;
import app.shorts.client.data.ResponseRepository;
import app.server.ServerConfig;
import app.network.list.ListResult;
import app.shorts.client.service.notification.ServiceComponents;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.background.ShortService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches a user's shorts off the UI thread and, on success, replaces the whole local store with
 * them.
 */
public class ListTask extends AsyncTask
{
	public ServerConfig connectionFactory;
	
	public ListCallback callback;
	public ResponseRepository repository;
	
	public String username;
	
	@Override
	public Object doInBackground(Object[] objects) {
		
		ListResult listResult;
		// Expects the username as the first parameter; other parameters are ignored.
		String[] params = (String[]) objects;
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
				// Non-200 responses are read from the error stream so the connection body is still
				// consumed before closing.
				if (responseCode == 200)
				{
					stream = con.getInputStream();
				}
				else
				{
					stream = con.getErrorStream();
				}
				
				String responseString = c.e.a.c.b.b_2.P(stream);
				if (responseCode == 200)
				{
					Type listType = new ResponseListType(this).b;
					List<Response> result = new Gson().fromJson(responseString, listType);
					listResult = new ListResult(result);
				}
				else
				{
					// 405 is treated as an unknown user; every other non-200 code is a generic
					// error.
					if (responseCode == 405)
						listResult = new ListResult(ListResult.INVALID_USER);
					else listResult = new ListResult(ListResult.GENERIC_ERROR);
				}
				stream.close();
			} finally
			{
				con.disconnect();
			}
		} catch (IOException e)
		{
			Log.e("ListTask", "doInBackground: error= " + e.getLocalizedMessage());
			// Host-resolution failures are told apart only by the message text, so a changed
			// message falls through to GENERIC_ERROR.
			if (e.getLocalizedMessage() != null
					&& e.getLocalizedMessage().startsWith("Unable to resolve host \"linkservice.example\""))
				listResult = new ListResult(ListResult.INVALID_HOST);
			else
				listResult = new ListResult(ListResult.GENERIC_ERROR);
		}
		
		return listResult;
	}
	
	@Override
	public void onPostExecute(Object o)
	{
		ListResult result = (ListResult)o;
		super.onPostExecute(result);
		// Any non-OK status counts as failure; a successful result always has OK because the list
		// constructor leaves the default.
		boolean error = result.status != ListResult.OK;
		if (error)
		{
			int code = result.status;
			// The callback must be a ShortService, otherwise this cast throws on the main thread.
			ShortService service = (ShortService) callback;
			ServiceComponents notifications = service.notifications;
			// Uses notification id 1, the same as the success notification, so each result
			// replaces the previous one.
			notifications.notificationManager.a(1, notifications.errorNotificationBuilder(username).a());
			service.listRequestFinished = true;
			service.listRequestFailed = true;
			service.failedUsername = username;
			Intent intent = new Intent();
			intent.setAction("com.example.ACTION_LIST_RESPONSE_ERROR");
			// The broadcast carries the ListResult status code so receivers can tell host, user
			// and generic errors apart.
			intent.putExtra("com.example.EXTRA_LIST_ERROR_CODE", code);
			service.sendBroadcast(intent);
		} else
		{
			// Delete all stored shorts
			ResponseDaoImpl responseDao = (ResponseDaoImpl) repository.dao;
			// Delete runs inside its own transaction; on failure the transaction is closed and the
			// statement released before rethrowing.
			responseDao.database.b();
			f_2 deleteStatement = responseDao.deleteAllStatement.a();
			responseDao.database.c();
			try
			{
				deleteStatement.q();
				responseDao.database.j();
			} catch (Throwable failure)
			{
				responseDao.database.f();
				responseDao.deleteAllStatement.d(deleteStatement);
				throw failure;
			}
			responseDao.database.f();
			l deleteAll = responseDao.deleteAllStatement;
			// Marks the shared delete statement free again only when this call got that cached
			// instance.
			if (deleteStatement == deleteAll.c_4)
			{
				deleteAll.a.set(false);
			}
			
			// Store the retrieved shorts
			if (!result.shorts.isEmpty())
			{
				ResponseDaoImpl insertDao = (ResponseDaoImpl) repository.dao;
				insertDao.database.b();
				insertDao.database.c();
				try
				{
					b.t.b_2 insertAdapter = insertDao.insertAdapter;
					f_2 insertStatement = insertAdapter.a();
					try
					{
						for (Response response : result.shorts)
						{
							insertAdapter.e(insertStatement, response);
							insertStatement.c.executeInsert();
						}
					} finally
					{
						// The insert statement is released even if an insert throws, before the
						// transaction ends.
						insertAdapter.d(insertStatement);
					}
					// The transaction is marked successful only after every row is inserted; an
					// exception rolls back all inserts.
					insertDao.database.j();
				} finally
				{
					insertDao.database.f();
				}
			}
			
			ShortService service = (ShortService) callback;
			ServiceComponents notifications = service.notifications;
			b.h.b.l builder = new b.h.b.l(notifications.context, "Sh-ort notifications");
			builder.s.icon = R.drawable.ic_stat_main;
			builder.e(2, false);
			builder.p = notifications.contentIntent;
			// Shows the number of shorts received, e.g. "Retrieved 3 shorts".
			builder.d(String.format(Locale.US, "Retrieved %d shorts", result.shorts.size()));
			notifications.notificationManager.a(1, builder.a());
			// Flags are set before the broadcast so receivers read the final state.
			service.listRequestFailed = false;
			service.listRequestFinished = true;
			Intent intent = new Intent();
			intent.setAction("com.example.ACTION_LIST_RESPONSE");
			service.sendBroadcast(intent);
		}
	}
	
	public ListTask(ServerConfig serverConfig, ListCallback callback, ResponseRepository repository)
	{
		this.connectionFactory = serverConfig;
		this.callback = callback;
		this.repository = repository;
	}
}
