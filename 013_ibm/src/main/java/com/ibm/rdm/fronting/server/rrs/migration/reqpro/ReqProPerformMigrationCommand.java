/*
 * Runs a full migration of an extracted project baseline into a target project as one Callable
 * job, driven by call() through performMigration(). The steps run in a fixed order: artifact types
 * for migration documents, attribute definitions, requirement types, document types, users and
 * groups, the project document, the package tree, package contents, Word documents, GUID mappings
 * and discussions. After these come summary documents, a completion status and removal of
 * temporary directories. Each type, group and package task is submitted to a static thread pool
 * and awaited at once, so the tasks of one command run one after another while several commands
 * can share the pool. All steps exchange their results through the shared migratedData object,
 * which each step reads and fills in for later steps.
 */
package com.ibm.rdm.fronting.server.rrs.migration.reqpro;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatahandlers.ReqProBaselineDataProvider;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.DocType;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjStructGroup;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.Project;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ProjectStructure;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.ReqType;
import com.ibm.rdm.fronting.server.common.reqpro.migration.baselinedatamodel.RqPackage;
import com.ibm.rdm.fronting.server.common.types.AttributeDefinition;
import com.ibm.rdm.fronting.server.common.util.SecurityUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.concurrent.RRSConcurrency;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.rrs.migration.TransformationTaskException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configure.ConfigureService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.InternalDocumentConverterService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * 
 * This commmand class is responsible for performing the actual migration of requisite pro project to RRC. This involves 
 * migrating the different aspects of ReqPro project to RRC.
 *
 */
public class ReqProPerformMigrationCommand implements Callable<Boolean> {
	/**
	 * Access token handed to every task, POST and converter call made by this command.
	 */
	private final OAuthAccessToken token;
	/**
	 * Shared by all instances. It has up to 20 threads, and idle threads end after 60 seconds. A
	 * SynchronousQueue holds no tasks, so a submission made while all 20 threads are busy runs in
	 * the submitting thread under CallerRunsPolicy instead of being rejected.
	 */
	private static final ExecutorService executor;
	private static Log logger;
	private final List<String> createResourceUrls = new ArrayList<String>();
	/**
	 * Suffix appended to error messages written into the local response buffers.
	 */
	private final String newLineChar = "...\n"; //$NON-NLS-1$
	/**
	 * Suffix for the GUID mappings resource name built in saveGUIDMappings.
	 */
	private final String GuidsMap = "GuidsMap"; //$NON-NLS-1$
	/**
	 * Shared accumulator for the whole run: request settings, URLs and GUID maps produced by each
	 * step, counters, and the summary used for the final status documents.
	 */
	protected ReqProProjectMigrationResults migratedData;
	/**
	 * Parsed project structure that supplies the requirement types, document types, groups,
	 * history and query definitions read by the structure steps.
	 */
	protected ProjectStructure projStructure;

	static {
		// Core size 0 keeps no threads when idle; the pool grows to 20 on demand.
		ExecutorService poolExecutor = new ThreadPoolExecutor(0, 20, 60L,
				TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
				RRSConcurrency.makeThreadFactory("ReqPro-Migration")); //$NON-NLS-1$
		((ThreadPoolExecutor) poolExecutor)
				.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		// The executor returned by registration, not the raw pool, is the one used by every step
		// and passed to the content and discussion handlers.
		executor = RRSConcurrency.registerExecutor(poolExecutor);
		logger = LogFactory.getLog(ReqProPerformMigrationCommand.class);
	}

	/**
	 * Keeps the three inputs as given; no work starts until call() runs.
	 */
	protected ReqProPerformMigrationCommand(OAuthAccessToken token,
			ReqProProjectMigrationResults migratedData,
			ProjectStructure projStructure) {
		this.token = token;
		this.migratedData = migratedData;
		this.projStructure = projStructure;
	}

	/**
	 * Factory used in place of the protected constructor.
	 */
	public static ReqProPerformMigrationCommand create(
			OAuthAccessToken accessToken,
			ReqProProjectMigrationResults migratedData,
			ProjectStructure projStructure) {
		return new ReqProPerformMigrationCommand(accessToken, migratedData,
				projStructure);
	}

	/**
	 * Any exception from performMigration is logged and rethrown, so a Future wrapping this
	 * command reports it. TRUE is returned whenever performMigration returns normally, including
	 * its early returns after a fatal status has been saved. The saved status, not this value,
	 * tells whether every step succeeded.
	 */
	public Boolean call() throws Exception {
		try {
			performMigration();
		} catch (Exception e) {
			logger.error("Exception occurred while migrating the project", e);//$NON-NLS-1$
			throw e;
		}
		return Boolean.TRUE;
	}

	/**
	 * Steps that define types, users or packages stop the run on failure. Steps that move content
	 * (query defs, package contents, Word documents, GUID maps, discussions) log their failures
	 * and let the run continue. Temporary directories are removed only on the path that reaches
	 * the Completed status.
	 */
	private void performMigration() throws Exception {
		String MigrationDocsTypeUrl = null;
		try {
			// create the MigrationDocs type,
			MigrationDocsTypeUrl = MigrationTasksUtil
					.createReqProMigrationDocsObjType(
							migratedData,
							RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_49,
							RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_50,
							"#Text", //$NON-NLS-1$
							this.token);
			// Only the first type's URL is stored for later document creation; the second call's
			// returned URL is not kept.
			this.migratedData.setReqproMigrationDocsType(MigrationDocsTypeUrl);
			MigrationTasksUtil.createReqProMigrationDocsObjType(
							migratedData,
							RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_51,
							RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_52,
							"#Collection", this.token); //$NON-NLS-1$
		} catch (Exception e) {
			// Failure here is fatal. An error and a FatalError status are recorded and the
			// exception is rethrown, so call() fails before any project content is created.
			saveError(
					"MigrationDocTypes", //$NON-NLS-1$
					"Exception occurred while creating the Artifact types user for RequistePro migration documents", //$NON-NLS-1$
					"-1", e, true); //$NON-NLS-1$
			String statusMsg = "Exception occurred while creating the Artifact types to be used for RequistePro migration documents"; //$NON-NLS-1$
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.FatalError, statusMsg,
					"-1"); //$NON-NLS-1$

			logger.error("Exception occurred while creating the Artifact types user for RequistePro migration documents", e); //$NON-NLS-1$
			throw e;
		}

		// Filled after all content steps, in a fixed order, and serialised by saveGUIDMappings.
		List<Map<String, String>> masterGUIDMaps = new ArrayList<Map<String, String>>();

		// Synchronized because the package task fills these maps on a pool thread, or on this
		// thread when the pool is full, and later steps read them.
		Map<String, String> packageGuidsMap = Collections
				.synchronizedMap(new HashMap<String, String>());
		Map<String, List<String>> packageNamesMap = Collections
				.synchronizedMap(new HashMap<String, List<String>>());

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Writer responseWriter = new PrintWriter(outputStream);

		// waiting for indexing of project type strucuter to complete.
		ConfigureService.waitForIndexing();

		// process project structure
		boolean processProjectStructureResult = processProjectStructure(
				this.projStructure, this.migratedData);
		// processProjectStructure has already saved a FatalError status before returning false, so
		// nothing more is recorded here.
		if (!processProjectStructureResult) {
			logger.debug("Project structure result is false, have to stop the migration"); //$NON-NLS-1$
			return;
		}
		ReqProBaselineDataProvider reqproBaselineDataProvider = new ReqProBaselineDataProvider();
		Project project = null;

		try {
			// Reads only the package list from the extracted baseline directory; each package's
			// contents are read later from its own XML file.
			project = reqproBaselineDataProvider
					.readPackageList(this.migratedData.getRequestData()
							.getBaselineLocation());

		} catch (Exception e) {
			// Without a package list nothing more can be migrated, so the run ends after recording
			// the error.
			saveError("PackageList", //$NON-NLS-1$
					"Exception occurred while reading the packages list from baseline", "-1", e, true); //$NON-NLS-1$ //$NON-NLS-2$
			logger.error("Exception occurred while reading the packages list from baseline", e); //$NON-NLS-1$
			return;
		}

		boolean migratePkgsResult = migratePackageStructure(project,
				this.migratedData.getProjUrl(), this.migratedData
						.getRequestData(), packageGuidsMap, packageNamesMap);
		// migratePackageStructure records its own fatal status when its task reports failure.
		if (!migratePkgsResult) {
			return;
		}

		logger.debug("Number of packages migrated: " + packageGuidsMap.size());//$NON-NLS-1$

		logger.debug("Number of types(Object Types, AttributeDefinitions and AttributeTypes) migrated: " + this.migratedData.getReqTypesGuidsMap().size()); //$NON-NLS-1$

		try {
			// update status
			String statuMsg = NLS
					.bind(
							RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_7, 
							Integer.valueOf(packageGuidsMap.size()));
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.InProgress, statuMsg,
					Integer.toString(packageGuidsMap.size()));
		} catch (Exception e) {
			logger.error("Exception occurred while saving the status", e);//$NON-NLS-1$
		}
		// The filled package maps are stored on migratedData only now, after the package task has
		// finished, so every later step sees the complete maps.
		this.migratedData.setPkgsGUIDsMap(packageGuidsMap);

		this.migratedData.setPkgsNamesMap(packageNamesMap);

		// readQueryDefs logs and swallows parse failures and returns true, so migration goes on
		// without query definitions.
		boolean queryDefsResult = readQueryDefs(this.projStructure,
				this.migratedData);
		if (!queryDefsResult) {
			responseWriter
					.write("Error occurred while reading the RequisitePro query defs...\n"); //$NON-NLS-1$
		}

		// Content failures are logged and do not stop the later steps. The Word document pass that
		// follows works from the document results and bookmark maps this step leaves in
		// migratedData.
		try {
			migratePackageContents(project, migratedData);
		} catch (Exception e) {
			logger.error(
					"Exception occurred while migrating the package package contents", e); //$NON-NLS-1$
		}

		// have to process the left over reqpro word docs, if any
		convertWordDocAndCreateLinksToReqs();

		// The six maps are added in this order: requirement types, packages, requirements,
		// queries, user groups, users. getGuidsMapXMLBytes receives them in that order.
		try {
			// save the GUID Mappings.
			masterGUIDMaps.add(this.migratedData.getReqTypesGuidsMap());
			masterGUIDMaps.add(packageGuidsMap);
			masterGUIDMaps.add(this.migratedData.getReqsGuidsMap());
			masterGUIDMaps.add(this.migratedData.getQueryGuidsMap());
			masterGUIDMaps.add(this.migratedData.getUserGroupGuidsMap());
			masterGUIDMaps.add(this.migratedData.getUserGUIDsMap());
			saveGUIDMappings(masterGUIDMaps, this.migratedData.getProjUrl());
		} catch (Exception e) {
			logger.error("Exception occurred while saving the GUID mappings",//$NON-NLS-1$ 
					e);
		}

		// migrate the discussions
		logger.debug("trying to migrate discussions"); //$NON-NLS-1$
		// Discussions run after package contents. A failure is logged inside migrateDiscussions,
		// and its result is not checked here.
		migrateDiscussions(project, this.migratedData);

		logger.debug("Number of requirements migrated: " + this.migratedData.getNumOfReqsMigrated());//$NON-NLS-1$
		logger.debug("Number of requirements merged: " + this.migratedData.getNumOfReqsMerged());//$NON-NLS-1$
		logger.debug("Number of traces migrated: " + this.migratedData.getNumOfReqTracesMigrated());//$NON-NLS-1$
		logger.debug("Number of hierarchy links migrated: " + this.migratedData.getNumOfHierarchyLinksMigrated());//$NON-NLS-1$

		// Stays empty if the summary documents can't be created, and the completion link then has
		// an empty href.
		String docUrl = ""; //$NON-NLS-1$
		try {
			docUrl = this.migratedData.getSummary().createAllStatusDocuments(
					this.token);
		} catch (Exception e) {
			logger.error("Exception occurred while saving the status document",//$NON-NLS-1$
					e);
		}
		String docLink = "<br><br>"
				+ RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_1 + " <a href=\"" + docUrl + "\">" + RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationSummary_13 + "</a><br>" +RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_2; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Completed with remaining-items "0" is saved even when non-fatal steps failed earlier;
		// those failures were recorded separately through saveError and the summary.
		saveStatus(this.migratedData.getProjUrl(),
				MigrationTasksUtil.MigrationStatus.Completed,
				RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_12+ docLink,
				"0"); //$NON-NLS-1$

		// delete the baseline directory.
		String arvhiveStorageLoc = this.migratedData.getRequestData()
				.getBaselineArchiveStorageLoc();
		// Takes the first path segment of the archive location as the temp folder name. For
		// example, "/abc123/baseline.zip" becomes "abc123/baseline.zip" and then "abc123".
		if (arvhiveStorageLoc.startsWith(File.separator)) {
			arvhiveStorageLoc = arvhiveStorageLoc.substring(1);
		}
		String reqProBaseLineTempUUID = arvhiveStorageLoc.substring(0,
				arvhiveStorageLoc.indexOf(File.separator));
		deleteTempReqproBaselineDir(reqProBaseLineTempUUID);

		// now delete the project GUID directory.
		String projectUUID = this.migratedData.getRequestData().getProjGuid();
		String projectUrl = this.migratedData.getProjUrl();
		// The project folder name is the last URL segment, so ".../projects/p42" gives "p42". The
		// request's project GUID is used only when the URL has no slash.
		int index = projectUrl.lastIndexOf("/"); //$NON-NLS-1$
		if (index != -1) {
			projectUUID = projectUrl.substring(index + 1);
		}
		deleteTempReqproBaselineDir(projectUUID);

	}

	/**
	 * This method is responsible for deleting the project specific temp
	 * baseline extraction directory.
	 * 
	 * @param guid
	 */
	private void deleteTempReqproBaselineDir(String guid) {
		// The temp root is a "reqProMigration" folder beside the "setup" config file. It is
		// created if missing, and only its child named by guid is removed. Failures are logged,
		// not thrown, so cleanup can't fail a migration whose Completed status is already saved.
		File reqProBaselineMigTempDir = null;
		try {
			IConfig configuration = (IConfig) Activator.getInstance().getService(
					IConfig.class);
			File dummyFile = configuration
					.getAppContextConfigFile("setup"); //$NON-NLS-1$
			File parentFile = dummyFile.getParentFile();
			reqProBaselineMigTempDir = new File(parentFile,
					"reqProMigration"); //$NON-NLS-1$
			if (!reqProBaselineMigTempDir.exists()) {
				reqProBaselineMigTempDir.mkdirs();
			}
			reqProBaselineMigTempDir = new File(reqProBaselineMigTempDir, guid);
			if (reqProBaselineMigTempDir.exists()) {
				deleteDir(reqProBaselineMigTempDir);
			}
		} catch (Exception e) {
			logger
					.error(
							"Exception occurred while deleting the temp directory, user has to clean this up manually", e); //$NON-NLS-1$
		}

	}

	/**
	 * Deletes depth-first, children before the directory itself, because File.delete() removes
	 * only empty directories. A failed delete is ignored.
	 */
	private void deleteDir(File dir) {

		if (dir.isDirectory()) {
			File[] subDirs = dir.listFiles();
			for (File file : subDirs) {
				this.deleteDir(file);
			}
		}
		dir.delete();
	}

	/**
	 * Runs the structure steps in order. Each failure saves a FatalError status and returns false,
	 * so performMigration stops, except for an attribute definition failure, which is rethrown.
	 * The InProgress status saves before and between steps only log their own failures.
	 */
	private boolean processProjectStructure(ProjectStructure projStructure,
			ReqProProjectMigrationResults migratedResultData) throws Exception {
		// update project with migration status
		try {
			String statusMsg = RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_18;
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.InProgress, statusMsg,
					"-1"); //$NON-NLS-1$
		} catch (Exception e) {
			logger.error("Exception occurred while saving the status", e);//$NON-NLS-1$
		}

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("net.galbenia.jfs.owning-context", migratedResultData.getProjUrl()); //$NON-NLS-1$

		try {
			createReqProAttrDefs(this.migratedData);
		} catch (Exception e) {
			String statusMsg = RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_20; 
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.FatalError, statusMsg,
					"-1"); //$NON-NLS-1$
			// Rethrown after the FatalError status, so call() logs and reports it.
			throw e;
		}
		boolean reqTypeResult = processReqTypes(projStructure, migratedData);
		if (!reqTypeResult) {
			saveError(
					"ReqTypes", //$NON-NLS-1$
					RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_8, "-1", null, true); //$NON-NLS-1$
			// The same localized message is used for both the error entry and the fatal status.
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.FatalError, RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_8,
					"-1"); //$NON-NLS-1$

			return false;
		}

		boolean docTypeResult = processDocTypes(projStructure, migratedData);
		if (!docTypeResult) {
			saveError(
					"DocTypes", //$NON-NLS-1$
					"Couldn't migrate the document types, migration of the project will be stopped", "-1", null, true); //$NON-NLS-1$ //$NON-NLS-2$
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.FatalError, RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_9,
					"-1"); //$NON-NLS-1$
			return false;
		}

		try {
			String statusMsg = RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_29;
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.InProgress, statusMsg,
					"-1"); //$NON-NLS-1$
		} catch (Exception e) {
			logger.error("Exception occurred while saving the status",e); //$NON-NLS-1$
		}
		// waiting for indexing of project type strucuter to complete.
		ConfigureService.waitForIndexing();

		// Migrate requisite pro users and User Group
		boolean userGroupResult = processUserGroup(projStructure, migratedData);
		if (!userGroupResult) {
			// processUserGroup has already recorded the failing group's error, so only the fatal
			// status is added here.
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.FatalError, RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationUserGroup_1,"-1");
			return false;
		}

		try {
			String statusMsg = RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_34;
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.InProgress, statusMsg,
					"-1"); //$NON-NLS-1$
		} catch (Exception e) {
			logger.error("Exception occurred while saving the status",//$NON-NLS-1$
							e);
		}

		// create the top level project document, its body is the project
		// revision history.
		String docBody = MigrationTasksUtil.getRevisionsText(projStructure
				.getProjHistory());
		// The project document's body is the revision history rendered by getRevisionsText, and
		// its URL is kept on migratedData. Failure ends the migration with a fatal status, and the
		// exception itself is not logged.
		try {
			String projectDocLink = MigrationTasksUtil
					.createReqproMigrationDoc(token, RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_36, RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProPerformMigrationCommand_37,
							docBody, migratedData);
			this.migratedData.setReqproProjectDoc(projectDocLink);
		} catch (Exception e) {
			saveStatus(this.migratedData.getProjUrl(),
					MigrationTasksUtil.MigrationStatus.FatalError,
					RRSNLS.getNLS(ReqproMigrationMessages.class).Error_Creating_Project_Doc,"-1");
			return false;
		}

		return true;
	}

	/**
	 * Creates seven attribute definitions in a fixed order, six with the predefined string type
	 * and RootTag# with the integer type, and stores each URL on migratedData. The first failure
	 * propagates and leaves the definitions already created in place.
	 */
	private void createReqProAttrDefs(
			ReqProProjectMigrationResults migratedDataResults) throws Exception {
		// create ReqProTag attribute definiton
		String urlForReqProTagAttributeDef = createReqProAttrDef("Requirement Identifier", //$NON-NLS-1$
				"ReqproTag", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForString(),
				migratedDataResults);
		this.migratedData
				.setUrlForReqProTagAttrDef(urlForReqProTagAttributeDef);

		// create ReqProRootTag# attribute definiton
		String urlForReqProRootTagAttributeDef = createReqProAttrDef("RootTag#", //$NON-NLS-1$
				"ReqproRootTag", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForInteger(),
				migratedDataResults);
		this.migratedData
				.setUrlForReqProRootTagAttrDef(urlForReqProRootTagAttributeDef);

		// create DocType, File Extension Attribute definiton
		String urlForDocTypeFileExtAttrDef = createReqProAttrDef("FileExtension", //$NON-NLS-1$
				"FileExtension", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForString(),
				migratedDataResults);
		this.migratedData
				.setUrlForDocTypeFileExt(urlForDocTypeFileExtAttrDef);

		// create DocType, default requirement type name
		String urlForDocTypeDefaultRequirementTypeName = createReqProAttrDef(
				"DefaultRequirementTypeName", //$NON-NLS-1$
				"DefaultRequirementTypeName", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForString(),
				migratedDataResults);
		this.migratedData
				.setUrlForDocTypeDefaultRequirementTypeName(urlForDocTypeDefaultRequirementTypeName);

		// create DocType, TemplateName attribute definition.
		String urlForDocTypeDefaultTemplateName = createReqProAttrDef(
				"TemplateName", //$NON-NLS-1$
				"TemplateName", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForString(),
				migratedDataResults);
		this.migratedData
				.setUrlForDocTypeDefaultTemplateName(urlForDocTypeDefaultTemplateName);

		// create DocType, TemplateDescription attribute definition.
		String urlForDocTypeDefaultTemplateDescription = createReqProAttrDef(
				"TemplateDescription", //$NON-NLS-1$
				"TemplateDescription", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForString(),
				migratedDataResults);
		this.migratedData
				.setUrlForDocTypeDefaultTemplateDescription(urlForDocTypeDefaultTemplateDescription);

		// create DocType, TemplateFileName attribute definition.
		String urlForDocTypeDefaultTemplateFileName = createReqProAttrDef(
				"TemplateFileName", //$NON-NLS-1$
				"TemplateFileName", //$NON-NLS-1$
				this.migratedData.getPredefTypeUrlForString(),
				migratedDataResults);
		this.migratedData
				.setUrlForDocTypeDefaultTemplateFileName(urlForDocTypeDefaultTemplateFileName);
	}

	/**
	 * Builds an optional, single-valued definition whose range is the given predefined type URL.
	 * It POSTs the definition's RDF model to the project and returns the response's Location
	 * header as the new definition's URL.
	 */
	private String createReqProAttrDef(String attrDefName, String dcIdentifier,
			String attrDefType, ReqProProjectMigrationResults migratedDataResults)
			throws Exception {
		AttributeDefinition attributeDefResource = new AttributeDefinition();

		attributeDefResource.setTitle(attrDefName);
		attributeDefResource.setMandatory(false);
		attributeDefResource.setMultiValued(false);
		attributeDefResource.setRange(attrDefType);

		Model attrDefTypeModel = attributeDefResource.getModel();

		HttpResponse response = null;

		String urlOfAttrDef = null;
		try {
			response = MigrationTasksUtil.postType(this.token, migratedData.getProjUrl(),
					attrDefTypeModel);
			Header locationHeader = response
					.getFirstHeader("Location"); //$NON-NLS-1$
			urlOfAttrDef = locationHeader.getValue();
		} finally {
			if (response != null) {
				HttpResponseUtil.finalize(response);
			}
		}
		return urlOfAttrDef;
	}

	/**
	 * Each type gets its own task, which is awaited before the next is submitted, so types are
	 * processed one at a time in list order. After each success the task's results are merged into
	 * the shared maps and lists. The first failure records an error and returns false, and types
	 * migrated before it stay in place.
	 */
	private boolean processReqTypes(ProjectStructure projStructure,
			ReqProProjectMigrationResults migrationResultData) throws Exception {

		Map<String, String> reqPkgTypesMap = migrationResultData
				.getReqTypesGuidsMap();
		Map<String, String> listItemsGUIDMap = migrationResultData
				.getListItemsGUIDMap();

		List<ReqType> reqTypes = projStructure.getReqTypes();
		logger
				.debug("Creating the reqpro system attribute types, like ReqPro tag.etc.."); //$NON-NLS-1$

		for (ReqType reqType : reqTypes) {
			ReqProReqTypeMigrationTask reqtypeTask = new ReqProReqTypeMigrationTask(
					this.token, reqType, projStructure, migrationResultData);

			Future<ReqTypeMigrationResult> future = executor
					.submit(reqtypeTask);
			// Error resource id, for example "ReqType_" followed by the type's GUID.
			String resId = "ReqType_" //$NON-NLS-1$
					+ reqType.getGUID();
			try {
				boolean res = future.get().isSuccess();
				if (!res) {
					// The task's first recorded exception, if any, is attached to the error;
					// otherwise null is passed.
					saveError(resId, "Couldn't migrate the requirement type" //$NON-NLS-1$
									+ reqType.getName(), "-1", reqtypeTask.getTaskExceptions().size() > 0 ? reqtypeTask.getTaskExceptions().get(0) : null, true); //$NON-NLS-1$
					logger.debug("Error occurred while migrating the requirement type information",reqtypeTask.getTaskExceptions().size() > 0 ? reqtypeTask.getTaskExceptions().get(0) : null); //$NON-NLS-1$
					return false;
				} else {
					// Repeated get() calls return the same completed result without running the
					// task again.
					reqPkgTypesMap.putAll(future.get().getReqTypesGUIDMap());
					listItemsGUIDMap.putAll(future.get().getListItemsGUIDMap());
					migrationResultData.getUrlAttrsList().addAll(
							future.get().getUrlAttrsList());
					// Per-type integer attributes are keyed by the new URL of this type, looked up
					// by its source GUID in the map the task just returned.
					migrationResultData.getCqIntAttrsList().put(
							future.get().getReqTypesGUIDMap().get(
									reqType.getGUID()),
							future.get().getCqIntAttrsList());
					migrationResultData.getUserAttrsList().addAll(
							future.get().getUserAttrsList());

				}
			} catch (InterruptedException e) {
				logger.error("Exception while processing requirement types", e); //$NON-NLS-1$
				return false;
			} catch (ExecutionException e) {
				logger.error("Exception while processing requirement types", e); //$NON-NLS-1$
				return false;
			} catch (TransformationTaskException e) {
				logger.debug("Error occurred while migrating the requirement type information", e); //$NON-NLS-1$
				saveError(resId, "Couldn't migrate the requirement type" //$NON-NLS-1$
								+ reqType.getName(), "-1", e, true); //$NON-NLS-1$
				return false;
			}
		}

		// Reached only after every type succeeded.
		MigrationTasksUtil.createResourceForUnresolvedCQInt(migrationResultData);
		return true;
	}

	/**
	 * Writes the header rows of both audit CSV files first, then migrates the groups one at a
	 * time. The first failing group saves an error and returns false, and the caller then saves
	 * the fatal status.
	 */
	private boolean processUserGroup(ProjectStructure projStructure,
			ReqProProjectMigrationResults migrationResultData) throws Exception {

		Collection<ProjStructGroup> userGroups = projStructure.getGroups()
				.values();

		// write headers of for the log.
		migrationResultData.getSummary().writeRowToUsersAuditCSV(
				new String[] { "User ID", "Full Name", "e-mail", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
						"Project Role", "Additional comments" }); //$NON-NLS-1$ //$NON-NLS-2$
		migrationResultData.getSummary().writeRowToUserGroupsAuditCSV(
				new String[] { "User group Name", "Migrated to Role" }); //$NON-NLS-1$ //$NON-NLS-2$
		for (ProjStructGroup group : userGroups) {
			ReqProUserGroupMigrationTask userGroupTask = new ReqProUserGroupMigrationTask(
					this.token, group, projStructure, migrationResultData);
			Future<Boolean> future = executor.submit(userGroupTask);
			String resId = "UserGroup_" //$NON-NLS-1$
					+ group.getGUID();
			try {
				boolean result = future.get();
				if (!result) {
					logger.debug("Error occurred while migrating the user group information");//$NON-NLS-1$
					saveError(resId, "Couldn't migrate the user group" //$NON-NLS-1$
									+ group.getName(), "-1", userGroupTask.getTaskExceptions().size() > 0 ? userGroupTask.getTaskExceptions().get(0) : null, true); 
					return false;
				}
			} catch (InterruptedException e) {
				logger.error("Exception while processing user group", e);//$NON-NLS-1$
				return false;
			} catch (ExecutionException e) {
				logger.error("Exception while processing user group", e);//$NON-NLS-1$
				return false;
			} catch (TransformationTaskException e) {
				logger.error("Error occurred while migrating the the RequisitePro users Group"); //$NON-NLS-1$
				saveError(resId, "Couldn't migrate the user group" //$NON-NLS-1$
						+ group.getName(), "-1", e, true); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses the same submit-then-wait pattern as processReqTypes. Each task reports only success or
	 * failure, so nothing is merged here.
	 */
	private boolean processDocTypes(ProjectStructure projStructure,
			ReqProProjectMigrationResults migrationResultData) throws Exception {

		List<DocType> docTypes = projStructure.getDocTypes();

		for (DocType docType : docTypes) {
			ReqProDocTypeMigrationTask docTypeTask = new ReqProDocTypeMigrationTask(
					this.token, docType, projStructure, migrationResultData);

			Future<Boolean> future = executor.submit(docTypeTask);
			String resId = "DocType_" //$NON-NLS-1$
					+ docType.getGUID();
			try {
				boolean result = future.get();
				if (!result) {
					logger.debug("Error occurred while migrating the doctype information");//$NON-NLS-1$
					saveError(resId, "Couldn't migrate the document type" //$NON-NLS-1$
									+ docType.getName(), "-1", docTypeTask.getTaskExceptions().size() > 0 ? docTypeTask.getTaskExceptions().get(0) : null, true); 
					return false;
				}
			} catch (InterruptedException e) {
				logger.error("Exception while processing doc types", e);//$NON-NLS-1$
				return false;
			} catch (ExecutionException e) {
				logger.error("Exception while processing doc types", e);//$NON-NLS-1$
				return false;
			} catch (TransformationTaskException e) {
				logger.error("Error occurred while migrating the the RequisitePro document types"); //$NON-NLS-1$
				saveError(resId, "Couldn't migrate the document type" //$NON-NLS-1$
						+ docType.getName(), "-1", e, true); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * One task migrates the whole package tree and fills pkgGuidsMap and packageNamesMap. A false
	 * result saves a FatalError status and an error carrying the task's first exception.
	 * Interrupted or failed execution is only logged before returning false, and an IOException is
	 * logged and treated as success.
	 */
	private boolean migratePackageStructure(Project project, String projectURL,
			ReqProMigrationRequestData reqProMigrationRequestData,
			Map<String, String> pkgGuidsMap,
			Map<String, List<String>> packageNamesMap) throws Exception {
		boolean status;

		ReqProPackageMigrationTask pkgMigrationTask = new ReqProPackageMigrationTask(
				project.getProjectPkgsList(), projectURL, pkgGuidsMap,
				packageNamesMap);
		Future<Boolean> future = executor.submit(pkgMigrationTask);
		try {
			status = future.get();

			if (!status) {
				saveStatus(this.migratedData.getProjUrl(),
						MigrationTasksUtil.MigrationStatus.FatalError,
						RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_67,"-1"); //$NON-NLS-1$
				MigrationTasksUtil.updateProjectMigrationStatusError(
						this.migratedData, "Package strucuter/folder tree", //$NON-NLS-1$
						null, 
						RRSNLS.getNLS(ReqproMigrationMessages.class).ReqProMigrationServiceInternal_67,
						pkgMigrationTask.getTaskExceptions().get(0), 
						true);
				return false;
			}

		} catch (InterruptedException e) {
			logger.debug("Exception occurred while migrating the packages", e); //$NON-NLS-1$
			return false;
		} catch (ExecutionException e) {
			logger.debug("Exception occurred while migrating the packages", e); //$NON-NLS-1$
			return false;
		} catch (IOException e) {
			// log the exception and continue further;
			logger.error("Exception while migrating package structure", e); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Loads the query definitions document from the baseline directory into migratedData. A parse
	 * failure is logged at debug level and leaves that document unset.
	 */
	private boolean readQueryDefs(ProjectStructure projStructure,
			ReqProProjectMigrationResults migrationResultData)
			throws IOException {
		try {
			this.migratedData.setDocQueryDefs(ReqProQueryDefsMigrationTask
					.getQueryDefsDoc(
							migrationResultData.getRequestData().getBaselineLocation()));
		} catch (Exception e) {
			// log the exception and continue further;
			logger.debug("Exception occurred while parsing the querydefs xml file", e); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Parses each package's XML file, named after its GUID, with a fresh handler that is told the
	 * package's position, for example package 3 of 10. The packages run in list order on this
	 * thread, and the handler receives the shared executor.
	 */
	private boolean migratePackageContents(Project project,
			ReqProProjectMigrationResults migratedDataResults) throws Exception {

		int totalPackages = project.getProjectPkgsList().size();
		int packageNum = 0;
		for (RqPackage RqPkg : project.getProjectPkgsList()) {
			packageNum++;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Writer responseWriter = new PrintWriter(outputStream);
			try {
				// create a handler for parsing the contents
				BaselinePkgContentsHandler baseLineHandlerForMigratingPkgContents = new BaselinePkgContentsHandler(
						this.token, executor, migratedData);
				baseLineHandlerForMigratingPkgContents
						.setCurrentPackage(packageNum);
				baseLineHandlerForMigratingPkgContents
						.setTotalPkgs(totalPackages);
				ReqProBaselinePkgContentsMigrateHandler reqproBaselineDataProvider = new ReqProBaselinePkgContentsMigrateHandler(
						baseLineHandlerForMigratingPkgContents);
				String pkgContentXMLLoc = migratedDataResults.getRequestData()
						.getBaselineLocation();
				// Adds a separator only when one is missing, so "/tmp/base" and "/tmp/base/" both
				// lead to "/tmp/base/" followed by the GUID and ".XML".
				pkgContentXMLLoc = pkgContentXMLLoc.endsWith(File.separator) ? pkgContentXMLLoc
						: pkgContentXMLLoc + File.separator;
				pkgContentXMLLoc = pkgContentXMLLoc + RqPkg.getGUID()
						+ ".XML"; //$NON-NLS-1$

				try {
					reqproBaselineDataProvider
							.migratePackageContents(pkgContentXMLLoc);
				} catch (SAXException e) {
					// A malformed package file saves a FatalError status and an error with the
					// number of packages not yet processed, then ends the loop and returns true.
					// For example, a failure on package 3 of 10 reports "7".
					logger.error(
							"Exception occurred while parsing the contents of package XML: " + pkgContentXMLLoc, //$NON-NLS-1$
							e);
					saveStatus(this.migratedData.getProjUrl(),
							MigrationTasksUtil.MigrationStatus.FatalError,
							NLS.bind(RRSNLS.getNLS(ReqproMigrationMessages.class).Error_Reading_Package_Contents, e, 
									RqPkg.getGUID()
											+ ".XML"), //$NON-NLS-1$
							Integer.toString(totalPackages - packageNum));

					saveError(RqPkg.getGUID()
							+ ".XML", //$NON-NLS-1$
							RRSNLS.getNLS(ReqproMigrationMessages.class).Error_Reading_Package_Contents, 
							Integer.toString(totalPackages - packageNum), e, true);
					return true;
				}
				
				logger
						.debug("Done migrating the package contents: " + RqPkg.getName()); //$NON-NLS-1$
				logger
						.debug("Number of requirements migrated: " + migratedData.getNumOfReqsMigrated());//$NON-NLS-1$
				logger
						.debug("Number of requirements merged: " + migratedData.getNumOfReqsMerged());//$NON-NLS-1$
				logger
						.debug("Number of traces migrated: " + migratedData.getNumOfReqTracesMigrated());//$NON-NLS-1$
				logger
						.debug("Number of hierarchy links migrated: " + migratedData.getNumOfHierarchyLinksMigrated());//$NON-NLS-1$

				// saving status.
				try {
					// Intermediate summaries are saved after every package except the last; the
					// final status is saved by performMigration.
					if (totalPackages - packageNum > 0) {
						ReqProMigrationIntermittentSummary reqProMigrationIntermittentSummary = new ReqProMigrationIntermittentSummary(
								migratedData);
						saveStatus(this.migratedData.getProjUrl(),
								MigrationTasksUtil.MigrationStatus.InProgress,
								reqProMigrationIntermittentSummary
										.generateSummaryInfo(packageNum,
												totalPackages),
								Integer.toString(totalPackages - packageNum));
					}
				} catch (Exception e) {
					logger
							.error("Exception occurred while saving the status", e); //$NON-NLS-1$
				}

			} catch (Exception e) {//capturing all other exceptions.
				String errormsg = "Exception occurred while migrating the package content" //$NON-NLS-1$
						+ e.getLocalizedMessage() + newLineChar;
				logger.error(errormsg, e);
				responseWriter.write(errormsg);
				return false;
			} finally {
				logger
						.debug("Done migrating the package contents and totol number of requirements migrated so far are:" + migratedData.getNumOfReqsMigrated());//$NON-NLS-1$
			}
		}
		return true;
	}

	/**
	 * Converts the migrated ReqPro word documents and writes the bookmarks
	 * recorded for each document as links on the created artifact.
	 * 
	 */
	private void convertWordDocAndCreateLinksToReqs() throws Exception {

		// Request parameter name under which the converter receives the document file name.
		final String FILENAME_PARAM_NAME = "fileName"; //$NON-NLS-1$

		Map<String, DocumentMigrationResult> reqProDocDetails = this.migratedData
				.getDocGuidsMap();
		IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator
				.getInstance().getService(IInternalExecutionService.class);

		String pathToDocsLoc = migratedData.getRequestData()
				.getBaselineLocation();
		pathToDocsLoc = pathToDocsLoc.endsWith(File.separator) ? pathToDocsLoc
				: pathToDocsLoc + File.separator;
		for (DocumentMigrationResult docDetailsResult : reqProDocDetails
				.values()) {
			if (!docDetailsResult.isSuccess()) {
				// if this document failed migration, then we should skip the
				// re-tried migration
				// of this document again.
				continue;
			}
			
			try {
				// The headers name the owning project and, when known, the original creator and
				// last modifier. They also mark the request as a migration request.
				Map<String, String> headers = new HashMap<String, String>();
				// 1. need to set the project.
				headers.put("net.galbenia.jfs.owning-context", migratedData.getProjUrl()); //$NON-NLS-1$
				
				if (docDetailsResult.getCreator() != null) {
					headers.put("X-Jazz-Creator", docDetailsResult.getCreator()); //$NON-NLS-1$
				}
				if (docDetailsResult.getLastModifiedUser() != null){
					headers.put("X-Jazz-Contributor", docDetailsResult.getLastModifiedUser()); //$NON-NLS-1$
				}
				headers.put("X-com-ibm-rdm-reqpro-migration-request", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				
				// The source file is the baseline directory plus the document file name and
				// ".doc". It is resolved through pathTraversalSafeFile, limited to the app config
				// directory and the upload temp directory.
				String fileLoc = pathToDocsLoc + docDetailsResult.getDocFileName() + ".doc"; //$NON-NLS-1$
				File file = SecurityUtil.pathTraversalSafeFile(fileLoc, new String[] {Config.getInstance().getAppContextConfigDir(), Config.getInstance().getRDMUploadTempDirectory()});
				FileInputStream fileInputStream = new FileInputStream(file);
				byte[] fileData = StreamUtil.toBytes(fileInputStream);
				InternalHttpExecutionContext context = internalExecutionService
						.createCommandContextForPost(this.token,
								RRCConstants.Service.DocumentConverter, fileData,
								HttpContentTypes.RRCWrapperResource
										.getMimeType(), headers, null, null);

				context.getRequest().getParams().setParameter(
						FILENAME_PARAM_NAME, docDetailsResult.getDocFileName());
				InternalDocumentConverterService docConverter = new InternalDocumentConverterService();
				// Documents without recorded bookmarks get an empty map. The bookmark text map is
				// passed as found and may be null.
				Map<String, String> bookMarksMap = migratedData
						.getDocGuidToBookMarksMap().get(docDetailsResult.getGUID());
				if (bookMarksMap == null) {
					bookMarksMap = new HashMap<String, String>();
				}
				RDMStatus rdmStatus = docConverter.migrateReqProWordDocument(
						context, docDetailsResult.getUrl(), bookMarksMap,		
						migratedData.getDocBookMarkTextMap().get(docDetailsResult.getGUID()));
				// A status that is not good counts one failed conversion when it is error level.
				// Its children are recorded one by one when present, and otherwise the status
				// itself is recorded. For example, a severity-4 status with one warning child and
				// one error child counts one failure and records one warning and one error.
				if (rdmStatus != null && !rdmStatus.isGood()) {
					String resID = "Doc_" + //$NON-NLS-1$
							docDetailsResult.getDocFileName();
					// severity 4 is an error
					if (rdmStatus.getSeverity() == 4) {
						migratedData.setNumOfDocConversionsFailed(migratedData.getNumOfDocConversionsFailed() + 1);
					}
					
					RDMStatus[] children = rdmStatus.getChildren();
					if (children != null && children.length > 0) {
						for (int i=0; i < children.length; i++) {
							RDMStatus currChld = children[i];
							recordDocumentConversionError(currChld, resID);
						}
					} else {
						recordDocumentConversionError(rdmStatus, resID);
					}						
				}
			} catch (Exception e) {
				// Any exception while reading or converting counts one failed conversion and
				// records an error with the final flag false, then the loop moves on to the next
				// document.
				migratedData
				.setNumOfDocConversionsFailed(migratedData
						.getNumOfDocConversionsFailed() + 1);
				String resID = "Doc_" + //$NON-NLS-1$
						docDetailsResult.getDocFileName();
				String errorMsg = "Exception occurred while updating the artifact with rich text from word document"; //$NON-NLS-1$
				MigrationTasksUtil.updateProjectMigrationStatusError(
						this.migratedData,  resID, null, errorMsg, e, false);
			}
		}
	}
	
	/**
	 * Records only statuses that are not good: severity 4 as an error with its exception, and 2 as
	 * a warning. Other severities are dropped. A null or empty message is replaced with a generic
	 * one.
	 */
	private void recordDocumentConversionError(RDMStatus rdmStatus, String resID) throws Exception {
		if (rdmStatus != null && !rdmStatus.isGood()) {
			String message = rdmStatus.getMessage();
			Throwable exception = rdmStatus.getException();
			if (message == null || message.equals("")) { //$NON-NLS-1$
				message = "Exception occured while performing document conversion. See error log for more details."; //$NON-NLS-1$
			}
			// severity 2 is a warning, 4 is an error
			switch (rdmStatus.getSeverity()) {
				case 4:
					MigrationTasksUtil.updateProjectMigrationStatusError(
							this.migratedData, resID, null, message, exception, false);
					break;
				case 2:
					MigrationTasksUtil.updateProjectMigrationStatusWarning(
							this.migratedData, resID, null, message);
					break;
			}
		}
	}

	/**
	 * Migrates discussions from Discussions.XML in the baseline directory. A missing file returns
	 * true. Other failures are logged with the message only, not the stack trace, and return
	 * false.
	 */
	private boolean migrateDiscussions(Project project,
			ReqProProjectMigrationResults migratedDataResults) throws Exception {

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Writer responseWriter = new PrintWriter(outputStream);
		try {
			ReqproDiscsMigrationHandler reqproDiscsMigrationHandler = new ReqproDiscsMigrationHandler(
					this.token, executor, migratedData);
			ReqProBaselinePkgContentsMigrateHandler reqProBaselinePkgContentsMigrateHandler = new ReqProBaselinePkgContentsMigrateHandler();
			String discsXMLLoc = migratedDataResults.getRequestData()
					.getBaselineLocation();
			discsXMLLoc = discsXMLLoc.endsWith(File.separator) ? discsXMLLoc
					: discsXMLLoc + File.separator;
			discsXMLLoc +=  "Discussions.XML"; //$NON-NLS-1$
			// The path is checked against the config and upload temp directories before its
			// existence is tested.
			File ReqprodiscDocFile = SecurityUtil.pathTraversalSafeFile(discsXMLLoc, new String[] {Config.getInstance().getAppContextConfigDir(), Config.getInstance().getRDMUploadTempDirectory()});
			if (!ReqprodiscDocFile.exists()) {
				logger
						.debug("There is no discussions file in baseline, seems like either the project didn't have any discsions or the user chose to create a baseline without discussions"); //$NON-NLS-1$
				return true;
			}

			reqProBaselinePkgContentsMigrateHandler.migrateDiscussions(
					discsXMLLoc, reqproDiscsMigrationHandler);
			logger.debug("Done migrating the discussions"); //$NON-NLS-1$

		} catch (Exception e) {
			String errormsg = "Exception occurred while migrating the discussions" //$NON-NLS-1$
					+ e.getLocalizedMessage() + newLineChar;
			logger.error(errormsg);
			responseWriter.write(errormsg);
			return false;
		} finally {

			logger
					.debug("Done migrating the discussions totol number of discussions migrated are:" + migratedData.getNumofDiscsMigrated());//$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Serialises the maps to XML and POSTs them to the storage service's migration namespace under
	 * a name built from the project URL; for example, ".../p42" gives "p42_GuidsMap". POST
	 * failures are logged at debug level and not rethrown, but an error while building the XML
	 * propagates to the caller.
	 */
	private void saveGUIDMappings(List<Map<String, String>> maps,
			String projectURL) throws Exception {
		logger.debug("Created the guid mappings document:"); //$NON-NLS-1$
		byte[] guidsMapXMLBytes = MigrationTasksUtil.getGuidsMapXMLBytes(maps);

		// need to get the project name.
		String projectName = projectURL.substring(projectURL.lastIndexOf("/") + 1); //$NON-NLS-1$

		projectName += "_" + GuidsMap; //$NON-NLS-1$
		try {
			String POSTURL = Config.getInstance().getJFSStorageUrl()
					+ RRCConstants.Service.ReqProMigration.getNamespace();
			
			IServiceResponse response = MigrationTasksUtil
					.doPostWithPreAuth(guidsMapXMLBytes,
							HttpContentTypes.ApplicationXml.getMimeType(),
							POSTURL, projectName,null);
			logger.debug("Created the guid mappings Resource:"+ ((RMRestResponse) response).getLocation()); //$NON-NLS-1$
		} catch (Exception e) {
			logger.debug("Exception occurred while saving the GUID mappings:", e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Status writes don't propagate failures: an exception from the update is logged and null is
	 * returned, so callers can save status from inside their own error handling.
	 */
	private String saveStatus(String projectUrl, MigrationTasksUtil.MigrationStatus status, String statusMsg, String remainingItems) throws Exception {			
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("net.galbenia.jfs.owning-context", projectUrl); //$NON-NLS-1$
		
		try {
			logger.debug("Trying to update the project log with status"); //$NON-NLS-1$
			MigrationTasksUtil.updateProjectMigrationStatus(migratedData, status, statusMsg, remainingItems);
		} catch (Exception e) {
			logger.error("Exception occurred while saving the project migration status:", e); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Follows the same pattern as saveStatus for error entries. The last flag is passed unchanged
	 * to updateProjectMigrationStatusError.
	 */
	private String saveError(String resId, String errorMsg, String remainingItems, Throwable e, boolean statusMsg) throws Exception {			
		try {			
			logger.debug("Trying to update the project log with error"); //$NON-NLS-1$
			MigrationTasksUtil.updateProjectMigrationStatusError(migratedData, resId, null, errorMsg, e, statusMsg);					
		} catch (Exception e1) {
			logger.error("Exception occurred while saving the project migration status:", e1); //$NON-NLS-1$
		}

		return null;
	}

	public List<String> getCreateResourceUrls() {
		return this.createResourceUrls;
	}
}
