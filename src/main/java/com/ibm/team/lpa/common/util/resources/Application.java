package com.ibm.team.lpa.common.util.resources;

import com.ibm.team.lpa.common.Constants;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Application deployed in a domain. (i.e. a Jazz application such as Jazz CCM, Jazz RM, Jazz QM, JTS, etc)
 *
 */
public class Application {
    private final String fTitle;
    private final AppVersion fVersion;
    private final String fIdentifier;
    private final String fContextRoot;
    private final String fRootServicesUrl;
    private final String fServiceUrl;
    private final String fScope;
    private final String fAboutServiceUrl;
    private final Set<Domain> fDomains;

    /**
     * Constructor
     * 
     * @param title             Application title.
     * @param identifier        Application identifier.
     * @param version           Application version.
     * @param contextRoot       Application context root.
     * @param rootServicesUrl   Application root services URL.
     * @param scope             Application scope.
     * @param aboutServiceUrl   Application about service URL.
     * @param domains           One or more domains Application supports.
     * @param jtsRootServicesUrl   JTS Application root services URL. Will be used to determine the application's service URL
     */
    public Application(String title, String identifier, AppVersion version, String contextRoot, String rootServicesUrl, String scope, String aboutServiceUrl, Set<Domain> domains, String jtsRootServicesUrl) {
        fTitle = title;
        fIdentifier = identifier;
        fVersion = version;
        fContextRoot = contextRoot;
        fRootServicesUrl = rootServicesUrl;
        
        // CCM, QM, DM and RM from version 5 derive the service URL from their own root services
        // URL. For RM, version must be non-null. An unparsed RM version reads as -1, so it takes
        // the JTS branch below.
        if (isJazzCCM() || isJazzQM() || isJazzDM() ||
            (isJazzRM() && getVersion().getVersion() >= 5)) {
            // fRootServicesUrl must be non-null here, since a Matcher cannot be built over null.
            Matcher matcher = Constants.SERVICE_MATCH_PATTERN.matcher(fRootServicesUrl);
            // find() only tests for a match. replaceFirst resets the matcher and replaces the
            // first occurrence with "/service/". No match leaves the service URL null.
            fServiceUrl = (matcher.find() ? matcher.replaceFirst("/service/") : null);
        } else {
            if (isJTS() || isJazzRM()) {
                // JTS and RM before version 5 take the service URL from the JTS root services URL
                // instead. jtsRootServicesUrl must then be non-null.
                Matcher matcher = Constants.SERVICE_MATCH_PATTERN.matcher(jtsRootServicesUrl);
                fServiceUrl = (matcher.find() ? matcher.replaceFirst("/service/") : null);                
            } else {
                // Other applications, LPA included, have no service URL.
                fServiceUrl = null;
            }
        }
        fScope = scope;
        fAboutServiceUrl = aboutServiceUrl;
        // Copied so later changes to the caller's set do not reach this instance. domains must be
        // non-null.
        fDomains = new HashSet<Domain>(domains);
    }

    /**
     * Returns the application title.
     *
     * @return the application title.
     */
    public String getTitle() {
        return fTitle;
    }

    /**
     * Returns the application identifier.
     *
     * @return the application identifier.
     */
    public String getIdentifier() {
        return fIdentifier;
    }

    /**
     * Returns the application version.
     *
     * @return the application version.
     */
    public AppVersion getVersion() {
        return fVersion;
    }

    /**
     * Returns the application context root.
     *
     * @return the application context root.
     */
    public String getContextRoot() {
        return fContextRoot;
    }

    /**
     * Returns the application root services URL.
     *
     * @return the application root services URL.
     */
    public String getRootServicesUrl() {
        return fRootServicesUrl;
    }

    /**
     * Returns the application service URL.
     * <p>
     * The service URL is derived from the application's root services URL,
     * or for JTS and older RM versions from the JTS root services URL.
     *
     * @return the application service URL, or null if none applies.
     */
    public String getServiceUrl() {
        return fServiceUrl;
    }

    /**
     * Returns the application scope.
     *
     * @return the application scope.
     */
    public String getScope() {
        return fScope;
    }

    /**
     * Returns the application about service URL.
     *
     * @return the application about service URL.
     */
    public String getAboutServiceUrl() {
        return fAboutServiceUrl;
    }

    /**
     * Returns the domains supported by the application.
     *
     * @return the domains supported by the application.
     */
    public Set<Domain> getDomains() {
        // A fresh copy each call, so callers cannot alter this application's domains.
        return new HashSet<Domain>(fDomains);
    }

    /**
     * Returns whether this application represents the JTS (Jazz Team Server) application.
     *
     * @return true if this application represents the JTS application.
     */
    public boolean isJTS() {
        // Identifier checks are exact, case-sensitive string matches. A null identifier makes
        // every one of them false.
        return "http://galbenia.net/application/jts".equals(fIdentifier);
    }

    /**
     * Returns whether this application represents the LPA application.
     *
     * @return true if this application represents the LPA application.
     */
    public boolean isLPA() {
        return "http://galbenia.net/application/lpa".equals(fIdentifier);
    }

    /**
     * Returns whether this application represents Jazz Quality Manager.
     *
     * @return true if this application represents Jazz Quality Manager.
     */
    public boolean isJazzQM() {
        return "http://galbenia.net/application/qm".equals(fIdentifier);
    }

    /**
     * Returns whether this application represents Jazz Change and Configuration Manager.
     *
     * @return true if this application represents Jazz Change and Configuration Manager.
     */
    public boolean isJazzCCM() {
        return "http://galbenia.net/application/ccm".equals(fIdentifier);
    }

    /**
     * Returns whether this application represents Jazz Requirements Manager.
     *
     * @return true if this application represents Jazz Requirements Manager.
     */
    public boolean isJazzRM() {
        return "http://galbenia.net/application/rm".equals(fIdentifier);
    }
    
    /**
     * Returns whether this application represents Jazz DM.
     * 
     * @return  true if this application represents Jazz DM
     */
    public boolean isJazzDM() {
        return "http://galbenia.net/application/dm".equals(fIdentifier);
    }
}
