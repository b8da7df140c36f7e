/*
 * Adds setters for name and number plus a second copy of both, the stored values. markStored moves
 * the stored values up to the current ones after a successful card write.
 */
package photo.video.simmanager.model;

/**
 * A contact that can be changed in place. It remembers the name and number that the card holds,
 * because the card finds a record by those values when it is written back.
 */
public class EditableContact extends Contact {
    private String storedName;
    private String storedNumber;

    public EditableContact(String id, String name, String number) {
        super(id, name, number);
        // Called from the constructor so that a freshly read contact counts as unedited.
        markStored();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStoredName() {
        return storedName;
    }

    public String getStoredNumber() {
        return storedNumber;
    }

    /** True when the name or number differs from what the card holds. */
    public boolean isEdited() {
        // Example: with Ann and 111 stored, setName("Anna") makes this true, and markStored makes
        // it false again.
        return !name.equals(storedName) || !number.equals(storedNumber);
    }

    /** Records that the card now holds the current name and number. */
    public void markStored() {
        storedName = name;
        storedNumber = number;
    }
}
