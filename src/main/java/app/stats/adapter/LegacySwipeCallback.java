package app.stats.adapter;

import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.android.material.snackbar.Snackbar;

import app.grouping.StatsItem;
import it.mirko.sh_ort.R;
import it.mirko.sh_ort.api.model.Response;

/**
 * Handles swipes on StatsAdapter rows. A finished swipe deletes the item locally and offers Undo
 * before the server delete happens.
 */
public class LegacySwipeCallback extends ItemTouchHelper.SimpleCallback {

    public StatsAdapter adapter;
    public int swipedPosition = RecyclerView.NO_POSITION;

    public LegacySwipeCallback(StatsAdapter adapter) {
        // no drag directions, swipe left or right
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
        return false;
    }

    // Called when a user swipes the RecyclerView.
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
        // Position and response are stored on the adapter before deleteResponse runs, so
        // UndoClickListener can restore the item at pendingPosition.
        int position = viewHolder.getAdapterPosition();
        viewHolder.itemView.setAlpha(0f);
        adapter.pendingPosition = position;
        adapter.pendingResponse =
                adapter.getCurrentList().get(position).response;
        adapter.itemClickListener.deleteResponse(
                adapter.pendingResponse);

        // This local copy keeps the response for the Snackbar callbacks even if a later swipe
        // overwrites adapter.pendingResponse.
        Response response = adapter.pendingResponse;
        // Cleared so the dismiss callback deletes on the server, unless Undo sets undone back to
        // true first.
        adapter.undone = false;
        View snack = adapter.activity.findViewById(R.id.fab);
        Snackbar.make(snack, "Short URL deleted", Snackbar.LENGTH_LONG)
                .setAnchorView(snack)
                .setAction("Undo", new UndoClickListener(adapter,
                        response))
                .addCallback(new UndoDismissCallback(adapter, response))
                .show();
    }

    @Override
    public int getSwipeDirs(RecyclerView v, RecyclerView.ViewHolder h) {
        // Site rows get 0 flags. Every other holder falls through to the inherited value.
        if (h instanceof StatsAdapter.SiteViewHolder) {
            // Do not swipe site viewholder
            return 0;
        }
        return super.getSwipeDirs(v, h);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
                                    boolean isCurrentlyActive) {

        int position = viewHolder.getAdapterPosition();

        if (isCurrentlyActive) {
            swipedPosition = position;
        }

        // A swipedPosition equal to the item count lies just past the range resistsSwipe reads. It is
        // replaced by this holder's position when that position is valid.
        if (adapter.getItemCount() == swipedPosition
                && position != RecyclerView.NO_POSITION) {
            swipedPosition = position;
            Log.e("DeleteHelper", "onChildDraw: last");
        }
        // Rows that resistsSwipe accepts (starred type-2 items and items of any other type) move
        // only 15% of the drag. For example, 200 px becomes 30 px.
        if (resistsSwipe(swipedPosition)) {
            dX *= .15f;
        }


        super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                actionState, isCurrentlyActive);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // For those rows the value is the width times 1000, so 1080 px gives 1,080,000. All other
        // rows use 0.5.
        return resistsSwipe(viewHolder.getAdapterPosition()) ? viewHolder.itemView.getWidth()
                * 1000 : .5f;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {
        // Returns 0 while the last touched row is one resistsSwipe accepts. Otherwise the default
        // is passed through.
        if (swipedPosition != RecyclerView.NO_POSITION
                && resistsSwipe(swipedPosition)) {
            return 0f;
        }
        return defaultValue;
    }

    public final boolean resistsSwipe(int position) {
        // nonzero resists: only an unstarred item of type 2 (or a missing item) gives 0
        int resistance = 0;
        if (position < adapter.getItemCount()) {
            StatsItem item = adapter.getCurrentList().get(position);
            switch (item.viewType) {
                case 2:
                    resistance = item.response.isStarred() ? 1 : 0;
                    break;
                case 0:
                    resistance = 2;
                    break;
                case 1:
                    resistance = 3;
                    break;
                default:
                    resistance = 4;
                    break;
            }
        }
        return resistance != 0;
    }
}
