/*
 * Holds the state behind a file-sharing wizard for a set of selected shareables. Under a
 * cancellable progress dialog it caches, for each shareable, whether it lies inside a share, is
 * already shared in its sandbox, or contains shares. It then picks a seed shareable and looks up
 * one share beside the seed, together with that share's ancestor report from the repository. The
 * constructor runs these steps in order: descriptions first, because seed choice reads them, then
 * the seed, then the sibling share, which reads the seed. Later queries read only the cached
 * descriptions and the observable selected-files set, so they do no sandbox or repository work.
 */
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

public class FileSharingWizardInput extends PropertyChangeNotifier {

    /**
     * Mutable holder for the target workspace choices: name, whether a new workspace is created, a
     * collaboration flag, a team area and a repository; no code in this class reads or writes it.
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
            fWorkspaceName = workspaceName;
        }

        public boolean isCreatingNewWorkspace() {
            return fCreatingNewWorkspace;
        }

        public void setCreatingNewWorkspace(boolean creatingNewWorkspace) {
            fCreatingNewWorkspace = creatingNewWorkspace;
        }

        public boolean isCollaborate() {
            return fCollaborate;
        }

        public void setCollaborate(boolean collaborate) {
            fCollaborate = collaborate;
        }

        public TeamAreaSelection getTeamAreaSelection() {
            return fTeamAreaSelection;
        }

        public void setTeamAreaSelection(TeamAreaSelection teamAreaSelection) {
            fTeamAreaSelection = teamAreaSelection;
        }

        public ITeamRepository getRepository() {
            return fRepository;
        }

        public void setRepository(ITeamRepository repo) {
            fRepository = repo;
        }
    }

    // The root for all sharing
    private final IShareable fSeed;

    // Cached file descriptions to avoid repeating expensive operations
    private final WritableSet fSelectedFiles = new WritableSet();
    /**
     * Keyed by shareable and filled by buildFileDescriptions; the isDescendantOfShare,
     * isSharedInSandbox and containsShare lookups read it and treat a missing key as false.
     */
    private final Map<IShareable, FileDescription> fUnsharedFiles = new HashMap<IShareable, FileDescription>();

    /**
     * Stays null until calculateSiblingShare finds a share whose parent matches the seed's parent;
     * it then holds exactly one entry, whose ancestor report is null when the repository or
     * workspace connection is unavailable or the lookup failed.
     */
    private Map<IShare, IAncestorReport> fSiblingShare;

    /**
     * Snapshot of three expensive checks for one shareable, computed once at construction so the
     * wizard can query them again without touching the sandbox or repository.
     */
    private static class FileDescription {
        private boolean fIsDescendantOfShare;

        private IShareable fShareable;

        private boolean fIsSharedInSandbox;

        /**
         * Only computed when the shareable is neither inside a share nor shared in the sandbox;
         * otherwise it keeps its default of false.
         */
        private boolean fContainsShare;

        public FileDescription(IShareable shareable, SubMonitor progress) throws FileSystemException {
            initialize(shareable, progress);
        }

        private void initialize(IShareable shareable, SubMonitor progress) throws FileSystemException {
            // Three units of work, one per expensive check; when the containsShare scan is
            // skipped, its unit is left unconsumed.
            progress.setWorkRemaining(3);
            fShareable = shareable;

            if (fShareable == null) {
                Collection<ISandbox> sandboxes = FileSystemCore.getSharingManager().getRegisteredSandboxes();
                ILocation fileLocation = shareable.getFullPath();
                if (fileLocation != null) {
                    ILocation sandboxRoot;

                    for (ISandbox sandbox : sandboxes) {
                        sandboxRoot = sandbox.getRoot();
                        if (sandboxRoot != null && fileLocation.isPrefixOf(sandboxRoot)) {
                            throw new FileSystemException(NLS.bind(
                                    Messages.FileSharingWizardInput_SandboxChildOfFileErrorMsg, sandboxRoot.toString(),
                                    fileLocation.getName()));
                        }
                    }
                }
            } else if (fShareable.getLocalPath().isEmpty()) {
                // A shareable with an empty local path is rejected with the sandbox-child message,
                // built from the shareable's own full path and name.
                ILocation shareableLocation = fShareable.getFullPath();
                throw new FileSystemException(NLS.bind(Messages.FileSharingWizardInput_SandboxChildOfFileErrorMsg,
                        shareableLocation.toString(), shareableLocation.getName()));

            } else {
                // These calls are expensive, so cache the results
                fIsDescendantOfShare = isDescendantOfShare(fShareable, progress.newChild(1));
                // Both this result and the descendant check above decide whether the nested-share
                // scan below is needed.
                fIsSharedInSandbox = isSharedInSandbox(fShareable, progress.newChild(1));

                // A shareable already inside a share or shared in the sandbox is not scanned for
                // nested shares, which saves a walk over every share in the sandbox.
                if (!fIsDescendantOfShare && !fIsSharedInSandbox) {
                    fContainsShare = containsShare(fShareable, progress.newChild(1));
                }

            }
        }

        private boolean isSharedInSandbox(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
            // Any non-null remote counts as shared; the monitor is passed through so the lookup
            // can report progress.
            return shareable != null && shareable.getRemote(monitor) != null;
        }

        private boolean isDescendantOfShare(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
            // A non-null owning share means the shareable lies inside an existing share.
            return shareable != null && shareable.getShare(monitor) != null;
        }

        /**
         * Walks the shares of the shareable's sandbox and returns true at the first share whose
         * path starts with this shareable's local path; for example, local path a/b is a prefix of
         * share path a/b/c. Returns false when none match or the shareable is null.
         */
        private boolean containsShare(IShareable shareable, SubMonitor progress) throws FileSystemException {
            if (shareable != null) {
                for (IShare share : shareable.getSandbox().allShares(progress)) {
                    if (shareable.getLocalPath().isPrefixOf(share.getPath())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * An error or a cancel while building descriptions aborts construction, either by the rethrown
     * InvocationTargetException or by OperationCanceledException.
     */
    public FileSharingWizardInput(Set<IShareable> shareablesToShare) throws InvocationTargetException {
        // Build file descriptions
        buildFileDescriptions(shareablesToShare);

        // Choose the seed for the input
        IShareable tempSeed = null;
        for (IShareable shareable : shareablesToShare) {
            fSelectedFiles.add(shareable);
            // The first shareable in the set's iteration order that is not inside a share becomes
            // the seed, so which one wins depends on the Set implementation, not on the caller's
            // order.
            if (tempSeed == null && !isDescendantOfShare(shareable)) {
                tempSeed = shareable;
            }
        }

        // If every shareable is inside a share, the first one from the set is used; an empty set
        // makes next() throw NoSuchElementException.
        if (tempSeed == null) {
            fSeed = shareablesToShare.iterator().next();
        } else {
            fSeed = tempSeed;
        }
        // Must run after fSeed is assigned, because the sibling lookup starts from the seed.
        calculateSiblingShare();
    }

    /**
     * Runs the monitored overload in a forked, cancellable progress run; FileSystemException is
     * wrapped so it can cross the runnable boundary.
     */
    public void buildFileDescriptions(final Set<IShareable> shareables) throws InvocationTargetException {
        try {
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
            Throwable cause = e.getCause();
            String message = getMessage(cause);
            // Before rethrowing, opens an error dialog whose message is the lock message for a
            // copy file area locked by another process, or null otherwise so the dialog uses its
            // default.
            ErrorDialog.openError(null, null, message, StatusUtil.newStatus(this, cause.getMessage(), cause));
            throw e;
        } catch (InterruptedException e) {
            // Cancellation reported by the progress service becomes an unchecked
            // OperationCanceledException.
            throw new OperationCanceledException();
        }
    }

    /**
     * Finds the first share in the seed's sandbox whose parent folder has the same OS path as the
     * seed's parent, or where neither has a parent. It records that share with the ancestors of
     * its versionable in the connected workspace's component configuration.
     */
    private void calculateSiblingShare() {

        try {
            PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        // 100 units split into four quarters: listing shares, connecting to the
                        // workspace, fetching the versionable and locating ancestors.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        if (fSeed != null) {
                            ISandbox sandbox = fSeed.getSandbox();
                            IShare[] allShares = null;
                            allShares = sandbox.allShares(progress.newChild(25));
                            if (allShares != null && allShares.length > 0) {
                                for (int i = 0; i < allShares.length; i++) {
                                    // The seed is cast to the internal Shareable type to reach
                                    // getParent; a seed of any other IShareable class throws
                                    // ClassCastException.
                                    IShareable seedParentShareable = ((Shareable) fSeed).getParent();
                                    IRelativeLocation shareParent = allShares[i].getPath().getParent();
                                    // A share matches when both it and the seed have no parent, or
                                    // when the seed parent's full path and the share parent's path
                                    // give equal OS strings.
                                    if ((seedParentShareable == null && shareParent == null)
                                            || (seedParentShareable != null && shareParent != null && seedParentShareable
                                                    .getFullPath().toOSString().equals(shareParent.toPath().toOSString()))) {

                                        IShare share = allShares[i];
                                        IAncestorReport ancestors = null;

                                        ISharingDescriptor desc = share.getSharingDescriptor();
                                        // Ancestors are only looked up when the repository is
                                        // known locally and the share's connection is a workspace
                                        // rather than another kind of context; otherwise the entry
                                        // gets a null report.
                                        ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(desc
                                                .getRepositoryId());
                                        // determine whether connected to a workspace
                                        if (repo != null) {
                                            IContextHandle contextHandle = desc.getConnectionHandle();
                                            if (contextHandle instanceof IWorkspaceHandle) {
                                                IWorkspaceHandle wsh = (IWorkspaceHandle) contextHandle;
                                                // switch interface to Team SCM to query repository
                                                IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
                                                try {
                                                    IWorkspaceConnection connection = wsMan.getWorkspaceConnection(wsh,
                                                            progress.newChild(25));
                                                    if (connection != null) {
                                                        IVersionableHandle handle = share.getShareable()
                                                                .getVersionable(progress.newChild(25));

                                                        // locateAncestors is given a one-element list, so
                                                        // element 0 is the report for this share's
                                                        // versionable.
                                                        ancestors = (IAncestorReport) connection.configuration(desc.getComponent())
                                                                .locateAncestors(Collections.singletonList(handle),
                                                                        progress.newChild(25)).get(0);
                                                    }
                                                } catch (Exception e) {
                                                    // Any failure in the repository queries is logged
                                                    // and leaves the report null, so the share is still
                                                    // recorded.
                                                    StatusUtil.log(this, e);
                                                }
                                            }
                                        }

                                        // Adapt the list to be a map
                                        fSiblingShare = new HashMap<IShare, IAncestorReport>(1);
                                        fSiblingShare.put(share, ancestors);

                                        // Only the first matching share is kept.
                                        break;

                                    }

                                }
                            }
                        }
                    } catch (FileSystemException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            String message = getMessage(cause);
            // Unlike buildFileDescriptions, the error is shown but not rethrown, so construction
            // completes and fSiblingShare may stay null.
            ErrorDialog.openError(null, null, message, StatusUtil.newStatus(this, cause.getMessage(), cause));
        } catch (InterruptedException e) {
            throw new OperationCanceledException();
        }

    }

    /**
     * Returns a user-facing message only for a lock held by another process; the null result lets
     * the error dialog fall back to its default message.
     */
    private String getMessage(Throwable cause) {
        // Display the root cause to the user when the seed is locked by another process
        // all other messages are logged to error log by default.
        if (cause instanceof CopyFileAreaLockedByOtherProcess) {
            return Messages.FileSharingWizardInput_SandboxInUseErrorMsg;
        }
        return null; // show default message;
    }

    protected void buildFileDescriptions(Set<IShareable> seedShareables, IProgressMonitor monitor)
            throws FileSystemException {
        // Three units per shareable, matching the three checks in FileDescription; a shareable
        // that gets no description still consumes its three units.
        SubMonitor progress = SubMonitor.convert(monitor, seedShareables.size() * 3);
        for (IShareable shareable : seedShareables) {
            if (isUnshared(shareable)) {
                final FileDescription desc = new FileDescription(shareable, progress.newChild(3));
                fUnsharedFiles.put(shareable, desc);
            } else {
                progress.worked(3);
            }
        }
    }

    public IShareable getSeed() {
        return fSeed;
    }

    public Map<IShare, IAncestorReport> getSiblingShare() {
        return fSiblingShare;
    }

    /**
     * The set is observable, so UI bindings see its changes, and getFilesToConnect and
     * getFilesToShare read its current contents on each call.
     */
    public WritableSet getSelectedFiles() {
        return fSelectedFiles;
    }

    public Collection<IShareable> getUnsharedFiles() {
        // Reads the seed's cached flag, which is false when the seed has no description.
        boolean descendantOfShare = isDescendantOfShare(getSeed());
        Collection<IShareable> result = new HashSet<IShareable>();
        for (FileDescription desc : fUnsharedFiles.values()) {
            // When the seed lies inside a share, only described files that are also inside a share
            // are returned; otherwise every described file is returned.
            if (descendantOfShare && !desc.fIsDescendantOfShare) {
                continue; // Skip the files that will not be connected
            }
            result.add(desc.fShareable);
        }
        return result;
    }

    private boolean isUnshared(IShareable shareable) {
        // TODO: Need to check for directories that do not contain shares
        return true;
    }

    /**
     * Returns the selected files that will join an existing share, meaning those inside a share or
     * containing one, in the selected set's iteration order.
     */
    public Collection<IShareable> getFilesToConnect() {
        List<IShareable> result = new ArrayList<IShareable>();
        Iterator iterator = fSelectedFiles.iterator();
        while (iterator.hasNext()) {
            IShareable shareable = (IShareable) iterator.next();
            if (isDescendantOfShare(shareable) || containsShare(shareable)) {
                result.add(shareable);
            }
        }
        return result;
    }

    /**
     * Keeps only selected files that are not shared in the sandbox, not inside a share and contain
     * no share, so no file is listed by both this method and getFilesToConnect.
     */
    public List<IShareable> getFilesToShare() {
        List<IShareable> result = new ArrayList<IShareable>();
        Iterator iterator = fSelectedFiles.iterator();
        while (iterator.hasNext()) {
            IShareable shareable = (IShareable) iterator.next();
            if (isSharedInSandbox(shareable)) {
                // Already shared in sandbox, so no need to share it
                continue;
            }
            if (isDescendantOfShare(shareable) || containsShare(shareable)) {
                // Already part of a share, so no need to share it explicitly
                continue;
            }
            result.add(shareable);
        }
        return result;
    }

    public boolean isAutoconnect() {
        // Autoconnect applies when the seed meets any of the three cached conditions; for example,
        // a seed folder that holds a nested share gives true through containsShare.
        return isSharedInSandbox(getSeed()) || isDescendantOfShare(getSeed()) || containsShare(getSeed());
    }

    private boolean isDescendantOfShare(IShareable shareable) {
        // The lookup uses IShareable's equals and hashCode, as HashMap does, so an equal but
        // distinct object finds the same description.
        FileDescription fileDescription = fUnsharedFiles.get(shareable);
        if (fileDescription != null) {
            return fileDescription.fIsDescendantOfShare;
        }
        // Elements without a cached description are reported as false
        return false;
    }

    public boolean isSharedInSandbox(IShareable shareable) {
        FileDescription fileDescription = fUnsharedFiles.get(shareable);
        if (fileDescription != null) {
            return fileDescription.fIsSharedInSandbox;
        }
        // Elements without a cached description are reported as false
        return false;
    }

    public boolean containsShare(IShareable shareable) {
        FileDescription fileDescription = fUnsharedFiles.get(shareable);
        if (fileDescription != null) {
            return fileDescription.fContainsShare;
        }

        // Elements without a cached description are reported as false
        return false;
    }

    /**
     * True only when more than one file remains after getUnsharedFiles filters by the seed's
     * position.
     */
    public boolean hasMultipleCandidates() {
        if (getUnsharedFiles().size() > 1) {
            return true;
        }
        return false;
    }
}
