package com.ibm.team.lpa.common.http.params;

/**
 * JFS App Parameter Names.
 */
public class JfsAppPNames {
    
    /**
     * Name of parameter that specifies the JFS RootServices URL.
     * string
     */
    public static final String APP_JFS_ROOTSERVICES_URL = "com.ibm.team.jfs.app.context.jfs.rootservices.url"; //$NON-NLS-1$
    
    /**
     * Name of parameter that specifies the context URL to the appcluster frontside server.
     * e.g. http://localhost:9080/enterprise/
     * string
     */
    public static final String APP_FRONTSIDE_URL = "com.ibm.team.jfs.app.context.frontside.url"; //$NON-NLS-1$
    
    /**
     * Name of parameter that specifies the context URL to the appcluster jazz root services.
     * e.g. http://localhost:9080/requesting/jazz/
     * string
     */
    public static final String APP_ROOTSERVICES_URL = "com.ibm.team.jfs.app.context.rootservices.url"; //$NON-NLS-1$
    
    /**
     * Name of parameter that specifies the name of the context storage area.
     * e.g. Hudson master
     * TODO:  Can't make the assumption that it never changes on the jfs server.
     * string
     */
    public static final String APP_JFS_STORAGE_AREA_NAME = "com.ibm.team.jfs.app.context.storage.area.name"; //$NON-NLS-1$
    
    /**
     * Name of parameter that specifies the label of the context storage area.
     * e.g. This is the HIC master Hudson
     * TODO:  Can't make the assumption that it never changes on the jfs server.
     * string
     */
    public static final String APP_JFS_STORAGE_AREA_LABEL = "com.ibm.team.jfs.app.context.storage.area.label"; //$NON-NLS-1$
        
    /**
     * Name of parameter that specifies the ID of the context appcluster.
     * string
     */
    public static final String APP_CLUSTER_ID = "com.ibm.team.jfs.app.context.cluster.id"; //$NON-NLS-1$
    
    /**
     * Name of parameter that specifies the multicast address of the context appcluster.
     * string
     */
    public static final String APP_CLUSTER_MULTICAST_ADDRESS = "com.ibm.team.jfs.app.context.cluster.multicastAddress"; //$NON-NLS-1$
    
    /**
     * Name of parameter that specifies the catalog server URL of the context appcluster.
     * string
     */
    public static final String APP_CLUSTER_CATALOG_SERVER_URL = "com.ibm.team.jfs.app.context.cluster.catalogServerUrl"; //$NON-NLS-1$
    
}
