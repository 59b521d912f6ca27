package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.commons.logging.Log;

/**
 * Helper class to resolve the location of the discovery files whether they are
 * specified as properties or to be calculated using default values.
 */
public class ConfigFileLocationResolver {

    /** the property to get config files from */
    public static final String CONFIG_URL_PROPERTY = "com.ibm.team.server.configURL";

    /** constant for empty string */
    private static final String EMPTY = "";

    /**
     * Log output for this class is written under the FriendsConfigImporter logger name.
     */
    private static final Log logger = LogFactory.getLog(FriendsConfigImporter.class.getName());

    /** the provision service */
    private IProvisionService provisionService;

    /**
     * Create a new instance of the resolver
     * 
     * @param provisionService
     *            the provision service
     */
    public ConfigFileLocationResolver(IProvisionService provisionService) {
        this.provisionService = provisionService;
    }

    /**
     * Get the context configuration URL
     * 
     * @return the context configuration URL
     */
    private String getContextConfigurationUrl() {
        return provisionService.getContextConfigurationUrl();
    }

    /**
     * Get the location from a configuration property value
     * 
     * @param configurationProperty
     *            the configuration property name used for logging
     * @param configurationPropertyValue
     *            the configuration property value expected to be a url or
     *            <code>null</code> (empty string is treated as <code>null</code>)
     * @return url value
     * @throws MalformedURLException
     *             if the configuration property value is not a valid URL
     */
    public URL getLocationFromConfigPropertyValue(String configurationProperty, String configurationPropertyValue) throws MalformedURLException {
        URL result = null;

        // A null, blank or whitespace-only value yields null rather than an exception, so "unset"
        // and "empty" are handled the same way.
        if (configurationPropertyValue != null && !configurationPropertyValue.trim().equals(EMPTY)) {
            try {
                result = new URL(configurationPropertyValue);
            } catch (MalformedURLException e) {
                //log invalid URL exception and rethrow
                logger.error(NLS.bind(Messages.getClientString("BaseDiscoveryDocumentService.InvalidURLForProperty"), configurationProperty,
                    new Object[] { configurationProperty }));
                // Rethrown after logging so the caller still sees the bad value; no URL is
                // returned in that case.
                throw e;
            }
        }
        return result;
    }

    /**
     * Compute the location using the base URL content of the context configuration file.
     * 
     * @param lastSegment
     *            the last segment of the URL
     * @return the computed URL or null if one is not found.
     */
    private URL computeLocationFromContextConfig(String lastSegment) {
        String contextConfigURL = getContextConfigurationUrl();

        // A malformed context configuration URL is only logged, and null is returned, so
        // computeDefaultLocation falls back to the system property instead of failing.
        try {
            return computeLocationFromUrlBase(contextConfigURL, lastSegment);
        } catch (MalformedURLException e) {
            // shouldnt happen...
            logger.warn("Unexpected exception while loading context config", e);
        }
        return null;
    }


    /**
     * Compute the default location for this file. Determines the links in the following order
     * 
     * <pre>
     *    1) If running under LPA, using the context.xml base URL.  
     *    2) Else from the com.ibm.team.server.configURL property
     * </pre>
     * 
     * @param lastSegment - the last path segment used when accessing the default instance-specific value.
     * @return the default location URL
     * @throws MalformedURLException
     *             if the url is malformed
     */
    public URL computeDefaultLocation(String lastSegment) throws MalformedURLException {
        // 1. test for context configuration (LPA)
        URL result = computeLocationFromContextConfig(lastSegment);
        // The context-config location wins only when it points to an existing file. The
        // property-based location is returned without that check, and is null when the property is
        // unset.
        if (result != null && fileExists(result)) {
            return result;
        }

        // 2. fall back to the com.ibm.team.server.configURL property
        result = computeLocationFromTeamServerProperties(lastSegment);

        // worst case return location or null
        return result;
    }


    /**
     * Compute the location based on the specified base URL and the last segment. If the base URL is
     * null, no URL will be computed and null is returned.
     * 
     * @param configUrl
     *            the base config url
     * @param lastSegment
     *            the last segment to use when accessing the default instance-specific value.
     * @return the URL or null
     * @throws MalformedURLException
     *             if the url is malformed
     */
    private URL computeLocationFromUrlBase(String configUrl, String lastSegment) throws MalformedURLException {
        URL result = null;
        if (configUrl != null) {
            // Parsing the base on its own makes a bad base fail here. The segment is then resolved
            // by URL rules: base "file:/srv/conf/" with "friends.rdf" gives
            // "file:/srv/conf/friends.rdf", but "file:/srv/conf" without the trailing slash gives
            // "file:/srv/friends.rdf".
            URL configURL = new URL(configUrl); // error check the url
            result = new URL(configURL, lastSegment);
        }
        return result;
    }

    /**
     * Whether the location can be resolved to an existing file
     * 
     * @param location
     *            the config url used to find the config file.
     * @return true if the location resolves to an existing file, false otherwise.
     */
    public boolean fileExists(URL location) {
        File file = getFileFromLocation(location);
        if (file != null && file.exists())
            return true;

        return false;
    }

    /**
     * Given an URL location get the File path.
     * 
     * @param location
     *            the url path to the file (can be a file: or http: protocol path)
     * @return the url path as a file.
     */
    public File getFileFromLocation(URL location) {
        // The URL's path part is looked up first as a plain local path, whatever the protocol;
        // escapes such as %20 are not decoded here.
        File file = new File(location.getFile());
        if (!file.exists()) {
            // Fallback through URI conversion, which does decode escapes. File(URI) rejects
            // non-file schemes, so an http: location whose path is not found locally gives null.
            try {
                /*
                 * Note: this line can be problematic of the file name has spaces and other tricky
                 * punctuation and is only useful when it comes in as a file: protocol.
                 */
                file = new File(location.toURI());
            } catch (IllegalArgumentException iae) {
                // if the uri isnt absolute, always illegal
                return null;
            } catch (URISyntaxException use) {
                // shouldnt happen...
                logger.error(use.getMessage(), use);
                return null;
            }
        }
        // When neither attempt finds the file, the URI-based File is still returned non-null, so
        // callers must check exists() themselves, as fileExists does.
        return file;
    }

    /**
     * Find the config file location under ${com.ibm.team.server.configURL}
     * 
     * @param lastSegment
     *            the last segment to use when accessing the default instance-specific value.
     * @return the URL the config file or null
     * @throws MalformedURLException
     *             illegal url in property
     */
    private URL computeLocationFromTeamServerProperties(String lastSegment) throws MalformedURLException {
        // Compute the base config url based on the com.ibm.team.server.configURL property:
        String configURLString = System.getProperty(CONFIG_URL_PROPERTY);
        // The property is read on every call, so a changed value takes effect without a new
        // resolver.
        return computeLocationFromUrlBase(configURLString, lastSegment);
    }


}
