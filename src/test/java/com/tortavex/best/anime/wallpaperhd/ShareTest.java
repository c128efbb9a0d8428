/*
 * Robolectric tests of sharing a photo. A long press on a grid cell, the viewer's share action and
 * a long press on the viewer's photo must each start an ACTION_CHOOSER wrapping ACTION_SEND, with
 * the provider URI of that asset as the stream. Two more tests read the asset back through the
 * content provider with its display name and size, and check that a URI naming no asset fails with
 * the app's error message.
 */
package com.tortavex.best.anime.wallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * A shared URI is this authority followed by the asset path relative to the assets folder.
     */
    private static final String PROVIDER = "content://com.tortavex.best.anime.wallpaperhd.provider.FileAssetProvider/";

    @Test
    public void gridLongPressShareStartsChooserWithProviderUri() {
        for (int gallery = 1; gallery <= 2; gallery++) {
            Activity grid = TestApp.gallery(gallery);

            // getChildAt(1) is the second laid-out cell, which is adapter position 1 while the
            // grid sits at its top.
            TestApp.chooseFromContextMenu(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(1),
                    R.string.photo_context_menu_share);

            assertSharesPhoto(shadowOf(grid).getNextStartedActivity(), gallery, 1);
        }
    }

    @Test
    public void viewerShareActionAndLongPressShareStartChooserWithProviderUri() {
        for (int gallery = 1; gallery <= 2; gallery++) {
            Activity viewer = TestApp.viewer(gallery);

            // getNextStartedActivity removes the intent it returns, so the second check sees only
            // the chooser from the long press.
            shadowOf(viewer).clickMenuItem(R.id.share);
            assertSharesPhoto(shadowOf(viewer).getNextStartedActivity(), gallery, 1);

            TestApp.chooseFromContextMenu(TestApp.page(viewer, 1).findViewById(R.id.photo), R.string.photo_context_menu_share);
            assertSharesPhoto(shadowOf(viewer).getNextStartedActivity(), gallery, 1);
        }
    }

    @Test
    public void providerServesTheAssetWithItsNameAndSize() throws Exception {
        for (int gallery = 1; gallery <= 2; gallery++) {
            String path = TestApp.assetPath(gallery, 1);
            Uri uri = Uri.parse(PROVIDER + path);
            ContentResolver resolver = TestApp.context().getContentResolver();

            // Bytes read through the resolver must equal a direct read of the asset, so the
            // provider serves the file unchanged.
            assertArrayEquals(TestApp.assetBytes(path), TestApp.readAll(resolver.openInputStream(uri)));

            Cursor cursor = resolver.query(uri, null, null, null, null);
            cursor.moveToFirst();
            // The display name is the asset's last path segment, here the file at position 1.
            assertEquals("photo2.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(TestApp.assetBytes(path).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Readable by the app that receives the share.
        assertTrue(TestApp.context().getPackageManager().resolveContentProvider(Uri.parse(PROVIDER).getAuthority(), 0).exported);
    }

    @Test
    public void providerRefusesUriThatNamesNoAsset() throws Exception {
        Uri uri = Uri.parse(PROVIDER + "Gallery126365/missing.jpg");
        try {
            TestApp.context().getContentResolver().openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The provider's message is the unable_to_open_file string formatted with the URI.
            assertEquals(TestApp.context().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }

    private static void assertSharesPhoto(Intent chooser, int gallery, int position) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(PROVIDER + TestApp.assetPath(gallery, position)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
