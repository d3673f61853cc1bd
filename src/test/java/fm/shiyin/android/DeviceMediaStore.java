/*
 * Registers a content provider under the media store's authority. insert hands out a new id and
 * picks a cache file for it, openFile opens that file in the requested mode, and update and delete
 * only check and change the map's entries. saved is static so that tests can read what was saved;
 * install clears it before registering.
 */
package fm.shiyin.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test host part: the device's media store, which Robolectric lacks. An inserted image gets a row
 * and a file that its stream writes; {@link #saved} lists them.
 */
public final class DeviceMediaStore extends ContentProvider {
    /**
     * LinkedHashMap keeps the images in the order they were inserted.
     */
    static final Map<Uri, File> saved = new LinkedHashMap<>();

    static void install() {
        // Clearing the map makes ids start again at 1 in each test.
        saved.clear();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The id is the count before this insert plus one, while the file name uses the count
        // before the put. The first insert gets id 1 and the file media-0.png.
        Uri item = ContentUris.withAppendedId(uri, saved.size() + 1);
        saved.put(item, new File(getContext().getCacheDir(), "media-" + saved.size() + ".png"));
        return item;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file exists only after it is opened for writing: parseMode of "w" includes create
        // and truncate.
        return ParcelFileDescriptor.open(saved.get(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return saved.containsKey(uri) ? 1 : 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return saved.remove(uri) == null ? 0 : 1;
    }
}
