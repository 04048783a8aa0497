/*
 * Writable extras: put stores into the inherited map and get reads from it. Construction copies
 * all entries from the given extras, and the default constructor starts empty.
 */
package app.viewmodel;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(EmptyCreationExtras.INSTANCE);
    }

    @Override
    public Object get(Key key) {
        return getExtras().get(key);
    }

    public final <T> void put(Key key, T t) {
        getExtras().put(key, t);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        getExtras().putAll(initialExtras.getExtras());
    }
}
