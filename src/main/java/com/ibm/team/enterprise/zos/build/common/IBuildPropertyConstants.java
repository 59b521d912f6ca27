package com.ibm.team.enterprise.zos.build.common;

/**
 * Interface containing build property names.
 */
public interface IBuildPropertyConstants {
    /**
     * Property used to decide whether to build all items in the workspace or
     * only the changed members.
     */
    public static final String PROPERTY_BUILD_ALL_ITEMS = "teamz.build.ant.buildAllItems"; //$NON-NLS-1$

    /**
     * Property used to decide whether to build only the changed members.
     */
    public static final String PROPERTY_CHANGES_ONLY = "teamz.build.ant.buildChangesOnly"; //$NON-NLS-1$

    /**
     * Property used to decide whether to do a full or a minimum load.
     */
    public static final String PROPERTY_FULL_MINIMUM_LOAD = "teamz.build.ant.fullMinimumLoad"; //$NON-NLS-1$

    /**
     * Property used to enable a full dependency rebuild.
     */
    public static final String PROPERTY_FULL_REBUILD = "teamz.build.dependency.rebuild.full";

    /**
     * Property used to enable a binary dependency rebuild.
     */
    public static final String PROPERTY_BINARY_REBUILD = "teamz.build.dependency.rebuild.binary";
    /**
     * Property used to store the result UUID of the dependency rebuild.
     */
    public static final String PROPERTY_REBUILD_RESULT_UUID = "teamz.build.dependency.rebuild.resultUuid";

    /**
     * Property used to check all items. Keys here are matched by exact string, so renaming one
     * leaves existing settings under the old name unread.
     */
    public static final String PROPERTY_CHECK_ALL = "teamz.build.ant.checkAll"; //$NON-NLS-1$

    /**
     * Property used to create all dependency sets during the build.
     */

    public static final String PROPERTY_CREATE_ALL_DEPENDENCY_SETS = "teamz.build.ant.createAllDependencySets"; //$NON-NLS-1$

    /**
     * Property used to skip the MVS exec step.
     */
    public static final String PROPERTY_SKIP_MVSEXEC = "teamz.build.ant.skipMvsExec"; //$NON-NLS-1$

    /**
     * Property used to delete the existing metadata.
     */
    public static final String PROPERTY_DELETE_EXISTING_METADATA = "teamz.build.ant.deleteExistingMetadata"; //$NON-NLS-1$

    /**
     * Property used to force a rescan of the metadata.
     */
    public static final String PROPERTY_FORCE_METADATA_RESCAN = "teamz.build.ant.forceMetadataRescan"; //$NON-NLS-1$

    /**
     * Property used to fetch all files.
     */
    public static final String PROPERTY_FETCH_ALL = "teamz.build.ant.fetchAll";

    /**
     * Property used to skip the file agent.
     */
    public static final String PROPERTY_SKIP_FILE_AGENT = "teamz.build.ant.skipFileAgent"; //$NON-NLS-1$

    /**
     * Property used to allow negative return codes.
     */
    public static final String PROPERTY_ALLOW_NEGATIVE_RETURN_CODE = "teamz.build.ant.allowNegativeReturnCode"; //$NON-NLS-1$

    /**
     * Property used to request a conditional build.
     */
    public static final String PROPERTY_CONDITIONAL_BUILD = "teamz.build.ant.conditionalBuild"; //$NON-NLS-1$

    /**
     * Property used to decide whether reports are generated.
     */
    public static final String PROPERTY_GENERATE_REPORTS = "teamz.build.ant.generateReports"; //$NON-NLS-1$

    /**
     * Property used to reuse the ISPF session.
     */
    public static final String PROPERTY_REUSE_ISPF_SESSION = "teamz.build.ant.reuseISPFSession"; //$NON-NLS-1$

    /**
     * Property holding the build start time.
     */
    public static final String PROPERTY_BUILD_START_TIME = "teamz.build.start.time"; //$NON-NLS-1$


    /**
     * Property used to skip the SSI check.
     */
    public static final String PROPERTY_SKIP_SSI_CHECK = "teamz.build.ant.skipSSICheck"; //$NON-NLS-1$
    /**
     * Property used to mark a promotion build. It uses the teamz.build.dependency prefix, not the
     * teamz.build.ant prefix of the options above.
     */
    public static final String PROPERTY_PROMOTION_BUILD = "teamz.build.dependency.promotionBuild";//$NON-NLS-1$
    // Path to the ISPF bin directory
    public static final String PROPERTY_MY_ISPF_BIN_PATH = "teamz.build.ant.myISPFBinPath";

    /**
     * Property used to turn on debugging of the ISPF gateway.
     */
    public static final String PROPERTY_DEBUG_ISPF_GATEWAY = "teamz.build.ant.debugISPFGateway";

    /**
     * Property holding the options passed to BPXWDYN.
     */
    public static final String PROPERTY_BPXWDYN_OPTIONS = "teamz.build.ant.bpxwdyn.options";

    /**
     * Property used to trust the build outputs. Like the promotion build key, it uses the
     * teamz.build.dependency prefix.
     */
    public final static String PROPERTY_TRUST_OUTPUTS = "teamz.build.dependency.trustOutputs"; //$NON-NLS-1$

    /**
     * Property used to request a preview build.
     */
    public static final String PROPERTY_PREVIEW_BUILD = "teamz.build.dependency.previewBuild";//$NON-NLS-1$

    /**
     * Property set when there is nothing to build.
     */
    public final static String PROPERTY_NOTHING_TO_BUILD = "teamz.build.dependency.nothingToBuild";//$NON-NLS-1$

    /**
     * Property to determine base web url
     */
    public final static String PROPERTY_PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$ 

    /**
     * Property to determine build label prefix
     */
    public final static String PROPERTY_BUILD_LABEL_PREFIX = "buildLabelPrefix"; //$NON-NLS-1$ 
    
    /**
     * Property used to skip the access check.
     */
    public final static String PROPERTY_SKIP_ACCESS_CHECK = "team.automation.zos.skipAccessCheck"; //$NON-NLS-1$

    /**
     * Property set when there has been no successful build since the last rebuild
     */
    public final static String PROPERTY_NO_SUCCESSFUL_TEAM_BUILD_SINCE_REBUILD = "teamz.build.dependency.noSuccessfulBuildSinceRebuild";//$NON-NLS-1$

    /**
     * Property used to suppress build map links
     */
    public final static String PROPERTY_SUPPRESS_BUILDMAP_LINKS = "team.enterprise.build.suppressBuildMapLinks";//$NON-NLS-1$
    
    /**
     * Wait time in minutes for the stream unlock during the dependency scan
     */
    public final static String PROPERTY_SCAN_UNLOCK_WAIT_TIME = "teamz.build.dependency.scan.streamUnlockWaitInMinutes"; //$NON-NLS-1$


    /**
     * Maximum number of file changes for the impact query
     */
    public final static String PROPERTY_BUILD_IMPACT_QUERY_MAX_FILE_CHANGES = "team.enterprise.build.dependency.impactQueryMaxFileChanges"; //$NON-NLS-1$
}
