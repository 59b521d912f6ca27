/*
 * Builds a labelled, read-only sandbox combo with a button that adds a new sandbox from a chosen
 * directory, and binds the combo's selection to the sandboxPath property of a LoadOperationInput.
 * The constructor lays out a description row spanning three columns and a label, combo and button
 * row, and uses a writable list as the combo's content. connectLoadInput then fills that list with
 * the input's known sandboxes that filterSandbox keeps, and binds the selection both ways through
 * converters. Creating a sandbox runs in a cancellable progress dialog, and if a workspace member
 * shares the new sandbox root's name, the user is asked to confirm before the sandbox is added and
 * selected.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.ide.ui.internal.util.JFaceObservables;
import com.ibm.team.filesystem.ide.ui.internal.util.LocationToSandboxConverter;
import com.ibm.team.filesystem.ide.ui.internal.util.SandboxBaseLabelProvider;
import com.ibm.team.filesystem.ide.ui.internal.util.SandboxToLocationConverter;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CopyFileAreaCombo {

    /**
     * The combo's single selection as an observable; connectLoadInput binds it to the model, and
     * the create button sets it directly.
     */
    private IObservableValue copyFileAreaValue;
    /**
     * Backing list for the combo; anything added here shows up in the combo through the
     * ObservableListContentProvider.
     */
    private WritableList knownCopyFileAreasValue;

    /**
     * Create a Sandbox Selection Control
     */
    public CopyFileAreaCombo(final Composite composite, WidgetFactoryContext context, String description) {

        WidgetToolkit toolkit = context.getToolkit();
        Label descriptionLabel = toolkit.createLabel(composite, description, SWT.WRAP);
        // Spanning three columns lines the description up over the label, combo and create button
        // row when the parent grid has three columns.
        GridDataFactory.defaultsFor(descriptionLabel).grab(true, false).align(SWT.FILL, SWT.FILL).span(3, 1).applyTo(descriptionLabel);

        Label label = toolkit.createLabel(composite, Messages.CheckoutSelectedWizard_20);
        GridDataFactory.defaultsFor(label).grab(false, false).align(SWT.FILL, GridData.CENTER).applyTo(label);
        Combo cfaText = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.defaultsFor(cfaText).grab(true, false).align(SWT.FILL, GridData.CENTER).applyTo(cfaText);

        ComboViewer comboViewer = new ComboViewer(cfaText);
        comboViewer.setContentProvider(new ObservableListContentProvider());
        // The label provider gets the workspace root location as its base path.
        comboViewer.setLabelProvider(new SandboxBaseLabelProvider(new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation())));
        knownCopyFileAreasValue = new WritableList(
                new ArrayList<ISandbox>(), ISandbox.class);
        comboViewer
                .setInput(knownCopyFileAreasValue);
        copyFileAreaValue = ViewersObservables
                .observeSingleSelection(comboViewer);

        Button createButton = toolkit.createButton(composite, Messages.CheckoutSelectedWizard_21, SWT.PUSH);
        createButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final Shell shell = composite.getShell();
                // A null location means the directory dialog was cancelled, and nothing is run.
                final ILocation location = createSandboxLocation(shell);
                if (location != null) {
                    CopyFileAreaCombo.this.run(new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            final ISandbox sb = SharingManager.getInstance().getSandbox(location, false);
                            // Looks up a workspace member named after the sandbox root. A hit
                            // means an existing workspace resource has that name, which is what
                            // triggers the confirmation below.
                            final IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(sb.getRoot().getName());
                            // only continue while the shell is still open
                            if (!shell.isDisposed()) {
                                // Detect whether the user wants to go through with creating the Sandbox.
                                SWTUtil.greedyExec(shell.getDisplay(), shell, new Runnable() {
                                    @Override
                                    public void run() {
                                        // With no matching workspace member the sandbox is added
                                        // without asking; otherwise it is added only if the user
                                        // answers yes. It goes into the list before being set as
                                        // the value, so the combo has an element to select.
                                        if (resource == null || MessageDialog.openQuestion(shell,
                                                Messages.LoadAsWizardInput_CONFIRM_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_TITLE,
                                                Messages.LoadAsWizardInput_CONFIRM_USE_ECLIPSE_PROJECT_AS_SANDBOX_DIALOG_MESSAGE)) {
                                            knownCopyFileAreasValue.add(sb);
                                            copyFileAreaValue.setValue(sb);
                                        }
                                    }
                                });
                            }
                        }
                    }, composite.getShell());
                }
            }

        });
        createButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false));
    }

    public IObservableValue connectLoadInput(
            LoadOperationInput loadInput, DataBindingContext dbc) {

        // Only sandboxes that filterSandbox does not reject are added, on top of whatever the list
        // already holds.
        List<ISandbox> knownSandboxesOfType = new ArrayList<ISandbox>();
        for (ISandbox sb : loadInput.getKnownSandboxes()) {
            if(!filterSandbox(sb)) {
                knownSandboxesOfType.add(sb);
            }
        }
        knownCopyFileAreasValue.addAll(knownSandboxesOfType);

        // The model side is the input's sandboxPath property, observed through JFaceObservables
        // with the property change id that signals its updates.
        IObservableValue modelValue = JFaceObservables.observeProperty(
                loadInput, "sandboxPath", "com.ibm.team.filesystem.ide.ui.SandboxPathProperty"); //$NON-NLS-1$ //$NON-NLS-2$
        // The two converters translate between the combo's ISandbox selection and the input's
        // sandboxPath value, one for each direction of the binding.
        UpdateValueStrategy targetToModelUpdateStrategy = new UpdateValueStrategy();
        targetToModelUpdateStrategy
                .setConverter(new SandboxToLocationConverter());
        UpdateValueStrategy modelToTargetUpdateStrategy = new UpdateValueStrategy();
        modelToTargetUpdateStrategy
                .setConverter(new LocationToSandboxConverter());
        Binding binding = dbc.bindValue(copyFileAreaValue, modelValue,
                targetToModelUpdateStrategy, modelToTargetUpdateStrategy);
        // Callers get the binding's validation status, which reports conversion or validation
        // problems of this binding so a page can show them.
        IObservableValue resultStatusObservable = binding
                .getValidationStatus();
        return resultStatusObservable;
    }

    /**
     * Subclasses are free to override this method as a way to filter Sandboxes that appear in the Sandbox combo box.
     * 
     * @param sb The <code>ISandbox</code> to be conditionally displayed in the Sandbox combo.
     * @return <code>true</code> if <code>sb</code> should be filtered out of the combo box, and <code>false</code> if it should appear.
     */
    protected boolean filterSandbox(ISandbox sb) {
        // A sandbox is kept only if its root storage id equals the hfs id exactly; any other id,
        // including null, makes this return true and drops it.
        return !"com.ibm.team.filesystem.hfs".equals(sb.getRoot().getStorageId()); //$NON-NLS-1$
    }

    /**
     * Open a select folder dialog from the specified shell.
     * 
     * @param shell the shell from which this method is called
     *
     */
    protected ILocation createSandboxLocation(Shell shell) {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        // The directory dialog opens at the workspace root folder.
        dialog.setFilterPath(new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation()).toOSString());
        String pathString = dialog.open();
        // A null path means the dialog was cancelled, so the caller skips sandbox creation.
        if (pathString != null) {
            IPath path = Path.fromOSString(pathString);
            return new PathLocation(path);
        }
        return null;
    }

    /*
     * Run a long running operation
     */
    private boolean run(IRunnableWithProgress runnable, Shell shell) {
        try {
            // Run the operation cancelable and with a progress
            // monitor
            new ProgressMonitorDialog(shell).run(true, true, runnable);
            return true;
        } catch (InvocationTargetException e) {
            // Failures from the runnable arrive wrapped. A CoreException is logged and its own
            // status is shown, while any other cause is only shown, through a new status.
            Throwable t = e.getCause();
            if (t instanceof CoreException) {
                CoreException ce = (CoreException) t;
                StatusUtil.log(this, ce);
                ErrorDialog.openError(shell, null, null, ce.getStatus());
            } else {
                ErrorDialog.openError(shell, null, null, StatusUtil.newStatus(this, t));
            }
        } catch (InterruptedException e) {
            // The long running operation was canceled
        }
        // Reached after an error or a cancellation; cancellation shows no dialog, and the create
        // button's listener ignores this return value.
        return false;
    }

}
