/*
 * Launches MainActivity from the package's launcher intent with LinkServer running. It then runs
 * each service request the screen starts, one after another, until none is left. After more idling
 * it prints the text of every shown TextView and the latest toast, and draws the window into a PNG
 * file.
 */
package it.mirko.sh_ort;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import it.mirko.sh_ort.activities.MainActivity;
import it.mirko.sh_ort.core.background.ShortService;
import linkservice.LinkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start (not part of the test run): launches the app as Android would, with the link
 * service replacement up, prints the screen's visible texts and writes a PNG of the window.
 * Run: mvn -B -q test -Dtest=Start  (PNG at target/screen.png, or -Dstart.png=path)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        LinkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Registers the image library's content provider under its authority before the activity
        // is built.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent intent;
        // A request may start further ones; the loop ends once no started service remains. Each
        // request gets up to 500 idle steps, about 10 s of sleep, to stop itself.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ShortService service = Robolectric.buildIntentService(ShortService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) idle();
        }
        // 25 more steps, about half a second, let work posted to the main looper finish before the
        // screen is read.
        for (int i = 0; i < 25; i++) idle();

        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        if (ShadowToast.getTextOfLatestToast() != null) texts.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        System.out.print(texts);
        // The bitmap takes the decor view's laid-out size. The qualifier's 360 by 640 dp at xhdpi
        // scale 2 is 720 by 1280 pixels, and native graphics mode lets the draw produce real
        // pixels.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("window " + bmp.getWidth() + "x" + bmp.getHeight() + " written to " + out.getAbsolutePath());
    }

    /**
     * One step: sleep 20 ms so background threads can post, then run everything the main looper
     * has queued.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and all their children are skipped, as are text views with empty text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
