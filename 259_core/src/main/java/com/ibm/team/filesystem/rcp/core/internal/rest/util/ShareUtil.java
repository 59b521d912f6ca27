/*
 * Runs a share request by turning each ParmsShareRequest into a share call on one IShareOperation,
 * running that operation, and reporting the outcome in a ShareResultDTO. An anonymous
 * ShareDilemmaHandler does not prompt. It copies overlapping shares and multiple-sandbox conflicts
 * into the result, answers the multiple-sandbox case with the caller's chosen direction, and
 * passes back the backup handler built from the parameters. When a request carries ignore rules,
 * existing .jazzignore files under its share roots are deleted before the new rules are added
 * through the default ignore provider. Preparation gets 10 of the 100 progress units and the run
 * gets 90.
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
import com.ibm.team.filesystem.client.operations.IMultipleSandboxShare;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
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

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ShareUtil {

	private static final String REQUEST_NAME = "share"; //$NON-NLS-1$

	/**
	 * Validates the parameters first, so a malformed request fails before any workspace connection
	 * is made. A cancelled run is not an error: the result is flagged as cancelled and still lists
	 * whatever change sets were committed.
	 */
	public static ShareResultDTO share(ParmsShare parms, IProgressMonitor progress) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		parms.validate(REQUEST_NAME);

		final ShareResultDTO result = FilesystemRestClientDTOshareFactory.eINSTANCE.createShareResultDTO();
		// The backup handler is given the result's backed-up-to-shed collection, so backups made
		// during the run are recorded directly in the returned DTO.
		final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler,
				result.getBackedUpToShed());

		ShareDilemmaHandler shareDilemmaHandler = new ShareDilemmaHandler() {
			@Override
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return new OutOfSyncDilemmaHandler() {
					@Override
					public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
						// Out-of-sync shares are not copied into the result; this handler reports
						// that all of them are ignored.
						return 0;
					}
					@Override
					public boolean willIgnoreAllSharesOutOfSync() {
						return true;
					}
				};
			}

			@Override
			public int overlappingShareRequests(Collection<? extends IShareOverlap> projectShares) {
				// Every overlap is translated and appended to the result, so the caller can
				// inspect all conflicting roots after the call returns.
				for (IShareOverlap overlap : projectShares) {
					result.getShareOverlaps().add(translateShareOverlap(overlap));
				}
				return 0;
			}

			@Override
			public int multipleSandboxesForConfigurations(Collection<? extends IMultipleSandboxShare> multipleSandboxesForShares) {
				for (IMultipleSandboxShare multiSandboxShare : multipleSandboxesForShares) {
					result.getMultipleSandboxShares().add(translateMultipleSandboxShare(multiSandboxShare));
				}
				// The conflicts are recorded first, then the direction supplied in the parameters
				// is returned as the answer.
				return parms.getMultipleSandboxDirection();
			}

			private Object translateMultipleSandboxShare(IMultipleSandboxShare multiSandboxShare) {
				MultipleSandboxShareDTO multipleSandboxShareDTO = FilesystemRestClientDTOshareFactory.eINSTANCE.createMultipleSandboxShareDTO();
				multipleSandboxShareDTO.setConfiguration(CoreUtil.translateConfigurationDescriptor(multiSandboxShare.getConfiguration()));
				for (ISandbox sandbox : multiSandboxShare.getSandboxes()) {
					// Each sandbox is reported as its root in OS-specific path form rather than as
					// an object.
					multipleSandboxShareDTO.getSandboxes().add(sandbox.getRoot().toOSString());
				}
				for (IShareable shareRoot: multiSandboxShare.getShareables()) {
					multipleSandboxShareDTO.getRoots().add(CoreUtil.translateShareable(shareRoot));
				}
				return multipleSandboxShareDTO;
			}

			private ShareOverlapDTO translateShareOverlap(IShareOverlap overlap) {
				ShareOverlapDTO shareOverlap = FilesystemRestClientDTOshareFactory.eINSTANCE.createShareOverlapDTO();

				// The overlap is identified by repository URI plus the UUID strings of the
				// workspace and component.
				shareOverlap.setRepositoryURL(overlap.getConnection().teamRepository().getRepositoryURI());
				shareOverlap.setWorkspaceItemId(overlap.getConnection().getContextHandle().getItemId().getUuidValue());
				shareOverlap.setComponentItemId(overlap.getComponent().getItemId().getUuidValue());

				shareOverlap.setRoot(CoreUtil.translateShareable(overlap.getShareRoot()));
				for (IShareable shareable: overlap.getOverlappingShareRoots()) {
					shareOverlap.getOverlappingRoots().add(CoreUtil.translateShareable(shareable));
				}
				for (IShare share: overlap.getOverlappingShares()) {
					shareOverlap.getOverlappingShares().add(CoreUtil.translateShare(share));
				}
				return shareOverlap;
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}

		};
		// With 100 total units, preparing the requests consumes 10 and running the operation
		// consumes the remaining 90.
		IShareOperation shareOperation = prepareShareRequest(parms, shareDilemmaHandler, monitor
				.newChild(10));
		try {
			shareOperation.run(monitor.newChild(90));
		} catch (FileSystemClientException ex) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(ex), ex);
		} catch (OperationCanceledException ex) {
			// Execution continues past a cancellation so the committed change sets below are still
			// collected.
			result.setCancelled(true);
		}

		// Read after the run whether it completed or was cancelled.
		List<IChangeSetHandle> changeSetHandles = shareOperation.getCommittedChangeSets();
		for (IChangeSetHandle changeSetHandle : changeSetHandles) {
			result.getCommittedChangeSetItemIds().add(
					changeSetHandle.getItemId().getUuidValue());
		}

		return result;
	}

	private static IShareOperation prepareShareRequest(ParmsShare parms,
			ShareDilemmaHandler shareDilemmaHandler, IProgressMonitor progress)
			throws TeamRepositoryException {

		IShareOperation op = IOperationFactory.instance
				.getShareOperation(shareDilemmaHandler);
		// Each request gets one unit, subdivided into 60. The workspace connection takes 10, the
		// purge 10, the provider lookup 1, validation 1 and the rule additions 8, leaving 30 that
		// done() consumes.
		SubMonitor monitor = SubMonitor.convert(progress, parms.shareRequests.length);
		for (ParmsShareRequest request : parms.shareRequests) {
			SubMonitor loopMonitor = SubMonitor.convert(monitor.newChild(1), 60);
			IWorkspaceConnection workspace = request.workspace.getWorkspaceConnection(loopMonitor.newChild(10));
			ISandbox sandbox = SharingManager.getInstance().getSandbox(new Path(request.sandboxPath), false);
			List<IPath> itemsToShare = new ArrayList<IPath>(request.itemsToShare.length);
			for (String itemRelativePath : request.itemsToShare) {
				itemsToShare.add(new Path(itemRelativePath));
			}
			String[] newFolderNames;
			// A null or blank folder path means no new folders; otherwise "a/b" becomes the
			// segments ["a", "b"].
			if (request.newFolderPath == null || request.newFolderPath.trim().length() == 0) {
				newFolderNames = new String[0];
			} else {
				newFolderNames = new Path(request.newFolderPath).segments();
			}

			IComponentHandle component = request.getComponentHandle();
			// Without a component handle the share goes by component name. With one, it targets
			// that component, along with the request's change set and parent folder.
			if (component == null) {
				op.share(workspace, request.componentName, newFolderNames, sandbox,
						itemsToShare, parms.overwrite);
			} else {
				IChangeSetHandle changeSet = request.getChangeSetHandle();
				IFolderHandle parentFolder = request.getParentFolderHandle();
				op.share(workspace, changeSet, component, parentFolder,
						newFolderNames, sandbox, itemsToShare, parms.overwrite);
			}

			// A null rule array leaves existing ignore files alone. An empty array still purges
			// them but adds nothing.
			if (request.ignoreRules != null) {
				// we have the ability to place ignores when we share, so we need to purge all the existing ones first
				purgeIgnoresBeforeShare(request, loopMonitor.newChild(10));
				if (request.ignoreRules.length > 0) {
					// use the default ignore provider to encourage the creation of jazzignores
					DefaultIgnoreProvider dip = (DefaultIgnoreProvider) IgnoreManager.getInstance().getIgnoreProvider("default", loopMonitor.newChild(1)); //$NON-NLS-1$
					IgnoresUtil.ValidatedIgnoreRuleList val;
					try {
						// Rules are validated against the workspace and component before any is
						// added, and only the validated list is applied.
						val = IgnoresUtil.validateIgnoreRuleList(workspace, component, dip, request.ignoreRules, loopMonitor.newChild(1));
					} catch (FileSystemClientException ex) {
						throw new TeamRepositoryException(CommonUtil.getErrorMessage(ex), ex);
					}

					// The 8 units are split evenly across rules; for example, 4 rules get 2 units
					// each.
					SubMonitor ruleMonitor = SubMonitor.convert(loopMonitor.newChild(8), val.rules.size());
					for (IgnoreRule rule : val.rules) {
						try {
							dip.addIgnoreRule(rule, ruleMonitor.newChild(1));
						} catch (FileSystemClientException ex) {
							// The first rule that fails ends preparation for every remaining
							// request, and the message names that rule's pattern.
							throw new TeamRepositoryException(
									NLS.bind(Messages.ShareUtil_FAILURE_CREATING_IGNORE_RULE, rule.getMatcher().getPattern())
									, ex);
						}
					}
					ruleMonitor.done();
					// The provider's file cache is cleared after the rules are written.
					dip.clearFileCache();
				}
			}
			loopMonitor.done();
		}
		return op;
	}

	private static void purgeIgnoresBeforeShare(ParmsShareRequest request, SubMonitor monitor) throws TeamRepositoryException {
		// Each share root gets two units: one for scanning and one for deleting what was found.
		monitor = SubMonitor.convert(monitor, request.itemsToShare.length * 2);
		int itemNumber = 1;
		for (String relativeShareRoot : request.itemsToShare) {
			// Share roots in the request are relative to the sandbox, so each one is resolved
			// against the sandbox path.
			File shareRoot = new Path(request.sandboxPath).append(relativeShareRoot).toFile();
			// itemNumber increments after each use, so the task name shows positions 1 through n
			// out of the item count.
			monitor.setTaskName(
					NLS.bind(Messages.ShareUtil_PURGING_IGNORES_FROM_PROJECT,
							new Object[] { shareRoot, Integer
									.valueOf(itemNumber++), Integer
									.valueOf(request.itemsToShare.length) }));
			// All matches are collected before any deletion, so the tree is not changed while it
			// is being walked.
			final LinkedList<File> toDelete = new LinkedList<File>();
			visit(shareRoot, toDelete);
			monitor.worked(1);

			SubMonitor victimMonitor = monitor.newChild(1);
			victimMonitor.setWorkRemaining(toDelete.size());
			for (File staleIgnoreFile : toDelete) {
				victimMonitor.subTask(NLS.bind(Messages.ShareUtil_DELETING_IGNORE_FILE, staleIgnoreFile.getAbsolutePath()));
				// A failed delete aborts the purge; files already deleted stay deleted, and later
				// share roots are not processed.
				if (!staleIgnoreFile.delete()) {
					throw new TeamRepositoryException(NLS.bind(Messages.ShareUtil_FAILED_TO_PURGE_IGNORES, staleIgnoreFile.getAbsolutePath()));
				}
			}
		}
	}

	/**
	 * Depth-first recursion that collects every entry named .jazzignore. Such an entry is
	 * collected without being descended into. For any other entry, listFiles returns null when the
	 * entry is not a directory or cannot be read, which ends that branch.
	 */
	private static void visit(File file, LinkedList<File> toDelete) {
		if (file.getName().equals(".jazzignore")) { //$NON-NLS-1$
			toDelete.add(file);

		} else {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					visit(child, toDelete);
				}
			}
		}
	}
}
