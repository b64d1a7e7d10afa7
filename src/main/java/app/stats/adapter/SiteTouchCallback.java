/*
 * Lets rows of a SiteListAdapter be swiped left or right to delete; dragging is off. onSwiped
 * hides the row, records its position and Response on the adapter, asks actionListener to delete
 * it, and shows a Snackbar with an Undo action and a dismiss callback. Starred responses resist
 * swiping. onChildDraw moves them only 15% of the drag, and getSwipeThreshold asks a far larger
 * fraction of the row width. swipedPosition carries the last touched position from onChildDraw to
 * getSwipeVelocityThreshold.
 */
package app.stats.adapter;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.snackbar.Snackbar;

import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;

public class SiteTouchCallback extends ItemTouchHelper.SimpleCallback {

    public SiteListAdapter adapter;
    public int swipedPosition = RecyclerView.NO_POSITION;

    public SiteTouchCallback(SiteListAdapter adapter) {
        // no drag directions, swipe left or right
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView v, RecyclerView.ViewHolder h, RecyclerView.ViewHolder t) {
        return false;
    }

    // Called when a user swipes the RecyclerView.
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // Position and response are stored before deleteResponse runs, so LegacyUndoClickListener
        // restores the item at adapter.pendingPosition.
        int position = viewHolder.getAdapterPosition();
        // Alpha 0 hides the row until the list update removes or restores it.
        viewHolder.itemView.setAlpha(0f);
        adapter.pendingPosition = position;
        adapter.pendingResponse =
                adapter.getCurrentList().get(position);
        adapter.actionListener.deleteResponse(
                adapter.pendingResponse);

        // This local copy keeps the response for the Snackbar listeners even if another swipe
        // replaces pendingResponse.
        Response response = adapter.pendingResponse;
        // Cleared so this Snackbar's dismissal deletes on the server unless Undo is tapped first.
        adapter.undone = false;
        View snack = adapter.activity.findViewById(R.id.fab);
        Snackbar.make(snack, "Short URL deleted", Snackbar.LENGTH_LONG)
                .setAnchorView(snack)
                .setAction("Undo", new LegacyUndoClickListener(adapter
                        , response))
                .addCallback(new LegacyUndoDismissCallback(adapter, response))
                .show();
    }


    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {

        int position = viewHolder.getAdapterPosition();

        if (isCurrentlyActive) {
            // Only draws while the finger is down update it. After release, the last touched
            // position is kept.
            swipedPosition = position;
        }

        // A swipedPosition equal to the item count is past the last index, and resistsSwipe
        // returns false there. It is replaced by this holder's position when that position is
        // valid.
        if (adapter.getItemCount() == swipedPosition
                && position != RecyclerView.NO_POSITION) {
            swipedPosition = position;
            Log.e("DeleteHelper", "onChildDraw: last");
        }
        if (resistsSwipe(swipedPosition)) {
            // Example: a 200 px drag on a starred row moves it 30 px.
            dX *= .15f;
        }


        super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // For a 400 px row the required fraction is 400000, far beyond any drag. Rows that don't
        // resist need half the width.
        return resistsSwipe(viewHolder.getAdapterPosition()) ? viewHolder.itemView.getWidth()
                * 1000 : .5f;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        if (swipedPosition != RecyclerView.NO_POSITION
                && resistsSwipe(swipedPosition)) {
            // A resisting row gets a velocity threshold of zero. Other rows keep the default.
            return 0f;
        }
        return defaultValue;
    }

    /**
     * Positions at or past the item count never resist a swipe. Within range, only starred
     * responses do.
     */
    public final boolean resistsSwipe(int position) {
        return position < adapter.getItemCount() && adapter.getCurrentList().get(position).isStarred();
    }
}
