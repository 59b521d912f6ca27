/*
 * Class loader for a web app running inside OSGi. Classes come from the web container bundle first
 * and then from the web app bundle, without asking the parent loader or the URL list. Single
 * resources are looked up in the container bundle, then the web app bundle, then the URLs.
 * Resource enumerations join all three sources in that same order.
 */
package com.ibm.team.server.embedded.common;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.osgi.framework.Bundle;

public class BundleWebAppClassLoader extends URLClassLoader {

    private Bundle webContainerBundle;

    private Bundle webAppBundle;

    public BundleWebAppClassLoader(Bundle webContainerBundle, Bundle webAppBundle, URL[] urls) {
        super(urls);
        this.webContainerBundle = webContainerBundle;
        this.webAppBundle = webAppBundle;
    }

    /**
     * When both bundles can load a name, the container bundle's class wins. A
     * ClassNotFoundException from the web app bundle reaches the caller, and the parent loader is
     * never asked.
     */
    public Class loadClass(String name) throws ClassNotFoundException {
        try {
            return webContainerBundle.loadClass(name);
        } catch (ClassNotFoundException e) {
            return webAppBundle.loadClass(name);
        }
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        // Routes back through the two bundles, so the URLs given to the constructor never supply
        // classes.
        return loadClass(name);
    }

    public URL findResource(String name) {
        URL resource = webContainerBundle.getResource(name);
        if (resource == null) {
            resource = webAppBundle.getResource(name);
            if (resource == null) {
                // The constructor's URLs are searched only after both bundles return null.
                resource = super.findResource(name);
            }
        }
        return resource;
    }

    public Enumeration findResources(String name) throws IOException {
        List resources = new ArrayList();
        Enumeration e = webContainerBundle.getResources(name);
        if (e != null) {
            while (e.hasMoreElements()) {
                resources.add(e.nextElement());
            }
        }

        e = webAppBundle.getResources(name);
        if (e != null) {
            while (e.hasMoreElements()) {
                resources.add(e.nextElement());
            }
        }

        // Entries found in more than one source are all kept, not merged, so callers may see the
        // same name from up to three places.
        e = super.findResources(name);
        if (e != null) {
            while (e.hasMoreElements()) {
                resources.add(e.nextElement());
            }
        }

        return Collections.enumeration(resources);
    }

    public URL getResource(String name) {
        // Overriding this skips ClassLoader's usual parent-first search, so the parent loader
        // never supplies resources.
        return findResource(name);
    }
}
