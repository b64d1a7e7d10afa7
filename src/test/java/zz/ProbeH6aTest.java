package zz;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ProbeH6aTest {
  @Test public void p() throws Exception {
    android.content.pm.ProviderInfo[] ps = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("it.mirko.sh_ort", android.content.pm.PackageManager.GET_PROVIDERS).providers;
    System.out.println("PROVIDERS " + (ps == null ? null : java.util.Arrays.toString(ps)));
    System.out.println("PICASSO " + com.squareup.picasso.Picasso.get());
  }
}
