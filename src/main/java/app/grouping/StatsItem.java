package app.grouping;

import com.facebook.ads.NativeAd;

import it.mirko.sh_ort.api.model.Response;

/**
 * One row of a mixed list. viewType tells which field is set: group for 0, clickStats with
 * dateType and totalClicks for 1, response for 2, nativeAd for 3. The other fields stay null or 0.
 */
public class StatsItem {

    // 0 = group, 1 = click stats, 2 = response, 3 = native ad
    public int viewType;
    public SiteEntry group;
    public Response response;

    public NativeAd nativeAd;

    public int dateType;
    public int totalClicks;
    public ClickStats clickStats;

    public StatsItem(Response response) {
        this.response = response;
        this.viewType = 2;
    }

    public StatsItem(SiteEntry group) {
        this.group = group;
        this.viewType = 0;
    }

    public StatsItem(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        this.viewType = 3;
    }

    public StatsItem(int totalClicks, ClickStats clickStats, int dateType) {
        this.dateType = dateType;
        this.totalClicks = totalClicks;
        this.clickStats = clickStats;
        this.viewType = 1;
    }

}
