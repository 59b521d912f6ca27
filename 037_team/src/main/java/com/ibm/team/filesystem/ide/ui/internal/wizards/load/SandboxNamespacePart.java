/*
 * Builds one row with a checkbox and a second row with a read-only folder field and a Browse
 * button, used to pick a subfolder of the sandbox to load into and to keep LoadWizardInput in step
 * with that choice. Toggling the checkbox enables or disables the other two widgets and either
 * pushes the displayed path into the input or calls unuseParentFolder. Browse opens a directory
 * dialog and accepts only a strict subfolder of the sandbox path. It then looks up a workspace
 * member by that location's name inside a progress dialog, and back on the UI thread asks for
 * confirmation if one exists before storing the name. Call initNamespace once the input holds its
 * values, so the widgets show them.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A widget that allows for selection and display of a namespace in the
 * Load As wizard
 */
public class SandboxNamespacePart {

    private final Button useParentFolder;
    private final Text folderText;
    private final Button browseButton;

    private final LoadWizardInput loadWizardInput;

    /**
     * Creates a new widget on the given parent
     * @param parent The "parent" in multiple senses of the word
     * @param context the WidgetFactoryContext for the page
     * @param input  the input we're populating from
     */
    public SandboxNamespacePart(final Composite parent, WidgetFactoryContext context, final LoadWizardInput input) {

        this.loadWizardInput = input;
        WidgetToolkit toolkit= context.getToolkit();

        useParentFolder = new Button(parent, SWT.CHECK | SWT.WRAP);
        useParentFolder.setText(Messages.WorkspaceNamespace_FOLDER_LABEL);
        // Spans three columns so the checkbox fills its own row; the text field (two columns) and
        // the Browse button (one) share the next row.
        GridDataFactory.defaultsFor(useParentFolder).grab(true, false).align(SWT.FILL, SWT.CENTER).span(3, 1).applyTo(useParentFolder);
        useParentFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // folderText and browseButton are assigned later in this constructor, but the
                // listener only runs on a user click after construction, so both are set by then.
                Boolean selected = useParentFolder.getSelection();
                if (folderText != null) {
                    folderText.setEnabled(selected);
                }
                if (browseButton != null) {
                    browseButton.setEnabled(selected);
                }
                if (selected) {
                    // Re-checking the box reapplies whatever path the read-only field currently
                    // shows, so a previously browsed folder is kept.
                    loadWizardInput.setAndRefreshPathWithinSandbox(folderText.getText());
                } else {
                    loadWizardInput.unuseParentFolder();
                }
            }
        });

        folderText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        GridData textData = new GridData(SWT.FILL, SWT.FILL, true, false);
        int width = RenameChangeSetUtil.computeTextHeight(folderText, 300);
        textData.widthHint = width;
        textData.heightHint = RenameChangeSetUtil.computeTextHeight(folderText, width, 1);
        folderText.setLayoutData(textData);
        folderText.setFocus();
        folderText.selectAll();
        // The field is read-only; the Browse button is the only way its value changes.
        folderText.setEditable(false);
        // A new SWT check button starts unselected, so the field starts disabled; initNamespace
        // later sets the real state.
        if (!useParentFolder.getSelection()) {
            folderText.setEnabled(false);
        }
        GridDataFactory.defaultsFor(folderText).grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(folderText);

        // browse button
        browseButton = toolkit.createButton(parent, Messages.WorkspaceNamespace_BROWSE_BUTTON, SWT.PUSH | SWT.WRAP);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                final Shell shell = parent.getShell();
                // Null means the dialog was cancelled or the folder was rejected, and then nothing
                // further happens.
                final ILocation location = createSandboxSubfolderLocation(shell);
                if (location != null) {
                    run(new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            final String locationName = location.getName();
                            // A non-null result means a workspace resource with this name already
                            // exists, which triggers the confirmation question below.
                            final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(locationName);
                            // The runnable runs forked off the UI thread, so dialog and widget
                            // work is sent to the shell's display, and skipped if the shell is
                            // already gone.
                            if (!shell.isDisposed()) {
                                SWTUtil.greedyExec(shell.getDisplay(), shell, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The path is stored when no such resource exists or when
                                        // the user answers yes; answering no leaves both the input
                                        // and the field unchanged.
                                        if (resource == null || MessageDialog.openQuestion(shell, Messages.LoadAsWizardInput_CONFIRM_USE_MULTIPLE_FOLDER_DIALOG_TITLE, Messages.LoadAsWizardInput_CONFIRM_USE_MULTIPLE_FOLDER_DIALOG_MESSAGE)) {
                                            loadWizardInput.setAndRefreshPathWithinSandbox(locationName);
                                            // The wizard may have closed while the question or
                                            // progress dialog was open.
                                            if (!folderText.isDisposed()) {
                                                folderText.setText(locationName);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                    }, parent.getShell());
                }
            }
        });
        browseButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
        if (!useParentFolder.getSelection()) {

            folderText.setEnabled(false);
            browseButton.setEnabled(false);
        }
    }

    /**
     * Copies the input's state into the widgets. A programmatic setSelection does not fire the
     * selection listener in SWT, so the enabling is repeated here by hand.
     */
    public void initNamespace() {
        useParentFolder.setSelection(loadWizardInput.useParentFolder());
        String folderString= loadWizardInput.getPathWithinSandbox();
        folderText.setText(folderString);
        Boolean selected = useParentFolder.getSelection();
        if (folderText != null) {
            folderText.setEnabled(selected);
        }
        if (browseButton != null) {
            browseButton.setEnabled(selected);
        }
    }

    /**
     * Asks the user for a new folder location and checks that it is a sub-folder of the load wizard input's sandbox.
     * @param shell the shell to open dialogs from
     * @return the location or null if the user cancelled or the operation failed
     */
    protected ILocation createSandboxSubfolderLocation(Shell shell) {
        DirectoryDialog sd = new DirectoryDialog(shell);
        String osStringPath = loadWizardInput.getSandboxPath().toOSString();
        // Turning the sandbox path into an OS string and back gives an IPath in the same form as
        // the one built from the dialog's result, so isPrefixOf compares like with like.
        IPath sandboxPath = Path.fromOSString(osStringPath);

        sd.setFilterPath(osStringPath);

        String pathString = sd.open();
        if (pathString != null) {
            IPath path= Path.fromOSString(pathString);
            // With sandbox C:/sb, choosing C:/sb/proj is accepted, while C:/sb itself or C:/other
            // shows the error dialog and returns null.
            if (sandboxPath.isPrefixOf(path) && !sandboxPath.equals(path)) {
                return new PathLocation(path);
            } else {
                String description= NLS.bind(Messages.WorkspaceNamespace_SELECT_FOLDER_FAILURE_REASON,
                     path.toOSString());
                ErrorDialog.openError(shell,
                        null,
                        Messages.WorkspaceNamespace_SELECT_FOLDER_FAILURE,
                        StatusUtil.newStatus(this, description));
            }
        }
        return null;
    }


    /**
     * Runs the runnable forked and cancelable, returning true on completion and false on failure
     * or cancel. A CoreException cause is logged and its own status shown; any other cause is
     * wrapped in a new status.
     */
    private boolean run(IRunnableWithProgress runnable, Shell shell) {
        try {
            new ProgressMonitorDialog(shell).run(true, true, runnable);
            return true;
        } catch (InvocationTargetException e) {
            Throwable t= e.getCause();
            if (t instanceof CoreException) {
                CoreException ce= (CoreException) t;
                StatusUtil.log(this, ce);
                ErrorDialog.openError(shell, null, null, ce.getStatus());
            } else {
                ErrorDialog.openError(shell, null, null, StatusUtil.newStatus(this, t));
            }
        } catch (InterruptedException e) { // Nothing to do
        }
        return false;
    }

}
