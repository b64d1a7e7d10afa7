/*
 * Feeds a RecyclerView with four kinds of StatsItem rows, chosen by viewType: 1 is a clicks graph
 * with current and previous period totals, 0 is a site group holding a nested list of links, 2 is
 * a single short link, and 3 is a native ad. ListAdapter diffs each submitted list with
 * DIFF_CALLBACK. When a row keeps its identity but its contents change, getChangePayload packs
 * each changed value into a Bundle, and the payload overload of onBindViewHolder animates those
 * values on top of a full bind. The fields currentClicks, previousClicks and clicksSummary are
 * shared state: the stats holder writes them on bind, and its scrub listener reads them back when
 * scrubbing stops.
 */
package app.stats.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.ListAdapter;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.tabs.TabLayout;
import com.robinhood.spark.SparkView;
import com.robinhood.spark.animation.LineSparkAnimator;
import com.robinhood.ticker.TickerView;

import app.filter.SettingsStore;
import app.grouping.ClickStats;
import app.grouping.DateClick;
import app.grouping.SiteEntry;
import app.grouping.StatsItem;
import it.mirko.sh_ort.R;
import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.api.model.Response;
import it.mirko.sh_ort.core.ShApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The rows live in ListAdapter, and each holder reads its row again through getItem(position) in
 * setContent, so a holder must be bound with the position of a row of its own viewType.
 */
public class StatsAdapter extends ListAdapter<StatsItem, RecyclerView.ViewHolder> {
    
	/**
	 * Supplies the inflation context, fonts, strings, colors and the settings store;
	 * getApplication() is cast to ShApp, so the activity must belong to that application.
	 */
	public final Activity activity;
	
	/**
	 * Text shown under the current total, e.g. "+4  (+33.33%)"; StatsViewHolder.setContent sets
	 * it, and it is put back into currentDateText when scrubbing stops.
	 */
	public String clicksSummary;
	/**
	 * Last totals shown for the two periods; written by setContent and by the EXTRA_CURRENT_CLICKS
	 * and EXTRA_PREVIOUS_CLICKS payloads, and read by the scrub listener to restore the tickers.
	 */
	public int currentClicks, previousClicks;
	
	public int pendingPosition = RecyclerView.NO_POSITION;
	
	public Response pendingResponse;
	
	/**
	 * Copied into each SiteListAdapter when a SiteViewHolder is constructed, so it must be set
	 * before site rows are first created; assigning it later does not update adapters built
	 * earlier.
	 */
	public SiteListener listener;
	/**
	 * Passed to the SiteListAdapter constructor when a SiteViewHolder is built, so the same timing
	 * rule as listener applies.
	 */
	public ItemClickListener itemClickListener;
	/**
	 * The tab listener casts this to MainActivity and reads its settings and responses, so it must
	 * be a MainActivity and must be set before a tab can be selected.
	 */
	public StatsHost statsHost;
	
	/**
	 * Every check first requires both items to have the same viewType; a pair with different view
	 * types is never the same item and never the same content.
	 */
	public static final DiffUtil.ItemCallback<StatsItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<StatsItem>() {
		
		// true when both items show the same content
		@Override
		public boolean areContentsTheSame(@NonNull StatsItem oldItem, @NonNull StatsItem newItem) {
			
			boolean same = true;
			
			// A stats row is equal only when its total, its selected date type and both period
			// click lists match; List.equals makes order and each DateClick's equals decide.
			if(oldItem.viewType == 1 && newItem.viewType == 1) {
				
				same = oldItem.totalClicks == newItem.totalClicks && oldItem.dateType == newItem.dateType
						&& oldItem.clickStats.currentItems.equals(newItem.clickStats.currentItems)
						&& oldItem.clickStats.previousItems.equals(newItem.clickStats.previousItems);
			}
			
			else if(oldItem.viewType == 2 && newItem.viewType == 2) {
				
				// A link row compares original URL, title (null-safe through Objects.equals),
				// number of clicks and star flag; only these four fields can trigger a rebind of a
				// link row.
				same = oldItem.response.getOriginalUrl().equals(newItem.response.getOriginalUrl())
						&& Objects.equals(oldItem.response.getTitle(), newItem.response.getTitle())
						&& oldItem.response.getClicks().size() == newItem.response.getClicks().size()
						&& oldItem.response.isStarred() == newItem.response.isStarred();
			}
			
			else if(oldItem.viewType == 3 && newItem.viewType == 3) {
				// Ad rows always report equal contents, so diffing never rebinds an ad row.
				return true;
			}
			
			else if(oldItem.viewType == 0 && newItem.viewType == 0) {
				
				// A site group is equal when both its sorted link list and its key match.
				same = oldItem.group.sortedResponses().equals(newItem.group.sortedResponses())
						&& oldItem.group.key == newItem.group.key;
			}
			
			else same = false;
			
			return same;
		}
		
		// true when both items stand for the same entry
		@Override
		public boolean areItemsTheSame(@NonNull StatsItem oldItem, @NonNull StatsItem newItem) {
			
			String oldKey, newKey;
			
			// Any old stats row matches any new one, so the graph row is updated in place instead
			// of being removed and inserted again.
			if(oldItem.viewType == 1 && newItem.viewType == 1) {
				return true;
			} else if(oldItem.viewType == 0 && newItem.viewType == 0) {
				
				// Site groups are matched by key and link rows by short URL; equals is called on
				// the old key, so the old key must be non-null.
				oldKey = oldItem.group.key;
				newKey = newItem.group.key;
			} else if(oldItem.viewType == 2 && newItem.viewType == 2) {
				
				oldKey = oldItem.response.getShortUrl();
				newKey = newItem.response.getShortUrl();
			} else if(oldItem.viewType == 3 && newItem.viewType == 3) {
				// Ad rows also always match, like stats rows.
				return true;
			}
			else return false;
			
			return oldKey.equals(newKey);
		}
		
		/*
			Every changed value is put into its own Bundle, and every such Bundle
			into one main Bundle that is handed to onBindViewHolder as payload.
			When nothing has changed, null is returned.
		 */
		@Nullable
		@Override
		public Object getChangePayload(@NonNull StatsItem oldItem, @NonNull StatsItem newItem) {
			
			// Each change is stored under its own key as a nested Bundle; e.g. a stats total going
			// from 10 to 12 yields total_clicks_bundle holding old_total_clicks 10 and
			// new_total_clicks 12.
			Bundle extras = new Bundle();
			
			if(oldItem.viewType == 1 && newItem.viewType == 1) {
				
				List<DateClick> oldClicks = oldItem.clickStats.currentItems;
				List<DateClick> newClicks = newItem.clickStats.currentItems;
				if(!oldClicks.equals(newClicks)) {
					
					Log.e("BUNDLE", "getChangePayload: different lists" );
					Bundle bundle = new Bundle();
					// These casts need both click lists to be ArrayLists of Parcelable DateClick
					// entries; any other List type throws ClassCastException here.
					bundle.putParcelableArrayList("date_clicks", (ArrayList<? extends Parcelable>) newClicks);
					bundle.putParcelableArrayList("date_clicks_old", (ArrayList<? extends Parcelable>) oldClicks);
					extras.putBundle("date_clicks_bundle", bundle);
				}
				
				// Period totals are compared apart from the lists, so a list change that keeps a
				// sum unchanged adds no ticker payload for that period.
				int oldCurrent = oldItem.clickStats.currentTotal();
				int newCurrent = newItem.clickStats.currentTotal();
				
				if(oldCurrent != newCurrent) {
					
					Bundle bundle = new Bundle();
					bundle.putInt("old_current_clicks", oldCurrent);
					bundle.putInt("new_current_clicks", newCurrent);
					extras.putBundle("EXTRA_CURRENT_CLICKS", bundle);
				}
				
				int oldPrevious = oldItem.clickStats.previousTotal();
				int newPrevious = newItem.clickStats.previousTotal();
				
				if(oldPrevious != newPrevious) {
					
					Bundle bundle = new Bundle();
					bundle.putInt("old_previous_clicks", oldPrevious);
					bundle.putInt("new_previous_clicks", newPrevious);
					extras.putBundle("EXTRA_PREVIOUS_CLICKS", bundle);
				}
				
				// totalClicks is compared as stored on the item, separately from the two period
				// sums.
				int oldTotal = oldItem.totalClicks;
				int newTotal = newItem.totalClicks;
				
				if(oldTotal != newTotal) {
					
					Log.e("BUNDLE", "getChangePayload: different clicks" );
					Bundle bundle = new Bundle();
					bundle.putInt("old_total_clicks", oldTotal);
					bundle.putInt("new_total_clicks", newTotal);
					extras.putBundle("total_clicks_bundle", bundle);
				}
			}
			
			if(oldItem.viewType == 0 && newItem.viewType == 0) {
				
				// group.total drives the site's clicks ticker; only a change in it adds
				// site_clicks.
				int oldTotal = oldItem.group.total;
				int newTotal = newItem.group.total;
				
				if(oldTotal != newTotal) {
					
					Bundle bundle = new Bundle();
					bundle.putInt("old_site_clicks", oldTotal);
					bundle.putInt("new_site_clicks", newTotal);
					extras.putBundle("site_clicks", bundle);
					
					Log.e("BUNDLE", "getChangePayload: from "+oldTotal+" to "+newTotal );
				}
				
				List<Response> oldResponses = oldItem.group.sortedResponses();
				List<Response> newResponses = newItem.group.sortedResponses();
				
				Log.e("BUNDLE", "getChangePayload: list size from "+oldResponses.size()+" to "+newResponses.size() );
				// The whole new sorted list is sent as a Serializable, so the list must implement
				// Serializable. The binder then submits it to the nested adapter, which runs its
				// own diff.
				if(!oldResponses.equals(newResponses)) {
					
					Bundle bundle = new Bundle();
					
					bundle.putSerializable("new_resp_list", (Serializable) newResponses);
					extras.putBundle("site_list", bundle);
					
					Log.e("BUNDLE", "getChangePayload: list "+newResponses.size() );
				}
			}
			
			if(oldItem.viewType == 2 && newItem.viewType == 2) {
				
				// Only the number of clicks is compared, not the clicks themselves; e.g. going
				// from 3 to 4 clicks adds EXTRA_CLICKS with 3 and 4.
				int oldClicks = oldItem.response.getClicks().size();
				int newClicks = newItem.response.getClicks().size();
				
				if(oldClicks != newClicks) {
					
					Bundle bundle = new Bundle();
					bundle.putInt("old_resp_click", oldClicks);
					bundle.putInt("new_resp_click", newClicks);
					extras.putBundle("EXTRA_CLICKS", bundle);
				}
				
				boolean wasStarred = oldItem.response.isStarred();
				boolean starred = newItem.response.isStarred();
				
				// Only the new star state is sent, because the binder just swaps the icon.
				if(wasStarred != starred) {
					
					Bundle bundle = new Bundle();
					bundle.putBoolean("star", starred);
					extras.putBundle("EXTRA_STAR", bundle);
				}
			}
			
			// Null means no partial update, and ListAdapter then rebinds the row without a
			// payload. A non-empty Bundle reaches the payload onBindViewHolder as payloads.get(0).
			return extras.size() == 0 ? null : extras;
		}
	};
	
	/**
	 * Set on each nested SiteListAdapter through its listener field when a site holder is created.
	 */
	public interface SiteListener {
		void openDetail(Response response, View root, View title);
	}
	
	/**
	 * The activity must be given here, because holder constructors load fonts, colors and settings
	 * from it.
	 */
	public StatsAdapter(Activity activity) {
		super(DIFF_CALLBACK);
		
		this.activity = activity;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The item's viewType is returned as is, so it must be 0 to 3 to match onCreateViewHolder;
		// any other value throws there.
		return getItem(position).viewType;
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		
		RecyclerView.ViewHolder result = null;
		
		// Each view type inflates its own layout. The holder constructors look up child views by
		// id, so each layout must contain the ids its holder reads.
		switch(viewType) {
			
			case 1:
				View statsView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_stats, parent, false);
				result = new StatsViewHolder(statsView);
				break;
			
			case 0:
				View siteView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_site, parent, false);
				result = new SiteViewHolder(siteView);
				break;
			
			case 2:
				View shortView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_short, parent, false);
				result = new ShortViewHolder(shortView);
				break;
			
			case 3:
				View adView = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_ad, parent, false);
				result = new AdViewHolder(adView);
				break;
			
			default:
				throw new IllegalStateException("Unexpected value: " + viewType);
		}
		return result;
	}
	
    /**
     * Full bind: each holder takes its row from getItem(position) in setContent; an unknown
     * viewType leaves the holder untouched.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        
        switch(getItem(position).viewType) {
            
            case 1:
                
                StatsViewHolder graphHolder = (StatsViewHolder) h;
                graphHolder.setContent(position);
                break;
            
            case 2:
                
                ShortViewHolder shortHolder = (ShortViewHolder) h;
                shortHolder.setContent(position);
                break;
            
            case 0:
                
                SiteViewHolder siteHolder = (SiteViewHolder) h;
                siteHolder.setContent(position);
                break;
            
            case 3:
                
                AdViewHolder adHolder = (AdViewHolder) h;
                adHolder.setContent(position);
                break;
            
            default: break;
        }
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position, @NonNull List<Object> payloads) {
    
        // The full bind always runs before payloads are read, so each payload animation starts
        // from freshly bound views; when payloads is empty, the full bind runs a second time.
        onBindViewHolder(h, position);
        
        if(payloads.isEmpty()) {
            onBindViewHolder(h, position);
        } else {
        
            // first get the bundle that contains all the bundles
            Bundle bundle = (Bundle) payloads.get(0);
            Log.e("PAYLOAD NOT EMPTY", "onBindViewHolder: pos = "+position);
        
            // loop keys
            for(String key : bundle.keySet()) {
            
                if(key.equals("date_clicks_bundle")) {
                
                    Bundle dateClicksBundle = bundle.getBundle(key);
                    // A missing nested Bundle ends the whole method through return, so keys not
                    // yet reached in this loop are skipped.
                    if(dateClicksBundle == null) return;
                
                    // Only the new list is used. It is saved as one string in which each entry is
                    // name, "0000", count, "--"; e.g. Mon=3 and Tue=5 give "Mon00003--Tue00005--".
                    // The stats holder constructor splits that string back on "--" and "0000".
                    List<DateClick> dateClicks = dateClicksBundle.getParcelableArrayList("date_clicks");
                    dateClicksBundle.getParcelableArrayList("date_clicks_old");
                
                    // getApplication() is cast to ShApp to reach the shared SettingsStore.
                    SettingsStore settings = ((ShApp) activity.getApplication()).settingsStore;
                    StringBuilder stringBuilder = new StringBuilder();
                
                    for(int i=0; i<dateClicks.size(); i++) {
                        DateClick date = dateClicks.get(i);
                        stringBuilder.append(date.name).append("0000").append(date.count).append(i<dateClicks.size() ? "--" : "");
                    }
                    SharedPreferences.Editor editor = settings.prefs.edit();
                    editor.putString("week_clicks", stringBuilder.toString());
                    editor.apply();
                
                    Log.e("VARIATION", "variationChanged: "+dateClicks);
                    
                    // Animates layout changes inside the date text's parent on its next layout
                    // pass; this key is only built for stats rows, so the cast in statsHolder
                    // holds.
                    TransitionManager.beginDelayedTransition((ViewGroup) statsHolder(h).currentDateText.getParent());
                }
                  
                if(key.equals("EXTRA_CURRENT_CLICKS")) {
                
                    Bundle extraCurrentBundle = bundle.getBundle(key);
                    if(extraCurrentBundle == null) return;
                
                    int oldClicks = extraCurrentBundle.getInt("old_current_clicks");
                    int newClicks = extraCurrentBundle.getInt("new_current_clicks");
                
                    // The full bind has already written the new total, so the old value is set
                    // again without animation and the ticker then rolls to the new one; e.g. 7
                    // then 9 animates from 7 to 9.
                    statsHolder(h).currentClicksTicker.setText(String.valueOf(oldClicks), false);
                    statsHolder(h).currentClicksTicker.setText(String.valueOf(newClicks), true);
                
                    // Stored so the scrub listener restores this total when scrubbing stops.
                    currentClicks = newClicks;
                }
                
                if(key.equals("EXTRA_PREVIOUS_CLICKS")) {
                
                    Bundle extraPreviousBundle = bundle.getBundle(key);
                    if(extraPreviousBundle == null) return;
                
                    int oldClicks = extraPreviousBundle.getInt("old_previous_clicks");
                    int newClicks = extraPreviousBundle.getInt("new_previous_clicks");
                
                    statsHolder(h).previousClicksTicker.setText(String.valueOf(oldClicks), false);
                    statsHolder(h).previousClicksTicker.setText(String.valueOf(newClicks), true);
                
                    // Same restore rule for the previous period's total.
                    previousClicks = newClicks;
                }
                if(key.equals("total_clicks_bundle")) {
                    
                    Bundle totalBundle = bundle.getBundle(key);
                    if(totalBundle == null) return;
                    
                    int oldClicks = totalBundle.getInt("old_total_clicks");
                    int newClicks = totalBundle.getInt("new_total_clicks");
                    
                    // Same roll-from-old pattern for the overall total, which appears only in this
                    // ticker.
                    statsHolder(h).totalClicksTicker.setText(String.valueOf(oldClicks), false);
                    statsHolder(h).totalClicksTicker.setText(String.valueOf(newClicks), true);
                    
                    Log.e("BUNDLE", "onBindViewHolder: Clicks from "+oldClicks+" to "+newClicks);
                }
                
                if(key.equals("site_clicks")) {
                
                    Bundle siteClicksBundle = bundle.getBundle(key);
                    if(siteClicksBundle == null) return;
                
                    int oldClicks = siteClicksBundle.getInt("old_site_clicks");
                    int newClicks = siteClicksBundle.getInt("new_site_clicks");
                
                    // Old and new texts use the same singular/plural choice as
                    // SiteViewHolder.setContent and are uppercased; e.g. going from 1 to 2 clicks
                    // formats the singular string first and then the plural one.
                    String clicksOld = String.format(Locale.US, activity.getString(oldClicks == 1
                            ? R.string.clicks_singular : R.string.clicks_plural), oldClicks);
                    ((SiteViewHolder) h).siteCountTicker.setText(clicksOld.toUpperCase(), false);
                    
                    String clicksNew = String.format(Locale.US, activity.getString(newClicks == 1
                            ? R.string.clicks_singular : R.string.clicks_plural), newClicks);
                    ((SiteViewHolder) h).siteCountTicker.setText(clicksNew.toUpperCase(), true);
                    
                    Log.e("BUNDLE", "onBindViewHolder: Chars from "+oldClicks+" to "+newClicks);
                }
                
                if(key.equals("site_list")) {
                    
                    Bundle siteListBundle = bundle.getBundle(key);
                    if(siteListBundle == null) return;
                    
                    @SuppressWarnings("unchecked")
                    List<Response> responses = (List<Response>) siteListBundle.getSerializable("new_resp_list");
                    if(responses != null) {
                        SiteViewHolder holder = (SiteViewHolder) h;
                        SiteListAdapter adapter = (SiteListAdapter) holder.siteList.getAdapter();
    
                        if(adapter != null) {
                            // With fewer than two links, the same adapter is set again before
                            // submitting, which makes the nested RecyclerView recycle the rows it
                            // shows; SiteViewHolder.setContent does the same.
                            if(responses.size() < 2) {
    
                                holder.siteList.setAdapter(adapter);
                            }
                            // The nested adapter diffs this list against its current one on its
                            // own.
                            adapter.submitList(responses);
                        }
                    }
                }
                
                if(key.equals("EXTRA_CLICKS")) {
                    
                    Bundle clicksBundle = bundle.getBundle(key);
                    if(clicksBundle == null) return;
                    
                    int oldClicks = clicksBundle.getInt("old_resp_click");
                    int newClicks = clicksBundle.getInt("new_resp_click");
                    
                    // The cast holds because EXTRA_CLICKS is only built for link rows.
                    ShortViewHolder holder = (ShortViewHolder) h;
                    
                    holder.clicksTicker.setText(String.valueOf(oldClicks), false);
                    holder.clicksTicker.setText(String.valueOf(newClicks), true);
                    
                    Log.e("DeleteHelper", "onBindViewHolder: "+newClicks );
                }
                
                if(key.equals("EXTRA_STAR")) {
                    
                    Bundle starBundle = bundle.getBundle(key);
                    if(starBundle == null) return;
                    
                    // The icon follows the new state alone; e.g. star true shows ic_star_on.
                    int starIcon = starBundle.getBoolean("star") ? R.drawable.ic_star_on : R.drawable.ic_star_off;
                    boolean starred = starBundle.getBoolean("star");
                    
                    Log.e("DeleteHelper", "onBindViewHolder: "+starred);
                    
                    ((ShortViewHolder) h).starImage.setImageResource(starIcon);
                }
            }
        }
    }
    
    /**
     * Cast helper for payload keys that are only produced for stats rows; any other holder type
     * would throw ClassCastException.
     */
    private StatsViewHolder statsHolder(RecyclerView.ViewHolder h) {
        return (StatsViewHolder) h;
    }
    
    /**
     * Inner class, so it reads the adapter's activity, statsHost and shared totals. It draws the
     * current period as a solid, shadowed line and the previous one as a dashed line, and only the
     * current graph can be scrubbed.
     */
    public class StatsViewHolder extends RecyclerView.ViewHolder {
        
		public TickerView currentClicksTicker, previousClicksTicker, totalClicksTicker;
		
		public GraphAdapter currentAdapter, previousAdapter;
		
		public SparkView currentGraph, previousGraph;
		public TextView graphStart, graphEnd;
		public TabLayout dateTypeTabs;
		public AppCompatImageView trendImage;
		public TextView currentDateText, previousDateText;
		
		public LineSparkAnimator currentAnimator = new LineSparkAnimator();
		public LineSparkAnimator previousAnimator = new LineSparkAnimator();
		
		public StatsViewHolder(View itemView) {
			super(itemView);
			
			trendImage = itemView.findViewById(R.id.trendImage);
			
			currentDateText = itemView.findViewById(R.id.currentDate);
			// Both date texts start hidden; setContent shows the current one, and scrubbing fades
			// the previous one in and out.
			currentDateText.setAlpha(0);
			
			previousDateText = itemView.findViewById(R.id.previousDate);
			previousDateText.setAlpha(0);
			
			Typeface anton = ResourcesCompat.getFont(activity, R.font.anton_regular);
			
			Typeface oswald = ResourcesCompat.getFont(activity, R.font.oswald_regular);
			
			totalClicksTicker = itemView.findViewById(R.id.totalClicks);
			// Tickers limited to digits roll digit by digit between numbers.
			totalClicksTicker.setCharacterLists("0123456789");
			totalClicksTicker.setTypeface(oswald);
			
			currentClicksTicker = itemView.findViewById(R.id.currentClicks);
			currentClicksTicker.setCharacterLists("0123456789");
			currentClicksTicker.setTypeface(anton);
			currentClicksTicker.setAnimationDuration(400);
			
			previousClicksTicker = itemView.findViewById(R.id.previousClicks);
			previousClicksTicker.setCharacterLists("0123456789");
			previousClicksTicker.setTypeface(anton);
			
			previousClicksTicker.setAnimationDuration(600);
			
			currentGraph = itemView.findViewById(R.id.currentGraph);
			previousGraph = itemView.findViewById(R.id.previousGraph);
			
			// The previous period's ticker (600 ms) and graph (600 ms) finish after the current
			// ones (400 ms and 300 ms).
			currentAnimator.animator.setDuration(300);
			previousAnimator.animator.setDuration(600);
			
			currentGraph.setSparkAnimator(currentAnimator);
			previousGraph.setSparkAnimator(previousAnimator);
			
			Paint previousLinePaint = previousGraph.getSparkLinePaint();
			// Dashes of 30 units on and 20 off set the previous line apart from the current one.
			previousLinePaint.setPathEffect(new DashPathEffect(new float[]{30, 20}, 0));
			previousLinePaint.setStrokeCap(Paint.Cap.SQUARE);
			previousGraph.setSparkLinePaint(previousLinePaint);
			
			Paint currentLinePaint = currentGraph.getSparkLinePaint();
			// Shadow of radius 2, pushed 5 units down, under the current line only.
			currentLinePaint.setShadowLayer(2f, 0f, 5f, ContextCompat.getColor(activity, R.color.colorShadow));
			currentLinePaint.setStrokeCap(Paint.Cap.SQUARE);
			currentGraph.setSparkLinePaint(currentLinePaint);
			
			// Styles the vertical scrub line in the surface color, with a wider glow of the same
			// color.
			Paint paintScrub = currentGraph.getScrubLinePaint();
			paintScrub.setStrokeWidth(activity.getResources().getDimension(R.dimen.chip_stroke));
			paintScrub.setColor(ContextCompat.getColor(activity, R.color.colorSurface));
			paintScrub.setShadowLayer(10f, 0f, 0f, ContextCompat.getColor(activity, R.color.colorSurface));
			paintScrub.setStrokeCap(Paint.Cap.SQUARE);
			currentGraph.setScrubLinePaint(paintScrub);
			
			// Scrubbing works only on the current graph, so every scrubbed value comes from
			// currentAdapter.
			currentGraph.setScrubEnabled(true);
			
			currentGraph.setScrubListener(value -> {
				
				if(value == null) {
					
					// scrubbing stopped: show the stored totals again
					Log.e("SCRUB", "onScrubbed: stopped");
					currentClicksTicker.setText(String.valueOf(currentClicks), true);
					previousClicksTicker.setText(String.valueOf(previousClicks), true);
					currentDateText.setText(clicksSummary);
					previousDateText.animate().alpha(0);
					
					trendImage.animate().alpha(1);
					
					// Both graphs ease back to scale 1 from the 1.1 they grow to while a point is
					// scrubbed.
					currentGraph.animate().scaleY(1)
							.setInterpolator(new AccelerateInterpolator());
					
					previousGraph.animate().scaleY(1)
							.setInterpolator(new AccelerateInterpolator());
					
				}
				
				// While on a point, both tickers show that point's totals and the date texts show
				// its two dates; the trend icon stays hidden until scrubbing stops.
				if(value instanceof GraphAdapter.GraphPoint) {
					
					currentGraph.animate().scaleY(1.1f)
							.setInterpolator(new DecelerateInterpolator());
					
					previousGraph.animate().scaleY(1.1f)
							.setInterpolator(new DecelerateInterpolator());
					trendImage.setAlpha(0);
					GraphAdapter.GraphPoint scrubbed = (GraphAdapter.GraphPoint) value;
					
					currentClicksTicker.setText(String.valueOf(scrubbed.currentTotal), true);
					previousClicksTicker.setText(String.valueOf(scrubbed.previousTotal), true);
					
					// The fade starts only while the text is fully hidden, so moving across points
					// does not restart it.
					if(previousDateText.getAlpha() == 0) previousDateText.animate().alpha(1);
					currentDateText.setText(scrubbed.currentDate);
					previousDateText.setText(scrubbed.previousDate);
					
					Log.e("SCRUB", "onScrubbed: " + scrubbed.currentDate + " = " + scrubbed.currentTotal + "; "+scrubbed.previousDate+" = "+scrubbed.previousTotal);
					
				}
				
			});
			
			graphStart = itemView.findViewById(R.id.graphStart);
			graphEnd = itemView.findViewById(R.id.graphEnd);
			
			dateTypeTabs = itemView.findViewById(R.id.selectDateType);
			
			// Selecting a tab stores its index under stats_date and makes the host rebuild from
			// its own responses. setContent's selectTab fires this too when the row's dateType
			// differs from the selected tab.
			TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					
					MainActivity host = (MainActivity) statsHost;
					SharedPreferences.Editor editor = host.settings.prefs.edit();
					editor.putInt("stats_date", tab.getPosition());
					editor.apply();
					host.onChanged(host.responses);
					
				}
				
				@Override public void onTabUnselected(TabLayout.Tab tab) { }
				@Override public void onTabReselected(TabLayout.Tab tab) { }
			};
			
			dateTypeTabs.addOnTabSelectedListener(tabListener);
			
			List<DateClick> data;
			
			// Reads the string written by the date_clicks payload; e.g. "Mon00003--Tue00005--"
			// splits on "--" into "Mon00003" and "Tue00005" (String.split drops the trailing empty
			// part), and each of these splits on "0000" into a name and a count.
			@Nullable String weekClicks = ((ShApp) activity.getApplication()).settingsStore.prefs.getString("week_clicks", null);
			
			if(weekClicks == null) {
				data = new ArrayList<>();
			} else {
				data = new ArrayList<>();
				for(String entry : weekClicks.split("--")) {
					String name = entry.split("0000")[0];
					int count = Integer.parseInt(entry.split("0000")[1]);
					
					data.add(new DateClick(name, count));
				}
			}
			
			// Both adapters receive the same ClickStats in setContent; only the constructor flag
			// tells them apart.
			currentAdapter = new GraphAdapter(true);
			currentGraph.setAdapter(currentAdapter);
			
			previousAdapter = new GraphAdapter(false);
			previousGraph.setAdapter(previousAdapter);
			
		}
		
		/**
		 * Full bind of the stats row: selects the tab for item.dateType, feeds both graphs, sets
		 * the tickers without animation, stores the period totals in the adapter, and then builds
		 * the trend summary from those stored totals.
		 */
		void setContent(int position) {
			
			StatsItem item = getItem(position);
			
			if(item.viewType != 1) return;
			
			TabLayout.Tab tab = dateTypeTabs.getTabAt(item.dateType);
			dateTypeTabs.selectTab(tab, true);
			totalClicksTicker.setText(String.valueOf(item.totalClicks), false);
			
			currentAdapter.setData(item.clickStats);
			previousAdapter.setData(item.clickStats);
			
			currentClicksTicker.setText(String.valueOf(item.clickStats.currentTotal()), false);
			previousClicksTicker.setText(String.valueOf(item.clickStats.previousTotal()), false);
			
			// Stored before the summary is built, because the summary reads the totals back
			// through getAdapter().
			currentClicks = item.clickStats.currentTotal();
			previousClicks = item.clickStats.previousTotal();
			
			item.clickStats.sumCounts(item.clickStats.currentItems);
			item.clickStats.sumCounts(item.clickStats.previousItems);
			
			currentDateText.setAlpha(1f);
			
			String summary;
			int trendIcon;
			double percentage;
			
			int currentClicks = getAdapter().currentClicks;
			int previousClicks = getAdapter().previousClicks;
			
			// Example: current 12 and previous 8 give difference 4, max 12 and 4/12*100 = 33.33,
			// so the summary is "+4  (+33.33%)" with the up icon; current 5 and previous 10 give
			// "-5  (-50.00%)".
			int difference = currentClicks - previousClicks;
			
			int maxClicks = Math.max(currentClicks, previousClicks);
			
			percentage = (((double) (difference) / maxClicks) * 100);
			
			StringBuilder builder = new StringBuilder();
			
			// A plus sign is added only for non-negative values; negative numbers already print
			// their own minus.
			String differenceSign = (difference >= 0) ? "+" : "";
			String percentageSign = (difference >= 0) ? "+" : "";
			
			if(difference != 0) {
				
				trendIcon = (difference > 0) ? R.drawable.ic_trend_up : R.drawable.ic_trend_down;
				
				summary = builder.append(differenceSign).append(difference).append("  (").append(percentageSign).append(String.format(Locale.US, "%.2f", percentage)).append("%)").toString();
				
			} else {
				
				// Equal totals show the flat icon and "0  (0.00%)", and the computed percentage is
				// not used.
				trendIcon = R.drawable.ic_trend_flat;
				summary = builder.append(difference).append("  (").append(String.format(Locale.US, "%.2f", 0.0)).append("%)").toString();
			}
			
			getAdapter().clicksSummary = summary;
			// Reads the adapter field assigned just above, so it shows this summary.
			currentDateText.setText(clicksSummary);
			
			trendImage.setImageDrawable(getAdapter().activity.getDrawable(trendIcon));
			
			// currentItems must hold at least one DateClick; its first and last names label the
			// two ends of the graph.
			this.graphStart.setText(item.clickStats.currentItems.get(0).name);
			this.graphEnd.setText(item.clickStats.currentItems.get(item.clickStats.currentItems.size()-1).name);
			
		}
		
		final StatsAdapter getAdapter() {
			return StatsAdapter.this;
		}
	}
	
	/**
	 * One short link row; taps on the container, the more button and the star go to
	 * OpenShortListener, MoreClickListener and StarClickListener, each built with this holder and
	 * the bound Response.
	 */
	public class ShortViewHolder extends RecyclerView.ViewHolder {
		
		public final StatsAdapter adapter = StatsAdapter.this;
		
		public TextView titleText, descText, shortText;
		public TickerView clicksTicker;
		public ShapeableImageView iconImage;
		public TextView dateText;
		public ImageView image;
		
		public TextView nameText;
		public View root;
		
		public ViewGroup containerView;
		public ViewGroup starContainer;
		public ViewGroup moreContainer;
		
		public AppCompatImageView starImage;
		
		public ShortViewHolder(View itemView) {
			super(itemView);
			
			root = itemView;
			
			titleText = itemView.findViewById(R.id.sh_title);
			descText = itemView.findViewById(R.id.sh_desc);
			
			shortText = itemView.findViewById(R.id.sh_short);
			
			clicksTicker = itemView.findViewById(R.id.sh_clicks);
			clicksTicker.setCharacterLists("0123456789");
			Typeface oswald = ResourcesCompat.getFont(activity, R.font.oswald_regular);
			clicksTicker.setTypeface(oswald);
			// The overshoot makes the count roll slightly past its value before settling.
			clicksTicker.setAnimationInterpolator(new OvershootInterpolator());
			
			iconImage = itemView.findViewById(R.id.sh_icon);
			nameText = itemView.findViewById(R.id.sh_name);
			
			dateText = itemView.findViewById(R.id.sh_date);
			image = itemView.findViewById(R.id.sh_image);
			
			containerView = itemView.findViewById(R.id.sh_container);
			
			moreContainer = itemView.findViewById(R.id.sh_more);
			starContainer = itemView.findViewById(R.id.sh_star);
			starImage = itemView.findViewById(R.id.starImage);
		}
		
		void setContent(int position) {
			
			Response item = getItem(position).response;
			// The row gets the original URL and the title gets the short URL as transition names,
			// so these views can be matched by name in a shared-element transition.
			root.setTransitionName(item.getOriginalUrl());
			
			descText.setText(item.getDescription());
			
			dateText.setText(item.getFormattedDate());
			
			// Falls back to the original URL when the title is null or empty.
			String titleTxt = (item.getTitle() != null && !item.getTitle().isEmpty()) ? item.getTitle() : item.getOriginalUrl();
			titleText.setText(titleTxt);
			titleText.setTransitionName(item.getShortUrl());
			
			TextView textView = shortText;
			
			String prefix = activity.getResources().getString(R.string.sh);
			String shortTxt = String.format(Locale.US, "%s%s", prefix, item.getShortUrl());
			
			SpannableStringBuilder styledShort = new SpannableStringBuilder(shortTxt);
			// Bold covers only the part after the prefix; e.g. a 4-character prefix and short URL
			// "abc" make a 7-character text that is bold from index 4 to 7.
			styledShort.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), shortTxt.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			textView.setText(styledShort);
			
			clicksTicker.setText(String.valueOf(item.getClicks().size()), false);
			nameText.setText(item.getSiteName());
			item.loadFavicon(activity, iconImage);
			item.loadImage(activity, image);
			
			// Listeners are created again on each bind, so a recycled row acts on the Response at
			// its current position.
			containerView.setOnClickListener(new OpenShortListener(this, item));
			moreContainer.setOnClickListener(new MoreClickListener(this, item));
			
			starContainer.setOnClickListener(new StarClickListener(this, item));
			// Sets the full-bind icon; later star changes arrive through the EXTRA_STAR payload.
			starImage.setImageResource(item.isStarred() ? R.drawable.ic_star_on : R.drawable.ic_star_off);
			
		}
		
	}
	
	/**
	 * One site group: domain, clicks total and a nested list of that site's links, with its own
	 * SiteListAdapter and touch helper.
	 */
	public class SiteViewHolder extends RecyclerView.ViewHolder {
		
		public ShapeableImageView siteIcon;
		public TextView siteNameText;
		public TickerView siteCountTicker;
		
		public RecyclerView siteList;
		public SiteListAdapter siteAdapter;
		
		public SiteViewHolder(View itemView) {
			super(itemView);
			
			new Handler();
			
			siteNameText = itemView.findViewById(R.id.site_name);
			siteCountTicker = itemView.findViewById(R.id.site_count);
			siteCountTicker.setCharacterLists("0123456789");
			Typeface oswald = ResourcesCompat.getFont(activity, R.font.oswald_regular);
			siteCountTicker.setTypeface(oswald);
			
			siteIcon = itemView.findViewById(R.id.site_icon);
			
			siteList = itemView.findViewById(R.id.list);
			// The adapter takes itemClickListener and listener as they are now; later changes to
			// the outer fields do not reach it.
			siteAdapter = new SiteListAdapter(activity, itemClickListener);
			siteAdapter.listener = listener;
			
			siteList.setAdapter(siteAdapter);
			
			// Touch gestures on the nested list are handled by SiteTouchCallback, which works on
			// siteAdapter.
			new ItemTouchHelper(new SiteTouchCallback(siteAdapter)).attachToRecyclerView(siteList);
			
			ViewGroup container = itemView.findViewById(R.id.container);
			
		}
		
		void setContent(int position) {
			
			SiteEntry siteEntry = getItem(position).group;
			
			String siteDomainName = siteEntry.key;
			
			siteNameText.setText(siteDomainName);
			
			String clicksFormat;
			
			int count = siteEntry.total;
			
			// A count of 1 picks the singular pattern and any other count the plural one; the
			// formatted text is uppercased before display.
			if(count == 1) clicksFormat = activity.getString(R.string.clicks_singular);
			else clicksFormat = activity.getString(R.string.clicks_plural);
			
			clicksFormat = String.format(Locale.US, clicksFormat, count);
			siteCountTicker.setText(clicksFormat.toUpperCase());
			
			// The favicon comes from the first sorted link, so a group must hold at least one
			// response.
			siteEntry.sortedResponses().get(0).loadFavicon(activity, siteIcon);
			
			List<Response> responses = siteEntry.sortedResponses();
			
			// Same re-setting of the adapter for fewer than two links as in the site_list payload.
			if(responses.size() < 2) siteList.setAdapter(siteAdapter);
			
			siteAdapter.submitList(responses);
		}
	}
	
	public class AdViewHolder extends RecyclerView.ViewHolder {
		
		public ViewGroup adContainer;
		
		public AdViewHolder(View itemView) {
			super(itemView);
			
			adContainer = itemView.findViewById(R.id.nativeContainer);
		}
		
		/**
		 * Rebuilds the ad on every bind: the NativeAd is unregistered from its earlier views, the
		 * container is emptied, a new NativeAdLayout with the inflated layout is added, and the ad
		 * is registered again on the new views.
		 */
		void setContent(int position) {
			
			StatsItem item = getItem(position);
			
			if(item.viewType != 3) return;
			
			NativeAd nativeAd = item.nativeAd;
			
			// Unregistering first lets the same ad be registered on new views when the row is
			// rebound or the holder is recycled.
			nativeAd.unregisterView();
			
			// Create a native ad container and add it to your layout
			
			NativeAdLayout layout = new NativeAdLayout(activity);
			adContainer.removeAllViews();
			adContainer.addView(layout);
			
			LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.fb_native_layout, layout, false);
			layout.addView(root);
			
			LinearLayout adChoicesContainer = root.findViewById(R.id.ad_choices_container);
			
			// The ad options view is put first in ad_choices_container after any earlier one has
			// been removed.
			AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, layout);
			adChoicesContainer.removeAllViews();
			adChoicesContainer.addView(adOptionsView, 0);
			
			// Set the Text.
			
			MediaView nativeAdIcon = root.findViewById(R.id.native_ad_icon);
			TextView nativeAdTitle = root.findViewById(R.id.native_ad_title);
			MediaView nativeAdMedia = root.findViewById(R.id.native_ad_media);
			TextView nativeAdSocialContext = root.findViewById(R.id.native_ad_social_context);
			TextView nativeAdBody = root.findViewById(R.id.native_ad_body);
			TextView sponsoredLabel = root.findViewById(R.id.native_ad_sponsored_label);
			Button nativeAdCallToAction = root.findViewById(R.id.native_ad_call_to_action);
			
			nativeAdTitle.setText(nativeAd.getAdvertiserName());
			nativeAdBody.setText(nativeAd.getAdBodyText());
			nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
			nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
			nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
			sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
			
			nativeAdMedia.setVisibility(View.VISIBLE);
			nativeAdCallToAction.setVisibility(View.GONE);
			
			ArrayList<View> clickableViews = new ArrayList<>();
			
			// Register the Title and CTA button to listen for clicks.
			
			clickableViews.add(nativeAdTitle);
			clickableViews.add(nativeAdCallToAction);
			
			clickableViews.add(nativeAdSocialContext);
			clickableViews.add(nativeAdBody);
			clickableViews.add(sponsoredLabel);
			clickableViews.add(nativeAdSocialContext);
			clickableViews.add(adContainer);
			
			// Links the ad to root, with its media and icon views, and makes each listed view
			// respond to clicks on the ad.
			nativeAd.registerViewForInteraction(root, nativeAdMedia, nativeAdIcon, clickableViews);
			
		}
	}
	
	/**
	 * Handed to each SiteListAdapter when a site holder is created; each method takes the Response
	 * a nested row acts on, and restorePosition also takes an index.
	 */
	public interface ItemClickListener {
		void deleteResponse(Response response);
		void deleteFromServer(Response response);
		void restorePosition(Response response, int index);
	}
	
	public boolean undone;
	
	/**
	 * The tab listener calls onChanged with the host's own responses after it has stored the new
	 * date type.
	 */
	public interface StatsHost {
		void onChanged(List<Response> responses);
	}
	
}
