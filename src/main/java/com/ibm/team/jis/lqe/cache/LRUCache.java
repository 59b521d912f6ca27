/*
 * A MapCache whose backing map is an LRUMap built from maxItems and a load factor, so all locking
 * comes from MapCache.
 */
package com.ibm.team.jis.lqe.cache;

import com.ibm.team.jis.lqe.util.LRUMap;

public class LRUCache<K,V> extends MapCache<K,V> {

  public LRUCache(String name, int maxItems) {
    // Uses a load factor of 0.75 when none is given.
    this(name, maxItems, 0.75f);
  }
  
  public LRUCache(String name, int maxItems, float loadFactor) {
    super(name, new LRUMap(maxItems, loadFactor));
  }

}
