package com.ibm.team.server.monitoring.config;

import java.util.Properties;
import java.util.Set;

/**
 * Values are kept as strings; typed getters take string defaults and parse on every call.
 */
public interface IConfigurationProperties {

    /**
     * ConfigurationProperties accepts one handler, only at construction, and does not call it on
     * remove.
     */
    interface IPropertyChangeHandler {


        /**
         * This method is called after a property has been added or changed, but before the
         * new property has been saved persistently
         *
         * @param key		The ConfigurationKey
         * @param newValue	the new value of the property
         * @param oldValue	the old value of the property
         */
        void onPropertyChanged(String key, Object newValue, Object oldValue);

    }



    /**
     * Save the specified property.
     *
     * @param key		property name
     * @param value		property value. the object will be converted by <link>toString</link>
     */
    void put(String key, Object value);

    /**
     * Look for the specified property.
     *
     * @param key		property name
     *
     * @return			Object
     */
    Object get(String key);

    /**
     * Look for the specified property.
     *
     * @param key				property name
     * @param defaultValue		the default value for the property
     *
     * @return		Object	value for the property if it exists, defaultValue otherwise
     */
    Object get(String key, String defaultValue);

    /**
     * Get all keys that match `regex'.
     *
     * @param regex
     *
     * @return			Properties
     */
    Properties getPattern(String regex);

    /**
     * Look for the specified property.
     *
     * @param key				configuration key (ie - "key.subkey")
     * @param defaultValue		default value for the key
     *
     * @return			long
     */
    long getLong(String key, String defaultValue);
    
    
    /**
    * Look for the specified property.
    *
    * @param key				configuration key (ie - "key.subkey")
    * @param defaultValue		default value for the key
    *
    * @return			int
    */
   int getInt(String key, String defaultValue);
    

    /**
     * Look for the specified property.
     *
     * @param key				configuration key (ie - "key.subkey")
     * @param defaultValue		default value for the key
     *
     * @return			boolean
     */
    boolean getBoolean(String key, String defaultValue);
    
    /**
     * Get the string value for a given key.  Handles the following
     * 1. key and value, return value
     * 2. key and no value, return default value
     * 3. no key and no default value, return null
     *
     * @param key				configuration key (ie = "key.subkey")
     * @param defaultValue		default value for the key
     *
     * @return			String
     */
    String getString(String key, String defaultValue);

    /**
     * Remove a key-value pair from the configuration properties
     * @param key
     */
    void remove(String key);
    
    /**
     * Return the set of all keys held by the configuration
     * @return Set<Object>
     */
    Set<Object> keySet();
}
