/*
 * Key-value extras for creating view models; subclasses answer get, and the insertion-ordered map
 * lets MutableCreationExtras copy entries. The empty variant is a singleton returning null for
 * every key.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {
    private final Map<Key, Object> extrasMap = new LinkedHashMap();

    public final Map<Key, Object> getExtras() {
        return extrasMap;
    }

    public abstract Object get(Key key);

    public static final class EmptyCreationExtras extends CreationExtras {
        public static final EmptyCreationExtras INSTANCE = new EmptyCreationExtras();
        private EmptyCreationExtras() {
        }

        @Override
        public Object get(Key key) {
            return null;
        }
    }

    public interface Key {
    }
}
