/*
 * Shows the contacts held on the SIM in a searchable list, with dialogs to add, edit and delete
 * single contacts, a selection mode for deleting several at once, and vCard import and export on
 * external storage. onCreate builds the SimStorage first, and onCreateView then hands it to a
 * fresh ContactAdapter and to a LoadContactsTask that fills the list. The adapter and the total
 * label are static fields, so the dialogs, the listeners and the public methods addContacts,
 * updateTotal and onAllContactsDeleted all act on the same list and label. Every change to the
 * list is followed by refreshCount or a direct rewrite of the total text, so the label matches the
 * adapter's count.
 */
package photo.video.simmanager.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;

import photo.video.simmanager.R;
import photo.video.simmanager.adapter.ContactAdapter;
import photo.video.simmanager.data.ContactResolver;
import photo.video.simmanager.data.SimStorage;
import photo.video.simmanager.model.Contact;
import photo.video.simmanager.model.EditableContact;
import photo.video.simmanager.task.DeleteAllContactsTask;
import photo.video.simmanager.task.ExportContactsTask;
import photo.video.simmanager.task.ImportContactsTask;
import photo.video.simmanager.task.LoadContactsTask;

/**
 * Fragment behind the SIM contact screen; the floating buttons and the options menu open the same
 * dialogs and toggles.
 */
public class ContactsFragment extends BaseFragment {
    Button closeSearchButton;
    EditText searchQuery;
    /**
     * Static and replaced on each onCreateView, so it always refers to the adapter of the most
     * recently created view.
     */
    public static ContactAdapter adapter;
    ListView contactList;
    RelativeLayout selectionMenu;
    Button selectAllButton;
    Button selectNoneButton;
    Button cancelButton;
    Button deleteSelectedButton;
    /**
     * Static, like the adapter; its visibility also records whether search is open (visible means
     * search is closed).
     */
    public static TextView totalText;
    TextView emptyText;
    /**
     * Created in onCreate with this fragment, and shared by the adapter and every load, import,
     * export and delete task.
     */
    SimStorage simStorage;
    private FloatingActionButton addContactFab, searchFab, importExportFab;
    private FloatingActionMenu actionMenu;
    /**
     * Cancel button of the selection bar; hides the bar and leaves selection mode, the same as the
     * second press of the opt_select menu item.
     */
    private View.OnClickListener hideSelectionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectionMenu.setVisibility(View.GONE);
            adapter.exitSelectionMode();
        }
    };
    /**
     * Looks up every view and wires the listeners. It runs before the adapter is created in
     * onCreateView, which works because the listeners read the static adapter only when they are
     * clicked.
     */
    @SuppressLint("ResourceType")
    private void bindViews(View layout) {
        contactList = (ListView)
                layout.findViewById(R.id.listContacts);
        selectionMenu = (RelativeLayout)
                layout.findViewById(R.id.relSelectionMenu);
        selectAllButton = (Button)
                layout.findViewById(R.id.btnSelectAll);
        selectNoneButton = (Button)
                layout.findViewById(R.id.btnSelectNone);
        cancelButton = (Button)
                layout.findViewById(R.id.btnCancel);
        deleteSelectedButton = (Button)
                layout.findViewById(R.id.btnDelSelected);
        totalText = (TextView)
                layout.findViewById(R.id.txtTotal);
        closeSearchButton = (Button)
                layout.findViewById(R.id.btnCloseSearch);
        searchQuery = (EditText)
                layout.findViewById(R.id.txtSearchQuery);
        selectAllButton.setOnClickListener(selectAllListener);
        selectNoneButton.setOnClickListener(selectNoneListener);
        deleteSelectedButton.setOnClickListener(deleteSelectedListener);
        cancelButton.setOnClickListener(hideSelectionListener);
        closeSearchButton.setOnClickListener(showTotalListener);
        // Removed again in onDestroy, so the watcher does not outlive the fragment's callbacks.
        searchQuery.addTextChangedListener(searchWatcher);
        emptyText = (TextView)
                layout.findViewById(android.R.id.empty);
        actionMenu = (FloatingActionMenu) layout.findViewById(R.id.menu_blue);
        actionMenu.setOnClickListener(menuClickListener);

        addContactFab = (FloatingActionButton) layout.findViewById(R.id.fabadcontact);
        addContactFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
        searchFab = (FloatingActionButton) layout.findViewById(R.id.fabsearch);
        searchFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total label's visibility is the search state: hidden means search is open,
                // so this press closes it.
                if (totalText.getVisibility() != View.VISIBLE) {
                    hideSearch();
                } else {
                    showSearch();
                }
            }
        });
        importExportFab = (FloatingActionButton) layout.findViewById(R.id.fabimportexport);
        importExportFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImExportMenu();
            }
        });
    }
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
        }
    };

    private View.OnClickListener showTotalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSearch();
        }
    };

    /**
     * Asks before deleting one contact. The Yes listener is attached after show(), because
     * getButton returns null until the dialog is shown; replacing it this way also stops the
     * automatic dismiss, so the handler dismisses the dialog itself.
     */
    private void confirmDelete(final Contact c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deleteContact_title)
                .setMessage(getActivity().getResources().
                        getString(R.string.deleteContact_confirm)+" \""+
                        c.getName()+"\" ?")
                .setPositiveButton(R.string.b_yes,null)
                .setNegativeButton(R.string.b_no, null);
        final AlertDialog dialog=builder.create();
        dialog.show();
        Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter drops the contact, then refreshCount updates the total and switches
                // to the empty view if this was the last row.
                adapter.removeContact(c);
                refreshCount();
                Toast.makeText(getActivity(),
                        R.string.deleteContact_completed, Toast.LENGTH_LONG).
                        show();
                dialog.dismiss();
            }
        });

    }

    /**
     * Edits a contact in place. The OK listener is set in onShow, once the button exists, and it
     * overrides the default one, so a failed check (shake or toast, then return) leaves the dialog
     * open for correction.
     */
    private void showEditDialog(final EditableContact c) {
        LayoutInflater li=getActivity()
                .getLayoutInflater();
        View v=li.inflate(R.layout.edit_contact_dialog, null);
        final EditText txtEditName=(EditText)v.findViewById(R.id.txtAddName);
        final EditText txtEditNumber=(EditText) v.findViewById(R.id.txtAddNumber);
        final AlertDialog dialog=new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(R.string.updateContact_title)
                .setPositiveButton(R.string.edit_dlg_btn_OK, null)
                .setNegativeButton(R.string.strCancel, null)
                .create();
        txtEditName.setText(c.getName());
        txtEditNumber.setText(c.getNumber());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button=dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newName=txtEditName.getText()
                                .toString().trim();
                        String newNumber=txtEditNumber.getText().toString();
                        if(newName.equals(""))
                        {
                            txtEditName.startAnimation((AnimationUtils.
                                    loadAnimation(getActivity(),R.anim.shake)));
                            return;
                        }
                        else if(newNumber.equals(""))
                        {
                            txtEditNumber.startAnimation((AnimationUtils.
                                    loadAnimation(getActivity(),R.anim.shake)));
                            return;
                        }
                        else if((!newName.equalsIgnoreCase(c.getName())) &&
                                (adapter.hasContact(newName)))
                        {
                            Toast.makeText(getActivity(),
                                    R.string.strContactExisted,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Strips every whitespace run from the number, e.g. "012 345 678" becomes
                        // "012345678".
                        newNumber=newNumber.replaceAll("\\s+", "");
                        // The change is made on the object the adapter already holds;
                        // notifyChanged then redraws the rows.
                        c.setName(newName);
                        c.setNumber(newNumber);
                        refreshCount();
                        adapter.notifyChanged();
                        Toast.makeText(getActivity(),
                                R.string.updateContact_success, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });

            }
        });
        dialog.show();
    }
    /**
     * Swaps the total label for the query field and close button.
     */
    private void showSearch() {
        totalText.setVisibility(View.GONE);
        searchQuery.setVisibility(View.VISIBLE);
        closeSearchButton.setVisibility(View.VISIBLE);
    }
    private void hideSearch() {
        totalText.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the search field and button in the layout.
        searchQuery.setVisibility(View.INVISIBLE);
        closeSearchButton.setVisibility(View.INVISIBLE);
        // Clearing the text fires searchWatcher with an empty query, which resets the adapter's
        // filter before the total is rewritten.
        searchQuery.setText("");
        totalText.setText((getString(R.string.get_total)) + adapter.getCount() + (getString(R.string.sim_total)));
    }

    /**
     * Asks before wiping the card. The Yes listener is set after show() for the same getButton
     * reason as in confirmDelete.
     */
    private void confirmDeleteAll() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deleteAllContact_title)
                .setMessage(R.string.deleteAllContact_confirm)
                .setPositiveButton(R.string.b_yes, null)
                .setNegativeButton(R.string.b_no, null);
                    final AlertDialog dialog=builder.create();
        dialog.show();
        Button btnyes=dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current row count is passed to the task along with the storage.
                DeleteAllContactsTask task=new DeleteAllContactsTask
                        (getActivity(),simStorage,adapter.getCount());
                task.execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Add dialog built from a custom untitled layout; touching outside does not close it, only the
     * cancel text or a successful add does.
     */
    private void showAddDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_contact_dialog1);
        dialog.setCanceledOnTouchOutside(false);
        final TextView txtAddName = (TextView) dialog.findViewById(R.id.txtAddName);
        final TextView txtAddNumber = (TextView) dialog.findViewById(R.id.txtAddNumber);
        TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView txt_ok = (TextView) dialog.findViewById(R.id.txt_ok);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = txtAddName.getText().toString().trim();
                // Only the name is trimmed; the number keeps its spaces until the empty check
                // passes, then all whitespace is removed.
                String newNumber = txtAddNumber.getText().toString();

                if (newName.equals(""))
                {
                    txtAddName.startAnimation((AnimationUtils.loadAnimation(getActivity(),R.anim.shake)));
                    return;
                }
                else if (newNumber.equals(""))
                {
                    txtAddNumber.startAnimation((AnimationUtils.loadAnimation(getActivity(),R.anim.shake)));
                    return;
                }
                else if (adapter.hasContact(newName))
                {
                    Toast.makeText(getActivity(), R.string.strContactExisted,Toast.LENGTH_SHORT).show();
                    return;
                }
                newNumber = newNumber.replaceAll("\\s+", "");
                // The first constructor argument is the empty string; the contact is stored
                // through ContactResolver before the adapter sees it. It is editable like the
                // card's own rows, because the edit path casts every listed contact.
                Contact c = new EditableContact("", newName, newNumber);
                ContactResolver cr=new ContactResolver(getActivity().getContentResolver());
                // A null result from insertContact counts as failure: a toast is shown, nothing is
                // added to the adapter, and the dialog stays open.
                if (cr.insertContact(c) == null)
                {
                    Toast.makeText(getActivity(), R.string.addContact_failed,Toast.LENGTH_SHORT).show();
                    return;
                }
                adapter.addContact(c);
                refreshCount();
                Toast.makeText(getActivity(), R.string.addContact_success,
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Rewrites the total from the adapter's count and shows the empty text instead of the list
     * when that count is 0.
     */
    private void refreshCount() {
        totalText.setText((getString(R.string.get_total)) + adapter.getCount() + (getString(R.string.sim_total)));

        if (adapter.getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
        }
        else
        {
            emptyText.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
        }
    }

    // Returns the first numbered .vcf path on external storage that does not exist yet
    private String getExportPath() {
        // Without mounted external storage there is no path; exportContacts turns the null into a
        // toast.
        if (!Environment.getExternalStorageState().equals
                (Environment.MEDIA_MOUNTED)) {
            return null;
        }
        // "0000" pads the counter to four digits: 0 gives "0000", 7 gives "0007", and 12345 prints
        // all five digits.
        DecimalFormat df = new DecimalFormat("0000");
        int i = 0;
        File dir = Environment.getExternalStorageDirectory();
        StringBuilder fileName = new StringBuilder(getString(R.string.sim_contact));
        fileName.append(df.format(i));
        fileName.append(".vcf");
        String beginPath = dir.getAbsolutePath() + File.separator;
        File f = new File(beginPath + fileName.toString());
        // Tries the prefix from the sim_contact resource followed by 0000.vcf, then 0001.vcf, and
        // so on, until a name is free in the storage root. The file is not created here, so the
        // name is free only when it is checked.
        while (f.exists()) {
            i++;
            fileName = new StringBuilder(getString(R.string.sim_contact));
            fileName.append(df.format(i));
            fileName.append(".vcf");
            f = new File(beginPath + fileName.toString());
        }
        return f.getAbsolutePath();
    }

    /**
     * Picks a path, shows it in a confirmation, and on Yes starts ExportContactsTask with the
     * adapter's contacts and that path.
     */
    private void exportContacts() {

        final String path = getExportPath();
        if (path == null) {
            Toast.makeText(getActivity(), R.string.strExportFailed_locked,
                    Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity());
        builder.setTitle(R.string.export_to)
                .setMessage(getString(R.string.your_sim_will_exported_to) + path + (getString(R.string.want_to_process)))
                .setPositiveButton(R.string.b_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExportContactsTask task = new ExportContactsTask(
                                getActivity(), simStorage, adapter.getContacts(), path);
                        // The task is started with an empty array as its arguments; contacts and
                        // path were already passed to the constructor.
                        task.execute(new ArrayList[]{});
                    }
                }).setNegativeButton(R.string.b_no, null).show();
    }

    /**
     * Lists the .vcf files in the storage root and lets the user pick one to import.
     */
    private void importContacts() {
        final String[] files = listVcfFiles();

        // No .vcf files found (or storage unavailable)
        if(files == null || files.length == 0) {
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.import_contact)
                    .setMessage("Not Found")
                    .setItems(files, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            String path = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator
                                    + files[which];
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    ContactsFragment.this.getActivity());

                            builder.setTitle(R.string.import_contact2)
                                    .setMessage(R.string.warning_import)
                                    .setPositiveButton(R.string.b_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).setNegativeButton(R.string.b_no, null)
                                    .show();
                        }
                    });
            builder.setPositiveButton(R.string.strCancel,null);
            builder.show();
        }
        else
        {
            // With at least one file, each entry is a bare file name; picking one asks for a
            // second confirmation before the import task starts.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.import_contact)
                    .setItems(files, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list holds names only, so the storage root is added back in
                            // front to build the full path passed to the task.
                            String path = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath() + File.separator + files[which];
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    ContactsFragment.this.getActivity());
                            builder.setTitle(R.string.import_contact2)
                                    .setMessage(R.string.warning_import)
                                    .setPositiveButton(R.string.b_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ImportContactsTask task = new ImportContactsTask(
                                                    getActivity(), simStorage);
                                            task.execute(path);
                                        }
                                    }).setNegativeButton(R.string.b_no, null)
                                    .show();
                        }
                    });
            builder.setPositiveButton(R.string.strCancel,null);
            builder.show();
        }
    }

    /**
     * Returns the names of files ending in ".vcf" directly in the external storage root. The match
     * is case-sensitive, so "backup.VCF" is left out. Returns null when storage is not mounted or
     * listFiles returns null, and an empty array when no file matches.
     */
    private String[] listVcfFiles() {
        if (!Environment.getExternalStorageState().equals
                (Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File f = Environment.getExternalStorageDirectory();
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".vcf");
            }
        };
        File[] files = f.listFiles(filter);
        ArrayList<String> names = new ArrayList<String>();
        if (files != null) {
            for (File file : files) {
                names.add(file.getName());
            }
            return names.toArray(new String[]{});
        } else {
            return null;
        }
    }

    /**
     * Starts a new load of the card's contacts through a LoadContactsTask bound to the shared
     * storage.
     */
    public void loadContacts() {
        LoadContactsTask task = new LoadContactsTask(getActivity(), simStorage);
        task.execute();
    }

    /**
     * Reloads the list after a delete-all and reports the count, e.g. 12 gives "12 " followed by
     * the deleteAllContact_success text.
     */
    @SuppressLint("WrongConstant")
    public void onAllContactsDeleted(int totalDeleted) {
        loadContacts();
        Toast.makeText(getActivity(),
                totalDeleted + " " +
                        getActivity().getResources().
                                getString(R.string.deleteAllContact_success),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Appends the given contacts to the adapter, then refreshCount updates the total and the empty
     * view.
     */
    public void addContacts(ArrayList<Contact> contacts) {
        adapter.addContacts(contacts);
        refreshCount();
    }

    /**
     * Item 0 of the im_ex_arr array opens import and item 1 opens export; any other index does
     * nothing.
     */
    public void showImExportMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_imexport);
        builder.setItems(R.array.im_ex_arr,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            importContacts();
                        } else if (which == 1) {
                            exportContacts();
                        }
                    }
                });
        builder.setNegativeButton(R.string.strCancel, null);
        builder.show();
    }

    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.selectAll();
        }
    };
    private View.OnClickListener selectNoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.selectNone();
        }
    };
    /**
     * Deletes every ticked row from storage. Positions are read from the adapter on each pass; a
     * contact whose lookup or delete throws is skipped, so totalDeleted counts only the deletes
     * that completed.
     */
    private View.OnClickListener deleteSelectedListener = new View.OnClickListener() {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            int totalDeleted = 0;
            Contact c;
            int i = 0;
            ContactResolver cr = new ContactResolver(getActivity().getContentResolver());
            while (i < adapter.getSelectedPositions().size()) {
                try {
                    c = adapter.getContact(adapter.
                            getSelectedPositions().get(i));
                    cr.deleteContact(c);
                    totalDeleted++;
                    i++;
                }catch (Exception e) {
                    i++;
                    continue;
                }
            }
            // After deleting from storage, the adapter is cleared and reloaded from the card,
            // which still holds the contacts that were not ticked.
            adapter.clearAll();
            loadContacts();
            totalText.setText((getString(R.string.get_total)) + adapter.getCount() + (getString(R.string.sim_total)));
            Toast.makeText(getActivity(), totalDeleted + " " +
                            getActivity().getResources().getString(R.string.deleteAllContact_success),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Sets the label from the given number instead of from the adapter's count.
     */
    public void updateTotal(int total) {


        totalText.setText((getString(R.string.get_total)) + total + (getString(R.string.sim_total)));
    }

    /**
     * A plain tap opens the same context menu as a long press, because the list is registered for
     * context menus in onCreateView.
     */
    public AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View v, int pos, long id) {
                    contactList.showContextMenuForChild(v);
                }
            };
    /**
     * Each change of the query text is passed to the adapter's Filter; the before and after
     * callbacks are not needed.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count){
            adapter.getFilter().filter(s);
        }
        @Override
        public void afterTextChanged(Editable s){
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after){
        }
    };
    /**
     * info.position indexes the adapter, so the chosen action applies to the row that opened the
     * menu. The method returns true for every item, including ids it does not handle.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        android.widget.AdapterView.AdapterContextMenuInfo info =
                (android.widget.AdapterView.AdapterContextMenuInfo)
                        item.getMenuInfo();
        Contact contact=adapter.getContact(info.position);
        switch (item.getItemId()) {


            case R.id.ctxModify:
                // The adapter holds only EditableContact instances: the card's rows and the
                // contacts the add dialog creates.
                showEditDialog((EditableContact) contact);
                break;


            case R.id.ctxDelete:
                confirmDelete(contact);
                break;
            case R.id.ctxcall:
                // Only a non-empty number opens the dialer. ACTION_DIAL fills the number in
                // without placing the call, and any exception, such as no activity to handle the
                // intent, is swallowed.
                if (contact.getNumber() != null && !contact.getNumber().equals("")) {

                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.fromParts("tel", contact.
                                getNumber().trim(), "#"));
                        startActivity(callIntent);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.ctxmessage:
                if (contact.getNumber() != null && !contact.getNumber().equals("")) {
                try{
                    // The number is trimmed and sent as an sms: URI; empty numbers and failures
                    // are handled as in the call case.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse( "sms:" +contact.getNumber().trim()));
                    startActivity( sendIntent );
                }catch (Exception e){}}
                break;

        }

        return true;
    }

    /**
     * The storage must exist before onCreateView, which passes it to the adapter and the first
     * load task. setHasOptionsMenu makes onCreateOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        simStorage = new SimStorage(this);
    }

    /**
     * Uses the tapped contact's name as the menu header above the items from context_menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        android.widget.AdapterView.AdapterContextMenuInfo info =
                (android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
        Contact c = adapter.getContact(info.position);
        menu.setHeaderTitle(c.getName());

        MenuInflater inflater = new MenuInflater(getActivity());
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_menu, menu);
    }

    /**
     * Order matters: views are bound first, the adapter starts with an empty list and gets the
     * storage before it is attached, and only then is the load task started to fill it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.contacts_list_fragment1, container,
                false);
        bindViews(v);
        adapter = new ContactAdapter(getActivity(), R.layout.contact_list_item,
                new ArrayList<Contact>());
        adapter.setStorage(simStorage);
        contactList.setAdapter(adapter);
        LoadContactsTask task = new LoadContactsTask(getActivity(), simStorage);
        task.execute();
        setActionBarTitle(getActivity().getResources().
                getString(R.string.title_sim_contact));
        registerForContextMenu(contactList);
        contactList.setOnItemClickListener(itemClickListener);
        totalText.setText((getString(R.string.get_total)) + adapter.getCount() + (getString(R.string.sim_total)));
        return v;
    }

    /**
     * Detaches the search watcher from the field before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        searchQuery.removeTextChangedListener(searchWatcher);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch(item.getItemId())
        {
            case R.id.opt_search:
                if (totalText.getVisibility() != View.VISIBLE) {
                    hideSearch();
                } else {
                    showSearch();
                }
                break;
            case R.id.opt_add:
                showAddDialog();
                break;
            // Toggles selection mode and keeps the selection bar's visibility in step with it.
            case R.id.opt_select:
                if(!adapter.isSelectionMode())
                {
                    adapter.enterSelectionMode();
                    selectionMenu.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapter.exitSelectionMode();
                    selectionMenu.setVisibility(View.GONE);
                }
                break;
            case R.id.opt_imex:
                showImExportMenu();
                break;
            // Delete-all goes through a confirmation dialog before any task runs.
            case R.id.opt_delAll:
                confirmDeleteAll();
                break;
        }
        return true;
    }
}
