package com.peldavio.someday;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's contacts provider (a device has one; Robolectric has none): the phone rows a test
 * puts in, answered to a query of ContactsContract.CommonDataKinds.Phone.CONTENT_URI with the
 * asked columns (display name, number, sort key), by name.
 */
public class HostContactsProvider extends ContentProvider {

    private static final List<String[]> phones = new ArrayList<>();

    /** Registers the provider under the contacts authority with these name/number pairs. */
    public static void install(String... namesAndNumbers) {
        phones.clear();
        for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) phones.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<String[]> sorted = new ArrayList<>(phones);
        sorted.sort(Comparator.comparing(p -> p[0]));
        for (String[] phone : sorted) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? phone[1] : phone[0];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
