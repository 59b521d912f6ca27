/*
 * Runs the RQM data warehouse snapshot and adapts the resource groups of its XDCs. updateSnapshot
 * runs a one-time duplicate test script cleanup. Then, for each resource group of the main XDC, it
 * applies pending ODS migrations in version order, runs the regular ODS job and the script step
 * sub-job, and records modified-since marks and migration versions; once every group succeeds it
 * decides on the fact migration. The lastMigrationVersion fields are shared state:
 * checkAndInvokeODSMigration loads them, and migrateRQMODS and updateSnapshot advance them.
 * preProcessXDC, postProcessXDCForDownload and postProcessXDC walk the category tree to build
 * groups from project areas or stored QM locations.
 */
package com.ibm.team.datawarehouse.service.rqm.internal;

import com.ibm.rational.etl.data.model.ModelFactory;
import com.ibm.rational.etl.data.model.ResourceGroup;
import com.ibm.rational.etl.data.model.ResourceGroupCategory;
import com.ibm.rational.etl.data.model.XMLDataConfiguration;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.IEtlJobData;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.AbstractRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.etl.util.DataWarehouseFunctions;
import com.ibm.team.datawarehouse.service.rqm.IRQMODSJob;
import com.ibm.team.datawarehouse.service.rqm.IRemoteRQMSnapshotService;
import com.ibm.team.datawarehouse.service.rqm.internal.job.RQM403_StepResCleanupJob;
import com.ibm.team.datawarehouse.service.rqm.internal.job.RQMODSJob;
import com.ibm.team.datawarehouse.service.rqm.internal.job.RQMODSJobFactory;
import com.ibm.team.datawarehouse.service.rqm.internal.job.RQMScriptStepSubJob;
import com.ibm.team.datawarehouse.service.rqm.util.DomUtil;
import com.ibm.team.datawarehouse.service.rqm.util.ProjectAreaComparator;
import com.ibm.team.datawarehouse.service.rqm.util.RQMODSVersion;
import com.ibm.team.datawarehouse.service.rqmmigration.IRQMMigrationETLBuild;
import com.ibm.team.datawarehouse.service.rqmmigration.util.RQMUtil;
import com.ibm.team.datawarehouse.service.rqmmigration4.internal.etlbuild.RQM4TestScriptCleanUpETL;
import com.ibm.team.datawarehouse.service.rqmmigration4.internal.facts.AdjustOldStatesETL;
import com.ibm.team.datawarehouse.service.rqmmigration4.internal.facts.TestCaseStateDimension;
import com.ibm.team.datawarehouse.service.rqmmigration4.internal.facts.UpdateFactTableStateIDETL;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Remote snapshot service running the RQM data warehouse ETL jobs.
 */
public class RemoteRQMSnapshotService extends AbstractRemoteSnapshotService implements IRemoteRQMSnapshotService {
	
    /**
     * Lists the ODS tables whose URL and external id columns fixupSnapshot repairs. Each constant
     * carries its schema, primary key column, URL column, external id column (held in the md5
     * field) and source id column. The constant's own name is passed as the table name.
     */
    private static enum RQM_DW_TABLES_WURL {
    	TESTPLAN(Schemas.ODS, "TESTPLAN_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTCASE(Schemas.ODS, "TESTCASE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTSCRIPT(Schemas.ODS, "TESTSCRIPT_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTSUITE(Schemas.ODS, "TESTSUITE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	EXECUTION_WORKITEM(Schemas.ODS, "EXECWORKITEM_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	EXECUTION_RESULT(Schemas.ODS, "EXECUTION_RESULT_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	EXECUTION_STEP_RESULT(Schemas.ODS, "EXECUTION_STEP_RESULT_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	REQUIREMENT(Schemas.ODS, "REQUIREMENT_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TEST_PRIORITY(Schemas.ODS, "TEST_PRIORITY_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TEST_STATUS(Schemas.ODS, "TEST_STATUS_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTPLAN_STATE(Schemas.ODS, "TESTPLAN_STATE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTCASE_STATE(Schemas.ODS, "TESTCASE_STATE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTSCRIPT_STATE(Schemas.ODS, "TESTSCRIPT_STATE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTSUITE_STATE(Schemas.ODS, "TESTSUITE_STATE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	EXECRESULT_STATE(Schemas.ODS, "EXECRESULT_STATE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID"),
    	TESTSUITELOG_STATE(Schemas.ODS, "TESTSUITELOG_STATE_ID", "URL", "EXTERNAL_ID", "SOURCE_ID");
    	
    	/**
    	 * Kept as a Schemas value and turned into a real schema name only in getSchema, so the
    	 * configured names come from whichever context is passed in.
    	 */
    	private Schemas schema;
    	private String pk;
    	private String url;
    	private String md5;
    	private String srcId;
    	RQM_DW_TABLES_WURL(Schemas schema, String pk, String url, String md5, String srcId) {
    		this.schema = schema;
    		this.pk = pk;
    		this.url = url;
    		this.md5 = md5;
    		this.srcId = srcId;
    	}
    	/**
    	 * Maps the stored Schemas value to the schema name configured in the context. Every
    	 * constant declared here uses ODS, so only the ODS branch is taken for them.
    	 */
    	public String getSchema(IContext context) throws TeamRepositoryException {
    		switch(this.schema) {
    			case CALM : return context.getCALMSchemaName();
    			case DW : return context.getDWSchemaName();
    			case ODS : return context.getODSSchemaName();
    			default : throw new TeamRepositoryException("Unrecognized parameter " + this.schema);
    		}
    	}
    	public String getPk() { return this.pk; }
    	public String getUrl() { return this.url; }
    	/**
    	 * Returns the external id column name, which fixupURLs receives right after the URL
    	 * column.
    	 */
    	public String getMd5() { return this.md5; }
    	public String getSrcId() { return this.srcId; }
    }
    
    /**
     * Says which configured schema a table of the enum above belongs to; getSchema resolves it
     * against the context.
     */
    private enum Schemas {
    	CALM, DW, ODS;
    }
 
    /**
     * Configuration key that getUserIdConfigurationId hands to the base class.
     */
    private static final String REPOSITORY_USERID_CONFIGURATION_PROPERTY = "datawarehouse.service.rqm.userid";  	//$NON-NLS-1$

    /**
     * Configuration key that getPasswordConfigurationId hands to the base class.
     */
    private static final String REPOSITORY_PASSWORD_CONFIGURATION_PROPERTY = "datawarehouse.service.rqm.password"; //$NON-NLS-1$

    /**
     * Main XDC id. Its resource groups drive the ETL loop in updateSnapshot and fixupSnapshot, and
     * its data services connection feeds every job.
     */
    private static final String XDC_CONFIGURATION_PROPERTY_ID = "com.ibm.team.datawarehouse.service.rqm.rqm.xdc"; //$NON-NLS-1$
    
    /**
     * Listed by getXDCIds next to the main XDC.
     */
    private static final String XDC_LIVE_CONFIGURATION_PROPERTY_ID = "com.ibm.team.rqm.livexdc"; //$NON-NLS-1$
    
    /**
     * Listed by getXDCIds; only the XDC named CROSS_PROJECT_XDC gets the cross-project handling,
     * since that choice is made by name.
     */
    private static final String XDC_CROSSPROJECT_CONFIGURATION_PROPERTY_ID = "com.ibm.team.rqm.crossprojectxdc"; //$NON-NLS-1$
    
    private static final String RESOURCE_CATEGORY = "RQM"; //$NON-NLS-1$

    /**
     * Suffix passed to generateGUIDForRG, which ignores it.
     */
    private static final String RQM = "RQM"; //$NON-NLS-1$
    
    /**
     * Application type key used to fetch stored ETL application data while XDCs are processed for
     * download.
     */
    private static final String QM = "QM"; //$NON-NLS-1$
    
    /**
     * Name of the job whose XML data holds the Location element and the ProjectArea children read
     * during download processing.
     */
    private static final String ETL_JOBDATA_NAME = "RQMEtlData"; //$NON-NLS-1$
    
    /**
     * Marker searched for in a resource group URL. When a URL is moved to another location,
     * everything from this marker onward is kept, as in getModifiedUrl and getUrlForLocation.
     */
    private static final String LOCATION_PREFIX = "secure"; //$NON-NLS-1$

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	
	/**
	 * An XDC with exactly this name is handled as the cross-project XDC, where groups are keyed by
	 * repository root id rather than by project area.
	 */
	private static final String CROSS_PROJECT_XDC = "Cross Project XDC"; //$NON-NLS-1$

	/**
	 * Resource group names built by getResourceGroupName are cut to this many characters before
	 * trimming.
	 */
	private static final int RES_GRP_MAX_LEN = 35;
	
	private static final String STAR_RESOURCE_ID = "_0000000000000000000000";	// ETL_INFO.DATASOURCE_ID reserved for the FACT table migration; used to check whether that job has completed.
    
    private static final Class<RemoteRQMSnapshotService> CLAZZ = RemoteRQMSnapshotService.class;
    /**
     * Set in activate and cleared in deactivate; every snapshot and XDC method logs through it, so
     * they run only while the service is active.
     */
    private ITracer g_logger;
    /**
     * Last ODS migration version for the resource group being processed.
     * checkAndInvokeODSMigration reloads it for each group. migrateRQMODS advances it after each
     * successful step, and updateSnapshot raises it to CURRENT_MIGRATION_VERSION after a
     * successful run; the isRequired checks read it.
     */
    private int lastMigrationVersion = -1;
    private int lastMigrationVersion40RC1 = -1;	// -1 means no migration job was recorded for RQM 4.0 RC1; a recorded RQM 4.0 version skips the RQM 4.0 ODS migration
    /**
     * Version recorded for the fact migration under STAR_RESOURCE_ID. updateSnapshot loads it just
     * before checkAndInvokeFactMigration reads it.
     */
    private int lastMigrationVersionStar = -1;

    /**
     * Version numbers taken from RQMODSVersion, compared against the values stored per resource id
     * in the ETL info table.
     */
    private static final int RQM40_MIGRATION_VERSION = RQMODSVersion.RQM_40.getVersion();

    private static final int RQM401_MIGRATION_VERSION = RQMODSVersion.RQM_401.getVersion();

    private static final int RQM403_MIGRATION_VERSION = RQMODSVersion.RQM_403.getVersion();
    private static final int RQM501_MIGRATION_VERSION = RQMODSVersion.RQM_501.getVersion();
    
    // This value should be set to latest version
    private static final int CURRENT_MIGRATION_VERSION = RQM501_MIGRATION_VERSION;
    /**
     * Target version of the fact migration. checkAndInvokeFactMigration runs the fact jobs only
     * when the stored version lies strictly between 0 and this value.
     */
    private static final int CURRENT_MIGRATION_VERSION_STAR = 2;
    
	/**
	 * Builds the migration, ODS and sub jobs by name, with the connections and schemas passed to
	 * getJob; obtained in activate.
	 */
	private RQMODSJobFactory odsJobFactory;
	
	/**
	 * Boolean configuration key; when it is true, runODS skips the test script step sub-job.
	 */
	private static final String IGNORE_TESTSCRIPTSTEP_CONFIGURATION_PROPERTY = "REMOTE_PLANNING_SNAPSHOT.remoteSnapshot.ignoreTestScriptSteps";
	
    @Override
	protected void activate() {
		// Base activation runs first; the logger and job factory fetched after it are what every
		// method below dereferences.
		super.activate();
		g_logger = RQMUtil.getGlogger();
		
		this.odsJobFactory  = RQMODSJobFactory.getInstance();
	}

	@Override
	protected void deactivate() {
		// Clears the logger and factory before base deactivation, so no snapshot or XDC method is
		// to be called after this point.
		g_logger = null;
		
		this.odsJobFactory = null;
		
		super.deactivate();
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public String getSnapshotName() {
		return "REMOTE_PLANNING_SNAPSHOT"; //$NON-NLS-1$
	}

	/**
	 * Delegates to getCanCurrentSnapshotProceed, which always answers true, so snapshots are never
	 * held back here.
	 */
	public boolean getCanSnapshotsProceed () throws TeamRepositoryException{
		g_logger.trace(CLAZZ, "getCanSnapshotsProceed()", "before calling getCanCurrentSnapshotProceed()");
		return getCanCurrentSnapshotProceed();
	}

	private boolean getCanCurrentSnapshotProceed() throws TeamRepositoryException {
		// No migration from 2.x is required, so the snapshot can always proceed.
		g_logger.trace(CLAZZ, "getCanCurrentSnapshotProceed()", "no migration required from 2.x to 4.x");
		return true;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected boolean updateSnapshot(IContext context) throws TeamRepositoryException {
        Connection rds = null;
        // cleanUpSuccessful will default to true unless there is a failure
        boolean cleanUpSuccessful = true;
        // resourceJobStatus is per group and is reset to true at the start of each iteration;
        // rqmJobStatus accumulates across all groups.
        boolean resourceJobStatus = true;
        boolean rqmJobStatus = true;
		boolean migrationJobStatus = true;
		boolean factMigrationJobStatus = true;
        boolean emptyPAs = false;
		// getProjectAreas(false) returns only unarchived areas, in repository order.
		IProjectArea[] projectAreas = getProjectAreas(false);
		//Check whether there is any ProjectArea present or not
		// If there is no PA or if all PAs are archived, then dont proceed with snapshot
		if (projectAreas == null || projectAreas.length == 0) {
			emptyPAs = true;
		} else {
			int archiveCount  = 0;
			for (IProjectArea pa : projectAreas) {
				if (pa.isArchived()) {
					archiveCount++;
				}
			}
			// Having every area archived counts the same as having no area at all.
			if (archiveCount == projectAreas.length) {
				emptyPAs = true;
			}
		}
		
		if (emptyPAs) {
			g_logger.info(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "No Project Areas present. " + "Not running RQM jobs."});		
			// Reports success without opening the data services connection or recording any
			// modified-since mark.
			return true;
		}
		
         // Connection to the main XDC data source, passed unchanged to the cleanup and to every
         // migration and ODS job.
         rds = context.getDataServicesConnection(XDC_CONFIGURATION_PROPERTY_ID);

        // Still null when the cleanup runs; inside the loop it is replaced with each group's
        // stored modified-since value.
        String modifiedSince = null;

		// The failure threshold is read once and passed unchanged to the cleanup and every job.
		int failureThreshold = getIntegerConfigProperty("REMOTE_PLANNING_SNAPSHOT.remoteSnapshot.failureThreshold");
        // The cleanup runs before the group loop and is keyed by the fixed
        // TESTSCRIPTCLEANUP_RESOURCE_ID, not by a group. Its result is only logged, because the
        // loop resets the variable and it never reaches the returned status.
        cleanUpSuccessful = cleanupDuplicateTestScripts(context, modifiedSince
							, RQMUtil.TESTSCRIPTCLEANUP_RESOURCE_ID
              				, rds, failureThreshold);

        g_logger.info(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "Status of the clean up test script job ::"+ cleanUpSuccessful});		
        // here we get all the resources linked to this XDC

		for (String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()) {
            // One start time per group serves both the migration version record and the
            // modified-since update in finally.
            Timestamp startTime = RQMUtil.getCurrentTime();
			g_logger.info(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_INFO", new Object[]{"CURRENT_MIGRATION_VERSION==> " + CURRENT_MIGRATION_VERSION});
            // The schema version is checked again for every group, before any of that group's
            // reads or jobs.
            context.checkSchemaVersion();
            try {
                // The value comes from the group's last recorded run and the delta flag.
                // isRequiredMigODS compares it with BEGINNING_OF_TIME to tell a never-loaded group
                // from one loaded before.
                modifiedSince = DataWarehouseFunctions.getModifiedSince(context.getDataWarehouseConnection(),
                		context.getConfigSchemaName(), resourceId, context.getDelta());
                resourceJobStatus = true;
                cleanUpSuccessful = true;
				g_logger.trace(CLAZZ, "updateSnapshot", "***************  BEGINING OF ETL EXECUTION FOR ********************************************");
				g_logger.trace(CLAZZ, "updateSnapshot", "Resource Id :: Resource Group" + "====>" + resourceId +"::"+context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId));
				g_logger.trace(CLAZZ, "updateSnapshot", "*******************************************************************************************");

				// Migrations run before the regular ODS job. This call also reloads
				// lastMigrationVersion for this group from the ETL info table, and the version
				// check after runODS reads that value.
				migrationJobStatus = checkAndInvokeODSMigration(context, modifiedSince, resourceId, rds, failureThreshold);

				if (!migrationJobStatus) { 
					g_logger.info(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM ODS Migration job has failed. Aborting all the etl jobs."});		
					// Setting the group status to false before returning makes the finally block
					// record a failed run and send the failure notification for this group.
					resourceJobStatus = migrationJobStatus;
					return migrationJobStatus;
				} else {
					g_logger.info(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + " migrationJobStatus ==>" + migrationJobStatus});		
				}
				resourceJobStatus = runODS(context, modifiedSince, resourceId, rds, failureThreshold, startTime);

				g_logger.trace(CLAZZ, "updateSnapshot", "***************  END OF ETL EXECUTION FOR ********************************************");
				g_logger.trace(CLAZZ, "updateSnapshot", "Resource Id:: Resource Group" + "====>" + resourceId +"::"+context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId));
				g_logger.trace(CLAZZ, "updateSnapshot", "*******************************************************************************************");
				
                if (resourceJobStatus) {
                	// The stored version jumps straight to CURRENT_MIGRATION_VERSION only after a
                	// successful run. For example, a group at 0 or below gets no migration from
                	// isRequiredMigODS; after its first good load it is stamped current, so later
                	// runs treat it as up to date.
                	if (lastMigrationVersion < CURRENT_MIGRATION_VERSION) {
                		DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(),
                				context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION, startTime, resourceId);
                    	lastMigrationVersion = CURRENT_MIGRATION_VERSION;
                	}
                }
            } catch (Exception e) {
                resourceJobStatus = false;
                g_logger.error(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_ERROR", e);
                throw new TeamRepositoryException(e);
            } finally {
                // Runs on success, failure and exception alike, so the group's modified-since mark
                // always records this attempt's outcome under the start time taken above.
                DataWarehouseFunctions.setModifiedSince(context.getDataWarehouseConnection(),
                		context.getConfigSchemaName(), resourceJobStatus, startTime, resourceId);

                if (!resourceJobStatus) {
                    g_logger.trace(CLAZZ, "updateSnapshot", "Unsuccessful job call snapshot failure for==>" + resourceId);
                    getInternalDataWarehouseService().sendSnapshotFailureNotification(resourceId);
                }
                rqmJobStatus = rqmJobStatus && resourceJobStatus ;
            }
		}

		try {
			// The fact migration is considered only when every group in the loop succeeded.
			if (rqmJobStatus) {
				// Reads the version stored under STAR_RESOURCE_ID into the field that
				// checkAndInvokeFactMigration tests.
				lastMigrationVersionStar = DataWarehouseFunctions.getLastMigrationVersion(context.getDataWarehouseConnection(),
						context.getConfigSchemaName(), STAR_RESOURCE_ID);
				g_logger.info(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_INFO", new Object[]{"lastMigrationVersionStar==>" + lastMigrationVersionStar});		
				factMigrationJobStatus = checkAndInvokeFactMigration(context);
				rqmJobStatus = rqmJobStatus && factMigrationJobStatus;
			}
		} catch (SQLException e) {
			factMigrationJobStatus = false;
			g_logger.error(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_ERROR", e);
			throw new TeamRepositoryException(e);
		}
		return rqmJobStatus;
    }

	@Override
	protected String[] getXDCIds() {
		return new String[]{XDC_CONFIGURATION_PROPERTY_ID, XDC_LIVE_CONFIGURATION_PROPERTY_ID, XDC_CROSSPROJECT_CONFIGURATION_PROPERTY_ID};
	}

	@Override
	protected String getUserIdConfigurationId() {
		return REPOSITORY_USERID_CONFIGURATION_PROPERTY;
	}

	@Override
	protected String getPasswordConfigurationId() {
		return REPOSITORY_PASSWORD_CONFIGURATION_PROPERTY;
	}

	
	@Override
	protected String[] getResourceCategories() {
		return new String[]{RESOURCE_CATEGORY};
	}

	public IRemoteSnapshotService.Precedence getPrecedence() {
		return IRemoteSnapshotService.Precedence.medium;
	}
	
	@Override
	protected void preProcessXDC(XMLDataConfiguration dataConfig) throws TeamRepositoryException {
		boolean processExpXdc = false;
		try {
			if (dataConfig != null && dataConfig.getName() != null && dataConfig.getName().equals(CROSS_PROJECT_XDC)) {
				processExpXdc = true;
			}
			// Sorted with ProjectAreaComparator, so the QM001, QM002 numbering of group names
			// follows the comparator's order of areas.
			IProjectArea[] projectAreas = getProjectAreas(true);
			ResourceGroupCategory rcg1 = dataConfig.getResourceGroupCategory();
			processResourceGroupCategoriesForInstance(projectAreas, rcg1, processExpXdc);
		} catch(Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Recurses depth first through subcategories. Each category's group list is processed on its
	 * own with count starting at 0, so the first group of each category is the one overwritten in
	 * place.
	 */
	private void processResourceGroupCategoriesForInstance(
			IProjectArea[] projectAreas,
			ResourceGroupCategory category, boolean processExpXdc) throws TeamRepositoryException {

		if (category==null) return;
		EList<ResourceGroup> resourceGroups = category.getResourceGroup();
		if( !processExpXdc ){
			processProjectAreasForInstance(projectAreas, resourceGroups, 0);
		} else {
			processXdcForInstance(resourceGroups, 0);
		}
		EList<ResourceGroupCategory> subCategories = category.getResourceGroupCategory();
		for(ResourceGroupCategory c : subCategories){
			//process subcategories
			processResourceGroupCategoriesForInstance(projectAreas, c, processExpXdc);
		}
	}
	
	@Override
	protected void postProcessXDCForDownload( XMLDataConfiguration dataConfiguration ,  List<String> serverVariables) throws TeamRepositoryException {
		super.postProcessXDCForDownload(dataConfiguration, serverVariables);
		ResourceGroupCategory category = dataConfiguration.getResourceGroupCategory();
		boolean processExpXdc= false;
		if (dataConfiguration.getName()!=null && dataConfiguration.getName().equals(CROSS_PROJECT_XDC)) {
			processExpXdc=true;
		}
		processResourceGroupCategoryForDownload(category, processExpXdc);
	}

	/**
	 * count starts at the number of existing groups, which is also the index the next appended
	 * group gets. It is forced to 0 when no unarchived project area exists, so the first stored
	 * project area overwrites group 0 instead of appending. Subcategories are handled recursively
	 * after the category's own groups.
	 */
	private void processResourceGroupCategoryForDownload(
			ResourceGroupCategory category, boolean processExpXdc) throws TeamRepositoryException {

		if (category == null) {
			return;
		}
		EList<ResourceGroup> resourceGroups = category.getResourceGroup();
		if (resourceGroups != null && resourceGroups.size() > 0) {
			int count = resourceGroups.size();
			if (getProjectAreas(false).length==0) {
				count=0; //treat projects areas list as empty if there are no project areas
			}
			List<IEtlApplicationData> origEtlData = getDataWarehouseService().getApplicationEtlData(QM); //get all the ETL data for the QM type from the repository.
			// Order the list so that locations already present in the resource groups come first
			List<IEtlApplicationData> etlData = sortApplicationData(origEtlData, resourceGroups);
			for (IEtlApplicationData appData : etlData) {
				// Each application's job XML supplies a Location element plus ProjectArea children
				// with Alias, ItemId and AuthType text values.
				IEtlJobData jobData = appData.getJob(ETL_JOBDATA_NAME);
				g_logger.trace(CLAZZ, "postProcessXDCForDownload", " Jobdata :->" + jobData.getData());
				Document xmlDoc = DomUtil.stringToDom(jobData.getData());
				Element el = xmlDoc.getDocumentElement();
				String location = DomUtil.getTextValue(el, "Location"); //$NON-NLS-1$
				g_logger.trace(CLAZZ, "postProcessXDCForDownload", " Location from DOM :->" + location);
				// Entries whose Location is missing or empty add nothing.
				if (location != null && location.length() > 0) {
					// Cross-project XDC: one group per distinct location, added only when no
					// existing group URL already starts with it.
					if (processExpXdc) {
						if (!isLocationProcessed(resourceGroups, location)) {
							addLocationToRG(resourceGroups, count, location, getResourceGroupNames(resourceGroups)); //add this if only this location is new. Dont duplicate same location RG.
						}
					} else {
						// A location already covered by an existing group URL is skipped, unless
						// count is 0; in that case its project areas still overwrite group 0.
						if (isLocationProcessed(resourceGroups, location) && count != 0) {
							continue;
						}
						NodeList paList = el.getElementsByTagName("ProjectArea"); //$NON-NLS-1$
						if (paList != null && paList.getLength() > 0) {
							for (int i = 0; i < paList.getLength(); i++) {
								String alias = DomUtil.getTextValue((Element)paList.item(i), "Alias"); //$NON-NLS-1$
								String itemId = DomUtil.getTextValue((Element)paList.item(i), "ItemId"); //$NON-NLS-1$
								String authType = DomUtil.getTextValue((Element)paList.item(i), "AuthType"); //$NON-NLS-1$
								// The returned count is one higher. The names list is rebuilt from
								// the current groups each time, so numbering continues from the
								// last group's name.
								count = addProjectAreaToRG(resourceGroups, count, location, alias, itemId, authType, getResourceGroupNames(resourceGroups)); // add resource groups for each PA and also change the location URI
							}
						}
					}
				}
			}
		}
		for (ResourceGroupCategory c : category.getResourceGroupCategory()) {
			processResourceGroupCategoryForDownload(c, processExpXdc);
		}
	}

	/**
	 * Collects the current names in list order; getResourceGroupName reads only the last entry to
	 * continue the numbering.
	 */
	private List<String> getResourceGroupNames(EList<ResourceGroup> resourceGroups) {
		List<String> rtn = new ArrayList<String>();
		if (resourceGroups != null && resourceGroups.size()>0) {
			Iterator<ResourceGroup> iter = resourceGroups.iterator();
			while(iter.hasNext()) {
				rtn.add(iter.next().getName());
			}
			return rtn;
		}
		return rtn; //empty list
	}

	/**
	 * Puts entries whose location already prefixes an existing group URL first, in their original
	 * order, then the rest sorted by location. For example, locations c, a, b with only a already
	 * present come out as a, b, c.
	 */
	private List<IEtlApplicationData> sortApplicationData(List<IEtlApplicationData> etlData, EList<ResourceGroup> resourceGroups) throws TeamRepositoryException {
		List<IEtlApplicationData> rtn = new ArrayList<IEtlApplicationData>();
		List<IEtlApplicationData> list2 = new ArrayList<IEtlApplicationData>();
		for (IEtlApplicationData appData : etlData) {
			if (isLocationProcessed(resourceGroups, appData.getLocation())) {
				rtn.add(appData);
			} else {
				list2.add(appData);
			}
		}
		Collections.sort(list2, new Comparator<IEtlApplicationData>() {

			// A null entry compares equal to anything; otherwise locations are compared in plain
			// case-sensitive string order.
			public int compare(IEtlApplicationData o1, IEtlApplicationData o2) {
				int rtn=0;
				if (o1 != null && o2 != null) {
					rtn = o1.getLocation().compareTo(o2.getLocation());
					g_logger.trace(CLAZZ, "sortApplicationData", "rtn :"+rtn+"o1->"+o1.getLocation()+"o2->"+o2.getLocation());
				}
				return rtn;
			}
			
		});
		rtn.addAll(list2);
		return rtn;
	}

	/**
	 * True when some group URL, normalized and lowercased, starts with the normalized, lowercased
	 * location; indexOf returning 0 makes this a prefix test. A URL that fails to normalize is
	 * logged and counts as no match, and the loop goes on to the next group.
	 */
	private boolean isLocationProcessed(EList<ResourceGroup> resourceGroups,
			String location) throws TeamRepositoryException {
		boolean rtn = false;
		for(ResourceGroup rg : resourceGroups){
			try {
				if(UriUtil.normalize(rg.getUrl(), false).toLowerCase().indexOf(UriUtil.normalize(location, false).toLowerCase()) == 0) {
					g_logger.trace(CLAZZ, "isLocationProcessed", "location is present");
						rtn=true;
						break;
				}
			} catch (URISyntaxException e) {
				g_logger.error(CLAZZ, "isLocationProcessed", "error while normalizing the URL", e);
			}
		}
		return rtn;
	}
	
	/**
	 * Appends a copy of group 0 moved to the given location, keyed by that location's repository
	 * root id and named after its host. The copy targets group 0, and group 0 links to the element
	 * at index count. count must equal the list size before the add for that element to be the new
	 * copy. Returns count unchanged when there are no groups or the root id is null, otherwise
	 * count plus one.
	 */
	private int addLocationToRG(EList<ResourceGroup> resourceGroups, int count, String location, List<String> rgNames) throws TeamRepositoryException {
		
		if(resourceGroups != null && resourceGroups.size()==0) {
			// no resource group to copy from; quit without adding resource groups.
			return count;
		}
		
		String methodName = "addLocationToRG";
		
		ResourceGroup sourceRg = resourceGroups.get(0);
		ResourceGroup resourceGroup = copyResourceGroup(sourceRg);
		String repoRootId = getRepoRootId(location);
		if(repoRootId == null) {
			g_logger.trace(CLAZZ, methodName, "Reporoot Id is null. Not adding the location " + location);
			return count;
		}
		
		resourceGroup.setGuid(generateGUIDForRG(repoRootId, RQM));
		// The host part, for example host:9443, becomes the readable part of the numbered name.
		resourceGroup.setName(getResourceGroupName(getHostName(location), rgNames));
		String url = getUrlForLocation(location, sourceRg);
		resourceGroup.setUrl(url);
		resourceGroup.setLinkable(true);
		resourceGroup.setTarget(resourceGroups.get(0));
		resourceGroups.add(resourceGroup);
		sourceRg.getLinks().add(resourceGroups.get(count));
		g_logger.trace(CLAZZ, methodName, "base resource group :"+sourceRg);
		g_logger.trace(CLAZZ, methodName, "New resource group added to xdc:"+resourceGroup );
		count++;
		return count;
	}


	/**
	 * With count 0, group 0 is overwritten in place with the area's item id, rebased URL, name and
	 * auth type. Otherwise a copy of group 0 is appended and linked both ways, as in
	 * addLocationToRG. Returns count plus one whenever groups exist. authType must be an integer
	 * string, since parseInt throws a NumberFormatException on anything else.
	 */
	private int addProjectAreaToRG(EList<ResourceGroup> resourceGroups,
			int count, String location, String alias, String itemId, String authType, List<String> rgNames) throws TeamRepositoryException {
		
		if(resourceGroups != null && resourceGroups.size()==0) {
			// no resource group to copy from; quit without adding resource groups.
			return count;
		}
		
		String MethodName = "addProjectAreaToRG";
		if (count == 0) {
			ResourceGroup rg = resourceGroups.get(0);
			rg.setGuid(itemId);
			// Moves the URL onto the stored location and swaps its last segment for the alias.
			String url = getModifiedUrl(location, alias, rg);
			rg.setUrl(url);
			rg.setName(getResourceGroupName(alias, rgNames));
			rg.setAuthtype(Integer.parseInt(authType));
			g_logger.trace(CLAZZ, MethodName, "Updated the existing resource group - " + rg);
		} else {
			ResourceGroup sourceRg = resourceGroups.get(0); 	//New groups are copied from the first RG in the list.
			ResourceGroup resourceGroup = copyResourceGroup(sourceRg);
			resourceGroup.setGuid(itemId);
			resourceGroup.setName(getResourceGroupName(alias, rgNames));
			resourceGroup.setAuthtype(Integer.parseInt(authType));
			String url = getModifiedUrl(location, alias, sourceRg);
			resourceGroup.setUrl(url);
			resourceGroup.setLinkable(true);
			resourceGroup.setTarget(resourceGroups.get(0));
			resourceGroups.add(resourceGroup);
			// get(count) is the group just added only when count equals the list size before the
			// add.
			sourceRg.getLinks().add(resourceGroups.get(count));
			g_logger.trace(CLAZZ, MethodName, "base resource group :"+sourceRg);
			g_logger.trace(CLAZZ, MethodName, "New resource group added to xdc:"+resourceGroup );
		}
		count++;
		return count;
	}

	@SuppressWarnings("unchecked")
	private int processProjectAreasForInstance(IProjectArea[] projectAreas, EList<ResourceGroup> resourceGroups, int count) throws TeamRepositoryException {
		String MethodName = "processProjectAreasForInstance";
		String url;

		boolean projectExists = false;
		List<String> rgNames = new ArrayList<String>();
		
		if(resourceGroups != null && resourceGroups.size()==0) {
			// no resource group to copy from; quit without adding resource groups.
			return count;
		}
		
		for (IProjectArea pa : projectAreas) {
			projectExists = false;
			if (pa.isArchived()) {
				g_logger.info(CLAZZ, MethodName, "JAVA_ETL_EXEC_INFO", new Object[]{"Project area %s has been archived. Not processing." + pa.getName()});
			} else {
				String alias = getProjectAlias(pa);
				//updating the existing resource groups
				if (count != 0) {
					for (ResourceGroup rg : resourceGroups) {
						// Group guids hold project area UUIDs, so a match here means this area
						// already has its own group.
						if (rg.getGuid().equals(pa.getItemId().getUuidValue())) {
							// Only the last URL segment changes, so host and path stay as they
							// were in the matched group.
							url = getModifiedUrl(alias, rg);
							rg.setUrl(url);									
							rg.setName(getResourceGroupName(alias, rgNames));
							projectExists = true;
							g_logger.trace(CLAZZ, MethodName, "Updated the resource group -" + rg);
							break;
						}
					}
					// add new resource groups
					if (!projectExists) {
						ResourceGroup sourceRg = resourceGroups.get(0); 	//New groups are copied from the first RG in the list.
						ResourceGroup resourceGroup = copyResourceGroup(sourceRg);
						resourceGroup.setGuid(pa.getItemId().getUuidValue());
						resourceGroup.setName(getResourceGroupName(alias, rgNames));
						url = getModifiedUrl(alias, sourceRg);
						resourceGroup.setUrl(url);
						resourceGroup.setLinkable(true);
						resourceGroup.setTarget(resourceGroups.get(0));
						resourceGroups.add(resourceGroup);
                        sourceRg.getLinks().add(resourceGroups.get(count));
						g_logger.trace(CLAZZ, MethodName, "base resource group :"+sourceRg);
						g_logger.trace(CLAZZ, MethodName, "New resource group added to xdc:"+resourceGroup );
					}
				} else {
					//Update the existing resource group
					ResourceGroup rg = resourceGroups.get(0);
					rg.setGuid(pa.getItemId().getUuidValue());
					url = getModifiedUrl(alias, rg);
					rg.setUrl(url);									
					rg.setName(getResourceGroupName(alias, rgNames));
					g_logger.trace(CLAZZ, MethodName, "Updated the existing resource group - " + rg);
				}
				// count counts processed unarchived areas, so after the first area every other
				// area takes the update-or-append branch.
				count++;
			}
		}
		return count;
	}

	/**
	 * Loads the stored versions for the group, then tries the steps in a fixed order: 4.0, 4.0.1,
	 * 4.0.3 step result cleanup, 4.0.3, 5.0 and 5.0.1. Each step runs only if its isRequired check
	 * asks for it. The first failure returns false before any later step, and finally notifies
	 * whenever success is false. Each successful migrateRQMODS advances lastMigrationVersion, so
	 * later checks compare against the version just reached.
	 */
	private boolean checkAndInvokeODSMigration(IContext context,
			String modifiedSince, String resourceId, Connection rds, int failureThreshold) throws SQLException, TeamRepositoryException {
		g_logger.traceEntry(CLAZZ, "checkAndInvokeODSMigration");

		boolean success = true; 

		Connection dwCon = context.getDataWarehouseConnection();
		String configSchema = context.getConfigSchemaName();
		String odsSchema = context.getODSSchemaName();
		String calmSchema = context.getCALMSchemaName();
		String dwSchema = context.getDWSchemaName();

		String resourceGroupName = context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId);
		Log log = getLog();
		String dbVendor = context.getDbVendor();
		IInternalDataWarehouseService internalDWSrv = getService(IInternalDataWarehouseService.class);

		try {

			// Migration versions are stored per resource id; the id with the _Migration suffix
			// keeps a separate record that only the 4.0 check consults.
			lastMigrationVersion = DataWarehouseFunctions.getLastMigrationVersion(dwCon, configSchema, resourceId);
			lastMigrationVersion40RC1 = DataWarehouseFunctions.getLastMigrationVersion(dwCon, configSchema, resourceId + "_Migration");

			g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"lastMigrationVersion ::"
				+ "lastMigrationVersionRC1::modifiedSince==> " + lastMigrationVersion + "::" + lastMigrationVersion40RC1 + "::" + modifiedSince});		

			// check if it is required to run RQM 4.0 ODS ETL
			boolean isReqMig = isRequiredMigODS(lastMigrationVersion, modifiedSince, RQMODSVersion.RQM_40);

			if (isReqMig) {
				success = migrateRQMODS(dwCon, rds, odsSchema,
						configSchema, calmSchema, dwSchema, resourceGroupName,
						resourceId, modifiedSince, log, dbVendor,
						failureThreshold, internalDWSrv,
						RQMODSVersion.RQM_40);
			
				if (!success) {		
					g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM 4.0 ODS migration job has failed. Aborting all the etl jobs!"});		
					return false;
				}
			}


			// check if it is required to run RQM 4.0.1 ODS ETL
			isReqMig = isRequiredMigODS(lastMigrationVersion, modifiedSince, RQMODSVersion.RQM_401);

			if (isReqMig) {
				success = migrateRQMODS(dwCon, rds, odsSchema,
						configSchema, calmSchema, dwSchema, resourceGroupName,
						resourceId, modifiedSince, log, dbVendor,
						failureThreshold, internalDWSrv,
						RQMODSVersion.RQM_401);
				
				if (!success) {		
					g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM 4.0.1 ODS migration job has failed. Aborting all the etl jobs!"});		
					return false;
				}

			}

			// check if it is required to run RQM 4.0.3 ODS ETL - clean step results without defect
			String stepResCleanupResId = resourceId + "STEPRESMIG";
			int stepResMigVersion = DataWarehouseFunctions.getLastMigrationVersion(dwCon, configSchema, stepResCleanupResId);
			g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"The version of RQM 4.0.3 clean execution step results without defect migration job against the resource group id:"
					+resourceId+" is " + stepResMigVersion});
			
			isReqMig = isRequiredCleanStepRes(lastMigrationVersion, stepResMigVersion);

			if (isReqMig) {
				success = migrateCleanStepRes(dwCon, rds, odsSchema,
						configSchema, calmSchema, dwSchema, resourceGroupName,
						resourceId, modifiedSince, log, dbVendor,
						failureThreshold, internalDWSrv,
						stepResCleanupResId);
				
				if (!success) {		
					g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM 4.0.3 clean execution step results without defect migration job has failed. Aborting all the etl jobs!"});		
					return false;
				}

			}
			
			// check if it is required to run RQM 4.0.3 ODS ETL
			isReqMig = isRequiredMigODS(lastMigrationVersion, modifiedSince, RQMODSVersion.RQM_403);

			if (isReqMig) {
				success = migrateRQMODS(dwCon, rds, odsSchema,
						configSchema, calmSchema, dwSchema, resourceGroupName,
						resourceId, modifiedSince, log, dbVendor,
						failureThreshold, internalDWSrv,
						RQMODSVersion.RQM_403);
				
				if (!success) {		
					g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM 4.0.3 ODS Migration job has failed. Aborting all the etl jobs!"});		
					return false;
				}
			}

			// check if it is required to run RQM5.0 ODS ETL
			isReqMig = isRequiredMigODS(lastMigrationVersion, modifiedSince, RQMODSVersion.RQM_50);

			if (isReqMig) {
				success = migrateRQMODS(dwCon, rds, odsSchema,
						configSchema, calmSchema, dwSchema, resourceGroupName,
						resourceId, modifiedSince, log, dbVendor,
						failureThreshold, internalDWSrv,
						RQMODSVersion.RQM_50);
				
				if (!success) {		
					g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM 5.0 ODS Migration job has failed. Aborting all the etl jobs!"});		
					return false;
				}
			}

			// check if it is required to run RQM5.0.1 ODS ETL
			isReqMig = isRequiredMigODS(lastMigrationVersion, modifiedSince, RQMODSVersion.RQM_501);

			if (isReqMig) {
				success = migrateRQMODS(dwCon, rds, odsSchema,
						configSchema, calmSchema, dwSchema, resourceGroupName,
						resourceId, modifiedSince, log, dbVendor,
						failureThreshold, internalDWSrv,
						RQMODSVersion.RQM_501);
				
				if (!success) {		
					g_logger.info(CLAZZ, "checkAndInvokeODSMigration", "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "RQM 5.0.1 ODS Migration job has failed. Aborting all the etl jobs!"});		
					return false;
				}
			}

		} finally {
			// success is false only when a step returned false; a step that throws leaves it true,
			// so no notification is sent from here in that case.
			if (!success) {
				g_logger.trace(CLAZZ, "updateSnapshot", "RQM 4.0/4.0.1/4.0.3/5.0/5.0.1 ODS migration job has failed sending failure notification for ==>" + resourceId);
				getInternalDataWarehouseService().sendSnapshotFailureNotification(resourceId);
			}
			g_logger.traceExit(CLAZZ, "checkAndInvokeODSMigration");
		}

		return success;
	}

	
	/**
	 * Required for any group with a recorded version of 0 or more whose cleanup record is below
	 * RQM403_MIGRATION_VERSION. A negative group version skips it whatever the cleanup record
	 * says.
	 */
	private boolean isRequiredCleanStepRes (int lastMigrationVersion, int stepResMigVersion)  {

		g_logger.traceEntry(CLAZZ, "isRequiredCleanStepRes");

		boolean isReq_CleanStepRes= false; 

		if (lastMigrationVersion >= 0) {
			if (stepResMigVersion < RQM403_MIGRATION_VERSION) {
				isReq_CleanStepRes = true;
			} 
		} 
		
		g_logger.traceExit(CLAZZ, "isRequiredCleanStepRes");

		return isReq_CleanStepRes;
	}
	
	/**
	 * A step is required only when the group has a positive recorded version below the step's
	 * version and its modified-since is not BEGINNING_OF_TIME. For the 4.0 step, a version under
	 * the _Migration id equal to the 4.0 version suppresses it. For example, if the stored version
	 * equals RQM_403's, only steps whose version exceeds it return true.
	 */
	private boolean isRequiredMigODS (int lastMigrationVersion, String modifiedSince, RQMODSVersion rqmODSVersion)  {

		g_logger.traceEntry(CLAZZ, "isRequiredMigODS");

		boolean isRequired= false; 

		String odsVersionName = rqmODSVersion.name();
		int odsVersion = rqmODSVersion.getVersion();

		String msg = "Check if it is required to run " + odsVersionName + " ODS migration job";
		g_logger.trace(CLAZZ, "isRequiredMigODS", msg);

		if (RQMODSVersion.RQM_40 == rqmODSVersion && lastMigrationVersion40RC1 == odsVersion) {
			g_logger.info(CLAZZ, "isRequiredMigODS", "lastMigrationVersionRC1 == RQM40_MIGRATION_VERSION ,modifiedSince==>" + lastMigrationVersion40RC1 + "::" + RQM40_MIGRATION_VERSION + "::" + modifiedSince, new Object[0]);
		} else {
			if (lastMigrationVersion > 0) {
				if (lastMigrationVersion < odsVersion) {
					// A group still at BEGINNING_OF_TIME has never been loaded, so there is no
					// older ODS data to migrate.
					if (!modifiedSince.equals(DataWarehouseFunctions.BEGINNING_OF_TIME)) {
						isRequired = true;
					}
				}
			} 
		}

		g_logger.traceExit(CLAZZ, "isRequiredMigODS");

		return isRequired;

	}
	
	/**
	 * When the stored fact version lies strictly between 0 and CURRENT_MIGRATION_VERSION_STAR, it
	 * runs AdjustOldStatesETL, TestCaseStateDimension and UpdateFactTableStateIDETL in that order,
	 * each only if the previous one succeeded. The fact version is stamped after the last
	 * succeeds. An AdjustOldStates or TestCaseStateDimension failure returns false; an
	 * UpdateFactTableStateIDETL failure only leaves the version unstamped. Exceptions are wrapped
	 * and rethrown.
	 */
	private boolean checkAndInvokeFactMigration(IContext context) throws SQLException, TeamRepositoryException {
		String methodName = "checkAndInvokeFactMigration";		
		boolean successful = true;
		boolean factMigrationJobStatus = true;
		boolean factUpdateSuccess = true;
		g_logger.traceEntry(CLAZZ, methodName);
		g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"CURRENT_MIGRATION_VERSION_STAR===>"+ CURRENT_MIGRATION_VERSION_STAR});
		Timestamp startTime = new Timestamp(new Date().getTime());
		try {
			// Counts ETL_INFO rows for the fact id, to recognize a data warehouse where that job
			// has never run.
			String stmtStr = "SELECT COUNT(DATASOURCE_ID) FROM " + context.getConfigSchemaName() + ".ETL_INFO WHERE DATASOURCE_ID=?";
			int starJobExecCount = DataWarehouseFunctions.getId(context.getDataWarehouseConnection(), stmtStr, new String[]{STAR_RESOURCE_ID});
			// With CURRENT_MIGRATION_VERSION_STAR at 2, only a stored value of 1 takes this
			// branch. A value of 2 or more skips it, and 0 or below falls to the else branch.
			if (0 < lastMigrationVersionStar && lastMigrationVersionStar < CURRENT_MIGRATION_VERSION_STAR) {
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "DW needs FACT migration. And hence invoking Adjust Old States job."});
				AdjustOldStatesETL adjustOldStatesETL = new AdjustOldStatesETL();
				boolean adjOldStatesETlStatus = adjustOldStatesETL.execute(context.getDataWarehouseConnection(), context.getODSSchemaName());
				if (!adjOldStatesETlStatus) {
					g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "The Adjust Old States job has FAILED. And hence Fact Migration will NOT be invoked!"});
					return adjOldStatesETlStatus;
				}
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "The Adjust Old States job has succeeded. hence Fact Migration will be invoked. Calling TestCaseStateDimension.."});
				TestCaseStateDimension tcStateDimension = new TestCaseStateDimension();
				successful = tcStateDimension.execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getCALMSchemaName(),
						context.getDWSchemaName(), context.getDbVendor());
				if (!successful) {
					g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "TestCaseStateDimension execution has FAILED. UpdateFactTableStateIDETL will NOT be invoked. returning.."});
					g_logger.trace(CLAZZ, "updateSnapshot", "Unsuccessful job call snapshot failure for==>" + STAR_RESOURCE_ID);
                    // The notification is sent under STAR_RESOURCE_ID, so it is reported apart
                    // from any resource group failure.
                    getInternalDataWarehouseService().sendSnapshotFailureNotification(STAR_RESOURCE_ID);
					return successful;
				}
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + " TestCaseStateDimension execution has succeeded. Invoking UpdateFactTableStateIDETL now.."});
				UpdateFactTableStateIDETL updateFactTableStateIDETL = new UpdateFactTableStateIDETL();
				factUpdateSuccess = updateFactTableStateIDETL.execute(context.getDataWarehouseConnection(), context.getODSSchemaName(), context.getCALMSchemaName(), 
						context.getDWSchemaName(), context.getDbVendor());
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + " UpdateFactTableStateIDETL execution has succeeded. Invoking setLastMigrationVersion now.."});
				if (factUpdateSuccess){
					DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(),
							context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_STAR, startTime, STAR_RESOURCE_ID);
				}
			} else {
				// A stored version of 0 or below with no ETL_INFO row means the fact job never
				// ran, so the version is marked current without running anything. If rows exist,
				// nothing is stamped.
				if (lastMigrationVersionStar <= 0 && 0 == starJobExecCount) {
					DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(),
							context.getConfigSchemaName(), CURRENT_MIGRATION_VERSION_STAR, startTime, STAR_RESOURCE_ID);
					g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "It is not required to execute FACT migration because FACT job is never run against the DW, " +
							"updating the last migration version of FACT to " + CURRENT_MIGRATION_VERSION_STAR});
				}
			}
		} catch (Exception e) {
			factMigrationJobStatus = false;
			g_logger.error(CLAZZ, "updateSnapshot", "JAVA_ETL_EXEC_ERROR", e);
			throw new TeamRepositoryException(e);
		}
		g_logger.traceExit(CLAZZ, methodName);
		return factMigrationJobStatus;
	}

	private int processXdcForInstance(EList<ResourceGroup> resourceGroups, int count) throws TeamRepositoryException {
		String MethodName = "processXdcForInstance";
		List<String> rgNames = new ArrayList<String>();
		
		if(resourceGroups != null && resourceGroups.size()==0) {
			// no resource group to update; quit.
			return count;
		}
		
		ResourceGroup rg = resourceGroups.get(0);
		rg.setName(getResourceGroupName(getHostName(getPublicUrl(rg.getUrl())), rgNames));
		g_logger.trace(CLAZZ, MethodName, "Updated the existing resource group - " + rg);
		count++;
		return count;
	}

	/**
	 * URL-decodes the name as UTF-8, strips special characters through RQMUtil, and falls back to
	 * QM when null or empty. It then prefixes QM and a number one above the number parsed from the
	 * last rgNames entry. For example, a last entry of QM003_Sales and a name of My%20PA give
	 * QM004_ followed by the cleaned My PA; an empty list gives QM001_. The result is cut to 35
	 * characters, trimmed and appended to rgNames.
	 */
	private String getResourceGroupName(String name, List<String> rgNames) throws TeamRepositoryException {
		String rtn = "QM";
		try {
			if(name != null) {
				rtn = RQMUtil.stripSpecialChars(URLDecoder.decode(name, UTF8));
			}
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException (e);
		}

		if (rtn==null || rtn.equals("")) {
			rtn = "QM";
		}

		StringBuilder sb = new StringBuilder();
		int num = 0;
		if (rgNames.size()>0) {
			String lastName = rgNames.get(rgNames.size()-1);
			try {
				int delimIndex = lastName.indexOf("_");
				if (delimIndex > -1) {
					// Starting the substring at the length of QM skips the prefix. A non-numeric
					// part is logged and leaves num at 0, so the numbering restarts at 001.
					num = Integer.parseInt(lastName.substring("QM".length(),delimIndex));
				}
			} catch (NumberFormatException e) {
				g_logger.error(CLAZZ, "getResourceGroupName" , "JAVA_ETL_EXEC_ERROR", e);
			}
		}
		num++;
		Formatter f = new Formatter(sb, Locale.US);
		// %03d pads to at least three digits; 1000 and above print in full, leaving less room for
		// the name within the length limit.
		f.format("%03d", num);
		sb.insert(0, "QM");
		sb.append("_");
		sb.append(rtn);
		if (sb.length() > RES_GRP_MAX_LEN) {
			sb.setLength(RES_GRP_MAX_LEN);
		}
		rtn = sb.toString().trim();
		g_logger.trace(CLAZZ, "getResourceGroupName", "Resource group Name" + rtn);
		rgNames.add(rtn);
		return rtn;
	}

	@Override
	protected void postProcessXDC(XMLDataConfiguration dataConfig)
			throws TeamRepositoryException {

		boolean expXdc= false;
		if(dataConfig.getName()!=null && dataConfig.getName().equals(CROSS_PROJECT_XDC)) {
			expXdc=true;
		}
		IProjectArea[] projectAreas = getProjectAreas(false);
		Map<String,String> nameMap = new HashMap<String,String>(); 
		for (IProjectArea pa : projectAreas) {
			if (pa.isArchived()) {
				continue;
			} else {
				IProjectAreaHandle paHandle = (IProjectAreaHandle) pa.getProjectArea();
				String alias = getProjectAlias(pa);
				nameMap.put(alias, paHandle.getItemId().getUuidValue());
			}
		}
		ResourceGroupCategory category = dataConfig.getResourceGroupCategory();
		processResGrpCatForPostProcess(category, nameMap, expXdc);
	}

	/**
	 * For a normal XDC, a group's guid is replaced when the URL segment after the final slash is a
	 * known alias. For example, .../secure/x/Sales with alias Sales gets that area's UUID; unknown
	 * segments keep their guid. For the cross-project XDC, a null root id clears the guid and
	 * throws.
	 */
	private void processResGrpCatForPostProcess(
			ResourceGroupCategory category, Map<String, String> nameMap, boolean expXdc) throws TeamRepositoryException {
		
		if (category==null) return; //nothing to do with this.
		int size = category.getResourceGroup()!=null ? category.getResourceGroup().size() : 0;
		EList<ResourceGroup> resourceGroups = category.getResourceGroup();
		getResourceGroupNames(resourceGroups);
		for (int i = 0; i<size; i++) {
			ResourceGroup group = category.getResourceGroup().get(i);
			if (group != null) {
				if (expXdc) {
					// The public URL loses a trailing slash before the root id lookup; the lookup
					// is repeated for every group.
					String publicUri = ensureNoTrailingSlash(getPublicRepositoryURL());
					String repoRootId = getRepoRootId(publicUri);
					if(repoRootId == null) {
						group.setGuid("");
						TeamRepositoryException e = new TeamRepositoryException("RepoRootId is null");
						throw e;
					} 
					group.setGuid(repoRootId);
				} else {
					String url = group.getUrl();
					String paName = null;
					if (url!=null) {
						paName = url.substring(url.lastIndexOf("/")+1);
					}
					// the guid is only replaced when the last URL segment matches a known project alias
					if(paName != null && nameMap.get(paName) != null ) {
						group.setGuid(nameMap.get(paName));
					}
				}
			}
		}
		for (ResourceGroupCategory c : category.getResourceGroupCategory()) {
			processResGrpCatForPostProcess(c, nameMap, expXdc);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected IProjectArea[] getProjectAreas(boolean doSorting) throws TeamRepositoryException {
        IProjectArea[] projectAreas = (IProjectArea[]) null;
		// Get the list of project areas, keeping only the unarchived ones
		projectAreas = RQMUtil.getProjectAreas(getQueryService(), getRepositoryItemService());
		List<IProjectArea> paList = new ArrayList<IProjectArea>();
		for (IProjectArea pa : projectAreas){
			if (pa.isArchived()){
				continue;
			} else {
				paList.add(pa);
			}
		}
		if (doSorting) {
			Collections.sort(paList, new ProjectAreaComparator());
		}
		return paList.toArray(new IProjectArea[0]);
	}

	/**
	 * Replaces every plus sign in the alias with %20; for example, My+Project becomes
	 * My%20Project. URL segments built from the alias and the alias keys of postProcessXDC's map
	 * then share that form, which lets the last-segment lookup match.
	 */
	private String getProjectAlias(IProjectArea pa) throws TeamRepositoryException{
		String methodName = "getProjectAlias";
		IProjectAreaHandle paHandle = (IProjectAreaHandle) pa.getProjectArea();
		IProjectAliasService aliasService = getService(IProjectAliasService.class);
		String aliasStr = aliasService.getProjectAreaAlias(paHandle);
		g_logger.trace(CLAZZ, methodName, "project alias string before encoding ==>" + aliasStr);
		if(!aliasStr.isEmpty() && aliasStr.indexOf("+") != -1){
			aliasStr = aliasStr.replace("+", "%20");
			g_logger.trace(CLAZZ, methodName, "project alias string After encoding + with %20 ==>" + aliasStr);
		}
		return aliasStr;
	}

	private IQueryService getQueryService() {
		return (IQueryService) getService(IQueryService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	private String getModifiedUrl(String paName, ResourceGroup rg) { 
		String rtn = rg.getUrl();
		if(rtn != null && rtn.length()!=0) {
			rtn = rtn.substring(0,rtn.lastIndexOf("/")+1) + paName;
		}
		return rtn;
	}
	
	private String getModifiedUrl(String location, String paName, ResourceGroup rg) { 
		String url = rg.getUrl();
		String rtn = url;
		if(url != null && location != null) {
			int replIndex = rg.getUrl().indexOf(LOCATION_PREFIX);
			if (replIndex > -1) {
				rtn = location + url.substring(replIndex, url.lastIndexOf("/")+1) + paName;
			}
		}
		return rtn;
	}
	
	private String getUrlForLocation(String location, ResourceGroup rg) { 
		String url = rg.getUrl();
		String rtn = url;
		if(url != null && location != null) {
			int replIndex = rg.getUrl().indexOf(LOCATION_PREFIX);
			if (replIndex > -1) {
				rtn = location + url.substring(replIndex);
			}
		}
		return rtn;
	}
	
	/**
	 * Builds a new model object carrying the source's name, description, version, URL, type and
	 * authentication fields. Links are not copied; callers then set guid, name, URL, linkable and
	 * target themselves.
	 */
	private ResourceGroup copyResourceGroup(ResourceGroup sourceRg) {
		String methodName = "copyResourceGroup";
		ModelFactory mf = ModelFactory.eINSTANCE;
		ResourceGroup resourceGroup = mf.createResourceGroup();
		resourceGroup.setName(sourceRg.getName());
		resourceGroup.setDescription(sourceRg.getDescription());
		resourceGroup.setVersion(sourceRg.getVersion());
		resourceGroup.setUrl(sourceRg.getUrl());
		resourceGroup.setType(sourceRg.getType());
		// the guid is intentionally not copied from the source resource group
		resourceGroup.setAuthentication(sourceRg.getAuthentication());
		resourceGroup.setAuthtype(sourceRg.getAuthtype());
		resourceGroup.setTestRelativePath(sourceRg.getTestRelativePath());
		g_logger.trace(CLAZZ, methodName, "sourceRg.getTestRelativePath():: " + sourceRg.getTestRelativePath());
		g_logger.trace(CLAZZ, methodName, "resourceGroup.getTestRelativePath():: " + resourceGroup.getTestRelativePath());
		return resourceGroup;
	}
	
	@Override
	public String getDisplayNameForResourceGroupId(String resourceGroupId) {
		String displayNameForRGId = "Quality Management Jobs for "; 
		String methodName = "getDisplayNameForResourceGroupId";
		try {
			IProjectArea [] projectAreas = getProjectAreas(false);
			for (IProjectArea pa : projectAreas) {
				if (pa.isArchived()) {
					continue;
				} else {
					 if (resourceGroupId.equals(pa.getItemId().getUuidValue())){
						 displayNameForRGId += pa.getName(); 
						 g_logger.trace(CLAZZ, methodName, "displayNameForRGId:: " + displayNameForRGId);
						 return displayNameForRGId;
					 }
				}
			}
		} catch (TeamRepositoryException e) {
			g_logger.error(CLAZZ, methodName, "error while fetching project areas", e);
			
		}
		return displayNameForRGId;
	}
	
	private static String getHostName(String url) {
        if (url != null) {
        	url = url.toLowerCase().replaceFirst("http://", ""); //$NON-NLS-1$ //$NON-NLS-2$
        	url = url.toLowerCase().replaceFirst("https://", ""); //$NON-NLS-1$ //$NON-NLS-2$
        	int slashIndex = url.indexOf('/');
        	if (slashIndex > -1) {
        		url = url.substring(0, slashIndex);
        	}
        }
        return url;
	}
	
	// Resizes the given GUID to 36 characters; the suffix is not used
	@Override
	protected String generateGUIDForRG(String guid, String suffix) {
		guid = AbstractSnapshotService.resizeString(guid, 36);
		return guid;
	}
	
	private String getPublicUrl(String groupUrl) {
		String jtsUri = getServerDescriptionService().getJazzTeamServerURI();
		String publicUri = getPublicRepositoryURL();
		jtsUri = ensureNoTrailingSlash(jtsUri);
		publicUri = ensureNoTrailingSlash(publicUri);

		String oldGroupURL = groupUrl;
		String newGroupURL = oldGroupURL;
		if (oldGroupURL != null && oldGroupURL.contains("$jts")) {
			newGroupURL = oldGroupURL.replace("$jts", jtsUri);
		} else if (oldGroupURL != null && oldGroupURL.contains("$public")) {
			newGroupURL = oldGroupURL.replace("$public", publicUri);
		}
		return newGroupURL;
	}

	private static String ensureNoTrailingSlash(String url) {
		if (url != null) {
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
		}
		return url;
	}

	@Override
	protected String getRepoRootId(String url) throws TeamRepositoryException {
		// I/O failures are logged and reported as a null root id
		String repoRootId = null;
		// Callers treat a null result as a location to skip, in addLocationToRG, or as an error,
		// in processResGrpCatForPostProcess.
		try {
			repoRootId = super.getRepoRootId(url);
		} catch (IOException e) {
			g_logger.error(CLAZZ, "getRepoRootId", "JAVA_ETL_EXEC_ERROR", e);
		}
		return repoRootId;
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}

    private IInternalDataWarehouseService getInternalDataWarehouseService() {
        return getService(IInternalDataWarehouseService.class);
    }
    
    @Override
	protected boolean fixupSnapshot(IContext context) throws TeamRepositoryException {
		// Commons logger passed into fixupURLs, separate from the tracer used for this method's
		// own messages.
		Log logger = LogFactory.getLog(RemoteRQMSnapshotService.this.getClass());
    	g_logger.traceEntry(CLAZZ, "fixupSnapshot");
        boolean successful = true;
        try {
            for (String resourceId : context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).keySet()) {
            	for (RQM_DW_TABLES_WURL table : RQM_DW_TABLES_WURL.values()) {
            		g_logger.trace(CLAZZ, "fixupSnapshot", "Try to fix URL and EXTERNAL_ID of " + table.getSchema(context) + "."
            				+ table.name());
            		try {
            			successful = DataWarehouseFunctions.fixupURLs(context.getDataWarehouseConnection(), table.getSchema(context)
            					, table.name(), table.getPk(), table.getUrl(), table.getMd5(), table.getSrcId(), resourceId, logger, context.getDbVendor());
            			if (!successful) {
            				g_logger.trace(CLAZZ, "fixupSnapshot", "Can not fix URL and EXTERNAL_ID of " + table.getSchema(context) + "."
                    				+ table.name());
            				return false;
            			}
            		} catch (Exception e) {
            			g_logger.error(CLAZZ, "fixupSnapshot", "JAVA_ETL_EXEC_ERROR", e);
            			throw new TeamRepositoryException(e);
            		}
            	}
            }
        } finally {
        	g_logger.traceExit(CLAZZ, "fixupSnapshot");
        }
        return successful;
    }
    
	/**
	 * Runs the test script cleanup ETL when the version stored under TESTSCRIPTCLEANUP_RESOURCE_ID
	 * is -1 or below the 4.0.1 version. It then records 4.0.1 on success or 0 on failure, under
	 * the resourceId argument, which updateSnapshot sets to that same id. If the cleanup is not
	 * due, nothing runs or is recorded and true is returned.
	 */
	private boolean cleanupDuplicateTestScripts(IContext context, String modifiedSince, String resourceId, Connection rds, int failureThreshold)
                                                            throws TeamRepositoryException {

		RQM4TestScriptCleanUpETL etl = new RQM4TestScriptCleanUpETL();
		String methodName = "cleanupDuplicateTestScripts";
	
		g_logger.traceEntry(CLAZZ, methodName);

		int cleanupMigrationVersion = RQM40_MIGRATION_VERSION;

		Boolean successful = true; 
		Boolean isCleaupInvoked = false;   // did we really execute this
		Timestamp startTime = new Timestamp(new Date().getTime());

		int lastCleanUpMigration = DataWarehouseFunctions.getLastMigrationVersion(context.getDataWarehouseConnection(),
				context.getConfigSchemaName(), RQMUtil.TESTSCRIPTCLEANUP_RESOURCE_ID);

		g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"lastCleanUpMigration==>" + lastCleanUpMigration});	

		try {
			if (lastCleanUpMigration == -1 || lastCleanUpMigration < RQM401_MIGRATION_VERSION) {

				// If execute throws, the invoked flag is still false, so the finally block records
				// nothing and the exception propagates unwrapped.
				successful = ((IRQMMigrationETLBuild) etl).execute(context.getDataWarehouseConnection(), rds,
						context.getODSSchemaName(), context.getCALMSchemaName(), context.getDWSchemaName(), 
						context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId), resourceId, modifiedSince, getLog(),
						context.getDbVendor(), failureThreshold, getService(IInternalDataWarehouseService.class));
				isCleaupInvoked = true;
			} 

			if (successful && isCleaupInvoked) {
				cleanupMigrationVersion = RQM401_MIGRATION_VERSION;
			} else if (!successful && isCleaupInvoked){
				cleanupMigrationVersion = 0;
			}
		}
		finally
		{
			if (isCleaupInvoked)
				DataWarehouseFunctions.setLastMigrationVersion(context.getDataWarehouseConnection(),
						context.getConfigSchemaName(), cleanupMigrationVersion, startTime, resourceId);
		} 

		g_logger.traceExit(CLAZZ, methodName);

		return successful;
	}
	



	/**
	 * Runs the 4.0.3 step result cleanup job with ABORT on failure. Only on success does it record
	 * RQM403_MIGRATION_VERSION under stepResCleanupResId, with the start time taken before the job
	 * ran. A failure returns false without recording; exceptions are wrapped.
	 */
	private boolean migrateCleanStepRes(Connection dwCon, Connection rds,
			String odsSchema, String configSchema, String calmSchema,
			String dwSchema, String resourceGroupName, String resourceId,
			String modifiedSince, Log log, String dbVendor,
			int failureThreshold, IInternalDataWarehouseService internalDWSrv, String stepResCleanupResId)
					throws SQLException, TeamRepositoryException {

		String methodName = "migrateCleanStepRes";
		boolean migResult = true;
		g_logger.traceEntry(CLAZZ, methodName);
		Timestamp startTime = RQMUtil.getCurrentTime();
		try {
			
			// The job receives the plain resource id and the group's modified-since, while its
			// version is tracked under the suffixed id.
			IRQMODSJob migJob = this.odsJobFactory.getJob(RQM403_StepResCleanupJob.class.getSimpleName(), dwCon, rds, odsSchema, calmSchema, dwSchema, 
					resourceGroupName, resourceId, modifiedSince, log, dbVendor,
					failureThreshold, internalDWSrv, RQMUtil.ActionOnFailure.ABORT);
			
			migResult = migJob.execute();
			
            if (!migResult) {
            	g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "The RQM 4.0.3 clean execution step results without defect migration job has failed, and the overall migration job status is failed."});		
                return false;
            } else {
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" + "The RQM 4.0.3 clean execution step results without defect migration job has succeded, and the overall migration job status is passed."});		
            }
            
            DataWarehouseFunctions.setLastMigrationVersion(dwCon, configSchema, RQM403_MIGRATION_VERSION, startTime, stepResCleanupResId);
			g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" 
					+ "The version of RQM 4.0.3 clean execution step results without defect migration job against the resource group id:"
					+resourceId + " is set to " + RQM403_MIGRATION_VERSION});
			
		} catch (Exception e) {
			migResult = false;
			g_logger.error(CLAZZ, methodName, "JAVA_ETL_EXEC_ERROR", e);
			throw new TeamRepositoryException(e);
		} finally {
			g_logger.traceExit(CLAZZ, methodName);
		}

		return migResult;


	}

	/**
	 * Gets the job registered under the RQMODSVersion constant's name and runs it with ABORT on
	 * failure. On success it stores that version under resourceId and in lastMigrationVersion, so
	 * the next isRequiredMigODS check starts from it. An unregistered version throws, and the
	 * catch wraps that exception once more.
	 */
	private boolean migrateRQMODS(Connection dwCon, Connection rds, String odsSchema,
			String configSchema, String calmSchema, String dwSchema,
			String resourceGroupName, String resourceId, String modifiedSince,
			Log log, String dbVendor, int failureThreshold,
			IInternalDataWarehouseService internalDWSrv, RQMODSVersion rqmODSVersion) throws SQLException,
					TeamRepositoryException {

		String methodName = "migrateRQMODS";
		boolean migResult = true;
		g_logger.traceEntry(CLAZZ, methodName);

		Timestamp startTime = RQMUtil.getCurrentTime();
		try {
			int odsVersion = rqmODSVersion.getVersion();
			String odsVersionName = rqmODSVersion.name();
			
			IRQMODSJob migJob = this.odsJobFactory.getJob(odsVersionName, dwCon, rds, odsSchema, calmSchema, dwSchema, 
					resourceGroupName, resourceId, modifiedSince, log, dbVendor,
					failureThreshold, internalDWSrv, RQMUtil.ActionOnFailure.ABORT);
			
			if (migJob == null) {
				String errMsg = "The RQM ODS version "+ odsVersion + " is not supported!";
				g_logger.error(CLAZZ, methodName, "JAVA_ETL_EXEC_ERROR", new Object[]{errMsg});		
				throw new TeamRepositoryException(errMsg);
			}
			
			migResult = migJob.execute();
			
            if (!migResult) {
            	g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" 
            			+ odsVersionName + " migration job has failed, and the overall migration job status is failed."});		
                return false;
            } else {
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" 
						+ odsVersionName + " migration job has succeded, and the overall migration job status is passed."});		
            }
            
            DataWarehouseFunctions.setLastMigrationVersion(dwCon, configSchema, odsVersion, startTime, resourceId);
            lastMigrationVersion = odsVersion;
			g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" 
					+ "RQM ODS lastMigrationVersion = " + lastMigrationVersion});
			
		} catch (Exception e) {

			migResult = false;
			g_logger.error(CLAZZ, methodName, "JAVA_ETL_EXEC_ERROR", e);
			throw new TeamRepositoryException(e);
		} finally {
			g_logger.traceExit(CLAZZ, methodName);
		}

		return migResult;

	}
	
	
	/**
	 * Runs the regular ODS job with the configured actionOnFailure, then, unless
	 * ignoreTestScriptSteps is set, the script step sub-job. The sub-job's result replaces the ODS
	 * job's result, so the return value is the sub-job's when it runs and the ODS job's otherwise.
	 * A false result is logged before false is returned.
	 */
	private boolean runODS(IContext context, String modifiedSince,
			String resourceId, Connection rds, int failureThreshold, Timestamp startTime)
					throws SQLException, TeamRepositoryException {

		String methodName = "runODS";
		boolean result = true;

		g_logger.traceEntry(CLAZZ, methodName);

		Connection dwCon = context.getDataWarehouseConnection();
		String odsSchema = context.getODSSchemaName();
		String calmSchema = context.getCALMSchemaName(); 
		String dwSchema = context.getDWSchemaName(); 

		String configSchema = context.getConfigSchemaName();

		String resourceGroupName = context.getResourceGroups(XDC_CONFIGURATION_PROPERTY_ID).get(resourceId);
		Log log = getLog();
		String dbVendor = context.getDbVendor();
		IInternalDataWarehouseService internalDWSrv = getService(IInternalDataWarehouseService.class);

		boolean isDelta = context.getDelta();

		try {
			String actionOnFailure = getStringConfigProperty("actionOnFailure");
			// The actionOnFailure configuration string is turned into an RQMUtil.ActionOnFailure
			// value, which both the ODS job and the sub-job receive.
			RQMUtil.ActionOnFailure actionType = RQMUtil.ActionOnFailure.getActionOnFailure(actionOnFailure);
			
			IRQMODSJob odsJob = this.odsJobFactory.getJob(RQMODSJob.class.getSimpleName(), dwCon, rds, odsSchema, calmSchema, dwSchema, 
					resourceGroupName, resourceId, modifiedSince, log, dbVendor,
					failureThreshold, internalDWSrv, actionType);

			result = odsJob.execute();
			
			// check if ignore test script related builds
			boolean ignoreTestScriptProp = getIgnoreTestScriptStepsProp();
			
			g_logger.trace(CLAZZ, methodName, "Ignore test script step related builds:" + ignoreTestScriptProp);
			
			if (!ignoreTestScriptProp) {
				result = runScripStepSubJob(dwCon, rds, odsSchema, configSchema, calmSchema, dwSchema, 
						resourceGroupName, resourceId, isDelta, log, dbVendor, failureThreshold, internalDWSrv, actionType, startTime);
			} 
			
            if (result) {
            	return result;
            } else {
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" 
						+ "RQM regular ODS job has failed, and the overall job status is failed."});		
            }
        } catch (Exception e) {
			result = false;
			g_logger.error(CLAZZ, methodName, "JAVA_ETL_EXEC_ERROR", e);
			throw new TeamRepositoryException(e);
		} finally {
			g_logger.traceExit(CLAZZ, methodName);
		}
		return false;
	}
	
	/**
	 * The sub-job keeps its own modified-since under the SCRIPTSTEP-suffixed id. The mark is read
	 * here and written in finally with the caller's start time and the result, so it advances
	 * apart from the group's main mark. A failure also sends a notification for the suffixed id.
	 */
	private boolean runScripStepSubJob(Connection dwCon, Connection rds, String odsSchema, String configSchema, String calmSchema, 
			String dwSchema, String resourceGroupName, String resourceId, boolean isDelta, Log log, String dbVendor,
			int failureThreshold, IInternalDataWarehouseService internalDWSrv, RQMUtil.ActionOnFailure actionType, Timestamp startTime) throws SQLException, TeamRepositoryException {

		String methodName = "runScripStepSubJob";
		g_logger.traceEntry(CLAZZ, methodName);
		boolean result = true;

		String stepSubJob_resourceId = resourceId + "SCRIPTSTEP";
		try {
			
			// The delta flag is passed through, so a full load resets the sub-job's window just as
			// it does the main job's.
			String stepJob_modifiedSince = DataWarehouseFunctions.getModifiedSince(dwCon, configSchema, stepSubJob_resourceId, isDelta);
			
			IRQMODSJob stepSubJob = this.odsJobFactory.getJob(RQMScriptStepSubJob.class.getSimpleName(), dwCon, rds, odsSchema, calmSchema, dwSchema, 
					resourceGroupName, resourceId, stepJob_modifiedSince, log, dbVendor,
					failureThreshold, internalDWSrv, actionType);
			
			result = stepSubJob.execute();

		} catch (Exception e) {
			result = false;
			g_logger.error(CLAZZ, methodName, "JAVA_ETL_EXEC_ERROR", e);
			throw new TeamRepositoryException(e);
		} finally {
			
            DataWarehouseFunctions.setModifiedSince(dwCon, configSchema, result, startTime, stepSubJob_resourceId);
                
            if (!result) {
				g_logger.info(CLAZZ, methodName, "JAVA_ETL_EXEC_INFO", new Object[]{"******" + this.getClass().getSimpleName() + "*****" 
						+ "RQM Test Script Step sub ETL job is failed."});		
                g_logger.trace(CLAZZ, "updateSnapshot", "Unsuccessful job call snapshot failure for==>" + stepSubJob_resourceId);
                getInternalDataWarehouseService().sendSnapshotFailureNotification(stepSubJob_resourceId);
            }
			g_logger.traceExit(CLAZZ, methodName);
        }
		
		return result;
	}
	

    /**
     * A missing property counts as false, so the script step sub-job runs by default.
     */
    private boolean getIgnoreTestScriptStepsProp() {

		Boolean prop = this.getBooleanConfigProperty(IGNORE_TESTSCRIPTSTEP_CONFIGURATION_PROPERTY);

		return prop == null ? false : prop;
    }
}
