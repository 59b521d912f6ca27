/*
 * Keeps a process-wide, size-bounded map from a pair of concept URI and configuration URI to the
 * version URI recorded for that pair, and evicts the least recently used entries. All access goes
 * through synchronized methods on the shared INSTANCE, which guard an access-ordered
 * LinkedHashMap. A null version is stored as NULL_VALUE, so a lookup can tell a recorded absence
 * from a miss. uncacheConfiguration drops every entry for one configuration at once.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import com.google.common.base.Objects;
import com.ibm.team.vvc.shared.common.util.VvcUri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VersionCache {

  /**
   * Read once when the class loads; Integer.getInteger falls back to 50000 if the property is
   * absent or cannot be parsed as an integer.
   */
  public static final int    MAXIMUM_CAPACITY = Integer.getInteger("vvc.server.cache.version.size", 50000); //$NON-NLS-1$
  
  public static final VersionCache INSTANCE = new VersionCache();
  
  public static class VersionCacheKey {
    
    String conceptUri;
    
    VvcUri  configurationUri;

    public String getConceptUri() {
      return conceptUri;
    }

    public String getConfigurationUri() {
      return configurationUri.toString();
    }

    public VersionCacheKey(String conceptUri, String configurationUri) {
      this.conceptUri = conceptUri;
      this.configurationUri = new VvcUri(configurationUri);
    }
    
    @Override
    public boolean equals(Object o) {
      if (!(o instanceof VersionCacheKey)) {
        return false;
      }
      VersionCacheKey other = (VersionCacheKey) o;
      // conceptUri must be non-null; the String-taking cache methods check this before building a
      // key. Configuration URIs are compared through VvcUri.equals.
      if (this.conceptUri.equals(other.conceptUri) && this.configurationUri.equals(other.configurationUri)) {
        return true;
      }
      return false;
    }
    
    @Override
    public int hashCode() {
      return Objects.hashCode(conceptUri, configurationUri);
    }
  }
  
  
  public static class VersionCacheValue {
    
    /**
     * Shared marker for a recorded absence: its version URI is null, but the map entry itself is
     * non-null.
     */
    public static final VersionCacheValue NULL_VALUE = new VersionCacheValue(null);
    
    String versionUri;
    
    public VersionCacheValue(String versionUri) {
      this.versionUri = versionUri;
    }  
    
    public String getVersionUri() {
      return versionUri;
    }
    
  }
  
  private static class BoundedCache extends LinkedHashMap<VersionCacheKey, VersionCacheValue> {

    public BoundedCache() {
     // With access order, every get or put moves its entry to the newest end, so eviction removes
     // the entry read or written least recently.
     super(10000, 0.75f, true);
    }
    
    @Override
    protected boolean removeEldestEntry(Map.Entry<VersionCacheKey, VersionCacheValue> eldest) {
      // This runs after each insertion, with the new entry already counted, so the map stays below
      // the bound: with a capacity of 3, the put that brings the size to 3 drops the eldest entry
      // and leaves 2.
      if (size() >= VersionCache.MAXIMUM_CAPACITY) {
        return true;
      }      
      return false;
    }
  }
  
  private BoundedCache cache = new BoundedCache();
  
  /**
   * Synchronized even though it only reads, because a get reorders an access-ordered map. Returns
   * null both for null arguments and for a miss.
   */
  public synchronized VersionCacheValue getVersion(String conceptUri, String configurationUri) {
    if (conceptUri == null || configurationUri == null) {
      return null;
    }
    return cache.get(new VersionCacheKey(conceptUri, configurationUri));
  }
  
  public synchronized void putVersion(String conceptUri, String configurationUri, String versionUri) {
    if (conceptUri == null || configurationUri == null) {
      return;
    }
    VersionCacheValue value = null;
    if (versionUri == null) {
      value = VersionCacheValue.NULL_VALUE;
    } else {
      value = new VersionCacheValue(versionUri);
    }
         
    cache.put(new VersionCacheKey(conceptUri, configurationUri), value);
  }
  
  public synchronized void putAll(Map<VersionCacheKey, String> keysAndValues) {
    if (keysAndValues == null) {
      return;
    }
    Iterator<Map.Entry<VersionCacheKey, String>> it = keysAndValues.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<VersionCacheKey, String> entry = it.next();
      String versionUri = entry.getValue();
      VersionCacheValue value = null;
      if (versionUri == null) {
        value = VersionCacheValue.NULL_VALUE;
      } else {
        value = new VersionCacheValue(versionUri);
      } 
      cache.put(entry.getKey(), value);
    }
  }
  
  public synchronized void removeAll(List<VersionCacheKey> keys) {
    Iterator<VersionCacheKey> it = keys.iterator();
    while (it.hasNext()) {
      VersionCacheKey key = it.next();
      cache.remove(key);
    }
  }
  
  public synchronized void removeVersion(String conceptUri, String configurationUri) {
    if (conceptUri == null || configurationUri == null) {
      return;
    }
    cache.remove(new VersionCacheKey(conceptUri, configurationUri));
  }

  public synchronized void uncacheConfiguration(String configurationUri) {
    // Matches on the key's VvcUri string form by exact String equality; iterator.remove avoids a
    // ConcurrentModificationException during the scan.
    Iterator<Map.Entry<VersionCacheKey, VersionCacheValue>> it  = cache.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<VersionCacheKey, VersionCacheValue> entry = it.next();
      if (entry.getKey().getConfigurationUri().equals(configurationUri)) {
        it.remove();
      }
    }
  }
}
