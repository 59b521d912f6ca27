/*
 * Shares local items into workspace components and reports the outcome as a ShareResultDTO. share
 * builds the result and a dilemma handler whose callbacks answer from the request parameters and
 * write overlaps, multiple-sandbox shares, backups and encoding failures into that result.
 * prepareShareRequest then registers one share per request on a single operation and applies any
 * ignore rules. purgeIgnoresBeforeShare and visit delete existing .jazzignore files under the
 * shared roots before new rules are added. The operation runs only after every request is
 * prepared, and the result is returned once the run ends or is cancelled.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IEncodingUploadFailure;
import com.ibm.team.filesystem.client.operations.ILineDelimiterUploadFailure;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxShare;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.IShareOverlap;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ShareDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShare;
import com.ibm.team.filesystem.client.rest.parameters.ParmsShareRequest;
import com.ibm.team.filesystem.common.internal.rest.client.share.FilesystemRestClientDTOshareFactory;
import com.ibm.team.filesystem.common.internal.rest.client.share.MultipleSandboxShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareOverlapDTO;
import com.ibm.team.filesystem.common.internal.rest.client.share.ShareResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ShareUtil {

	/**
	 * Progress is split into 10 units for preparation and 90 for the run. The backup and commit
	 * dilemma handlers are derived from the parameters and are given the result's backup and
	 * encoding-failure lists, so their answers land in the same DTO that the share callbacks fill.
	 */
	public static ShareResultDTO share(ParmsShare parms,
			IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		final ShareResultDTO result = FilesystemRestClientDTOshareFactory.eINSTANCE.createShareResultDTO();
		final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
		// Only the commit handler parameter, the backup handler and the result's encoding-failure
		// list are passed; the other slots are null.
		final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.commitDilemmaHandler, null, backupDilemmaHandler, null, result.getEncodingFailures(), null);
		
		ShareDilemmaHandler shareDilemmaHandler = new ShareDilemmaHandler() {
			
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return new OutOfSyncDilemmaHandler() {
					
					// Gives the caller's fixed outOfSync answer whatever shares are reported.
					public int outgoingChanges(
							Collection<? extends IShareable> sharesWithOutgoingChanges) {
						return parms.outOfSync;
					}
				};
			}
			
			// Each overlap is copied into the result, and the answer is 0 regardless of what was
			// reported.
			public int overlappingShareRequests(
					Collection<? extends IShareOverlap> projectShares) {
				for (IShareOverlap overlap : projectShares) {
					result.getShareOverlaps().add(translateShareOverlap(overlap));
				}
				return 0;
			}
			
			// Records every conflicting configuration before answering with the direction chosen
			// in the parameters.
			public int multipleSandboxesForConfigurations(
					Collection<? extends IMultipleSandboxShare> multipleSandboxesForShares) {
				for (IMultipleSandboxShare multiSandboxShare : multipleSandboxesForShares) {
					result.getMultipleSandboxShares().add(translateMultipleSandboxShare(multiSandboxShare));
				}
				return parms.getMultipleSandboxDirection();
			}
			
			// Sandboxes are stored as the OS path strings of their roots, and share roots are
			// stored as translated shareables.
			private Object translateMultipleSandboxShare(
					IMultipleSandboxShare multiSandboxShare) {
				MultipleSandboxShareDTO multipleSandboxShare = FilesystemRestClientDTOshareFactory.eINSTANCE.createMultipleSandboxShareDTO();
				multipleSandboxShare.setConfiguration(CoreUtil.translateConfigurationDescriptor(multiSandboxShare.getConfiguration()));
				for (ISandbox sandbox : multiSandboxShare.getSandboxes()) {
					multipleSandboxShare.getSandboxes().add(sandbox.getRoot().toOSString());
				}
				for (IShareable shareRoot : multiSandboxShare.getShareables()) {
					multipleSandboxShare.getRoots().add(CoreUtil.translateShareable(shareRoot));
				}
				return multipleSandboxShare;
			}
			
			// An overlap is identified by repository URI, workspace UUID and component UUID, plus
			// its root and every overlapping root and share.
			private ShareOverlapDTO translateShareOverlap(IShareOverlap overlap) {
				ShareOverlapDTO shareOverlap = FilesystemRestClientDTOshareFactory.eINSTANCE.createShareOverlapDTO();
				shareOverlap.setRepositoryURL(overlap.getConnection().teamRepository().getRepositoryURI());
				shareOverlap.setWorkspaceItemId(overlap.getConnection().getContextHandle().getItemId().getUuidValue());
				shareOverlap.setComponentItemId(overlap.getComponent().getItemId().getUuidValue());
				shareOverlap.setRoot(CoreUtil.translateShareable(overlap.getShareRoot()));
				
				for (IShareable shareable : overlap.getOverlappingShareRoots()) {
					shareOverlap.getOverlappingRoots().add(CoreUtil.translateShareable(shareable));
				}
				for (IShare share : overlap.getOverlappingShares()) {
					shareOverlap.getOverlappingShares().add(CoreUtil.translateShare(share));
				}
				return shareOverlap;
			}
			
			// Encoding and line-delimiter failures are delegated to the commit handler, so they
			// are handled the same way as during a commit.
			public int encodingErrors(
					Collection<? extends IEncodingUploadFailure> failedUploads,
					IProgressMonitor monitor) {
				return commitDilemmaHandler.encodingErrors(failedUploads, monitor);
			}
			
			public int lineDelimiterErrors(
					Collection<? extends ILineDelimiterUploadFailure> failedFiles,
					IProgressMonitor monitor) throws FileSystemClientException {
				return commitDilemmaHandler.lineDelimiterErrors(failedFiles, monitor);
			}
			
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};
		// Preparation runs outside the try, so a TeamRepositoryException raised while preparing
		// reaches the caller unwrapped, and a cancellation there is not turned into a cancelled
		// result.
		IShareOperation shareOperation = prepareShareRequest(parms, shareDilemmaHandler, monitor.newChild(10));
		try {
			shareOperation.run(monitor.newChild(90));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (OperationCanceledException e) {
			// Cancellation is reported through the result rather than thrown, and the change sets
			// committed before it are still collected below.
			result.setCancelled(true);
		}

		for (IChangeSetHandle changeSetHandle : shareOperation.getCommittedChangeSets()) {
			result.getChangeSetsCommitted().add(changeSetHandle.getItemId().getUuidValue());
		}
		return result;
	}

	/**
	 * Every request gets an equal share of the progress, split into 60 units: 10 for the workspace
	 * connection, 10 for the share, 10 for purging, and 1, 1 and 8 for the ignore rules. The done
	 * call at the end releases whatever is unused. The returned operation has not been run yet.
	 */
	private static IShareOperation prepareShareRequest(final ParmsShare parms,
			final ShareDilemmaHandler dilemmaHandler,
			IProgressMonitor progress) throws TeamRepositoryException {
		IShareOperation op = IOperationFactory.instance.getShareOperation(dilemmaHandler);
		SubMonitor monitor = SubMonitor.convert(progress, parms.shareRequests.length);
		for (ParmsShareRequest request : parms.shareRequests) {
			SubMonitor loopMonitor = SubMonitor.convert(monitor.newChild(1), 60);
			IWorkspaceConnection workspace = request.workspace.getWorkspaceConnection(loopMonitor.newChild(10));
			ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(request.sandboxPath), false);

			// convert items to share to List<IPath>
			List<IPath> itemsToShare = new ArrayList<IPath>(request.itemsToShare.length);
			for (String itemRelativePath : request.itemsToShare) {
				itemsToShare.add(new Path(itemRelativePath));
			}
			// convert new folder path to String[]
			String[] newFolderNames;
			// A null or blank folder path means no new folders. A path such as "a/b" yields the
			// segments ["a", "b"].
			if (request.newFolderPath == null || request.newFolderPath.trim().length() == 0) {
				newFolderNames = new String[0];
			}
			else {
				newFolderNames = new Path(request.newFolderPath).segments();
			}
			// now share
			IComponentHandle component = request.getComponentHandle();
			// Without a component handle, the items go into a component named by componentName.
			// Otherwise they go into the given component under the given change set and parent
			// folder.
			if (component == null) {
				op.share(workspace, request.componentName, newFolderNames, sandbox, itemsToShare, parms.overwrite.booleanValue(), loopMonitor.newChild(10));
			}
			else {
				IChangeSetHandle changeSet = request.getChangeSetHandle();
				IFolderHandle parentFolder = request.getParentFolderHandle();
				op.share(workspace, changeSet, component, parentFolder, newFolderNames, sandbox, itemsToShare, parms.overwrite.booleanValue(), loopMonitor.newChild(10));
			}
			// do we need to deal with ignore rules?
			if (request.ignoreRules != null) {
				// first purge the explicitly shared items of original .jazzignore files
				purgeIgnoresBeforeShare(request, loopMonitor.newChild(10));
				// now deal with actual ignores (if we are not clearing them)
				if (request.ignoreRules.length > 0) {
					// Rules are added only when the array is non-empty. An empty array therefore
					// just purges the old .jazzignore files, while a null array leaves them alone.
					DefaultIgnoreProvider dip = (DefaultIgnoreProvider)IgnoreManager.getInstance().getIgnoreProvider("default", loopMonitor.newChild(1)); //$NON-NLS-1$
					IgnoresUtil.ValidatedIgnoreRuleList val;
					try {
						// The component may be null here when the share went by component name. A
						// validation failure is rethrown with the client message.
						val = IgnoresUtil.validateIgnoreRuleList(workspace, component, dip, request.ignoreRules, loopMonitor.newChild(1));
					} catch (FileSystemClientException e) {
						throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
					}
					SubMonitor ruleMonitor = SubMonitor.convert(loopMonitor.newChild(8), val.rules.size());
					for (IgnoreRule rule : val.rules) {
						try {
							dip.addIgnoreRule(rule, ruleMonitor.newChild(1));
						} catch (FileSystemClientException e) {
							// The first rule that cannot be added stops the preparation of all
							// remaining requests. Rules already added stay in place, and the
							// message names the failing pattern.
							throw new TeamRepositoryException(NLS.bind(Messages.ShareUtil_FAILURE_CREATING_IGNORE_RULE, rule.getMatcher().getPattern()), e);
						}
					}
					ruleMonitor.done();
					// The file cache is cleared once, after all of this request's rules have been
					// added.
					dip.clearFileCache();
				}
			}
			loopMonitor.done();
		}
		return op;
	}

	/**
	 * Each shared item gets two units of progress, one for the scan and one for the deletions, so
	 * 3 items give 6 units. Items are resolved against the sandbox path. The first file that
	 * cannot be deleted throws, and files deleted before it stay deleted.
	 */
	private static void purgeIgnoresBeforeShare(final ParmsShareRequest request, SubMonitor monitor) throws TeamRepositoryException {
		monitor = SubMonitor.convert(monitor, request.itemsToShare.length * 2);
		int shareNumber = 1;
		for (String relativeShareRoot : request.itemsToShare) {
			File shareRoot = new Path(request.sandboxPath).append(relativeShareRoot).toFile();
			// The counter starts at 1, so the second of three items is reported with 2 and 3.
			monitor.setTaskName(NLS.bind(Messages.ShareUtil_PURGING_IGNORES_FROM_PROJECT, new Object[]{shareRoot, shareNumber++, request.itemsToShare.length}));
			LinkedList<File> toDelete = new LinkedList<File>();
			visit(shareRoot, toDelete, monitor.newChild(1));
			SubMonitor victimMonitor = monitor.newChild(1);
			// The deletion monitor is sized to the number of files found, one unit each.
			victimMonitor.setWorkRemaining(toDelete.size());
			for (File staleIgnoreFile : toDelete) {
				victimMonitor.subTask(NLS.bind(Messages.ShareUtil_DELETING_IGNORE_FILE, staleIgnoreFile.getAbsolutePath()));
				if (!staleIgnoreFile.delete()) {
					throw new TeamRepositoryException(NLS.bind(Messages.ShareUtil_FAILED_TO_PURGE_IGNORES, staleIgnoreFile.getAbsolutePath()));
				}
			}
		}
	}

	/**
	 * Walks the tree depth-first and collects every entry named .jazzignore, including the start
	 * entry itself, without looking inside it. Other entries are checked for being symbolic links,
	 * and only entries that are not links are listed. listFiles returns null for plain files and
	 * unreadable directories, which ends the recursion there.
	 */
	private static void visit(File file, LinkedList<File> toDelete, IProgressMonitor progress)
			throws TeamRepositoryException {
		if (file.getName().equals(".jazzignore")) { //$NON-NLS-1$
			toDelete.add(file);
		}
		else {
			SubMonitor monitor = SubMonitor.convert(progress, 100);
			IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath()));
			try {
				IFileInfo fileInfo = fileStore.fetchInfo(EFS.NONE, monitor.newChild(1));
				// symbolic links are not followed
				if (!fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK)) {
					File[] children = file.listFiles();
					if (children != null) {
						// One unit has already gone to fetchInfo, so the remaining work is
						// respread with one unit per child.
						monitor.setWorkRemaining(children.length);
						for (File child : children) {
							visit(child, toDelete, monitor.newChild(1));
						}
					}
				}
			} catch (CoreException e) {
				// A failure to read the file attributes is rethrown together with the path being
				// visited.
				throw new TeamRepositoryException(NLS.bind(Messages.ShareUtil_0, file.getAbsolutePath()), e);
			}
		}
	}
}
