/*
 * Builds an SWT panel for picking a baseline of one component, filtered either by a
 * case-insensitive name prefix or by a chosen workspace or stream. Callers set the component with
 * setComponent and may set the workspace with setWorkspace. Each change, and each radio toggle,
 * runs refreshUI. refreshUI updates enablement, the context label, the summary text and the shell
 * layout, then gives the paged table a new query. Workspace details are fetched by background
 * operations on the runner and applied on the UI thread with asyncExec. The context label's fetch
 * keeps its result in cachedContext so later refreshes can skip the round trip. Disposing the root
 * control releases the image resources and clears that cache.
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
 * This is the GUI part to select a baseline.
 * <ul>
 * <li>Filter baselines by name prefix
 * <li>Filter baselines by workspace or stream
 * </ul>
 * 
 * A caller can simply create this part instance and control its visibility by itself.
 * A double click handler can be set with {@link #setDoubleClickHandler(IRunnableWithSelection)}.
 */
public final class BaselineSelectionPart {
    /**
     * Root composite built in the constructor and returned by getControl; its disposal triggers
     * dispose().
     */
    private Control control;
    /**
     * Background runner used both for workspace fetches and for the baseline queries handed to the
     * table.
     */
    private IOperationRunner runner;
    /**
     * Owns the workspace and stream images shown in streamImage; it is created against
     * filterGroup, so its lifetime follows that group.
     */
    private LocalResourceManager resourceManager;
    
    private ItemLocator<IComponent> component;  // Component that the filtered baselines belong to.
    /**
     * Workspace or stream that scopes the baselines; null means the name filter applies instead.
     */
    private ItemId<IWorkspace> sourceWorkspace;

    private Button nameFilterButton;
    private Text nameFilterText;
    private Button contextFilterButton;
    private Label streamImage;
    private Text streamNameText;
    private Button browseStreamButton;
    /**
     * Last workspace fetched for the context label; it only counts as current when its item id
     * equals sourceWorkspace's UUID, so a stale entry is simply ignored.
     */
    private IWorkspace cachedContext;
    private Label filterSummaryLabel;
    
    private SimpleTableViewer<BaselineWrapper> tableViewer;

    /**
     * Wraps tableViewer; setInput on it is how every filter change reaches the visible list.
     */
    private PagedTable<BaselineWrapper> pagedTable;
    
    public BaselineSelectionPart(Composite parent, WidgetFactoryContext context) {

        final WidgetToolkit toolkit= context.getToolkit();
        Composite mainControl = context.getToolkit().createComposite(parent);
        // Captured once here and reused by every fetch and query the part starts later.
        runner= context.getBackgroundOperationRunner();
        
        // Filter baselines by group
        Group filterGroup= new Group(mainControl, SWT.NONE);
        filterGroup.setText(Messages.BaselineSelectionPart_FilterBaselinesByGroupLabel);
        // Three columns: a radio button, then either the name text spanning two cells, or the
        // stream composite followed by the browse button.
        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(3).generateLayout(filterGroup);
        GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(filterGroup);
        
        // Filter by name
        nameFilterButton= toolkit.createButton(filterGroup, Messages.BaselineSelectionPart_NameFilterLabel, SWT.RADIO);
        GridDataFactory.fillDefaults().applyTo(nameFilterButton);
        // At construction sourceWorkspace is still null, so the part starts in name-filter mode
        // until setWorkspace supplies a workspace.
        nameFilterButton.setSelection(sourceWorkspace == null);
        nameFilterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refreshUI();
            }
        });

        nameFilterText= toolkit.createText(filterGroup, ""); //$NON-NLS-1$
        GridDataFactory.fillDefaults().span(2, 1).grab(true, false).applyTo(nameFilterText);
        // Debounce target, so the summary text and the query follow only the last keystroke, not
        // every character typed.
        final Runnable timerRunnable= new Runnable() {
            public void run() {
                updateFilterSummaryLabel();
                updateQuery();
            }
        };
        nameFilterText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Delay the query while the user is still typing
                if (!nameFilterButton.isDisposed() && nameFilterButton.getSelection()) {
                    // SWT reschedules a runnable that is already pending, so typing "abc" quickly
                    // runs the query once, 700 ms after the "c".
                    nameFilterButton.getDisplay().timerExec(700, timerRunnable);
                }
            }
        });
        
        // Filter by context
        contextFilterButton= toolkit.createButton(filterGroup, Messages.BaselineSelectionPart_ContextLabel, SWT.RADIO);
        GridDataFactory.fillDefaults().applyTo(contextFilterButton);
        nameFilterButton.setSelection(sourceWorkspace != null);
        contextFilterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                BaselineSelectionPart.this.refreshUI();
            }
        });
        contextFilterButton.setSelection(sourceWorkspace != null);
        
        // workspace/source stream selection

        Composite streamComposite= new Composite(filterGroup, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(streamComposite);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).applyTo(streamComposite);

        streamImage= new Label(streamComposite, SWT.NONE);
        // Excluding a hidden image from the grid lets the stream name move left instead of leaving
        // a blank cell; the Show listener below reverses this.
        streamImage.addListener(SWT.Hide, new Listener() {
            public void handleEvent(Event event) {
                ((GridData) streamImage.getLayoutData()).exclude= true;
                refreshLayout();
            }
        });

        streamImage.addListener(SWT.Show, new Listener() {
            public void handleEvent(Event event) {
                ((GridData) streamImage.getLayoutData()).exclude= false;
                refreshLayout();
            }
        });
        
        // Images created here are freed with the manager, either when filterGroup is disposed or
        // in dispose().
        resourceManager = new LocalResourceManager(JFaceResources.getResources(), filterGroup);
        streamImage.setImage(resourceManager.createImage(ImagePool.WORKSPACE));
        GridDataFactory.defaultsFor(streamImage).applyTo(streamImage);

        // Display only; the context can change only through the browse dialog or setWorkspace.
        streamNameText= new Text(streamComposite, SWT.SINGLE);
        streamNameText.setEditable(false);
        streamNameText.setText(Messages.BaselineSelectionPart_NoContextLabel);
		GridDataFactory.defaultsFor(streamNameText).align(SWT.LEFT,SWT.CENTER).applyTo(streamNameText);

        browseStreamButton= new Button(filterGroup, SWT.PUSH);
        browseStreamButton.setText(Messages.BaselineSelectionPart_BrowseContextButton);
        GridDataFactory.defaultsFor(browseStreamButton).grab(false, false).align(SWT.END, SWT.CENTER).applyTo(browseStreamButton);
        browseStreamButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Without a component there is no repository to browse, so the click does nothing.
                if (component == null) {
                    return;
                }
                // Asks only for streams; a null result means the user cancelled, and the current
                // filter is kept.
                AbstractPlaceWrapper selection = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(
                                                                         getControl().getShell(), 
                                                                         component.getRepository(), 
                                                                         null,
                                                                         null,
                                                                         WORKSPACES_OR_STREAMS.STREAMS,
                                                                         true,
                                                                         null,
                                                                         null, 
                                                                         false);
                if (selection == null)
                    return;
                ItemId<IWorkspace> workspace = ItemId.forItem(selection.getWorkspace());
                // Rebinds the same component handle to the repository of the chosen stream, so
                // later queries and fetches go to that repository.
                component = ItemLocator.create(selection.getRepository(), (IComponentHandle) component.toHandle());
                // Routes through setWorkspace so the radio state, labels and query all refresh
                // together.
                setWorkspace(workspace);
            }
        });
        
        // Summary line
        filterSummaryLabel= toolkit.createLabel(mainControl, "", SWT.WRAP); //$NON-NLS-1$
        // The width hint keeps long wrapped summary text from widening the whole dialog.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(100, SWT.DEFAULT).grab(true, false).applyTo(filterSummaryLabel);
        
        // baseline table viewer
        pagedTable = new PagedTable<BaselineWrapper>(mainControl, context, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL, null, null);
        tableViewer = pagedTable.getViewer();
        DialogUtil.setFocusControl(filterSummaryLabel, pagedTable.getControl());
        Table table= tableViewer.getTable();
        table.setHeaderVisible(false);
        table.setFont(parent.getFont());
        
        LabelColumn column1 = new LabelColumn(tableViewer, Messages.BaselineSelectionPart_baselinesColumn, SWT.DEFAULT);
        // Sorts rows with the shared baseline comparator instead of leaving them in query order.
        column1.setComparator(TeamViewSorter.getBaselineComparator());
        
        // Preferred size of 600 by 400 for the table; it also grabs any extra space in both
        // directions.
        GridDataFactory.fillDefaults().hint(600, 400).grab(true, true).span(3, 1).applyTo(pagedTable.getControl());
        GridLayoutFactory.fillDefaults().numColumns(3).generateLayout(mainControl);
        this.control= mainControl;
        
        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                BaselineSelectionPart.this.dispose();
            }
        });
        // On the first refresh no component is set yet, so the table receives an empty set.
        refreshUI();
    }

    /**
     * Tell this part which component it is dealing with.
     */
	public void setComponent(ItemLocator<IComponent> component) {
		
		// Null-safe equality: when the new value is null and so is the old one, or the two are
		// equal, the call returns early, so repeated calls with the same component do not restart
		// a query.
		if (this.component == null) {
			if (component == null)
				return;
		} else if (this.component.equals(component))
			return;
		this.component= component;
		// Syncs the radios with the current workspace, since a component change may follow a
		// workspace change.
		nameFilterButton.setSelection(this.sourceWorkspace == null);
		contextFilterButton.setSelection(this.sourceWorkspace != null);
		this.refreshUI();
	}

    /**
     * The source workspace for showing baselines, NULL means no such filter.
     */
	public void setWorkspace(ItemId<IWorkspace> workspace) {

		// Same early return as setComponent: setting null twice, or an equal id, leaves the UI and
		// the running query alone.
		if (this.sourceWorkspace == null) {
			if (workspace == null)
				return;
		} else if (this.sourceWorkspace.equals(workspace))
			return;
		this.sourceWorkspace= workspace;
        // A non-null workspace switches the part to context-filter mode; null switches it back to
        // name filtering.
        nameFilterButton.setSelection(this.sourceWorkspace == null);
        contextFilterButton.setSelection(this.sourceWorkspace != null);
		this.refreshUI();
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
     * Enablement comes first because the later steps read the radio state; the query comes last,
     * after the labels and layout are up to date.
     */
    private void refreshUI() {
        this.updateEnablement();
        this.updateSelectedContextLabel();
        this.updateFilterSummaryLabel();
        this.refreshLayout();
        this.updateQuery();
    }
    
    private void updateEnablement() {
		if (this.getControl() == null || this.getControl().isDisposed()) {
			return;
		}

		// Exactly one filter's controls are usable at a time: name mode disables the context row,
		// and context mode disables the name text.
		if (nameFilterButton.getSelection()) {
			nameFilterText.setEnabled(true);
			streamImage.setEnabled(false);
			streamNameText.setEnabled(false);
			browseStreamButton.setEnabled(false);
		} else {
			nameFilterText.setEnabled(false);
			streamImage.setEnabled(true);
			streamNameText.setEnabled(true);
			browseStreamButton.setEnabled(true);
		}
    }
    
    private void updateSelectedContextLabel() {
		if (streamNameText == null || streamNameText.isDisposed()) {
			return;
		}

		// Hiding the image fires the Hide listener, which drops it from the layout and relayouts
		// the shell.
		if (this.component == null || sourceWorkspace == null) {
			streamImage.setVisible(false);
			streamNameText.setText(Messages.BaselineSelectionPart_NoContextLabel);
			LayoutUtil.resize(streamNameText);
			return;
		}

		streamImage.setVisible(true);
		// Cache hit: the name and icon come from the already fetched workspace, with no server
		// call.
		if (cachedContext != null && cachedContext.getItemId().equals(sourceWorkspace.getItemUUID())) {
			streamNameText.setText(cachedContext.getName());
			if (cachedContext.isStream()) {
				streamImage.setImage(resourceManager.createImage(ImagePool.STREAM));
			} else {
				streamImage.setImage(resourceManager.createImage(ImagePool.WORKSPACE));
			}
			LayoutUtil.resize(streamNameText);
			return;
		}
		
		ITeamRepository repo= component.getRepository();
		// Read here on the UI thread, because the operation body runs elsewhere and must post its
		// results back to this display.
		final Display display= Display.getCurrent();

		runner.enqueue(Messages.BaselineSelectionPart_computingFilterProgress, new RepositoryOperation() {
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
					throws TeamRepositoryException, FileSystemException, OperationFailedException {
				final IWorkspace fetchedWorkspace= (IWorkspace) RepoFetcher.fetchCurrent(repo, sourceWorkspace, monitor);
				display.asyncExec(new Runnable() {
					public void run() {
						// The part may be closed while the fetch is running, so the widgets are
						// checked before use.
						if (streamNameText.isDisposed()) {
							return;
						}
						// Filling the cache lets the next refresh, for example a radio toggle,
						// take the fast path above.
						cachedContext= fetchedWorkspace;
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

    private void updateFilterSummaryLabel() {
        if (filterSummaryLabel.isDisposed()) {
            return;
        }

        // A prefix that is blank or just "*" shows the show-all text; for example "rel" gives the
        // prefix message, while " * " trims to "*" and counts as show all.
        if (nameFilterButton.getSelection()) {
        	String namePrefix= nameFilterText.getText();
        	if (namePrefix != null && !namePrefix.trim().isEmpty() && !namePrefix.trim().equals("*")) { //$NON-NLS-1$
        		filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_filterByNamePrefix, namePrefix));
        	} else {
        		filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showAllFilterName, namePrefix));
        	}
        } else if (contextFilterButton.getSelection() &&  sourceWorkspace != null) {
            // Reuses the workspace already cached by the context label when it matches; otherwise
            // a placeholder shows until a fetch completes.
            if (cachedContext != null && cachedContext.getItemId().equals(sourceWorkspace.getItemUUID())) {
                if (cachedContext.isStream()) {
                    filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showingStreamBaselineFilter, cachedContext.getName()));
                } else {
                    filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showingWorkspaceBaselineFilter, cachedContext.getName()));                    
                }
                LayoutUtil.resize(filterSummaryLabel);
            } else {
                filterSummaryLabel.setText(Messages.BaselineSelectionPart_computingFilterLabel);
                final Display display= Display.getCurrent();

                runner.enqueue(Messages.BaselineSelectionPart_computingFilterProgress, new RepositoryOperation() {
	                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
	                		throws TeamRepositoryException, FileSystemException, OperationFailedException {
	                	// This fetch updates only the summary label and does not fill
	                	// cachedContext.
	                	final IWorkspace workspace= (IWorkspace) RepoFetcher.fetchCurrent(component.getRepository(), sourceWorkspace, monitor);
	                	display.asyncExec(new Runnable() {
	                		public void run() {
	                            // The label may be disposed before the fetch returns, so it is
	                            // checked first.
	                            if (filterSummaryLabel.isDisposed()) {
	                                return;
	                            }
	                            if (workspace.isStream()) {
	                                filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showingStreamBaselineFilter, workspace.getName()));
	                            } else {
	                                filterSummaryLabel.setText(NLS.bind(Messages.BaselineSelectionPart_showingWorkspaceBaselineFilter, workspace.getName()));                    
	                            }
	                            LayoutUtil.resize(filterSummaryLabel);
	                		}
	                	});
	                }
                });
            }
        }
        // Resized on every path, since the text length changes with each filter mode.
        LayoutUtil.resize(filterSummaryLabel);
    }

    private void refreshLayout() {
        Shell shell= this.getControl().getShell();
        if (shell == null || shell.isDisposed()) {
            return;
        }
        // Flushes cached sizes of all descendants so the label and image changes above take effect
        // across the whole shell.
        shell.layout(true, true);
    }
    
    private void updateQuery() {
        // With no component there is nothing to search, so any previous results are replaced by an
        // empty set.
        if (this.component == null) {
            this.pagedTable.setInput(EmptySetWithListeners.<BaselineWrapper>createInstance());
            return;
        }

        ISetWithListeners<BaselineWrapper> query= null;
        if (nameFilterButton.getSelection()) {
        	// Name search scoped to this component's item id, matching the text as a
        	// case-insensitive prefix; the raw text is passed, including an empty string.
        	query= BaselineSearchCriteria.create(component.getRepository())
                    .setComponent(this.component.getItemId())
                    .setFullText(nameFilterText.getText())
                    .setIsSearchByNamePrefix(true)
                    .setIsCaseSensitive(false)
                    .getQuery(runner, false);
        } else if (contextFilterButton.getSelection() && this.sourceWorkspace != null) {
        	// Lists the component's baselines as seen from the single chosen workspace or stream.
        	query= new ComponentScopedBaselinesQuery(this.component, Arrays.asList(this.sourceWorkspace), this.runner);
        }
        // In context mode with no workspace, no query is built and the table keeps its previous
        // input.
        if (query != null) {
            this.pagedTable.setInput(query);
        }
    }
    
    public void dispose() {
		// Runs from the control's dispose listener; the null check covers a dispose() that comes
		// before the manager exists.
		if (resourceManager != null)
			resourceManager.dispose();
		cachedContext= null;
	}
}
