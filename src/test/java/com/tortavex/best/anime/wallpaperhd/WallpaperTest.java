/*
 * Robolectric tests that drive the "set as wallpaper" action on both galleries through up to three
 * entry points: the grid's long-press menu, the viewer's options menu and the viewer's long-press
 * menu. The entry point is chosen by the way constant. Each test picks a storage permission state,
 * opens a screen with open, triggers the action with ask, and then checks the outcome. The
 * outcomes are a rationale dialog, a permission request, a copied file with a MediaStore row and a
 * chooser, the system picker, or a directly set wallpaper with one toast. The MediaStoreStub
 * registered in setUp records every inserted path, so row ids can be checked against its list.
 */
package com.tortavex.best.anime.wallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /** The ways to ask: the grid's long-press menu, the viewer's options menu, the viewer's long-press menu. */
    private static final int GRID = 0;
    private static final int VIEWER_MENU = 1;
    private static final int VIEWER_LONG_PRESS = 2;

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Registered anew before each test, so its path list starts empty and the row ids it hands out
     * count from 1 within one test.
     */
    private MediaStoreStub mediaStore;

    @Before
    public void setUp() {
        mediaStore = Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
    }

    @Test
    public void afterDenialTheRationaleComesFirst() {
        // The permission is not granted and the rationale flag is set, so asking should bring up
        // the app's own dialog before any system request.
        shadowOf(TestApp.context().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (int gallery = 1; gallery <= 2; gallery++) {
            // This loop stops at VIEWER_MENU, so the viewer's long-press way is not covered here.
            for (int way = GRID; way <= VIEWER_MENU; way++) {
                Activity screen = open(gallery, way);

                ask(screen, way);
                assertEquals(screen.getString(R.string.file_save_permission_request),
                        ((TextView) rationale().findViewById(android.R.id.message)).getText().toString());
                assertEquals(screen.getString(android.R.string.cancel),
                        rationale().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
                click(DialogInterface.BUTTON_NEGATIVE);
                // Cancelling the rationale must not lead to any permission request.
                assertNull(shadowOf(screen).getLastRequestedPermission());

                ask(screen, way);
                click(DialogInterface.BUTTON_POSITIVE);
                assertArrayEquals(new String[] { STORAGE }, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            }
        }
    }

    @Test
    public void grantedThePhotoIsCopiedAndOfferedToSetAsChooser() throws Exception {
        shadowOf(TestApp.context()).grantPermissions(STORAGE);
        int copies = 0;
        for (int gallery = 1; gallery <= 2; gallery++) {
            for (int way = GRID; way <= VIEWER_LONG_PRESS; way++) {
                Activity screen = open(gallery, way);
                ask(screen, way);

                // Copies from earlier iterations stay on disk, so each new copy takes the next
                // name. With copies at 0 the name is wallpaper.jpg, and with copies at 2 it is
                // wallpaper2.jpg. The six runs (2 galleries × 3 ways) produce wallpaper.jpg
                // through wallpaper5.jpg.
                File copy = new File(folder(), "wallpaper" + (copies == 0 ? "" : String.valueOf(copies)) + ".jpg");
                // Asset index 1 is the second photo, the one ask selects.
                assertArrayEquals(TestApp.assetBytes(TestApp.assetPath(gallery, 1)),
                        TestApp.readAll(new FileInputStream(copy)));
                copies++;
                // The stub gives the row at list index i the id i + 1, so the copy just checked
                // sits at index copies - 1 and has the row id copies.
                assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(copies - 1));
                assertSetAsChooser(shadowOf(screen).getNextStartedActivity(), copies);
            }
        }
    }

    @Test
    public void aMediaStoreRowAlreadyThereIsUsed() {
        shadowOf(TestApp.context()).grantPermissions(STORAGE);
        // Inserts a row for wallpaper.jpg beforehand, which makes it row 1 in the stub.
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, new File(folder(), "wallpaper.jpg").getAbsolutePath());
        TestApp.context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        Activity grid = open(1, GRID);
        ask(grid, GRID);

        // The size stays at 1, so the app reused the existing row instead of inserting a new one.
        assertEquals(1, mediaStore.paths.size());
        assertSetAsChooser(shadowOf(grid).getNextStartedActivity(), 1);
    }

    @Test
    public void withoutPermissionItIsRequestedAndTheGrantThatFollowsSetsTheWallpaper() {
        for (int gallery = 1; gallery <= 2; gallery++) {
            for (int way = GRID; way <= VIEWER_LONG_PRESS; way++) {
                Activity screen = open(gallery, way);
                ask(screen, way);
                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                assertArrayEquals(new String[] { STORAGE }, request.requestedPermissions);
                int code = request.requestCode;

                // A denied result must leave no chooser among the activities started so far.
                screen.onRequestPermissionsResult(code, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
                assertNoChooser(screen);

                // The shadow context is updated before the granted callback, so the context
                // reports the permission as granted when the result arrives.
                shadowOf(TestApp.context()).grantPermissions(STORAGE);
                screen.onRequestPermissionsResult(code, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
                // The expected row id equals the stub's row count, i.e. the id of its last row.
                assertSetAsChooser(shadowOf(screen).getNextStartedActivity(), mediaStore.paths.size());
                // Revokes the permission again so the next iteration starts without it.
                shadowOf(TestApp.context()).denyPermissions(STORAGE);
            }
        }
    }

    @Test
    public void withNoSetAsTakerTheSystemPickerOpens() {
        shadowOf(TestApp.context()).grantPermissions(STORAGE);
        // Registers an activity that answers ACTION_SET_WALLPAPER in the default category, so this
        // intent resolves while no activity is registered for the set-as chooser.
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(TestApp.context().getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(TestApp.context().getPackageManager()).addIntentFilterForActivity(picker, filter);

        for (int gallery = 1; gallery <= 2; gallery++) {
            for (int way = GRID; way <= VIEWER_MENU; way++) {
                Activity screen = open(gallery, way);
                // While checking is on, Robolectric throws ActivityNotFoundException for a started
                // intent that no registered activity resolves. It is switched off again right
                // after ask.
                shadowOf(TestApp.context()).checkActivities(true);
                ask(screen, way);
                shadowOf(TestApp.context()).checkActivities(false);

                // The picker intent is expected to be the next started activity.
                assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
            }
        }
    }

    @Test
    public void withNoTakerAtAllTheWallpaperIsSetAndItsBroadcastToastedOnce() throws Exception {
        shadowOf(TestApp.context()).grantPermissions(STORAGE);
        for (int gallery = 1; gallery <= 2; gallery++) {
            for (int way = GRID; way <= VIEWER_MENU; way++) {
                Activity screen = open(gallery, way);
                // Activity checking is on, and no picker is registered in this test, so no started
                // intent resolves.
                shadowOf(TestApp.context()).checkActivities(true);
                // Resets the toast count per iteration, so the count asserted below covers this
                // iteration only.
                ShadowToast.reset();
                ask(screen, way);
                shadowOf(TestApp.context()).checkActivities(false);

                // A set bitmap shows that the wallpaper was applied through WallpaperManager
                // itself.
                assertNotNull(shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM));
                // The change broadcast is sent twice, and the main looper is idled to deliver
                // both. Exactly one toast must result.
                screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
                shadowOf(Looper.getMainLooper()).idle();

                assertEquals(1, ShadowToast.shownToastCount());
                assertEquals(screen.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private static Activity open(int gallery, int way) {
        // Only GRID opens the gallery; both viewer ways open the viewer.
        return way == GRID ? TestApp.gallery(gallery) : TestApp.viewer(gallery);
    }

    /** Asks to set the second photo as wallpaper. */
    private static void ask(Activity screen, int way) {
        // Child 1 of the grid and page 1 of the viewer are both the second photo.
        if (way == GRID) {
            TestApp.chooseFromContextMenu(((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(1),
                    R.string.photo_context_menu_wallpaper);
        } else if (way == VIEWER_MENU) {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        } else {
            TestApp.chooseFromContextMenu(TestApp.page(screen, 1).findViewById(R.id.photo), R.string.photo_context_menu_wallpaper);
        }
        // Runs the work posted to the main looper, so the results are in place when ask returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog rationale() {
        // Relies on the last dialog shown being the rationale AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        rationale().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNoChooser(Activity screen) {
        // Drains every queued started activity, so a chooser anywhere in the queue fails the
        // check.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }

    private static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Anime Wallpaper Offline");
    }

    /**
     * The row value gives the expected URI, EXTERNAL_CONTENT_URI with the row number appended as
     * its last path segment.
     */
    private static void assertSetAsChooser(Intent chooser, int row) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(row)), attach.getData());
        // Only the two grant flags are masked out, so any other flags on the intent do not affect
        // the check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                attach.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }
}
