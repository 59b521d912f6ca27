package com.ibm.team.jis.lqe.cache;

/**
 * An extensible caching API.
 */
public interface ICache<K,V> {

  /**
   * Returns the name of the cache instance.
   * 
   * @return the name of the cache instance
   */
  public String getName();
  
  /**
   * Returns a boolean so callers can tell whether the key was present before they act on it.
   */
  public boolean containsKey(K key);
  
  public V get(K key);

  public void put(K key, V value);
  
  /**
   * MapCache stores newValue only when the current value matches expectedValue, with null matching
   * null.
   */
  public boolean replace(K key, V expectedValue, V newValue);
  
  public boolean remove(K key);
  
  public boolean remove(K key, V expectedValue);
  
  public void removeAll();
  
}
