/*
 * Holds the scenario namespace URI and the local element names used in scenario definitions, most
 * paired as a container name followed by the name of its repeated child, for users, licenses,
 * permissions, assets and dashboards.
 */
package com.ibm.team.lpa.app.templates.internal.xml;

/**
 * Define constants representing namespace and values of jazz scenario definitions. 
 */
public interface IScenarioNS {
    /** namespace */
    static final public String SC_NS = "http://galbenia.net/xmlns/prod/jazz/scenario/1.0/"; //$NON-NLS-1$

    static final public String SC_USERS = "users";              //$NON-NLS-1$
    static final public String SC_USER = "user";                //$NON-NLS-1$
    static final public String SC_EMAIL = "email";              //$NON-NLS-1$
    static final public String SC_PASSWORD = "password";        //$NON-NLS-1$
    static final public String SC_PHOTO = "photo";        //$NON-NLS-1$

    static final public String SC_LICENSES = "licenses";        //$NON-NLS-1$
    static final public String SC_LICENSE = "license";          //$NON-NLS-1$

    static final public String SC_PERMISSIONS = "permissions";  //$NON-NLS-1$
    static final public String SC_PERMISSION = "permission";    //$NON-NLS-1$
    
    static final public String SC_ASSETS = "assets";            //$NON-NLS-1$
    static final public String SC_ASSET = "asset";              //$NON-NLS-1$

    static final public String SC_DASHBOARDS = "dashboards";    //$NON-NLS-1$
    static final public String SC_DASHBOARD = "dashboard";      //$NON-NLS-1$

    /**
     * Reports, collection jobs and global configurations each have a single name, with no
     * child-element constant.
     */
    static final public String SC_REPORTS = "reports";              //$NON-NLS-1$
    
    static final public String SC_RUN_COLLECTION_JOBS = "runCollectionJobs";              //$NON-NLS-1$
    
    static final public String SC_GCITERATIONS = "globalconfigs";
}
