/*
 * Helpers that drive the app under Robolectric the way a user would. Each run starts from the
 * manifest's launcher intent and then follows the intents activities start, so tests exercise the
 * manifest and real navigation rather than hand-built intents. The second gallery and the viewer
 * are reached by clicking through the first grid and its menu, so each call builds a fresh chain
 * of activities. Other helpers derive asset paths from the resource arrays, read asset bytes or
 * bounds, find menu items by title and poll the main looper for background work.
 */
package com.tortavex.best.anime.wallpaperhd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/** Drives the app as a user does: from the launcher, through the screens that each action starts. */
final class TestApp {
    private TestApp() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the activity that the manifest's MAIN/LAUNCHER intent names. */
    static Activity launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName())).get();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> start(Intent intent) {
        try {
            // The class is loaded from the intent's component, so the intent must name an explicit
            // class.
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start and resume and makes it visible, so
            // its layout and menus exist on return.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of surfacing as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Follows the intent that this activity started last. */
    static Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started intent is followed
        // once.
        return start(shadowOf(from).getNextStartedActivity()).get();
    }

    /** Gallery126366, reached from the launcher screen's options menu. */
    static Activity secondGallery() {
        // Each call launches a new first gallery before navigating to the second.
        Activity first = launch();
        shadowOf(first).clickMenuItem(optionsItem(first, R.string.Gallery126366_activity_title));
        return follow(first);
    }

    static Activity gallery(int number) {
        // Any number other than 1 means the second gallery.
        return number == 1 ? launch() : secondGallery();
    }

    /** The viewer, opened by tapping the second thumbnail of gallery 1 or 2. */
    static Activity viewer(int number) {
        return viewerController(number).get();
    }

    static ActivityController<Activity> viewerController(int number) {
        Activity grid = gallery(number);
        android.support.v7.widget.RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Clicking the second cell must start the viewer; its intent is then built into a new
        // controller.
        recycler.getChildAt(1).performClick();
        return start(shadowOf(grid).getNextStartedActivity());
    }

    static View page(Activity viewer, int position) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        // instantiateItem hands back the fragment the adapter holds for this position; its view is
        // read at once, so the page must already be live.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times, sleeping 20 ms and draining the main looper each time, which
        // gives background work about 5000 ms to post its result.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", condition.call());
    }

    /** Long-presses the view and chooses the item with this title from its context menu. */
    static void chooseFromContextMenu(View view, int titleResId) {
        // The long click must be handled; the context menu is then read from the latest dialog's
        // list.
        assertTrue(view.performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are matched by label, the string of titleResId.
            if (items.getAdapter().getItem(i).toString().equals(context().getString(titleResId))) {
                shadowOf(items).performItemClick(i);
                // Idling lets the chosen action run before the caller inspects started activities.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such item");
    }

    static String folder(int gallery) {
        String id = gallery == 1 ? "126365" : "126366";
        // Gallery 1 gives "Gallery126365/gallery_737337_622955_126365/"; any other number gives
        // the same pattern with 126366.
        return "Gallery" + id + "/gallery_737337_622955_" + id + "/";
    }

    static String assetPath(int gallery, int position) {
        int files = gallery == 1 ? R.array.Gallery126365_photo_files : R.array.Gallery126366_photo_files;
        // For gallery 1, position 1, this is that folder plus the second entry of
        // Gallery126365_photo_files.
        return folder(gallery) + context().getResources().getStringArray(files)[position];
    }

    static byte[] assetBytes(String path) throws IOException {
        return readAll(context().getAssets().open(path));
    }

    static BitmapFactory.Options assetBounds(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(context().getAssets().open(path), null, options);
        return options;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8192-byte chunks until read returns -1 at the end of the stream, then closes the
        // stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The id of the toolbar's options menu item with this title. */
    static int optionsItem(Activity activity, int titleResId) {
        // The toolbar is the support action bar, so its menu holds the items that
        // onCreateOptionsMenu added.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // The first item whose title equals the string of titleResId wins.
            if (menu.getItem(i).getTitle().toString().equals(context().getString(titleResId))) {
                return menu.getItem(i).getItemId();
            }
        }
        throw new AssertionError("no such item");
    }
}
