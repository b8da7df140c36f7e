// Stand-in for the SIM card, a device: its phonebook (ADN records) as the phone's telephony
// provider serves it at content://icc/adn. Tests register it with Robolectric; it never ships.
package sim;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Holds ADN records in memory only: insert appends a record under a new increasing id until
 * capacity is reached, while update and delete act on the first record whose tag and number both
 * match exactly.
 */
public class SimCardProvider extends ContentProvider {
    /** How many records the card has room for. */
    public int capacity = 250;
    /** Each record is {_id, name, number}. */
    private final ArrayList<String[]> records = new ArrayList<>();
    private int lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "number", "_id"});
        for (String[] r : records) {
            cursor.addRow(new Object[]{r[1], r[2], r[0]});
        }
        return cursor;
    }

    /** Answers null when the card is full. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (records.size() >= capacity) {
            return null;
        }
        lastId++;
        records.add(new String[]{String.valueOf(lastId), values.getAsString("tag"),
                values.getAsString("number")});
        return ContentUris.withAppendedId(uri, lastId);
    }

    /** Rewrites the first record holding tag and number with newTag and newNumber. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] r = find(values.getAsString("tag"), values.getAsString("number"));
        if (r == null) {
            return 0;
        }
        r[1] = values.getAsString("newTag");
        r[2] = values.getAsString("newNumber");
        return 1;
    }

    /** Deletes the first record matching "tag=? AND number=?". */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return records.remove(find(args[0], args[1])) ? 1 : 0;
    }

    private String[] find(String tag, String number) {
        for (String[] r : records) {
            if (r[1].equals(tag) && r[2].equals(number)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
