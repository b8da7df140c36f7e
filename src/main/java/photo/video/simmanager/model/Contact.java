/*
 * Holds a record's id, name and number. The fields are protected so that EditableContact can
 * change name and number in place.
 */
package photo.video.simmanager.model;

/**
 * One record of the SIM card's phonebook.
 */
public class Contact {
    protected String id;
    protected String name;
    protected String number;

    public Contact(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
