/*
 * Shows or clears an information bar on the local workspace changes view, depending on whether any
 * workspace sync context points at a repository that is neither logged in nor registered with the
 * repository service. updateBar asks getInaccessibleWorkspaces for that set and installs a
 * listener on the bar. When the login link is clicked, the listener recomputes the set and
 * collects the distinct repositories behind it. It logs in directly when there is exactly one, and
 * otherwise through the checkbox dialog built by createDialog. Each successful login also
 * registers the repository with the repository service, so it stops counting as inaccessible.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.widgets.InformationBar;
import com.ibm.team.process.internal.rcp.ui.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.dialogs.SelectionDialog;

public class InaccessibleWorkspaceInformationBarUtil {
    
    /**
     * Link reference bound into the bar message; clicked compares the incoming ref against it to
     * start the login flow.
     */
    static final String LOGIN_ACTION = "login"; //$NON-NLS-1$
    
    /**
     * Second link reference bound into the bar message next to the login one.
     */
    static final String CHANGE_TARGET_ACTION = "target"; //$NON-NLS-1$

    /**
     * Rebuilds the bar from scratch on each call: it clears the message when nothing is
     * inaccessible, and otherwise replaces it with a new message and listener.
     */
    static void updateBar(final LocalWorkspaceChangesView view) {
        
        Collection<IWorkspaceSyncContext> workspaces = getInaccessibleWorkspaces();
        
        // Clearing here removes a bar left over from an earlier call once every repository has
        // become reachable.
        if (workspaces.size() == 0) {
            view.clearInformationMessage();
            return;
        }
        
        InformationBar.IInformationBarListener listener = new InformationBar.IInformationBarListener() {
            
            @Override
            public void clicked(String ref) {
                // Recomputed at click time rather than captured from updateBar, so repositories
                // logged in since the bar appeared are left out.
                Collection<IWorkspaceSyncContext> workspaces = getInaccessibleWorkspaces();
                // A set so that several workspaces on the same server yield one entry; three
                // workspaces on one repository give size 1 and skip the dialog.
                Set<ITeamRepository> repositories = new HashSet<ITeamRepository>();
                final UIContext context = UIContext.createShellContext(view.getSite().getShell());
                if (ref.equals(LOGIN_ACTION)) {
                    for (IWorkspaceSyncContext workspace : workspaces) {
                        ITeamRepository repo = null;
                        // A descriptor that cannot produce its repository leaves repo null and is
                        // skipped.
                        try {
                            repo = workspace.getRemoteIncomingConnectionDescriptor().getTeamRepository();
                        } catch (TeamRepositoryException e) {
                        }
                        if (repo != null) {
                            repositories.add(repo);
                        }
                        // The outgoing side is looked at only when it differs from the incoming
                        // one; matching descriptors would add the same repository again.
                        if (!workspace.getRemoteOutgoingConnectionDescriptor().equals(workspace.getRemoteIncomingConnectionDescriptor())) {
                            repo = null;
                            try {
                                repo = workspace.getRemoteOutgoingConnectionDescriptor().getTeamRepository();
                            } catch (TeamRepositoryException e) {
                            }
                            if (repo != null) {
                                repositories.add(repo);
                            }
                        }
                    }
                    // Exactly one repository logs in with no prompt; zero or several fall through
                    // to the dialog, which then lists whatever was collected.
                    if (repositories.size() == 1) {
                        ITeamRepository repo = (ITeamRepository) repositories.toArray()[0];
                        repoLogin(context, repo);
                    } else {
                        SelectionDialog dialog = createDialog(view.getSite().getShell(), repositories.toArray());
                        // Blocking makes open return only after the dialog closes, so getResult
                        // below reads the final checked items.
                        dialog.setBlockOnOpen(true);
                        dialog.open();
                        Object[] result = dialog.getResult();

                        // getResult is null when the dialog is cancelled, so nothing is logged in
                        // then.
                        if ( result != null && result.length > 0 ) {
                            for (Object obj : result) {
                                ITeamRepository repo = (ITeamRepository) obj;
                                repoLogin(context, repo);
                            }
                        }
                    }
                }
            }

            // Logs in through RepositoryUtils and, in the runnable it passes, adds the repository
            // to the repository service, which makes isRepositoryKnown true for it afterwards.
            private void repoLogin(final UIContext context, final ITeamRepository repo)
            {
                RepositoryUtils.loggedInDo(context, repo, new Runnable() {
                    public void run() {
                        TeamPlatform.getTeamRepositoryService().addTeamRepository(repo);                                    
                    }});
            }

            @Override
            public void closed() {
            }
        };
        String message = Messages.InaccessibleWorkspaceInformationBarUtil_0;
        view.setInformationMessage(NLS.bind(message , LOGIN_ACTION, CHANGE_TARGET_ACTION), IStatus.INFO, listener);

    }

    /**
     * Walks every workspace sync context and keeps those whose incoming or outgoing repository is
     * resolvable, not logged in, and unknown to the repository service.
     */
    static Collection<IWorkspaceSyncContext> getInaccessibleWorkspaces() {
        IWorkspaceSyncContext[] componentSyncContexts = FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContexts();
        Collection<IWorkspaceSyncContext> workspaces = new ArrayList<IWorkspaceSyncContext>();
        for (IWorkspaceSyncContext syncContext : componentSyncContexts) {
            ITeamRepository repo = null;
            try {
                repo = syncContext.getRemoteIncomingConnectionDescriptor().getTeamRepository();
            } catch (TeamRepositoryException e) {
            }
            // only add repos that are neither logged in nor registered with the repository service
            if (repo != null && !repo.loggedIn() && !isRepositoryKnown(repo)) {
                workspaces.add(syncContext);
            }
            // When both sides differ and both are inaccessible, the same context is added twice;
            // the click handler removes the duplicate through its repository set.
            if (!syncContext.getRemoteOutgoingConnectionDescriptor().equals(syncContext.getRemoteIncomingConnectionDescriptor())) {
                repo = null;
                try {
                    repo = syncContext.getRemoteOutgoingConnectionDescriptor().getTeamRepository();
                } catch (TeamRepositoryException e) {
                }
                // only add repos that are neither logged in nor registered with the repository service
                if (repo != null && !repo.loggedIn() && !isRepositoryKnown(repo)) {
                    workspaces.add(syncContext);
                }
            }
        }
        return workspaces;
    }
    
    /**
     * Linear scan of the registered repositories using equals, so a repository counts as known
     * only if an equal instance is registered.
     */
    private static boolean isRepositoryKnown(ITeamRepository repo) {
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository other : repositories) {
            if (repo.equals(other)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a checkbox list of repositories labelled by RepositoryUtils.getLabel, with OK enabled
     * only while at least one entry is checked.
     */
    static SelectionDialog createDialog(Shell shell, Object input) {
            ILabelProvider labelProvider = new LabelProvider() {
                // One image per label provider, created with it and released in dispose below so
                // it is freed when the dialog's viewer drops the provider.
                private Image repositoryImage = ImagePool.LOGGEDIN_REPOSITORY.createImage();
                
                public Image getImage(Object element) {
                    return repositoryImage;
                }
                
                public String getText(Object element) {
                    ITeamRepository repo = (ITeamRepository) element;
                    return RepositoryUtils.getLabel(repo);
                }
                public void dispose() {
                    repositoryImage.dispose();
                    super.dispose();
                };
            };
            ListSelectionDialog dialog = new ListSelectionDialog(shell, input, new ArrayContentProvider(), labelProvider, Messages.InaccessibleWorkspaceInformationBarUtil_1) {
                
                // The viewer and buttons exist only after super.create, so the listeners are
                // attached here rather than in the constructor.
                public void create() {
                    super.create();
                    final CheckboxTableViewer viewer = getViewer();
                    final Button okButton = getOkButton();
                    viewer.addCheckStateListener(new ICheckStateListener() {
                        
                        public void checkStateChanged(CheckStateChangedEvent event) {
                            okButton.setEnabled(viewer.getCheckedElements().length > 0);
                        }
                    });
                    SelectionListener listener = new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            okButton.setEnabled(viewer.getCheckedElements().length > 0);
                        }
                    };
                    // Select All and Deselect All change check states in code without firing check
                    // events, so they need their own listener to keep OK in step.
                    getButton(IDialogConstants.SELECT_ALL_ID).addSelectionListener(listener);
                    getButton(IDialogConstants.DESELECT_ALL_ID).addSelectionListener(listener);
                }
            };
            return dialog;
    }
}
