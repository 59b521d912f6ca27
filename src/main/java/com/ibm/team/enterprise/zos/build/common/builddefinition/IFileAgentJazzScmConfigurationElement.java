package com.ibm.team.enterprise.zos.build.common.builddefinition;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * This interface defines the variables for the z/OS file agent when working with
 * SCM workspaces.
 *
 */
public interface IFileAgentJazzScmConfigurationElement {

    /**
     * Build configuration element id.
     */
    public static final String ELEMENT_ID = "com.ibm.teamz.build.fileagentjazzscm"; //$NON-NLS-1$

    /**
     * Work for this element runs in the pre-build phase, so the accept, the optional delete of the
     * destination and the fetch all finish before the build itself starts.
     */
    public static final BuildPhase BUILD_PHASE = BuildPhase.PRE_BUILD;
    
    /**
     * UUID of the Jazz workspace where artifacts to be fetched live.
     */
    public static final String PROPERTY_WORKSPACE_UUID = "teamz.scm.workspaceUUID"; //$NON-NLS-1$
    
    /**
     * The destination where artifacts are fetched.
     */
    public static final String PROPERTY_FETCH_DESTINATION = "teamz.scm.fetchDestination"; //$NON-NLS-1$

    /**
     * If true, the destinations will be deleted before each pre-build fetch
     */
    public static final String PROPERTY_DELETE_DESTINATION_BEFORE_FETCH = "teamz.scm.deleteDestinationBeforeFetch"; //$NON-NLS-1$

    /**
     * The prefix to be added to the high-level qualifier of the dataset names.
     */
    public static final String PROPERTY_DATASET_PREFIX = "teamz.scm.dataset.prefix"; //$NON-NLS-1$
    
    /**
     * The team prefix to be added to the high-level qualifier of the dataset names.
     */
    public static final String PROPERTY_DATASET_TEAMPREFIX = "teamz.scm.dataset.teamprefix"; //$NON-NLS-1$

    /**
     * The prefix to be added to the original dataset names.
     */
    public static final String PROPERTY_DATASET_ORIGINALPREFIX = "teamz.scm.dataset.originalprefix"; //$NON-NLS-1$

    /**
     * Should fetch accept previous to loading workspace.
     */
    public static final String PROPERTY_ACCEPT_BEFORE_FETCH = "teamz.scm.acceptBeforeFetch"; //$NON-NLS-1$

    /**
     * Should file agent build only if changes are loaded from build workspace.
     */
    public static final String PROPERTY_BUILD_ONLY_IF_CHANGES = "teamz.scm.buildOnlyIfChanges"; //$NON-NLS-1$

    /**
     * Workspace property
     */
    public static final String WORKSPACE_PROPERTY_KIND = "com.ibm.teamz.scm.property.workspace"; //$NON-NLS-1$

    /**
     * Property name for Load Rules definitions.
     */
    public static final String PROPERTY_COMPONENT_LOAD_RULES = "teamz.scm.componentLoadRules"; //$NON-NLS-1$

}
