/*
 * Robolectric tests of the two gallery grids. The launcher opens the first gallery, its options
 * menu opens the second, and each grid shows one cell per index file holding that file's picture,
 * checked by comparing one pixel. A third test runs ImageLoadTask directly against a view tagged
 * for another path: the decoded drawable must be cached but not put on that view. TestApp does the
 * launching, the menu lookup and the waiting on the main looper.
 */
package com.tortavex.best.anime.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void launcherOpensFirstGallery() throws Exception {
        // TestApp.launch resolves the manifest's launcher intent, so this also checks which
        // activity the manifest makes the entry point.
        Activity grid = TestApp.launch();

        assertTrue(grid instanceof Gallery126365);
        assertGridShowsGallery(grid, 1, R.string.Gallery126365_activity_title);

        RecyclerView recycler = grid.findViewById(R.id.recycler);
        System.out.println("Started " + grid.getClass().getSimpleName() + ", toolbar title \""
                + ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle() + "\", "
                + recycler.getChildCount() + " thumbnails shown");

        // A later bind takes the picture straight from the cache.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
        // Clearing the drawable and rebinding position 0 must refill it at once. The same instance
        // shows it came from CaptionSettings' cache rather than a new decode, and the null tag
        // shows the view waits on no ImageLoadTask.
        ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
        Drawable loaded = thumbnail.getDrawable();
        thumbnail.setImageDrawable(null);
        recycler.getAdapter().bindViewHolder(holder, 0);
        assertSame(loaded, thumbnail.getDrawable());
        assertNull(thumbnail.getTag());
    }

    @Test
    public void optionsMenuOpensSecondGallery() throws Exception {
        Activity first = TestApp.launch();
        Toolbar toolbar = first.findViewById(R.id.toolbar);

        // The launcher screen offers only its sibling, not itself.
        assertEquals(1, toolbar.getMenu().size());

        // The item is found by its label because onCreateOptionsMenu gives items ids of Menu.FIRST
        // plus their index in the parent class names, not fixed resource ids.
        shadowOf(first).clickMenuItem(TestApp.optionsItem(first, R.string.Gallery126366_activity_title));
        Activity second = TestApp.follow(first);

        assertTrue(second instanceof Gallery126366);
        assertGridShowsGallery(second, 2, R.string.Gallery126366_activity_title);
    }

    @Test
    public void thumbnailIsCachedButGoesOnlyToTheViewStillWaitingForIt() throws Exception {
        String path = TestApp.assetPath(1, 2);
        ImageView recycled = new ImageView(TestApp.context());
        // The view waits for a different path, as a recycled grid cell would, so onPostExecute
        // must leave it alone.
        recycled.setTag("another/photo.jpg");

        ImageLoadTask task = new ImageLoadTask(recycled, path);
        // get blocks until doInBackground returns; idling the main looper afterwards runs
        // onPostExecute, which caches the drawable and compares the tag.
        task.execute();
        BitmapDrawable decoded = task.get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(recycled.getDrawable());
        assertEquals("another/photo.jpg", recycled.getTag());
        // loadDrawable must return the cached drawable. Passing the already-run task works only
        // because a cache hit never executes it, and an AsyncTask cannot be executed twice.
        assertSame(decoded, CaptionSettings.getInstance(TestApp.context()).loadDrawable(path, task));
    }

    /** The toolbar shows the title, and one cell per index file shows that file's picture. */
    private static void assertGridShowsGallery(Activity grid, int gallery, int titleResId) throws Exception {
        assertEquals(grid.getString(titleResId), ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());

        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // A gallery value of 1 selects the Gallery126365 arrays; any other value selects
        // Gallery126366.
        String[] indexFiles = grid.getResources().getStringArray(gallery == 1
                ? R.array.Gallery126365_photo_index_files : R.array.Gallery126366_photo_index_files);
        assertEquals(indexFiles.length, recycler.getAdapter().getItemCount());
        // Child count equal to item count means every cell is laid out at once, so each index list
        // must fit on the test screen.
        assertEquals(indexFiles.length, recycler.getChildCount());

        for (int i = 0; i < indexFiles.length; i++) {
            ImageView thumbnail = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            // Thumbnails arrive through ImageLoadTask off the main thread, so this polls until
            // each cell has a drawable.
            TestApp.idleUntil(() -> thumbnail.getDrawable() != null);

            String path = TestApp.folder(gallery) + indexFiles[i];
            // One pixel at (8, 8) of the asset and of the shown bitmap is enough to tell the
            // pictures apart; both images must be at least 9 pixels wide and high.
            int expected = BitmapFactory.decodeStream(grid.getAssets().open(path)).getPixel(8, 8);
            assertEquals(path, expected, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(8, 8));
        }
    }
}
