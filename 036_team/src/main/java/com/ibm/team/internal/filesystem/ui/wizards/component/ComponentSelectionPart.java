/*
 * Builds a component picker made of a filter text box, a label that names the current search
 * criteria, a ComponentSelector table and a Filter button that opens a search-criteria dialog.
 * Typing is debounced through a 500 ms display timer before the pattern reaches the viewer. A
 * dialog result replaces the shared searchCriteria, may switch the repository and owner filter,
 * recomputes the label in a queued repository operation and forces a new search. Non-OK statuses
 * from the viewer are passed to the supplied status collector.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForComponentsAction;
import com.ibm.team.filesystem.ui.ComponentSelector;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteriaPart;
import com.ibm.team.jface.internal.IElementSelectorStatusListener;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ComponentSelectionPart {

	private ITeamRepository repo;
	/**
	 * Fixed at construction; it decides between SWT.MULTI and SWT.SINGLE for the table style.
	 */
	private final boolean fMultipleSelection;

	private ComponentSelector viewer;
	private Text filter;

	private Label filterLabel;

	/**
	 * Created once and reused for every keystroke, so each timerExec call reschedules the same
	 * runnable instead of queuing a new one.
	 */
	private Runnable timerRunnable;
	/**
	 * Replaced wholesale by each Filter dialog result; it supplies the dialog's starting
	 * repository and owner and the text for filterLabel.
	 */
	private ComponentSearchCriteria searchCriteria;
	private IOperationRunner runner;
	private Composite filterComposite;
	private IStatusCollector statusCollector;
	/**
	 * Passed to the criteria dialog; it is true whenever the UI is not distributed.
	 */
	private boolean lockRepository = !UiPlugin.isDistributedUI();

	/**
	 * Fields are assigned before createControls because createControls ends in updateFilterLabel,
	 * which enqueues work on runner.
	 */
	protected ComponentSelectionPart(ITeamRepository repo, Composite parent,
			boolean multi, IOperationRunner runner,
			IStatusCollector statusCollector) {
		this.repo = repo;
		this.fMultipleSelection = multi;
		this.runner = runner;
		this.statusCollector = statusCollector;
		createControls(parent);
	}

	private void createControls(final Composite parent) {

		filterComposite = new Composite(parent, SWT.NONE);

		Label label = new Label(filterComposite, SWT.NONE);
		label.setText(Messages.ComponentSelectionPart_0);

		filter = new Text(filterComposite, SWT.BORDER);
		filter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));
		filter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				patternChanged((Text) e.widget);
			}
		});
		// Pressing the down arrow in the filter box moves focus into the result table.
		filter.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN)
					viewer.setFocus();
			}
		});

		DialogUtil.setFocusControl(label, filter);

		// Starts empty and is filled asynchronously by updateFilterLabel; its text is also the
		// table's accessible name.
		filterLabel = new Label(filterComposite, SWT.NONE);

		Composite viewerComposite = new Composite(parent, SWT.NONE);

		int flags = SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		// For example, with multi true the flags are H_SCROLL | V_SCROLL | BORDER | MULTI.
		flags |= fMultipleSelection ? SWT.MULTI : SWT.SINGLE;
		viewer = new ComponentSelector(repo, viewerComposite, flags, "");
		// Only reset and error forward a status, and updateStatus drops the OK status from reset,
		// so only errors reach the collector.
		viewer.addStatusListener(new IElementSelectorStatusListener() {
			public void stopped() {
			}

			public void started(String message) {
			}

			public void reset() {
				updateStatus(Status.OK_STATUS);
			}

			public void progress(String message, double actualWork,
					int totalWork) {
			}

			public void error(CoreException e) {
				updateStatus(e.getStatus());
			}
		});

		viewer.getTable().addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				updateStatus(Status.OK_STATUS);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		// Screen readers announce the table using whatever description filterLabel currently
		// shows.
		viewer.getTable().getAccessible()
				.addAccessibleListener(new AccessibleAdapter() {
					public void getName(AccessibleEvent e) {
						e.result = ComponentSelectionPart.this.filterLabel
								.getText();
					}
				});

		Composite buttonComposite = new Composite(viewerComposite, SWT.NONE);
		Button filterButton = new Button(buttonComposite, SWT.PUSH);
		filterButton.setText(Messages.ComponentSelectionPart_Filter);

		// The first criteria use the repository passed to the constructor.
		searchCriteria = new ComponentSearchCriteria(repo);
		filterButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog is prefilled from the current criteria's repository and owner, and
				// lockRepository decides whether it starts locked.
				ComponentSearchCriteriaPart.Input componentSearchCriteriaPartInput = new ComponentSearchCriteriaPart.Input(
						searchCriteria.getRepository(),
						lockRepository,
						null, searchCriteria.getOwnedBy());

				AbstractSearchAction
						.promptAndSearch(filterComposite.getShell(),
								SearchForComponentsAction.ARGS,
								componentSearchCriteriaPartInput,
								new IPartResult<ComponentSearchCriteria>() {

									public void setResult(
											ComponentSearchCriteria result) {
										// The repository is switched before the owner filter so
										// the owner applies to the new repository; forceSearch
										// then re-runs the query even when the text pattern is
										// unchanged.
										searchCriteria = result;
										changeRepository(searchCriteria
												.getRepository());
										filterOwner((IAuditableHandle) searchCriteria
												.getOwnedBy().toHandle());
										updateFilterLabel();
										viewer.forceSearch();
									}
								});
			}
		});

		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(
				filterComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(
				viewerComposite);
		GridLayoutFactory.fillDefaults().generateLayout(buttonComposite);

		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(
				viewerComposite);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(
				filterComposite);
		updateFilterLabel();
	}

	private void updateFilterLabel() {
		// Captured here on the calling UI thread, because Display.getCurrent returns null on other
		// threads and the result must be posted back with asyncExec.
		final Display display = Display.getCurrent();
		runner
				.enqueue(Messages.BaselineSelectionPart_computingFilterProgress,
						new RepositoryOperation() {
							public void repositoryRun(IProgressMonitor monitor,
									IStatusCollector problems)
									throws TeamRepositoryException,
									FileSystemException, OperationFailedException {

								// Computing the name may take repository work, so it runs inside
								// the operation with its progress monitor.
								final String filterName = searchCriteria
										.getSearchName(monitor);
								display.asyncExec(new Runnable() {
									public void run() {
										// The part may be disposed before the posted runnable
										// runs, for example when the dialog closes first.
										if (filterLabel.isDisposed())
											return;
										filterLabel.setText(filterName);
									}
								});
							}
						});
	}

	public void setLockRepository(boolean lockRepository) {
		// The lock can only be turned off in the distributed UI; otherwise passing false still
		// yields true.
		this.lockRepository = lockRepository || !UiPlugin.isDistributedUI();
	}

	public ComponentSelector.Entry[] getItems() {
		return viewer.getWrapperSelection();
	}

	/**
	 * The pattern in the filter text has changed - remember it and trigger a
	 * viewer refresh.
	 */
	private void patternChanged(final Text text) {
		// The runnable captures the first Text passed in; every caller here passes the same filter
		// widget.
		if (timerRunnable == null) {
			timerRunnable = new Runnable() {
				public void run() {
					if (!text.isDisposed()) {
						viewer.setSearchPattern(text.getText());
					}
				}
			};
		}
		// Clearing the text clears the selection right away instead of waiting for the timer.
		if (text.getText().length() == 0) {
			viewer.setSelection(null);
		}
		// Each change restarts the 500 ms delay, so typing "abc" quickly sends one search for
		// "abc" rather than three.
		text.getDisplay().timerExec(500, timerRunnable);
	}

	private void updateStatus(IStatus status) {
		// OK statuses are dropped so that only problems are reported.
		if (status.isOK())
			return;
		this.statusCollector.reportProblem(status);
	}

	public ISelectionProvider getSelectionProvider() {
		return viewer.getSelectionProvider();
	}

	public void changeRepository(ITeamRepository repo) {
		// Switching to an equal repository is a no-op; otherwise patternChanged re-applies the
		// current filter text so the new repository is searched after the usual delay.
		if (this.repo.equals(repo))
			return;

		this.repo = repo;
		viewer.setRepository(repo);
		patternChanged(filter);
	}

	public ITeamRepository getRepository() {
		return repo;
	}

	public void filterOwner(IAuditableHandle owner) {
		// Only contributor or process-area handles, or null, are accepted; null is passed through
		// to the viewer unchanged.
		if (!(owner instanceof IContributorHandle)
				&& !(owner instanceof IProcessAreaHandle) && owner != null)
			throw new IllegalArgumentException(Messages.ComponentSelectionPart_filterOwnerIllegalArg);

		viewer.filterOwner(owner);
	}

	public void addMouseSelectionListener(MouseListener listener) {
		viewer.getTable().addMouseListener(listener);
	}

	public void grabFocus() {
		filter.setFocus();
	}
	
	public void stopAllJobs() {
		// Guarded so the call does nothing when there is no viewer.
		if(viewer != null) {
			viewer.stop(true);
		}
	}
}
