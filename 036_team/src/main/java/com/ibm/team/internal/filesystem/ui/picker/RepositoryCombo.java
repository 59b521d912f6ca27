/*
 * Shows a picker made of a combo of the known team repositories and a login button beside it. The
 * combo's menu offers an action that opens a wizard to create a new repository connection. Each
 * selection change recomputes the login button's enablement and an observable validation status.
 * It also moves a "state" listener onto the newly selected repository, so events from that
 * repository refresh the status too. The initial selection comes from a seed repository, then from
 * the last URI saved in preferences, then from the first known repository. On dispose the selected
 * URI is saved back and the listener is removed.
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
import com.ibm.team.repository.rcp.ui.wizards.WizardPageJobRunner;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Combo box which allows the user to choose a repository
 */
public class RepositoryCombo {

	/**
	 * Flag which makes the repository combo actually require that a user be logged
	 * in before the repository is valid.
	 */
	public final static int FLAG_LOGIN_REQUIRED= 1;
	
	/**
	 * Preference key holding the selected repository's URI. disposed() writes it and
	 * selectInitialRepoFromPrefs reads it.
	 */
	private final static String LAST_REPOSITORY= "lastRepository"; //$NON-NLS-1$
	/**
	 * Holds an IStatus that clients observe through getValidationStatus(). It is ERROR when
	 * nothing is selected, a StatusUtil status when login is required but missing, and OK_STATUS
	 * otherwise.
	 */
	private WritableValue validationStatus= new WritableValue();
	private ComboWithActions<ITeamRepository, Object> repo= null;
	private IOperationRunner background;
	private IOperationRunner foreground;
	private Preferences prefs;
	private PushAction loginAction;
	private Control loginButton;
	/**
	 * Repository that currently holds eventListener, kept so that updateListener and disposed
	 * remove it from the right repository.
	 */
	private ITeamRepository currentlyListening= null;
	private Display display;

	/**
	 * Bitmask; only FLAG_LOGIN_REQUIRED is tested, in updateStatus.
	 */
	private int flags;
	
	/**
	 * Repository events are passed through SWTUtil.greedyExec on the combo's display because
	 * updateStatus touches SWT widgets.
	 */
	private IListener eventListener= new IListener() {
		public void handleEvents(List events) {
			SWTUtil.greedyExec(display, new Runnable(){
				public void run() {
					updateStatus();
				}
			});
		}
	};

	/**
	 * Construct a repository combo, not tracking any preferences and permitting any repository to be selected.
	 * @param parent
	 * @param context
	 */
	public RepositoryCombo(Composite parent, WidgetFactoryContext context) {
		// Same as the full constructor with no preferences, no seed and FLAG_LOGIN_REQUIRED.
		this(parent, null, context, FLAG_LOGIN_REQUIRED, null);
	}

	/**
	 * Construct a repository combo which uses the given preferences to persist the last item selected and permits any repository
	 * to be selected
	 * @param parent
	 * @param prefs
	 * @param context
	 */
	public RepositoryCombo(Composite parent, Preferences prefs, WidgetFactoryContext context) {
		this(parent, prefs, context, FLAG_LOGIN_REQUIRED, null);
	}

	/**
	 * Construct a repository combo which selects a certain repository as the initial item regardless of preferences
	 * @param parent
	 * @param prefs
	 * @param context
	 * @param seedRepo
	 */
	public RepositoryCombo(Composite parent, Preferences prefs, WidgetFactoryContext context, ITeamRepository seedRepo) {
		this(parent, prefs, context, FLAG_LOGIN_REQUIRED, seedRepo);
	}

	/**
	 * Construct a repository combo which selects a certain repository as the initial item regardless of preferences
	 * @param parent
	 * @param prefs
	 * @param context
	 * @param flags
	 * @param seedRepo
	 */
	public RepositoryCombo(Composite parent, Preferences prefs, WidgetFactoryContext context, int flags, ITeamRepository seedRepo) {
		// The login button must exist before updateStatus runs, because updateStatus enables and
		// disables it. The selection listener is added before any initial selection is made, so
		// selection events from setSelectedElement reach updateStatus and updateListener.
		this.flags= flags;
		this.display= parent.getDisplay();
		WidgetToolkit toolkit= context.getToolkit();
		this.prefs= prefs;
		
		IActionExt newRepositoryAction= new PushAction(Messages.RepositoryCombo_1, new Runnable() {
			public void run() {
				openRepositoryCreationDialog();
			}
		});
		background= context.getBackgroundOperationRunner();
		foreground= context.getUserOperationRunner();
		
		Composite composite= toolkit.createComposite(parent);
		
		repo= new ComboWithActions<ITeamRepository, Object>(composite);
		repo.setInput(new KnownTeamRepositoryQuery());
		repo.setMenu(new SingleEntryMenu(newRepositoryAction));
		repo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateStatus();
				updateListener();
			}
		});
		repo.getControl().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				disposed();
			}
		});
		// Combo fills the row horizontally with a width hint of 150 and takes the extra space,
		// leaving the button its natural size.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, -1).grab(true, false).applyTo(repo.getControl());

		// Does nothing when no repository is selected. Otherwise it queues the login on the user
		// (foreground) runner.
		loginAction= new PushAction(Messages.RepositoryCombo_2, 
				new Runnable(){
					public void run() {
						final ITeamRepository teamRepo= getRepository();
						if (teamRepo == null) return;
						foreground.enqueue(Messages.RepositoryCombo_3, new RepositoryOperation() {
							public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
									throws TeamRepositoryException, FileSystemException, OperationFailedException {
								teamRepo.login(monitor);
							}	
						});
						// inside a wizard page, fire a selection event on the combo once more
						if (context.getUserOperationRunner() instanceof WizardPageJobRunner) {
							repo.getControl().notifyListeners(SWT.Selection, new Event());
						}
					}					
				});
		
		loginButton= ToolkitUtil.createButton(context, composite, loginAction); 
		
		// Runs before any selection is made, so the button starts disabled and the status starts
		// as ERROR.
		updateStatus();
		if (seedRepo != null) {
			// the seed is only used when the team repository service knows it
			boolean found = false;
			// The seed counts as known only if it is the same instance (==) that the service
			// returns, not merely an equal object.
			ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			for (int i = 0; i < repositories.length; i++) {
				ITeamRepository teamRepository= repositories[i];
				if (teamRepository == seedRepo) {
					found = true;
					break;
				}
			}
			if (found) {
				setSelectedElement(seedRepo);
			} else if (prefs != null) {
				selectInitialRepoFromPrefs(prefs);
			}
		} else if (prefs != null) {
			selectInitialRepoFromPrefs(prefs);
		}
		// Two columns: the combo and then the login button.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
	}

	/**
	 * The key defaults to "" when absent. A URI that Repositories.getRepository rejects with
	 * IllegalArgumentException, or one that maps to a repository the service doesn't hold, falls
	 * back to the first known repository. If the service holds none, nothing is selected.
	 */
	private void selectInitialRepoFromPrefs(Preferences prefs) {
		ITeamRepository repository;
		String uri= prefs.get(LAST_REPOSITORY, ""); //$NON-NLS-1$
		try {
			repository= Repositories.getRepository(uri);
			// only accept a repository the team repository service knows about
			boolean found = false;
			ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			for (int i = 0; i < repositories.length; i++) {
				ITeamRepository teamRepository= repositories[i];
				if (teamRepository == repository) {
					found = true;
					break;
				}
			}
			if (!found) {
				repository = null;
			}
		} catch (IllegalArgumentException e) {
			repository= null;
		}
		if (repository == null) {
			ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			if (repositories.length > 0) {
				repository= repositories[0];
			}
		}
		
		if (repository != null) {
			setSelectedElement(repository);
		}
	}
	
	public void setLoginButtonText(String loginText) {
		loginAction.setText(loginText);
	}

	/**
	 * Recompute the login button state and the validation status
	 */
	private void updateStatus() {
		// Example: a repository that is not logged in, an enabled combo and flags=1 give an
		// enabled login button and the not-logged-in status. With flags=0 the status is OK even
		// when logged out.
		ITeamRepository repository= getRepository();
		if (repository == null) {
			loginAction.setEnabled(false);
			loginButton.setEnabled(false);
			validationStatus.setValue(StatusUtil.newStatus(this, IStatus.ERROR, Messages.RepositoryCombo_5));
		} else {
			boolean loggedIn= repository.loggedIn();
			loginAction.setEnabled(!loggedIn && repo.getEnabled());
			loginButton.setEnabled(!loggedIn && repo.getEnabled());
			if (!loggedIn && (flags & FLAG_LOGIN_REQUIRED) != 0) {
				validationStatus.setValue(StatusUtil.newStatus(this, Messages.RepositoryCombo_6));
			} else {
				validationStatus.setValue(Status.OK_STATUS);
			}
		}
	}

	/**
	 * Hook into the appropriate event listeners for known repositories
	 */
	private void updateListener() {
		// The listener is removed from the old repository before it is added to the new one.
		// Reselecting the same repository therefore leaves one registration, not two.
		ITeamRepository repository= getRepository();
		if (currentlyListening != null) {
			currentlyListening.removeGenericListener("state", eventListener); //$NON-NLS-1$
		}
		currentlyListening= repository;
		if (currentlyListening != null) {
			currentlyListening.addGenericListener("state", eventListener); //$NON-NLS-1$
		}
	}

	/**
	 * The wizard runnable creates the repository with createRepository(false). If that succeeds,
	 * it starts an asynchronous login on the background runner and selects the new repository. It
	 * returns true whether or not a repository was created.
	 */
	protected void openRepositoryCreationDialog(){
		Shell shell= repo.getControl().getShell();
		final RepositoryCreationPage page = new RepositoryCreationPage(Messages.RepositoryCombo_7, Messages.RepositoryCombo_8);
		WizardUtil.open(shell, Messages.RepositoryCombo_9, page, new IRunnableWithResult<Boolean>() {
			public Boolean run() {
				ITeamRepository r = page.createRepository(false);
				if (r != null) {
					RepositoryUtils.asyncLogin(r, background);
					repo.setSelectedElement(r);
				}
				return true;
		}}, 
		"com.ibm.team.filesystem.ide.ui.wizard_createrepositoryconnection"); //$NON-NLS-1$
	}
	
	public void setSelectedElement(ITeamRepository repository) {
		repo.setSelectedElement(repository);
	}

	/**
	 * Returns the composite holding both the combo and the button, so layout data set by callers
	 * applies to the whole picker.
	 */
	public Control getControl() {
		return repo.getControl().getParent();
	}
	
	public ITeamRepository getRepository() {
		// Cast is needed because the combo's selected element is typed generically.
		return (ITeamRepository)repo.getSelectedElement();
	}

	public ISelectionProvider getSelectionProvider(){
		return repo.getSelectionProvider();
	}

	public IObservableValue getValidationStatus() {
		return validationStatus;
	}

	/**
	 * Called from the combo control's dispose listener. The key is only overwritten when a
	 * repository is selected; otherwise the earlier stored URI stays. A failed flush is logged,
	 * not thrown.
	 */
	protected void disposed(){
		if (prefs != null) {
			ITeamRepository repository= getRepository();
			if (repository != null)
				prefs.put(LAST_REPOSITORY, repository == null ? "" : repository.getRepositoryURI()); //$NON-NLS-1$
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				StatusUtil.log(this, e);
			}
		}
		if (currentlyListening != null) {
			currentlyListening.removeGenericListener("state", eventListener); //$NON-NLS-1$
		}
	}

	/**
	 * updateStatus follows so that the login button tracks the combo's new enablement.
	 */
	public void setEnabled(boolean enablement){
		repo.setEnabled(enablement);
		updateStatus();
	}
}
