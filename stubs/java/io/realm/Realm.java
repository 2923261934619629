// Stand-in for Realm (its native library does not run off a device): an in-memory store that
// lives as long as the process, one per configuration name. Objects are kept by their
// @PrimaryKey; queries read them back by field value.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    private static final Map<String, Map<Class<?>, Map<Object, Object>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, Map<Object, Object>> store;
    private boolean closed;

    private Realm(Map<Class<?>, Map<Object, Object>> store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Does nothing; the real Realm throws if used before init.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        String name = defaultConfiguration == null ? "default.realm" : defaultConfiguration.name;
        Map<Class<?>, Map<Object, Object>> store = STORES.get(name);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(name, store);
        }
        return new Realm(store);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
        synchronized (store) {
            Map<Object, Object> objects = store.get(clazz);
            return new RealmQuery<>(objects == null ? new ArrayList<>() : new ArrayList<>(objects.values()));
        }
    }

    /**
     * No write transaction opens here: changes made before a throw stay, where the real one rolls
     * them back.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    /**
     * Stores the caller's objects themselves, not copies, and needs no transaction, unlike the
     * real Realm.
     */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        synchronized (store) {
            for (RealmModel object : objects) {
                Map<Object, Object> objectsOfClass = store.get(object.getClass());
                if (objectsOfClass == null) {
                    objectsOfClass = new LinkedHashMap<>();
                    store.put(object.getClass(), objectsOfClass);
                }
                objectsOfClass.put(primaryKey(object), object);
            }
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return RealmQuery.value(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
    }
}
