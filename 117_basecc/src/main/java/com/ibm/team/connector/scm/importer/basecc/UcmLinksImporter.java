/*
 * Links imported file versions to the work items matching their activity names. doImport walks
 * each export configuration and points the shared file layout and warning writer at it.
 * importLinks then reads that configuration's metadata file, one JSON list of version updates per
 * line. For each version found in the repository, importVersionLink finds work items by activity
 * name and links every change set whose after-state is that version to them. Missing versions and
 * activities without work items are written to warning logs and either abort or are logged,
 * depending on tolerateSomeExceptions.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.UTF8InputStream;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.wvcm.Feedback;
import javax.wvcm.WvcmException;

/**
 * Imports version links (activities to versions)
 * for every file version.
 */
public class UcmLinksImporter
{
	private final ExportImportFiles files;
	private final String dataFolderPathname;
	private final ExportInfo exportInfo;
	private final ITeamRepository repo;
	private final JzProvider jzProvider;
	private final IProjectAreaHandle paHandle;
	/**
	 * When false, the first missing element, missing version or activity without work items aborts
	 * the import with a NOT_FOUND WvcmException; when true, each of these is logged and skipped.
	 */
	private final boolean tolerateSomeExceptions;
	/**
	 * Each time the count of linked file versions reaches a multiple of this value, a progress
	 * message is logged; zero or a negative value turns this off.
	 */
	private final int versionsReportingThreshold;
	
	/**
	 * Resolves element selectors to their versions and change sets; it is created once, so all
	 * configurations share it.
	 */
	private final VersionablesCache versionablesCache;
	/**
	 * Assigned only in doImport, so importLinks and importVersionLink can run only after doImport
	 * has created it.
	 */
	private ExportConfigWarningWriter outputs;
	
	/*
	 * These two variables are shared between all configurations being imported.
	 * We don't want to warn a user for every missing workitem for each and
	 * every configuration, we warn the user only once to prevent spamming:
	 */
	private final Set<String> activitiesWithoutWorkItems = new HashSet<String>();
	/**
	 * Both sets live as long as the importer, so an activity seen in several configurations is
	 * reported only once.
	 */
	private final Set<String> activitiesWithTooManyWorkItems = new HashSet<String>();

	/**
	 * @return a working instance
	 * @throws WvcmException
	 */
	public static UcmLinksImporter initializeImporter(
			String dataFolderPathname,
			JzProvider jzProvider,
			boolean tolerateSomeExceptions,
			int versionsReportingThreshold,
			Feedback f) throws WvcmException
	{
		// Export info is read first because the file layout built next depends on it.
		ExportInfo exportInfo = BaseCcVersionImporter.deserializeExportInfo(dataFolderPathname, f);
		ExportImportFiles files = new ExportImportFiles(dataFolderPathname, exportInfo, 0);
		IProjectAreaHandle paHandle =
			(IProjectAreaHandle)jzProvider.getProjectArea(jzProvider.srvcFeedback(f)).getItemHandle();
		return new UcmLinksImporter(files, exportInfo, jzProvider, paHandle, tolerateSomeExceptions, versionsReportingThreshold);
	}
	
	private UcmLinksImporter(
			ExportImportFiles files,
			ExportInfo exportInfo,
			JzProvider jzProvider,
			IProjectAreaHandle paHandle,
			boolean tolerateSomeExceptions,
			int versionsReportingThreshold)
	{
		this.files = files;
		this.dataFolderPathname = files.dataFolderPathname;
		this.exportInfo = exportInfo;
		this.repo = jzProvider.getRepo();
		this.jzProvider = jzProvider;
		this.paHandle = paHandle;
		this.tolerateSomeExceptions = tolerateSomeExceptions;
		this.versionsReportingThreshold = versionsReportingThreshold;
		this.versionablesCache = new VersionablesCache(jzProvider, null);
	}
	
	public Statistics doImport(Feedback f) throws WvcmException
	{
		String msg = NLS.bind(Messages.BaseCcVersionImporter_INFO_START_IMPORTING_WITH_LOGDIR,
				System.getProperty("ccc_log_path")); //$NON-NLS-1$
		ImporterUtils.logActive(msg, f);
		Statistics results = new Statistics(dataFolderPathname);
		int numConfig = 0;
		int configsCount = exportInfo.configExports.size();
		// The writer is told whether more than one configuration is being imported.
		outputs = new ExportConfigWarningWriter(files, configsCount > 1);
		// One work item manager serves every configuration; the target attribute id it gets from
		// the init arguments may be absent.
		ImportedWorkItemManager workItemManager = new ImportedWorkItemManager(
				repo, paHandle, (String)jzProvider.initArgs().get("com.ibm.team.connector.scm.TGT_ATTRIBUTE_ID_TO_SEARCH_ASSOCIATIONS")); //$NON-NLS-1$
		try {
			for(ExportInfo.ExportConfigInfo config : exportInfo.configExports) {
				++numConfig;
				// Each configuration gets a nested progress weight from its position; with 4
				// configurations, the second is nested at 2 * 100 / 4 = 50 through integer
				// division.
				Feedback ff = f.nest(numConfig * 100 / configsCount);
				// Both objects must be switched to the current configuration before importLinks,
				// because metadataForFilesFile and the warning files follow that configuration.
				files.setExportConfigInfo(config);
				outputs.setExportConfigInfo(config);
				
				importLinks(files.metadataForFilesFile, workItemManager, results, ff);
				results.configurations++;
			}
			
		} finally {
			/* ignore if interrupted : */ results.workItems = workItemManager.total();
			ImporterUtils.reportWarningSummary(outputs,
					WarningWriter.WarningKind.MISSING_VERSION,
					f, Messages.UcmLinksImporter_WARN_MISSING_VERSION,
					outputs.printWarningLogFiles(WarningWriter.WarningKind.MISSING_VERSION));
			ImporterUtils.reportWarningSummary(outputs,
					WarningWriter.WarningKind.ACTIVITIES_MISSING_WORKITEM,
					f, Messages.UcmLinksImporter_WARN_ACTIVITIES_MISSING_WORKITEM,
					outputs.printWarningLogFiles(WarningWriter.WarningKind.ACTIVITIES_MISSING_WORKITEM));
		}
		return results;
	}
	
	private void importLinks(File metadataForFilesFile, ImportedWorkItemManager workItemManager, Statistics stats, Feedback f)
			throws WvcmException
	{
		// A configuration-only export has no file metadata, so nothing is linked.
		if (exportInfo.configurationOnly)
			return;
		
		try {
			BufferedReader input = UTF8InputStream.getUTF8BufferedReader(new FileInputStream(metadataForFilesFile));
			Gson gson = new Gson();
			final Type listType = new TypeToken<List<ImportParameters.UpdateFileVersion>>() {}.getType();
			int total = exportInfo.statistics.files;
			IFileSystemWorkItemManager workItemLinkManager = (IFileSystemWorkItemManager)repo.getClientLibrary(IFileSystemWorkItemManager.class);
			String srcProperty = (String)jzProvider.initArgs().get("com.ibm.team.connector.scm.SRC_ATTRIBUTE_ID_TO_SEARCH_ASSOCIATIONS"); //$NON-NLS-1$
			try {
				for(String line; (line = input.readLine()) != null;) {
					// Each line counts as one processed file; with 200 files, the 50th line gives
					// 50 * 100 / 200 = 25. A zero total reports 100 at once, which avoids dividing
					// by zero.
					int progress = total == 0? 100 : ++stats.files * 100 / total;
					Feedback fChild = f.nest(progress);
					// Each entry on a line belongs to one element, so the selector of the first
					// entry is used to load the versions of all of them.
					List<ImportParameters.UpdateFileVersion> updateOps = gson.fromJson(line, listType);
					// An empty array yields a null selector, so the line only advances progress.
					String elemUSel = (updateOps.size() > 0)? updateOps.get(0).elementUSel : null;
					if (elemUSel != null) {
						VersionInfoManager mgr = null;
						try {
							mgr = versionablesCache.getVersions(elemUSel, f.nest());
						} catch(WvcmException we) {
							// Only NOT_FOUND is tolerable: the element path goes to the
							// MISSING_VERSION log. When tolerated, the updates are cleared so the
							// loop below does nothing for this line. Any other reason code is
							// rethrown.
							if (we.getReasonCode().equals(WvcmException.ReasonCode.NOT_FOUND)) {
								outputs.printWarningLn(WarningWriter.WarningKind.MISSING_VERSION, updateOps.get(0).relativePortablePathString);
								String msg = NLS.bind(Messages.UcmLinksImporter_WARN_FILE_NOT_IMPORTED, updateOps.get(0).relativePortablePathString);
								if (!tolerateSomeExceptions)
									throw new WvcmException(msg, WvcmException.ReasonCode.NOT_FOUND, we);
								ImporterUtils.logWarnThrowable(msg, we, f);
								updateOps.clear();
							} else {
								throw we;
							}
						}
						for(ImportParameters.UpdateFileVersion u: updateOps) {
							// When a source attribute id is configured, the activity name comes
							// from that attribute instead of activityName. It may then be null,
							// and importVersionLink only checks that the version exists.
							String actName = srcProperty != null? u.attributes.get(srcProperty) : u.activityName;
							importVersionLink(workItemLinkManager, workItemManager, stats, mgr, actName, u.versionUSel, u.versionDataSource, u.versionName, fChild);
						}
					}
					// The child progress is closed even when nothing was linked for this line.
					fChild.notifyPercentComplete(100);
				}
				f.notifyCompleted(NLS.bind(Messages.UcmLinksImporter_INFO_CREATED_ASSOCIATIONS, String.valueOf(stats.fileVersions)));
			} catch(TeamRepositoryException tre) {
				// Repository errors, and IO errors in the outer catch, are rethrown as
				// WvcmException through wrapException, so callers see a single exception type.
				throw JzProvider.wrapException(tre);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			throw JzProvider.wrapException(e);
		}
	}
	
    private void importVersionLink(IFileSystemWorkItemManager workItemLinkManager,
			ImportedWorkItemManager workItemManager,
    		Statistics stats, VersionInfoManager mgr, String actName, String uSel, String verSource, String verName, Feedback f)
    					throws WvcmException, TeamRepositoryException
	{
		long startTime = System.nanoTime();
		// The version selector is resolved against the element versions loaded in importLinks;
		// null means the version was never imported.
		IVersionableHandle existingItemHandle = mgr.lookupVersionableHandle(uSel);
		if (existingItemHandle == null) {
			outputs.printWarningLn(WarningWriter.WarningKind.MISSING_VERSION, verSource);
			String msg = NLS.bind(Messages.UcmLinksImporter_WARN_VERSION_NOT_IMPORTED, verName);
			if (!tolerateSomeExceptions)
				throw new WvcmException(msg, WvcmException.ReasonCode.NOT_FOUND);
			ImporterUtils.logWarnThrowable(msg, null, f);
		}
		else if (actName != null) {
			// Work items are matched by the activity name through the field they were imported
			// from.
			ImportedWorkItemManager.WorkItemHandleAndID[] items = workItemManager.lookupWorkItemsByImportFromField(actName, JzProvider.getMonitor(f, 0));
			if (items != null && items.length > 0) {
				// Every change set whose after-state is this version is linked to all matching
				// work items at once.
				Set<IChangeSetHandle> changeSets = mgr.changeSets.changeSetsByAfterStateVersionHandle.get(existingItemHandle);
				IWorkItemHandle[] handles = new IWorkItemHandle[items.length];
				StringBuffer buf = new StringBuffer();
				for (int i=0; i<items.length; i++) {
					handles[i] = items[i].handle;
					if (buf.length() > 0) buf.append(", ");
					buf.append(items[i].id);
				}
				// When one activity maps to several work items, the warning lists their ids joined
				// by ", ", but only the first time that activity is seen.
				if (items.length > 1 && !activitiesWithTooManyWorkItems.contains(actName)) {
					// warn only once for each activity
					f.notifyWarning(NLS.bind(Messages.UcmLinksImporter_WARN_MULTIPLE_WORKITEMS_FOR_ONE_UCM_ACT, actName, buf.toString()));
					activitiesWithTooManyWorkItems.add(actName);
				}
				f.notifyCompleted(NLS.bind(Messages.UcmLinksImporter_INFO_LINKING, verSource, buf.toString()));
				for (IChangeSetHandle changeSet : changeSets) {
					workItemLinkManager.createLink(null, changeSet, handles, JzProvider.getMonitor(f, 0));
				}
				// The count grows once per version, no matter how many change sets were linked.
				stats.incrementFileVersions();
			} else {
				// The activity goes to the warning file only once, but the per-version message
				// below is raised every time.
				if(!activitiesWithoutWorkItems.contains(actName)){
					// warn only once for each activity
					outputs.printWarningLn(WarningWriter.WarningKind.ACTIVITIES_MISSING_WORKITEM, actName);
					activitiesWithoutWorkItems.add(actName);
				}
				String msg = NLS.bind(Messages.UcmLinksImporter_WARN_ACT_HAS_NO_WORKITEMS, verName, actName);
				if (!tolerateSomeExceptions)
					throw new WvcmException(msg, WvcmException.ReasonCode.NOT_FOUND);
				ImporterUtils.logWarnThrowable(msg, null, f);
			}
		}
		// Time is added for every call, including versions that were skipped or only warned about.
		stats.fileVersionsDuration += (System.nanoTime() - startTime);
		int count = stats.fileVersions;
		// With a threshold of 500, the message is logged when the linked count is 500, 1000 and so
		// on.
		if (versionsReportingThreshold > 0 && count > 0 && (count % versionsReportingThreshold) == 0) {
			ImporterUtils.logCompleted(NLS.bind(Messages.UcmLinksImporter_INFO_CREATED_ASSOCIATIONS, count), f);
		}
    }
}
