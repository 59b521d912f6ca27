/*
 * Adds files to a component version by building and running an AddVersionFilesCommand through
 * reflection. It passes the command this client's server URL and the inherited HTTP client
 * instance.
 */
package com.torrotix.ud.client;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;

import org.apache.http.client.HttpClient;

public class VFSClient extends UDRestClient {

    public VFSClient(URI url, String clientUser, String clientPassword, int timeout) {
        super(url, clientUser, clientPassword, timeout);
    }

    /* 
     * Runs the client library's AddVersionFilesCommand through reflection
     */
    public void addVersionfFiles(String component, String version, File baseDirectory, 
            String[] includeFiles, String[] excludeFiles) throws Exception {

        // A lookup failure surfaces as a reflection exception such as ClassNotFoundException or
        // NoSuchMethodException. An exception thrown inside execute arrives wrapped in
        // InvocationTargetException.
        Class<?> clazz = Class.forName("com.torrotix.ds.client.AddVersionFilesCommand");
        
        Constructor constructor = clazz.getDeclaredConstructor(String.class, HttpClient.class, String.class, 
                String.class, File.class, String.class, String[].class, String[].class, boolean.class, boolean.class);
        constructor.setAccessible(true);

        // getDeclaredConstructor found the constructor by the exact ten parameter types above, so
        // the arguments must keep that order and those types.
        Object addVersionFilesCommand = constructor.newInstance(url.toString(), client, component, version, 
                baseDirectory, "", includeFiles, excludeFiles, false, false);

        Method method = clazz.getMethod("execute");
        method.setAccessible(true);
        method.invoke(addVersionFilesCommand);
    }
}
