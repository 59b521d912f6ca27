/*
 * A dialog flow that picks one of the given team repositories and then either reuses one of its
 * external repository connections, records that none is wanted, or edits and saves a new one. The
 * constructor decides whether a repository must be chosen, addPages builds only the pages that
 * apply, and getStartingPage and getNextPage store the chosen repository in fRepository and load
 * that page's data before it is shown. Fetching connections, loading the new working copy and
 * saving each run as a job that the calling thread joins, so every step blocks until the server
 * answers. After performFinish, callers read the outcome from getSelectedConnection.
 */
package com.ibm.team.interop.ide.ui.internal;

import com.ibm.team.interop.client.admin.IItemConnectorAdminClient;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.ide.ui.InteropIdeUIPlugin;
import com.ibm.team.interop.rcp.ui.internal.ExternalRepositoryConnectionWorkingCopy;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ExternalRepositoryConnectionWizard extends Wizard {

	/**
	 * First page, added only when several repositories were passed in; it lists them in a
	 * single-selection table.
	 */
	static class RepositorySelectionPage extends WizardPage {
		public RepositorySelectionPage(ITeamRepository[] repositories) {
			super("RepositorySelectionPage");
			fRepositories = repositories;
			setTitle(Messages.ExternalRepositoryConnectionWizard_JAZZ_REPOSITORY_PAGE_TITLE);
			setDescription(Messages.ExternalRepositoryConnectionWizard_JAZZ_REPOSITORY_PAGE_DESCRIPTION);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

			fTableViewer =
					new TableViewer(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(fTableViewer.getTable());
			fTableViewer.setContentProvider(new ArrayContentProvider());
			fTableViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
			fTableViewer.setInput(fRepositories);
			fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					// Makes the container ask canFlipToNextPage again, so Next turns on or off as
					// a row is picked or cleared.
					getWizard().getContainer().updateButtons();
				}
			});

			GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
			Dialog.applyDialogFont(parent);
			setControl(composite);
		}

		@Override
		public boolean canFlipToNextPage() {
			// Overrides the JFace default, which also checks page completion and getNextPage; here
			// a selected row is the only condition.
			if (getSelectedRepository() != null) {
				return true;
			}
			return false;
		}

		public ITeamRepository getSelectedRepository() {
			// fTableViewer exists only after createControl, so this must not be called before the
			// page is built.
			IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
			if (selection.size() == 0) {
				return null;
			}
			// The cast holds because the table's input is the ITeamRepository array given to the
			// constructor.
			return (ITeamRepository) selection.getFirstElement();
		}

		private final ITeamRepository[] fRepositories;

		private TableViewer fTableViewer;
	}

	/**
	 * Offers three radio choices (create new, no connection, use existing) plus a table of
	 * existing connections, which stays empty until setExistingConnections is called.
	 */
	static class ExternalConnectionSelectionPage extends WizardPage {
		
		public ExternalConnectionSelectionPage() {
			super("ExternalConnectionSelectionPage");
			setTitle(Messages.ExternalRepositoryConnectionWizard_PAGE_TITLE);
			setDescription(Messages.ExternalRepositoryConnectionWizard_SELECTION_PAGE_DESCRIPTION);
		}
		
		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
			fCreateNewConnectionButton = new Button(composite, SWT.RADIO);
			fCreateNewConnectionButton.setText(Messages.ExternalRepositoryConnectionWizard_CREATE_NEW_BUTTON_LABEL);
			fCreateNewConnectionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonSelected();
				}
			});
			fNoConnectionButton = new Button(composite, SWT.RADIO);
			fNoConnectionButton.setText(Messages.ExternalRepositoryConnectionWizard_NO_CONNECTION_BUTTON_LABEL);
			fNoConnectionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonSelected();
				}
			});
			fUseExistingConnectionButton = new Button(composite, SWT.RADIO);
			fUseExistingConnectionButton.setText(Messages.ExternalRepositoryConnectionWizard_USE_EXISTING_BUTTON_LABEL);
			fUseExistingConnectionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					buttonSelected();
				}
			});
			fConnectionTableViewer = new TableViewer(composite, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(fConnectionTableViewer.getTable());
			fConnectionTableViewer.setContentProvider(new ArrayContentProvider());
			fConnectionTableViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));

			GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
			Dialog.applyDialogFont(parent);
			setControl(composite);
		}

		/**
		 * Runs after createControl, once the wizard has fetched connections. Null and empty arrays
		 * are treated alike: "create new" is chosen and the existing option and table are
		 * disabled. Otherwise "use existing" is chosen and row 0 is selected, so finishing works
		 * at once. Setting radio selection from code sends no selection event, so the table is
		 * enabled here rather than through buttonSelected.
		 */
		public void setExistingConnections(IExternalRepositoryConnection[] existingConnections) {
			fExistingConnections = existingConnections;
			if (fExistingConnections == null || fExistingConnections.length == 0) {
				fCreateNewConnectionButton.setSelection(true);
				fNoConnectionButton.setSelection(false);
				fUseExistingConnectionButton.setSelection(false);
				fUseExistingConnectionButton.setEnabled(false);
				fConnectionTableViewer.setInput(null);
				fConnectionTableViewer.getTable().setEnabled(false);
			}
			else {
				fCreateNewConnectionButton.setSelection(false);
				fNoConnectionButton.setSelection(false);
				fUseExistingConnectionButton.setSelection(true);
				fUseExistingConnectionButton.setEnabled(true);
				fConnectionTableViewer.setInput(fExistingConnections);
				fConnectionTableViewer.getTable().setEnabled(true);
				fConnectionTableViewer.getTable().setSelection(0);
			}
		}
		
		/**
		 * getNextPage reads this to decide whether the creation page follows.
		 */
		public boolean isCreateNewConnection() {
			return fCreateNewConnectionButton.getSelection();
		}

		public IExternalRepositoryConnection getSelectedConnection() {
			// A row left selected in a disabled table does not count unless the "use existing"
			// radio is on.
			if (!fUseExistingConnectionButton.getSelection()) {
				return null;
			}
			IStructuredSelection selection = (IStructuredSelection) fConnectionTableViewer.getSelection();
			if (selection.size() == 0) {
				return null;
			}
			return (IExternalRepositoryConnection) selection.getFirstElement();
		}
		
		/**
		 * "No connection" can finish with a null result and "use existing" needs a selected row,
		 * while "create new" returns false, so the user must go Next to the creation page.
		 */
		public boolean canFinish() {
			if (fNoConnectionButton.getSelection()) {
				return true;
			}
			if (getSelectedConnection() != null) {
				return true;
			}
			return false;
		}
		
		final void buttonSelected() {
			// With three connections and "use existing" on, the table is enabled; switching to
			// either other radio disables it.
			if (fUseExistingConnectionButton.getSelection() && fExistingConnections != null && fExistingConnections.length > 0) {
				fConnectionTableViewer.getTable().setEnabled(true);
			}
			else {
				fConnectionTableViewer.getTable().setEnabled(false);
			}
			getWizard().getContainer().updateButtons();
		}

		private IExternalRepositoryConnection[] fExistingConnections;

		private Button fNoConnectionButton;
		private Button fCreateNewConnectionButton;
		private Button fUseExistingConnectionButton;
		
		private TableViewer fConnectionTableViewer;
	}

	/**
	 * Last page, where the user fills in a new connection's properties; it is backed by a working
	 * copy tied to the current repository.
	 */
	static class ExternalRepositoryCreationPage extends WizardPage {

		public ExternalRepositoryCreationPage() {
			super("CreationPage"); //$NON-NLS-1$
			setTitle(Messages.ExternalRepositoryConnectionWizard_PAGE_TITLE);
			setDescription(Messages.ExternalRepositoryConnectionWizard_CREATION_PAGE_DESCRIPTION);
		}

		@Override
		public void createControl(Composite parent) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

			fProperties = new ExternalRepositoryConnectionProperties(composite);
			// Edits to required fields refresh the buttons, so canFinish is checked again while
			// the user types.
			fProperties.addRequiredPropertiesModifyListener(fModifyListener);

			GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
			Dialog.applyDialogFont(parent);
			setControl(composite);
		}

		public boolean canFinish() {
			// fWorkingCopy is null until setRepository runs, so this page must have been given a
			// repository first.
			if (fWorkingCopy.isLicensed() && fProperties.requiredPropertiesSet()) {
				return true;
			}
			return false;
		}

		public void setRepository(ITeamRepository repository) {
			// A new working copy is built only the first time or when the repository id differs.
			// Going back and forward with the same repository keeps earlier edits, while picking
			// repository B after A discards A's copy.
			if (fWorkingCopy == null || !repository.getId().equals(fWorkingCopy.getRepository().getId())) {
				fWorkingCopy = new ExternalRepositoryConnectionWorkingCopy(null, repository);

				// The revert runs in a user-visible job and join blocks the caller until it ends;
				// an interrupt is ignored and the code goes on.
				Job job = new Job(Messages.ExternalRepositoryConnectionDialog_FETCH_EXTERNAL_CONNECTION_JOB_NAME) {
					protected IStatus run(IProgressMonitor monitor) {
						fWorkingCopy.revert(monitor);
						return Status.OK_STATUS;
					}
				};
				job.setSystem(false);
				job.schedule();
				try {
					job.join();
				} catch (InterruptedException e) {
					// ignore
				}
				// A failed load shows its message on the page but still refreshes the fields from
				// whatever the working copy holds.
				if (fWorkingCopy.getStatus() != null && !fWorkingCopy.getStatus().isOK()) {
					setErrorMessage(fWorkingCopy.getStatus().getMessage());
				}
				
				fProperties.refresh(fWorkingCopy);
			}
		}

		public IExternalRepositoryConnection getNewConnection() {
			// Copies the field values into the working copy first, so the returned connection
			// reflects what the user entered.
			fProperties.commit(fWorkingCopy);
			return fWorkingCopy.getExternalRepositoryConnection();
		}

		/**
		 * Field initializers run in the constructor, so this listener exists before createControl
		 * registers it.
		 */
		private final ModifyListener fModifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		};

		ExternalRepositoryConnectionProperties fProperties;

		ExternalRepositoryConnectionWorkingCopy fWorkingCopy;
	}

	/**
	 * Constructor
	 * @param createOnly Flag whether to create a new connection or allow existing connection to be chosen
	 * @param repositories List of repositories to choose from. Must not be null or empty.
	 * @param title Text to show in dialog title
	 */
	public ExternalRepositoryConnectionWizard(boolean createOnly, List<ITeamRepository> repositories, String title) {
		super();
		// Both checks run before any state is set, so a bad argument leaves no half-built wizard.
		if (repositories==null || repositories.isEmpty()) {
			throw new IllegalArgumentException("repositories must not be null or empty");
		}
		if (title==null || title.length()==0) {
			throw new IllegalArgumentException("title must not be null or empty");
		}

		fCreateOnly = createOnly;
		// fAvailableRepositories being non-null is the flag the other methods test to include the
		// repository page. For a list of two, fRepository stays null until the user picks one on
		// that page.
		if (repositories.size()==1) {
			// There is only one repository that we can connect to
			fRepository = repositories.get(0);
		}
		else {
			// There are multiple repositories that we can connect to so let the user choose one.
			fAvailableRepositories = repositories.toArray(new ITeamRepository[repositories.size()]);
		}
		
		setWindowTitle(title);
	}

	@Override
	public void addPages() {
		// Pages are added in a fixed order: repository choice, connection choice, creation. With
		// createOnly and a single repository, only the creation page exists.
		if (fAvailableRepositories != null) {
			fRepositorySelectionPage = new RepositorySelectionPage(fAvailableRepositories);
			addPage(fRepositorySelectionPage);
		}
		if (!fCreateOnly) {
			fSelectionPage = new ExternalConnectionSelectionPage();
			addPage(fSelectionPage);
		}
		fCreationPage = new ExternalRepositoryCreationPage();
		addPage(fCreationPage);
	}

	@Override
	public IWizardPage getStartingPage() {
		// The starting page is never reached through getNextPage, so its data is loaded here.
		if (fAvailableRepositories != null) {
			// We need to prompt for a repository
			return fRepositorySelectionPage;
		}
		if (!fCreateOnly) {
			if (fRepository != null) {
				loadExternalConnections();
			}
			return fSelectionPage;
		}
		// Only reached with a single repository and createOnly, so fRepository is already set.
		fCreationPage.setRepository(fRepository);
		return fCreationPage;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Besides the Next button, the default canFlipToNextPage of the connection page calls this
		// method on each button update. That is why the fSelectionPage branch can run many times,
		// but setRepository reloads only when the repository changes.
		if (page == fRepositorySelectionPage) {
			fRepository = fRepositorySelectionPage.getSelectedRepository();
			if (!fCreateOnly) {
				if (fRepository != null) {
					loadExternalConnections();
				}
				return fSelectionPage;
			} else {
				if (fRepository != null) {
					fCreationPage.setRepository(fRepository);
				}
				return fCreationPage;
			}
		} else if (page == fSelectionPage) {
			if (fSelectionPage.isCreateNewConnection()) {
				if (fRepository != null) {
					fCreationPage.setRepository(fRepository);
				}
				return fCreationPage;
			}
		}
		// Returning null disables Next. This covers the creation page, and the connection page
		// when "use existing" or "no connection" is chosen.
		return null;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// Mirrors the order set up in addPages, skipping pages that were not added.
		if (page == fCreationPage) {
			if (!fCreateOnly) {
				return fSelectionPage;
			} else if (fAvailableRepositories != null){
				return fRepositorySelectionPage;
			} else {
				return null;
			}
		} else if (page == fSelectionPage && fAvailableRepositories != null) {
			return fRepositorySelectionPage;
		}
		return null;
	}

	/**
	 * The repository page can never finish; only the connection page and the creation page apply
	 * their own rules.
	 */
	public boolean canFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage == null) {
			return false;
		} else if (currentPage == fSelectionPage) {
			return fSelectionPage.canFinish();
		} else if (currentPage == fCreationPage) {
			return fCreationPage.canFinish();
		} else {
			return false;
		}
	}

	@Override
	public boolean performFinish() {
		IWizardPage currentPage = getContainer().getCurrentPage();
		if (currentPage == null) {
			return false;
		} else if (currentPage == fSelectionPage) {
			// For "no connection" this stores null, which callers see as no connection chosen.
			fSelectedConnection = fSelectionPage.getSelectedConnection();
		} else if (currentPage == fCreationPage) {
			// SaveJob assigns fSelectedConnection when the save succeeds, and true is returned on
			// this path as well.
			createNewConnection();
		}
		return true;
	}

	/**
	 * Null when "no connection" was chosen, or when a save failed and nothing had been assigned
	 * before.
	 */
	public IExternalRepositoryConnection getSelectedConnection() {
		return fSelectedConnection;
	}

	private void loadExternalConnections() {
		// Reset first so that a failed or interrupted fetch leaves null, which
		// setExistingConnections handles the same as an empty list.
		fExistingConnections = null;
		Job job = new Job(Messages.ExternalRepositoryConnectionWizard_FETCH_CONNECTIONS_JOB_NAME) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// adminClient depends on fRepository, so this must run only after a repository
					// is known.
					IExternalRepositoryConnection[] conns = adminClient().getAllExternalRepositoryConnections(monitor);
					// An empty result is replaced by a fresh empty array; setExistingConnections
					// treats that the same as null.
					if (conns.length == 0) {
						fExistingConnections = new IExternalRepositoryConnection[0];
					}
					else {
						fExistingConnections = conns;
					}
				} catch (NotLoggedInException e) {
				} catch (TeamRepositoryException e) {
					// A NotLoggedInException is passed over silently and other repository errors
					// are logged; in both cases the field stays null and the page defaults to
					// "create new".
					InteropIdeUIPlugin.getDefault().log(Messages.ExternalRepositoryConnectionWizard_ERROR_GETTING_CONNECTIONS, e);
				}
				return Status.OK_STATUS;
			}
		};
		// Runs as a system job but is joined, so the caller still waits for the fetch.
		job.setSystem(true);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			// ignore
		}
		// The connection page does not exist in createOnly mode, so the loaded result is not
		// handed anywhere then.
		if (fSelectionPage != null) {
			fSelectionPage.setExistingConnections(fExistingConnections);
		}
	}

	private IStatus createNewConnection() {
		// Read before scheduling because committing reads the page's widgets, which must happen on
		// the calling UI thread, not in the job.
		IExternalRepositoryConnection newConnection = fCreationPage.getNewConnection();
		SaveJob job = new SaveJob(newConnection);
		job.setSystem(false);
		job.schedule();
		try {
			job.join();
		} catch (InterruptedException e) {
			// ignore
		}
		// Returns the SaveJob's own status: OK on success, or an error status that wraps the
		// repository exception.
		return job.getStatus();
	}

	private IItemConnectorAdminClient adminClient() {
		// Resolved from fRepository on each call, so it always uses the most recently chosen
		// repository.
		return (IItemConnectorAdminClient) fRepository.getClientLibrary(IItemConnectorAdminClient.class);
	}
	
	private IItemManager itemManager() {
		return fRepository.itemManager();
	}
		
	/**
	 * An inner class, so a successful save writes straight into the wizard's fSelectedConnection.
	 * A failure is kept in fStatus while run still returns OK.
	 */
	private class SaveJob extends Job {
		public SaveJob(IExternalRepositoryConnection newConnection) {
			super(Messages.ExternalRepositoryConnectionWizard_CREATE_CONNECTION_JOB_NAME);
			fNewConnection = newConnection;
		}

		public IStatus getStatus() {
			return fStatus;
		}

		protected IStatus run(IProgressMonitor monitor) {
			try {
				fSelectedConnection = adminClient().saveExternalRepositoryConnection(fNewConnection, monitor);
			} catch (TeamRepositoryException e) {
				fStatus = StatusUtil.newStatus(this, Messages.ExternalRepositoryConnectionWizard_ERROR_CREATING_CONNECTION, e);
			}
			return Status.OK_STATUS;
		}

		private final IExternalRepositoryConnection fNewConnection;
		private IStatus fStatus = Status.OK_STATUS;
	}

	private final boolean fCreateOnly;
	
	/**
	 * Non-null only when more than one repository was given; fRepository is then set from that
	 * page's selection.
	 */
	private ITeamRepository[] fAvailableRepositories;
	private ITeamRepository fRepository;
	private IExternalRepositoryConnection[] fExistingConnections;
	/**
	 * The wizard's result, set by performFinish or SaveJob and read through getSelectedConnection.
	 */
	private IExternalRepositoryConnection fSelectedConnection;
	
	private RepositorySelectionPage fRepositorySelectionPage;
	private ExternalConnectionSelectionPage fSelectionPage;
	private ExternalRepositoryCreationPage fCreationPage;

}
