/*
 * Shows the process attachments of a process container's working copy in a sortable two-column
 * table, with buttons and a context menu to add, delete, replace and download attachments.
 * setInput picks the attachments working copy out of the editor input, registers a listener on it
 * and feeds it to the viewer through update. createContent builds the table, the action objects
 * and then the buttons, so the actions exist before any button reads their tool tips. Edits go
 * straight to the working copy, and the listener refreshes the table when the working copy reports
 * attachment changes. Downloads run as a background job that writes the stored content to a local
 * file.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessContainerWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessAttachmentHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.internal.ide.ui.editors.util.ViewerHelper;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.ITeamFormPartSite;
import com.ibm.team.ui.editor.TeamFormPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProcessAttachmentPart extends TeamFormPart {
    
    /**
     * Supplies table rows from whatever attachments working copy is the viewer input; any other
     * input, including null, yields an empty table.
     */
    private static class AttachmentContentProvider implements IStructuredContentProvider {
        private IProcessAttachmentsWorkingCopy fWorkingCopy;
        
        /**
         * Returns the working copy's local attachments, so added and deleted entries show before
         * anything is saved; without an input it returns an empty array rather than null.
         */
        public Object[] getElements(Object inputElement) {
            if (fWorkingCopy != null) {
                return fWorkingCopy.getLocalAttachments();
            }
            return new Object[0];
        }
        public void dispose() {
            // nothing to clean up
        }
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // Cleared first so that switching to an input of another type drops the previous
            // working copy instead of keeping it.
            fWorkingCopy = null;
            if (newInput instanceof IProcessAttachmentsWorkingCopy) {
                fWorkingCopy = (IProcessAttachmentsWorkingCopy)newInput;
            }
        }
        /**
         * Lets the label provider look up path and size through the same working copy that
         * produced the rows.
         */
        public IProcessAttachmentsWorkingCopy getWorkingCopy() {
            return fWorkingCopy;
        }
    }    
    
    /**
     * Renders each attachment handle as its path in the first column and its size in the second,
     * using the shared content provider's current working copy.
     */
    private static class AttachmentLabelProvider extends LabelProvider implements ITableLabelProvider {
        private final AttachmentContentProvider fContentProvider;
        public AttachmentLabelProvider(AttachmentContentProvider contentProvider) {
            fContentProvider = contentProvider;
        }
        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
        public String getColumnText(Object element, int columnIndex) {
            if (element instanceof IProcessAttachmentHandle) {
                IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle)element;
                if (columnIndex == 0) {
                    // Both columns are read from the working copy, not from the handle, so unsaved
                    // edits to path or size show at once.
                    return fContentProvider.getWorkingCopy().getPath(attachmentHandle);
                } else if (columnIndex == 1) {
                    // The size is printed as a plain decimal number, for example 2048 becomes
                    // "2048", with no unit or grouping.
                    return Long.toString(fContentProvider.getWorkingCopy().getSize(attachmentHandle));
                }
            }
            // Columns beyond the second and elements that are not attachment handles fall back to
            // the single-text label.
            return getText(element);
        }
        /**
         * Giving the path as the plain text also makes the ViewerComparator set on the viewer sort
         * rows alphabetically by path.
         */
        public String getText(Object element) {
            if (element instanceof IProcessAttachmentHandle) {
                return fContentProvider.getWorkingCopy().getPath((IProcessAttachmentHandle)element);
            }
            return super.getText(element);
        }        
    }

    /**
     * Builds a ready-to-use attachment table inside parent; because it installs a
     * TableColumnLayout on parent, parent should contain nothing but this table. The caller still
     * has to set the input.
     */
    public static TableViewer newAttachmentViewer(Composite parent) {
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        parent.setLayout(tableColumnLayout);
        Table table = new Table(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setFont(parent.getFont());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn pathColumn = new TableColumn(table, SWT.LEFT);
        pathColumn.setText(Messages.ProcessAttachmentPart_0); 
        // Weight 75 with a 60-pixel minimum, resizable; together with the size column's weight of
        // 25, a 400-pixel table gives about 300 pixels to the path and 100 to the size.
        tableColumnLayout.setColumnData(pathColumn, new ColumnWeightData(75, 60, true));
        TableColumn sizeColumn = new TableColumn(table, SWT.LEFT);
        sizeColumn.setText(Messages.ProcessAttachmentPart_1); 
        tableColumnLayout.setColumnData(sizeColumn, new ColumnWeightData(25, 40, true));
        TableViewer tableViewer = new TableViewer(table);
        AttachmentContentProvider attachmentContentProvider = new AttachmentContentProvider();
        tableViewer.setContentProvider(attachmentContentProvider);
        tableViewer.setLabelProvider(new AttachmentLabelProvider(attachmentContentProvider));
        // The default ViewerComparator orders rows by the label provider's text, which here is the
        // path.
        tableViewer.setComparator(new ViewerComparator());
        // Rows are matched by ItemHandleComparer instead of plain Object equality, so refreshes
        // and selection work when the same item arrives as a different handle object.
        tableViewer.setComparer(new ItemHandleComparer());
        return tableViewer;
    }
    
    /**
     * Opens the properties dialog with no path hint and, on OK, asks the working copy to create an
     * attachment from the chosen repository path, local file, content type and character encoding.
     */
    private class AddAttachmentAction extends Action {
        public AddAttachmentAction() {
            setText(Messages.ProcessAttachmentPart_2); 
            setToolTipText(Messages.ProcessAttachmentPart_3); 
        }
        
        public void run() {
            ProcessAttachmentPropertiesDialog dialog = new ProcessAttachmentPropertiesDialog(
                    fAttachmentViewer.getControl().getShell(), Messages.ProcessAttachmentPart_4, null);  
            if (dialog.open() == Window.OK) {
                fAttachmentsWorkingCopy.createAttachment(dialog.getPath(), new File(dialog.getFilePath()),
                        dialog.getContentType(), dialog.getCharacterEncoding());
            }
        }
    }

    /**
     * Deletes every selected row from the working copy, one handle at a time; the table is updated
     * through the working copy listener, not here.
     */
    private class DeleteAttachmentAction extends Action {
        public DeleteAttachmentAction() {
            setText(Messages.ProcessAttachmentPart_5); 
            setToolTipText(Messages.ProcessAttachmentPart_6); 
        }
        
        public void run() {
            ISelection selection = fAttachmentViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection)selection;
                for (@SuppressWarnings("unchecked")Iterator e = ss.iterator(); e.hasNext();) {
                    IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle)e.next();
                    fAttachmentsWorkingCopy.deleteAttachment(attachmentHandle);
                }
            }
        }
    }

    /**
     * Replaces a single attachment, the first selected one, pre-filling the dialog with its
     * current path; on OK only the path and the source file are passed on, not content type or
     * encoding.
     */
    private class ReplaceAttachmentAction extends Action {
        public ReplaceAttachmentAction() {
            setText(Messages.ProcessAttachmentPart_7); 
            setToolTipText(Messages.ProcessAttachmentPart_8); 
        }
        
        public void run() {
            ISelection selection = fAttachmentViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection)selection;
                IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle)ss.getFirstElement();
                String pathHint = fAttachmentsWorkingCopy.getPath(attachmentHandle);
                ProcessAttachmentPropertiesDialog dialog = new ProcessAttachmentPropertiesDialog(
                        fAttachmentViewer.getControl().getShell(), Messages.ProcessAttachmentPart_9, pathHint);  
                if (dialog.open() == Window.OK) {
                    fAttachmentsWorkingCopy.updateAttachmentProperties(attachmentHandle, dialog.getPath(), new File(dialog.getFilePath()));
                }
            }
        }
    }

    /**
     * Saves one attachment, the first selected, to a local file chosen in a save dialog; the
     * dialogs run on the UI thread and the transfer runs in a background job.
     */
    private class DownloadAttachmentAction extends Action {
        
        public DownloadAttachmentAction() {
            setText(Messages.ProcessAttachmentPart_10); 
            setToolTipText(Messages.ProcessAttachmentPart_11); 
        }
        
        public void run() {
            ISelection selection = fAttachmentViewer.getSelection();
            if (selection instanceof IStructuredSelection) {
                IStructuredSelection ss = (IStructuredSelection)selection;
                final IProcessAttachmentHandle attachmentHandle = (IProcessAttachmentHandle)ss.getFirstElement();
                final String path = fAttachmentsWorkingCopy.getPath(attachmentHandle);
                Shell shell = fAttachmentViewer.getControl().getShell();
                FileDialog dialog = new FileDialog(shell, SWT.SAVE);
                // Proposes just the last segment of the repository path as the file name, so an
                // attachment at "templates/a/report.xml" is offered as "report.xml".
                dialog.setFileName(new Path(path).lastSegment());
                // A null result means the user cancelled the save dialog, and nothing further
                // happens.
                final String localFilePath = dialog.open();
                if (localFilePath != null) {
                    final File existing = new File(localFilePath);
                    // Overwrite is confirmed on the UI thread before the job is built, because the
                    // job itself must not open dialogs; declining returns with the existing file
                    // untouched.
                    if (existing.exists() && !MessageDialog.openConfirm(shell,
                            Messages.ProcessAttachmentPart_12,
                            Messages.ProcessAttachmentPart_13)) {  
                        return;
                    }
                    Job job = new Job(NLS.bind(Messages.ProcessAttachmentPart_14, path)) { 
                        protected IStatus run(IProgressMonitor monitor) {
                            // An existing file is deleted and then recreated empty, so that after
                            // a confirmed overwrite the output holds exactly the downloaded bytes;
                            // either step failing ends the job with an error status naming the
                            // path.
                            if (existing.exists()) {
                                if (!existing.delete()) {
                                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                            NLS.bind(Messages.ProcessAttachmentPart_15, localFilePath));  
                                }
                            }
                            File localFile = new File(localFilePath);
                            try {
                                if (!localFile.createNewFile()) {
                                    return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                            NLS.bind(Messages.ProcessAttachmentPart_16, localFilePath));  
                                }
                                // The try-with-resources closes the output stream whether
                                // retrieval succeeds or throws, so the file handle is released
                                // even when the job ends with an error.
                                try (FileOutputStream stream = new FileOutputStream(localFile)) {
                                    // The content is fetched through the content manager of the
                                    // repository the handle came from, using the content reference
                                    // held by the working copy and the job's progress monitor.
                                    ITeamRepository repo = (ITeamRepository)attachmentHandle.getOrigin();
                                    IContentManager contentManager = repo.contentManager();
                                    contentManager.retrieveContent(fAttachmentsWorkingCopy.getContent(attachmentHandle), stream, monitor);
                                }
                            } catch (FileNotFoundException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentPart_17, localFilePath), e);  
                            } catch (IOException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentPart_18, localFilePath), e);  
                            } catch (TeamRepositoryException e) {
                                return new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                        NLS.bind(Messages.ProcessAttachmentPart_19, localFilePath), e);  
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // Marking it a user job lets the Eclipse jobs framework show its progress to
                    // the user instead of running it silently.
                    job.setUser(true);
                    job.schedule();
                }
            }
        }
        
    }
    
    /**
     * Keeps the table in step with the attachments working copy: list-level changes trigger a full
     * refresh, while "processAttachments.update" refreshes only the handles carried in the event's
     * new value.
     */
    private class WorkingCopyListener implements IWorkingCopyListener {
        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            // Events from any other source, such as a working copy this part has already let go
            // of, are ignored.
            if (fAttachmentsWorkingCopy != event.getSource()) {
                return;
            }
            String property = event.getProperty();
            if (property == null) {
                return;
            }
            // Only properties starting with "processAttachments" are relevant; other properties
            // and unknown attachment properties are dropped without a refresh.
            if (property.startsWith("processAttachments")) { //$NON-NLS-1$
                if ("processAttachments.change".equals(property) || //$NON-NLS-1$
                        "processAttachments.add".equals(property) || //$NON-NLS-1$
                        "processAttachments.delete".equals(property)) { //$NON-NLS-1$
                    ViewerHelper.refreshViewer(fAttachmentViewer);
                } else if ("processAttachments.update".equals(property)) { //$NON-NLS-1$
                    IProcessItemHandle[] newValues = (IProcessItemHandle[])event.getNewValue();
                    ViewerHelper.refreshViewer(fAttachmentViewer, newValues);
                }
            }
        }
    };
        
    /**
     * One listener instance is kept for the life of the part, so the very object added to a
     * working copy can later be removed from it.
     */
    private WorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();  
    /**
     * Null until setInput receives a process container input; update uses it both as viewer input
     * and as the condition for enabling the Add button.
     */
    private IProcessAttachmentsWorkingCopy fAttachmentsWorkingCopy;
    private Action fAddAttachmentAction;
    private Action fDeleteAttachmentAction;
    private Action fReplaceAttachmentAction;
    private Action fDownloadAttachmentAction;
    private TableViewer fAttachmentViewer;
    private Button fAddAttachmentButton;
    private Button fDeleteAttachmentButton;
    private Button fReplaceAttachmentButton;
    private Button fDownloadAttachmentButton;
    
    /**
     * Returns an empty summary for this part.
     */
    public String getSummary() {
        // nothing to summarize in this part
        return ""; //$NON-NLS-1$
    }

    @Override
    public void createContent(Composite parent) {
        FormToolkit toolkit = getSite().getToolkit();
        parent.setLayout(new FillLayout());
       
        // The rest of the part is built inside this composite, laid out as a two-column grid with
        // the table on the left and the button column on the right.
        parent = new ConstrainedComposite(parent, SWT.NULL, null);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 5;
        parent.setLayout(layout);
       
        Composite tableContainer = toolkit.createComposite(parent);
        
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // Gives the table a preferred height of 200 pixels so it stays usable when the form has
        // little content to size it by.
        gridData.heightHint = 200;
        tableContainer.setLayoutData(gridData);
        fAttachmentViewer = newAttachmentViewer(tableContainer);
        // Keeps button enablement tied to selection: nothing selected disables all three row
        // buttons, one row enables all three, several rows enable only Delete.
        fAttachmentViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection ss = (IStructuredSelection)event.getSelection();
                if (ss.isEmpty()) {
                    fDeleteAttachmentButton.setEnabled(false);
                    fReplaceAttachmentButton.setEnabled(false);
                    fDownloadAttachmentButton.setEnabled(false);
                }
                else if (ss.size() == 1) {
                    fDeleteAttachmentButton.setEnabled(true);
                    fReplaceAttachmentButton.setEnabled(true);
                    // Download stays enabled unless the element is a full attachment item without
                    // content; plain handles are assumed to be downloadable.
                    boolean enabled = true;
                    if (ss.getFirstElement() instanceof IProcessAttachment) {
                        enabled = ((IProcessAttachment)(ss.getFirstElement())).getContent() != null;
                    }
                    fDownloadAttachmentButton.setEnabled(enabled);
                }
                else if (ss.size() > 1) {
                    fDeleteAttachmentButton.setEnabled(true);
                    fReplaceAttachmentButton.setEnabled(false);
                    fDownloadAttachmentButton.setEnabled(false);
                }
            }
        });
        // Actions are created before the buttons because each button copies its tool tip from its
        // action and forwards clicks to it.
        createActions(fAttachmentViewer);
        hookContextMenu(getSite(), fAttachmentViewer);
        
        // Gives screen readers a name for the table, since it has no visible label of its own.
        fAttachmentViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = Messages.ProcessAttachmentPart_25;  
            };
        });
        
        Composite toolbar = toolkit.createComposite(parent);
        // The button column is right-aligned and top-anchored, and it grabs vertical space so it
        // spans the full table height.
        toolbar.setLayoutData(new GridData(SWT.END, SWT.TOP, false, true, 1, 1));
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginLeft = 5;
        toolbar.setLayout(layout);
        fAddAttachmentButton = toolkit.createButton(toolbar, Messages.ProcessAttachmentPart_21, SWT.FLAT);  
        fAddAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fAddAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fAddAttachmentAction.run();
            }
        });
        fAddAttachmentButton.setToolTipText(fAddAttachmentAction.getToolTipText());
        // Starts disabled; update enables it once a working copy is present.
        fAddAttachmentButton.setEnabled(false);

        fDeleteAttachmentButton = toolkit.createButton(toolbar, Messages.ProcessAttachmentPart_22, SWT.FLAT);  
        fDeleteAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDeleteAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fDeleteAttachmentAction.run();
            }
        });
        fDeleteAttachmentButton.setToolTipText(fDeleteAttachmentAction.getToolTipText());
        // Delete, Replace and Download start disabled and are turned on only by the selection
        // listener above.
        fDeleteAttachmentButton.setEnabled(false);

        fReplaceAttachmentButton = toolkit.createButton(toolbar, Messages.ProcessAttachmentPart_23, SWT.FLAT);  
        fReplaceAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fReplaceAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fReplaceAttachmentAction.run();
            }
        });
        fReplaceAttachmentButton.setToolTipText(fReplaceAttachmentAction.getToolTipText());
        fReplaceAttachmentButton.setEnabled(false);

        fDownloadAttachmentButton = toolkit.createButton(toolbar, Messages.ProcessAttachmentPart_24, SWT.FLAT);  
        fDownloadAttachmentButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fDownloadAttachmentButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                fDownloadAttachmentAction.run();
            }
        });
        fDownloadAttachmentButton.setToolTipText(fDownloadAttachmentAction.getToolTipText());
        fDownloadAttachmentButton.setEnabled(false);

        // Applies any input that arrived before the controls existed; setInput may come first,
        // since update skips controls that are still null.
        update();
    }

    /**
     * Switches this part to the attachments working copy of the given
     * process container editor input.
     */
    @Override
    public void setInput(Object input) {
        // Setting the same input again, compared by identity, is a no-op, so the listener is not
        // registered twice.
        if (input == fAttachmentsWorkingCopy) {
            return;
        }

        // The old working copy is detached before switching, so events from it can no longer
        // refresh this table.
        if (fAttachmentsWorkingCopy != null) {
            fAttachmentsWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
            fAttachmentsWorkingCopy = null;
        }
        
        if(input instanceof ProcessContainerEditorInput) {
            ProcessContainerEditorInput pceInput = (ProcessContainerEditorInput)input;
            
            IProcessContainerWorkingCopy workingCopy = pceInput.getProcessContainerWorkingCopy();
            // The part works on the attachments sub-working-copy of the container working copy,
            // not on the container itself.
            fAttachmentsWorkingCopy = workingCopy.getProcessAttachments();
            fAttachmentsWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
            // update runs only in this branch, after a new working copy has been attached.
            update();
        }
    }     
    
    /**
     * Pushes the current working copy into the viewer and enables Add only when one exists; both
     * checks allow calls before createContent has run.
     */
    private void update() {                
        if (fAttachmentViewer != null){
            fAttachmentViewer.setInput(fAttachmentsWorkingCopy);
        }
        if (fAddAttachmentButton != null) {
            fAddAttachmentButton.setEnabled(fAttachmentsWorkingCopy != null);
        }
    }    

    /**
     * Lets the part take all available width.
     */
    @Override
    public boolean stretchHorizontally() {
        return true;
    }

    /**
     * Lets the part take all available height.
     */
    @Override
    public boolean stretchVertically() {
        return true;
    }
    
    /**
     * Builds the table's context menu from scratch each time it opens, so the offered actions
     * follow the current selection.
     */
    private void hookContextMenu(ITeamFormPartSite site, final TableViewer tableViewer) {
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // Clearing the menu before every show prevents the actions added by the listener from
        // piling up on repeated openings.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                // The "additions" separator is where items contributed for this menu through its
                // registration can be placed.
                manager.add(new Separator("additions")); //$NON-NLS-1$
                IStructuredSelection selection = (IStructuredSelection)tableViewer.getSelection();
                // With no selection only Add is offered, with one row all four actions, and with
                // several rows only Delete, matching the button enablement rules.
                if (selection.size() == 0) {
                    manager.add(fAddAttachmentAction);
                } else if (selection.size() == 1) {
                    manager.add(fAddAttachmentAction);
                    manager.add(fDeleteAttachmentAction);
                    manager.add(fReplaceAttachmentAction);
                    boolean enabled = true;
                    if (selection.getFirstElement() instanceof IProcessAttachment) {
                        enabled = ((IProcessAttachment)selection.getFirstElement()).getContent() != null;
                    }
                    // The download action's enabled state is set here by the same rule as the
                    // Download button, since the action object is shared by the menu and the
                    // button.
                    fDownloadAttachmentAction.setEnabled(enabled);
                    manager.add(fDownloadAttachmentAction);
                } else {
                    manager.add(fDeleteAttachmentAction);
                }
            }
        });
        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        // Registers the menu under the site's id together with the attachment viewer as its
        // selection provider, so contributions for that id can be added to it.
        site.registerContextMenu(site.getId(null), menuMgr, fAttachmentViewer);
    }

    /**
     * Creates the four actions the buttons and context menu share; this has to run before the
     * buttons and menu are wired up.
     */
    private void createActions(TableViewer tableViewer) {
        fAddAttachmentAction = new AddAttachmentAction();
        fDeleteAttachmentAction = new DeleteAttachmentAction();
        fReplaceAttachmentAction = new ReplaceAttachmentAction();
        fDownloadAttachmentAction = new DownloadAttachmentAction();
    }
}
