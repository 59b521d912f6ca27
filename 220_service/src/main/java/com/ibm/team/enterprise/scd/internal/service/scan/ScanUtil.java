package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.SourceControlUtility;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.util.List;

/**
 * 
 * Utility operations for scans
 * 
 *
 */
public class ScanUtil {
	
	/**
	 * Handle to the administrator contributor. setupScanWorkspaces passes it as the creator of the
	 * internal sync and scan workspaces.
	 */
	public static final IContributorHandle CONTRIBUTOR_HANDLE;
	static {
		CONTRIBUTOR_HANDLE = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(Contributor.ADMIN_UUID, null);
	}

	/**
	 * Creates an internal jazz SCM workspace using the given stream.
	 * @param stream the stream to use to create the workspace
	 * @param workspaceName the workspace name
	 * @param contributor  the contributor who will create the workspace
	 * @param itemService the JRS item service 
	 * @param scmService the SCM service used to create the workspace
	 * @return a new workspace
	 * @throws TeamRepositoryException 
	 */
	public static IWorkspace createInternalWorkspace(IWorkspaceHandle stream, String workspaceName, IContributorHandle contributor, IRepositoryItemService itemService, IScmService scmService)
			throws TeamRepositoryException {
		IWorkspace flowTarget;
		// A full workspace needs no fetch. A bare handle is fetched completely so that a full item
		// is passed on as the flow target.
		if (stream instanceof IWorkspace) {
			flowTarget = (IWorkspace)stream;
		} else {
			flowTarget = (IWorkspace)itemService.fetchItem(stream, IRepositoryItemService.COMPLETE);
		}
		IWorkspace internalWorkspace = scmService.createWorkspace(contributor, workspaceName, workspaceName, 
			flowTarget, null, flowTarget, null, null, null).getWorkspace();
		return internalWorkspace;
	}
	
	/**
	 * Calculate the file path of a file item.
	 * @param fileItem the file
	 * @param config the configuration utility
	 * @return the file path
	 * @throws TeamRepositoryException 
	 * 
	 * @deprecated no longer used. You can pass multiple IVersionableHandles into calculateFilePaths.
	 */
	@Deprecated
	public static String calculateFilePath(IFileItem fileItem, IConfigurationUtility config) throws TeamRepositoryException {
		StringBuffer buffer;
		IFolderHandle parentHandle;
		// Builds the path from the file upward, prepending each parent. File a.cbl in src in proj
		// gives "/a.cbl", then "/src/a.cbl", then "/proj/src/a.cbl".
		buffer = new StringBuffer("/"+fileItem.getName());
		parentHandle = fileItem.getParent();
		while (null != parentHandle)
		{
			IFolder folder;  
			folder = (IFolder)config.fetchItem(parentHandle, 
					new String[] {IVersionable.NAME_PROPERTY, IVersionable.PARENT_PROPERTY});
			if (folder!=null){
				// A folder with an empty name adds no segment, which keeps a doubled slash out of
				// the result.
				if (folder.getName().length() > 0) {
					buffer.insert(0, "/"+folder.getName());
				}
				parentHandle = folder.getParent();
			} else {
				parentHandle=null;
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Calculate the file paths of a collection of IVersionableHandles.
	 * @param versionables the collection of versionable handles. 
	 * @param config the configuration utility
	 * @param scmService scm service
	 * @return the file paths
	 * @throws TeamRepositoryException 
	 */	
	public static String[] calculateFilePaths(IVersionableHandle[] versionables, IConfigurationUtility config, IScmService scmService)
			throws TeamRepositoryException {
		// Relies on one ancestor report per handle, in the same order as versionables, so paths[i]
		// belongs to versionables[i].
		String[] paths = new String[versionables.length];
		int index = 0;
		ServiceConfigurationProvider svcConfigProvider = ServiceConfigurationProvider.FACTORY.create(config.getWorkspace(), config.getComponentHandle());
		IAncestorReport[] reports = scmService.configurationLocateAncestors(svcConfigProvider, 
				versionables, null, null);
		for (IAncestorReport report : reports) {
			paths[index++] = getPath(report);
		}
		return paths;
	}
	
	/**
	 * Get the file path for a given IAncestorReport object.
	 * @param report an ancestor report. 
	 * @return a string for the file path.
	 */
	private static String getPath(IAncestorReport report) {
		StringBuilder buf = new StringBuilder();
		List<INameItemPair> pathnamePairs = report.getNameItemPairs();
		for (INameItemPair pair : pathnamePairs) {        	
			// Null or empty names add no segment. Unlike calculateFilePath there is no leading
			// slash: names "", "proj", "src", "a.cbl" give "proj/src/a.cbl".
			if(!(null==pair.getName()||pair.getName().isEmpty())) {
        		if (buf.length()!=0) {
        			buf.append('/');
        		} 
        		buf.append(pair.getName());
            }
        }
		return buf.toString(); 
	}

	/**
	 * Return the file's file name extension or <code>null</code>.
	 * 
	 * @param fileName the file name
	 * @return the file name extension, which will be <code>null</code> if the file name extension does not exist
	 */
	public static String getFilePrefix(String fileName) {
		String ext = null;
		// Only the text after the last dot counts, and it is lowercased: "Prog.v1.CBL" gives
		// "cbl". A name with no dot, or ending in a dot such as "prog.", gives null. ".profile"
		// gives "profile".
		int i = fileName.lastIndexOf(".");
		if (i != -1 && i + 1 < fileName.length())
			ext = fileName.substring(i + 1);
		return ext == null || ext.equals("") ? null : ext.toLowerCase();
	}

	/**
	 * Compare two workspaces and calculate the component operation needed to make localWorkspace
	 * have the same component layout as remoteWorkspace.
	 * @param localWorkspace
	 * @param remoteWorkspace
	 * @return the component comparison report
	 * @throws TeamRepositoryException
	 */
	public static ScanWorkspaceComparisonReport compareWorkspaces(IWorkspace localWorkspace, IWorkspace remoteWorkspace, List<IComponentHandle> replacedComponents, IScmService scmService, IScanLog scanLog) throws TeamRepositoryException {
		ScanWorkspaceComparisonReport scanWorkspaceComparisonReport = new ScanWorkspaceComparisonReport(localWorkspace, remoteWorkspace);
		
		scanWorkspaceComparisonReport.syncReport = scmService.compareWorkspaces(localWorkspace, remoteWorkspace, null, 1, new IComponentHandle[0], null, null);
		
		/*
		 * Right now we only have a snapshot of the components in the sync workspace (local)
		 * and the seed/source workspace (remote).  Add or delete components if needed
		 * to make local have the same components as remote.
		 */
		List<IComponentHandle> localComponents = scanWorkspaceComparisonReport.syncReport.localComponents();
		List<IComponentHandle> remoteComponents = scanWorkspaceComparisonReport.syncReport.remoteComponents();

		for (IComponentHandle localComponent : localComponents) {
			boolean foundIt = false;
			// Components match on item id only, so the same component at different states counts
			// as present in both workspaces.
			for (int i = 0; i < remoteComponents.size() && !foundIt; i++) {
				if (localComponent.sameItemId(remoteComponents.get(i))) {
					foundIt = true;
				}
			}
			// A component found only in local is dropped. These drop ops come before the add ops
			// in componentOpDescriptors.
			if (!foundIt) {
				scanWorkspaceComparisonReport.componentOpDescriptors.add(IComponentOpDescriptor.FACTORY.dropComponent(localComponent, false));
				scanWorkspaceComparisonReport.deletedComponents.add(localComponent);
				scanLog.debug("Found deleted component " + localComponent.getItemId().getUuidValue());
			}
		}

		for (IComponentHandle remoteComponent : remoteComponents) {
			boolean foundIt = false;
			for (int i = 0; i < localComponents.size() && !foundIt; i++) {
				if (remoteComponent.sameItemId(localComponents.get(i))) {
					foundIt = true;
				}
			}
			if (!foundIt) {
				scanWorkspaceComparisonReport.componentOpDescriptors.add(IComponentOpDescriptor.FACTORY.addComponent(remoteComponent, false));
				scanWorkspaceComparisonReport.newComponents.add(remoteComponent);
				scanLog.debug("Found new component " + remoteComponent.getItemId().getUuidValue());
			}
		}
		
		/*
		 * Replaced components that are still in the remote workspace are replaced in
		 * the local workspace with their remote version.
		 */
		for (IComponentHandle replacedComponent : replacedComponents) {
			// A replaced component no longer in remote gets no replacement op. It is dropped above
			// if local still has it, otherwise nothing happens.
			if (remoteComponents.contains(replacedComponent)) {
				scanWorkspaceComparisonReport.componentReplacementOpDescriptors.add(IComponentOpDescriptor.FACTORY.replaceComponent(replacedComponent, remoteWorkspace, false));
				scanLog.debug("Found replaced component " + replacedComponent.getItemId().getUuidValue());
			}
		}
		return scanWorkspaceComparisonReport;
	}

	/**
	 * Update localWorkspace to have the same component layout as remoteWorkspace.
	 * @param scanWorkspaceComparisonReport the list of ComponentOpDescriptor objects used to make localWorkspace into remoteWorkspace
	 * @param scmService reference to the scm service.
	 * @param repositoryItemService reference to the service used to retrieve repository items.
	 * @throws TeamRepositoryException
	 */
	public static void acceptChangesToMetadataWorkspace(ScanWorkspaceComparisonReport scanWorkspaceComparisonReport, IScmService scmService, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
		// Adds and drops are applied first, in one call. Every component named by a replacement op
		// is in remote, so it is present locally before the second call.
		IComponentOpDescriptor[] ops = new IComponentOpDescriptor[scanWorkspaceComparisonReport.componentOpDescriptors.size()];
		ops = scanWorkspaceComparisonReport.componentOpDescriptors.toArray(ops);
		scmService.updateComponents(scanWorkspaceComparisonReport.localWorkspace, null, ops, true, IScmService.DELTA_PER_INVOCATION, null, null);

		ops = new IComponentOpDescriptor[scanWorkspaceComparisonReport.componentReplacementOpDescriptors.size()];
		ops = scanWorkspaceComparisonReport.componentReplacementOpDescriptors.toArray(ops);
		scmService.updateComponents(scanWorkspaceComparisonReport.localWorkspace, null, ops, true, IScmService.DELTA_PER_INVOCATION, null, null);
		
		// Incoming change sets are accepted only after the component layout matches remote.
		SourceControlUtility.acceptAllIncoming(repositoryItemService, scmService, scanWorkspaceComparisonReport.localWorkspace, null, false, null);		
	}
	
	/**
	 * Setup the scan workspaces.
	 * @param scanInfo scan info
	 * @param repositoryItemService reference to the service used to retrieve repository items.
	 * @throws TeamRepositoryException
	 */
	public static void setupScanWorkspaces(ScanInfo scanInfo, IRepositoryItemService repositoryItemService, IScmService scmService) throws TeamRepositoryException {
		// We just need any scan configuration instance.  Just use the first one.
		IScanConfigurationInstance scanConfigurationInstance = scanInfo.getScanRequests()[0].getScanConfigurationInstance();
		// At least one scan request must exist; with none, the line above throws
		// ArrayIndexOutOfBoundsException. A working copy is taken because setters are called on it
		// below.
		IScanConfiguration scanConfiguration = (IScanConfiguration) repositoryItemService.fetchItem(scanConfigurationInstance.getScanConfiguration(), IRepositoryItemService.COMPLETE).getWorkingCopy();
		boolean scanConfigurationChanged = false;
		// A stream reset with no shared seed stream starts from fresh workspaces. Both are deleted
		// here and recreated by setupWorkspaces.
		if (scanInfo.getScanScope() == ScanScope.STREAM 
				&& scanInfo.getScanType() == ScanType.RESET
				&& scanInfo.getShareSeedStreamId() == null) {
			scanInfo.getScanLog().log(Messages.getCommonString("ScanService.DELETING_WORKSPACES"));
			if (scanConfiguration.getSyncWorkspace() != null) {
				// A workspace that is already gone counts as deleted. The reference is cleared
				// either way.
				try {
				scmService.deleteWorkspace(scanConfiguration.getSyncWorkspace(), null, null);
				} catch (ItemNotFoundException ignore) {}
				scanConfiguration.setSyncWorkspace(null);
				scanConfigurationChanged = true;
			}
			if (scanConfiguration.getScanWorkspace() != null) {
				try {
				scmService.deleteWorkspace(scanConfiguration.getScanWorkspace(), null, null);
				} catch (ItemNotFoundException ignore) {}
				scanConfiguration.setScanWorkspace(null);
				scanConfigurationChanged = true;
			}
			if (scanConfigurationChanged) {
				// One save covers both deletions. The saved item replaces the working copy, so the
				// next working copy starts from the stored state.
				scanConfiguration = (IScanConfiguration) repositoryItemService.saveItem(scanConfiguration);
				scanConfigurationChanged = false;
			}
		}
		ScanWorkspaces scanWorkspaces = new ScanWorkspaces(scanInfo.getScanLog(), repositoryItemService, scmService);
		scanConfiguration = (IScanConfiguration) scanConfiguration.getWorkingCopy();
		// setupWorkspaces sets new workspace handles on this copy and returns true only when it
		// did.
		scanConfigurationChanged = scanWorkspaces.setupWorkspaces(scanConfiguration, CONTRIBUTOR_HANDLE);
		scanInfo.setScanWorkspaces(scanWorkspaces);
		/*
		 * Only need to update the scan configuration if it changed
		 */
		if (scanConfigurationChanged) {
			repositoryItemService.saveItem(scanConfiguration);
		}		
	}

	/**
	 * @param scanner
	 * @return true if the scanner is one of the following built-in scanners:
	 * <ul>
	 * <li>com.ibm.teamz.metadata.scanner.default</li> 
	 * <li>com.ibm.teamz.metadata.previous.scanner.default</li> 
	 * <li>com.ibm.teamp.ibmi.metadata.scanner.default</li>
	 * </ul> 
	 */
	public static boolean isDefaultScanner(IFileMetadataScanner scanner) {
		// A null scanner is not a default scanner. Names are compared exactly, case included.
		if (null != scanner) {
			if ("com.ibm.teamz.metadata.scanner.default".equals(scanner.getName())
					|| "com.ibm.teamz.metadata.previous.scanner.default".equals(scanner.getName())
					|| "com.ibm.teamp.ibmi.metadata.scanner.default".equals(scanner.getName())) {
				return true;
			}
		}
		return false;
	}

}
