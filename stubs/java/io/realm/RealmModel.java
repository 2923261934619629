// Stand-in for Realm: what the store keeps.
package io.realm;

public interface RealmModel {
}
