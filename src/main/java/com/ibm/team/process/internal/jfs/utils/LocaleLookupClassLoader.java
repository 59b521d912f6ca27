/*
 * Class loader wrapper that lets an English bundle lookup succeed when only the base properties
 * file exists, by retrying a failed request for a name ending in _en.properties without the locale
 * suffix. ClientMessages caches one per parent loader and passes it to ResourceBundle.getBundle.
 */
package com.ibm.team.process.internal.jfs.utils;

import java.net.URL;

class LocaleLookupClassLoader extends ClassLoader {
        private static final String EN_PROPERTIES_SUFFIX = "_en.properties"; //$NON-NLS-1$
        private static final String PROPERTIES_SUFFIX = ".properties"; //$NON-NLS-1$

        LocaleLookupClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        public URL getResource(String resName) {
            URL resource = super.getResource(resName);

            // Retries only when the parent found nothing, so a/messages_en.properties becomes
            // a/messages.properties, while other names and existing _en files pass through
            // unchanged.
            if(resource == null && resName != null && resName.endsWith(EN_PROPERTIES_SUFFIX)) {
                String withoutSuffix = resName.substring(0, resName.length()-EN_PROPERTIES_SUFFIX.length());
                String newResourceName = withoutSuffix + PROPERTIES_SUFFIX;
                resource = super.getResource(newResourceName);
            }

            return resource;
        }
    }
