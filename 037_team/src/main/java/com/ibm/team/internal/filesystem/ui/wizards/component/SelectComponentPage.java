/*
 * Wizard page that lets the user pick one component from a paged table whose rows come from a
 * component search. createBody builds a filter label and Clear Filter and Filter buttons above the
 * table, then calls updateInput. updateInput loads the current searchCriteria query into the table
 * and works out a filter description on the background runner. changeFilter and clearFilter
 * replace the shared searchCriteria field and call updateInput again, so the table, label and
 * Clear Filter button follow the latest criteria. The page counts as complete only while the table
 * has a selection, and double-clicking a row advances the wizard.
 */
package com.ibm.team.internal.filesystem.ui.wizards.component;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ide.ui.internal.actions.search.SearchForComponentsAction;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteriaPart;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentWrapperComparator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.query.PagedTable;
import com.ibm.team.repository.rcp.ui.internal.utils.IRunnableWithSelection;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;
import com.ibm.team.repository.rcp.ui.wizards.WizardUtil;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.internal.layout.LayoutUtil;

public class SelectComponentPage extends BaseWizardPage {

    /**
     * Background runner taken from the widget context in createBody. updateInput uses it both to
     * build the query and to compute the filter name, so updateInput must not run before
     * createBody has set it.
     */
    private IOperationRunner runner;
    private Label filterLabel;
    private Button clearFilterButton;
    private PagedTable<ComponentWrapper> pt;
    /**
     * Current filter. changeFilter and clearFilter replace it with a new object rather than
     * changing it in place; its repository carries over in both cases.
     */
    private ComponentSearchCriteria searchCriteria;

    /**
     * Starts with criteria built from the repository alone, which is the same state clearFilter
     * returns to.
     */
    public SelectComponentPage(ITeamRepository repository) {
        super(SelectComponentPage.class.getName(), Messages.SelectComponentPage_pageTitle, null);
        searchCriteria = new ComponentSearchCriteria(repository);
    }

    @Override
    protected void createBody(Composite parent) {
        WidgetFactoryContext context = WidgetFactoryContext.forWizardPage(this);
        WidgetToolkit toolkit = context.getToolkit();
        MnemonicGenerator generator = context.getMnemonics();

        // Controls go straight into the parent, which gets a three-column grid once all of them
        // exist.
        Composite mainControl = parent;

        runner = context.getBackgroundOperationRunner();

        filterLabel = toolkit.createLabel(mainControl, "", SWT.WRAP); //$NON-NLS-1$
        // The width hint of 100, together with SWT.WRAP, lets a long filter description wrap
        // instead of widening the page. Grabbing spare width pushes the two buttons to the right
        // of the row.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(100, -1).grab(true, false).applyTo(filterLabel);

        clearFilterButton = toolkit.createButton(mainControl, generator.generate(Messages.BaselineSelectionPart_clearFilterButton), SWT.PUSH);
        clearFilterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                clearFilter();
                super.widgetSelected(e);
            }
        });
        Button filterButton = toolkit.createButton(mainControl, generator.generate(Messages.BaselineSelectionPart_filterButton), SWT.PUSH);
        filterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                changeFilter();
                super.widgetSelected(e);
            }
        });

        // The table holds ComponentWrapper rows. Its input is not set here but in updateInput.
        pt = new PagedTable<ComponentWrapper>(mainControl, context, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, null, null);
        SimpleTableViewer<ComponentWrapper> viewer = pt.getViewer();
        Table table = viewer.getTable();
        // Uses one unnamed label column with no header, and rows are ordered by
        // ComponentWrapperComparator.
        table.setHeaderVisible(false);
        table.setFont(parent.getFont());
        new LabelColumn<ComponentWrapper>(viewer, "", SWT.DEFAULT).setComparator(new ComponentWrapperComparator()); //$NON-NLS-1$
        // Any selection change recomputes whether the page is complete.
        pt.getViewer().getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateFinished();
            }
        });
        // Double-clicking a row hands the page's wizard to WizardUtil.advance, so the user does
        // not have to press a button.
        pt.getViewer().setDoubleClickHandler(new IRunnableWithSelection() {
            public void run(Object selectedObject, Shell targetShell) {
                WizardUtil.advance(getWizard());
            }
        });

        // Spanning all three columns puts the table on its own row below the label and both
        // buttons.
        GridDataFactory.fillDefaults().hint(300, 300).grab(true, true).span(3, 1).applyTo(pt.getControl());

        // Three columns match the first row: label, Clear Filter and Filter.
        GridLayoutFactory.fillDefaults().numColumns(3).generateLayout(mainControl);

        // The first load runs last because updateInput touches clearFilterButton, filterLabel and
        // pt, which all must exist by then.
        updateInput();
    }

    /**
     * The page is complete exactly when the table selection is non-empty. This runs on selection
     * changes and again after each new input.
     */
    protected void updateFinished() {
        setPageComplete(!pt.getViewer().getSelection().isEmpty());
    }

    private void updateInput() {
        ISetWithListeners<ComponentWrapper> query = searchCriteria.getQuery(runner, false);
        // Clear Filter is enabled only when the criteria are not the all-components case, so there
        // is nothing to clear on a fresh page.
        clearFilterButton.setEnabled(!searchCriteria.isAllComponents());
        // The criteria and display are captured in finals. The background operation then reads the
        // criteria that were current when it was queued, even if searchCriteria is replaced before
        // it runs. Display.getCurrent has to be read here on the UI thread.
        final ComponentSearchCriteria criteria = searchCriteria;
        final Display display = Display.getCurrent();
        runner.enqueue(Messages.BaselineSelectionPart_computingFilterProgress, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // The filter name is computed in the background with the monitor. It is handed
                // back through asyncExec because SWT widgets may only be touched on their
                // display's thread.
                final String filterName = criteria.getSearchName(monitor);
                display.asyncExec(new Runnable() {
                    public void run() {
                        // The page may be closed before this runnable runs, and calling setText on
                        // a disposed label would throw.
                        if (filterLabel.isDisposed()) {
                            return;
                        }
                        filterLabel.setText(filterName);
                        LayoutUtil.resize(filterLabel);
                    }
                });
            }
        });
        // This resize uses the label's current text. The new name arrives later and triggers a
        // second resize inside the async runnable.
        LayoutUtil.resize(filterLabel);
        pt.setInput(query);
        updateFinished();
    }

    /**
     * Opens the component search prompt seeded with the current repository, startsWith and ownedBy
     * values. If the prompt delivers a result, that result becomes the criteria and the table
     * reloads. The repository choice is locked in the prompt unless the UI is distributed.
     */
    protected void changeFilter() {
        boolean lockRepository = !UiPlugin.isDistributedUI();
        ComponentSearchCriteriaPart.Input componentSearchCriteriaPartInput = new ComponentSearchCriteriaPart.Input(searchCriteria.getRepository(), lockRepository, searchCriteria
                .getStartsWith(), searchCriteria.getOwnedBy());
        AbstractSearchAction.promptAndSearch(getShell(), SearchForComponentsAction.ARGS, componentSearchCriteriaPartInput, new IPartResult<ComponentSearchCriteria>() {
            public void setResult(ComponentSearchCriteria result) {
                searchCriteria = result;
                updateInput();
            }
        });
    }

    protected void clearFilter() {
        // Keeps only the repository and drops every other criterion.
        searchCriteria = new ComponentSearchCriteria(searchCriteria.getRepository());
        updateInput();
    }

    /**
     * Returns the id of the first selected component. With an empty selection it returns the null
     * item of the component type instead of null.
     */
    public ItemId<IComponent> getSelection() {
        IStructuredSelection ss = pt.getViewer().getSelection();
        if (ss.isEmpty()) {
            return ItemId.getNullItem(IComponent.ITEM_TYPE);
        }
        return ItemId.forItem(((ComponentWrapper) ss.getFirstElement()).getComponent());
    }

    /**
     * Prefers the repository of the selected wrapper and falls back to the search criteria's
     * repository when nothing is selected.
     */
    public ITeamRepository getSelectionRepo() {
        IStructuredSelection ss = pt.getViewer().getSelection();
        if (ss.isEmpty()) {
            return searchCriteria.getRepository();
        }
        return ((ComponentWrapper) ss.getFirstElement()).getRepository();
    }

}
