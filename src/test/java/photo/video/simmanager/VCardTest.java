/*
 * Tests vCard export and import through the screen. Export writes the list to numbered files on
 * external storage, import reads a chosen file back to the card, and a full round trip restores
 * the original contacts. The export and importFirstFile helpers walk the same menus and dialogs a
 * user would.
 */
package photo.video.simmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class VCardTest extends AppTest {
    File storageFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    void export() {
        menu(R.id.opt_imex);
        // Item 1 of the import/export dialog is export, and yes() confirms it.
        pick(1);
        yes();
    }

    void importFirstFile() {
        click(R.id.fabimportexport);
        // Item 0 is import; then item 0 of the file list picks the first file.
        pick(0);
        pick(0);
        yes();
    }

    @Test
    public void exportWritesEachContactToTheNextNumberedFile() throws Exception {
        start("Ann", "111", "Bob", "222");
        export();
        // The file name is the sim_contact text plus a four-digit counter, so the second export
        // goes to 0001 and leaves 0000 in place.
        File first = storageFile(activity.getString(R.string.sim_contact) + "0000.vcf");
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann\r\nTEL:111\r\nEND:VCARD\r\n"
                        + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob\r\nTEL:222\r\nEND:VCARD\r\n",
                new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8));
        assertEquals(activity.getString(R.string.export_success) + first.getAbsolutePath(),
                ShadowToast.getTextOfLatestToast());

        export();
        assertTrue(storageFile(activity.getString(R.string.sim_contact) + "0001.vcf").exists());
    }

    @Test
    public void exportToUnmountedStorageFails() {
        start("Ann", "111");
        // Unmounted after start, so the failure toast comes as soon as export is picked, with no
        // confirmation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        menu(R.id.opt_imex);
        pick(1);

        assertEquals(activity.getString(R.string.strExportFailed_locked),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importWithoutFilesShowsNotFound() {
        start("Ann", "111");
        click(R.id.fabimportexport);
        pick(0);

        // With no file to list, the dialog message is Not Found.
        assertEquals("Not Found", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void importReadsTheFormsOtherPhonesWrite() throws Exception {
        start("Ann", "111");
        // The first card has only N and two TELs; the second has both FN and N, with
        // TEL;TYPE=CELL. These are the forms the parser has to reduce to a name and the first
        // number.
        Files.write(storageFile("phone.vcf").toPath(), ("BEGIN:VCARD\nVERSION:2.1\nN:Doe;John;;;\n"
                + "TEL;CELL:5551\nTEL;HOME:999\nEND:VCARD\nBEGIN:VCARD\nVERSION:3.0\n"
                + "FN:Eve Smith\nN:Smith;Eve;;;\nTEL;TYPE=CELL:777\nEND:VCARD\n")
                .getBytes(StandardCharsets.UTF_8));
        importFirstFile();

        assertEquals(Arrays.asList("Ann:111", "John Doe:5551", "Eve Smith:777"), card());
        assertEquals(card(), rows());
        // Both cards were accepted, so the toast counts 2.
        assertEquals("2 " + activity.getString(R.string.import_success),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportDeleteAllImportBringsTheContactsBack() {
        start("Ann", "111", "Bob", "222");
        List<String> before = card();
        export();
        menu(R.id.opt_delAll);
        yes();
        assertTrue(card().isEmpty());

        importFirstFile();
        // The reimported records return in the exported order.
        assertEquals(before, card());
        assertEquals(before, rows());
    }
}
