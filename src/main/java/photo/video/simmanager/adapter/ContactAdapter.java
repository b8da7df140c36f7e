/*
 * Backs the contacts list with the full contact list, the subset the filter shows, a selection
 * set, and a flag that shows the row checkboxes. Changes go to both lists and then redraw.
 * Removals and edits are first written to the card through the SimStorage given by setStorage, and
 * only then touch the lists. The filter rebuilds the shown subset off the main thread and reports
 * its size to the storage's fragment.
 */
package photo.video.simmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import photo.video.simmanager.R;
import photo.video.simmanager.data.SimStorage;
import photo.video.simmanager.model.Contact;
import photo.video.simmanager.model.EditableContact;

/**
 * Rows of the contacts list. It keeps every contact beside the rows the search filter shows;
 * positions, the count and the selection speak of the shown rows.
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    private final int resource;
    /**
     * The caller's list itself, not a copy: getContacts hands back the same object, so a change
     * made through either one reaches both.
     */
    private final ArrayList<Contact> contacts;
    /**
     * Starts as a copy of contacts. publishResults swaps in a new list, so this is never the same
     * object as contacts.
     */
    private ArrayList<Contact> shown;
    /**
     * Contact defines no equals or hashCode, so membership is by object identity, and two contacts
     * with the same name and number are separate entries.
     */
    private final HashSet<Contact> selected = new HashSet<Contact>();
    private boolean selectionMode;
    /**
     * Null until setStorage runs. removeContact, notifyChanged and publishResults all call it, so
     * it must be set before any of them.
     */
    private SimStorage storage;

    public ContactAdapter(Context context, int resource, ArrayList<Contact> contacts) {
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.contacts = contacts;
        this.shown = new ArrayList<Contact>(contacts);
    }

    public void setStorage(SimStorage storage) {
        this.storage = storage;
    }

    public void addContact(Contact c) {
        contacts.add(c);
        // Added to shown whether or not it matches the current query; the next filtering decides
        // again.
        shown.add(c);
        notifyDataSetChanged();
    }

    public void addContacts(ArrayList<Contact> list) {
        contacts.addAll(list);
        shown.addAll(list);
        notifyDataSetChanged();
    }

    /** Deletes the contact from the card, then from the list. */
    public void removeContact(Contact c) {
        // The card is written first, so if deleteContact throws, the lists and the selection stay
        // as they were.
        storage.deleteContact(c);
        contacts.remove(c);
        shown.remove(c);
        selected.remove(c);
        notifyDataSetChanged();
    }

    public void clearAll() {
        contacts.clear();
        shown.clear();
        selected.clear();
        notifyDataSetChanged();
    }

    /** Writes each edited contact to the card, then redraws. */
    public void notifyChanged() {
        // Walks all contacts, hidden ones too. Every element must be an EditableContact or the
        // cast throws, and only those whose name or number differs from the stored values are
        // written.
        for (Contact c : contacts) {
            EditableContact e = (EditableContact) c;
            if (e.isEdited()) {
                storage.updateContact(e);
            }
        }
        notifyDataSetChanged();
    }

    public boolean hasContact(String name) {
        // Compares names only, ignoring case, across all contacts and not just the shown ones:
        // with Ann present, aNN counts as existing.
        for (Contact c : contacts) {
            if (c.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<Contact> getContacts() {
        return contacts;
    }

    public Contact getContact(int position) {
        return shown.get(position);
    }

    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public void exitSelectionMode() {
        selectionMode = false;
        selected.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void selectAll() {
        // Adds only the shown rows; contacts hidden by the filter keep whatever selection they
        // had.
        selected.addAll(shown);
        notifyDataSetChanged();
    }

    public void selectNone() {
        selected.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Integer> getSelectedPositions() {
        // Returns indices into shown in ascending order and leaves out selected contacts that the
        // filter hides. Example: shown Ann, Bob with Bob ticked gives [1].
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < shown.size(); i++) {
            if (selected.contains(shown.get(i))) {
                positions.add(i);
            }
        }
        return positions;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in shown, so the same contact gets another id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row may still show another contact, so every field and the checkbox are set
        // again below.
        View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        final Contact c = shown.get(position);
        ((TextView) row.findViewById(R.id.txtName)).setText(c.getName());
        ((TextView) row.findViewById(R.id.txtNumber)).setText(c.getNumber());
        CheckBox check = (CheckBox) row.findViewById(R.id.chkSelected);
        check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        check.setChecked(selected.contains(c));
        // Replaced on each bind so that it captures this row's contact. A tap changes the
        // selection set without a redraw, since the checkbox already shows its new state.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    selected.add(c);
                } else {
                    selected.remove(c);
                }
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Keeps the rows whose name or number contains the query, ignoring case. One instance, so
     * the queries typed one after another are filtered in order.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // Lower-cased with Locale.ROOT on both sides so matching does not change with the
            // device language. Example: the query aN becomes an, which matches Ann but not Bob or
            // Carl.
            String q = query.toString().toLowerCase(Locale.ROOT);
            ArrayList<Contact> matches = new ArrayList<Contact>();
            // This runs on the filter's worker thread, so the loop walks a copy taken at its start
            // instead of the list the main thread changes.
            for (Contact c : new ArrayList<Contact>(contacts)) {
                if (c.getName().toLowerCase(Locale.ROOT).contains(q)
                        || c.getNumber().toLowerCase(Locale.ROOT).contains(q)) {
                    matches.add(c);
                }
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence query, FilterResults results) {
            // Runs on the main thread. The selection is not trimmed to the new rows.
            shown = (ArrayList<Contact>) results.values;
            notifyDataSetChanged();
            // Reports the shown count, so the total follows the filter.
            storage.getFragment().updateTotal(shown.size());
        }
    };
}
