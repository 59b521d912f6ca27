package com.ibm.team.repository.server.servletbridge.nls;

import java.net.URL;

// Class loader to find English properties if only a language definition file
// for another language exists,
// acts just like ClassLoader except it looks for properties files of the form
// "xxxxx_en.properties"
// and uses "xxxxx.properties" if it exists.
public class LocaleLookupClassLoader extends ClassLoader {
    
    private static final String EN_PROPERTIES_SUFFIX = "_en.properties"; //$NON-NLS-1$
    private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$

    public LocaleLookupClassLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    public URL getResource(String resName) {
        // The fallback runs only when the parent finds nothing. For example, a missing
        // "nls/messages_en.properties" is replaced by "nls/messages.properties". Other names are
        // returned as the parent found them, possibly null.
        URL resource = super.getResource(resName);
        if (resource == null) {
            if (resName != null) {
                if (resName.endsWith(EN_PROPERTIES_SUFFIX)) {
                    // We are looking for English (default) properties. If we
                    // did not find them then look for the default
                    // properties which don't have the _en in its name.
                    String withoutSuffix = resName.substring(0, resName.length() - EN_PROPERTIES_SUFFIX.length());
                    String newResourceName = withoutSuffix + PROPERTIES_SUFFIX;
                    resource = super.getResource(newResourceName);
                }
            }
        }
        return resource;
    }

}
