/*
 * Builds a two-button bar, Browse and Clear, that works with a text field the caller supplies, and
 * fills that field with the name of a workspace file the user picks. Browse opens a
 * single-selection workspace tree dialog through browseWorkspaceMustExist, which only accepts a
 * file and rejects shared items that have no component. The chosen path is turned back into a
 * resource and adapted to an IShareable, stored in selectedResource. updatePath then reads that
 * field and writes the local file name into the text field from a background operation that calls
 * back on the UI display. Clear, and the constructor's first updatePath call while nothing is
 * selected, both empty the field.
 */
package com.ibm.team.enterprise.build.ui.pickers;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.labelproviders.ResourceLabelProvider;
import com.ibm.team.internal.filesystem.ui.queries.ResourceQuery;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ComparatorSorter;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConcurrentTreeContentProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * Picker that fills a text field with the name of a file
 * selected from the workspace.
 */
public class NameByFilePicker {

    /**
     * Runs the background operation that updatePath queues to fill in the file name.
     */
    private IOperationRunner background;
    private Text textContent;
    /**
     * Observable status handed out by getValidationStatus; it is set to OK when the picker is
     * built.
     */
    private WritableValue validationStatus = new WritableValue();
    private Composite buttonBar;
    private Button clearButton;
    private Button browseButton;
    /**
     * Set only by doBrowse after a successful pick, and read by updatePath; while null, updatePath
     * clears the text field.
     */
    private IShareable selectedResource;

    /**
     * The destination text field is not created here; the picker only adds its buttons to parent
     * and writes into destination, which it empties on construction.
     */
    public NameByFilePicker(Composite parent, WidgetFactoryContext context, Text destination) {
        validationStatus.setValue(Status.OK_STATUS);
        
        WidgetToolkit toolkit = context.getToolkit();
        this.background = context.getBackgroundOperationRunner();
        MnemonicGenerator mg = context.getMnemonics();
        this.textContent = destination;
        
        this.buttonBar = toolkit.createComposite(parent);
        this.browseButton = toolkit.createButton(buttonBar, mg.generate(Messages.NameByFilePicker_BROWSE), SWT.PUSH);
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doBrowse(new NullProgressMonitor());
            }
        });
        this.clearButton = toolkit.createButton(buttonBar, mg.generate(Messages.NameByFilePicker_CLEAR), SWT.PUSH);
        clearButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                doClear();
            }
        });
        Dialog.applyDialogFont(buttonBar);
        // The number of columns equals the number of children, two buttons here, so Browse and
        // Clear sit side by side in one row.
        GridLayoutFactory.fillDefaults().numColumns(buttonBar.getChildren().length).generateLayout(buttonBar);
        GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
        buttonBar.setLayoutData(gridData);
        
        // The hook is tied to the destination field's disposal, not to the button bar's.
        textContent.addDisposeListener(new DisposeListener(){
            public void widgetDisposed(DisposeEvent e) {
                onDispose();
            }
        });
        
        // selectedResource is still null at this point, so this call clears the destination text
        // and finishes the monitor right away.
        updatePath(new NullProgressMonitor());
    }

    protected void doClear(){
        setItem("");
    }
    /**
     * Sets or changes the text being displayed.
     * 
     * @param contents
     *            the text to display
     */
    private void setItem(String contents) {
        this.textContent.setText(contents);
    }
    
    private void updatePath(IProgressMonitor monitor) {
        
        monitor.beginTask(Messages.NameByFilePicker_UPDATEMONITOR, 2);
        // Clear is enabled only when the field holds non-empty text at the moment of the call;
        // textContent is null-checked before it is read.
        clearButton.setEnabled(textContent != null && !textContent.getText().equals("")); //$NON-NLS-1$
        
        if (selectedResource == null) {
            doClear();
            monitor.done();
            return;
        }
        
        monitor.worked(1);
        // The display is taken here on the calling thread, because the operation below runs on
        // another thread, where Display.getCurrent returns null.
        final Display d = Display.getCurrent();
        background.enqueue(Messages.NameByFilePicker_COMPUTINGMONITOR, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException,
                    OperationFailedException {
                
                // Widget access has to happen on the display's thread, so the text update is
                // passed to the captured display instead of running inside the background
                // operation.
                SWTUtil.greedyExec(d, new Runnable(){
                    
                    public void run(){
                        // The field may be disposed by the time this runs, and setText on a
                        // disposed SWT widget throws, so the update is dropped.
                        if (textContent.isDisposed()) {
                            // This monitor is the background operation's own parameter, which
                            // shadows updatePath's monitor.
                            monitor.done();
                            return;
                        }
                        // Only the last segment of the local path is shown; for a local file
                        // ending in app.txt the field shows app.txt, without its folders.
                        textContent.setText(selectedResource.getLocalPath().getName());
                    }
                });

            }
            
        });
        monitor.done();
    }
        
    protected void onDispose(){
        
    }

    /**
     * Responds to the Browse button.
     * 
     * @param monitor
     *            the progress monitor
     */
    protected void doBrowse(IProgressMonitor monitor) {
        
        // Three units: one for the dialog's sub-monitor, one for the worked call after it, and one
        // for updatePath when a file was picked.
        monitor.beginTask(Messages.NameByFilePicker_BROWSINGMONITOR, 3);
        
        UIContext context = UIContext.createShellContext(browseButton.getShell());
        // Adds a rule to the dialog's own file-only check: an item whose share has a sharing
        // descriptor with no component is rejected; an item with no share passes.
        String finalPath = browseWorkspaceMustExist(context, new ISelectionStatusValidator() {

            @Override
            public IStatus validate(Object[] selection) {

                for (int i = 0; i < selection.length; i++) {
                    Object next = selection[i];
                    if (next instanceof IResource) {
                        IResource resource = (IResource) next;
                        IShareable shareable = (IShareable) Adapters.getAdapter(resource, IShareable.class);
                        IShare share = null;
                        try {
                            // A lookup failure is logged and leaves share null, so that item is
                            // accepted instead of failing validation.
                            share = shareable.getShare(new NullProgressMonitor());
                        } catch (FileSystemException e) {
                            Activator.getDefault().logError(e);
                        }
                        if (share != null) {
                            ISharingDescriptor descriptor = share.getSharingDescriptor();
                            if (descriptor != null && descriptor.getComponent() == null) {
                                return StatusUtil.newStatus(this, IStatus.ERROR,
                                        "The selected item is not shared");
                            }
                        }
                    }
                }
                return Status.OK_STATUS;
            }

        }, new SubProgressMonitor(monitor, 1));
        monitor.worked(1);
        if (finalPath != null) {
            // The returned path is a workspace full path, so it is resolved back to the resource
            // before it is adapted.
            IResource f = ResourceUtil.getResource(new Path(finalPath));
            this.selectedResource = (IShareable) Adapters.getAdapter(f, IShareable.class);
            updatePath(new SubProgressMonitor(monitor, 1));
        }
        monitor.done();
   }


    public IObservableValue getValidationStatus() {
        return validationStatus;
    }
    
    public void setEnabled(boolean enableChanges) {
        browseButton.setEnabled(enableChanges);
        clearButton.setEnabled(enableChanges);
    }
    
    public void setBrowseable(boolean enableChanges) {
        browseButton.setEnabled(enableChanges);
    }
    
    public void setClearable(boolean enableChanges) {
        clearButton.setEnabled(enableChanges);
    }

    public Control getButtonControl() {
        return buttonBar;
    }
    
    /**
     * Open a browse workspace dialog and return the selected path.  In this case,
     * users are only permitted to select files.
     * 
     * @param context
     * @param additionalValidator
     * @param parentMonitor
     * @return the full path of the selected file, or null if none was selected
     */
    public static String browseWorkspaceMustExist(final UIContext context, 
            final ISelectionStatusValidator additionalValidator, IProgressMonitor parentMonitor) {
        // Declares three units, reports one after the dialog is configured, then calls done after
        // it closes.
        parentMonitor.beginTask(Messages.NameByFilePicker_BROWSEMONITOR, 3);
        // One runner is shared by every ResourceQuery the tree creates, so child lookups for
        // expanded folders all go through it.
        final JobRunner backgroundRunner = new JobRunner(false);
        String newFilename;
        newFilename = null;
        ConcurrentTreeContentProvider tcp = new ConcurrentTreeContentProvider(new ITreeProvider() {

            // Files are leaves, other workspace resources get their children from a query on
            // expansion, and any other element has none.
            public ISetWithListeners<?> getChildren(Object element) {

                if (element instanceof IFile)
                    return null;

                if (element instanceof IResource) {
                    return new ResourceQuery(backgroundRunner, (IResource) element);
                }
                return null;
            }

        });

        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(context.getShell(),
                new ResourceLabelProvider() {

                    public void updateLabel(ViewerLabel label, Object element) {
                        // String elements are shown as their own text; anything else is labelled
                        // by the resource label provider.
                        if (element instanceof String) {
                            label.setText((String) element);
                            return;
                        }
                        super.updateLabel(label, element);
                    }

                }, tcp);

        dialog.setAllowMultiple(false);

        final String message = Messages.NameByFilePicker_MESSAGE;
        dialog.setMessage(message);

        // Folders and projects (category 1) sort before files (category 2), and anything else
        // (category 0) comes first; within a category resources sort by name ignoring case, so
        // "Build" comes before "src".
        dialog.setComparator(new ComparatorSorter(new CategoryComparator<Object>() {

            protected int category(Object toTest) {
                if (toTest instanceof IContainer)
                    return 1;
                else if (toTest instanceof IFile)
                    return 2;
                else
                    return 0;
            }

            protected int compareSameCategory(int category, Object e1, Object e2) {
                if (e1 instanceof IResource) {
                    return ((IResource) e1).getName().compareToIgnoreCase(((IResource) e2).getName());
                }
                return 0;
            }

        }));

        dialog.setTitle(Messages.NameByFilePicker_TITLE);
        // This filter accepts every element, so nothing is hidden from the tree.
        dialog.addFilter(new ViewerFilter() {

            public boolean select(Viewer viewer, Object parentElement, Object element) {
                return true;
            }
        });

        // Rejects an empty or non-file selection with the dialog's own message, then returns the
        // extra validator's result if it is non-null and not OK; a null result from it counts as
        // acceptance.
        dialog.setValidator(new ISelectionStatusValidator() {

            public IStatus validate(Object[] selection) {
                if (selection.length == 0)
                    return StatusUtil.newStatus(this, IStatus.ERROR, message);

                Object sel = selection[0];

                if (!(sel instanceof IFile))
                    return StatusUtil.newStatus(this, IStatus.ERROR, message);
                IStatus result = null;
                if (additionalValidator != null) {
                    result = additionalValidator.validate(selection);
                    if (result != null && !result.isOK()) {
                        return result;
                    }
                }
                return StatusUtil.newStatus(this, IStatus.OK, "");
            }
        });

        parentMonitor.worked(1);

        // The tree starts at the workspace root, so the user can pick a file in any project.
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());

        dialog.open();

        // The validator only lets a file through, so the cast holds; when the dialog holds no
        // result this is null and the method returns null.
        IResource resource = (IResource) dialog.getFirstResult();
        if (resource != null)
            newFilename = resource.getFullPath().toString();

        parentMonitor.done();

        return newFilename;
    }

}
