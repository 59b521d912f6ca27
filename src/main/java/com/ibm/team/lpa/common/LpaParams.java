/*
 * Static helpers that derive the application's base URLs, storage area names and URLs, frontside
 * URLs and tunable client settings from HttpParams, an HttpContext or a RootServicesUtil. Storage
 * area names extend a root name from JfsAppParams with a dotted suffix, and each storage URL joins
 * the storage service URL from the context's root services with that name. Frontside URLs append a
 * slash path segment to the application's frontside URL. The flag and limit getters read keyed
 * values from params with defaults and return a fixed value when params is null; time settings are
 * read in seconds and returned in milliseconds.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.lpa.common.http.params.AbstractParams;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Extends AbstractParams, whose getBooleanParameter and getIntParameter helpers are called
 * unqualified by the cache and limit getters below.
 */
public class LpaParams extends AbstractParams  {


    public LpaParams() {
	}

    /**
     * Walks each supported application from AppHelper and each of its domains, returning the
     * context root of the first application listing a domain whose URI equals the given one, or
     * null if none matches; domain must not be null because equals is called on it.
     */
    public static String getBaseUrl(String domain, RootServicesUtil jfsRsu)
	    throws HttpException, IOException, TeamRepositoryException
{
	AppHelper ah= AppHelper.instance(jfsRsu);
	Iterator iterator = ah.getSupportedApplications().iterator();
	while (iterator.hasNext()) {
	    Application app = (Application) iterator.next();
	    Iterator domainIterator = app.getDomains().iterator();
	    while (domainIterator.hasNext()) {
		Domain curDomain = (Domain) domainIterator.next();
		if (domain.equals(curDomain.getUri())) {
		    return app.getContextRoot();
		}
	    }
	}
	return null;
}

	/**
	 * The domain search only decides whether to answer; the returned value does not depend on
	 * which application matched, and null means no application lists the fixed domain URI.
	 */
	public static String getRMFoundationBaseUrl(RootServicesUtil jfsRsu)
	    throws HttpException, IOException, TeamRepositoryException
	{
	    AppHelper ah= AppHelper.instance(jfsRsu);
	    Iterator iterator = ah.getSupportedApplications().iterator();
	    while (iterator.hasNext()) {
	        Application app = (Application) iterator.next();
	        Iterator domainIterator = app.getDomains().iterator();
	        while (domainIterator.hasNext()) {
	            Domain curDomain = (Domain) domainIterator.next();
	            if ("http://open-services.net/ns/rm#".equals(curDomain.getUri())) {
	                String jfsRootServices = jfsRsu.getUrl();
	                // Cuts the root services URL just before its last "/rootservices", so a URL
	                // ending in /jts/rootservices becomes the same URL ending in /jts; if that
	                // segment is absent, lastIndexOf gives -1 and substring throws
	                // StringIndexOutOfBoundsException.
	                return jfsRootServices.substring(0, jfsRootServices.lastIndexOf("/rootservices"));
	            }
	        }
	    }
	    return null;
	}

	/**
	 * Same truncation as above but with no domain check, using the root services stored in the
	 * context.
	 */
	public static String getJTSBaseUrl(HttpContext context) {
	    RootServicesUtil jfsRsu = CommonContextUtil.getJfsRootServicesUtil(context);
	    String jfsRootServices = jfsRsu.getUrl();
	    return jfsRootServices.substring(0, jfsRootServices.lastIndexOf("/rootservices"));
	}
	
    public static String getLpaRootStorageAreaName(HttpParams params) {
        return JfsAppParams.getAppJfsStorageAreaName(params);
    }

    /**
     * Storage sub-areas use a dot suffix on the root name, so a root name R gives R.projects; the
     * frontside URLs below use a slash segment instead.
     */
    public static String getProjectStorageAreaName(HttpParams params) {
        return getLpaRootStorageAreaName(params) + ".projects";
    }

    public static String getIndexStorageAreaName(HttpParams params) {
        return getLpaRootStorageAreaName(params) + ".index";
    }

    public static String getTemplateStorageAreaName(HttpParams params) {
        return getLpaRootStorageAreaName(params) + ".templates";
    }

    public static String getConfigStorageAreaName(HttpParams params) {
        return getLpaRootStorageAreaName(params) + ".configs";
    }

    /**
     * Joins with a single slash, so the storage service URL is expected without a trailing slash.
     */
    public static String getLpaRootStorageAreaUrl(HttpParams params, HttpContext context) {
	    String storageUrl = CommonContextUtil.getJfsRootServicesUtil(context).getStorageService();
	    return storageUrl + "/" + getLpaRootStorageAreaName(params);
	}
    
    public static String getProjectStorageAreaUrl(HttpParams params, HttpContext context) {
        String storageUrl = CommonContextUtil.getJfsRootServicesUtil(context).getStorageService();
        return storageUrl + "/" + getProjectStorageAreaName(params);
    }
    
    public static String getIndexStorageAreaUrl(HttpParams params, HttpContext context) {
	    String storageUrl = CommonContextUtil.getJfsRootServicesUtil(context).getStorageService();
	    return storageUrl + "/" + getIndexStorageAreaName(params);
	}

    public static String getTemplateStorageAreaUrl(HttpParams params, HttpContext context) {
        String storageUrl = CommonContextUtil.getJfsRootServicesUtil(context).getStorageService();
        return storageUrl + "/" + getTemplateStorageAreaName(params);
    }

    public static String getConfigStorageAreaUrl(HttpParams params, HttpContext context) {
        String storageUrl = CommonContextUtil.getJfsRootServicesUtil(context).getStorageService();
        return storageUrl + "/" + getConfigStorageAreaName(params);
    }

    
    /**
     * The frontside URL of this application.
     */
    public static String getLpaRootFrontsideUrl(HttpParams params) {
        return JfsAppParams.getAppFrontsideUrl(params);
    }

    public static String getProjectFrontsideUrl(HttpParams params) {
        return JfsAppParams.getAppFrontsideUrl(params) + "/projects";
    }

    /**
     * Same "/projects" suffix as the previous method, but built on the header form of the
     * frontside URL from JfsAppParams.
     */
    public static String getProjectFrontsideUrlForHeader(HttpParams params) {
        return JfsAppParams.getAppFrontsideUrlForHeader(params) + "/projects";
    }

    public static String getIndexFrontsideUrl(HttpParams params) {
        return JfsAppParams.getAppFrontsideUrl(params) + "/index";
    }
    
    public static String getTemplateFrontsideUrl(HttpParams params) {
        return JfsAppParams.getAppFrontsideUrl(params) + "/templates";
    }

    public static String getConfigFrontsideUrl(HttpParams params) {
        return JfsAppParams.getAppFrontsideUrl(params) + "/configs";
    }


    /**
     * Not null-guarded like the getters below; returns null when the key is unset, and the cast
     * fails if a non-String value was stored.
     */
    public static String getJtsDiscoveryUrl(HttpParams params) {
        return (String) params.getParameter("com.ibm.team.lpa.app.jtsDiscoveryUrl");
    }

    /**
     * Unlike the other flags here, the whitelist is off by default, both for null params and for a
     * missing key.
     */
    public static boolean isClientWhitelistEnabled(HttpParams params) {
        if (params == null) {
            return false;
        } 
        return params.getBooleanParameter("com.ibm.team.lpa.app.http.client.enableWhitelist", false);
    }

    /**
     * Returns whatever setBooleanParameter returns, which lets calls chain; null params throws
     * NullPointerException.
     */
    public static HttpParams setClientWhitelistEnabled(HttpParams params, boolean enable) {
        return params.setBooleanParameter("com.ibm.team.lpa.app.http.client.enableWhitelist", enable);
    }

    public static boolean isClientCookieFilterEnabled(HttpParams params) {
        if (params == null) {
            return true;
        } 
        return params.getBooleanParameter("com.ibm.team.lpa.app.http.client.enableCookieFilter", true);
    }

    public static HttpParams setClientCookieFilterEnabled(HttpParams params, boolean enable) {
        return params.setBooleanParameter("com.ibm.team.lpa.app.http.client.enableCookieFilter", enable);
    }

    
    public static boolean isResponseErrorLoggingEnabled(HttpParams params) {
        if (params == null) {
            return true;
        } 
        return params.getBooleanParameter("com.ibm.team.lpa.app.http.logMessagesOnError", true);
    }

    public static HttpParams setResponseErrorLoggingEnabled(HttpParams params, boolean enable) {
        return params.setBooleanParameter("com.ibm.team.lpa.app.http.logMessagesOnError", enable);
    }

    
    public static boolean isResponseErrorLoggingForServiceNotAvailableEnabled(HttpParams params) {
        if (params == null) {
            return true;
        } 
        return params.getBooleanParameter("com.ibm.team.lpa.app.http.logMessagesOnServiceNotAvailable", true);
    }

    public static HttpParams setResponseErrorLoggingForServiceNotAvailableEnabled(HttpParams params, boolean enable) {
        return params.setBooleanParameter("com.ibm.team.lpa.app.http.logMessagesOnServiceNotAvailable", enable);
    }

    
    public static boolean isClientCacheEnabled(HttpParams params) {
        if (params == null) {
            return true;
        } 
        return getBooleanParameter(params, "com.ibm.team.lpa.app.http.client.enableCache", true);
    }

    /**
     * The value is configured in seconds and scaled to milliseconds: the default 5 * 60 = 300
     * seconds gives 300000; a configured value above 2147483 seconds overflows the int
     * multiplication.
     */
    public static int getChangeEventMonitorPeriod(HttpParams params) {
        if (params == null) {
            return 5 * 60 * 1000;
        } 
        return getIntParameter(params, "com.ibm.team.lpa.app.changeEventMonitorPeriod", 5 * 60) * 1000;
    }

    
    /**
     * Same seconds-to-milliseconds scaling: the default 900 seconds yields 900000.
     */
    public static int getClientCacheDefaultExpiration(HttpParams params) {
        if (params == null) {
            return 15 * 60 * 1000;
        } 
        return getIntParameter(params, "com.ibm.team.lpa.app.http.client.cache.defaultExpiration", 15 * 60) * 1000;
    }

    public static int getClientCacheMaxEntities(HttpParams params) {
        if (params == null) {
            return 3000;
        } 
        return getIntParameter(params, "com.ibm.team.lpa.app.http.client.cache.maxEntities", 3000);
    }

    public static int getMaxChangeEvents(HttpParams params) {
        if (params == null) {
            return 1000;
        } 
        return getIntParameter(params, "com.ibm.team.lpa.app.maxChangeEvents", 1000);
    }

    /**
     * The two defaults differ: null params give 1000, while params without the key give 100.
     */
    public static int getMaxUserChangeEvents(HttpParams params) {
        if (params == null) {
            return 1000;
        } 
        return getIntParameter(params, "com.ibm.team.lpa.app.maxUserChangeEvents", 100);
    }

    /**
     * The default 3 * 512 * 1024 evaluates to 1572864, the same for null params and a missing key.
     */
    public static int getClientCacheMaxContentLength(HttpParams params) {
        if (params == null) {
            return 3 * 512 * 1024;
        } 
        return getIntParameter(params, "com.ibm.team.lpa.app.http.client.cache.maxContentLength", 3 * 512 * 1024);
    }
}
