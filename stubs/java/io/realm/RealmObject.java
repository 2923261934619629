// Stand-in for Realm: the base class of stored objects.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
