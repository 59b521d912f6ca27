/*
 * Forces the changelog DTO package class to load and initialize once, by loading it by name
 * through this class's loader and reading its static eINSTANCE field. A static flag checked under
 * a static lock makes later calls return at once. Any loading or reflection failure is rethrown
 * wrapped in a RuntimeException.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

import com.ibm.team.filesystem.client.daemon.IRestServiceInitializer;

import java.lang.reflect.Field;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Initializes the FileSystem Rest Client by loading the changelog DTO package class once.
 */
public class FilesystemRestClientInitializer implements IRestServiceInitializer {

    private static boolean initialized = false;
    private static Object lock = new Object();
    
    /**
     * Load the changelog DTO package and read its eINSTANCE field so the package is initialized
     * @param el
     */
    public void initialize(IConfigurationElement el) {
        synchronized (lock) {
            if (initialized)
                return;
            // Set before the load, so after a failure later calls still return without retrying.
            initialized = true;
            
            Class<?> loaded;
            try {
                loaded = getClass().getClassLoader().loadClass("com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);   
            }
            
            Field field;
            try {
                field = loaded.getField("eINSTANCE");
                // Reading the static field with a null receiver makes the package class
                // initialize; the value itself is discarded.
                field.get(null);
            } catch (SecurityException e) {
                throw new RuntimeException(e);                
            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);                
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);                
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);                
            }
            
        }
    }
}
