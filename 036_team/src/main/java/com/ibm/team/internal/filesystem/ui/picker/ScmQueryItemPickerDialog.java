/*
 * A list dialog for picking one saved SCM query item of a given type from a repository by typing
 * part of its name. Each keystroke restarts a display timer. When the timer fires with changed
 * text, or when the repository changes while a pattern is set, a placeholder row is shown and the
 * background fetch job is cancelled and rescheduled. The job reads the chosen repository on the UI
 * thread, pages through the query item search, fetches the full items, and posts the wrapped
 * results, or a "none found" row, back to the table asynchronously. fFetchingDone and the String
 * placeholder rows together keep OK disabled until one real item is selected after a fetch ends.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.dto.IQueryItemSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

@SuppressWarnings("restriction")
public class ScmQueryItemPickerDialog extends ListDialog {

	/**
	 * Pixel size hints applied to the results table's layout data in createDialogArea.
	 */
	public static final int DEFAULT_WIDTH = 500;
	public static final int DEFAULT_HEIGHT = 400;

	private ITeamRepository fInitialRepo;
	/**
	 * Sent to the search criteria. Values 1 to 5 also pick the dialog title, and any other value
	 * gets the generic title.
	 */
	private int fQueryType;
	private RepositoryCombo fRepoCombo;
	private Text fNamePatternText;
	/**
	 * Starts true and is false from the moment a fetch is scheduled until its results are posted
	 * back to the table.
	 */
	private boolean fFetchingDone = true;
	/**
	 * Kept so that elements set before the table viewer exists can still be applied when
	 * createDialogArea builds it.
	 */
	private Object[] fElements;
	/**
	 * The last pattern sent to the search. While it is empty, changing the repository only clears
	 * the table.
	 */
	private String fNamePattern = ""; //$NON-NLS-1$
	/**
	 * Created once and reused, so each new keystroke reschedules the same runnable and the check
	 * runs once typing pauses.
	 */
	private Runnable fTimerRunnable;
	private static final int TIMER_TYPING_DELAY = 500;

	public ScmQueryItemPickerDialog(Shell parent, ITeamRepository repository, int queryType) {
		super(parent);
		this.fInitialRepo = repository;
		this.fQueryType = queryType;

		// Placeholder rows are plain Strings and are shown as their text. Every other element goes
		// to the standard provider.
		setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()) {
			public void updateLabel(ViewerLabel label, Object element) {
				if (element instanceof String) {
					label.setText((String) element);
				} else {
					super.updateLabel(label, element);
				}
			}
		});
		setContentProvider(new ArrayContentProvider());

		String title;
		if (queryType == 1) {
			title = Messages.ScmQueryItemPickerDialog_BaselineQueryPickerDialogTitle;
		} else if (queryType == 2) {
			title = Messages.ScmQueryItemPickerDialog_SnapshotQueryPickerDialogTitle;
		} else if (queryType == 3) {
			title = Messages.ScmQueryItemPickerDialog_ChangeSetQueryPickerDialogTitle;
		} else if (queryType == 4) {
			title = Messages.ScmQueryItemPickerDialog_ComponentQueryPickerDialogTitle;
		} else if (queryType == 5) {
			title = Messages.ScmQueryItemPickerDialog_WorkspaceQueryPickerDialogTitle;
		} else {
			title = Messages.ScmQueryItemPickerDialog_QueryItemPickerDialogTitle;
		}

		setTitle(title);
		setMessage(Messages.ScmQueryItemPickerDialog_SearchResultLabel);
		// Marking the job non-system makes it show up in the progress UI like a user-started job.
		fQueryItemFetchingJob.setSystem(false);
	}

	/**
	 * Passing null clears the table. If the viewer does not exist yet, only fElements is stored.
	 */
	private void setElements(Object[] elements) {
		this.fElements = elements;
		TableViewer tableViewer = getTableViewer();
		if (tableViewer != null) {
			tableViewer.setInput(elements);
		}
	}

	@Override
	public boolean isHelpAvailable() {
		return false;
	}

	/**
	 * The label wraps within a width derived from getWidthInChars, so long messages do not widen
	 * the dialog.
	 */
	protected Label createMessageArea(Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		if (getMessage() != null) {
			label.setText(getMessage());
		}
		label.setFont(composite.getFont());
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = convertWidthInCharsToPixels(getWidthInChars());
		label.setLayoutData(data);

		return label;
	}

	/**
	 * Enablement can only be computed after super.createContents, because that is where the OK
	 * button is created. The selection is empty at that point, so OK starts disabled.
	 */
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		updateEnablement();
		return control;
	}

	protected void updateEnablement() {
		Button okButton = getOkButton();
		if (okButton != null && !okButton.isDisposed()) {
			IStructuredSelection selection = (IStructuredSelection) getTableViewer().getSelection();
			// OK needs a finished fetch, exactly one selected row, and a row that is not a
			// placeholder String. While "fetching" is shown, fFetchingDone is false, so OK stays
			// off.
			okButton.setEnabled(fFetchingDone && selection.size() == 1 && !(selection.getFirstElement() instanceof String));
		}
	}

	@Override
	protected void okPressed() {
		// Blocks any path that calls okPressed while the button is disabled, so a placeholder row
		// or an in-progress fetch cannot be accepted.
		if (getOkButton().isEnabled()) {
			super.okPressed();
		}
	}

	@Override
	public boolean close() {
		// Stops a running search. Any result posted later is dropped by the disposed-shell check
		// in the job.
		if (fQueryItemFetchingJob != null) {
			fQueryItemFetchingJob.cancel();
		}
		return super.close();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		//
		// Search Criteria Section
		//
		Composite searchCriteriaComposite = new Composite(parent, SWT.NONE);
		// Two columns hold a label and its control on each row. The bottom margin is zero so the
		// results section follows directly.
		GridLayoutFactory.fillDefaults()
			.numColumns(2)
			.extendedMargins(LayoutConstants.getMargins().x, LayoutConstants.getMargins().x, LayoutConstants.getMargins().y, 0)
			.generateLayout(
				searchCriteriaComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchCriteriaComposite);

		applyDialogFont(searchCriteriaComposite);

		Label repoLabel = new Label(searchCriteriaComposite, SWT.NONE);
		repoLabel.setText(Messages.ScmQueryItemPickerDialog_RepositoryLabel);
		repoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// The combo keeps its state under the "repository" child of this dialog's
		// configuration-scope preference node.
		fRepoCombo = new RepositoryCombo(searchCriteriaComposite, getConfigPrefs().node("repository"), WidgetFactoryContext.forDialogBox()); //$NON-NLS-1$
		fRepoCombo.setLoginButtonText(Messages.ScmQueryItemPickerDialog_LoginButtonLabel);
		if (fInitialRepo != null) {
			fRepoCombo.setSelectedElement(fInitialRepo);
		}
		fRepoCombo.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				setElements(null);
				if (fNamePattern != null && !fNamePattern.isEmpty()) {
					setElements(new String[] { Messages.ScmQueryItemPickerDialog_FetchingNode });
					// The old fetch is cancelled first. Scheduling a job that is still running
					// queues one more run after the cancelled one ends.
					fQueryItemFetchingJob.cancel();
					fFetchingDone = false;
					fQueryItemFetchingJob.schedule();
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fRepoCombo.getControl());

		Label label = new Label(searchCriteriaComposite, SWT.NONE);
		label.setText(Messages.ScmQueryItemPickerDialog_QueryNameLabel);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		fNamePatternText = new Text(searchCriteriaComposite, SWT.SEARCH | SWT.ICON_CANCEL);
		fNamePatternText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fNamePatternText.setFocus();

		fNamePatternText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (fTimerRunnable == null) {
					fTimerRunnable = new Runnable() {
						public void run() {
							if (!fNamePatternText.isDisposed()) {
								// The trimmed text is only tested for emptiness. The untrimmed
								// text is stored and compared ignoring case, so changing "Foo" to
								// "foo" starts no new fetch.
								String text = fNamePatternText.getText().trim();
								if (text.isEmpty()) {
									fNamePattern = ""; //$NON-NLS-1$
									setElements(null);
								} else if (!fNamePattern.equalsIgnoreCase(fNamePatternText.getText())) {
									fNamePattern = fNamePatternText.getText();
									setElements(new String[] { Messages.ScmQueryItemPickerDialog_FetchingNode });
									fQueryItemFetchingJob.cancel();
									fFetchingDone = false;
									fQueryItemFetchingJob.schedule();
								}
							}
						}
					};
				}
				// Reusing the runnable restarts the delay, so the check runs TIMER_TYPING_DELAY ms
				// after the last change.
				fNamePatternText.getDisplay().timerExec(TIMER_TYPING_DELAY, fTimerRunnable);
			}
		});

		//
		// Results Section
		//
		Composite container = (Composite) super.createDialogArea(parent);
		TableViewer tableViewer = getTableViewer();

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablement();
			}
		});

		// Sorts rows by their label text.
		tableViewer.setSorter(new ViewerSorter());

		// Applies elements that setElements stored before the viewer existed.
		if (fElements != null) {
			tableViewer.setInput(fElements);
		}

		// Screen readers announce the dialog message as the table's name.
		tableViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getMessage();
			}
		});

		// Relies on ListDialog having given the table a GridData.
		GridData gridData = (GridData) tableViewer.getTable().getLayoutData();
		gridData.widthHint = DEFAULT_WIDTH;
		gridData.heightHint = DEFAULT_HEIGHT;

		return container;
	}

	private IEclipsePreferences getConfigPrefs() {
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui" + "/" + getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/**
	 * Returns the wrapped items, or the list gathered so far if the monitor is cancelled. A
	 * repository error is rethrown as a CoreException.
	 */
	private List<QueryItemWrapper> fetchQueryItems(final ITeamRepository repo, IProgressMonitor monitor) throws CoreException {
		List<QueryItemWrapper> fetchedQueries = new ArrayList<QueryItemWrapper>();

		try {
			// The budget is 100 units: 5 for login, then 45 for each result page and 50 for the
			// final item fetch.
			SubMonitor progress = SubMonitor.convert(monitor, Messages.ScmQueryItemPickerDialog_FetchQueryItemsJobName, 100);
			if (progress.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!repo.loggedIn()) {
				repo.login(progress.newChild(5));
			}
			progress.setWorkRemaining(95);

			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
			IQueryPageDescriptor page = null;
			List<IItemHandle> queryItemHandles = new ArrayList<IItemHandle>();
			// The first call passes a null page. Each result's next-page descriptor drives the
			// next call until none is returned.
			do {
				IQueryItemSearchCriteria queryItemSearchCriteria = IQueryItemSearchCriteria.FACTORY.newInstance();
				queryItemSearchCriteria.setQueryType(fQueryType);
				queryItemSearchCriteria.setPartialName(fNamePattern);
				IScmItemQueryResult queryResult = workspaceManager.findQueryItems(queryItemSearchCriteria, page, progress.newChild(45));
				queryItemHandles.addAll(queryResult.getItemHandles());
				page = queryResult.getNextPageDescriptor();
				if (page != null) {
					// After the first page, 50 units remain. Resetting to 100 leaves room for
					// another 45-unit page plus the 50-unit fetch.
					progress.setWorkRemaining(100);
				}

			} while (page != null);

			if (!queryItemHandles.isEmpty()) {
				// Permission-aware fetching returns only the items that could be retrieved, and
				// only IQueryItem instances are wrapped.
				IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(queryItemHandles, 0, progress.newChild(50));
				for (Object o : fetchResult.getRetrievedItems()) {
					if (o instanceof IQueryItem) {
						fetchedQueries.add(QueryItemWrapper.newWrapper(repo, (IQueryItem) o));
					}
				}
			}

		} catch (TeamRepositoryException e) {
			String message = Messages.ScmQueryItemPickerDialog_ErrorFetchingQueryItems;
			// A missing login gets its own message. All other repository errors share the generic
			// one.
			if (e instanceof NotLoggedInException) {
				message = Messages.ScmQueryItemPickerDialog_NotLoggedIn;
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", IStatus.ERROR, message, e)); //$NON-NLS-1$
		} catch (OperationCanceledException e) {
			// This stops us from doing any more work
		}
		return fetchedQueries;
	}

	private Job fQueryItemFetchingJob = new Job(Messages.ScmQueryItemPickerDialog_FetchQueryItemsJobName) {
		protected IStatus run(IProgressMonitor monitor) {
			// The shell can be null or disposed if the dialog is not open or has closed, and then
			// no search runs.
			Shell shell = getShell();
			final List<QueryItemWrapper> fetchedQueries = new ArrayList<QueryItemWrapper>();
			try {
				if (shell != null && !shell.isDisposed()) {
					// The combo must be read on the UI thread, so the repository is passed out
					// through a one-element array inside syncExec.
					final ITeamRepository[] repo = new ITeamRepository[1];
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							if (!fRepoCombo.getControl().isDisposed()) {
								repo[0] = fRepoCombo.getRepository();
							}
						}
					});

					// Only a logged-in repository is searched. Otherwise the list stays empty and
					// the "none found" row is shown.
					if (repo[0] != null && repo[0].loggedIn()) {
						fetchedQueries.addAll(fetchQueryItems(repo[0], monitor));
					}
				}
			} catch (CoreException e) {
				// Errors are only logged. The empty list still reaches the table, and the job
				// reports OK.
				StatusUtil.log(this, Messages.ScmQueryItemPickerDialog_ErrorFetchingQueryItems, e);
			} finally {
				// Runs in every case, including error or cancellation, so fFetchingDone is always
				// reset and OK is re-evaluated.
				DisplayHelper.asyncExec(shell, new Runnable() {
					public void run() {
						if (shell != null && !shell.isDisposed()) {
							if (fetchedQueries.isEmpty()) {
								setElements(new String[] { Messages.ScmQueryItemPickerDialog_NoQueryItemsFoundNode });
							} else {
								setElements(fetchedQueries.toArray());
							}
							fFetchingDone = true;
							updateEnablement();
						}
					}
				});
			}
			return Status.OK_STATUS;
		}
	};
}
