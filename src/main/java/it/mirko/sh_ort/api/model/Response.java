/*
 * A Gson-mapped, Serializable model of one shortened link, so it can be stored and passed as an
 * Intent extra. Besides plain accessors, it derives values on read: a site name taken from the URL
 * host and cached, a trimmed title, and a date string that drops the day when it is today. Its
 * load methods show the first entry of images or icons through Picasso, or through the shared
 * SvgLoader for ".svg" URLs. They write asynchronously into an ImageView, a Chip or a notification
 * builder.
 */
package it.mirko.sh_ort.api.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ahmadrosid.svgloader.SvgLoader;
import com.ahmadrosid.svgloader.SvgParser;
import com.google.gson.annotations.SerializedName;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import com.google.android.material.chip.Chip;

import it.mirko.sh_ort.R;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Response implements Serializable {
    /**
     * The JSON key "short" holds the shortened link; "url" below holds the link it points to.
     */
    @SerializedName("short")
    private String shortUrl;

    @SerializedName("url")
    private String originalUrl;

    @SerializedName("siteName")
    private String siteName;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("user")
    private String user;

    @SerializedName("clicks")
    private List<Long> clicks;

    @SerializedName("countries")
    private List<Country> countries;

    @SerializedName("images")
    private List<String> images;

    @SerializedName("favicons")
    private List<String> icons;

    /**
     * Epoch milliseconds, turned into Date values by getFormattedDate.
     */
    @SerializedName("date")
    private long date;

    @SerializedName("starred")
    private boolean starred;

    public Response() {
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }


    public String getSiteName() {
        if (siteName == null) {
            try {
                siteName = new URI(this.originalUrl).getHost();
                if (siteName != null) {
                    siteName = siteName.replaceFirst("^www\\.", "");
                }
            } catch (URISyntaxException e) {
            }
        }
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    /**
     * Trimming happens only on read; the stored title keeps its whitespace, which is what equals
     * compares.
     */
    public String getTitle() {
        if (title != null)
            return title.trim();
        else return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public List<Long> getClicks() {
        return clicks;
    }

    public void setClicks(List<Long> clicks) {
        this.clicks = clicks;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public long getDate() {
        return date;
    }

    /**
     * Formats both now and this.date as long-style dates in the default locale and time zone, and
     * compares the two strings. On the same calendar day, only the short time is returned.
     * Otherwise the result is the long date, a comma, a space and the short time.
     */
    public String getFormattedDate() {
        final String currentDate = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(System.currentTimeMillis()));
        final String date = DateFormat.getDateInstance(DateFormat.LONG).format(new Date(this.date));
        final String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(this.date));
        final StringBuilder formatted = new StringBuilder();
        if (currentDate.equals(date)) {
            return time;
        } else {
            return formatted.append(date).append(", ").append(time).toString();
        }
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<String> getIcons() {
        return icons;
    }

    public void setIcons(List<String> icons) {
        this.icons = icons;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Shows the first image, tinted broken-image drawable on error. An empty list or empty URL
     * loads the favicon resource but hides the view. An svg URL goes through the shared SvgLoader
     * instance and skips the error drawable. The images list must not be null.
     */
    public void loadImage(Activity context, ImageView view) {
        // If the vector drawable cannot be created, nothing is loaded and the view's visibility is
        // left untouched.
        Drawable error = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_broken_image, null);
        if (error != null) {
            error = DrawableCompat.wrap(error);
            error.setTint(ContextCompat.getColor(context, R.color.colorOnPrimary));
            final Picasso picasso = Picasso.get();
            RequestCreator creator = null;
            boolean hasImage = true;
            if (!images.isEmpty()) {
                String imageUrl = images.get(0);
                // The check is on the plain string suffix, so an svg URL followed by a query
                // string goes to Picasso instead.
                if (imageUrl.endsWith(".svg")) {
                    // Creates the shared instance on first use. Its svgParser is reset on every call so
                    // it carries the current context.
                    if (SvgLoader.svgLoader == null) {
                        SvgLoader.svgLoader = new SvgLoader();
                    }
                    SvgLoader.svgLoader.svgParser = new SvgParser(context);
                    SvgLoader.svgLoader.load(imageUrl, view);
                    view.setVisibility(View.VISIBLE);
                    // This early return skips the Picasso path, so the tinted error drawable never
                    // applies to svg images.
                    return;
                } else if (!imageUrl.isEmpty()) {
                    creator = picasso.load(imageUrl);
                } else hasImage = false;

            } else hasImage = false;
            if (!hasImage) {
                creator = picasso.load(R.drawable.ic_favicon);
            }
            // creator is non-null here: either the URL branch set it or the hasImage fallback did.
            creator.error(error);
            creator.into(view, null);
            int visibility = hasImage ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
        }
    }

    /**
     * Shows the first favicon. The tinted ic_favicon serves as the error drawable, and the bundled
     * favicon is loaded when the list is empty. Unlike loadImage, this method never changes the
     * view's visibility. If the placeholder cannot be created, nothing is loaded.
     */
    public void loadFavicon(Activity context, ImageView view) {
        Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.ic_favicon);
        if (placeholder != null) {
            placeholder = DrawableCompat.wrap(placeholder);
            placeholder.setTint(ContextCompat.getColor(context, R.color.colorOnPrimary));
            final RequestCreator creator;
            if (!icons.isEmpty()) {
                String icon = icons.get(0);
                if (icon.endsWith(".svg")) {
                    //load as svg
                    if (SvgLoader.svgLoader == null) {
                        SvgLoader.svgLoader = new SvgLoader();
                    }
                    SvgLoader.svgLoader.svgParser = new SvgParser(context);
                    SvgLoader.svgLoader.load(icon, view);
                    return;
                }
                creator = Picasso.get().load(icon);
            } else creator = Picasso.get().load(R.drawable.ic_favicon);
            creator.error(placeholder);
            creator.into(view, null);
        }
    }

    /**
     * Starts up to two asynchronous Picasso loads that change the builder only when their bitmaps
     * arrive. A notification built before a callback runs does not show that change. Empty lists
     * or empty URLs are skipped, and failures leave the builder as it was.
     */
    public void loadBigPicture(NotificationCompat.Builder builder) {
        final Picasso picasso = Picasso.get();
        if (!images.isEmpty()) {
            String url = images.get(0);
            if (!url.isEmpty()) {
                picasso.load(url).into(new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        //do nothing
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        //do nothing
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The image becomes both the large icon and the big picture. The favicon
                        // callback below also sets the large icon, so whichever load finishes last
                        // decides it.
                        builder.setLargeIcon(bitmap);
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bitmap);
                        builder.setStyle(style);
                    }
                });
            }
        }
        //favicon for large icon:
        if (!icons.isEmpty()) {
            String url = icons.get(0);
            if (!url.isEmpty()) {
                picasso.load(url).into(new Target() {
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        //do nothing
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        //do nothing
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        builder.setLargeIcon(bitmap);
                    }
                });
            }
        }
    }

    /**
     * While the remote favicon loads, onPrepareLoad shows the bundled favicon. A failed load keeps
     * that placeholder. An empty list or an empty first URL leaves the chip untouched.
     */
    public void applyChipFavicon(final Context ctx, final Chip chip) {
        final Picasso picasso = Picasso.get();
        if (!icons.isEmpty()) {
            final String icon = icons.get(0);
            if (!icon.isEmpty()) {
                picasso.load(icon).into(new Target() {
                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable icon = new BitmapDrawable(ctx.getResources(), bitmap);
                        chip.setChipIcon(icon);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        chip.setChipIcon(ctx.getDrawable(R.drawable.ic_favicon));
                    }
                });
            }
        }
    }

    /**
     * Compares every serialized field except countries. siteName is compared as stored, so one
     * object whose getSiteName filled the cache can differ from an otherwise identical one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Response response = (Response) o;
        return date == response.date &&
                starred == response.starred &&
                shortUrl.equals(response.shortUrl) &&
                Objects.equals(originalUrl, response.originalUrl) &&
                Objects.equals(title, response.title) &&
                Objects.equals(description, response.description) &&
                Objects.equals(siteName, response.siteName) &&
                Objects.equals(user, response.user) &&
                Objects.equals(clicks, response.clicks) &&
                Objects.equals(images, response.images) &&
                Objects.equals(icons, response.icons);
    }

    /**
     * Hashes the same fields that equals compares, which keeps equal objects' hash codes equal.
     */
    @Override
    public int hashCode() {
        return Objects.hash(shortUrl, originalUrl, title, description,
                siteName, user, clicks, date, images, icons, starred);
    }
}
