/*
 * Holds rows as an in-memory path list, with index plus one as the row id. Queries ignore the
 * selection text and projection and match only the first argument.
 */
package com.tortavex.best.anime.wallpaperhd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's MediaStore images provider (authority "media"), which Robolectric
 * lacks: rows held in memory, each an id and a file path; query by "_data = ?", insert.
 */
public class MediaStoreStub extends ContentProvider {
	final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID });

		for (int i = 0; i < paths.size(); i++) {
			if (selectionArgs != null && paths.get(i).equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { i + 1 });
			}
		}

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
