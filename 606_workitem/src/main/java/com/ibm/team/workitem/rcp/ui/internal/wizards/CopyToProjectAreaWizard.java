/*
 * Moves or copies a list of work items into another project area of the same repository. The
 * action collects work item handles from the selection and disables copying when any of them is a
 * new item, then opens the wizard. The wizard's fields hold the target area and the move, resolve
 * and attachment choices, and both pages share them. The first page offers the connected project
 * areas minus those the items already belong to. The second page runs a preflight of the operation
 * and lists its problems, and performFinish runs the operation for real and saves the target, mode
 * and resolve choice for the next use.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.CopyToProjectOperation;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard to move or copy work items to a different project area.
 *
 * A typical use of this wizard, would look like that:
 *
 * <code>
 * CopyToProjectAreaWizard wizard = new CopyToProjectAreaWizard(workItemHandles);
 * WizardDialog dialog = new WizardDialog(shell, wizard);
 * dialog.open();
 * </code> 
 */
public class CopyToProjectAreaWizard extends Wizard {
    
    /**
     * Name of the section under the plugin's dialog settings; the three keys below are stored in
     * it by storeSettings and read back by loadSettings.
     */
    private static final String DIALOG_SETTINGS_KEY = "copyToProjectArea"; //$NON-NLS-1$
    private static final String TARGET_AREA_KEY = "targetArea"; //$NON-NLS-1$
    private static final String MOVE_KEY = "move"; //$NON-NLS-1$
    private static final String RESOLVE_SOURCE_KEY = "resolveSource"; //$NON-NLS-1$
    
    /**
     * Null until loadSettings finds an existing section; storeSettings creates the section after
     * the first successful finish.
     */
    private IDialogSettings fDialogSettings;

    private List<IWorkItemHandle> fWorkItems;
    /**
     * Null when the list is empty or the handles come from different repositories; the first page
     * then shows a message instead of project areas.
     */
    private ITeamRepository fTeamRepository;
    /**
     * Starts from the saved settings and is then replaced by the viewer selection; the first page
     * cannot complete unless a project-area handle is selected.
     */
    private IProjectAreaHandle fTargetArea;
    /**
     * fMove true means move. fResolveSource and fCopyAttachments only apply to copying and
     * fMoveAttachments only to moving, as updateRadios enables the boxes by mode.
     */
    private boolean fMove= false, fResolveSource= false, fMoveAttachments= true;
    /**
     * Cleared by the first page when the repository uses the enhanced attachment security model,
     * which hides the move-attachments box.
     */
    private boolean fMoveAttachmentsVisible = true;
    /**
     * Set to false by the action when copying is not permitted; setCopyAllowed then forces fMove
     * to true.
     */
    private boolean fCopyAllowed= true;
    private boolean fCopyAttachments= false;

    /**
     * A wizard page that lists the connected project areas and allows to select between moving and copying.
     */
    private class ChooseProjectAreaPage extends WizardPage {
        private TableViewer fViewer;
        private Button fMoveRadio;
        private Button fCopyRadio;
        private Button fResolveSourceBox;
        private Button fMoveAttachmentsBox;
        private Button fCopyAttachmentsBox;

        public ChooseProjectAreaPage() {
            super(Messages.CopyToProjectAreaWizard_TARGET_PROJECT_AREA_PAGE, Messages.CopyToProjectAreaWizard_TARGET_PROJECT_AREA_PAGE, ImagePool.MOVE_COPY_WIZARD);
        }

        @Override
        public void createControl(Composite parent) {
            initializeDialogUnits(parent);
            Composite container= new Composite(parent, SWT.NONE);
    
            GridLayout layout= new GridLayout();
            layout.marginWidth= 0;
            layout.marginHeight= 0;
            container.setLayout(layout);

            Label label= new Label(container, SWT.NONE);
            label.setText(Messages.CopyToProjectAreaWizard_PROJECT_AREAS_LABEL);

            // SWT.SINGLE allows at most one target row, and the selection listener reads only the
            // first selected element.
            fViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
            fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            
            // The input is either the collection of candidate areas or a single message string,
            // which the content provider shows as a one-row table.
            fViewer.setContentProvider(new SimpleContentProvider());
            fViewer.setSorter(new ViewerSorter());
            // The comparer decides element equality for the viewer, which setSelection relies on
            // when the target handle was rebuilt from saved settings.
            fViewer.setComparer(new ItemComparer());

            label= new Label(container, SWT.NONE);
            label.setText(Messages.CopyToProjectAreaWizard_OPTIONS_LABEL);
			
			fCopyRadio= new Button(container, SWT.RADIO);
			fCopyRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			fCopyRadio.setText(Messages.CopyToProjectAreaWizard_COPY_OPTION); 	
			fCopyRadio.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    // SWT fires widgetSelected on both the newly selected and the deselected
                    // radio, so each listener derives fMove from its own button's state.
                    fMove= !((Button)e.widget).getSelection();
                    updateRadios();
				}

			});
			
            fResolveSourceBox= new Button(container, SWT.CHECK);
            GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            // The 21-pixel indent nests this box under the copy radio that it belongs to.
            data.horizontalIndent= 21;
            fResolveSourceBox.setLayoutData(data);
            fResolveSourceBox.setText(Messages.CopyToProjectAreaWizard_RESOLVE_OPTION);
            // fResolveSource may hold the value restored by loadSettings.
            fResolveSourceBox.setSelection(fResolveSource);
			fResolveSourceBox.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    fResolveSource= ((Button)e.widget).getSelection();
				}
			});
			
            fCopyAttachmentsBox= new Button(container, SWT.CHECK);
            data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            data.horizontalIndent= 21;
            fCopyAttachmentsBox.setLayoutData(data);
            fCopyAttachmentsBox.setText(Messages.CopyToProjectAreaWizard_COPYATTACHMENTS_OPTION);
            // fCopyAttachments is not saved by storeSettings, so this box starts unchecked each
            // time the wizard opens.
            fCopyAttachmentsBox.setSelection(fCopyAttachments);
			fCopyAttachmentsBox.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    fCopyAttachments= ((Button)e.widget).getSelection();
				}
			});
			
            fMoveRadio= new Button(container, SWT.RADIO);
			fMoveRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
			fMoveRadio.setText(Messages.CopyToProjectAreaWizard_MOVE_OPTION); 	
			fMoveRadio.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    fMove= ((Button)e.widget).getSelection();
                    updateRadios();                
				}

			});
			
			fMoveAttachmentsBox= new Button(container, SWT.CHECK);
            data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            data.horizontalIndent= 21;
			fMoveAttachmentsBox.setLayoutData(data);
            fMoveAttachmentsBox.setText(Messages.CopyToProjectAreaWizard_MOVE_ATTACHMENTS_OPTION);
            // fMoveAttachments is not saved either and starts checked.
            fMoveAttachmentsBox.setSelection(fMoveAttachments);
			fMoveAttachmentsBox.addSelectionListener(new SelectionAdapter() {
                @Override
				public void widgetSelected(SelectionEvent e) {
                    fMoveAttachments= ((Button)e.widget).getSelection();
				}
			});	
	
			// Brings the radios in line with fMove and fCopyAllowed; the page stays incomplete
			// until computeProjectAreas selects a project area.
			updateRadios();
			setPageComplete(false);
            setControl(container);
            Dialog.applyDialogFont(container);
            HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.copy_to_project_area_wizard_configuration_page"); //$NON-NLS-1$
        }
        
        private void updateRadios() {
            // Move wins when copying is not allowed. For example, fMove false and fCopyAllowed
            // false gives a selected move radio, a disabled copy radio and disabled copy options.
            boolean move= fMove || !fCopyAllowed;
            fMoveRadio.setSelection(move);
            fMoveAttachmentsBox.setEnabled(move);
            // fMoveAttachmentsVisible can change in computeProjectAreas, which calls this method
            // again afterwards.
            fMoveAttachmentsBox.setVisible(fMoveAttachmentsVisible);
            fCopyRadio.setSelection(!move);
            fResolveSourceBox.setEnabled(!move);
            fCopyAttachmentsBox.setEnabled(!move);
            
            // The copy radio is not re-enabled here, because fCopyAllowed is only set before the
            // dialog opens.
            if (!fCopyAllowed)
                fCopyRadio.setEnabled(false);
        }
        
        @Override
        public void setVisible(boolean visible) {
            // The candidates are recomputed on each showing, including when returning with Back
            // from the problems page.
            if (visible)
                computeProjectAreas();
            super.setVisible(visible);
        }

        private void computeProjectAreas() {
            try {
                // A message string as input leaves the page incomplete, since the check at the end
                // accepts only a project-area handle.
                if (fWorkItems.isEmpty()) {
                    fViewer.setInput(Messages.CopyToProjectAreaWizard_NO_WORK_ITEMS_SELECTED);
                } else if (fTeamRepository == null) {
                    fViewer.setInput(Messages.CopyToProjectAreaWizard_WORK_ITEMS_FROM_MULTIPLE_REPOSITORIES);
                } else {
                    // Starts from every project area connected for the repository; the loop below
                    // removes the areas the items currently belong to.
                    final Set<IProjectAreaHandle> projectAreas = new ItemHandleAwareHashSet<IProjectAreaHandle>(ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas (fTeamRepository));
                    
                    // Both runs are forked and cancelable. This first one asks the repository
                    // whether the enhanced attachment security model is on, and if so the
                    // move-attachments box is hidden.
                    getContainer().run(true, true, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            if (((IWorkItemCommon)fTeamRepository.getClientLibrary (IWorkItemCommon.class)).getInternal().isEnhancedAttachmentSecurityModel())
                                fMoveAttachmentsVisible = false;
                        }
                    });
           
                    getContainer().run(true, true, new IRunnableWithProgress() {
    
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            try {
                                IAuditableClient auditableClient = (IAuditableClient)fTeamRepository.getClientLibrary(IAuditableClient.class);
                                IWorkItemClient workItemClient= (IWorkItemClient)fTeamRepository.getClientLibrary(IWorkItemClient.class);
                                IWorkItemWorkingCopyManager workingCopyManager= workItemClient.getWorkItemWorkingCopyManager();
                                // The profile loads only the project area property, which is all
                                // the loop below reads.
                                ItemProfile<IWorkItem> projectAreaProfile= ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[]{ IWorkItem.PROJECT_AREA_PROPERTY });
                                // The resolved list is read by the same index as fWorkItems, so
                                // resolved.get(i) belongs to fWorkItems.get(i).
                                List<IWorkItem> resolved= auditableClient.resolveAuditables(fWorkItems, projectAreaProfile, monitor);
                                for (int i= 0; i < fWorkItems.size(); i++) {
                                    if (fWorkItems.get(i) == null)
                                        continue;
                                    
                                    IWorkItemHandle handle= fWorkItems.get(i);
                                    // When a working copy of the item can be connected locally,
                                    // its project area is used instead of the resolved one, and
                                    // the temporary connection is released straight after.
                                    boolean exists= workingCopyManager.connectLocal(handle, projectAreaProfile);
                                    if (exists) {
                                        projectAreas.remove(workingCopyManager.getWorkingCopy(handle).getWorkItem().getProjectArea());
                                        workingCopyManager.disconnect(handle);
                                    } else
                                        projectAreas.remove(resolved.get(i).getProjectArea ());
                                }
                            } catch(TeamRepositoryException x) {
                                // Wrapping lets the checked exception pass the runnable's
                                // signature; the outer catch shows its message as the table's only
                                // row.
                                throw new InvocationTargetException(x, x.getMessage());
                            }
                        }
                    });
                    
                    // For example, when every connected area already holds one of the items, only
                    // a message row is shown and the page stays incomplete.
                    if (projectAreas.isEmpty())
                        fViewer.setInput(Messages.CopyToProjectAreaWizard_NOT_CONNECTED_TO_OTHER_PROJECT_AREA);
                    else {
	                    // The label provider receives the candidate areas as a list.
	                    fViewer.setLabelProvider(new ProjectAreaPicker.ProjectAreaLabelProvider(new ArrayList<IProjectAreaHandle>(projectAreas)));
	                    fViewer.setInput(projectAreas);
	                    // Opening a row, for example by double-clicking, moves straight to the
	                    // problems page.
	                    fViewer.addOpenListener(new IOpenListener() {				
	                        @Override
	                        public void open(OpenEvent event) {
	                            getContainer().showPage(getNextPage());
	                        }
	                    });
	                    fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
	                        @Override
	                        public void selectionChanged(SelectionChangedEvent event) {
	                            IStructuredSelection selection= (IStructuredSelection)event.getSelection();
	                            // Keeps fTargetArea in step with the table; the page reads it
	                            // again through the viewer selection below.
	                            fTargetArea= (IProjectAreaHandle)selection.getFirstElement();
	                        }
	                    });
                        // Reselects the saved target when it is still a candidate, otherwise the
                        // first row in the sorter's order, so a non-empty table always starts with
                        // a selection.
                        if (fTargetArea != null && projectAreas.contains (fTargetArea))
	                        fViewer.setSelection(new StructuredSelection(fTargetArea));
                        else
	                        fViewer.setSelection(new StructuredSelection(fViewer.getElementAt(0)));
                    }
                    // Run again because the attachment security check may have hidden the
                    // move-attachments box.
                    updateRadios();
                }
            } catch (InterruptedException x) {
                // On cancel a message row replaces the list, so the page stays incomplete.
                fViewer.setInput(Messages.CopyToProjectAreaWizard_CANCELED);
            } catch (InvocationTargetException x) {
                fViewer.setInput(x.getMessage());
            }
            
            // The page completes only when the selected row is a project-area handle and not a
            // message string.
            IStructuredSelection selection= (IStructuredSelection)fViewer.getSelection();
			setPageComplete(selection.getFirstElement() instanceof IProjectAreaHandle);
        }
    }

    /**
     * Action to start the wizard
     */
    public static class CopyToProjectAreaAction implements IObjectActionDelegate {
        /**
         * Supplies the shell when set; otherwise the active workbench window's shell is used.
         */
        private IWorkbenchPart fTargetPart;
        private ISelection fSelection;
        private boolean fCopy= true;
        
        @Override
        public void run(IAction action) {
            IWorkbenchWindow window= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // The wizard needs a source for its shell and a selection of items.
            if ((fTargetPart == null && window == null) || (fSelection == null))
                return;
            
            if (!(fSelection instanceof IStructuredSelection) || fSelection.isEmpty()) 
                return;
            
            List<IWorkItemHandle> handles= new ArrayList<IWorkItemHandle>();
            // Elements that are not work item handles are dropped, and an all-other selection
            // opens nothing.
            for (Object element : ((IStructuredSelection)fSelection).toArray()) {
                if (element instanceof IWorkItemHandle)
                    handles.add((IWorkItemHandle)element);
            }
            if (handles.isEmpty())
                return;
            Shell shell= fTargetPart != null ? fTargetPart.getSite().getShell() : window.getShell();            
            CopyToProjectAreaWizard wizard= new CopyToProjectAreaWizard(handles);
            boolean copyAllowed= true;
            for (IWorkItemHandle handle : handles) {
                // Each handle is checked against its own origin repository, so a mixed selection
                // is checked too and the wizard later shows the multiple-repositories message.
                ITeamRepository teamRepository= (ITeamRepository)handle.getOrigin();
                IWorkItemClient workItemClient= (IWorkItemClient)teamRepository.getClientLibrary(IWorkItemClient.class);
                IWorkItemWorkingCopyManager workingCopyManager= workItemClient.getWorkItemWorkingCopyManager();
                // The empty profile only tests whether a working copy can be connected locally;
                // handles without one are skipped.
                boolean connected= workingCopyManager.connectLocal(handle, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[0]));
                if (!connected) 
                    continue;
                
                try {
                    WorkItemWorkingCopy workingCopy= workingCopyManager.getWorkingCopy(handle);
                    // A single new item disables copying for the whole wizard; break ends the
                    // scan, and the finally block still disconnects this handle.
                    if (workingCopy.getWorkItem().isNewItem()) {
                        copyAllowed= false;
                        break;
                    }
                } finally {
                    workingCopyManager.disconnect(handle);
                }
            }
            // Copying stays enabled only when this action permits it and none of the items is new.
            wizard.setCopyAllowed(fCopy && copyAllowed);
            new WizardDialog(shell, wizard).open();
        }


        @Override
        public void selectionChanged(IAction action, ISelection selection) {
            fSelection= selection;            
        }

        @Override
        public void setActivePart(IAction action, IWorkbenchPart targetPart) {
            fTargetPart= targetPart;            
        }
        
        /**
         * Sets whether copy is allowed (move is always allowed)
         * @param allowed allowed
         */
        public void setCopyAllowed(boolean allowed) {
            // Combined with the new-item check in run before it reaches the wizard.
            fCopy= allowed;
        }

    }

    /**
     * A very simple logic only content provider
     */
    private static class SimpleContentProvider implements IStructuredContentProvider {

        @Override
        public Object[] getElements(Object inputElement) {
            // A collection supplies its elements as rows; any other input, such as a message
            // string, becomes one row.
            if (inputElement instanceof Collection)
                return ((Collection)inputElement).toArray();
            else
                return new Object[] { inputElement };
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
        }
        
    }

    /**
     * A wizard page that show problems and allows the user to proceed by clicking 'Finish'
     */
    private class ConfirmProblemsPage extends WizardPage {

        private TableViewer fViewer;

        public ConfirmProblemsPage() {
            super(Messages.CopyToProjectAreaWizard_COPY_PROBLEMS_PAGE, Messages.CopyToProjectAreaWizard_COPY_PROBLEMS_PAGE, ImagePool.MOVE_COPY_WIZARD);
        }

        @Override
        public void createControl(Composite parent) {
            initializeDialogUnits(parent);
            Composite container= new Composite(parent, SWT.NULL);
    
            GridLayout layout= new GridLayout();
            layout.marginWidth= 0;
            layout.marginHeight= 0;
            container.setLayout(layout);

            // Reporting a fixed width of 100 keeps the long wrapping label from widening the page,
            // while the FILL grid data still stretches it to the width available.
            Composite composite= new Composite(container, SWT.NONE) {
                @Override
                public Point computeSize(int hint, int hint2, boolean changed) {
                    Point size= super.computeSize(hint, hint2, changed);
                    size.x= 100;
                    return size;
                }
            };
            composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            composite.setLayout(new FillLayout());
            Label label= new Label(composite, SWT.WRAP);
            label.setText(Messages.CopyToProjectAreaWizard_COPY_PROBLEMS);

            fViewer = new TableViewer(container, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
            fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            
            fViewer.setContentProvider(new SimpleContentProvider());
			// Completed only by computeProblems, so Finish stays disabled until the problems have
			// been computed.
			setPageComplete(false);
            setControl(container);
            Dialog.applyDialogFont(container);
            HelpContextIds.hookHelpListener(container, "com.ibm.team.workitem.rcp.ui.copy_to_project_area_wizard_problem_page"); //$NON-NLS-1$
        }
        
        @Override
        public void setVisible(boolean visible) {
            // Each showing recomputes with the current choices, and hiding clears completion so
            // Finish needs a fresh computation.
            if (visible)
                computeProblems();
            else
                setPageComplete(false);
            super.setVisible(visible);
        }

        private void computeProblems() {
            try {
                // Takes the same arguments as the operation in performFinish except the third,
                // which is false here and true there; this run only gathers the problems listed
                // below.
                final CopyToProjectAreaOperation preflight= new CopyToProjectAreaOperation(Messages.CopyToProjectAreaWizard_COMPUTING_PROBLEMS, fTargetArea, false, fMove, fResolveSource, fMoveAttachments, fCopyAttachments);
                   
                getContainer().run(true, true, new IRunnableWithProgress() {
                        
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            preflight.run(fWorkItems.toArray(new IWorkItemHandle[fWorkItems.size()]), monitor);
                        } catch (TeamRepositoryException x) {
                            throw new InvocationTargetException(x, x.getMessage());
                        }
                    }
                });
                // An empty list gives a one-row message instead of an empty table.
                List<CopyToProjectOperation.CopyProblem> problems= preflight.getCopyProblems();
                if (problems.isEmpty())
                    fViewer.setInput(Messages.CopyToProjectAreaWizard_NO_PROBLEMS);
                else
                    fViewer.setInput(problems);
                // The page completes even when problems are listed, so the user can still finish.
                setPageComplete(true);
            } catch (InterruptedException x) {
                fViewer.setInput(Messages.CopyToProjectAreaWizard_CANCELED);
            } catch (InvocationTargetException x) {
                // The table only shows a generic error, and the cause is logged.
                fViewer.setInput(Messages.CopyToProjectAreaWizard_ERROR);
                Throwable target= x.getTargetException();
                WorkItemRCPUIPlugin.getDefault().log(target.getMessage(), target);
            }
        }
        
    }
    
    /**
     * Creates a new wizard 
     * @param workItems work items to move or copy
     */
    public CopyToProjectAreaWizard(List<IWorkItemHandle> workItems) {
        fWorkItems= workItems;
        // The repository must be known before loadSettings, because the saved target handle is
        // created against fTeamRepository.
        fTeamRepository= findTeamRepository(fWorkItems);

        setWindowTitle(Messages.CopyToProjectAreaWizard_COPY_TO_PROJECT_AREA_WIZARD);
        // Needed for the progress monitor that getContainer().run shows for the forked runnables.
        setNeedsProgressMonitor(true);
        loadSettings();
    }

    /**
     * Compares origins by identity. For example, items from A, A and B give null, one item from A
     * gives A, and an empty list gives null.
     */
    private ITeamRepository findTeamRepository(List<IWorkItemHandle> workItems) {
        if (workItems.isEmpty())  
            return null;
        
        ITeamRepository teamRepository=  (ITeamRepository)workItems.get(0).getOrigin();
        for (IWorkItemHandle handle : workItems) {
            if (handle.getOrigin()!=teamRepository)
                return null;
        }
        return teamRepository;
    }
    
    @Override
	public void addPages() {
        // The pages are shown in the order added: target and options first, then problems.
        super.addPages();
        
        addPage(new ChooseProjectAreaPage());
        addPage(new ConfirmProblemsPage());
    }

    /**
     * Forcing fMove makes the finish operation move when the copy radio is disabled.
     */
    private void setCopyAllowed(boolean allowed) {
        fCopyAllowed= allowed;
		if (!allowed)
			fMove= true;
    }
    
    @Override
    public boolean performFinish() {
		try {
			String name= fMove ? Messages.CopyToProjectAreaWizard_MOVING : Messages.CopyToProjectAreaWizard_COPYING;
			// Both attachment flags are passed whatever the mode is, and the user's checkbox state
			// is kept.
			final CopyToProjectAreaOperation operation= new CopyToProjectAreaOperation(name, fTargetArea, true, fMove, fResolveSource, fMoveAttachments, fCopyAttachments);
			
			getContainer().run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						operation.run(fWorkItems.toArray(new IWorkItemHandle[fWorkItems.size()]), monitor);
					} catch (TeamRepositoryException x) {
						throw new InvocationTargetException(x, x.getMessage());
					}
				}
			});

			// Settings are stored only after a successful run; a cancel or failure returns false
			// and keeps the dialog open.
			storeSettings();
			return true;
    	} catch (InterruptedException x) {
    	} catch (InvocationTargetException x) {
            // InterruptedException from a cancel is ignored, but an operation failure is logged.
            WorkItemRCPUIPlugin.getDefault().log(x.getMessage(), x);
    	}
    	return false;
    }
    

    private void loadSettings() {
        fDialogSettings= WorkItemRCPUIPlugin.getDefault().getDialogSettings().getSection(DIALOG_SETTINGS_KEY);
        // The saved UUID becomes a handle in the current repository; computeProjectAreas selects
        // it only if it is still a candidate.
        if (fDialogSettings != null && fDialogSettings.get(TARGET_AREA_KEY) != null)
            fTargetArea= (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(fTeamRepository, UUID.valueOf(fDialogSettings.get(TARGET_AREA_KEY)), null);
        // The get check keeps a missing key from resetting the field, since getBoolean gives false
        // for an absent value.
        if (fDialogSettings != null && fDialogSettings.get(MOVE_KEY) != null)
            fMove= fDialogSettings.getBoolean(MOVE_KEY);
        if (fDialogSettings != null && fDialogSettings.get(RESOLVE_SOURCE_KEY) != null)
            fResolveSource= fDialogSettings.getBoolean(RESOLVE_SOURCE_KEY);
    }
    
    private void storeSettings() {
        if(fDialogSettings == null) 
            fDialogSettings= WorkItemRCPUIPlugin.getDefault().getDialogSettings().addNewSection(DIALOG_SETTINGS_KEY);

        // With no target selected, null is stored for the target key.
        fDialogSettings.put(TARGET_AREA_KEY, fTargetArea != null ? fTargetArea.getItemId().getUuidValue() : null);
        fDialogSettings.put(MOVE_KEY, fMove);
        fDialogSettings.put(RESOLVE_SOURCE_KEY, fResolveSource);
    }

}
