package com.ibm.team.lpa.templates.internal.xml;

/**
 * These are local names in the scenario namespace, used with SC_NS. The plural names are
 * containers for the matching singular entries, e.g. SC_USERS holds SC_USER.
 */
public interface IScenarioNS
{

    /* Name Space of Jazz Scenario */
    public static final String SC_NS = "http://galbenia.net/xmlns/prod/jazz/scenario/1.0/"; //$NON-NLS-1$

    // Ids of elements
    public static final String SC_USERS = "users"; //$NON-NLS-1$
    public static final String SC_USER = "user"; //$NON-NLS-1$
    /**
     * These share names with the email, password, photo, license and permission fields of User.
     */
    public static final String SC_EMAIL = "email"; //$NON-NLS-1$
    public static final String SC_PASSWORD = "password"; //$NON-NLS-1$
    public static final String SC_PHOTO = "photo"; //$NON-NLS-1$
    public static final String SC_LICENSES = "licenses"; //$NON-NLS-1$
    public static final String SC_LICENSE = "license"; //$NON-NLS-1$
    public static final String SC_PERMISSIONS = "permissions"; //$NON-NLS-1$
    public static final String SC_PERMISSION = "permission"; //$NON-NLS-1$

    public static final String SC_ASSETS = "assets"; //$NON-NLS-1$
    public static final String SC_ASSET = "asset"; //$NON-NLS-1$

    
    public static final String SC_DASHBOARDS = "dashboards"; //$NON-NLS-1$
    public static final String SC_DASHBOARD = "dashboard"; //$NON-NLS-1$

    
    public static final String SC_REPORTS = "reports"; //$NON-NLS-1$

    public static final String SC_RUN_COLLECTION_JOBS = "runCollectionJobs"; //$NON-NLS-1$
    
}
