/*
 * Shows the photos bundled in the app's assets as a grid of thumbnails, taking file names from
 * string-array resources. Tapping a thumbnail opens a detail activity, and long-pressing offers
 * "set as wallpaper" and "share" through a context menu. For a wallpaper, onContextItemSelected
 * first secures WRITE_EXTERNAL_STORAGE, possibly asking through a dialog and resuming in
 * onRequestPermissionsResult with the remembered selectedPosition. setAsWallpaper then exports a
 * copy of the asset to the public Pictures folder, finds or creates its MediaStore row and opens
 * an ACTION_ATTACH_DATA chooser, with WallpaperManager.setStream as a fallback. The
 * wallpaperPending flag is shared with a receiver, registered in onCreate and unregistered in
 * onDestroy, which shows a success toast when the wallpaper changes.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import android.support.v7.app.AlertDialog;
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

/**
 * Grid screen for one photo gallery; it passes itself to the adapter as the PhotoClickListener, so
 * thumbnail taps come back to onPhotoClick.
 */
public class Gallery126365 extends AndromoActivity implements PhotoClickListener {
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
     * wallpaper action.
     */
    private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;

    /**
     * Static and evaluated once, when the class loads; it controls both the wallpaper entry in the
     * context menu and whether setAsWallpaper does anything.
     */
    private static boolean wallpaperEnabled = !AppFlags.isWallpaperDisabled();
    /**
     * Controls the share entry in the context menu and the share branch in onContextItemSelected.
     */
    private static boolean shareEnabled = true;
    /**
     * Shared by all instances; only isParentReachable uses it.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    GalleryAdapter adapter;
    /**
     * Set just before a permission request so that the rationale dialog's OK button, which runs
     * later, can reuse the same request code.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo picked for the wallpaper; it is kept across the asynchronous
     * permission request so onRequestPermissionsResult can act on it.
     */
    private int selectedPosition;
    /**
     * Filled from AppSettings in onCreate while it still holds NO_POSITION.
     */
    int savedPosition = RecyclerView.NO_POSITION;
    private int selectedIndex = RecyclerView.NO_POSITION;
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast. The chooser path never sets it, so no success toast appears when another app
     * applies the wallpaper.
     */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are computed from the display size in onCreate; columnWidth is also the square
     * thumbnail size given to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing between cells; 0 or any other value selects a plain vertical
     * list.
     */
    private int layoutType = 1;

    /**
     * If requested file is under assets, export it to external storage so that it can be opened.
     *
     * @param position Photo position.
     * @param forWallpaper True if the photo will be set as wallpaper.
     * @return Exported photo file URI or <code>null</code>.
     */
    private Uri exportPhoto(int position, boolean forWallpaper) {
        // Asset-relative path such as the gallery folder plus the file name, built from the
        // photo_files array entry.
        final String file = photoPath(position);

        if (file != "") {
            final Uri uriFile = Uri.parse(file);

            if (uriFile != null) {
                String baseName = uriFile.getLastPathSegment();
                // Extension taken from the last dot, so "a.b.png" gives ".png".
                String extName = baseName.substring(baseName.lastIndexOf("."));

                // A wallpaper copy keeps the asset's extension but always gets the base name
                // "wallpaper", so repeated exports become wallpaper.png, wallpaper1.png and so on.
                // Other copies keep the original name.
                if (forWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extName = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extName = ".jpg";
                    }
                } else {
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        extName = ".jpg";
                    }
                }

                File extDir;

                // On API 8 and later the public Pictures directory is asked for directly. Older
                // versions build the same path by hand from the storage root. Both end in the
                // "Anime Wallpaper Offline" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    extDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Anime Wallpaper Offline");
                } else {
                    extDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Anime Wallpaper Offline");
                }

                // mkdirs also creates any missing parent folders; its result is not checked, and a
                // failure shows up later as an IOException when the file is written.
                if (!extDir.exists()) {
                    extDir.mkdirs();
                }

                String dirPath = extDir.getAbsolutePath();

                if (dirPath != null) {
                    dirPath = uniqueFilePath(dirPath, baseName, extName);
                }

                Uri uriDir = null;
                File dir = null;

                if (dirPath != null) {
                    uriDir = Uri.parse(dirPath);

                    if (uriDir != null) {
                        dir = new File(uriDir.getPath());
                    }
                }

                if (dir != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws, and the catch below runs.
                        copyAsset(getResources().getAssets().openFd(file), dir);
                        // Asks the media scanner to index the new file, so that setAsWallpaper's
                        // MediaStore query can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriDir));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed, so setAsWallpaper finds no file to offer.
                        dir.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // The file URI is returned even when the copy failed; the caller then finds no
                // file on disk.
                return uriDir;
            }
        }

        return null;
    }
    private static String uniqueFilePath(String dirPath, String baseName, String extName) {
        String fileName = baseName + extName;

        File file = new File(dirPath, fileName);
        int n = 0;

        while (file.exists()) {
            fileName = baseName + (++n) + extName;
            file = new File(dirPath, fileName);
        }

        return "file://" + dirPath + File.separator + fileName;
    }
    /**
     * Copies the asset in 8 KB chunks into dst, creating or overwriting the file. Errors are
     * logged and rethrown so the caller can delete the partial file, and the streams are closed in
     * finally on both success and failure.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            int length;

            // read returns -1 only at end of stream; length can be less than the buffer size, so
            // only that many bytes are written.
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    /**
     * Maps a grid position to the full-size asset through the photo_files array; an index outside
     * that array throws. The adapter lists thumbnails from photo_index_files, so both arrays must
     * list the same photos in the same order for a position to reach the right file.
     */
    private String photoPath(int photoIndex) {
        final String[] fileNames = getResources().getStringArray(R.array.Gallery126365_photo_files);
        final String file = fileNames[photoIndex];

        if (file != "") {
            return "Gallery126365/gallery_737337_622955_126365/" + file;
        } else {
            return "";
        }
    }
    private void setAsWallpaper(int photoIndex) {
        if (wallpaperEnabled) {
            // API 9+ or a preferred chooser takes the export-and-chooser route. Otherwise the
            // asset is streamed straight into WallpaperManager in the else branch below, without
            // copying it to storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.isChooserPreferred()) {
                if (wallpaperEnabled) {
                    final String file = photoPath(photoIndex);

                    if (file != "") {
                        // The exported copy gives other apps a real file to read; an asset inside
                        // the package cannot be handed over directly.
                        final Uri uriFile = exportPhoto(photoIndex, wallpaperEnabled);

                        final File photo = new File(uriFile.getPath());

                        // The absolute path is matched against MediaStore's DATA column, which
                        // stores full filesystem paths.
                        final String photoPath = photo.getAbsolutePath();
                        final ContentResolver cr = getContentResolver();

                        Uri uriPhoto = null;

                        Cursor cursor = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { photoPath }, null
                        );

                        if (cursor != null && cursor.moveToFirst()) {
                            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                            uriPhoto = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // With no row yet, for example when the scanner broadcast has not been
                            // processed, a row pointing at the file is inserted, but only if the
                            // copy is really on disk.
                            if (photo.exists()) {
                                ContentValues values = new ContentValues();

                                values.put(MediaStore.Images.ImageColumns.DATA, photoPath);
                                uriPhoto = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uriPhoto != null) {
                            // ACTION_ATTACH_DATA lets the user choose which app should use the
                            // image, such as a wallpaper or contact-photo handler. The grant flags
                            // give that app access to the content URI.
                            Intent sharingIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                            sharingIntent.setDataAndType(uriPhoto, "image/*");
                            sharingIntent.putExtra("mimeType", "image/*");
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(sharingIntent, getString(R.string.set_as_chooser_title));

                            // NEW_TASK starts the chooser in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // With no app able to take the image, WallpaperFallback is tried
                                // first; failing that, the asset is set directly as on older
                                // devices.
                                if (WallpaperFallback.isAvailable()) {
                                    WallpaperFallback.show(this);
                                } else {
                                    try {
                                        if (file != "") {
                                            try {
                                                // The flag is raised before setStream so that the
                                                // wallpaper-changed broadcast that follows is
                                                // recognized and answered with a success toast.
                                                wallpaperPending = true;

                                                InputStream stream = getResources().getAssets().open(file);

                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                // Cleared on failure so that a later, unrelated
                                                // wallpaper change does not show a success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                        // Ignore
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                final String file = photoPath(photoIndex);

                if (file != "") {
                    try {
                        // Same direct path as the fallback above: the flag is raised first and the
                        // asset stream is closed whether or not setStream succeeds.
                        wallpaperPending = true;

                        InputStream stream = getResources().getAssets().open(file);

                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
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
    public void onPhotoClick(int detailIndex) {
        // The detail activity is looked up by name at runtime; if that class cannot be loaded, the
        // tap does nothing.
        try {
            final Class<?> detailClass = Class.forName("com.tortavex.best.anime.wallpaperhd.Gallery126365_Content");
            final Intent contentIntent = new Intent(Gallery126365.this, detailClass);

            // CLEAR_TOP brings an existing detail activity to the front instead of stacking
            // another copy.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the tapped position from the "index_position" extra.
            contentIntent.putExtra("index_position", detailIndex);
            ContentNavigator.navigate(Gallery126365.this, contentIntent);
        } catch (ClassNotFoundException e) {
            // Ignore
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Title reported to analytics; it uses the same string resource as the toolbar title set
        // in onCreate.
        return getString(R.string.Gallery126365_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of the parent screens, read from a shared string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
    @Override
    protected boolean isParentReachable() {
        // Reachability of the parent is decided by the shared ParentChecker for the "material"
        // style.
        return parentChecker.isReachable(this, "material");
    }
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position and the group id carries the action, as set in
        // ThumbnailHolder.onCreateContextMenu. A NO_POSITION item goes to super.
        final int position = item.getItemId();

        if (position != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                // Set as wallpaper
                case 1:
                    if (wallpaperEnabled) {
                        // Code and position are stored before the permission check because the
                        // dialog listener and onRequestPermissionsResult run later and read them
                        // from these fields.
                        pendingRequestCode = WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE;
                        selectedPosition = position;

                        if (ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // A rationale is shown when the user has denied the permission before.
                            // Only OK triggers the request; Cancel leaves the action dropped.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery126365.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        pendingRequestCode);
                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create()
                                        .show();

                                return true;
                            } else {
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);

                                return true;
                            }
                        } else {
                            // Permission already granted, so the wallpaper is set immediately
                            // without going through the result callback.
                            setAsWallpaper(selectedPosition);
                        }
                    }

                    return true;
                // Group 2 is consumed without action; ThumbnailHolder adds no items to it.
                case 2:
                    return true;
                // Share
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent;

                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);

                            // The MIME type is always image/jpeg, whatever the file's extension.
                            shareIntent.setType("image/jpeg");

                            final String filePath = photoPath(position);

                            // Sharing needs no export: the asset path is appended to a content URI
                            // under the app's FileAssetProvider authority, and that provider
                            // serves the file to the receiving app.
                            if (filePath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.tortavex.best.anime.wallpaperhd.provider.FileAssetProvider/" + filePath));
                            } else {
                                shareIntent = null;
                            }
                        } else {
                            shareIntent = null;
                        }

                        if (shareIntent != null) {
                            Intent chooserIntent = Intent.createChooser(shareIntent,
                                    getString(R.string.share_using));

                            startActivity(chooserIntent);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wallpaper-changed broadcasts drive the success toast in WallpaperChangeReceiver.
        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        // The setting is loaded only if no position was set before onCreate.
        if (savedPosition == RecyclerView.NO_POSITION) {
            savedPosition = AppSettings.getSavedPosition(this);
        }

        setToolbarTitle(R.string.Gallery126365_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Aims for about three columns on the shorter side. Worked example for 1000x1800:
            // min(333, 600) = 333 and 1000 / 333 = 3 columns.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;

            // Rounds the count up when the width does not divide evenly. In the example, 3 < 1000
            // / 333.0 = 3.003, so there are 4 columns, and then 1000 / 4 = 250 px per column. At
            // 1080x1920 the division is exact: 3 columns of 360 px.
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount++;
            }

            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The final column width becomes the square thumbnail size, and this activity receives
            // the taps.
            adapter = new GalleryAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // Spacing is added only for the grid layout; the list layout gets none.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // Fills the contentAdLayout view from the layout set in setContentView.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content ad again after the base class's delayed-load step.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; the receiver is tied to this activity's lifetime.
        unregisterReceiver(wallpaperChangeReceiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                // Only the first result is checked, since one permission was requested. On denial
                // nothing happens and no message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
            break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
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

    @Override
    protected void setContentView() {
        // This layout supplies the R.id.recycler and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }



    /**
     * Binds grid cells to thumbnail assets listed in the photo_index_files array; one item per
     * entry, so an empty array gives an empty grid. Images come from CaptionSettings.loadDrawable,
     * with an ImageLoadTask for images it cannot return right away.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        // Resources
        Resources resources;
        String[] photoFiles;
        int photoIndexArrayId = R.array.Gallery126365_photo_index_files;

        private final LayoutInflater inflater;
        private CaptionSettings imageLoader = null;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public GalleryAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);

            imageLoader = CaptionSettings.getInstance(context);

            resources = context.getResources();

            photoFiles = resources.getStringArray(photoIndexArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final ThumbnailHolder holder = (ThumbnailHolder) viewHolder;

            if (holder != null && holder.thumbnail != null) {
                // Thumbnail paths use the same asset folder as the full-size photos but come from
                // the thumbnail array.
                final String photoPath = "Gallery126365/gallery_737337_622955_126365/" + photoFiles[position];
                final ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, photoPath);

                // The view is tagged with the path before loading. If loadDrawable returns a
                // drawable at once, it is shown and the tag cleared; otherwise the tag still holds
                // the path while imageLoadTask finishes the load.
                holder.thumbnail.setTag(photoPath);

                BitmapDrawable drawable = imageLoader.loadDrawable(photoPath, imageLoadTask);

                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            // Each holder receives the square size and the click listener given to the adapter.
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View view, int thumbnailSize, PhotoClickListener itemClickListener) {
                super(view);

                clickListener = itemClickListener;

                view.setOnClickListener(this);

                // The long-press menu is attached only when at least one of its two actions is
                // enabled; otherwise a long press opens nothing.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a square cell of thumbnailSize by thumbnailSize pixels.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // Can be RecyclerView.NO_POSITION (-1) while a layout is pending. onPhotoClick
                    // passes it on unchanged.
                    clickListener.onPhotoClick(getAdapterPosition());
                }
            }
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position is read when the menu opens and carried in each item's id, so
                // onContextItemSelected acts on the cell that was long-pressed.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    // Group 1 means wallpaper and group 3 means share; onContextItemSelected
                    // switches on these same numbers.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * An inner, non-static class so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper-changed broadcast received while the flag is set counts as success.
            // Clearing the flag shows the toast only once per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
