package com.ibm.team.enterprise.ibmi.build.common;

/**
 * Supplies IBMi build property constants
 */
public interface IBuildPropertyConstants {

	/**
	 *  indicates whether build changed files only 
	 *  value: boolean : true  only build changed files
	 *                 : false compile every member 
	 */
	public static final String PROPERTY_CHANGES_ONLY = "teamp.build.ant.buildChangesOnly"; //$NON-NLS-1$
	
	
	/**
	 *  indicates the source load library set in the fullMinimumLoad phase 
	 *  value: boolean : true an added file is loaded to bothe
	 *                 : false the source library determined according to the team load rule
	 */
	public static final String PROPERTY_FULL_MINIMUM_LOAD = "teamp.build.ant.fullMinimumLoad"; //$NON-NLS-1$
	
	
	/**
	 *  indicates whether build understands all the dependency graph 
	 *  value: boolean : true also rebuild date members and pgms where the code has not changed, but have changed components along the dependency graph
	 *                 : false compile files that have changed and dependents 
	 */
	public static final String PROPERTY_CHECK_ALL = "teamp.build.ant.checkAll"; //$NON-NLS-1$
	
	/**
	 * indicates whether all dependency sets must be written, regardless of whether they were 
	 * used to add build outputs (depset records) or they were used to add
	 * build requirements (depset links).  
	 */
	public static final String PROPERTY_CREATE_ALL_DEPENDENCY_SETS = "teamp.build.ant.createAllDependencySets"; //$NON-NLS-1$
	
	/**
	 *  indicates whether ANT should call MVSExec tasks
	 *  value: boolean : true ANT should not call MVSExec tasks as passes
	 *                 : false ANT should allow MVSExec tasks
	 */
	public static final String PROPERTY_SKIP_MVSEXEC = "teamp.build.ant.skipMvsExec"; //$NON-NLS-1$
	
	/**
	 *  indicates whether to delete old metadata files at the start of the the build phase
	 *  value: boolean : true metadata files for all scanned members will be deleted at the start of the build (new metadata will be written during the build)
	 *                 : false metadata files will be deleted individually before writing the new metadata for the scanned member
	 */
	public static final String PROPERTY_DELETE_EXISTING_METADATA = "teamp.build.ant.deleteExistingMetadata"; //$NON-NLS-1$
	
	/**
	 * indicates whether to force BOB to rescan metadata 
	 */
	public static final String PROPERTY_FORCE_METADATA_RESCAN = "teamp.build.ant.forceMetadataRescan"; //$NON-NLS-1$
    
	 /**
     * indicates whether to force BOB rebuild all members for all types.
     */
    public static final String PROPERTY_FETCH_ALL = "teamp.build.ant.fetchAll"; //$NON-NLS-1$
		
	/**
     * indicates whether to skip the file agent.
     */
    public static final String PROPERTY_SKIP_FILE_AGENT = "teamp.build.ant.skipFileAgent"; //$NON-NLS-1$
    
    /**
     * indicates whether to allow negative return code.
     */
    public static final String PROPERTY_ALLOW_NEGATIVE_RETURN_CODE = "teamp.build.ant.allowNegativeReturnCode"; //$NON-NLS-1$
    
	/**
	 *  an enum string to indicate conditional build
	 */
    public static final String PROPERTY_CONDITIONAL_BUILD = "teamp.build.ant.conditionalBuild"; //$NON-NLS-1$
    
    /**
     * indicates whether to generate reports during rebuild
     */
    public static final String PROPERTY_GENERATE_REPORTS = "teamp.build.ant.generateReports"; //$NON-NLS-1$
	
	/**
     * indicates whether to force a full dependency rebuild.
     */
    public static final String PROPERTY_FULL_REBUILD = "teamp.build.dependency.rebuild.full"; //$NON-NLS-1$
    
    /**
     * This property is the rebuild result uuid.
     * 
     */
    public static final String PROPERTY_REBUILD_RESULT_UUID = "teamp.build.dependency.rebuild.resultUuid"; //$NON-NLS-1$
    
    /**
     * This property is the build start time. 
     */
    public static final String PROPERTY_BUILD_START_TIME = "teamp.build.start.time"; //$NON-NLS-1$
    
    /**
     * indicates whether the SSI check should be skipped during the scan.
     */
    public static final String PROPERTY_SKIP_SSI_CHECK = "teamp.build.ant.skipSSICheck"; //$NON-NLS-1$
    
    /**
     * indicates if this is a promotion build phase 
     */
    public static final String PROPERTY_PROMOTION_BUILD = "teamp.build.dependency.promotionBuild"; //$NON-NLS-1$
    

    /**
     * indicates whether the ISPF Gateway server should be reused
     */
    public static final String PROPERTY_REUSE_ISPF_SESSION = "teamp.build.ant.reuseISPFSession"; //$NON-NLS-1$

    /**
     * indicates whether to perform a binary rebuild or a dependency rebuild. 
     */
    public static final String PROPERTY_BINARY_REBUILD = "teamp.build.dependency.rebuild.binary"; //$NON-NLS-1$
    
    /**
     * indicate the wait time for unlocking a stream for scanning
     */
    public static final String PROPERTY_SCAN_UNLOCK_WAIT_TIME = "teamp.build.dependency.scan.streamUnlockWaitInMinutes"; //$NON-NLS-1$
    
    /**
     * indicate that the ISPF bin path is set by user
     */
    public static final String PROPERTY_MY_ISPF_BIN_PATH = "teamp.build.ant.myISPFBinPath"; //$NON-NLS-1$
    
    /**
     * indicate that the ISPF Gateway server should run with debug mode on
     */
    public static final String PROPERTY_DEBUG_ISPF_GATEWAY = "teamp.build.ant.debugISPFGateway"; //$NON-NLS-1$
    
    /**
     * indicates the options for running bpxwdyn via ISPF gateway server  
     */
    public static final String PROPERTY_BPXWDYN_OPTIONS = "teamp.build.ant.bpxwdyn.options"; //$NON-NLS-1$

    
    /**
     * indicates whether outputs of dependents are trusted.
     */
    public static final String PROPERTY_TRUST_OUTPUTS = "teamp.build.dependency.trustOutputs"; //$NON-NLS-1$
    
    
    /**
     * indicates whether this is a preview build
     */
    public static final String PROPERTY_PREVIEW_BUILD = "teamp.build.dependency.previewBuild"; //$NON-NLS-1$
    
    /**
     * indicates whether there is any team build member 
     */
    public static final String PROPERTY_NOTHING_TO_BUILD = "teamp.build.dependency.nothingToBuild"; //$NON-NLS-1$
    
    /**
     * indicates the public uri root for component
     */
    public static final String PROPERTY_PUBLIC_URI_ROOT = "server.webapp.url"; //$NON-NLS-1$
    
    /**
     * indicates the build label prefix
     */
    public static final String PROPERTY_BUILD_LABEL_PREFIX = "buildLabelPrefix"; //$NON-NLS-1$
    
    /**
     * indicates whether to skip the userid team build group access verification
     */
    public static final String PROPERTY_SKIP_ACCESS_CHECK = "team.automation.zos.skipAccessCheck"; //$NON-NLS-1$
    
    /**
     * indicates that no successful team build has occurred since the last dependency rebuild
     */
    public static final String PROPERTY_NO_SUCCESSFUL_TEAM_BUILD_SINCE_REBUILD = "teamp.build.dependency.noSuccessfulBuildSinceRebuild"; //$NON-NLS-1$
    
    /**
     * indicates that the host system should be resolved as "localhost"
     */
    public static final String PROPERTY_RESOLVE_LOCALHOST = "teamp.build.resolve.localhost"; //$NON-NLS-1$
    

}
