/*
 * Shares local files into a repository workspace through a JFace wizard and then does the share in
 * a background job. addPages builds one of two page sets depending on whether the input is in
 * autoconnect mode, and getPageOrder decides at runtime which of those pages are shown. On finish,
 * performFinish gathers the page choices into a TargetWorkspaceConfiguration, and performShare
 * enqueues a RepositoryOperation. That operation checks that the Eclipse workspace does not sit
 * inside a sandbox, creates or reuses a repository workspace and component, and runs the share.
 * Its handler asks the user on the UI thread about multi-sandbox conflicts and symbolic link
 * warnings.
 */
package com.ibm.team.internal.filesystem.ui.wizards.sharing.files;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxShare;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.ui.internal.util.StatusDialog;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.SymbolicLinkDetailsDialog;
import com.ibm.team.internal.filesystem.ui.util.WarnShareUser;
import com.ibm.team.internal.filesystem.ui.wizards.TeamAreaSelectionPage;
import com.ibm.team.internal.filesystem.ui.wizards.TeamPlaceSelectionPage;
import com.ibm.team.internal.filesystem.ui.wizards.sharing.SharingWizardInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.wizards.ChainedWizard;
import com.ibm.team.scm.client.IFlowNodeConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The file sharing wizard.  Lets the user select files to be shared.
 * 
 */
public class FileSharingWizard extends ChainedWizard {

    private TeamPlaceSelectionPage fTeamPlaceSelectionPage;
    private TeamAreaSelectionPage fTeamAreaSelectionPage;
    private SelectFilesToSharePage fFileSelectionPage;
    private ConfigureIgnoresForShareFilesPage fConfigureIgnoresPage;
    private FileSharingWizardInput fInput;
    private FilesAlreadySharedPage fAlreadySharedPage;

    
    /**
     * Keeps the shared input object; the pages get the same instance, and performFinish later
     * reads the file list from it.
     */
    public FileSharingWizard(FileSharingWizardInput input) {
        super();
        fInput = input;
    }      

    /**
     * Which fields get set depends on the autoconnect flag: autoconnect sets fAlreadySharedPage,
     * otherwise the team place and team area pages are set. The file selection page is created in
     * both cases.
     */
    @Override
    public void addPages() {
        ImageDescriptor bannerImg = ImagePool.WIZ_SHARING;

        setWindowTitle(Messages.FileSharingWizard_WindowTitle);
        
        if (fInput.isAutoconnect()) {
            fAlreadySharedPage = new FilesAlreadySharedPage("AlreadySharedPage", fInput, bannerImg); //$NON-NLS-1$
            addPage(fAlreadySharedPage);
        } else {
            fTeamPlaceSelectionPage = new TeamPlaceSelectionPage("TeamPlacePage", //$NON-NLS-1$
                    Messages.FileSharingWizard_SelectFolderPageTitle, bannerImg, true, "com.ibm.team.filesystem.ide.ui.page_teamplaceselection_filesharing", fInput.getSiblingShare()); //$NON-NLS-1$
            fTeamPlaceSelectionPage.setDescription(Messages.FileSharingWizard_SelectComponentPageDescription);
            addPage(fTeamPlaceSelectionPage);
            // The team area page is built from the team place page so that it can read the user's
            // choices on that page.
            fTeamAreaSelectionPage = new TeamAreaSelectionPage(fTeamPlaceSelectionPage);
            addPage(fTeamAreaSelectionPage);
        }
        fFileSelectionPage = new SelectFilesToSharePage("UnsharedFilesPage", Messages.FileSharingWizard_SelectFilesPageTitle, bannerImg, fInput); //$NON-NLS-1$
        addPage(fFileSelectionPage);
    }

    /**
     * Recomputes the visible page sequence from current state, using the same autoconnect branch
     * as addPages so that only pages that were created are returned. The file selection page
     * appears only when the input has multiple candidates.
     */
    public List<IWizardPage> getPageOrder() {
        ArrayList<IWizardPage> result = NewCollection.<IWizardPage>arrayList();
        if (fInput.isAutoconnect()) {
            result.add(fAlreadySharedPage);
            if (fInput.hasMultipleCandidates()) {
                result.add(fFileSelectionPage);
            }
        } else {
        result.add(fTeamPlaceSelectionPage);
            // The team area page is needed only when a new workspace is being created; setRepo is
            // called just before adding it, so it reads the repository currently chosen on the
            // place page.
            if (fTeamPlaceSelectionPage.creatingNewWorkspace()) {
                fTeamAreaSelectionPage.setRepo(fTeamPlaceSelectionPage);
                result.add(fTeamAreaSelectionPage);
            }
            if (fInput.hasMultipleCandidates()) {
                result.add(fFileSelectionPage);
            }
        }
        return result;
    }
    
    /**
     * @see org.eclipse.jface.wizard.Wizard#performCancel()
     */
    @Override
    public boolean performCancel() {
        // The finally block cancels the ignores page even when super.performCancel throws; the
        // return value still comes from super.
        try {
            return super.performCancel();
        } finally {
            if (fConfigureIgnoresPage != null) {
                fConfigureIgnoresPage.performCancel();
            }
        }
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    @Override
    public boolean performFinish() {
        SharingWizardInput.TargetWorkspaceConfiguration twc;
        // With no files to share the configuration stays null, which makes the job skip both the
        // sandbox check and all workspace setup.
        if (fInput.getFilesToShare().isEmpty())
            twc = null;
        else {
            twc = new SharingWizardInput.TargetWorkspaceConfiguration();
            twc.setWorkspaceName(fTeamPlaceSelectionPage.getWorkspaceName());
            twc.setCreatingNewWorkspace(fTeamPlaceSelectionPage.creatingNewWorkspace());
            twc.setCollaborate(!fTeamAreaSelectionPage.dontCollaborate());
            // Three cases: a new workspace with collaboration uses the team area page's selection;
            // a new workspace without collaboration gets null; an existing workspace uses the
            // place page's team selection.
            twc.setTeamAreaSelection(twc.isCreatingNewWorkspace() ? (twc.isCollaborate() ? fTeamAreaSelectionPage.getTeamAreaSelection() : null)
                    : fTeamPlaceSelectionPage.getTeamSelection());
            twc.setRepository(fTeamPlaceSelectionPage.getRepository());
        }
        performShare(twc);
        // Returns true right away because the share runs later in a job; failures there are
        // reported by the job, not by keeping the wizard open.
        return true;
    }  
    
    /**
     * The repository set holds at most one entry, the target repository, and is empty when the
     * configuration is null.
     */
    private void performShare(final SharingWizardInput.TargetWorkspaceConfiguration twc) {
        Collection<ITeamRepository> repos = new HashSet<ITeamRepository>();
        if (twc != null)
            repos.add(twc.getRepository());
        final List<IShareable> filesToShare = fInput.getFilesToShare();
        JobRunner.enqueue(Messages.FileSharingWizard_SharingFilesJobName, true, new RepositoryOperation(repos) {
            @Override
            public void repositoryRun(IProgressMonitor pm, IStatusCollector problems)
                    throws TeamRepositoryException, FileSystemException, OperationFailedException
            {
                
                // Allocates 101 units for setup; after setup, setWorkRemaining(100) rescales so
                // that the share setup takes 1 unit, the run takes 99, and the optional
                // description step takes 1.
                SubMonitor progress = SubMonitor.convert(pm, 101);
                
                if (!filesToShare.isEmpty()) {
                    ILocation workspacePath = new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation());
                    ISandbox sandbox = findSandbox(workspacePath);
                    if (sandbox != null) {
                        ILocation sandboxPath = sandbox.getRoot();
                        // Rejects an Eclipse workspace root strictly nested in a sandbox. For
                        // example, with a sandbox at /a and the workspace at /a/ws, this throws;
                        // if both are at /a, it passes.
                        if (!sandboxPath.equals(workspacePath) && sandboxPath.isPrefixOf(workspacePath)) {
                            throw new FileSystemStatusException(StatusUtil.newStatus(this, NLS.bind(Messages.FileSharingWizard_WorkspaceInSandboxErrorMsg, workspacePath.toOSString(), sandboxPath.toOSString())));
                        }
                    }
                }
                
                // Nothing is set up or shared when there were no files to share.
                if (twc == null)
                    return;

                // initialize the workspace
                progress.setTaskName(Messages.FileSharingWizard_InitializeRepoWorkspaceJobName);
                IWorkspaceConnection workspace;
                WorkspaceComponentWrapper componentWrapper = null;  // stop compiler complaining
                IFolderHandle parentFolder = null;  // stop compiler complaining
                String[] path = null; // stop compiler complaining
                // Three ways to obtain the target: a new workspace collaborating with a stream, a
                // new workspace with its own new component, or an existing workspace component.
                if (twc.isCreatingNewWorkspace()) {
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(twc.getRepository());
                    // The new workspace is owned by the logged-in contributor and gets an empty
                    // description.
                    workspace = wm.createWorkspace(twc.getRepository().loggedInContributor(), twc.getWorkspaceName(), "", progress.newChild(10)); //$NON-NLS-1$
                    if (twc.isCollaborate()) {
                        WorkspaceComponentWrapper componentInStream = twc.getTeamAreaSelection().getComponent();
                        // Uses the component cached on the selection when it is present; otherwise
                        // it fetches the component from the repository.
                        if (componentInStream == null)
                            componentInStream = twc.getTeamAreaSelection().getComponent(twc.getRepository(), progress.newChild(5));
                        IWorkspaceConnection streamConnection = ConnectionUtil.getConnection(twc.getRepository(), twc.getTeamAreaSelection().getPlace().getWorkspace(), progress.newChild(5));

                        List components = streamConnection.getComponents();
                        List<IFlowNodeConnection.IComponentAdditionOp> addComponents = new ArrayList<IFlowNodeConnection.IComponentAdditionOp>();
                        // Builds one addition op for every component of the stream and applies
                        // them in one batch, so the new workspace mirrors the stream before the
                        // collaboration with it is added.
                        for (Iterator iterator = components.iterator(); iterator.hasNext();) {
                            IComponentHandle next = (IComponentHandle)iterator.next();
                            addComponents.add(workspace.componentOpFactory().addComponent(next, streamConnection, false));
                        }
                        workspace.applyComponentOperations(addComponents, progress.newChild(5));
                        FlowTableUtil.addCollaboration(workspace, streamConnection, progress.newChild(5));
                       
                        // Wraps the chosen component against the new workspace rather than the
                        // stream, so the share targets the workspace copy.
                        componentWrapper = WorkspaceComponentWrapper.newWrapper(workspace, componentInStream.getComponent());
                        parentFolder = twc.getTeamAreaSelection().getParentFolder();
                        path = twc.getTeamAreaSelection().getPath();
                    } else {
                        // Creates a component named after the workspace and adds it. Its root
                        // folder with an empty path means the files are shared at the component
                        // root.
                        IComponent newComponent = wm.createComponent(twc.getWorkspaceName(), twc.getRepository().loggedInContributor(), progress.newChild(5));
                        ArrayList<IFlowNodeConnection.IComponentOp> addOps = new ArrayList<IFlowNodeConnection.IComponentOp>();
                        addOps.add(workspace.componentOpFactory().addComponent(newComponent, false));
                        workspace.applyComponentOperations(addOps, progress.newChild(5));
                        componentWrapper = WorkspaceComponentWrapper.newWrapper(workspace, newComponent);
                        parentFolder = newComponent.getRootFolder();
                        path = new String[0];
                    }
                } else {
                    // For an existing workspace, the component, parent folder and path all come
                    // from the place page's team selection.
                    componentWrapper = twc.getTeamAreaSelection().getComponent();
                    if (componentWrapper == null)
                        componentWrapper = twc.getTeamAreaSelection().getComponent(twc.getRepository(), progress.newChild(15));
                    parentFolder = twc.getTeamAreaSelection().getParentFolder();
                    path = twc.getTeamAreaSelection().getPath();
                }
                progress.setWorkRemaining(100);

                // Reassigns the workspace from the wrapper so that all three branches converge; in
                // the existing-workspace branch this is its first assignment.
                workspace = componentWrapper.getWorkspaceConnection();
                final IComponent component = componentWrapper.getComponent();
                // Makes the target workspace the active one before the share starts.
                FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(workspace.getResolvedWorkspace());
                
                LocalWorkspaceChangesView.requestShowPendingView();


                // now perform the share
                List<ILocation> pathsToShare = new ArrayList<ILocation>(filesToShare.size());
                // nestedFiles starts empty, and nothing adds to it before this loop, so each
                // shareable's full path is placed in pathsToShare.
                Set<IShareable> nestedFiles = new HashSet<IShareable>();
                for (IShareable shareable: filesToShare) {
                    if (!nestedFiles.contains(shareable)) {
                        ILocation fileLocation = shareable.getFullPath();
                        pathsToShare.add(fileLocation);
                    }
                }

                // The handler is passed to the share operation, which calls these overrides when
                // shares span several sandboxes or when symbolic links need a warning.
                WarnShareUser handler = new WarnShareUser(null, Messages.FileSharingWizard_ShareFilesHandlerTitle) {
                    public int multipleSandboxesForConfigurations(Collection<? extends IMultipleSandboxShare> sandboxTargets) {
                        // Uses a one-element array because the Runnable cannot assign a local
                        // variable. The default is CANCEL, so closing the dialog by any means
                        // other than OK cancels the share.
                        final int[] result = new int[] {IDialogConstants.CANCEL_ID};
                        final Collection<? extends IMultipleSandboxShare> shares = sandboxTargets;
                        // syncExec blocks the job thread until the user answers, so the returned
                        // value reflects the dialog result.
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                IStatus status = createStatus(shares);
                                StatusDialog dialog = new StatusDialog(null, Messages.FileSharingWizard_MultiSandboxShareDialogTitle,
                                        NLS.bind(Messages.FileSharingWizard_MultiSandboxShareDialogDescription, component.getName()),
                                        null, status, IStatus.ERROR|IStatus.WARNING|IStatus.INFO);
                                if (dialog.open() == IDialogConstants.OK_ID)
                                    result[0] = IDialogConstants.OK_ID;
                            }
                        });
                        return result[0];
                    }

                    // A single status is returned as is; two or more are wrapped in a parent
                    // status with a summary message.
                    IStatus createStatus(Collection<? extends IMultipleSandboxShare> sandboxTargets) {
                        List<IStatus> info = new ArrayList<IStatus>();
                        for (IMultipleSandboxShare share: sandboxTargets)
                            accumulateStatus(share, info);
                        if (info.size() == 1)
                            return info.get(0);
                        return StatusUtil.newStatus(this, Messages.FileSharingWizard_MultiFilesSharingToMultiSandboxesErrorMsg,
                                info);
                    }

                    // Adds one status per shareable for every sandbox other than its own. For
                    // example, a file in sandbox A with targets {A, B, C} yields two statuses, one
                    // naming B and one naming C.
                    private void accumulateStatus(IMultipleSandboxShare share, List<IStatus> info) {
                        Collection<ISandbox> sandboxes = share.getSandboxes();
                        Collection<IShareable> shareables = share.getShareables();
                        String componentName = component.getName();
                        for (IShareable shareable : shareables) {
                            Collection<ISandbox> otherSandboxes = getOtherSandboxes(shareable, sandboxes);
                            for (ISandbox other : otherSandboxes) {
                                info.add(
                                        StatusUtil.newStatus(this, NLS.bind(Messages.FileSharingWizard_MultipleSandboxSharesErrorMsg,
                                                new Object[] { shareable.getFullPath().toOSString(), componentName, other.getRoot().toOSString() })));
                            }
                        }
                    }

                    // A sandbox is excluded when it equals the shareable's own sandbox; all the
                    // others are kept in their original order.
                    private Collection<ISandbox> getOtherSandboxes(IShareable shareable, Collection<ISandbox> sandboxes) {
                        Collection<ISandbox> result = new ArrayList<ISandbox>(sandboxes.size());
                        for (ISandbox sandbox : sandboxes) {
                            if (!sandbox.equals(shareable.getSandbox()))
                                result.add(sandbox);
                        }
                        return result;
                    }

                    @Override
                    public void linkWarnings(boolean anyBrokenLinks,
                            boolean anyNonInteroperableLinks, final IShareable[] shareables,
                            final String[] targets, final Boolean[] directoryLinks,
                            final Boolean[] broken, final Boolean[] nonInteroperable) {
                        // Without a running workbench there is no UI to show, so the warnings are
                        // dropped.
                        if (!PlatformUI.isWorkbenchRunning())
                            return;

                        DialogUtil.pauseIfNeededBeforeShowingDialog();

                        // preference values: 0 = always warn, 1 = warn on broken links only, 2 = never warn
                        final IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
                        // With the preference set to 1, only broken links prompt; with 0,
                        // non-interoperable links prompt too. For example, a value of 1 with only
                        // non-interoperable links shows no dialog.
                        final boolean promptForBroken = store
                        .getInt("checkinLinkWarnings") == 0 //$NON-NLS-1$
                        ||
                        store
                        .getInt("checkinLinkWarnings") == 1; //$NON-NLS-1$
                        final boolean promptForNonInteroperable = store
                        .getInt("checkinLinkWarnings") == 0; //$NON-NLS-1$
                        if ((anyBrokenLinks && promptForBroken) || (anyNonInteroperableLinks && promptForNonInteroperable)) {
                            Display.getDefault().syncExec(new Runnable() {
                                public void run() {
                                    SymbolicLinkDetailsDialog dialog = new SymbolicLinkDetailsDialog(null, promptForNonInteroperable, shareables, targets, directoryLinks, broken, nonInteroperable);
                                    dialog.open();
                                    // If the user opts out in the dialog, the preference is set to
                                    // 2, which turns off both prompt flags on later shares.
                                    if (!dialog.shouldPromptAgain()) {
                                        store.setValue("checkinLinkWarnings", 2); //$NON-NLS-1$
                                    }
                                }
                            });
                        }
                    }
                };
                // The share is configured with 1 unit and executed with the remaining 99 units.
                IShareOperation shareOp = IOperationFactory.instance.getShareOperation(handler);
                shareOp.share(workspace, null, component, parentFolder, path, pathsToShare, true, progress.newChild(1));
                shareOp.run(progress.newChild(99));

                // Rebuilds file descriptions for the nested files only when the set is non-empty.
                if (nestedFiles.size() > 0) {
                    fInput.buildFileDescriptions(new HashSet<IShareable>(nestedFiles), progress.newChild(1));
                }
            }

            // Walks up the parent chain from the given location and returns the first sandbox that
            // already exists, or null once the location becomes empty.
            private ISandbox findSandbox(ILocation location) {
                if (location.isEmpty())
                    return null;
                ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(location, false);
                if (sandbox.isExistingSandbox())
                    return sandbox;
                return findSandbox(location.getParent());
            }
        });
    }
}
