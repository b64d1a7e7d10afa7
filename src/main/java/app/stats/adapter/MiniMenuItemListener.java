/*
 * Handles the options menu of a SiteListAdapter row. The short link is built from the sh_format
 * string and the response's short URL. Share hands it to Utils.share. Copy closes system dialogs,
 * puts the link on the clipboard as plain text and shows a toast.
 */
package app.stats.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.utils.Utils;

import java.util.Locale;

public class MiniMenuItemListener implements Toolbar.OnMenuItemClickListener {
    public final SiteListAdapter.ShortUrlHolder holder;
    public final Response response;

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Nothing changes this value, so every menu item, share and copy included, is reported as
        // not handled.
        boolean result = false;
        // Locale.US keeps any number formatting in the pattern the same on every device locale.
        final String shortUrl = String.format(Locale.US,
                holder.adapter.activity.getString(R.string.sh_format),
                response.getShortUrl());

        switch (item.getItemId()) {
            case R.id.share:
                Utils.share(holder.adapter.activity, shortUrl);
                break;
            case R.id.copy:
                final Context context = holder.adapter.activity;

                Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(closeDialog);

                ClipboardManager clipboard = (ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText(shortUrl, shortUrl);

                // Without a clipboard service the copy is skipped, but the toast below still
                // shows.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(context,context.getString(R.string.a_text_copied),
                        Toast.LENGTH_SHORT).show();
                break;
        }
        return result;
    }

    public MiniMenuItemListener(SiteListAdapter.ShortUrlHolder holder, Response response) {
        this.holder = holder;
        this.response = response;
    }

}
