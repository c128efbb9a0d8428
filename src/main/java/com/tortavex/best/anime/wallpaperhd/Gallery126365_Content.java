/*
 * Shows one gallery's photos as swipeable full-screen pages and lets the user toggle captions,
 * share the current photo or set it as wallpaper. Photo file names come from a string-array
 * resource and are resolved under a fixed asset folder. The pager adapter builds one fragment per
 * entry and keeps weak references to them, so caption changes can reach pages that are still
 * alive. Caption visibility is a single activity flag; it is saved and restored across recreation
 * and pushed to fragments on scroll, selection and toggle. Wallpaper requests go through a storage
 * permission check, then either stream the asset straight to WallpaperManager or export it to
 * public Pictures and hand it to a chooser, and a broadcast receiver reports success.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * Also acts as its own pager listener: onCreate registers it, so onPageScrolled and onPageSelected
 * keep each page's captions in step with captionsVisible.
 */
public class Gallery126365_Content extends AndromoActivity
implements ViewPager.OnPageChangeListener
{
	/**
	 * Whether the position of the photo to show first is taken from the hosting Intent.
	 */
	private boolean useIntentIndex = true;	// true: Use index passed by host activity

	int pendingIndex = -1;
	
	/**
	 * Whether the wallpaper feature is enabled.
	 */
	private boolean wallpaperEnabled = ! AppFlags.isWallpaperDisabled();
	
	/**
	 * Whether the share feature is enabled.
	 */
	private boolean shareEnabled = true;
	
	/**
	 * Whether captions should be shown on start.
	 */
	private boolean captionsDefault = true;
	/** Tracks whether WallpaperManager is currently trying to set a wallpaper image as a result of user request on this activity. */
	private boolean wallpaperPending = false;
	/** Whether captions are currently shown. */
	private boolean captionsVisible = captionsDefault;
	
	/** WRITE_EXTERNAL_STORAGE argument to match the storage permission request with the result. */
	private int storagePermissionRequest;
	
	/**
	 * Settings handed to every photo fragment.
	 */
	private CaptionSettings captionSettings = null;
	
    @Override
	protected void setContentView()
	{
	    setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts, so this screen always
	 * uses a pinned variant. For example, UnpinnedNoImage becomes PinnedNoImage. Any other style
	 * is returned unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int defOverride = super.getDetailOverridesResId(); 
		if ( defOverride == R.style.DetailOverrides_UnpinnedNoImage )
			return R.style.DetailOverrides_PinnedNoImage;
		if ( defOverride == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		return defOverride;
	}
	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

    @Override
    protected String getActivityTitleForAnalytics() {
    	return getString(R.string.Gallery126365_activity_title);
    }
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
	
	PhotoPagerAdapter adapter;
	PhotoViewPager pager;

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	/**
	 * Inflates the fixed menu, then removes captions when captionsDefault is false and
	 * set-as-wallpaper when wallpapers are disabled. The share item is added in code as always
	 * shown with an icon, so its presence depends only on shareEnabled.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        
        if ( menu != null )
        {
            if ( captionsDefault == false )
            {
	            menu.removeItem(R.id.captions);
            }
            if ( wallpaperEnabled == false )
            {
            	menu.removeItem(R.id.set_as_wallpaper);            	
            }

        }
        
        if ( shareEnabled )
        {
        	MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if ( item != null )
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }        	
        }
        
        return super.onCreateOptionsMenu(menu);
    }
	
	
	/**
	 * Creates page fragments from three parallel string arrays. It records each instantiated
	 * fragment by position so the captions toggle can reach pages that are not current.
	 */
	public final class PhotoPagerAdapter
	extends FragmentStatePagerAdapter
	{
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount()
		{            
			// The page count is the length of the file-name array, so the title and caption arrays
			// must have at least as many entries or getItem would index past their ends.
			return getResources().getStringArray(R.array.Gallery126365_photo_files).length;
		}
		
		@Override
		public Fragment getItem(int position)
		{
			final Resources resources = getResources();
			
			if ( resources != null )
			{
				final String[] photoFiles = resources.getStringArray(R.array.Gallery126365_photo_files);
				final String[] photoTitles = resources.getStringArray(R.array.Gallery126365_photo_titles);
				final String[] photoCaptions = resources.getStringArray(R.array.Gallery126365_photo_captions);
				
				if ( photoFiles != null && photoTitles != null && photoCaptions != null )
				{
					// Uses the same asset folder prefix as getPhotoPath; the two must stay
					// identical, or the displayed photo and the shared or wallpaper photo would
					// diverge.
					return PhotoViewerFragment.newInstance(
							"Gallery126365/gallery_737337_622955_126365/" + photoFiles[position],
							photoTitles[position], photoCaptions[position], captionsVisible, captionSettings);
				}
			}
			
			return null;
		}
		
		/* Forgets fragments */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			
		    // Clears the referent but leaves the map entry, so a destroyed position reads as a
		    // null fragment and is skipped by the captions loop.
		    WeakReference<Fragment> ref = fragmentRefs.get(position);
		    if ( ref != null )
		    {
		    	ref.clear();
		    }
		}
	    
	    @Override
	    public final Object instantiateItem(ViewGroup container, int position) {
	        Object o = super.instantiateItem(container, position);
	        
	        if ( o != null )
	        {
		        final PhotoViewerFragment f = (PhotoViewerFragment)o;
		        
		        WeakReference<Fragment> ref = fragmentRefs.get(position);
		        if ( ref != null )
		        {
		        	ref.clear();
		        }
		        
		        // Any older reference for this position is cleared first, so the map holds at most
		        // one live fragment per position.
		        fragmentRefs.put(position, new WeakReference<Fragment>(f));
	        }
	        
	        return o;
	    }
	    
	    /**
	     * Keyed by page position; weak references let the fragment manager free pages that
	     * FragmentStatePagerAdapter has destroyed.
	     */
	    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
	}
	
	/**
	 * Shows the success toast only while wallpaperPending is set, so wallpaper changes made
	 * outside this screen produce no message, and at most one toast appears per request.
	 */
	private final class WallpaperChangedReceiver
	extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if ( wallpaperPending )
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	private final WallpaperChangedReceiver wallpaperReceiver = new WallpaperChangedReceiver(); 

	
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state); 
        
        setToolbarTitle(R.string.Gallery126365_activity_title);
        
        if ( state != null )
        {
        	// Uses the same "CaptionState" key that onSaveInstanceState writes; if the key is
        	// missing, captions default to shown.
        	captionsVisible = state.getBoolean("CaptionState", true);
        }
        else
        {
        	captionsVisible = captionsDefault;
        }
        
        captionSettings = CaptionSettings.getInstance(this);
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so there is one registration for the
        // activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);
		
		adapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		pager = findViewById(R.id.pager);
		// Converts a 16 dp gap between pages into pixels; at a display density of 2.0 this gives
		// 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
		pager.setAdapter(adapter);
		
		pager.setOnPageChangeListener(this);
		
		if ( useIntentIndex )
		{
        	final Bundle extras = getIntent().getExtras();
	    	int userPosition;
	    	
	    	if ( extras != null )
	    	{
	    		// A missing extra gives -1, which leaves the pager on its first page.
	    		userPosition = extras.getInt("index_position", -1);
	    	}
	    	else
	    	{
	    		userPosition = -1;
	    	}
	    	
			if ( userPosition != -1 )
			{
				// Passing false jumps without the scroll animation, so the chosen photo appears
				// directly.
				pager.setCurrentItem(userPosition, false);
			}    		
		}
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }
    
    /**
     * Group ids carry the action, not item ids: 1 is wallpaper and 3 is share, which
     * onContextItemSelected switches on. Every item uses item id 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if ( wallpaperEnabled )
        {
        	menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if ( shareEnabled )
        {
        	menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        if ( state != null )
        {
        	// Reads the flag before delegating, so it already holds the saved value while the
        	// superclass restores view state.
        	captionsVisible = state.getBoolean("CaptionState", true);
        }
        
        super.onRestoreInstanceState(state);
    }
    
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        
        if ( state != null )
        {
        	// Written after super so the activity's own key sits alongside the superclass state in
        	// the same bundle.
        	state.putBoolean("CaptionState", captionsVisible);
        }
    }
	
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch ( requestCode )
		{
		// The value 2 is what checkPermissionThenSetWallpaper stores in storagePermissionRequest;
		// other codes go to the superclass.
		case 2:
		{
			// If request is cancelled, the result arrays are empty.
			if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			{
				// Restart the operation
				applyAsWallpaper(pager.getCurrentItem());
			}
			break;
		}
		default:
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}
	
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		final int i = pager.getCurrentItem();
		if ( i == -1 )
		{
			return super.onContextItemSelected(item);
		}

		// Wallpaper goes through the permission check, which acts on the pager's current page
		// rather than on i. Group 2 is consumed without action. Share builds its intent only when
		// sharing is enabled and launches it only if it is non-null.
		switch ( item.getGroupId() )
		{
		case 1:
		 {
			if ( wallpaperEnabled )
			{
				checkPermissionThenSetWallpaper();
			}
			
			return true;
		 }
		case 2:
		 {
			return true;
		 }
		case 3:
		 {
			final Intent shareIntent = shareEnabled ? createShareIntent(i) : null;
			if ( shareIntent != null ) startActivity(shareIntent);
	        return true;
		 }
		default:
		{
			return super.onContextItemSelected(item);
		}
		}
	}
	
    /** When wallpapers are enabled, let user choose as wallpaper the currently represented gallery entry. */
	private void applyAsWallpaper(int i)
	{
		// Before Gingerbread, unless the fallback prefers a chooser, the asset is streamed
		// straight into WallpaperManager. No export and no storage write is involved on this path.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperFallback.isChooserPreferred() )
		{	
			if ( wallpaperEnabled )
			{
				final String photoPath = getPhotoPath(i);
			
				if ( photoPath != "" )
				{
					try
					{
						// Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast triggered
						// by this call finds it true and shows the success toast.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photoPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(is);
						}
						finally
						{
							is.close();
						}
						
						getActivityTitleForAnalytics();
					}
					catch ( IOException e )
					{
						// Reset on failure so a later, unrelated wallpaper change does not show a
						// success toast.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		else
		{
			if ( wallpaperEnabled )
			{
				final String photoPath = getPhotoPath(i);
		
				if ( photoPath != "" )
				{
					// wallpaperEnabled is true inside this branch, so the copy is named wallpaper
					// plus the source extension. The returned file URI is turned back into an
					// absolute path for the MediaStore DATA lookup.
					final Uri photoFileUri = exportPhotoFile(i, wallpaperEnabled);
					final File photoFile = new File(photoFileUri.getPath());
					final String photoFilePath = photoFile.getAbsolutePath();
					{
						// First, get the existing image or add the new image to the storage
						Uri imageUri = null;
						// Reuses a MediaStore row whose DATA column equals the exported path. If
						// none is found, a row is inserted only when the copy exists on disk, so a
						// failed copy leaves imageUri null and nothing is launched.
						Cursor cursor = getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								new String[] { MediaStore.Images.Media._ID }, 
								MediaStore.Images.Media.DATA + "=? ",
								new String[] { photoFilePath }, null);
						
						if (cursor != null && cursor.moveToFirst())
						{
							// Builds a content URI by appending the row id to the external images
							// URI; for example, id 42 gives the images collection URI followed by
							// /42.
							int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (photoFile.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, photoFilePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						
						if (cursor != null)
						{
							cursor.close();
						}
						
						if ( imageUri != null ) // i.e. We successfully managed to get hold of a URI.
						{	
		                    final Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		                    wallpaperIntent.setDataAndType(imageUri, "image/*");
		                    wallpaperIntent.putExtra("mimeType", "image/*");
		                    // The grant flags let whichever app handles ATTACH_DATA open the
		                    // MediaStore URI with the caller's access.
		                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);       
		                    final Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
		                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    
		                    getActivityTitleForAnalytics();
		                    
		                    try
		                    {
		                    	startActivity(chooserIntent);
		                    }
		                    catch ( ActivityNotFoundException e )
		                    {
		                    	// Reached only when no activity handles the chooser.
		                    	// WallpaperFallback is tried first; only if it is unavailable is
		                    	// the asset streamed straight into WallpaperManager, as on the
		                    	// pre-Gingerbread path.
		                    	if ( WallpaperFallback.isAvailable() )
		                    	{
		                    		WallpaperFallback.show(this);
		                    	}
		                    	else
		                    	{
		                    		// No chooser available: set the wallpaper directly
		                    		try
		                    		{
		                    			try
		                    			{
		                    				// Same pending-flag handshake as the direct path, so
		                    				// the receiver can report success and failure leaves
		                    				// no stale flag.
		                    				wallpaperPending = true;
		                    				InputStream is = getResources().getAssets().open(photoPath);
		                    				try
		                    				{
		                    					WallpaperManager.getInstance(this).setStream(is);
		                    				}
		                    				finally
		                    				{
		                    					is.close();
		                    				}
		                    				
		                    				getActivityTitleForAnalytics();
		                    			}
		                    			catch ( IOException e2 )
		                    			{
		                    				wallpaperPending = false;
		                    				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		                    			}
		                    		}
		                    		catch ( NullPointerException e2 )
		                    		{
		                    			// Ignored
		                    		}
		                    	}
		                    	return;
		                    }
							
							return;
						}
					}				
				}
			}
		}
	}
	
	/**
	 * WRITE_EXTERNAL_STORAGE is needed because the chooser path writes the exported copy to public
	 * storage. Without the grant, this either shows an explanation first, when the platform says a
	 * rationale is due, or requests directly. The answer arrives in onRequestPermissionsResult,
	 * which retries with whichever page is current at that moment.
	 */
	private void checkPermissionThenSetWallpaper()
	{
		storagePermissionRequest = 2; // Request code checked in onRequestPermissionsResult
		
		if ( android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
		    // Should we show an explanation?
			if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
			{
				String explanation = getString(R.string.file_save_permission_request);
				
				// Shared by both dialog buttons, but only the positive button re-requests; Cancel
				// just closes the dialog and no wallpaper is set.
				android.content.DialogInterface.OnClickListener rerequest = new android.content.DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery126365_Content.this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									storagePermissionRequest);
							break;
						}
					}
				};
				
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(explanation)
						.setPositiveButton(android.R.string.ok, rerequest)
						.setNegativeButton(android.R.string.cancel, rerequest)
						.create()
						.show();
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						storagePermissionRequest);
			}
		}
		else
		{
			// Permission is already held, so the current page is applied at once with no callback
			// round trip.
			applyAsWallpaper(pager.getCurrentItem());
		}
	}
	

	/**
	 * Refreshes the captions of the page being scrolled and the one after it.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		refreshPhotoFragment(position, captionsVisible, false);
		refreshPhotoFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}
	
	@Override
	public final void onPageSelected(int position)
	{
		pager.pendingState = null;
		
		refreshPhotoFragment(position, captionsVisible, false);
	}
	
	/**
	 * Pushes a caption state to the fragment at one index. Only the captions toggle passes
	 * forceRefresh true; scroll and selection updates pass false.
	 */
	private void refreshPhotoFragment(int index, boolean visible, boolean forceRefresh)
	{
		// The scroll handler passes position + 1, which reaches getCount() on the last page, so
		// out-of-range indexes are dropped here.
		if ( index < 0 || index >= adapter.getCount() )
			return;
		
		// FragmentStatePagerAdapter returns the fragment it already holds for this position or
		// creates one through getItem. The adapter override also records it in fragmentRefs.
		final PhotoViewerFragment f = (PhotoViewerFragment)adapter.instantiateItem(pager, index);
		
		if ( f != null )
		{
			f.setCaptionsVisible(visible, forceRefresh);
		}
	}

	/**
	 * Handles the options menu items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch ( item.getItemId() )
		{
		case R.id.share:
			startActivity(createShareIntent(pager.getCurrentItem()));
			
			return true;
		case R.id.set_as_wallpaper:
			checkPermissionThenSetWallpaper();
			
			return true;
		case R.id.captions:
			// Flips the shared flag first so both the refreshes below and any fragment getItem
			// creates later use the new value.
			captionsVisible = ! captionsVisible;
			
			int currentPageIndex = pager.getCurrentItem();

			// Refresh the visible fragment
			refreshPhotoFragment(currentPageIndex, captionsVisible, true);
			
			// Refresh any other fragments in the pager
			for ( int i = 0 ; i < adapter.getCount() ; i++ )
			{
				// Positions that were never instantiated, or whose fragments were destroyed, have
				// no referent and are skipped. Those pages pick up captionsVisible when getItem
				// recreates them.
				WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
				
				PhotoViewerFragment f = (PhotoViewerFragment)(ref != null ? ref.get() : null);
				if ( i != currentPageIndex )
				{
					if ( f != null )
					{
						f.setCaptionsVisible(captionsVisible, false);
					}
				}
			}
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Copies the page's asset into a public Pictures subfolder under a name that does not collide
	 * and asks the media scanner to index it. It returns the copy's file URI, or null when the
	 * page has no photo path.
	 */
	private Uri exportPhotoFile(int page, boolean forWallpaper)
	{
		final String srcFileRelPath = getPhotoPath(page);
		
		if ( srcFileRelPath == "" )
		{
			return null;
		}
		else
		{
			Uri srcUri = Uri.parse(srcFileRelPath);
			if ( srcUri != null )
			{
				String baseName;
				String fileExt;
				String dirPath;
				
				String fileName = srcUri.getLastPathSegment();
				// Takes everything from the last dot, so "photo.jpg" yields ".jpg".
				fileExt = fileName.substring(fileName.lastIndexOf("."));
				
				if ( forWallpaper )
				{
					if ( fileName != null && ! "".equals(fileName) )
					{
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						// For example, an asset ending in "p.png" becomes base name "wallpaper"
						// with extension ".png", which uniqueFilePath turns into wallpaper.png,
						// wallpaper1.png and so on.
						baseName = "wallpaper";
					}
					else
					{
						fileExt = ".jpg";
						baseName = "wallpaper";
					}
				}
				else if ( fileName != null && ! "".equals(fileName) )
				{
					baseName = fileName;
				}
				else
				{					
					fileExt = ".jpg";
					baseName = "image";
				}
				
				File dirFile;
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				{
					// From API 8 the platform's public Pictures directory is used. Older builds
					// compose the same Pictures subfolder from the storage root by hand.
					dirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Anime Wallpaper Offline");
				}
				else
				{
					dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Anime Wallpaper Offline");
				}
			
				if ( ! dirFile.exists() )
				{
					dirFile.mkdirs();
				}
				
				dirPath = dirFile.getAbsolutePath();
				
				String filePath = null;
				Uri copyUri = null;

				if ( dirPath != null )
				{
					// Appends a counter until the name is free, so earlier exports are never
					// overwritten.
					filePath = uniqueFilePath(dirPath, baseName, fileExt);
				}
				
				if ( filePath != null )
				{
					copyUri = Uri.parse(filePath);
				}
				else
				{
					copyUri = null;
				}
				
				File f = null;
				if ( copyUri != null )
				{
					f = new File(copyUri.getPath());
				}
				else
				{
					f = null;
				}
				
				if ( f != null )
				{
					try
					{
						// AssetManager.openFd only works for assets stored uncompressed in the
						// package. On an IOException the partial file is removed and the user is
						// told; copyUri is still returned, and the caller's exists() check stops
						// there.
						copyAssetToFile(getResources().getAssets().openFd(srcFileRelPath),
									 f);
						
						// Let the media scanner pick up the new file
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, copyUri));
					}
					catch ( IOException e )
					{
						e.printStackTrace();
						f.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				// On a copy failure the catch above has already deleted the partial file and shown
				// a toast.
				return copyUri;
			}
			else
			{
				return null;
			}
		}		
	}
	
	/** Gives a unique file path based on given details. A number is appended to the file name if the specified file name is taken. */
	private static String uniqueFilePath(String dirPath, String fileName, String fileExt) {
		// Tries the bare name first, then appends 1, 2 and so on; with wallpaper.jpg and
		// wallpaper1.jpg present, this returns wallpaper2.jpg.
		int fileNo = 0;
		String r;
		
		r = fileName + fileExt;
		File f = new File(dirPath, r);
		while ( f.exists() )
		{
			fileNo++;
			r = fileName + fileNo + fileExt;
			f = new File(dirPath, r);
		}
		
		return "file://" + dirPath + File.separator + r;
	}
	
	/**
	 * Streams the asset into dst in 8 KiB chunks. Errors are logged and rethrown so
	 * exportPhotoFile can delete the partial file and tell the user.
	 */
	private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException 
	{
        InputStream in = null;
        OutputStream out = null;
        try 
        {
          in = new BufferedInputStream(src.createInputStream());
          out = new BufferedOutputStream(new FileOutputStream(dst));

          byte[] buffer = new byte[8192];
          // read returns -1 at end of stream; writing only len bytes keeps a short final chunk
          // from copying stale buffer contents.
          for (int len; (len = in.read(buffer)) != -1;) 
          {
              out.write(buffer, 0, len);
          }
        }
        catch ( IOException e )
        {
        	e.printStackTrace();
        	throw e;
        }
        finally 
        {
          try 
          {
            if ( in != null ) in.close();
            // Closing the buffered output flushes its last partial buffer; without this close, the
            // file's tail would never reach disk.
            if ( out != null ) out.close();
          } 
          catch ( IOException e ) 
          {
            e.printStackTrace();
            throw e;
          }
        }
	}
	
	/**
	 * Returns a chooser wrapping an ACTION_SEND with a JPEG stream. It returns null when sharing
	 * is disabled or the page has no photo path.
	 */
	private Intent createShareIntent(int page)
	{
		Intent shareIntent = null;
		
		if ( shareEnabled )
		{
			if ( shareEnabled )
			{
				shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("image/jpeg");
		        final String photoPath = getPhotoPath(page);
		        if ( photoPath != "" )
		        {
		        	// The stream is a content URI made of the provider authority followed by the
		        	// asset-relative path, so the receiving app reads the photo through that
		        	// provider, not from a file.
		        	shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.tortavex.best.anime.wallpaperhd.provider.FileAssetProvider/" + photoPath));
		        }
		        else
		        {
		        	shareIntent = null;
		        }
			}
			
			if ( shareIntent != null )
			{
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		
		return shareIntent;
	}
	
	/**
	 * Maps a page index to its asset-relative photo path. The prefix must match the one used in
	 * PhotoPagerAdapter.getItem.
	 */
	private String getPhotoPath(int page)
	{
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery126365_photo_files);
		final String photoPath;
		
		// Negative or too-large indexes give an empty string instead of throwing, which every
		// caller checks before using the path.
		if ( page < 0 || page >= photoFiles.length || photoFiles[page] == "" )
		{
			photoPath = "";
		}
		else
		{
			photoPath = "Gallery126365/gallery_737337_622955_126365/" + photoFiles[page];
		}
		
		return photoPath;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Undoes the registration made in onCreate; the receiver is registered exactly once per
		// instance.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// Repeats the onCreate ad request into the same layout when the superclass signals a
		// delayed load.
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
	}
}
