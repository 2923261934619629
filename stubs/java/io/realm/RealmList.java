// Stand-in for Realm: a list of objects, as a server answer delivers it and insertOrUpdate takes it.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmModel> extends ArrayList<E> {
}
