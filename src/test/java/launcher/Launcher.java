/*
 * Starts MainActivity under Robolectric with native graphics on a 360 by 640 dp xhdpi screen. It
 * waits until the home grid holds wallpaper items (view type 300) and every visible tile has a
 * drawable, then prints the bottom bar's labels, the grid's counts and up to five wallpapers.
 * Finally it draws the window's decor view into a PNG. Both waits use the base class's idleUntil,
 * which idles the main looper between checks so background loads can arrive.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.ItemAdapter;
import app.util.ViewIds;
import com.jallevia.app.silax.R;
import com.jallevia.app.xwallpaper.model.IViewItem;
import com.jallevia.app.xwallpaper.model.wallpaper.Wallpaper;
import com.jallevia.app.xwallpaper.screen.main.impl.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import testsupport.AppTestBase;

/**
 * The program's start: starts the stub wallpaper server unless one answers, then SilaxApplication and
 * MainActivity under Robolectric; prints what the main screen shows and writes target/main-screen.png.
 * Kept out of the test run; started with `mvn test -Dtest=Launcher` (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // First wait: items in the adapter. The extra idle lets the grid lay out tiles for them
        // before the second wait checks their images.
        idleUntil(() -> wallpapers(grid).size() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleUntil(() -> tilesShowImages(grid));
        View root = activity.getWindow().getDecorView();

        // Starts from the home tab's text; each child of the category layout adds its text, or its
        // tag if it is not a TextView.
        StringBuilder tabs = new StringBuilder(((TextView) activity.findViewById(ViewIds.homeTab)).getText());
        LinearLayout bar = activity.findViewById(ViewIds.categoryLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getChildAt(i);
            tabs.append(" | ")
                    .append(tab instanceof TextView ? ((TextView) tab).getText() : String.valueOf(tab.getTag()));
        }
        System.out.println("Bottom bar (page 1): " + tabs);
        List<IViewItem> items = wallpapers(grid);
        System.out.println("Home grid: " + items.size() + " wallpapers, " + grid.getAdapter().getItemCount() + " rows in all");
        // Math.min keeps subList in range when fewer than five wallpapers came back.
        for (IViewItem item : items.subList(0, Math.min(5, items.size()))) {
            Wallpaper w = (Wallpaper) item.getModel();
            System.out.println("  #" + w.getImageId() + " by " + w.getUser() + ", " + w.getImageWidth() + "x"
                    + w.getImageHeight() + ", preview " + w.getPreviewURL());
        }

        // Sized to the decor view after layout; native graphics mode makes draw produce real
        // pixels in this bitmap.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        File png = new File("target/main-screen.png");
        // Creates target if it does not exist yet, so the FileOutputStream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** True once the grid shows tiles and every visible one holds its image. */
    private static boolean tilesShowImages(RecyclerView grid) {
        // Children without an iv_content view are skipped; the first tile with no drawable makes
        // the result false.
        int tiles = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.iv_content);
            if (image == null) continue;
            if (image.getDrawable() == null) return false;
            tiles++;
        }
        // With zero tiles the result is false, so an empty grid that is not laid out yet does not
        // count as ready.
        return tiles > 0;
    }

    /**
     * View type 300 marks wallpaper items, the same value the grid waits use.
     */
    private static List<IViewItem> wallpapers(RecyclerView grid) {
        return ((ItemAdapter) grid.getAdapter()).getItemsByViewType(300);
    }
}
