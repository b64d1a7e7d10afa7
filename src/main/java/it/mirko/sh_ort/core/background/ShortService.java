/*
 * Handles list, delete, create and edit requests one intent at a time on the IntentService worker
 * thread. Each request registers this service as the matching listener on a ServerController and
 * runs a task or call against the server and the ResponseRepository. Results go back to the app as
 * broadcasts. onCreate builds the shared helpers and takes a ten-minute partial wake lock.
 * onDestroy releases the lock and, when retry is set, schedules an error notification five seconds
 * later. Listing runs in the foreground and blocks the worker until listDone becomes true.
 */
package it.mirko.sh_ort.core.background;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.server.ServerController;
import app.server.upload.CreateTask;
import app.server.upload.UploadListener;
import app.server.delete.DeleteListener;
import app.server.delete.DeleteTask;
import app.server.edit.EditListener;
import app.shorts.list.ListCallback;
import app.shorts.list.ListTask;
import app.network.user.UserPayload;
import app.notification.ServiceComponents;
import app.data.ResponseRepository;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;

import org.json.JSONException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ShortService extends IntentService implements ListCallback, DeleteListener, EditListener, UploadListener {
    private static final String EXTRA_USER = "it.mirko.sh_ort.core.background.extra.USER";
    private static final String EXTRA_URL = "it.mirko.sh_ort.core.background.extra.URL";
    private static final String EXTRA_RESPONSE = "it.mirko.sh_ort.core.background.extra.RESPONSE";

    /**
     * LIST and LIST_BG are handled identically. DELETE and DELETE_BG both end in handleDelete; the
     * BG path only adds a log line.
     */
    private static final String ACTION_LIST = "it.mirko.sh_ort.core.background.action.LIST";
    private static final String ACTION_DELETE = "it.mirko.sh_ort.core.background.action.DELETE";
    private static final String ACTION_CREATE = "it.mirko.sh_ort.core.background.action.CREATE";
    private static final String ACTION_LIST_BG = "it.mirko.sh_ort.core.background.action.LIST_BG";
    private static final String ACTION_DELETE_BG = "it.mirko.sh_ort.core.background.action.DELETE_BG";
    private static final String ACTION_EDIT = "it.mirko.sh_ort.core.background.action.EDIT";

    public static final int STATE_IDLE = 0;
    public ResponseRepository store;
    public ServerController manager;
    public ServiceComponents notifier;
    /**
     * volatile, so a write from another thread is seen by the polling loop in handleList.
     */
    public volatile boolean listDone;
    public String user;

    public PowerManager.WakeLock wakeLock;
    public boolean retry = false;
    public Handler handler;
    /**
     * Posts the error notification with id 2, the same id that handleList cancels, so starting a
     * new list clears a pending error.
     */
    public final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            notifier.notificationManager.notify(2, notifier.buildErrorNotification(user).build());
        }
    };

    public ShortService() {
        // The string names the worker thread that runs onHandleIntent.
        super("ShortService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LIST.equals(action) || ACTION_LIST_BG.equals(action)) {
                final String user = intent.getStringExtra(EXTRA_USER);
                handleList(user);
            } else if (ACTION_DELETE.equals(action) || ACTION_DELETE_BG.equals(action)) {
                final Response response;
                if (ACTION_DELETE.equals(action)) {
                    response = (Response) intent.getSerializableExtra(EXTRA_RESPONSE);
                } else {
                    response = (Response) intent.getSerializableExtra(EXTRA_RESPONSE);
                    Log.e(ShortService.class.getSimpleName(), "onHandleIntent: response " +response.getSiteName());
                }
                handleDelete(response);
            } else if (ACTION_EDIT.equals(action)) {
                Response response = (Response) intent.getSerializableExtra(EXTRA_RESPONSE);
                if (response == null) {
                    Log.e(ShortService.class.getSimpleName(), "handleActionEdit: passed null, return");
                    return;
                }
                // The listener is registered before the submit. The starred flag is then flipped
                // and saved locally without waiting for the server, and onEdited broadcasts only
                // on failure.
                manager.editListener = this;
                manager.submitEdit(response.getOriginalUrl());
                response.setStarred(!response.isStarred());
                store.insert(response);
            } else if (ACTION_CREATE.equals(action)) {
                final String user = intent.getStringExtra(EXTRA_USER);
                final String url = intent.getStringExtra(EXTRA_URL);
                manager.uploadListener = this;
                // A response already stored for the same original URL is delivered through
                // onResponse, the same broadcast a fresh creation uses, and no network task is
                // started.
                Response cached = manager.repository.findByOriginalUrl(url);
                if (cached != null) {
                    manager.uploadListener.onResponse(cached);
                    return;
                }
                UserPayload payload;
                CreateTask createTask = new CreateTask(manager.config, manager.uploadListener, manager.repository);
                try {
                    payload = new UserPayload(user, url);
                    createTask.execute(payload);
                } catch (JSONException ignored) {
                    // A failure to build the JSON payload is reported as error code 3 through the
                    // normal error broadcast.
                    manager.uploadListener.onError(3);
                }
            }
        }
    }

    public final void handleList(String user) {
        //drop error notification
        notifier.notificationManager.cancel(2);
        // The channel id passed here is set again below with setChannelId; both use the same
        // string.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(notifier.context, "Sh-ort notifications");
        builder.setSmallIcon(R.drawable.ic_stat_main);
        builder.setOngoing(true);
        builder.setColor(notifier.accentColor);
        builder.setContentTitle(notifier.context.getString(R.string.notification_list_title));
        // The final true makes the progress bar indeterminate, so the two 100 values only fill the
        // required arguments.
        builder.setProgress(100, 100, true);
        builder.setChannelId("Sh-ort notifications");
        // Notification id 1 puts the service in the foreground for the whole blocking list run.
        startForeground(1, builder.build());
        final Intent startList = new Intent();
        startList.setAction("it.mirko.ACTION_LIST_START");
        // Tells listeners in the app that a list refresh has begun.
        sendBroadcast(startList);
        // A list handled earlier in this service's life left the flag set.
        listDone = false;
        manager.listCallback = this;
        // This check never succeeds, because the callback was set on the line above.
        if (manager.listCallback == null) {
            Log.e("Api", "getList: no callback attached");
        } else {
            new ListTask(manager.config, manager.listCallback, manager.repository).execute(user);
        }
        //busy-wait until listDone is set
        while (!listDone) {
            SystemClock.sleep(1);
        }
    }

    public final void handleDelete(Response response) {
        if (response == null) {
            Log.e(ShortService.class.getSimpleName(), "handleActionDelete: passed null, return");
            return;
        }
        Log.e(ShortService.class.getSimpleName(), "handleActionDelete: " + response.getSiteName());
        // Clears any notification with id 3 before the delete starts.
        notifier.notificationManager.cancel(3);
        manager.deleteListener = this;
        new DeleteTask(manager.config, manager.deleteListener, manager.repository).execute(response);
    }

    @Override
    public void onResponse(Response r) {
        Log.e(ShortService.class.getSimpleName(), "onCreated: " + r.getTitle());
        final Intent intent = new Intent();
        intent.setAction("it.mirko.ACTION_SEND_RESPONSE");
        intent.putExtra("it.mirko.EXTRA_SEND_RESPONSE", r);
        sendBroadcast(intent);
    }

    @Override
    public void onError(int errorType) {
        Log.e(ShortService.class.getSimpleName(), "onCreateError: " + errorType);
        final Intent intent = new Intent();
        intent.setAction("it.mirko.ACTION_SEND_RESPONSE_ERROR");
        intent.putExtra("it.mirko.EXTRA_SEND_ERROR_CODE", errorType);
        sendBroadcast(intent);
    }

    @Override
    public void onEdited(boolean isEdited, Response r) {
        // Broadcasts only when isEdited is false, that is when the edit failed.
        if (!isEdited) {
            final Intent intent = new Intent();
            intent.setAction("it.mirko.ACTION_EDIT_RESPONSE");
            intent.putExtra("it.mirko.EXTRA_EDIT_RESPONSE", r);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        store = new ResponseRepository(getApplication());
        manager = new ServerController(getApplication());
        notifier = new ServiceComponents(this);
        // The Handler binds to the looper of the thread running onCreate, the main thread for a
        // service. It keeps posting retryRunnable after the service is destroyed.
        handler = new Handler();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "short:wakelock");
            // The timeout is 10 × 60 × 1000 = 600000 ms, so the lock releases itself even if
            // onDestroy never runs.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            Log.e(ShortService.class.getSimpleName(), "onCreate: wakelock acquired");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null) {
            // The timed lock may already have expired; releasing a lock that is not held would
            // throw.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            Log.e(ShortService.class.getSimpleName(), "onDestroy: wakelock released");
        }
        if (retry) {
            // Removing pending callbacks first keeps at most one delayed error notification queued
            // across repeated destroys.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 5000);
        }
        Log.e(ShortService.class.getSimpleName(), "onDestroy: isRetry= " + retry);
    }

}
