/*
 * Stores a map of keys to values in a named ObjectGrid map. Each key is turned into a String by
 * the key serializer, and each value into bytes by the inherited value serializer. Every public
 * operation opens its own session, begins a transaction, and works on the map through the
 * inherited getMap and get helpers. It always commits in a finally block. Grid exceptions are
 * rethrown as DistributedOperationException. The conditional operations read the entry and write
 * it inside the same transaction, so the check and the change are made together.
 */
package com.ibm.team.jfs.app.distributed.objectgrid;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

public class Cache<K, V> extends AbstractMapBasedObject<V> implements
    IDistributedMap<K, V, DistributedOperationException> {

  /**
   * Turns each K into the String key used in the grid map. Values use the byte[] serializer held
   * by the superclass.
   */
  private final Serializer<K, String> keySerializer;

  Cache(ObjectGrid grid, String mapName, Serializer<K, String> keySerializer,
      Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
    super(grid, mapName, valueSerializer);
    this.keySerializer = keySerializer;
  }

  @Override
  public V get(K key) throws DistributedOperationException {
    // The key is serialized before the try block, so an exception thrown by the serializer reaches
    // the caller unwrapped.
    String keyString = keySerializer.serialize(key);
    try {
      Session session = getSession();
      session.begin();
      try {
        ObjectMap map = getMap(session);
        return get(map, keyString, false);
      } finally {
        // The commit runs on a normal return and also when the read throws, so even a plain lookup
        // opens and closes a full transaction.
        session.commit();
      }
    } catch (ObjectGridException e) {
      throw new DistributedOperationException(e);
    }
  }

  @Override
  public V putIfAbsent(K key, V value) throws DistributedOperationException {
    String keyString = keySerializer.serialize(key);
    try {
      Session session = getSession();
      session.begin();
      try {
        ObjectMap map = getMap(session);
        // Unlike get, this reads with forUpdate set, so the lookup and the insert below act on an
        // entry read for update in the same transaction. An existing value is returned without any
        // write.
        V oldValue = get(map, keyString, true);
        if (oldValue != null)
          return oldValue;
        byte[] valueBytes = getValueSerializer().serialize(value);
        map.insert(keyString, valueBytes);
        return null;
      } finally {
        session.commit();
      }
    } catch (ObjectGridException e) {
      throw new DistributedOperationException(e);
    }
  }

  @Override
  public boolean replace(K key, V oldValue, V newValue) throws DistributedOperationException {
    String keyString = keySerializer.serialize(key);
    try {
      Session session = getSession();
      session.begin();
      try {
        ObjectMap map = getMap(session);
        V currentValue = get(map, keyString, true);
        // Fails only when the two values differ. Both null counts as a match, and so does equals
        // returning true in either direction. For example, oldValue "a" with no current entry
        // returns false, while oldValue null with no current entry goes on to put newValue.
        if ((oldValue != null || currentValue != null)
            && ((oldValue == null || !oldValue.equals(currentValue)) && (currentValue == null || !currentValue
                .equals(oldValue))))
          return false;
        byte[] valueBytes = getValueSerializer().serialize(newValue);
        map.put(keyString, valueBytes);
        return true;
      } finally {
        session.commit();
      }
    } catch (ObjectGridException e) {
      throw new DistributedOperationException(e);
    }
  }

  @Override
  public boolean remove(K key, V value) throws DistributedOperationException {
    String keyString = keySerializer.serialize(key);
    try {
      Session session = getSession();
      session.begin();
      try {
        ObjectMap map = getMap(session);
        V currentValue = get(map, keyString, true);
        // Uses the same matching rule as replace. With value null and the key absent, the check
        // passes, so remove is still called and true is returned.
        if ((currentValue != null || value != null)
            && ((currentValue == null || !currentValue.equals(value)) && (value == null || !value
                .equals(currentValue))))
          return false;
        map.remove(keyString);
        return true;
      } finally {
        session.commit();
      }
    } catch (ObjectGridException e) {
      throw new DistributedOperationException(e);
    }
  }

  @Override
  public V remove(K key) throws DistributedOperationException {
    String keyString = keySerializer.serialize(key);
    try {
      Session session = getSession();
      session.begin();
      try {
        ObjectMap map = getMap(session);
        // An absent key returns null without calling remove. Otherwise the deserialized value read
        // before the removal is returned.
        V currentValue = get(map, keyString, true);
        if (currentValue == null)
          return null;
        map.remove(keyString);
        return currentValue;
      } finally {
        session.commit();
      }
    } catch (ObjectGridException e) {
      throw new DistributedOperationException(e);
    }
  }

}
