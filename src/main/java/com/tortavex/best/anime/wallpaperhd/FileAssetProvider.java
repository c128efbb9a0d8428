/*
 * Serves the app's bundled assets through a content provider and reports every file as a JPEG
 * image. The URI path, minus its leading slash, names the asset. openAssetFile and
 * openTypedAssetFile return a descriptor opened by the AssetManager that onCreate stores. query
 * builds a one-row cursor with the name, the data path and, when known, the size. insert, update
 * and delete change nothing.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Контент-провайдер с содержимым ассета.
 */

public class FileAssetProvider extends ContentProvider {
	/**
	 * Set in onCreate and read by every open and query call.
	 */
	private AssetManager assetManager;

	private static String buildErrorMessage(Uri uri) {
		// Formats the localized error text with the URI; it is the message of each
		// FileNotFoundException thrown here.
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same type, whatever the asset holds.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// For the path /images/a.jpg, dropping the first character leaves images/a.jpg, the name
		// inside the assets folder.
		final String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}

		try {
			return assetManager.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		final String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}

		try {
			return assetManager.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(buildErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
		final String fileName = uri.getPath().substring(1); // Первый символ всегда / - начало пути.

		long assetSize = 0;

		// Если openFd выбросит ошибку, размер остаётся равным 0.
		if (fileName != null) {
			try {
				final AssetFileDescriptor afd = assetManager.openFd(fileName);
				if (afd != null) {
					// The descriptor is opened only to read its length and is closed at once; a
					// failed close keeps the size already read.
					assetSize = afd.getLength();
					try {
						afd.close();
					} catch (IOException e) {
						// Не учитываем
					}
				}
			} catch (IOException e) {
				// Не учитываем
			}
		}

		// Если размер известен, добавить его в курсор. Иначе нет.
		final String[] columns = assetSize == 0 ?
				new String[] { OpenableColumns.DISPLAY_NAME, "mime_type", MediaStore.Images.Media.DATA } :
				new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", MediaStore.Images.Media.DATA };

		// An asset whose length really is 0 is treated as unknown size, so its row has no SIZE
		// either. Row values must follow the chosen column order, e.g. name, 2048, image/jpeg,
		// name for a 2048-byte asset.
		final MatrixCursor cursor = new MatrixCursor(columns);
		cursor.addRow(assetSize == 0 ?
				new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() }
				: new Object[] { uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment() });
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
					  String[] selectionArgs) {
		return 0;
	}
}
