// Stand-in for the system gallery (MediaStore images provider, authority "media") under Robolectric: no real media store behind it.
package devices;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Holds image files; each gets a MediaStore Uri whose DATA column is the file's path and whose content is the file's. */
public class Gallery extends ContentProvider {
    private final List<File> images = new ArrayList<>();

    /** Registers the gallery for this test's application. */
    public static Gallery install() {
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Adds a picture; returns the Uri the gallery app would hand back when it is picked. */
    public Uri add(File image) {
        images.add(image);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > images.size()) return cursor;
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            if (MediaStore.Images.Media.DATA.equals(columns[i])) row[i] = images.get(id - 1).getAbsolutePath();
            else if (MediaStore.Images.Media._ID.equals(columns[i])) row[i] = id;
        }
        cursor.addRow(row);
        return cursor;
    }

    /** The picture itself, read only, as the media store hands it to the app that picked it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > images.size()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(images.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "image/png"; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
