package com.tortavex.best.anime.wallpaperhd;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortavex.best.anime.wallpaperhd.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Content Activity that displays a series of Photo images to the user.
 *
 * The images are shown one at a time within a swipeable ViewPager control.
 */
public class Gallery126366_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  private static ParentChecker parentChecker = new ParentChecker();
  int lastPosition = -1;
  private boolean restorePosition = true;
  private boolean wallpaperEnabled = !AppFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  private boolean captionsDefault = true;
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  private boolean wallpaperPending = false;
  private boolean captionsVisible = captionsDefault;
  private CaptionSettings captionSettings = null;
  private int permissionRequestCode;
  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;

  /**
   * Copies the photo asset at this position to the public Pictures folder, has the copy media
   * scanned and returns its file Uri.
   */
  private Uri saveWallpaperFile(int position, boolean isWallpaperRequest) {
    // An empty path means the position has no photo, and nothing is copied.
    String target = getPhotoAssetPath(position);
    if (target != "") {
      Uri asset = Uri.parse(target);
      if (asset != null) {
        File file = null;
        String filename = asset.getLastPathSegment();
        String extension = filename.substring(filename.lastIndexOf("."));
        // For a wallpaper request, only the extension of the asset name is kept. For example,
        // "a.png" is saved as "wallpaper.png", or as a numbered variant if that name is taken.
        if (isWallpaperRequest) {
          if (filename == null || "".equals(filename)) {
            filename = "wallpaper";
            extension = ".jpg";
          } else {
            extension = filename.substring(filename.lastIndexOf("."));
            filename = "wallpaper";
          }
        } else {
          if (filename == null || "".equals(filename)) {
            filename = "image";
            extension = ".jpg";
          }
        }
        File picsDir;
        // getExternalStoragePublicDirectory exists only from API 8, so older devices build the
        // same Pictures path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picsDir =
              new File(
                  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Anime Wallpaper Offline");
        } else {
          picsDir =
              new File(
                  Environment.getExternalStorageDirectory()
                      + File.separator
                      + "Pictures"
                      + File.separator
                      + "Anime Wallpaper Offline");
        }
        // The app's folder under Pictures is created on first use, and the copy below needs it to
        // exist.
        if (!picsDir.exists()) {
          picsDir.mkdirs();
        }
        String path = picsDir.getAbsolutePath();
        String fileUri = null;
        if (path != null) {
          fileUri = uniqueFileUri(path, filename, extension);
        }
        Uri copyUri = null;
        if (fileUri != null) {
          copyUri = Uri.parse(fileUri);
          if (copyUri != null) {
            file = new File(copyUri.getPath());
          }
        }
        // On an IOException from opening or copying, the partial file is removed and the user is
        // told; the Uri is returned either way.
        if (file != null) {
          try {
            copyAssetFile(getResources().getAssets().openFd(target), file);
            // Media scan the file so that it is available to the media chooser Activity.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyUri));
          } catch (IOException ex) {
            ex.printStackTrace();
            file.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
        return copyUri;
      }
    }
    return null;
  }

  /** Provide a unique file name for this path by appending a number if required. */
  private static String uniqueFileUri(String root, String basename, String extension) {
    String name = basename + extension;
    File thisFile = new File(root, name);
    int modifier = 0;
    while (thisFile.exists()) {
      modifier++;
      name = basename + modifier + extension;
      thisFile = new File(root, name);
    }
    return "file://" + root + File.separator + name;
  }

  /**
   * Verifies that the {@link android.Manifest.permission#WRITE_EXTERNAL_STORAGE} permission has been granted and requests
   * it if not, showing a rationale dialog first where one should be shown.  If the permission is granted
   * {@link #setAsWallpaper} will be called.
   */
  private void ensureStoragePermission() {
    // Must match the code checked in onRequestPermissionsResult, which resumes setAsWallpaper
    // after a grant.
    permissionRequestCode = 2;
    // Check if the permission has been granted...
    int permissionState = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (permissionState != PackageManager.PERMISSION_GRANTED) {
      // PERMISSION DENIED - Request the permission.

      if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

        // The user has denied the permission before, so explain why it is needed first.

        final String storageRationale = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener confirmAction = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The same listener serves both dialog buttons, and only the positive one triggers the
            // system request.
            switch (which) {
              case DialogInterface.BUTTON_POSITIVE:
                // Display system permission dialog.
                ActivityCompat.requestPermissions(Gallery126366_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                break;
            }
          }
        };

        // Build an alert dialog and show it.
        (new android.support.v7.app.AlertDialog.Builder(this)).setMessage(storageRationale).setPositiveButton(android.R.string.ok, confirmAction).setNegativeButton(android.R.string.cancel, confirmAction).create().show();

      } else {
        // The user has either not been asked or has clicked "Request never again".  This dialog
        // will show the system permission request dialog if this is the first time, or no UI
        // if it is not.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
      }
    } else {
      // The permission has already been granted.
      setAsWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Shows or hides the caption of the fragment for this position, obtained from the adapter.
   */
  private void updateFragmentState(
      int position, boolean captionsVisible, boolean instantChange) {
    // Out-of-range positions are ignored, so callers may pass position + 1 on the last page.
    if (position >= 0 && position < pagerAdapter.getCount()) {
      // The adapter's instantiateItem also records the fragment in fragmentCache.
      PhotoViewerFragment fragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (fragment != null) {
        fragment.setCaptionsVisible(captionsVisible, instantChange);
      }
    }
  }

  /** Shared code to convert an asset to a file. */
  private static void copyAssetFile(AssetFileDescriptor source, File dest)
      throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(source.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(dest));
      // Copies in 8 KB chunks; read returns -1 at the end of the asset.
      byte[] buf = new byte[8192];
      int read = -1;
      while ((read = is.read(buf)) != -1) {
        os.write(buf, 0, read);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
      // Closing the buffered stream also flushes its remaining bytes to the file; without it, the
      // tail of the image would be lost.
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
          throw e;
        }
      }
    }
  }

  /**
   * Returns null when sharing is off or the position has no photo; otherwise returns a chooser
   * wrapping the send intent.
   */
  private Intent createShareIntent(int currentPosition) {
    Intent shareIntent = null;
    if (shareEnabled) {
      Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("image/jpeg");
      String target = getPhotoAssetPath(currentPosition);
      if ("" != target) {
        // The asset path is appended to the FileAssetProvider authority, so receiving apps read
        // the photo through the provider rather than from a file.
        Uri asset =
            Uri.parse("content://com.tortavex.best.anime.wallpaperhd.provider.FileAssetProvider/" + target);
        i.putExtra(Intent.EXTRA_STREAM, asset);
        shareIntent = i;
      }
    }
    if (shareIntent != null) {
      shareIntent =
          Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
    return shareIntent;
  }

  /**
   * Simple helper that returns the asset path of the Photo at this position, or an empty string.
   */
  private String getPhotoAssetPath(int currentPosition) {
    String filename = "";
    String[] photo_files =
        getResources().getStringArray(R.array.Gallery126366_photo_files);
    // Example: entry "a.jpg" gives "Gallery126366/gallery_737337_622955_126366/a.jpg".
    // PhotoPagerAdapter.getItem builds the same path, and the two must stay in step.
    if (currentPosition >= 0
        && currentPosition < photo_files.length
        && photo_files[currentPosition] != "") {
      filename = "Gallery126366/gallery_737337_622955_126366/" + photo_files[currentPosition];
    }
    return filename;
  }

  /**
   * Sets the photo at this position as the device wallpaper.
   *
   * On old devices the asset is set directly.  Otherwise the photo is first copied to the external
   * storage and offered to a "Set as" chooser; if no chooser is available the asset is set
   * directly.
   */
  private void setAsWallpaper(int currentPosition) {
    if (!wallpaperEnabled) {
      return;
    }
    // Before API 9, unless the fallback prefers a chooser, the asset is streamed straight to
    // WallpaperManager without copying.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.isChooserPreferred()) {
      String filename = getPhotoAssetPath(currentPosition);
      if (filename != "") {
        try {
          // Set before setStream so that the ACTION_WALLPAPER_CHANGED broadcast, when it arrives,
          // shows the success toast. It is reset on failure so that a later change does not show
          // it.
          wallpaperPending = true;
          InputStream wallpaperAsset =
              getResources().getAssets().open(filename);
          try {
            WallpaperManager.getInstance(this).setStream(wallpaperAsset);
          } finally {
            wallpaperAsset.close();
          }
          getActivityTitleForAnalytics();
        } catch (IOException ex) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
      return;
    }
    if (wallpaperEnabled) {
      String filename = getPhotoAssetPath(currentPosition);
      if ("" == filename) {
        return;
      }
      // wallpaperEnabled is true here, so the copy is named "wallpaper" plus the asset's
      // extension.
      Uri copiedFile = saveWallpaperFile(currentPosition, wallpaperEnabled);
      File wallpaperFile = new File(copiedFile.getPath());
      String absolutePath = wallpaperFile.getAbsolutePath();
      ContentResolver contentResolver = getContentResolver();
      // Looks up the MediaStore row for the copied file by its path, because the chooser is given
      // a content Uri rather than a file Uri.
      Cursor cursor =
          contentResolver.query(
              android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
              new String[]{android.provider.MediaStore.Images.Media._ID},
              android.provider.MediaStore.Images.Media.DATA + "=? ",
              new String[]{absolutePath},
              null);
      Uri imageContentUri = null;
      if (cursor != null && cursor.moveToFirst()) {
        int id =
            cursor.getInt(
                cursor.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));
        imageContentUri = Uri.withAppendedPath(
            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else if (wallpaperFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(android.provider.MediaStore.Images.Media.DATA, absolutePath);
        imageContentUri =
            contentResolver.insert(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      }
      if (cursor != null) {
        cursor.close();
      }
      if (imageContentUri != null) {
        Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
        i.setDataAndType(imageContentUri, "image/*");
        i.putExtra("mimeType", "image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooserIntent =
            Intent.createChooser(i, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivityTitleForAnalytics();
        try {
          startActivity(chooserIntent);
          return;
        } catch (ActivityNotFoundException e) {
          if (WallpaperFallback.isAvailable()) {
            WallpaperFallback.show(this);
          } else
            try {
              if (filename != "") {
                try {
                  wallpaperPending = true;
                  InputStream wallpaperAsset =
                      getResources().getAssets().open(filename);
                  try {
                    WallpaperManager.getInstance(this).setStream(wallpaperAsset);
                  } finally {
                    wallpaperAsset.close();
                  }
                  getActivityTitleForAnalytics();
                } catch (IOException ex) {
                  wallpaperPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            } catch (NullPointerException e2) {
              // Ignored; the wallpaper is simply not set.
            }
        }
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int newState) {}

  /**
   * Applies the current caption state to this position and the next one; updateFragmentState
   * ignores position + 1 past the last page.
   */
  @Override
  public final void onPageScrolled(
      int position, float offset, int offsetPixels) {
    updateFragmentState(position, captionsVisible, false);
    updateFragmentState(position + 1, captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int newPosition) {
    pager.pendingState = null;
    updateFragmentState(newPosition, captionsVisible, false);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery126366_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  /**
   * Uses the pinned variant of the unpinned detail styles.
   */
  @Override
  protected int getDetailOverridesResId() {
    // Unpinned detail styles are swapped for their pinned variants; any other style is returned
    // unchanged.
    int styleResId = super.getDetailOverridesResId();
    if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
      styleResId = R.style.DetailOverrides_PinnedNoImage;
    }
    return styleResId;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  /** Class names for parent and sibling Activities. */
  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /** Returns true if this is currently set to be treated as a Details Activity. */
  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  /**
   * Determines whether the parent Activity can be reached for the "material" theme.
   */
  @Override
  protected boolean isParentReachable() {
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
    int currentPosition = pager.getCurrentItem();
    boolean selected = true;
    // Group ids 1 and 3 match the items added in onCreateContextMenu. Group 2 has no item and is
    // consumed without action.
    if (currentPosition != -1) {
      switch (item.getGroupId()) {
        case 1:
          // Set as Wallpaper.
          if (wallpaperEnabled) {
            ensureStoragePermission();
          }
          break;
        case 2:
          break;
        case 3:
          // Share
          if (shareEnabled) {
            Intent shareIntent = createShareIntent(currentPosition);
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
    } else {
      selected = super.onContextItemSelected(item);
    }
    return selected;
  }

  /** Create the PhotoPagerAdapter and add it to the ViewPager control. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery126366_activity_title);
    // Uses the same key and default (true) as onRestoreInstanceState and onSaveInstanceState.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsDefault;
    }
    captionSettings = CaptionSettings.getInstance(this);
    IntentFilter filter =
        new IntentFilter(android.content.Intent.ACTION_WALLPAPER_CHANGED);
    // Registered here and unregistered in onDestroy; the two calls must stay paired.
    registerReceiver(wallpaperChangeReceiver, filter);
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // 16 dp converted to pixels, for example 32 px at a density of 2.0.
    pager.setPageMargin(
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16.0f,
                getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    // An "index_position" extra of -1, or none at all, leaves the pager on its first page. The
    // jump is made without animation.
    if (restorePosition) {
      Bundle extras = getIntent().getExtras();
      int position = -1;
      if (extras != null) {
        position = extras.getInt("index_position", -1);
      }
      if (position != -1) {
        pager.setCurrentItem(position, false);
      }
    }
    AdLoader.loadAd(
        this,
        findViewById(R.id.contentAdLayout),
        AdPlacement.CONTENT);
  }

  @Override
  public void onCreateContextMenu(
      ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  /**
   * Optionally configure OptionsMenu depending on whether sharing and wallpaper setting are both
   * currently enabled.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
      // The captions item is offered only when captions are on by default.
      if (!captionsDefault) {
        menu.removeItem(R.id.captions);
      }
      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    if (shareEnabled) {
      // The share item is added in code rather than inflated, and is always shown as an action.
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null) {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareItem != null) {
          shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdLoader.loadAd(
        this,
        findViewById(R.id.contentAdLayout),
        AdPlacement.CONTENT);
  }

  /** Removes the previously added WallpaperChange Broadcast receiver. */
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the registerReceiver call in onCreate.
    unregisterReceiver(wallpaperChangeReceiver);
  }

  /**
   * This is the start point for handling the clicking of the Option Menu items.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper:
        ensureStoragePermission();
        break;
      case R.id.captions:
        // Toggles the flag, then applies it at once to the current page and to every other cached
        // page.
        captionsVisible ^= true;
        int currentPosition = pager.getCurrentItem();
        updateFragmentState(currentPosition, captionsVisible, true);
        // Pages whose weak reference has been cleared are skipped. They pick up captionsVisible
        // when getItem recreates them.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          Fragment f = null;
          WeakReference<Fragment> fRef = pagerAdapter.fragmentCache.get(i);
          if (fRef != null) {
            f = fRef.get();
          }
          PhotoViewerFragment photoFragment = (PhotoViewerFragment) f;
          if (i != currentPosition && photoFragment != null) {
            photoFragment.setCaptionsVisible(captionsVisible, false);
          }
        }
        break;
      case R.id.share:
        startActivity(createShareIntent(pager.getCurrentItem()));
        break;
      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }
    return handled;
  }

  /** Standard Android lifecycle. */
  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Respond to the user choosing to allow, or to not allow the permission to be granted by checking
   * to see if it is available after the request has been made.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      String[] permissions,
      int[] grantResults) {
    // Code 2 is the one set by ensureStoragePermission; other codes go to the superclass.
    if (requestCode != 2) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      // An empty result array, as from a cancelled request, leaves the wallpaper unset.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // The permission granted - perform the task the permission allows.
        setAsWallpaper(pager.getCurrentItem());
      }
    }
  }

  /**
   * Restore an instance of this Activity to a previous state by restoring its caption status.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  /** Standard Android lifecycle. */
  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Capture information related to an instance of this Activity as it may possibly need to be
   * restored.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      outState.putBoolean("CaptionState", captionsVisible);
    }
  }

  /** Standard Android lifecycle. */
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
    setContentView(R.layout.photo_main);
  }

  /**
   * Handles a broadcast intent to indicate that the device wallpaper has been set.
   */
  private final class WallpaperChangeReceiver extends android.content.BroadcastReceiver {

    private WallpaperChangeReceiver() {}

    @Override
    public final void onReceive(Context context, Intent intent) {
      // Only a change this Activity started sets wallpaperPending, so wallpaper changes made
      // elsewhere show no toast.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * The pager adapter, which provides the photo fragments to the view pager widget and keeps weak
   * references to the fragments it has instantiated.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position. Entries hold weak references, so a fragment may be gone even when
     * its key is present.
     */
    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The reference is cleared but the key stays; instantiateItem replaces it if the page comes
      // back.
      WeakReference<Fragment> fRef = fragmentCache.get(position);
      if (fRef != null) {
        fRef.clear();
      }
    }

    @Override
    public final int getCount() {
      // Reads the resource array on each call, so the page count always follows the number of
      // photo files.
      return getResources()
          .getStringArray(R.array.Gallery126366_photo_files)
          .length;
    }

    @Override
    public final Fragment getItem(int position) {
      Fragment fragment = null;
      Resources res = getResources();
      if (res != null) {
        // Titles and captions are indexed by the same position, so both arrays need at least as
        // many entries as files.
        String[] files = res.getStringArray(R.array.Gallery126366_photo_files);
        String[] titles = res.getStringArray(R.array.Gallery126366_photo_titles);
        String[] captions = res.getStringArray(R.array.Gallery126366_photo_captions);
        if (files != null && titles != null && captions != null) {
          String source =
              "Gallery126366/gallery_737337_622955_126366/" + files[position];
          fragment =
              PhotoViewerFragment.newInstance(
                  source, titles[position], captions[position], captionsVisible, captionSettings);
        }
      }
      return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object o = super.instantiateItem(container, position);
      if (o != null) {
        PhotoViewerFragment f = (PhotoViewerFragment) o;
        // Any older reference for this position is cleared before being replaced by the current
        // fragment.
        WeakReference<Fragment> fRef = fragmentCache.get(position);
        if (fRef != null) {
          fRef.clear();
        }
        fragmentCache.put(position, new WeakReference<Fragment>(f));
      }
      return o;
    }
  }
}
