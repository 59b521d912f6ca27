/*
 * Guards a Map with a read-write lock so that a cache can be shared across threads. Lookups share
 * the read lock. Every change takes the write lock, including the check-then-act methods replace
 * and the two-argument remove, which run matches while they hold it.
 */
package com.ibm.team.jis.lqe.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MapCache<K,V> implements ICache<K,V> {

  private final String _name;
  /**
   * Every public method takes this lock around its map access; a subclass that uses getMap
   * directly must take getLock itself.
   */
  private final ReadWriteLock _lock;
  
  private final Map<K,V> _backingMap;
  
  public MapCache(String name) {
    this(name, new HashMap<K,V>());
  }
  
  public MapCache(String name, Map<K,V> backingMap) {
    // The true argument makes the lock fair, so waiting threads acquire it roughly in arrival
    // order.
    this(name, new ReentrantReadWriteLock(true), backingMap);
  }
  
  /**
   * A null name, lock or map fails at once with IllegalArgumentException, not later with a
   * NullPointerException.
   */
  public MapCache(String name, ReadWriteLock lock, Map<K,V> backingMap) {
    if (name == null) {
      throw new IllegalArgumentException("name must not be null");
    }
    if (lock == null) {
      throw new IllegalArgumentException("lock must not be null");
    }
    if (backingMap == null) {
      throw new IllegalArgumentException("backingMap must not be null");
    }
    _name = name;
    _lock = lock;
    _backingMap = backingMap;
  }
  
  /**
   * Returns the live backing map itself.
   */
  protected Map<K,V> getMap() {
    return _backingMap;
  }
  
  protected ReadWriteLock getLock() {
    return _lock;
  }
  
  @Override
  public String getName() {
    return _name;
  }
  
  @Override
  public boolean containsKey(K key) {
    _lock.readLock().lock();
    try {
      return getMap().containsKey(key);
    } finally {
      _lock.readLock().unlock();
    }
  }

  @Override
  public V get(K key) {
    _lock.readLock().lock();
    try {
      return getMap().get(key);
    } finally {
      _lock.readLock().unlock();
    }
  }

  @Override
  public void put(K key, V value) {
    _lock.writeLock().lock();
    try {
      getMap().put(key, value);
    } finally {
      _lock.writeLock().unlock();
    }
  }
  
  @Override
  public boolean replace(K key, V expectedValue, V newValue) {
    _lock.writeLock().lock();
    try {
      // The check and the put run under one write lock, so no other writer can slip in between.
      // Example: with k mapped to "a", replace(k,"a","b") returns true, and a second
      // replace(k,"a","c") then returns false.
      if (!matches(key, expectedValue)) {
        return false;
      }
      // An absent key with a null expectedValue passes matches, so replace(k,null,"x") stores "x"
      // and returns true.
      getMap().put(key, newValue);
    } finally {
      _lock.writeLock().unlock();
    }
    return true;
  }  
  
  @Override
  public boolean remove(K key) {
    _lock.writeLock().lock();
    try {
      // Uses containsKey, not get, so a key mapped to null still counts as present and is removed.
      if (!getMap().containsKey(key)) {
        return false;
      }
      getMap().remove(key);
    } finally {
      _lock.writeLock().unlock();
    }
    return true;
  }
  
  @Override
  public boolean remove(K key, V expectedValue) {
    _lock.writeLock().lock();
    try {
      // The presence check comes first because matches alone would treat an absent key as equal to
      // a null expectedValue. Here remove(k,null) on an absent key returns false.
      if (!getMap().containsKey(key)) {
        return false;
      }
      if (!matches(key, expectedValue)) {
        return false;
      }
      getMap().remove(key);
    } finally {
      _lock.writeLock().unlock();
    }
    return true;
  }

  @Override
  public void removeAll() {
    _lock.writeLock().lock();
    try {
      getMap().clear();
    } finally {
      _lock.writeLock().unlock();
    }
  }
  
  /**
   * Does no locking itself, so callers must already hold the lock. It is null-safe: both values
   * null gives true, and otherwise it uses expectedValue.equals(currentValue).
   */
  protected boolean matches(K key, V expectedValue) {
    V currentValue = getMap().get(key);
    return ((expectedValue == null) && (currentValue == null)) || ((expectedValue != null) && expectedValue.equals(currentValue));
  }

}
