package com.ibm.team.enterprise.scd.internal.service.scan;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * Subclass of the Properties class 
 * 
 */
public class ScanProperties extends Properties
{
  /**
   * Generated serial version UID 
   */
  private static final long serialVersionUID = 512383965261773672L;
  
  
  /**
   * A missing key gives the default. Any value other than "true" (any letter case) gives false.
   */
  public boolean getBooleanProperty(String key, boolean defaultValue)
  {
    String value = super.getProperty(key, String.valueOf(defaultValue));
    return Boolean.parseBoolean(value);
  }
  
  public boolean getBooleanProperty(String key)
  {
    return getBooleanProperty(key, false);
  }
  
  /**
   * A missing or malformed value gives the default.
   */
  public int getIntProperty(String key, int defaultValue)
  {
    String value = super.getProperty(key, String.valueOf(defaultValue));
    try
    {
      return Integer.parseInt(value);
    }
    catch(NumberFormatException e)
    {
      return defaultValue;
    }
  }
  
  public int getIntProperty(String key)
  {
    // A result of -1 means the key is missing or not a number.
    return getIntProperty(key, -1);
  }
  
  /**
   * Returns the map stored under the key, or a new empty map if there is none
   * 
   * @param key
   * @return
   */
  @SuppressWarnings("unchecked")
  public Map getMapProperty(String key)
  {
    // Uses get because the stored value is a Map, not a String. A fresh empty map is not stored,
    // so changes made to it are lost.
    Map map = (Map) super.get(key);
    if (map == null) 
    {
      map = new HashMap();
    }
    return map;
  }
}
