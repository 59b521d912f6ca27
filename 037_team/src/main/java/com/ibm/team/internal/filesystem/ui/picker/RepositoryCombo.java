/*
 * Shows the team repositories known to this client in a combo, next to a Login button and a menu
 * entry that opens a wizard for a new repository connection. Each change of selection recomputes
 * the validation status and the Login button's state, and moves a "state" listener to the newly
 * selected repository. State events from that repository are passed to the UI thread, where they
 * recompute the status again. The first selection is the seed repository if it is registered,
 * otherwise the one stored in the preferences, otherwise the first registered one. When the combo
 * is disposed, the selected URI is saved back to the preferences and the listener is removed.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.process.rcp.ui.RepositoryCreationPage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.IActionExt;
import com.ibm.team.repository.rcp.ui.internal.menus.PushAction;
import com.ibm.team.repository.rcp.ui.internal.menus.SingleEntryMenu;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.ToolkitUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComboWithActions;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.IRunnableWithResult;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;

import java.util.List;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Manages a combo that shows the repositories known to this client, together
 * with a Login button and a menu entry for creating a new repository connection.
 */
public class RepositoryCombo {
    
    /**
     * Bit flag tested in updateStatus: when it is set, a selected repository that is not logged in
     * gives a non-OK validation status. The three shorter constructors always pass it.
     */
    public static final int FLAG_LOGIN_REQUIRED = 1;
    
    /**
     * Holds the current IStatus that callers observe through getValidationStatus: an error when
     * nothing is selected, a login-required status when the flag applies, and OK_STATUS otherwise.
     */
    private WritableValue validationStatus = new WritableValue();
    private ComboWithActions<ITeamRepository, Object> repo;
    private IOperationRunner background;
    private IOperationRunner foreground;
    private static final String LAST_REPOSITORY = "lastRepository"; //$NON-NLS-1$
    private Preferences prefs;
    private PushAction loginAction;
    /**
     * The repository that eventListener is registered with. updateListener and disposed keep it in
     * step with the selection so the listener can be removed from the right repository.
     */
    private ITeamRepository currentlyListening = null;
    private Display display;
    private int flags;
    /**
     * Repository state events can arrive off the UI thread, and updateStatus touches widgets, so
     * the work is posted to the combo's display through SWTUtil.greedyExec.
     */
    private IListener eventListener = new IListener() {
        public void handleEvents(List events) {
            SWTUtil.greedyExec(display, new Runnable() {
                public void run() {
                    updateStatus();
                }
            });
        }
    };

	public RepositoryCombo(Composite parent, WidgetFactoryContext context) {
		this(parent, null, context, FLAG_LOGIN_REQUIRED, null);
	}

	public RepositoryCombo(Composite parent, Preferences prefs,
			WidgetFactoryContext context) {
		this(parent, prefs, context, FLAG_LOGIN_REQUIRED, null);
	}

	public RepositoryCombo(Composite parent, Preferences prefs,
			WidgetFactoryContext context, ITeamRepository seedRepo) {
		this(parent, prefs, context, FLAG_LOGIN_REQUIRED, seedRepo);
	}

    /**
     * All other constructors delegate here. prefs and seedRepo may be null; flags is a bit set of
     * FLAG_ constants.
     */
    public RepositoryCombo (Composite parent, Preferences prefs, WidgetFactoryContext context, int flags, ITeamRepository seedRepo) {
        this.flags = flags;
        display = parent.getDisplay();
        WidgetToolkit toolkit = context.getToolkit();
        this.prefs = prefs;
        IActionExt newRepositoryAction = new PushAction(Messages.RepositoryCombo_1, new Runnable() {
            public void run() {
                openRepositoryCreationDialog();
            }
        });
        background = context.getBackgroundOperationRunner();
        foreground = context.getUserOperationRunner();
		Composite composite = toolkit.createComposite(parent);
        repo = new ComboWithActions<ITeamRepository, Object>(composite);
        repo.setInput(new KnownTeamRepositoryQuery());
        repo.setMenu(new SingleEntryMenu(newRepositoryAction));
        // Every selection change refreshes the status and moves the state listener, so both always
        // follow the combo's current element.
        repo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
		        updateStatus();
		        updateListener();
			}
        });
        // Disposing the combo control is what saves the preferences and detaches the listener, so
        // callers need no explicit dispose call.
        repo.getControl().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                disposed();
            }
        });
        
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, -1).grab(true, false).applyTo(repo.getControl());
        loginAction = new PushAction(Messages.RepositoryCombo_2, new Runnable() {
            public void run() {
                // The selection is read when the button is clicked, not when the action is built,
                // so Login always acts on whichever repository is selected at that moment.
                final ITeamRepository repo = getRepository();
                if (repo == null)
                    return;
                // The login runs on the user-facing foreground runner, and the monitor is passed
                // through to ITeamRepository.login.
                foreground.enqueue(Messages.RepositoryCombo_3, new RepositoryOperation() {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        repo.login(monitor);
                    }
                });
            }
        });
        ToolkitUtil.createButton(context, composite, loginAction);
        // Called before any element is selected, so the Login button starts disabled and the
        // status starts as an error until a repository is chosen.
        updateStatus();
        // The seed repository counts only if it is the same instance (==) as one of the registered
        // repositories. If no match is found, the labeled block falls through to the preferences
        // lookup, exactly as when no seed is given.
        if (seedRepo != null)
        	findInList: { 
        		ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        		for (int i = 0; i < repos.length; i++) {
					ITeamRepository teamRepository = repos[i];
					if (teamRepository == seedRepo) {
						setSelectedElement(seedRepo);
						break findInList;
					}
				}
        		if (prefs != null)
            		selectInitialRepoFromPrefs(prefs);
        	}
        else if (prefs != null)
        	selectInitialRepoFromPrefs(prefs);
        
        // Two columns: the combo, then the Login button created on the same composite.
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
    }

	/**
	 * Resolves the stored URI and keeps the result only if it is the identical instance of a
	 * registered repository. An IllegalArgumentException from the lookup is treated the same as no
	 * match. Example: the stored URI is not registered and two repositories are: repos[0] is
	 * selected. With no registered repositories, nothing is selected.
	 */
	private void selectInitialRepoFromPrefs(Preferences prefs) {
		String uri  = prefs.get(LAST_REPOSITORY, ""); //$NON-NLS-1$
        ITeamRepository repo;
        try {
	        repo = Repositories.getRepository(uri);
	        
	        boolean found = false;
			ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			for (int i = 0; i < repos.length; i++) {
				ITeamRepository teamRepository = repos[i];
				if (teamRepository == repo) {
					found = true;
					break;
				}
			}
			if (!found)
				repo = null;
        } catch (IllegalArgumentException e) {
            repo = null;
        }
        if (repo == null) {
        	ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        	if (repos.length > 0)
        		repo = repos[0];
        }
        if (repo != null)
            setSelectedElement(repo);
	}
    
    /**
     * Changes only the button label. The login behaviour is unchanged.
     */
    public void setLoginButtonText(String loginText) {
        loginAction.setText(loginText);
    }
    
    /**
     * Login is enabled only when a repository is selected, that repository is not logged in, and
     * the combo itself is enabled. Example: with flags 0 and a logged-out repository, the status
     * is OK_STATUS and Login is still enabled.
     */
    private void updateStatus() {
        ITeamRepository repository = getRepository();
        if (repository == null) {
            loginAction.setEnabled(false);
            validationStatus.setValue(StatusUtil.newStatus(this, IStatus.ERROR, Messages.RepositoryCombo_5));
        } else {
            boolean loggedIn = repository.loggedIn();
            loginAction.setEnabled(!loggedIn && repo.getEnabled());
            if (!loggedIn && (flags & FLAG_LOGIN_REQUIRED) != 0)
                validationStatus.setValue(StatusUtil.newStatus(this, Messages.RepositoryCombo_6));
            else
                validationStatus.setValue(Status.OK_STATUS);
        }
    }
    
    private void updateListener() {
        ITeamRepository repository = getRepository();
        
        // Move the state listener to the newly selected repository.
        if (currentlyListening != null)
            currentlyListening.removeGenericListener("state", eventListener); //$NON-NLS-1$
        currentlyListening = repository;
        if (currentlyListening != null)
            currentlyListening.addGenericListener("state", eventListener); //$NON-NLS-1$
    }
    
    /**
     * The wizard's finish runnable creates the repository connection through the page, starts an
     * asynchronous login on the background runner, and selects the new repository. That selection
     * in turn triggers updateStatus and updateListener. The runnable returns true whether or not a
     * repository was created.
     */
    protected void openRepositoryCreationDialog() {
        Shell shell = repo.getControl().getShell();
        final RepositoryCreationPage page = new RepositoryCreationPage(
                Messages.RepositoryCombo_7,
                Messages.RepositoryCombo_8);

        WizardUtil.open(shell, Messages.RepositoryCombo_9, page,
                new IRunnableWithResult<Boolean>() {
            public Boolean run() {
                ITeamRepository r = page.createRepository(false);
                if (r != null) {
                    RepositoryUtils.asyncLogin(r, background);
                    repo.setSelectedElement(r);
                }
                return true;
            }
        }, "com.ibm.team.filesystem.ide.ui.wizard_createrepositoryconnection"); //$NON-NLS-1$
    }
    
    public void setSelectedElement(ITeamRepository repository) {
        repo.setSelectedElement(repository);
    }
    
    /**
     * Returns the composite holding both the combo and the button, so a caller's layout data
     * applies to the whole row.
     */
    public Control getControl() {
        return repo.getControl().getParent();
    }
    
    public ITeamRepository getRepository() {
        return (ITeamRepository) repo.getSelectedElement();
    }

    public ISelectionProvider getSelectionProvider() {
        return repo.getSelectionProvider();
    }

    public IObservableValue getValidationStatus() {
        return validationStatus;
    }
    
    /**
     * The URI is written only when a repository is selected, so an empty selection leaves the
     * previously stored value in place. A flush failure is logged rather than thrown, and the
     * listener is still removed afterwards.
     */
    protected void disposed() {
        if (prefs != null) { 
            ITeamRepository repository = getRepository();
            if (repository != null)
                prefs.put(LAST_REPOSITORY, repository == null ? "" : repository.getRepositoryURI()); //$NON-NLS-1$
            try {
                prefs.flush();
            } catch (BackingStoreException e) {
                StatusUtil.log(this, e);
            }
        }
        if (currentlyListening != null)
            currentlyListening.removeGenericListener("state", eventListener); //$NON-NLS-1$
    }

    /**
     * updateStatus must run after the enablement change, because Login's enabled state depends on
     * repo.getEnabled().
     */
    public void setEnabled (boolean enablement) {
        repo.setEnabled(enablement);
        updateStatus();
    }
}
