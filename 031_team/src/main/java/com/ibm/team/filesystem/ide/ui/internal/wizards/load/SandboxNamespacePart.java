/*
 * Builds the wizard row that lets the user load into a subfolder of the sandbox: a checkbox that
 * turns the option on, a read-only text showing the chosen subfolder, a browse button, and a
 * warning line beneath them. Listeners keep the widgets and the LoadWizardInput in step. Ticking
 * the box pushes the shown text into the input, and unticking clears the option and hides the
 * warning. Browsing picks a folder that must lie strictly inside the sandbox, then updates the
 * input, the text and the warning. initNamespace copies the input's state back into the widgets.
 * While hidden, the warning row is excluded from the layout so it takes no space, and the local
 * image resources are released when the warning image widget is disposed.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.ui.changes.RenameChangeSetUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.JazzResources;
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
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SandboxNamespacePart {

    private final Button useParentFolder;
    private final Text folderText;
    private final Button browseButton;
    private final IWizardContainer fWizardContainer;
    private final Label fSubfolderWarningLabel;
    private final Label fWarningImage;
    private final Composite fSubFolderWarningComposite;
    private final ResourceManager fResourceManager;
    private final LoadWizardInput loadWizardInput;

    public SandboxNamespacePart(final Composite parent, WidgetFactoryContext context, LoadWizardInput loadWizardInput, IWizardContainer fWizardContainer) {
        this.loadWizardInput = loadWizardInput;
        final WidgetToolkit toolkit = context.getToolkit();
        this.fWizardContainer = fWizardContainer;

        // Spans three grid columns; the warning row created further down spans four.
        useParentFolder = new Button(parent, SWT.CHECK | SWT.WRAP);
        useParentFolder.setText(Messages.WorkspaceNamespace_FOLDER_LABEL);
        GridDataFactory.defaultsFor(useParentFolder).grab(true, false).align(SWT.FILL, SWT.CENTER).span(3, 1).applyTo(useParentFolder);

        useParentFolder.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Ticking the box reuses whatever text is already shown, so a folder picked
                // earlier comes back without browsing again.
                Boolean selected = useParentFolder.getSelection();
                if (folderText != null) {
                    folderText.setEnabled(selected);
                }
                if (browseButton != null) {
                    browseButton.setEnabled(selected);
                }
                if (selected) {
                    SandboxNamespacePart.this.loadWizardInput.setAndRefreshPathWithinSandbox(folderText.getText());
                } else {
                    // Unticking also hides the warning and lays out the parent again so the hidden
                    // row collapses.
                    SandboxNamespacePart.this.loadWizardInput.unuseParentFolder();
                    ((GridData) fSubFolderWarningComposite.getLayoutData()).exclude = true;
                    fSubFolderWarningComposite.setVisible(false);
                    if (parent != null && !parent.isDisposed()) {
                        parent.layout(true, true);
                    }
                }
            }
        });
        folderText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        final int width = RenameChangeSetUtil.computeTextHeight(folderText, 300);
        data.widthHint = width;
        data.heightHint = RenameChangeSetUtil.computeTextHeight(folderText, width, 1);
        folderText.setLayoutData(data);

        folderText.setFocus();
        folderText.selectAll();
        // The field is read-only: the path changes only through the browse dialog.
        folderText.setEditable(false);

        if (!useParentFolder.getSelection()) {
            folderText.setEnabled(false);
        }

        GridDataFactory.defaultsFor(folderText).grab(true, false).align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(folderText);

        browseButton = toolkit.createButton(parent, Messages.WorkspaceNamespace_BROWSE_BUTTON, SWT.PUSH | SWT.WRAP);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final Shell shell = parent.getShell();
                // A null location means the dialog was cancelled or the selection was rejected,
                // and nothing changes.
                final ILocation location = createSandboxSubfolderLocation(shell);
                if (location != null) {
                    // The runnable runs forked under a progress dialog, so every widget access is
                    // sent back to the shell's display through greedyExec.
                    run(new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            // Path relative to the sandbox root; its segment count decides whether
                            // the nested-folder warning is shown.
                            final IRelativeLocation relativePath = location.getLocationRelativeTo(SandboxNamespacePart.this.loadWizardInput.getSandboxPath());
                            final String subFolderName = location.getName();
                            // The lookup uses only the folder's last segment. A member of that
                            // name under the workspace root means the user must confirm before the
                            // choice is applied.
                            final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(subFolderName);
                            if (!shell.isDisposed()) {
                                SWTUtil.greedyExec(shell.getDisplay(), shell, new Runnable() {
                                    public void run() {
                                        if (!fWarningImage.isDisposed() && !fSubfolderWarningLabel.isDisposed()) {
                                            updateSubFolderWarningMessage(relativePath);
                                        }
                                        if (resource == null || MessageDialog.openQuestion(shell, Messages.LoadAsWizardInput_CONFIRM_USE_MULTIPLE_FOLDER_DIALOG_TITLE,
                                                Messages.LoadAsWizardInput_CONFIRM_USE_MULTIPLE_FOLDER_DIALOG_MESSAGE)) {
                                            // Only the last segment is stored and shown, so a
                                            // nested choice such as a/b records "b".
                                            SandboxNamespacePart.this.loadWizardInput.setAndRefreshPathWithinSandbox(subFolderName);
                                            if (!folderText.isDisposed()) {
                                                folderText.setText(subFolderName);
                                            }
                                        }
                                        if (parent != null && !parent.isDisposed()) {
                                            // The whole shell is laid out again and the wizard
                                            // container is asked to resize, since the warning row
                                            // may have appeared or disappeared.
                                            parent.getShell().layout(true, true);
                                        }
                                        IWizardContainer container = fWizardContainer;
                                        if (container instanceof IWizardContainer2) {
                                            ((IWizardContainer2) container).updateSize();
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

        // Tied to the parent composite; images obtained through it, such as the warning icon, are
        // freed in dispose.
        fResourceManager = new LocalResourceManager(JFaceResources.getResources(), parent);
        // Create the subfolder warning label.
        this.fSubFolderWarningComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(fSubFolderWarningComposite);
        GridDataFactory.fillDefaults().grab(true, false).span(4, 1).applyTo(fSubFolderWarningComposite);
        this.fWarningImage = new Label(fSubFolderWarningComposite, SWT.NONE);
        this.fSubfolderWarningLabel = new Label(fSubFolderWarningComposite, SWT.WRAP);
        GridDataFactory.defaultsFor(fSubfolderWarningLabel).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(fSubfolderWarningLabel);
        // Disposing the warning image widget releases the resource manager.
        fWarningImage.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                dispose();
            }
        });
        // Since the widget is not visible by default, we should exclude it from the layout to avoid taking up extra space.
        if (!useParentFolder.getSelection()) {
            // A new SWT check button starts unselected, so this branch runs at construction and
            // the row starts disabled and collapsed.
            folderText.setEnabled(false);
            browseButton.setEnabled(false);
            ((GridData) fSubFolderWarningComposite.getLayoutData()).exclude = true;
            fSubFolderWarningComposite.setVisible(false);
        }
    }

    public void initNamespace() {
        // Restore the parent folder choice and path from the load input.
        useParentFolder.setSelection(loadWizardInput.useParentFolder());
        String folderString = loadWizardInput.getPathWithinSandbox();
        // SWT's Text.setText rejects null, so the input must supply a non-null path here; the
        // warning row is not updated by this method.
        folderText.setText(folderString);
        Boolean selected = useParentFolder.getSelection();
        if (folderText != null) {
            folderText.setEnabled(selected);
        }
        if (browseButton != null) {
            browseButton.setEnabled(selected);
        }
    }

    protected ILocation createSandboxSubfolderLocation(final Shell shell) {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        // Needs the input's sandbox path to be set; the directory dialog opens there.
        String osStringPath = loadWizardInput.getSandboxPath().toOSString();
        IPath sandboxPath = Path.fromOSString(osStringPath);
        dialog.setFilterPath(osStringPath);
        String pathString = dialog.open();
        if (pathString != null) {
            final IPath path = Path.fromOSString(pathString);
            // Accepts only folders strictly below the sandbox. With sandbox /ws, /ws/lib passes,
            // while /ws itself or /other shows an error and yields null.
            if (sandboxPath.isPrefixOf(path) && !sandboxPath.equals(path)) {
                return new PathLocation(path);
            }
            ErrorDialog.openError(shell, null, Messages.WorkspaceNamespace_SELECT_FOLDER_FAILURE,
                    StatusUtil.newStatus(this, NLS.bind(Messages.WorkspaceNamespace_SELECT_FOLDER_FAILURE_REASON, path.toOSString())));
        }
        return null;
    }

    private boolean run(IRunnableWithProgress runnable, Shell shell) {
        try {
            // Runs forked and cancelable; returns true only when the runnable completes without an
            // exception.
            new ProgressMonitorDialog(shell).run(true, true, runnable);
            return true;
        } catch (InvocationTargetException e) {
            // A CoreException cause is logged and shown with its own status; any other cause is
            // wrapped in a new status and shown without being logged.
            Throwable t = e.getCause();
            if (t instanceof CoreException) {
                CoreException ce = (CoreException) t;
                StatusUtil.log(this, ce);
                ErrorDialog.openError(shell, null, null, ce.getStatus());
            } else {
                ErrorDialog.openError(shell, null, null, StatusUtil.newStatus(this, t));
            }
        } catch (InterruptedException e) {
        }
        // A cancelled run ends here and returns false without any message.
        return false;
    }

    private void updateSubFolderWarningMessage(IRelativeLocation relativePath) {
        // Since chosen locations are strict descendants of the sandbox, the count is at least one.
        // One segment means a direct child and no warning; two or more show the nested-folder
        // warning.
        if (relativePath.segmentCount() != 1) {
            ((GridData) fSubFolderWarningComposite.getLayoutData()).exclude = false;
            fSubFolderWarningComposite.setVisible(true);
            fWarningImage.setImage(JazzResources.getImageWithDefault(fResourceManager, ImagePool.WARNING_ICON));
            fSubfolderWarningLabel.setText(Messages.LoadAsWizardInput_WARNING_MESSAGE_WHEN_NESTED_SUBFOLDER_SELECTED_WHILE_LOAD);
        } else {
            // Previously existing warning message is no more valid. Set the label invisible.
            if (fSubfolderWarningLabel != null && fWarningImage != null) {
                ((GridData) fSubFolderWarningComposite.getLayoutData()).exclude = true;
                fSubFolderWarningComposite.setVisible(false);
            }
        }
    }

    private void dispose() {
        // Frees the images allocated through this manager, such as the warning icon.
        fResourceManager.dispose();
    }
}
