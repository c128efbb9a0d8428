/*
 * Robolectric tests of the photo viewer, reached as a user would by tapping the second thumbnail
 * of each gallery grid. They check that the pager opens at that photo, that swiping shows another,
 * and that the captions menu item hides and shows the caption panel on all three live pages and
 * keeps that state across recreation. They also check that Up finishes the viewer without opening
 * a new grid. Page text is compared with the title and caption arrays, and the Glide-loaded bitmap
 * with the asset's proportions.
 */
package com.tortavex.best.anime.wallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    @Test
    public void tappingSecondThumbnailOpensThatPhoto() throws Exception {
        for (int gallery = 1; gallery <= 2; gallery++) {
            Activity viewer = TestApp.viewer(gallery);

            assertEquals(gallery == 1 ? Gallery126365_Content.class : Gallery126366_Content.class, viewer.getClass());
            // Index 1 because TestApp.viewer taps the second grid cell.
            assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
            assertPageShowsPhoto(viewer, gallery, 1);
        }
    }

    @Test
    public void swipingShowsAnotherPhoto() throws Exception {
        for (int gallery = 1; gallery <= 2; gallery++) {
            Activity viewer = TestApp.viewer(gallery);

            ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2, true);
            // Idling the main looper lets the animated page change settle before the page is read.
            shadowOf(Looper.getMainLooper()).idle();

            assertPageShowsPhoto(viewer, gallery, 2);
        }
    }

    @Test
    public void captionsToggleOnAllLivePagesAndSurviveRecreation() throws Exception {
        for (int gallery = 1; gallery <= 2; gallery++) {
            ActivityController<Activity> controller = TestApp.viewerController(gallery);

            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            // Pages 0 to 2 are all live: the pager opened at 1 keeps one neighbour on each side
            // under ViewPager's default offscreen limit of one.
            for (int page = 0; page < 3; page++) {
                assertEquals(View.GONE, captions(controller.get(), page));
            }

            // recreate saves and restores the fragments, so GONE must come back from
            // PhotoViewerFragment.onSaveInstanceState, which its onCreate prefers over the
            // creation arguments.
            controller.recreate();
            for (int page = 0; page < 3; page++) {
                assertEquals(View.GONE, captions(controller.get(), page));
            }

            // If the restored screen had reset to visible, this click would hide the captions and
            // the VISIBLE check would fail.
            shadowOf(controller.get()).clickMenuItem(R.id.captions);
            for (int page = 0; page < 3; page++) {
                assertEquals(View.VISIBLE, captions(controller.get(), page));
            }
        }
    }

    @Test
    public void upReturnsToTheGrid() throws Exception {
        for (int gallery = 1; gallery <= 2; gallery++) {
            Activity grid = TestApp.gallery(gallery);
            Activity viewer = TestApp.viewer(gallery);

            // Up is shown below the top-level screens only.
            assertFalse(homeAsUp(grid));
            assertTrue(homeAsUp(viewer));

            Toolbar toolbar = viewer.findViewById(R.id.toolbar);
            // The Up arrow is the toolbar's navigation ImageButton; as the support action bar, its
            // click reaches onOptionsItemSelected as android.R.id.home, which finishes the
            // activity.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }

            assertTrue(viewer.isFinishing());
            Intent started = shadowOf(viewer).getNextStartedActivity();
            // Up goes back by finishing; any started intent is accepted only if it names the
            // grid's own class.
            assertTrue(started == null || started.getComponent().getClassName().equals(grid.getClass().getName()));
        }
    }

    private static boolean homeAsUp(Activity activity) {
        ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
        // Tests the display-option bit that setDisplayHomeAsUpEnabled sets.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private static int captions(Activity viewer, int page) {
        // TestApp.page looks up the fragment at this position, so the page must be live with its
        // view created.
        return TestApp.page(viewer, page).findViewById(R.id.caption_panel).getVisibility();
    }

    /**
     * The page shows its title, caption and photo: loaded by Glide as ARGB_8888 (GlideConfiguration's
     * format), in the proportions of that page's asset (each asset of a gallery has its own).
     */
    private static void assertPageShowsPhoto(Activity viewer, int gallery, int position) throws Exception {
        View page = TestApp.page(viewer, position);
        String[] titles = viewer.getResources().getStringArray(gallery == 1
                ? R.array.Gallery126365_photo_titles : R.array.Gallery126366_photo_titles);
        String[] captions = viewer.getResources().getStringArray(gallery == 1
                ? R.array.Gallery126365_photo_captions : R.array.Gallery126366_photo_captions);

        assertEquals(titles[position], ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(captions[position], ((TextView) page.findViewById(R.id.caption)).getText().toString());
        // A freshly opened viewer shows its captions.
        assertEquals(View.VISIBLE, page.findViewById(R.id.caption_panel).getVisibility());

        ImageView photo = page.findViewById(R.id.photo);
        // Glide loads off the main thread, so this waits until a GlideBitmapDrawable is on the
        // view.
        TestApp.idleUntil(() -> photo.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap shown = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        // assetBounds decodes only the header, giving the asset's size without loading its pixels.
        BitmapFactory.Options asset = TestApp.assetBounds(TestApp.assetPath(gallery, position));

        assertEquals(Bitmap.Config.ARGB_8888, shown.getConfig());
        // Glide may scale the photo to the view, so only the aspect ratio is compared, within
        // 0.02.
        assertEquals((float) asset.outWidth / asset.outHeight, (float) shown.getWidth() / shown.getHeight(), 0.02f);
    }
}
