package com.ibm.team.internal.filesystem.ui.wizards.sharing.files;

import com.ibm.team.filesystem.client.CopyFileAreaLockedByOtherProcess;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.ui.internal.util.PropertyChangeNotifier;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.TeamAreaSelection;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.set.WritableSet;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;

/**
 * Encapsulates the context and configuration information required to execute a
 * file sharing operation.
 * 
 */
public class FileSharingWizardInput extends PropertyChangeNotifier {

	private final IShareable fSeed;

	// sibling context information: the share in the seed's sandbox whose
	// parent matches the seed's parent, mapped to its ancestor report
	private Map<IShare, IAncestorReport> fSiblingShare;

	// files which the user has selected for sharing/connecting
	private final WritableSet fSelectedFiles = new WritableSet();
	// descriptions of the input files, keyed by shareable
	private final Map<IShareable, FileDescription> fUnsharedFiles = new HashMap<IShareable, FileDescription>();

	/**
	 * Class containing configuration information for target workspace
	 * selection.
	 */
	public static class TargetWorkspaceConfiguration {

		private String fWorkspaceName;
		private boolean fCreatingNewWorkspace;
		private boolean fCollaborate;
		private TeamAreaSelection fTeamAreaSelection;
		private ITeamRepository fRepository;

		public String getWorkspaceName() {
			return fWorkspaceName;
		}

		public void setWorkspaceName(String workspaceName) {
			this.fWorkspaceName = workspaceName;
		}

		public boolean isCreatingNewWorkspace() {
			return fCreatingNewWorkspace;
		}

		public void setCreatingNewWorkspace(boolean creatingNewWorkspace) {
			this.fCreatingNewWorkspace = creatingNewWorkspace;
		}

		public boolean isCollaborate() {
			return fCollaborate;
		}

		public void setCollaborate(boolean collaborate) {
			this.fCollaborate = collaborate;
		}

		public TeamAreaSelection getTeamAreaSelection() {
			return fTeamAreaSelection;
		}

		public void setTeamAreaSelection(TeamAreaSelection teamAreaSelection) {
			this.fTeamAreaSelection = teamAreaSelection;
		}

		public ITeamRepository getRepository() {
			return fRepository;
		}

		public void setRepository(ITeamRepository repo) {
			this.fRepository = repo;
		}
	}

	/*
	 * Holds information of files that have been passed to the sharing operation.
	 */
	private static class FileDescription {
		private boolean fIsDescendantOfShare;
		private IShareable fShareable;
		private boolean fIsSharedInSandbox;
		private boolean fContainsShare;

		public FileDescription(IShareable shareable, SubMonitor progress) throws FileSystemException {
			initialize(shareable, progress);
		}

		private void initialize(IShareable shareable, SubMonitor progress) throws FileSystemException {
			// One unit each for the descendant, tracked and contains-share checks.
			progress.setWorkRemaining(3);
			fShareable = shareable;
			if (fShareable == null) {
				// check if any of the registered sandboxes live within this
				// shareable
				Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
				ILocation fileLocation = shareable.getFullPath();
				if (fileLocation != null) {
					for (ISandbox sandbox : sandboxes) {
						ILocation sandboxRoot = sandbox.getRoot();
						if (sandboxRoot != null
								&& fileLocation.isPrefixOf(sandboxRoot)) {
							throw new FileSystemException(
									NLS.bind(
											Messages.FileSharingWizardInput_SandboxChildOfFileErrorMsg,
											sandboxRoot.toString(),
											fileLocation.getName()));
						}
					}
				}
			} else if (fShareable.getLocalPath().isEmpty()) {
				ILocation shareableLocation = fShareable.getFullPath();
				throw new FileSystemException(
						NLS.bind(
								Messages.FileSharingWizardInput_SandboxChildOfFileErrorMsg,
								shareableLocation.toString(),
								shareableLocation.getName()));
			} else {
				fIsDescendantOfShare = isDescendantOfShare(fShareable, progress.newChild(1));
				fIsSharedInSandbox = isSharedInSandbox(fShareable, progress.newChild(1));
				// containsShare is only computed for files that are neither within a share nor
				// tracked. Otherwise fContainsShare stays false, which makes the three states
				// mutually exclusive for the page and file lists.
				if (!fIsDescendantOfShare && !fIsSharedInSandbox) {
					fContainsShare = containsShare(fShareable,
							progress.newChild(1));
				}
			}
		}

		private boolean isSharedInSandbox(IShareable shareable, IProgressMonitor monitor)
				throws FileSystemException {
			if (shareable != null) {
				// A file counts as tracked in its sandbox when it has a remote counterpart.
				if (shareable.getRemote(monitor) != null) {
					return true;
				}
			}
			return false;
		}

		private boolean isDescendantOfShare(IShareable shareable,
				IProgressMonitor monitor) throws FileSystemException {
			if (shareable != null) {
				// A file lies within a share when it resolves to one.
				if (shareable.getShare(monitor) != null) {
					return true;
				}
			}
			return false;
		}

		private boolean containsShare(IShareable shareable, SubMonitor progress) throws FileSystemException {
			if (shareable != null) {
				for (IShare share : shareable.getSandbox().allShares(progress)) {
					// True when this file's local path is a prefix of any share path in the same
					// sandbox.
					if (shareable.getLocalPath().isPrefixOf(share.getPath())) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Constructor
	 * 
	 * @param shareablesToShare
	 *            the set of {@link IShareable}s to share
	 */
	public FileSharingWizardInput(final Set<IShareable> shareablesToShare) throws InvocationTargetException
	{

		// Descriptions must exist before the seed is chosen, because isDescendantOfShare only
		// reads fUnsharedFiles and reports false for any file without a description.
		buildFileDescriptions(shareablesToShare);
		IShareable tempSeed = null;
		// Every input file starts out selected. The seed is the first file, in the set's iteration
		// order, that does not lie within a share.
		for (IShareable shareable : shareablesToShare) {
			fSelectedFiles.add(shareable);
			if (tempSeed == null) {
				if (!isDescendantOfShare(shareable)) {
					tempSeed = shareable;
				}
			}
		}

		// If every file lies within a share, the first file is used. The input set must be
		// non-empty, or next() throws NoSuchElementException.
		if (tempSeed == null) {
			fSeed = shareablesToShare.iterator().next();
		} else {
			fSeed = tempSeed;
		}
		// Runs last because it reads fSeed, which must already be assigned.
		calculateSiblingShare();
	}

	/**
	 * Builds the file descriptions under a progress dialog, reporting failures
	 * in an error dialog.
	 * 
	 * @param shareables
	 *            the shareables to describe
	 * @throws InvocationTargetException
	 */
	public void buildFileDescriptions(final Set<IShareable> shareables) throws InvocationTargetException {
		try {
			// Runs forked and cancelable. A cancel surfacing as InterruptedException becomes the
			// unchecked OperationCanceledException.
			PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						buildFileDescriptions(shareables, monitor);
					} catch (FileSystemException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// getMessage returns null for anything other than a locked copy file area. In either
			// case the cause is still shown and the exception is rethrown to the caller.
			Throwable cause = e.getCause();
			String message = getMessage(cause);
			ErrorDialog.openError(null, null, message, StatusUtil.newStatus(
							this, cause.getMessage(), cause));
			throw e;
		} catch (InterruptedException e) {
			throw new OperationCanceledException();
		}
	}

	private void calculateSiblingShare() {
		try {
			PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						SubMonitor progress = SubMonitor
								.convert(monitor, 100);
						if (fSeed != null) {
							ISandbox sandbox = fSeed.getSandbox();
							IShare[] allShares = null;
							allShares = sandbox.allShares(progress.newChild(25));
							if (allShares != null && allShares.length > 0) {
								for (int i = 0; i < allShares.length; i++) {
									// Assumes the seed is a Shareable. A share matches when its
									// parent path equals the seed's parent, or both parents are
									// null.
									IShareable seedParentShareable = ((Shareable) fSeed).getParent();
									IRelativeLocation shareParent = allShares[i]
											.getPath().getParent();
									if ((seedParentShareable == null && shareParent == null)
											|| (seedParentShareable != null
													&& shareParent != null && seedParentShareable
													.getFullPath().equals(
															shareParent.toPath()))) {
										IShare share = allShares[i];
										// Stays null when the repository is not found, the context
										// is not a workspace, there is no connection, or the
										// lookup fails.
										IAncestorReport ancestors = null;
										ISharingDescriptor desc = share
												.getSharingDescriptor();
										ITeamRepository repo = RepositoryUtils
												.getTeamRepositoryById(desc
														.getRepositoryId());
										if (repo != null) {
											IContextHandle contextHandle = desc
													.getConnectionHandle();
											if (contextHandle instanceof IWorkspaceHandle) {
												IWorkspaceManager wsMan = SCMPlatform
														.getWorkspaceManager(repo);
												try {
													IWorkspaceConnection connection = wsMan
															.getWorkspaceConnection(
																	(IWorkspaceHandle) contextHandle,
																	progress.newChild(25));
													if (connection != null) {
														IVersionableHandle handle = share
																.getShareable()
																.getVersionable(
																		progress.newChild(25));
														ancestors = (IAncestorReport) connection
																.configuration(
																		desc.getComponent())
																.locateAncestors(
																		Collections
																				.singletonList(handle),
																		progress.newChild(25))
																.get(0);
													}
												} catch (Exception e) {
													// Lookup failures are only logged, so the sibling is
													// still recorded, just without ancestors.
													StatusUtil.log(this, e);
												}
											}
										}
										// Only the first matching share is recorded. If none
										// matches, fSiblingShare stays null.
										fSiblingShare = new HashMap<IShare, IAncestorReport>(1);
										fSiblingShare.put(share, ancestors);
										break;
									}
								}
							}
						}
					} catch (FileSystemException e1) {
						throw new InvocationTargetException(e1);
					}
				}

			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			String message = getMessage(cause);
			// Unlike buildFileDescriptions, the error is shown but not rethrown, so construction
			// still completes.
			ErrorDialog.openError(null, null, message, StatusUtil.newStatus(
							this, cause.getMessage(), cause));
		} catch (InterruptedException e) {
			throw new OperationCanceledException();
		}
	}

	/**
	 * Gets a UI message based on the type of exception thrown
	 * 
	 * @param sharingError
	 *            the exception thrown
	 */
	private String getMessage(Throwable sharingError) {
		if (sharingError instanceof CopyFileAreaLockedByOtherProcess) {
			return Messages.FileSharingWizardInput_SandboxInUseErrorMsg;
		}
		return null;
	}

	/**
	 * Calculates the Wizard input as based on the selected files.
	 * 
	 * @param seedShareables
	 *            set of input shareables to describe
	 * @param monitor
	 *            progress monitor to use for the operation
	 * @throws FileSystemException
	 */
	protected void buildFileDescriptions(Set<IShareable> seedShareables, IProgressMonitor monitor)
			throws FileSystemException {
		// Each shareable gets 3 units, one per check in FileDescription, so 4 shareables give 12
		// units.
		SubMonitor progress = SubMonitor.convert(monitor, seedShareables.size()*3);
		

		for (IShareable shareable : seedShareables) {

			// if the file is unshared, calculate its information
			if(isUnshared(shareable)) {
				FileDescription desc = new FileDescription(shareable, progress.newChild(3));
				fUnsharedFiles.put(shareable, desc);
			} else {
				// Keeps the total consistent when no description is built.
				progress.worked(3);
			}
		}
	}

	/**
	 * @return the fSeed
	 */
	public IShareable getSeed() {
		return fSeed;
	}

	/**
	 * @return the fSiblingShare
	 */
	public Map<IShare, IAncestorReport> getSiblingShare() {
		return fSiblingShare;
	}

	/**
	 * @return A {@link WritableSet} of files the user has selected either for
	 *         sharing or adding to an existing share
	 */
	public WritableSet getSelectedFiles() {
		return fSelectedFiles;
	}

	/**
	 * @return A collection of all described files; if {@link #fSeed} is a
	 *         descendant of a share, only those files which are also
	 *         descendants of a share
	 */
	public Collection<IShareable> getUnsharedFiles() {
		// When the seed lies within a share, only described files that also lie within a share are
		// returned.
		boolean descendantOfShare = isDescendantOfShare(getSeed());
		Collection<IShareable> result = new HashSet<IShareable>();
		for (FileDescription desc : fUnsharedFiles.values()) {
			if (descendantOfShare && !desc.fIsDescendantOfShare) {
				continue;
			}
			result.add(desc.fShareable);
		}

		return result;
	}

	private boolean isUnshared(IShareable shareable) {
		// all files are currently treated as unshared
		return true;
	}

	/**
	 * Gets the files to connect.
	 * 
	 * @return The currently selected {@link IShareable}s that either lie
	 *         within a share or contain a share
	 */
	public Collection<IShareable> getFilesToConnect() {

		List<IShareable> result = new ArrayList<IShareable>();
		Iterator iterator = fSelectedFiles.iterator();
		while (iterator.hasNext()) {
			IShareable shareable = (IShareable) iterator.next();
			// A selected file without a description reports false for both checks and so is never
			// listed here.
			if (isDescendantOfShare(shareable) || containsShare(shareable)) {
				result.add(shareable);
			}
		}
		return result;
	}

	/**
	 * Gets the set of newly share files according to the selections made by the
	 * user.
	 * 
	 * @return The currently selected files that are untracked in their
	 *         underlying sandbox, do not lie within a share and contain no share
	 */
	public List<IShareable> getFilesToShare() {
		List<IShareable> result = new ArrayList<IShareable>();
		Iterator iterator = fSelectedFiles.iterator();
		while (iterator.hasNext()) {
			IShareable shareable = (IShareable) iterator.next();
			// A file without a description passes all three checks and is listed as a file to
			// share.
			if (!isSharedInSandbox(shareable)
					&& !isDescendantOfShare(shareable) && !containsShare(shareable)) {
				result.add(shareable);
			}
		}
		return result;
	}

	public boolean isAutoconnect() {
		// True when the seed is in any of the three shared states.
		return isSharedInSandbox(getSeed()) || isDescendantOfShare(getSeed()) || containsShare(getSeed());
	}

	private boolean isDescendantOfShare(IShareable shareable) {
		FileDescription fileDescription = fUnsharedFiles.get(shareable);
		if (fileDescription != null) {
			return fileDescription.fIsDescendantOfShare;
		} else {
			return false;
		}

	}

	/*
	 * Determines if the given shareable is already tracked within its underlying
	 * sandbox.
	 */
	public boolean isSharedInSandbox(IShareable shareable) {
		FileDescription fileDescription = fUnsharedFiles.get(shareable);
		if (fileDescription != null) {
			return fileDescription.fIsSharedInSandbox;
		} else {
			return false;
		}
	}

	public boolean containsShare(IShareable shareable) {
		FileDescription fileDescription = fUnsharedFiles.get(shareable);
		if (fileDescription != null) {
			return fileDescription.fContainsShare;
		} else {
			return false;
		}
	}

	/**
	 * @return true if more than one unshared file is available
	 */
	public boolean hasMultipleCandidates() {
		// Counts the filtered collection, so files filtered out because the seed lies within a
		// share are not counted.
		if (getUnsharedFiles().size() > 1) {
			return true;
		}
		return false;
	}
}
