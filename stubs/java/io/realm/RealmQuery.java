// Stand-in for Realm: a query over the stored objects of one class, narrowed field by field.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final List<E> candidates = new ArrayList<>();

    @SuppressWarnings("unchecked")
    RealmQuery(List<Object> objects) {
        for (Object object : objects) {
            candidates.add((E) object);
        }
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        List<E> kept = new ArrayList<>();
        for (E candidate : candidates) {
            Object fieldValue = value(candidate, fieldName);
            boolean equal = fieldValue instanceof Number && value instanceof Number
                    ? ((Number) fieldValue).longValue() == ((Number) value).longValue()
                    : fieldValue == null ? value == null : fieldValue.equals(value);
            if (equal) {
                kept.add(candidate);
            }
        }
        candidates.retainAll(kept);
        return this;
    }

    public E findFirst() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * Copies the current matches; later stores never show, unlike live real results.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(candidates);
    }

    static Object value(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName(), e);
        }
    }
}
