/*
 * Keeps a HashMap in which IItemHandle keys match when they refer to the same repository item,
 * while other keys use their own equality. put wraps each handle in a new Key; get, containsKey
 * and remove point one shared mutable Key at the handle before the lookup, so calls on one
 * instance must not overlap. keySet unwraps the Keys back into handles.
 */
package com.ibm.team.vs.internal.util;

import com.ibm.team.process.common.ISimpleMap;
import com.ibm.team.repository.common.IItemHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * {@link ISimpleMap} implementation that considers handles with the same repository item to match.
 */
public class ItemHandleAwareHashMap implements ISimpleMap
{
  private static class Key
  {
    public IItemHandle handle;

    public Key()
    {
      // use the default constructor for the instance used for querying the map
    }

    public Key(IItemHandle handle)
    {
      this.handle = handle;
    }

    /**
     * Hashes the item id so that handles equal under sameItemId land in the same bucket.
     */
    @Override
    public int hashCode()
    {
      return handle.getItemId().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (obj == this)
      {
        return true;
      }

      if (!(obj instanceof Key))
      {
        return false;
      }

      return this.handle.sameItemId(((Key)obj).handle);
    }
  }

  private HashMap fInternalMap = new HashMap();
  /**
   * Reused only for lookups and never stored, so repointing it does not disturb keys already in
   * the map.
   */
  private Key fReusableKey = new Key();

  public int size()
  {
    return fInternalMap.size();
  }

  public void clear()
  {
    fInternalMap.clear();
  }

  public boolean isEmpty()
  {
    return fInternalMap.isEmpty();
  }

  public boolean containsKey(Object key)
  {
    if(key instanceof IItemHandle)
    {
      fReusableKey.handle = (IItemHandle)key;
      return fInternalMap.containsKey(fReusableKey);
    }
    else
    {
      return fInternalMap.containsKey(key);
    }
  }

  public boolean containsValue(Object value)
  {
    return fInternalMap.containsValue(value);
  }

  public Collection values()
  {
    return fInternalMap.values();
  }

  /**
   * Goes through put so that handle keys from the source map are wrapped.
   */
  public void putAll(Map t)
  {
    for(Iterator e = t.entrySet().iterator(); e.hasNext();)
    {
        Map.Entry entry = (Map.Entry)e.next();
        put(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Builds a new set rather than a view. If handles h1 and h2 share an item, then after put(h1, a)
   * and put(h2, b) the HashMap keeps its first key, so the set holds h1, size is 1 and get(h1)
   * returns b.
   */
  public Set keySet()
  {
    HashSet result = new HashSet();

    for(Iterator e = fInternalMap.keySet().iterator(); e.hasNext();)
    {
      Object element = e.next();

      if(element instanceof Key)
      {
        Key key = (Key)element;
        result.add(key.handle);
      }
      else
      {
        result.add(element);
      }
    }

    return result;
  }

  public Object get(Object key)
  {
    if(key instanceof IItemHandle)
    {
      fReusableKey.handle = (IItemHandle)key;
      return fInternalMap.get(fReusableKey);
    }
    else
    {
      return fInternalMap.get(key);
    }
  }

  public Object remove(Object key)
  {
    if(key instanceof IItemHandle)
    {
      fReusableKey.handle = (IItemHandle)key;
      return fInternalMap.remove(fReusableKey);
    }
    else
    {
      return fInternalMap.remove(key);
    }
  }

  public Object put(Object key, Object value)
  {
    if(key instanceof IItemHandle)
    {
      return fInternalMap.put(new Key((IItemHandle)key), value);
    }
    else
    {
      return fInternalMap.put(key, value);
    }
  }

}
