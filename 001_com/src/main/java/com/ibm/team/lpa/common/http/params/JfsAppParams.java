/*
 * Provides getters and setters for eight string-valued application settings held in an HttpParams,
 * each pair bound to one key constant from JfsAppPNames. Every getter goes through the inherited
 * single-argument getStringParameter, and every setter goes through the inherited setParameter.
 * Either way, a null params throws IllegalArgumentException before the store is read or written.
 * All members are static, so callers never need an instance.
 */
package com.ibm.team.lpa.common.http.params;

import unnamed.HttpParams;

/**
 * JFS App Parameter utility class.
 */
public class JfsAppParams extends AbstractParams {
    
    protected static final String NULL_PARAMS = "HttpParams argument 'params' must not be null"; //$NON-NLS-1$
    protected static final String NULL_NAME = "String argument 'name' must not be null"; //$NON-NLS-1$
    protected static final String EMPTY_NAME = "String argument 'name' must not be empty"; //$NON-NLS-1$
    
    
    public JfsAppParams() {
        super();
    }
    
    public static String getAppJfsRootServicesUrl(HttpParams params) {
        // Returns null when the key is unset. The stored value is cast rather than type-checked,
        // so a non-String under this key, such as an Integer put there by setIntParameter, raises
        // ClassCastException.
        return getStringParameter(params, JfsAppPNames.APP_JFS_ROOTSERVICES_URL);
    }
    
    public static void setAppJfsRootServicesUrl(HttpParams params, String value) {
        // The HttpParams that setParameter returns is dropped, so these setters cannot be chained
        // the way the inherited ones can.
        setParameter(params, JfsAppPNames.APP_JFS_ROOTSERVICES_URL, value);
    }
    
    
    public static String getAppFrontsideUrl(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_FRONTSIDE_URL);
    }
    
    public static void setAppFrontsideUrl(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_FRONTSIDE_URL, value);
    }
    
    public static String getAppRootServicesUrl(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_ROOTSERVICES_URL);
    }
    
    public static void setAppRootServicesUrl(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_ROOTSERVICES_URL, value);
    }
    
    
    /**
     * The value is stored and read as given, without trimming or checks; only params and the key
     * name are validated.
     */
    public static String getAppJfsStorageAreaName(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_JFS_STORAGE_AREA_NAME);
    }
    
    public static void setAppJfsStorageAreaName(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_JFS_STORAGE_AREA_NAME, value);
    }
    
    
    public static String getAppJfsStorageAreaLabel(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_JFS_STORAGE_AREA_LABEL);
    }
    
    public static void setAppJfsStorageAreaLabel(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_JFS_STORAGE_AREA_LABEL, value);
    }
    
    
    public static String getAppClusterId(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_CLUSTER_ID);
    }
    
    public static void setAppClusterId(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_CLUSTER_ID, value);
    }
    
    
    public static String getAppClusterMulticastAddress(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_CLUSTER_MULTICAST_ADDRESS);
    }
    
    public static void setAppClusterMulticastAddress(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_CLUSTER_MULTICAST_ADDRESS, value);
    }
    
    
    public static String getAppClusterCatalogServerUrl(HttpParams params) {
        return getStringParameter(params, JfsAppPNames.APP_CLUSTER_CATALOG_SERVER_URL);
    }
    
    public static void setAppClusterCatalogServerUrl(HttpParams params, String value) {
        setParameter(params, JfsAppPNames.APP_CLUSTER_CATALOG_SERVER_URL, value);
    }
    
    
}
