/*
 * Shows a panel for picking a baseline of one component, filtered either by a name typed into a
 * field or by a chosen stream or workspace used as context. setComponent and setWorkspace feed in
 * the inputs, and the two radio buttons choose the filter mode. Each change runs refreshUI, which
 * sets control enablement, refreshes the context and summary labels, re-lays out the shell and
 * gives the paged table a new query. Workspace names are fetched on the background runner and then
 * applied on the UI thread through Display.asyncExec; the fetched workspace is kept in
 * cachedContext so later refreshes can skip the fetch.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.queries.ComponentScopedBaselinesQuery;
import com.ibm.team.filesystem.ui.views.TeamViewSorter;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.baseline.BaselineSearchCriteria;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.query.PagedTable;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.EmptySetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.layout.LayoutUtil;

/**
 * Callers read the selection through getSelectionProvider. They may set a double-click handler on
 * the table, and they pass in the component and the context workspace.
 */
public final class BaselineSelectionPart {

	/**
	 * Root composite returned by getControl. It is null until the constructor ends, which
	 * updateEnablement checks for.
	 */
	private Control control;

	/**
	 * Background runner from the widget context; all repository fetches and baseline queries are
	 * queued on it.
	 */
	private IOperationRunner runner;

	/**
	 * Makes the stream and workspace icons; created with the filter group as its owner widget.
	 */
	private LocalResourceManager resourceManager;

	/**
	 * Component whose baselines are listed; while it is null the table shows an empty set and the
	 * browse button does nothing.
	 */
	private ItemLocator<IComponent> component;

	/**
	 * Context stream or workspace; null selects the name filter and non-null selects the context
	 * filter whenever a setter changes an input.
	 */
	private ItemId<IWorkspace> sourceWorkspace;

	private Button nameFilterButton;

	private Text nameFilterText;

	@SuppressWarnings("synthetic-access")
	public BaselineSelectionPart(Composite parent, WidgetFactoryContext context) {
		// Child widgets are created in display order. The main composite's 3-column layout is
		// generated only at the end, once every child exists.
		WidgetToolkit toolkit = context.getToolkit();

		/*
		 * Main control
		 */
		Composite mainControl = context.getToolkit().createComposite(parent);
		// The runner must be set before refreshUI at the end of the constructor, because
		// updateQuery and the label updates queue work on it.
		this.runner = context.getBackgroundOperationRunner();

		/*
		 * Filter baselines group
		 */
		Group filterGroup = new Group(mainControl, SWT.NONE);
		filterGroup.setText(Messages.BaselineSelectionPart_FilterBaselinesByGroupLabel);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).generateLayout(filterGroup);
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(filterGroup);

		/*
		 * Name filter radio button / field
		 */
		nameFilterButton = toolkit.createButton(filterGroup, Messages.BaselineSelectionPart_NameFilterLabel, SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(nameFilterButton);
		// sourceWorkspace is still null here, so the name filter starts selected and the context
		// filter unselected.
		nameFilterButton.setSelection(this.sourceWorkspace == null);
		nameFilterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshUI();
			}
		});
		nameFilterText = toolkit.createText(filterGroup, ""); //$NON-NLS-1$
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(nameFilterText);

		// One runnable instance is reused for every keystroke. When it runs, it refreshes the
		// summary text and reissues the query with the current field text.
		final Runnable timerRunnable = new Runnable() {
			public void run() {
				updateFilterSummaryLabel();
				updateQuery();
			}

		};
		final int TIMER_TYPING_DELAY = 700; // 700 ms - Constant for how long
		// to wait before updating the
		// filter summary. This prevents
		// excessive updates on every
		// keystroke.
		nameFilterText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Keystrokes only schedule an update while the name filter mode is active; typing
				// while the field is disabled by context mode changes nothing.
				if (!nameFilterButton.isDisposed() && nameFilterButton.getSelection()) {
					nameFilterButton.getDisplay().timerExec(TIMER_TYPING_DELAY, timerRunnable);
				}
			}
		});

		/*
		 * Context filter radio button / field
		 */
		contextFilterButton = toolkit.createButton(filterGroup, Messages.BaselineSelectionPart_ContextLabel,
				SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(contextFilterButton);
		contextFilterButton.setSelection(this.sourceWorkspace != null);
		contextFilterButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshUI();
			}
		});
		contextFilterButton.setSelection(this.sourceWorkspace != null);

		Composite streamComposite = new Composite(filterGroup, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(streamComposite);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(streamComposite);
		streamImage = new Label(streamComposite, SWT.NONE);
		// Setting exclude on the image's GridData when it is hidden or shown makes the layout drop
		// or reserve its space, rather than leaving a blank gap.
		streamImage.addListener(SWT.Hide, new Listener() {
			public void handleEvent(Event event) {
				((GridData) streamImage.getLayoutData()).exclude = true;
				refreshLayout();
			}
		});
		streamImage.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				((GridData) streamImage.getLayoutData()).exclude = false;
				refreshLayout();
			}
		});
		// Passing filterGroup as owner ties the manager's lifetime to that widget; dispose() below
		// also releases it when the main control goes away.
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), filterGroup);
		streamImage.setImage(resourceManager.createImage(ImagePool.WORKSPACE));
		GridDataFactory.defaultsFor(streamImage).applyTo(streamImage);
		streamNameText = new Text(streamComposite, SWT.SINGLE);
		streamNameText.setEditable(false);
		streamNameText.setText(Messages.BaselineSelectionPart_NoContextLabel);
		GridDataFactory.defaultsFor(streamNameText).align(SWT.LEFT, SWT.CENTER).applyTo(streamNameText);
		browseStreamButton = new Button(filterGroup, SWT.PUSH);
		browseStreamButton.setText(Messages.BaselineSelectionPart_BrowseContextButton);
		GridDataFactory.defaultsFor(browseStreamButton).grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(
				browseStreamButton);
		browseStreamButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Browse for a stream location
				if (component == null)
					return;
				// Opens the picker limited to streams. Cancelling returns null and leaves the
				// current context untouched.
				AbstractPlaceWrapper selection = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getControl()
						.getShell(), component.getRepository(), null, null, WORKSPACES_OR_STREAMS.STREAMS, true, null,
						null, false);
				if (selection == null)
					return;
				ItemId<IWorkspace> workspace = ItemId.forItem(selection.getWorkspace());
				// The component locator is rebuilt on the repository of the chosen stream, keeping
				// the same component handle, so later fetches and queries target that repository.
				component = ItemLocator.create(selection.getRepository(), (IComponentHandle) component.toHandle());
				// setWorkspace flips the radio buttons to context mode and runs refreshUI.
				setWorkspace(workspace);
			}
		});

		/*
		 * Filter summary label
		 */
		filterSummaryLabel = toolkit.createLabel(mainControl, "", SWT.WRAP); //$NON-NLS-1$
		// The width hint of 100 keeps the wrapping label from widening the dialog to fit long
		// summary text; it grabs spare horizontal space instead.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(100, SWT.DEFAULT).grab(true, false)
				.applyTo(filterSummaryLabel);

		/*
		 * Search results table
		 */
		pagedTable = new PagedTable<BaselineWrapper>(mainControl, context, SWT.BORDER | SWT.V_SCROLL
				| SWT.H_SCROLL, null, null);
		tableViewer = pagedTable.getViewer();
		// Focusing the summary label moves focus to the table.
		DialogUtil.setFocusControl(filterSummaryLabel, pagedTable.getControl());

		Table table = tableViewer.getTable();
		table.setHeaderVisible(false);
		table.setFont(parent.getFont());

		// One unlabeled column, since headers are hidden, sorted with the team view's baseline
		// comparator.
		new LabelColumn(tableViewer, Messages.BaselineSelectionPart_baselinesColumn, SWT.DEFAULT)
				.setComparator(TeamViewSorter.getBaselineComparator());

		GridDataFactory.fillDefaults().hint(600, 400).grab(true, true).span(3, 1).applyTo(pagedTable.getControl());

		// Generated after all children exist so children without layout data get defaults in the
		// 3-column grid.
		GridLayoutFactory.fillDefaults().numColumns(3).generateLayout(mainControl);

		control = mainControl;

		// dispose listener to dispose the resource manager.
		control.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent event) {
				// Runs dispose() when the main control is disposed, so the part's resources are
				// freed with its widgets.
				BaselineSelectionPart.this.dispose();
			}
		});

		// Puts the part in a consistent first state: name mode, and an empty table because no
		// component has been set yet.
		refreshUI();
	}

	/**
	 * Does nothing when both values are null or the new locator equals the current one. Otherwise
	 * the radio buttons are reset from sourceWorkspace, so a manual mode choice is lost whenever
	 * the component changes.
	 */
	public void setComponent(ItemLocator<IComponent> component) {
		if (this.component == null) {
			if (component == null) {
				return;
			}
		} else if (this.component.equals(component)) {
			return;
		}
		this.component = component;
		nameFilterButton.setSelection(this.sourceWorkspace == null);
		contextFilterButton.setSelection(this.sourceWorkspace != null);
		refreshUI();
	}

	/**
	 * Same no-op rule as setComponent. For example, changing from null to a workspace id selects
	 * context mode, and changing back to null selects name mode before refreshing.
	 */
	public void setWorkspace(ItemId<IWorkspace> workspace) {
		if (sourceWorkspace == null) {
			if (workspace == null) {
				return;
			}
		} else if (sourceWorkspace.equals(workspace)) {
			return;
		}
		sourceWorkspace = workspace;
		nameFilterButton.setSelection(this.sourceWorkspace == null);
		contextFilterButton.setSelection(this.sourceWorkspace != null);
		refreshUI();
	}

	public Control getControl() {
		return control;
	}

	public ISelectionProvider getSelectionProvider() {
		return tableViewer.getSelectionProvider();
	}

	public void setDoubleClickHandler(IRunnableWithSelection runnableWithSelection) {
		tableViewer.setDoubleClickHandler(runnableWithSelection);
	}

	public void setFocusOnTable() {
		pagedTable.getControl().setFocus();
	}

	/**
	 * Steps run in this order. Enablement and the labels read the radio selection, the shell
	 * layout follows the label text changes, and the query is rebuilt last from the same state.
	 */
	private void refreshUI() {
		updateEnablement();
		updateSelectedContextLabel();
		updateFilterSummaryLabel();
		refreshLayout();
		updateQuery();
	}

	private void updateEnablement() {
		if (getControl() == null || getControl().isDisposed())
			return;

		if (nameFilterButton.getSelection()) {
			// Enable the name filter controls and disable the context controls
			nameFilterText.setEnabled(true);
			streamImage.setEnabled(false);
			streamNameText.setEnabled(false);
			browseStreamButton.setEnabled(false);
		} else {
			// Disable the name filter controls and enable the context controls
			nameFilterText.setEnabled(false);
			streamImage.setEnabled(true);
			streamNameText.setEnabled(true);
			browseStreamButton.setEnabled(true);
		}
	}

	private void updateSelectedContextLabel() {
		if (streamNameText == null || streamNameText.isDisposed())
			return;
		if (component != null && sourceWorkspace != null) {
			streamImage.setVisible(true);
			// Cache hit: the stored workspace matches the current context id, so its name and
			// stream or workspace icon are shown without a repository call.
			if (cachedContext != null && cachedContext.getItemId().equals(sourceWorkspace.getItemUUID())) {
				streamNameText.setText(cachedContext.getName());
				if (cachedContext.isStream()) {
					streamImage.setImage(resourceManager.createImage(ImagePool.STREAM));
				} else {
					streamImage.setImage(resourceManager.createImage(ImagePool.WORKSPACE));
				}
				LayoutUtil.resize(streamNameText);
			} else {
				final ITeamRepository repo = component.getRepository();
				// The display is captured here on the UI thread, because the background operation
				// needs it to post its result back.
				final Display display = Display.getCurrent();
				runner.enqueue(Messages.BaselineSelectionPart_computingFilterProgress, new RepositoryOperation() {
					@Override
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
							throws TeamRepositoryException, FileSystemException, OperationFailedException {
						// The current workspace is specified, fetching workspace content in order to display name
						final IWorkspace fetchedWorkspace = RepoFetcher.fetchCurrent(repo, sourceWorkspace, monitor);
						display.asyncExec(new Runnable() {
							public void run() {
								// The part may be disposed before the fetch finishes; the disposal
								// check stops the result from touching disposed widgets.
								if (streamNameText.isDisposed()) {
									return;
								}
								// The cache is filled only here. Later label refreshes for the
								// same context then take the cache-hit path.
								cachedContext = fetchedWorkspace;
								if (fetchedWorkspace.isStream()) {
									streamImage.setImage(resourceManager.createImage(ImagePool.STREAM));
								} else {
									streamImage.setImage(resourceManager.createImage(ImagePool.WORKSPACE));
								}
								streamNameText.setText(fetchedWorkspace.getName());
								LayoutUtil.resize(streamNameText);
							}
						});
					}
				});
			}
		} else {
			// With no component or no context, the icon is hidden, which also excludes it from the
			// layout through the Hide listener.
			streamImage.setVisible(false);
			streamNameText.setText(Messages.BaselineSelectionPart_NoContextLabel);
			LayoutUtil.resize(streamNameText);
		}
	}

	private void updateFilterSummaryLabel() {
		if (filterSummaryLabel.isDisposed())
			return;
		if (nameFilterButton.getSelection()) {
			String namePrefix = nameFilterText.getText();
			// A blank field or a lone "*" after trimming means no filter. For example, " * " shows
			// the show-all text, while "rel" shows the name-prefix text bound with "rel".
			if (namePrefix != null && !namePrefix.trim().isEmpty() && !namePrefix.trim().equals("*")) { //$NON-NLS-1$
				filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_filterByNamePrefix, namePrefix));
			} else {
				filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showAllFilterName, namePrefix));
			}
		} else {
			// In context mode with no workspace set, neither branch runs and the label keeps its
			// previous text.
			if (contextFilterButton.getSelection() && sourceWorkspace != null) {
				if (cachedContext != null && cachedContext.getItemId().equals(sourceWorkspace.getItemUUID())) {
					if (cachedContext.isStream()) {
						filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showingStreamBaselineFilter,
								cachedContext.getName()));
					} else {
						filterSummaryLabel.setText(NLS.bind(
								Messages.BaselineSelectionPart_showingWorkspaceBaselineFilter, cachedContext.getName()));
					}
					LayoutUtil.resize(filterSummaryLabel);
				} else {
					// A placeholder is shown at once; the real text arrives after the background
					// fetch, much as in updateSelectedContextLabel.
					filterSummaryLabel.setText(Messages.BaselineSelectionPart_computingFilterLabel);
					final Display display = Display.getCurrent();
					runner.enqueue(Messages.BaselineSelectionPart_computingFilterProgress, new RepositoryOperation() {
						@Override
						public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
								throws TeamRepositoryException, FileSystemException, OperationFailedException {
							// The current workspace is specified, fetching workspace content in order to display name
							final IWorkspace workspace = RepoFetcher.fetchCurrent(component.getRepository(),
									sourceWorkspace, monitor);
							display.asyncExec(new Runnable() {
								public void run() {
									if (filterSummaryLabel.isDisposed()) {
										return;
									}
									if (workspace.isStream()) {
										filterSummaryLabel
												.setText(NLS.bind(Messages.BaselineSelectionPart_showingStreamBaselineFilter,
														workspace.getName()));
									} else {
										filterSummaryLabel.setText(NLS.bind(
												Messages.BaselineSelectionPart_showingWorkspaceBaselineFilter,
												workspace.getName()));
									}
									LayoutUtil.resize(filterSummaryLabel);
								}

							});
						}

					});
				}
			}
		}

		// Resizes the label for whichever text was set synchronously above.
		LayoutUtil.resize(filterSummaryLabel);
	}

	/**
	 * Lays out the whole shell, including all descendants, so changes in label size and image
	 * visibility reach the dialog's layout.
	 */
	private void refreshLayout() {
		Shell shell = getControl().getShell();
		if (shell != null && !shell.isDisposed()) {
			shell.layout(true, true);
		}
	}

	private void updateQuery() {
		// Without a component, the table gets an empty set and nothing is queried.
		if (component == null) {
			pagedTable.setInput(EmptySetWithListeners.<BaselineWrapper> createInstance());
			return;
		}
		ISetWithListeners query = null;
		if (nameFilterButton.getSelection()) {
			// Name mode: a case-insensitive full-text baseline search restricted to the component,
			// run on the background runner.
			query = BaselineSearchCriteria.create(component.getRepository()).setComponent(component.getItemId())
					.setFullText(nameFilterText.getText()).setIgnoreCase(true).getQuery(runner, false);
		} else if (contextFilterButton.getSelection() && sourceWorkspace != null) {
			// Context mode: lists the component's baselines scoped to the single chosen stream or
			// workspace.
			query = new ComponentScopedBaselinesQuery(component, Arrays.asList(sourceWorkspace), runner);
		}

		// When no query was built (context mode with no workspace), the table keeps its previous
		// input.
		if (query != null) {
			pagedTable.setInput(query);
		}
	}

	private SimpleTableViewer<BaselineWrapper> tableViewer;

	private PagedTable<BaselineWrapper> pagedTable;

	private Button contextFilterButton;

	private Label streamImage;

	private Text streamNameText;

	private Button browseStreamButton;

	/**
	 * Last workspace fetched for the context label. It is used only while its item id equals
	 * sourceWorkspace's UUID.
	 */
	private IWorkspace cachedContext;

	private Label filterSummaryLabel;

	/**
	 * Called from the main control's dispose listener; releases the images and drops the cached
	 * workspace.
	 */
	public void dispose() {
		if (resourceManager != null) {
			resourceManager.dispose();
		}
		cachedContext = null;
	}
}
