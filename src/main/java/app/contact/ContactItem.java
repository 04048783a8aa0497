package app.contact;

/**
 * A phone-book contact in the address book list; checked marks it for the invitation.
 */
public class ContactItem {
    public String name;
    public String phone;
    public boolean checked;
}
