/*
 * Gathers the identifier, build phase and property keys of one configuration element, so code that
 * writes its settings and code that reads them share the same names. BUILD_PHASE ties the element
 * to BuildPhase.PRE_BUILD; the other members are String keys plus a single char separator.
 */
package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * <p>
 * Constants for the configuration element used to configure SCM
 * client functionality during the file host build agent pre-build phase.
 * </p>
 * 
 */
public interface IFileAgentJazzScmConfigurationElement {

    public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement"; //$NON-NLS-1$

    public static final BuildPhase BUILD_PHASE = BuildPhase.PRE_BUILD;

    /**
     * The workspace and team workspace keys, like the resource prefix and team prefix keys below,
     * differ by one word, so each pair needs its own constant.
     */
    public static final String PROPERTY_WORKSPACE_UUID = "team.enterprise.scm.workspaceUUID"; //$NON-NLS-1$

    public static final String PROPERTY_TEAM_WORKSPACE_UUID = "team.enterprise.scm.teamWorkspaceUUID"; //$NON-NLS-1$

    public static final String PROPERTY_FETCH_DESTINATION = "team.enterprise.scm.fetchDestination"; //$NON-NLS-1$
    
    public static final String PROPERTY_DELETE_BEFORE_FETCH = "team.enterprise.scm.deleteDestinationBeforeFetch"; //$NON-NLS-1$
    
    public static final String PROPERTY_RESOURCE_PREFIX = "team.enterprise.scm.resourcePrefix"; //$NON-NLS-1$
    
    public static final String PROPERTY_RESOURCE_TEAMPREFIX = "team.enterprise.scm.resourceTeamPrefix"; //$NON-NLS-1$
    
    public static final String PROPERTY_ACCEPT_BEFORE_FETCH = "team.enterprise.scm.acceptBeforeFetch"; //$NON-NLS-1$
    
    public static final String PROPERTY_BUILD_ONLY_IF_CHANGES = "team.enterprise.scm.buildOnlyIfChanges"; //$NON-NLS-1$
    
    /*
     * The original resource prefix value, passed as a property.
     */
    public static final String PROPERTY_RESOURCE_ORIGINALPREFIX = "team.enterprise.scm.resource.originalprefix"; //$NON-NLS-1$
    
    public static final String PROPERTY_CREATE_FOLDERS_FOR_COMPONENTS = "team.enterprise.scm.createFoldersForComponents"; //$NON-NLS-1$

    public static final String PROPERTY_COMPONENT_LOAD_RULES = "team.enterprise.scm.componentLoadRules"; //$NON-NLS-1$

    public static final String PROPERTY_INCLUDE_COMPONENTS = "team.enterprise.scm.includeComponents"; //$NON-NLS-1$

    public static final String PROPERTY_LOAD_COMPONENTS = "team.enterprise.scm.loadComponents"; //$NON-NLS-1$

    public static final String PROPERTY_FETCH_WORKSPACE_BEFORE_BUILD = "team.enterprise.build.ant.fetchWorkspaceBeforeBuild"; //$NON-NLS-1$

    /**
     * PROPERTY_FETCH_ALL in IGenericBuildProperties holds this same text, so the two constants
     * name one key and must change together.
     */
    public static final String PROPERTY_FETCH_ALL = "team.enterprise.build.ant.fetchAll"; //$NON-NLS-1$

    /**
     * The one char constant here; it suits indexOf or a per-character comparison, but String.split
     * takes a regular expression String, so it must first go through String.valueOf.
     */
    public static final char BASE_LIBRARY_LIST_SEPARATOR = ':';
    
    /**
     * These keys lack the toolkit segment used by the ASP keys in IGenericBuildProperties, so the
     * two interfaces name different keys.
     */
    public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP"; //$NON-NLS-1$

    public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName"; //$NON-NLS-1$
    
    public static final String PROPERTY_LOG_LOADING = "team.enterprise.scm.log.loading"; //$NON-NLS-1$
    
    public static final String PROPERTY_ALWAYS_LOAD_COMPONENTS = "team.enterprise.scm.alwaysLoadComponents"; //$NON-NLS-1$

	public static final String PROPERTY_MAX_SCM_CONTENT_THREADS = "team.enterprise.scm.maxContentThreads"; //$NON-NLS-1$
}
