package z9.meta;

import org.hibernate.Hibernate;

/**
 * Helpers for the persisted object model.
 */
public final class ObjectModel {
    private ObjectModel() {
    }

    /**
     * Casts an object that may be a Hibernate proxy, unwrapping the proxy first.
     * @param o the object or its proxy
     * @param clazz the class to cast to
     * @return the object as clazz
     */
    public static <T> T proxySafeCast(Object o, Class<T> clazz) {
        return clazz.cast(Hibernate.unproxy(o));
    }
}
