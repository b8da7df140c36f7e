/*
 * Wraps a ContentResolver for the card's phonebook Uri. getContacts turns every row into an
 * EditableContact, and the write methods pass name and number as ContentValues or as selection
 * arguments. updateContact reports back to the contact so that its stored values follow the card.
 */
package photo.video.simmanager.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import photo.video.simmanager.model.Contact;
import photo.video.simmanager.model.EditableContact;

/**
 * Reads and writes the SIM card's phonebook (ADN records) through the telephony provider. Rows
 * have the columns name, number and _id; writes key a record by its tag (name) and number.
 */
public class ContactResolver {
    private static final Uri SIM_URI = Uri.parse("content://icc/adn");
    private final ContentResolver resolver;

    public ContactResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public ArrayList<Contact> getContacts() {
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        Cursor cursor = resolver.query(SIM_URI, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so their order does not matter. A missing column
                // throws, and the finally block still closes the cursor.
                contacts.add(new EditableContact(
                        cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("number"))));
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * Returns the new record's Uri, or null when the card refuses it (full).
     */
    public Uri insertContact(Contact c) {
        ContentValues values = new ContentValues();
        values.put("tag", c.getName());
        values.put("number", c.getNumber());
        return resolver.insert(SIM_URI, values);
    }

    /**
     * Writes the contact's new name and number over the record that holds its stored ones.
     */
    public int updateContact(EditableContact c) {
        ContentValues values = new ContentValues();
        // The old values pick the record; the newTag and newNumber keys carry what replaces them.
        values.put("tag", c.getStoredName());
        values.put("number", c.getStoredNumber());
        values.put("newTag", c.getName());
        values.put("newNumber", c.getNumber());
        int rows = resolver.update(SIM_URI, values, null, null);
        // Only after the card accepts the write do the stored values move to the new ones. That
        // way a second edit finds the record by the name and number it now holds.
        if (rows > 0) {
            c.markStored();
        }
        return rows;
    }

    public int deleteContact(Contact c) {
        // Matches by the contact's current name and number, both bound as arguments; the returned
        // count is how many records went.
        return resolver.delete(SIM_URI, "tag=? AND number=?",
                new String[]{c.getName(), c.getNumber()});
    }
}
