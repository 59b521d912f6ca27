package com.ibm.team.process.service;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.server.servletbridge.nls.LocaleLookupClassLoader;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Server message utility for texts that belong to a process area rather than to the request
 * being served: the text is given in the locale of the area's project area.
 */
public class ProcessAreaMessages {

    private static final Log LOG = LogFactory.getLog(ProcessAreaMessages.class);

    private ProcessAreaMessages() {
    }

    /**
     * Get a string from the bundle associated with the given receiver, in the locale of the
     * project area the given process area belongs to. Without an area or item service, or when
     * the project area has no locale or cannot be read, the default locale is used.
     * 
     * @param receiver an object, or a class, whose class loader holds the bundle
     * @param bundleName the name of the resource bundle
     * @param key the lookup key
     * @param processArea the process area the text is for, may be <code>null</code>
     * @param itemService the service to read the process area with, may be <code>null</code>
     * @return the localized string
     * @throws MissingResourceException if the bundle or the key is missing
     */
    public static String getString(Object receiver, String bundleName, String key, IProcessAreaHandle processArea,
            IRepositoryItemService itemService) {
        Class<?> clazz = receiver instanceof Class<?> ? (Class<?>) receiver : receiver.getClass();
        ClassLoader classLoader = new LocaleLookupClassLoader(clazz.getClassLoader());
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, getLocale(processArea, itemService), classLoader);
        return bundle.getString(key);
    }

    /**
     * @return the locale of the project area the given area belongs to, else the default locale
     */
    private static Locale getLocale(IProcessAreaHandle processArea, IRepositoryItemService itemService) {
        if (processArea == null || itemService == null) {
            return Locale.getDefault();
        }
        try {
            IProcessArea area = (IProcessArea) itemService.fetchItem(processArea, IRepositoryItemService.COMPLETE);
            if (!(area instanceof ProjectArea)) {
                area = (IProcessArea) itemService.fetchItem(area.getProjectArea(), IRepositoryItemService.COMPLETE);
            }
            String localeString = ((ProjectArea) area).getLocale();
            if (localeString != null) {
                return toLocale(localeString);
            }
        } catch (TeamRepositoryException e) {
            LOG.warn("Could not read the locale of the process area; using the default locale", e); //$NON-NLS-1$
        }
        return Locale.getDefault();
    }

    /**
     * @param localeString a locale in the form language[_country[_variant]], such as "en_US"
     * @return the locale
     */
    static Locale toLocale(String localeString) {
        String[] splits = localeString.split("_", 3); //$NON-NLS-1$
        String language = splits[0];
        String country = splits.length < 2 ? "" : splits[1]; //$NON-NLS-1$
        String variant = splits.length < 3 ? "" : splits[2]; //$NON-NLS-1$
        return new Locale(language, country, variant);
    }
}
