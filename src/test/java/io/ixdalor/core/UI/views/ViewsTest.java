/*
 * Draws inflated layouts into bitmaps with native graphics and checks pixels or text widths for
 * the app's custom views: the corner label, the rectangles grid, the custom-font title and the
 * falling-objects preview. The mdpi qualifier makes one dp equal one pixel, so the sizes below are
 * pixel counts.
 */
package io.ixdalor.core.UI.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import io.ixdalor.core.R;
import io.ixdalor.core.UI.activities.ConfigurationSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h2000dp-mdpi")
public class ViewsTest {

    private static View inflate(int layout) {
        // The AppTheme wrapper lets theme attributes in the layouts resolve, as they would in the
        // app.
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                R.style.AppTheme)).inflate(layout, null);
        // Exact measuring and layout at 320 by 800 give every view a real size, which shot needs
        // for its bitmap.
        root.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 800);
        return root;
    }

    private static Bitmap shot(View v) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void cornerLabelFillsItsLayoutCornerInItsLayoutColour() {
        Bitmap b = shot(inflate(R.layout.image_item).findViewById(R.id.pro_label));
        // The label is 36 px wide, and (34, 1) sits in its top-right corner while (1, 34) sits in
        // the bottom-left.
        assertEquals(36, b.getWidth());
        // tl_position="topRight", tl_background="#D32F2F"; bottom left stays empty
        assertEquals(0xFFD32F2F, b.getPixel(34, 1));
        // 0 is a fully transparent pixel, meaning nothing was drawn there.
        assertEquals(0, b.getPixel(1, 34));
    }

    @Test
    public void rectanglesGridDrawsACheckerboardOfItsLayoutColours() {
        // The grid is the first child of the first child of the widget-configure layout's root.
        View grid = ((ViewGroup) ((ViewGroup) inflate(R.layout.wall_paper_controller_widget_configure))
                .getChildAt(0)).getChildAt(0);
        int[] colours = {0xFFBDBDBD, 0xFFFFFFFF};
        for (int k = 0; k < 2; k++) { // a redraw shows the same board
            Bitmap b = shot(grid);
            // Samples the centre of each 12 px cell. (6, 6) gives (0 + 0) % 2 = 0, which is grey,
            // and (18, 6) gives 1, which is white, so neighbouring cells alternate.
            for (int y = 6; y < b.getHeight(); y += 12) {
                for (int x = 6; x < b.getWidth(); x += 12) {
                    assertEquals(x + "," + y, colours[(x / 12 + y / 12) % 2], b.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void customFontTextViewUsesTheFontItsLayoutNames() {
        TextView title = (TextView) inflate(R.layout.activity_set_wallpaper).findViewById(R.id.more_title);
        String text = "Wallpaper";
        // A copy of the title's paint keeps its text size, so only the typeface differs between
        // the widths compared.
        Paint p = new Paint(title.getPaint());
        p.setTypeface(Typeface.createFromAsset(title.getContext().getAssets(), "fonts/DancingScript-Regular.ttf"));
        assertEquals(p.measureText(text), title.getPaint().measureText(text), 0.01f);
        p.setTypeface(Typeface.DEFAULT);
        // With the default typeface the width must differ by more than 1 px, which shows the match
        // above is not true for any font.
        assertNotEquals(p.measureText(text), title.getPaint().measureText(text), 1f);
    }

    // Lowest row the falling object reaches, -1 while none shows.
    private static int objectBottom(View v) {
        // Scans the pixels backwards from the last one, so the first opaque hit is on the lowest
        // row. With width 320, index 6500 gives row 6500 / 320 = 20.
        Bitmap b = shot(v);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = px.length - 1; i >= 0; i--) {
            // An unsigned shift by 24 leaves the alpha as 0 to 255, and only pixels more than half
            // opaque count.
            if (px[i] >>> 24 > 128) {
                return i / b.getWidth();
            }
        }
        return -1;
    }

    @Test
    public void fallingObjectsPreviewDropsAnObject() throws InterruptedException {
        ConfigurationSelectActivity activity = Robolectric.setupActivity(ConfigurationSelectActivity.class);
        // The preview is the second child of the cool_version group.
        View preview = ((ViewGroup) activity.findViewById(R.id.cool_version)).getChildAt(1);
        assertTrue(preview instanceof FallingObjectsPreview);
        // The object loads off the main thread and falls by the real time between draws.
        int first = -1;
        // Polls every 50 ms, up to 400 times or about 20 s, until an object first shows.
        for (int i = 0; i < 400 && first < 0; i++) {
            Thread.sleep(50);
            first = objectBottom(preview);
        }
        Thread.sleep(500); // 100px at 200px/s
        int later = objectBottom(preview);
        // A drop of more than 40 rows is demanded, well under the expected 100, to leave room for
        // timing slack.
        assertTrue(first + " -> " + later, first >= 0 && later > first + 40);
    }
}
