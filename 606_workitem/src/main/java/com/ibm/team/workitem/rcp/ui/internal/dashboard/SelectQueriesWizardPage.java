/*
 * Provides a wizard page where the user builds an ordered list of queries for a query section. A
 * table shows the list, and buttons add queries through a selection dialog, remove the selected
 * ones, or move them up or down. The page keeps its own list of query descriptors and, after every
 * change, writes their handles back to the shared wizard context in list order. When the page is
 * first shown and the context already holds handles, it resolves them in the background and drops
 * any whose query no longer exists. Button enablement is recomputed after each selection or list
 * change.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;
import com.ibm.team.workitem.rcp.ui.internal.util.RepositoryOperationRunnable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class SelectQueriesWizardPage extends WizardPage {

    /**
     * Shared wizard state: the page reads query handles from it when first shown and rewrites them
     * after every edit.
     */
    private QuerySectionWizardContext fContext;

    /**
     * Ordered list backing the table; its order is the order written to the context as handles.
     */
    private List<IQueryDescriptor> fQueries;

    private static final String PAGE_NAME = "com.ibm.team.workitem.rcp.ui.SelectQueries"; //$NON-NLS-1$

    private TableViewer fTableViewer;

    private Button fAddQueryButton;

    private Button fRemoveButton;

    private Button fUpButton;

    private Button fDownButton;

    /**
     * Set once resolution of the context handles has been posted, so that showing the page again
     * does not resolve a second time.
     */
    private boolean fResolvingStarted;

    public SelectQueriesWizardPage(QuerySectionWizardContext wizardContext) {
        super(PAGE_NAME, Messages.SelectQueriesWizardPage_SELECT_QUERIES_TITLE, null);
        setDescription(Messages.SelectQueriesWizardPage_SELECT_QUERIES_DESCRIPTION);
        fContext = wizardContext;
        fQueries = new ArrayList<IQueryDescriptor>();
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite container = new Composite(parent, SWT.NONE);
        // Two columns: the table in the first, spanning four rows, and the four buttons stacked in
        // the second.
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(5, 5).applyTo(container);
        setControl(container);

        fTableViewer = new TableViewer(container);
        fTableViewer.setContentProvider(new ArrayContentProvider());
        fTableViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
        // The viewer is bound to this list object, so refresh() is enough after in-place edits;
        // resolveQueries replaces the list and therefore calls setInput again.
        fTableViewer.setInput(fQueries);
        fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                updateButtonEnablement();
            }
        });

        fAddQueryButton = new Button(container, SWT.NONE);
        fAddQueryButton.setText(Messages.SelectQueriesWizardPage_ADD_QUERY);
        fAddQueryButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addQueries();
            }
        });

        fRemoveButton = new Button(container, SWT.NONE);
        fRemoveButton.setText(Messages.SelectQueriesWizardPage_REMOVE);
        fRemoveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeQueries();
            }
        });

        fUpButton = new Button(container, SWT.NONE);
        fUpButton.setText(Messages.SelectQueriesWizardPage_UP);
        fUpButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                move(-1);
            }
        });

        fDownButton = new Button(container, SWT.NONE);
        fDownButton.setText(Messages.SelectQueriesWizardPage_DOWN);
        fDownButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                move(1);
            }
        });

        GridDataFactory.fillDefaults().grab(true, true).span(1, 4).applyTo(fTableViewer.getTable());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fAddQueryButton);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fRemoveButton);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fUpButton);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(fDownButton);

        Dialog.applyDialogFont(container);
        HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.query_section_configuration_wizard_select_queries_page"); //$NON-NLS-1$
    }

    private void addQueries() {
        QuerySelectionDialog dialog = new QuerySelectionDialog(getShell());
        dialog.setTitle(Messages.SelectQueriesWizardPage_SELECT_QUERIES_DIALOG_TITLE);
        dialog.setFilteredQueries(fQueries);
        dialog.configureProjectAreas(getConfiguredProjectAreas());
        if (dialog.open() == Window.OK) {
            // Only IQueryDescriptor results are kept, and they are appended after the existing
            // entries in the order the dialog returns them.
            for (Object object : dialog.getResult()) {
                if (object instanceof IQueryDescriptor) {
                    IQueryDescriptor descriptor = (IQueryDescriptor) object;
                    fQueries.add(descriptor);
                }
            }
        } else {
            // A cancelled dialog changes nothing, so the table refresh, context update and button
            // update are skipped.
            return;
        }
        fTableViewer.refresh();
        updateQueryHandles();
        updateButtonEnablement();
    }

    private void removeQueries() {
        IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
        for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Object selected = iterator.next();
            // List.remove(Object) deletes the first equal entry, once for each selected element.
            fQueries.remove(selected);
        }
        fTableViewer.refresh();
        updateQueryHandles();
        updateButtonEnablement();

    }

    private void move(int offset) {
        IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
        List<IQueryDescriptor> toBeMoved = selection.toList();
        if (offset > 0) {
            // running in reverse if moving down
            Collections.reverse(toBeMoved);
        }
        // Each selected item moves one step. Moving down in reverse order keeps a block together.
        // Example: A,B,C,D with B and C selected moving down: C goes from index 2 to 3, giving
        // A,B,D,C, then B goes from 1 to 2, giving A,D,B,C.
        for (IQueryDescriptor query : toBeMoved) {
            int index = fQueries.indexOf(query);
            int newIndex = index + offset;
            // An item already at the edge stays where it is; for example, moving index 0 up yields
            // newIndex -1, which fails the bounds check.
            if (newIndex > -1 && newIndex < fQueries.size()) {
                fQueries.remove(index);
                fQueries.add(newIndex, query);
            }
        }
        fTableViewer.refresh();
        updateQueryHandles();
        updateButtonEnablement();
    }

    private void updateButtonEnablement() {
        Object[] selection = ((IStructuredSelection) fTableViewer.getSelection()).toArray();
        fRemoveButton.setEnabled(selection.length > 0);
        // Up needs the first selected element to be below index 0, and Down needs the last
        // selected element to be above the final index. With three queries and the last one
        // selected, its index 2 is not less than 2, so Down is disabled.
        fUpButton.setEnabled(selection.length > 0 && fQueries.indexOf(selection[0]) > 0);
        fDownButton.setEnabled(selection.length > 0 && fQueries.indexOf(selection[selection.length - 1]) < fQueries.size() - 1);
    }

    private Collection<IProjectAreaHandle> getConfiguredProjectAreas() {
        ItemHandleAwareHashSet<IProjectAreaHandle> projectAreas = new ItemHandleAwareHashSet<IProjectAreaHandle>();
        // Connected project areas and the areas selected in the wizard context are combined into
        // one set, which is handed to the query dialog.
        List connected = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null);
        projectAreas.addAll(connected);
        projectAreas.addAll(fContext.getSelectedProjectAreas());
        return projectAreas;
    }

    /**
     * Loads the handles in the context in a background process. This removes deleted queries to avoid
     * exceptions at more critical places of the wizard.
     */
    private void resolveQueries() {
        // use final variable so we can pass it to the inner class
        final List<IQueryDescriptorHandle> queryHandles = fContext.getQueryHandles();
        // The runnable resolves each handle with the small profile, using the auditable client
        // looked up for that handle.
        RepositoryOperationRunnable<List<IQueryDescriptor>> runnable = new RepositoryOperationRunnable<List<IQueryDescriptor>>() {
            protected List<IQueryDescriptor> performOperation(IProgressMonitor monitor) throws TeamRepositoryException {
                List<IQueryDescriptor> resolved = new ArrayList<IQueryDescriptor>();
                for (IQueryDescriptorHandle queryDescriptorHandle : queryHandles) {
                    try {
                        IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(queryDescriptorHandle, IAuditableClient.class);
                        IQueryDescriptor descriptor = (IQueryDescriptor) auditableClient.resolveAuditable(queryDescriptorHandle,
                                IQueryDescriptor.SMALL_PROFILE, monitor);
                        resolved.add(descriptor);
                    } catch (ItemNotFoundException e) {
                        // queries in the context which now have been deleted are removed
                    }
                }
                // The result keeps the context's handle order, minus handles whose items were not
                // found.
                return resolved;
            }
        };
        // On an OK status, the table is rebound to the new list and the context is rewritten,
        // which removes the handles of deleted queries from it. Otherwise, the status message
        // becomes the page's error message.
        fQueries = runnable.run(getContainer());
        if (runnable.getStatus().isOK()) {
            fTableViewer.setInput(fQueries);
            updateQueryHandles();
        } else {
            setErrorMessage(runnable.getStatus().getMessage());
        }
    }

    private List<IQueryDescriptorHandle> getQueryHandles() {
        // Converts descriptors back to item handles in list order, presizing the list to the
        // number of queries.
        List<IQueryDescriptorHandle> handles = new ArrayList<IQueryDescriptorHandle>(fQueries.size());
        for (IQueryDescriptor queryDescriptor : fQueries) {
            handles.add((IQueryDescriptorHandle)queryDescriptor.getItemHandle());
        }
        return handles;
    }

    private void updateQueryHandles() {
        fContext.setQueryHandles(getQueryHandles());
    }

    public void setVisible(boolean visible) {
        // asyncExec runs the resolution later on the UI thread, after this call and
        // super.setVisible have returned. It is posted only once, and only when the context
        // already holds handles.
        if(!fResolvingStarted && !fContext.getQueryHandles().isEmpty()) {
            getShell().getDisplay().asyncExec(new Runnable() {

                public void run() {
                    resolveQueries();
                }
            });
            fResolvingStarted = true;
        }
        // Button states are recomputed every time the page's visibility changes.
        updateButtonEnablement();
        super.setVisible(visible);
    }
}
