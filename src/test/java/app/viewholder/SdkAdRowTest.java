/*
 * Starts MainActivity under Robolectric and checks that app start logs ad initialisation under the
 * "Ads" tag. It then lays out two AdItem rows in a RecyclerView and checks their view structure.
 * Ad load attempts are counted from "Ads" log lines, which shows that a pending request blocks
 * another until the main looper runs. It ends with the per-activity registry, where ads are
 * destroyed one at a time or all together.
 */
package app.viewholder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.ItemAdapter;
import app.ads.AdManager;
import app.item.AdItem;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.screen.main.impl.MainActivity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import testsupport.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class SdkAdRowTest extends AppTestBase {

    /**
     * NativeAd subclass with fixed headline and call-to-action; destroyed records whether destroy
     * was called.
     */
    static final class TestAd extends NativeAd {
        boolean destroyed;

        public String getHeadline() { return "headline"; }

        public String getCallToAction() { return "install"; }

        public void destroy() { destroyed = true; }
    }

    /**
     * Each "Ads" log line starting with the failure text for stub-native-unit counts as one load
     * attempt, so differences in this count show how many requests were made.
     */
    private static long adLoads() {
        return ShadowLog.getLogsForTag("Ads").stream()
                .filter(log -> log.msg.startsWith("Ad failed to load for stub-native-unit")).count();
    }

    @Test
    public void adRowsLoadWhenScrollingStopsAndAdsAreKeptPerContext() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the app start initialises the ads stand-in", ShadowLog.getLogsForTag("Ads").stream()
                .anyMatch(log -> log.msg.startsWith("Mobile ads initialized")));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        ItemAdapter adapter = new ItemAdapter();
        // One AdItem uses the no-argument constructor and the other passes 610, so both
        // constructors get a row.
        adapter.addItems(List.of(new AdItem(), new AdItem(610)));
        list.setAdapter(adapter);
        activity.addContentView(list, new ViewGroup.LayoutParams(1080, 1920));
        // The list is measured and laid out by hand at 1080x1920, so both rows exist without
        // waiting for a frame.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertTrue(list.getChildViewHolder(row) instanceof AdViewHolder);
        assertTrue(row instanceof NativeAdView);
        assertTrue(row.findViewById(R.id.mediaView) instanceof MediaView);
        assertTrue(row.findViewById(R.id.tv_title) instanceof TextView);
        // Before any ad is bound, the call-to-action view is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_call_to_action).getVisibility());

        long before = adLoads();
        AdManager.INSTANCE.loadAdsIn(list);
        // One request per ad row, so two rows add 2.
        assertEquals(before + 2, adLoads());
        AdManager.INSTANCE.loadAdsIn(list);
        assertEquals("a pending request blocks another", before + 2, adLoads());
        // Running the main looper delivers the queued no-fill results, which ends the pending
        // state that blocked the call before.
        shadowOf(Looper.getMainLooper()).idle();
        AdManager.INSTANCE.loadAdsIn(list);
        assertEquals("no fill re-enables loading", before + 4, adLoads());

        TestAd kept = new TestAd();
        TestAd dropped = new TestAd();
        AdManager.INSTANCE.putAd(activity, kept);
        AdManager.INSTANCE.putAd(activity, dropped);
        // destroyAd destroys only the ad it is given, and kept stays registered for destroyAllAds.
        AdManager.INSTANCE.destroyAd(activity, dropped);
        assertTrue(dropped.destroyed);
        assertFalse(kept.destroyed);
        AdManager.INSTANCE.destroyAllAds(activity);
        assertTrue(kept.destroyed);
    }
}
