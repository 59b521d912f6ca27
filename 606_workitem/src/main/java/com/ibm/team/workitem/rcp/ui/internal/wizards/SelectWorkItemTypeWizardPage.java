/*
 * Lets the user pick one work item type from the project area held in the shared wizard context.
 * Each time the page is shown, it logs in to the repository if needed and fetches the types inside
 * the container's cancelable progress runnable. It then fills a single-selection table; selecting
 * a row writes that type back into the context, and opening a row finishes the wizard. When no
 * types can be listed, the table shows a single message row instead, and the page counts as
 * complete only while an IWorkItemType is selected. Cancelling the login or the fetch closes the
 * wizard.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.NewWorkItemAction;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectWorkItemTypeWizardPage extends WizardPage {

    /**
     * Shared wizard state: read for the project area, the preset type and the type id, and written
     * whenever the table selection changes.
     */
    private INewWorkItemWizardContext fContext;
    private TableViewer fViewer;
    /**
     * Owns the images created for type icons and is disposed in dispose(); the anonymous label
     * provider in computeTypes reads it.
     */
    ResourceManager fResourceManager;

    public SelectWorkItemTypeWizardPage(INewWorkItemWizardContext context) {
        super(
                Messages.SelectWorkItemTypeWizardPage_CHOOSE_WORK_ITEM_TYPE_PAGE, 
                Messages.SelectWorkItemTypeWizardPage_CHOOSE_WORK_ITEM_TYPE_PAGE, 
                WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_wizban.gif")); //$NON-NLS-1$
        // Layered over the global JFace registry so that icon images made for this page can be
        // freed on their own.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        fContext = context;
        setDescription(Messages.SelectWorkItemTypeWizardPage_CHOOSE_WORK_ITEM_TYPE_PAGE_DESCRIPTION); 
    }
    
    /**
     * Builds only the caption and an empty table; rows, the label provider and the listeners are
     * added by computeTypes when the page becomes visible.
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        container.setLayout(layout);
        
        Label label = new Label(container, SWT.NONE);
        label.setText(Messages.SelectWorkItemTypeWizardPage_WORK_ITEM_TYPES);

        // SWT.SINGLE means the first selected element is the only selection, which the selection
        // listener and the completeness check depend on.
        fViewer = new TableViewer(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // This provider accepts either the list of types or a lone message object as input.
        fViewer.setContentProvider(new SimpleContentProvider());
        fViewer.setComparer(new ItemComparer());

        setControl(container);

        Dialog.applyDialogFont(container);
        HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.new_work_item_wizard_work_item_type_page"); //$NON-NLS-1$
    }

    /**
     * computeTypes runs before super.setVisible, so the table is filled before the page appears.
     * Closing after a cancel is scheduled as a job, so it runs after this page switch has returned
     * rather than inside it.
     */
    public void setVisible(boolean visible) {
        try {
            if (visible)
              computeTypes();
        } catch (InterruptedException x) {
            // the user cancelled, close the wizard
            FoundationUIJob j= new FoundationUIJob(Messages.SelectWorkItemTypeWizardPage_CLOSING_WIZARD) {
                protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                    // The wizard is always cancelled, but the dialog is closed only when the
                    // container is a WizardDialog.
                    getWizard().performCancel();
                    if (getContainer() instanceof WizardDialog)
                      ((WizardDialog)getContainer()).close();
                    return Status.OK_STATUS;
                }
            };
            // System jobs are hidden from the progress views, so this internal close does not show
            // up as user work.
            j.setSystem(true);
            j.schedule();
        }

        super.setVisible(visible);
    }

    /**
     * Fills the table and sets page completeness. An InterruptedException escapes only when the
     * user cancelled the login or the fetch. A TeamRepositoryException arrives wrapped as an
     * InvocationTargetException, and its message becomes the single table row.
     */
    private void computeTypes() throws InterruptedException {
        try {
            // Clears an info message left over from an earlier visit with no types.
            setMessage(null, NONE);

            if (fContext.getProjectArea() != null) {
                final List<IWorkItemType> types= new ArrayList<IWorkItemType>();
                final ITeamRepository repository= (ITeamRepository)fContext.getProjectArea().getOrigin();
                if (!repository.loggedIn()) {
                    // A placeholder row is shown while the login runs forked and cancelable in the
                    // container.
                    fViewer.setInput(new String[] { Messages.SelectWorkItemTypeWizardPage_WAITING_FOR_LOGIN });
                    getContainer().run(true, true, new IRunnableWithProgress() {
                        public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                            SubMonitor monitor= SubMonitor.convert(progress);
                            try {
                                repository.login(monitor.newChild(1));
                            } catch (OperationCanceledException ex) {
                                // A cancel exception that does not come from the monitor is
                                // swallowed. The loggedIn check below then shows the not-logged-in
                                // message instead of closing the wizard.
                                if (monitor.isCanceled())
                                    throw new InterruptedException();
                            } catch (TeamRepositoryException ex) {
                                throw new InvocationTargetException(ex, ex.getMessage());
                            } finally {
                                progress.done();
                            }
                        }
                    });
                }
                // Checked again after the login attempt, because a failed or swallowed login
                // leaves the repository logged out.
                if (!repository.loggedIn()) {
                    fViewer.setInput(Messages.SelectWorkItemTypeWizardPage_NOT_LOGGED_IN);
                } else {
                    getContainer().run(true, true, new IRunnableWithProgress() {
                        public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
                            SubMonitor monitor= SubMonitor.convert(progress);
                            // The task has two units, and the fetch consumes one through
                            // newChild(1).
                            monitor.beginTask(Messages.SelectWorkItemTypeWizardPage_TASK_FETCH_ITEM_TYPES, 2);
                            try {
                                IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
                                // types is filled on the worker thread and read after run returns,
                                // which is safe because run blocks until the runnable ends.
                                types.addAll(NewWorkItemAction.findWorkItemTypes(workItemClient, fContext.getProjectArea(), monitor.newChild(1)));
                                // The fetch can return normally after a cancel, so the monitor is
                                // checked explicitly to turn that into a wizard close.
                                if (monitor.isCanceled())
                                    throw new InterruptedException();
                            } catch (OperationCanceledException ex) {
                                if (monitor.isCanceled())
                                    throw new InterruptedException();
                            } catch (TeamRepositoryException ex) {
                                throw new InvocationTargetException(ex, ex.getMessage());
                            } finally {
                                progress.done();
                            }
                        }
                    });
                    
                    // An empty result shows the title as the only row and an info message. Because
                    // no IWorkItemType is selected, the page stays incomplete.
                    if (types.isEmpty()) {
                        fViewer.setInput(NewWorkItemAction.NO_TYPES_AVAILABLE_TITLE);
                        setMessage(NewWorkItemAction.NO_TYPES_AVAILABLE_MESSAGE, IMessageProvider.INFORMATION);
                    } else {
                        // Type rows get their display name and an icon when an icon URL exists.
                        // String rows are shown as they are, and anything else gets empty text.
                        fViewer.setLabelProvider(new LabelProvider() {
                            public Image getImage(Object element) {
                                if (element instanceof IWorkItemType && ((IWorkItemType)element).getIconURL() != null)
                                    return JazzResources.getImageWithDefault(fResourceManager, WorkItemUI.getImageDescriptor(((IWorkItemType)element).getIconURL()));
                                return null;
                            }

                            public String getText(Object element) {
                                if (element instanceof IWorkItemType)
                                    return ((IWorkItemType)element).getDisplayName();
                                if (element instanceof String)
                                    return (String)element;
                                return ""; //$NON-NLS-1$
                            }
                        });
                        fViewer.setInput(types);
                        // An open (double-click or Enter) finishes the wizard when it can finish,
                        // and the finally block closes the dialog even if performFinish throws.
                        fViewer.addOpenListener(new IOpenListener() {
                            public void open(OpenEvent event) {
                                IWizardContainer container = getContainer();
                                if (container instanceof WizardDialog) {
                                    WizardDialog dialog= (WizardDialog)container;
                                    if (getWizard().canFinish()) {
                                        try {
                                            getWizard().performFinish();
                                        } finally {
                                            dialog.close();
                                        }
                                    }
                                }
                            }
                        });
                        fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
    
                            // An empty selection yields null from getFirstElement, which clears
                            // the type in the context.
                            public void selectionChanged(SelectionChangedEvent event) {
                                IStructuredSelection selection= (IStructuredSelection)event.getSelection();
                                fContext.setType((IWorkItemType)selection.getFirstElement());
                            }
                        
                        });
                        // The listener above is registered first, so this programmatic selection
                        // also stores the chosen type in the context. Priority is the context's
                        // type object if it is in the list, then a type whose identifier equals
                        // the context's type id, then the first row. For example, with no preset
                        // type and an id matching the third type, the third row is selected.
                        if (fContext.getType() != null && types.contains(fContext.getType())) {
                            fViewer.setSelection(new StructuredSelection(fContext.getType()));
                        } else if (fContext.getTypeId() != null && find(types, fContext.getTypeId()) != null) {
                            fViewer.setSelection(new StructuredSelection(find(types, fContext.getTypeId())));
                        } else {
                            fViewer.setSelection(new StructuredSelection(fViewer.getElementAt(0)));
                        }
                    }
                }
            } else
                fViewer.setInput(Messages.SelectWorkItemTypeWizardPage_NO_PROJECT_AREA_SELECTED);
        } catch (InvocationTargetException x) {
            // Repository errors are shown as the only row, so the page stays incomplete.
            fViewer.setInput(x.getMessage());
        }
        
        // For message rows nothing is selected, so the page is complete only after a real type has
        // been selected.
        IStructuredSelection selection = (IStructuredSelection)fViewer.getSelection();
        setPageComplete(selection.getFirstElement() instanceof IWorkItemType);
    }
    
    /**
     * Linear scan that returns the first type whose identifier equals typeId, or null if none
     * matches.
     */
    private IWorkItemType find(List<IWorkItemType> types, String typeId) {
        for (IWorkItemType w : types)
            if (w.getIdentifier().equals(typeId))
                return w;
        return null;
    }
    
    /**
     * Frees the icon images before the page's own disposal.
     */
    public void dispose() {
        fResourceManager.dispose();
        super.dispose();
    }

    /**
     * A Collection input becomes its elements; any other input, such as a message string, becomes
     * a one-element array and is shown as a single row.
     */
    private static class SimpleContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof Collection)
                return ((Collection)inputElement).toArray();
            return new Object[]{inputElement};
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }
    }

}
