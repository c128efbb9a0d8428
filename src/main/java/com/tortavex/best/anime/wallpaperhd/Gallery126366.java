/*
 * Shows a gallery of bundled asset photos as a grid (or list) of square thumbnails, lets a tap
 * open a detail screen, and offers "set as wallpaper" and "share" through a long-press context
 * menu. The adapter and its view holders pass the adapter position as the menu item id, so
 * onContextItemSelected knows which photo was chosen. The wallpaper path runs through a
 * storage-permission check, then setAsWallpaper, which calls saveWallpaperFile to copy the asset
 * to public storage, finds or adds its MediaStore row and launches a "set as" chooser.
 * wallpaperPending is shared with WallpaperReceiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortavex.best.anime.wallpaperhd.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery126366 extends AndromoActivity implements PhotoClickListener {
    /**
     * Created in onCreate only when the layout has a recycler view, so it stays null otherwise.
     */
    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private static final boolean shareEnabled = true;
    /**
     * Fixed once when the class loads; the view holders also read it to decide which menu entries
     * to add.
     */
    private static final boolean wallpaperEnabled = !AppFlags.isWallpaperDisabled();
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    /**
     * Starts at NO_POSITION so onCreate always loads the value from AppSettings.
     */
    int savedPosition = RecyclerView.NO_POSITION;
    private int defaultPosition = RecyclerView.NO_POSITION;
    /**
     * Set to 2 before a permission request so the dialog's listener sends the same code that
     * onRequestPermissionsResult checks for.
     */
    int permissionRequestCode;
    /**
     * Holds the chosen photo's position across the asynchronous permission request, because
     * onRequestPermissionsResult gets no menu item.
     */
    private int selectedItemId;
    /**
     * Set just before the wallpaper is written directly, and read and cleared by WallpaperReceiver
     * so a success toast appears only for changes this screen started.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Both this and columnCount are worked out from the display size in onCreate.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;  // 0 = List, 1 = Grid

    /**
     * Binds one thumbnail per entry of the photo index array; a position here is also used to
     * index the full-size photo array in getPhotoAssetPath, so the two arrays must stay in the
     * same order.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * Supplies drawables that are already available and is handed an ImageLoadTask for any
         * that are not.
         */
        private CaptionSettings imageLoader = null;
        String[] photoFiles;
        int arrayRes = R.array.Gallery126366_photo_index_files;
        Resources resources;
        private int thumbSize;
        private PhotoClickListener clickListener;

        public GalleryAdapter(Context context, int thumbSize, PhotoClickListener onClickListener) {
            this.inflater = LayoutInflater.from(context);

            imageLoader = CaptionSettings.getInstance(context);
            resources = context.getResources();
            // Read once here, so getItemCount stays fixed for the adapter's lifetime.
            photoFiles = resources.getStringArray(arrayRes);

            this.thumbSize = thumbSize;
            clickListener = onClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder vh = (PhotoViewHolder)holder;
            if (vh != null && vh.thumbnail != null) {
                // Thumbnails come from the index file list, not from the full-size list used for
                // wallpaper and sharing.
                String photoAssetPath = "Gallery126366/gallery_737337_622955_126366/" + photoFiles[position];

                ImageLoadTask imgLoadTask = new ImageLoadTask(vh.thumbnail, photoAssetPath);
                // The path is stored as the view's tag before loading starts and stays there
                // unless a drawable comes back at once.
                vh.thumbnail.setTag(photoAssetPath);
                final BitmapDrawable cachedImage = imageLoader.loadDrawable(photoAssetPath, imgLoadTask);
                // A non-null result is shown right away and the tag is cleared; on null the view
                // is left for imgLoadTask to fill.
                if (cachedImage != null) {
                    vh.thumbnail.setImageDrawable(cachedImage);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each holder is built with the adapter's thumbnail size and click listener, so every
            // cell gets the same square size.
            final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(v, thumbSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public PhotoViewHolder(final View itemView, final int thumbSize, final PhotoClickListener clickListener) {
                super(itemView);

                // The same listener gets both taps and, through the activity's context menu, long
                // presses.
                this.listener = clickListener;

                itemView.setOnClickListener(this);

                // shareEnabled is the constant true, so this listener is always set whatever
                // wallpaperEnabled is.
                if (wallpaperEnabled | shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbSize by thumbSize cell; onCreate derives this size so
                    // that columnCount cells fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(final View view) {
                if (listener != null) {
                    // The position is read at click time, so it follows any changes to the adapter
                    // since binding.
                    listener.onPhotoClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and the group id (1 for wallpaper, 3
                // for share) tells onContextItemSelected which action was picked.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private Uri saveWallpaperFile(final int position, final boolean onlyForWallpaper) {

        Uri wp_uri = null;
        File wallpaperDir;
        Uri copyUri = null;
        Uri originalUri = null;
        AssetFileDescriptor afd = null;
        String outputString;

        // An empty path means the full-size list has no file at this position, and then null is
        // returned.
        String filePath = getPhotoAssetPath(position);
        if (filePath != "") {
            originalUri = Uri.parse(filePath);
            if (originalUri != null) {
                // The last path segment is the asset's file name, and the extension is taken from
                // its final dot onward.
                String originalFileName = originalUri.getLastPathSegment();
                String fileType = originalFileName.substring(originalFileName.lastIndexOf("."));
                if (onlyForWallpaper) {
                    if (originalFileName == null || "".equals(originalFileName)) {
                        originalFileName = "wallpaper";
                        fileType = ".jpg";
                    } else {
                        fileType = originalFileName.substring(originalFileName.lastIndexOf("."));
                        originalFileName = "wallpaper";
                    }
                } else {
                    if (originalFileName == null || "".equals(originalFileName)) {
                        originalFileName = "image";
                        fileType = ".jpg";
                    }
                }

                // Older platforms lack getExternalStoragePublicDirectory, so the Pictures path is
                // built by hand there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    wallpaperDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Anime Wallpaper Offline");
                } else {
                    wallpaperDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Anime Wallpaper Offline");
                }
                if (!wallpaperDir.exists()) {
                    // Creates any missing parent folders; the copy below fails with an IOException
                    // if this did not work.
                    wallpaperDir.mkdirs();
                }

                outputString = wallpaperDir.getAbsolutePath();
                if (outputString != null) {
                    // Picks a name not yet used in the folder, so earlier saves are never
                    // overwritten.
                    outputString = uniqueFileUri(outputString, originalFileName, fileType);
                }

                if (outputString != null) {
                    copyUri = Uri.parse(outputString);
                }
                File copyFile = null;
                if (copyUri != null) {
                    copyFile = new File(copyUri.getPath());
                }

                if (copyFile != null) {

                    try {
                        // openFd only works for assets stored uncompressed in the package; a
                        // compressed asset throws an IOException, which lands in the catch below.
                        afd = getResources().getAssets().openFd(filePath);

                        copyAssetFile(afd, copyFile);

                        // Asks the media scanner to index the new file so it shows up in galleries
                        // and in MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                copyUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so setAsWallpaper finds no file to offer.
                        copyFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // The target URI is returned even when copying failed
                wp_uri = copyUri;
            }
        }

        return wp_uri;
    }

    private static String uniqueFileUri(final String filesDirectory, final String fileName, final String fileExt) {

        String outFileName = fileName + fileExt;
        File checkingFile = new File(filesDirectory, outFileName);
        int i = 0;
        while (checkingFile.exists()) {
            i++;
            outFileName = fileName + i + fileExt;
            checkingFile = new File(filesDirectory, outFileName);
        }

        return "file://" + filesDirectory + File.separator + outFileName;
    }

    /**
     * Streams the asset into outFile in 8192-byte chunks; both streams are closed in finally, and
     * any IOException is printed and passed on to the caller.
     */
    private static void copyAssetFile(AssetFileDescriptor afd, File outFile) throws IOException {

        InputStream is = null;
        OutputStream os = null;
        byte[] buffer = new byte[8192];

        try {
            is = new BufferedInputStream(afd.createInputStream());
            // FileOutputStream creates or truncates outFile, so a name from uniqueFileUri always
            // starts empty.
            os = new BufferedOutputStream(new FileOutputStream(outFile));

            int n = 0;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    // Closing the buffered output stream also flushes its last partial chunk; an
                    // error there is thrown like a copy error.
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Maps a position to the full-size photo's asset path, using the same folder prefix as the
     * thumbnails; an empty array entry gives an empty path.
     */
    private String getPhotoAssetPath(final int photoNumber) {
        String assetPath;

        String[] photoFiles = getResources().getStringArray(R.array.Gallery126366_photo_files);

        if (!"".equals(photoFiles[photoNumber])) {
            assetPath = "Gallery126366/gallery_737337_622955_126366/" + photoFiles[photoNumber];
        } else {
            assetPath = "";
        }

        return assetPath;
    }
    /**
     * Sets the photo at position as wallpaper. When the platform is Gingerbread or newer, or
     * WallpaperFallback prefers the chooser, it saves a copy, resolves a MediaStore URI for it and
     * offers a "set as" chooser. Otherwise it writes the asset to WallpaperManager directly.
     */
    private void setAsWallpaper(final int position) {

        InputStream is = null;
        String filePath;
        Uri wallpaperUri = null;

        if (wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isChooserPreferred()) && wallpaperEnabled) {
                filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    // wallpaperEnabled is true inside this block, so the copy is always named
                    // "wallpaper" plus the asset's extension.
                    wallpaperUri = saveWallpaperFile(position, wallpaperEnabled);

                    final File wallpaperFile = new File(wallpaperUri.getPath());

                    String wallpaperFilePath = wallpaperFile.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // absolute path.
                    Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{wallpaperFilePath}, null);
                    Uri mediaUri = null;
                    if (c != null && c.moveToFirst()) {
                        // A matching row is turned into a content URI by appending its _ID to the
                        // external images URI.
                        int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else {
                        // If the scanner has not indexed the file yet, a row is inserted with just
                        // its path; if the copy was deleted after a failure, no row is made and no
                        // chooser is shown.
                        if (wallpaperFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, wallpaperFilePath);
                            mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (c != null) {
                        c.close();
                    }

                    if (mediaUri != null) {

                        // ATTACH_DATA with an image type lets the user pick any app that accepts
                        // an image to "set as", such as a wallpaper setter.
                        Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setWallpaperIntent.setDataAndType(mediaUri, "image/*");

                        setWallpaperIntent.putExtra("mimeType", "image/*");
                        // Grants the chosen app access to the MediaStore URI without it needing
                        // storage permission itself.
                        setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooser = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException e) {
                            // With no activity for the chooser, the wallpaper is set straight from
                            // the asset unless WallpaperFallback.isAvailable() is true, in which
                            // case handling passes to WallpaperFallback.show.
                            if (!WallpaperFallback.isAvailable()) {
                                // No app can handle the chooser, so set the wallpaper directly
                                try {
                                    if (filePath != "") {
                                        try {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast, which the receiver handles, finds it
                                            // true.
                                            wallpaperPending = true;
                                            is = getResources().getAssets().open(filePath);
                                            try {
                                                // The stream is closed in finally even when
                                                // setStream fails, and the IOException still reaches
                                                // the catch that shows the failure toast.
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } finally {
                                                is.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npEx) {
                                }
                            } else {
                                WallpaperFallback.show(this);
                            }
                        }

                    }
                }
            } else {
                // This path skips the copy and MediaStore steps and reads the wallpaper straight
                // from the packaged asset.
                filePath = getPhotoAssetPath(position);
                if (filePath != "") {
                    try {
                        // As in the chooser fallback, the flag is raised first so the receiver can
                        // confirm success, and it is cleared on IOException.
                        wallpaperPending = true;
                        is = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(is);
                        } finally {
                            is.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        boolean result;

        int itemId = item.getItemId();
        // NO_POSITION items carry no photo and are passed to the superclass.
        if (itemId != RecyclerView.NO_POSITION) {

            Intent share;
            String filePath;

            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        selectedItemId = itemId;

                        // Writing to public Pictures needs WRITE_EXTERNAL_STORAGE; with it already
                        // granted the wallpaper is set at once, otherwise it is set later in
                        // onRequestPermissionsResult.
                        if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // When the user has refused before, a dialog explains why, and only
                            // its OK button goes on to request the permission.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);

                                // Both buttons share this listener; cancel falls to the default
                                // branch and nothing more happens.
                                final DialogInterface.OnClickListener continueButtonListener = new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery126366.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, continueButtonListener)
                                        .setNegativeButton(android.R.string.cancel, continueButtonListener)
                                        .create()
                                        .show();
                                result = true;
                            } else {
                                // Uses the literal 2, matching permissionRequestCode and the check
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                                result = true;
                            }
                        } else {
                            setAsWallpaper(selectedItemId);
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                    break;
                // Group 2 is never added by the view holder's menu, and it is simply consumed.
                case 2:
                    result = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        if (shareEnabled) {
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            filePath = getPhotoAssetPath(itemId);
                            if (filePath != "") {
                                // The photo is shared as a content URI whose path is the asset
                                // path under the app's provider, so no copy to storage is needed.
                                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.tortavex.best.anime.wallpaperhd.provider.FileAssetProvider/" + filePath));
                                // Wrapped in a chooser so the user picks the receiving app each
                                // time.
                                share = Intent.createChooser(share, getString(R.string.share_using));
                            } else {
                                // An empty asset path yields no intent, and the item is consumed
                                // without launching anything.
                                share = null;
                            }
                        } else {
                            share = null;
                        }
                        if (share != null) {
                            startActivity(share);
                            result = true;
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the success toast can still appear
        // after the user comes back from the chooser.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        if (savedPosition == RecyclerView.NO_POSITION) {
            savedPosition = AppSettings.getSavedPosition(this);
        }
        setToolbarTitle(R.string.Gallery126366_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example on a 1000x1500 display: min(333, 500) gives a provisional size of
            // 333.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);  // Size each thumbnail to a third of the smaller screen dimension
            // Continuing: 1000 / 333 gives 3 columns by integer division.
            columnCount = display.getWidth() / thumbnailSize;  // Number of columns of thumbnails that can fit horizontally on screen
            // 1000 / 333.0 is about 3.003, which is more than 3, so a fourth column is added; on
            // 1080 wide with 360 thumbnails the division is exact and no column is added.
            if (columnCount < ((double)display.getWidth() / thumbnailSize)) {
                columnCount++;  // There's leftover horizontal space so add an additional column and adjust thumbnail size to fill width
            }
            // Continuing: 1000 / 4 gives 250, so four square cells fill the width; on 1080 wide
            // with 3 columns it gives 360.
            thumbnailSize = display.getWidth() / columnCount;  // Fill width

            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so the grid branch is the one used; columnCount is only
            // needed there.
            switch (layoutType) {
                case 0:  // List
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:  // Grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:  // List
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new GalleryAdapter(this, thumbnailSize, this);

            if (layoutType == 1) {
                // Spacing is added only for the grid.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded into R.id.contentAdLayout from the content layout; onDelayedAdLoad
        // repeats the same call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(selectedItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows the success toast only when this activity set
     * wallpaperPending, so changes made elsewhere give no toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onPhotoClick(final int position) {
        try {
            Intent i = new Intent(this, Class.forName("com.tortavex.best.anime.wallpaperhd.Gallery126366_Content"));
            // CLEAR_TOP brings back an existing detail activity in this task and clears anything
            // above it, instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("index_position", position);
            ContentNavigator.navigate(this, i);
        } catch (ClassNotFoundException ce) {
        }
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns the class names listed in the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        // Must supply R.id.recycler and R.id.contentAdLayout, which onCreate looks up; without the
        // recycler no grid is built.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery126366_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // A fixed label sent with the activity title to analytics.
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
