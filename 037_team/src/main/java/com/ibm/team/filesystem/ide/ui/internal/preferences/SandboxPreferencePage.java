/*
 * A preference page that lists the sandboxes registered with the file system sharing manager and
 * lets the user add, remove, delete, refresh, repair and generate load rules for them.
 * createContents builds a table whose input is an in-memory working set, seeded from the
 * registered sandboxes. Add and Remove only edit that set. Delete, Refresh, Repair and Generate
 * Load Rules act at once through a cancelable progress dialog driven by run. performOk compares
 * the set with the registered sandboxes, deregistering the missing ones before registering the new
 * ones. Every handler reads the viewer and the set, which exist only after createContents has run.
 */
package com.ibm.team.filesystem.ide.ui.internal.preferences;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ILoadRule2;
import com.ibm.team.filesystem.client.operations.ISandboxExaminerOperation;
import com.ibm.team.filesystem.rcp.ui.internal.util.StatusDialog;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.corruption.RebuildCFAJob;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.internal.viewers.WritableSetWithListeners;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Suppresses Eclipse's restricted-access warnings, raised because the class uses types from
 * internal packages such as PathLocation and IRepositoryResolver.
 */
@SuppressWarnings("restriction")
public class SandboxPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    
    /**
     * Public identifier of this preference page.
     */
    public final static String ID = "com.ibm.team.filesystem.ide.ui.SandboxPreferencePage"; //$NON-NLS-1$
    
    /**
     * Working copy of the sandbox list that the user edits. It is the viewer's input, and
     * performOk treats it as the wanted state. It is null until createContents runs.
     */
    private WritableSetWithListeners<ISandbox> sandboxes;
    /**
     * Table of sandboxes. Its current selection is what each action button operates on, and its
     * selection changes drive the buttons' enabled state.
     */
    private SimpleTableViewer<ISandbox> viewer;

    public SandboxPreferencePage() {
        super();
    }

    public SandboxPreferencePage(String title) {
        super(title);
    }

    public SandboxPreferencePage(String title, ImageDescriptor image) {
        super(title, image);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // nothing to do yet
    }
    
    /**
     * A fresh set is created on every call before any widget is built, because createSandboxView
     * hands it to the viewer and populateView fills it.
     */
    @Override
    protected Control createContents(Composite parent) {
        sandboxes = new WritableSetWithListeners<ISandbox>();
        
        // Without Apply or Restore Defaults buttons, the edits to the set take effect only when
        // performOk runs on OK.
        noDefaultAndApplyButton();
        
        WidgetFactoryContext context = createWidgetContext();
        Composite composite = new Composite(parent, SWT.NONE);
        createListandButtons(composite, context);
        applyDialogFont(composite);
        
        // Two columns put the table and the button column side by side. The heading label spans
        // both.
        GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.preference_page_sandboxes"); //$NON-NLS-1$
        return composite;
    }
    
    private WidgetFactoryContext createWidgetContext() {
        return WidgetFactoryContext.forPreferencePage(this, new String[] {});
    }

    /**
     * Order matters here. createButtons attaches a listener to the viewer, so createSandboxView
     * must run first or viewer would still be null. populateView runs last so the registered
     * sandboxes go into a set that is already the table's input.
     */
    private void createListandButtons(Composite composite, WidgetFactoryContext context) {
        Label label = new Label(composite, SWT.WRAP);
        label.setText(Messages.SandboxPreferencePage_SandboxesLabel);
        GridDataFactory.defaultsFor(label).span(2, 1).grab(true, false).applyTo(label);
        
        createSandboxView(composite, context);
        
        createButtons(composite, context);
        populateView();
    }

    
    /**
     * Builds a single column of action buttons. Each listener reads the viewer selection at click
     * time. The selection listener registered at the end keeps each button's enabled state in step
     * with that selection.
     */
    private void createButtons(Composite parent, WidgetFactoryContext context) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.defaultsFor(composite).grab(false, true).align(SWT.FILL, SWT.FILL).applyTo(composite);
        
        Button addButton = new Button(composite, SWT.PUSH);
        addButton.setText(Messages.SandboxPreferencePage_AddButtonLabel);
        addButton.setToolTipText(Messages.SandboxPreferencePage_AddButtonTooltip);
        GridDataFactory.defaultsFor(addButton).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(addButton);
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // warn once when extra load wizards are contributed
                IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.team.filesystem.ide.ui", "extraLoadWizards"); //$NON-NLS-1$ //$NON-NLS-2$
                IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore(); 
                // The information dialog appears only when at least one extension is contributed
                // to that extension point and the hide preference under this key is still false.
                if (ep.getExtensions().length > 0) {
                    if (!store.getBoolean("com.ibm.team.filesystem.ide.ui.hide_sandbox_warning")) { //$NON-NLS-1$
                        MessageDialogWithToggle result = MessageDialogWithToggle.openInformation(
                                getShell(),
                                Messages.SandboxPreferencePage_0,
                                Messages.SandboxPreferencePage_1,
                                Messages.SandboxPreferencePage_2,
                                false,
                                store,
                                "com.ibm.team.filesystem.ide.ui.hide_sandbox_warning"); //$NON-NLS-1$
                        // Writes a plain boolean true under the same key that the check above
                        // reads with getBoolean, so once the toggle is ticked the dialog is no
                        // longer shown.
                        if (result.getToggleState()) {
                            store.setValue("com.ibm.team.filesystem.ide.ui.hide_sandbox_warning", true); //$NON-NLS-1$
                        }
                    }
                }
                // The folder chooser starts at the workspace root's location on disk.
                DirectoryDialog dialog = new DirectoryDialog(getShell());
                dialog.setFilterPath(getWorkspaceRoot().toOSString());
                String path = dialog.open();
                // open returns null when the user cancels, and then nothing is added.
                if (path != null) {
                    ILocation location = new PathLocation(path);
                    addFromLocation(location);
                }
            }
        });
        
        final Button removeButton = new Button(composite, SWT.PUSH);
        removeButton.setText(Messages.SandboxPreferencePage_RemoveButtonLabel);
        removeButton.setToolTipText(Messages.SandboxPreferencePage_RemoveButtonTooltip);
        GridDataFactory.defaultsFor(removeButton).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(removeButton);
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Remove only takes sandboxes out of the working set after confirmation.
                // Deregistration and workspace project deletion wait until performOk.
                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                removeSandboxes(selection.toList());
            }
        });
        
        final Button deleteButton = new Button(composite, SWT.PUSH);
        deleteButton.setText(Messages.SandboxPreferencePage_DeleteButtonLabel);
        deleteButton.setToolTipText(Messages.SandboxPreferencePage_DeleteButtonTooltip);
        GridDataFactory.defaultsFor(deleteButton).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(deleteButton);
        deleteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Unlike Remove, Delete deregisters the sandboxes and erases their folders on disk
                // immediately, inside a progress dialog.
                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                deleteSandboxes(selection.toList());
            }
        });
        
        final Button refreshButton = new Button(composite, SWT.PUSH);
        refreshButton.setText(Messages.SandboxPreferencePage_RefreshButtonLabel);
        refreshButton.setToolTipText(Messages.SandboxPreferencePage_RefreshButtonTooltip);
        GridDataFactory.defaultsFor(refreshButton).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(refreshButton);
        refreshButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                refreshSandboxes(selection.toList());
            }
        });

        final Button repairButton = new Button(composite, SWT.PUSH);
        repairButton.setText(Messages.SandboxPreferencePage_RepairButtonLabel);
        repairButton.setToolTipText(Messages.SandboxPreferencePage_RepairButtonTooltip);
        GridDataFactory.defaultsFor(repairButton).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(repairButton);
        repairButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                // A FileSystemException is wrapped in InvocationTargetException so that run shows
                // it in an error dialog.
                run(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            RebuildCFAJob.repairSandboxes(selection.toList(), repairButton, monitor);
                        } catch (FileSystemException e) {
                            throw new InvocationTargetException(e);
                        }
                    }
                });
            }
        });
        
        final Button generateLoadRulesButton = new Button(composite, SWT.PUSH);
        generateLoadRulesButton.setText(Messages.SandboxPreferencePage_GenerateLoadRulesButtonLabel);
        generateLoadRulesButton.setToolTipText(Messages.SandboxPreferencePage_GenerateLoadRulesButtonTooltip);
        GridDataFactory.defaultsFor(generateLoadRulesButton).grab(true, false).align(SWT.FILL, SWT.FILL).applyTo(generateLoadRulesButton);
        generateLoadRulesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                final IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                final ISandboxExaminerOperation sandboxExaminer = IOperationFactory.instance.getSandboxExaminerOperation(null);
                final boolean[] errorsOccured = new boolean[1]; // work around since no out params for anonymous inner classes
                run(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            // Allots one unit per sandbox for inspection plus 100 for the
                            // examiner's run. With the single sandbox this button allows, the
                            // total is 101 units: 1 for inspect and 100 for run.
                            SubMonitor progress = SubMonitor.convert(monitor, 100 + selection.size());
                            for (Object object : selection.toList()) {
                                ISandbox sandbox = (ISandbox)object;
                                sandboxExaminer.inspect(sandbox, IRepositoryResolver.EXISTING_SHARED, progress.newChild(1));
                            }
                            sandboxExaminer.run(progress.newChild(100));
                        } catch (TeamRepositoryException e) {
                            // The flag is set before rethrowing, so the code after run skips both
                            // result dialogs. The error itself is reported by run.
                            errorsOccured[0] = true;
                            throw new InvocationTargetException(e);
                        }
                    }
                });
                if (!errorsOccured[0]) {
                    // When at least one sandbox yields load rules, the map goes to
                    // GenerateLoadRulesDialog. An empty map shows the no-rules warning instead.
                    Map<ISandbox, Collection<ILoadRule2>> rules = sandboxExaminer.getLoadRules();
                    if (!rules.isEmpty()) {
                        GenerateLoadRulesDialog dialog = new GenerateLoadRulesDialog(generateLoadRulesButton.getShell(), rules);
                        dialog.open();
                    } else {
                        Dialog dialog = getNoLoadRulesFoundWarningDialog(generateLoadRulesButton.getShell());
                        dialog.open();
                    }

                }
                
            }
        });
        
        
        // The button composite gets a default one-column grid, so the buttons stack vertically and
        // fill its width.
        GridLayoutFactory.fillDefaults().applyTo(composite);
        
        // Remove and Delete share isRemoveEnabled, which also excludes the workspace root sandbox.
        // Refresh and Repair need any selection. Generate Load Rules needs exactly one selected
        // sandbox.
        viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                boolean hasSelection = !viewer.getSelection().isEmpty();
                
                removeButton.setEnabled(isRemoveEnabled());
                deleteButton.setEnabled(isRemoveEnabled());
                
                refreshButton.setEnabled(hasSelection);
                repairButton.setEnabled(hasSelection);
                generateLoadRulesButton.setEnabled(viewer.getSelection().size() == 1);
            }
        });
        // Nothing is selected when the table is first built, so every action starts disabled until
        // the listener above runs.
        removeButton.setEnabled(false);
        deleteButton.setEnabled(false);
        refreshButton.setEnabled(false);
        repairButton.setEnabled(false);
        generateLoadRulesButton.setEnabled(false);
    }

    /**
     * Builds a warning dialog with a single OK button for the case where the examiner returns no
     * load rules. Being protected, a subclass can supply a different dialog.
     */
    protected Dialog getNoLoadRulesFoundWarningDialog(Shell shell) {
        return new MessageDialog(
                shell, 
                Messages.SandboxPreferencePage_NoLoadRulesGeneratedWarningDialogTitle, 
                null,
                Messages.SandboxPreferencePage_NoLoadRulesGeneratedWarningDialogDescription,
                MessageDialog.WARNING, new String[]{IDialogConstants.OK_LABEL}, 1);
    }
    
    /**
     * After confirmation, half of the 100 progress units go to deregistering the sandboxes and
     * deleting their workspace projects. Each sandbox root folder is then deleted recursively. An
     * IOException on one root stops the loop, so later roots are left on disk.
     */
    protected void deleteSandboxes(final Collection<ISandbox> list) {
        if (confirmDelete(list)) {
            IRunnableWithProgress runnable = new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor progress = SubMonitor.convert(monitor, Messages.SandboxPreferencePage_SandBoxRemoveTaskname, 100);
                    try {
                        // performRemove either returns true or throws, so the folders are deleted
                        // only when every deregistration succeeded.
                        if (performRemove(list, progress.newChild(50))) {
                            for (ISandbox sandbox : list) {
                                delete(new File(sandbox.getRoot().toOSString()), progress.newChild(50));
                            }
                        }
                    } catch (IOException e) {
                        throw new InvocationTargetException(e);
                    } catch (CoreException e) {
                        throw new InvocationTargetException(e);
                    } catch (FileSystemException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            };
            // The sandboxes leave the working set only when run reports success. After a failure
            // or a cancel the list keeps them.
            if (run(runnable)) {
                sandboxes.removeAll(list);
            }
        }
    }

    /**
     * Runs the task in a ProgressMonitorDialog with fork and cancel both true, so the work runs in
     * a separate thread while the dialog stays responsive. Returns true only if the task finishes
     * normally. A wrapped CoreException is logged and its own status shown. Any other cause is
     * shown as a new status without logging. Cancellation returns false with no message.
     */
    private boolean run(IRunnableWithProgress runnable) {
        try {
            new ProgressMonitorDialog(getShell()).run(true, true, runnable);
            return true;
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof CoreException) {
                CoreException ce = (CoreException) t;
                // any core exception thrown has a status which should be displayed
                StatusUtil.log(this, ce);
                ErrorDialog.openError(getShell(), null, null, ce.getStatus());
            } else {
                ErrorDialog.openError(getShell(), null, null, StatusUtil.newStatus(this, t));
            }
        } catch (InterruptedException e) {
            // cancelled
        }
        return false;
    }

    
    /**
     * Tries a plain delete first, which works for files and empty folders. Only when that fails
     * and the file still exists does it look inside. A missing file is therefore treated as done.
     * Example: folder a holding file b fails at first, b is deleted recursively, and the second
     * delete of a succeeds.
     */
    private void delete(File file, IProgressMonitor progress) throws IOException, CoreException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);
        if (!file.delete() && file.exists()) {
            // descend into real directories only, not symbolic links
            IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(file.getAbsolutePath()));
            // Folder attributes are read through the EFS local file system because java.io.File
            // alone does not report whether the path is a symbolic link.
            IFileInfo fileInfo = fileStore.fetchInfo(EFS.NONE, monitor.newChild(1));
            if (!fileInfo.getAttribute(EFS.ATTRIBUTE_SYMLINK) && fileInfo.isDirectory()) {
                File[] children = file.listFiles();
                monitor.subTask(NLS.bind(Messages.SandboxPreferencePage_FileDeleteSubtask, file.getAbsolutePath()));
                // listFiles returns null if the folder cannot be read. The loop is then skipped,
                // and the final delete decides whether an IOException is thrown.
                if (children != null) {
                    for (File child : children) {
                        delete(child, monitor);
                    }
                }
            }
            // A second failure means something inside could not be removed. The IOException names
            // this path, and the exception propagates up through every enclosing call.
            if (!file.delete()) {
                throw new IOException(NLS.bind(Messages.SandboxPreferencePage_CouldNotDelete, file.getAbsolutePath()));
            }
        }
    }

    /**
     * Each sandbox gets 100 units, of which 90 are passed to its own sub-monitor. Any workspace
     * projects in the sandbox are removed from the workspace before it is deregistered.
     */
    private boolean performRemove(Collection<ISandbox> list, IProgressMonitor monitor) throws FileSystemException, CoreException {
        SubMonitor progress = SubMonitor.convert(monitor, 100 * list.size());
        Map<ISandbox, Set<IProject>> projects = getResources(list);
        for (ISandbox sandbox : list) {
            SubMonitor pp = progress.newChild(90);
            Set<IProject> sandboxProjects = projects.get(sandbox);
            // get returns null for a sandbox that has no shared workspace projects, because
            // getResources only creates entries for sandboxes that have at least one.
            if (sandboxProjects != null && !sandboxProjects.isEmpty()) {
                // Example: three projects give 5 units, 1 to acquire the rule, 3 for the three
                // deletions and 1 for deregistration.
                pp.setWorkRemaining(sandboxProjects.size() + 2);
                // Combining the project rules locks all of this sandbox's projects at once, so
                // other jobs cannot modify them while they are being deleted.
                ISchedulingRule rule = MultiRule.combine(sandboxProjects.toArray(new ISchedulingRule[sandboxProjects.size()]));
                try {
                    // beginRule is inside the try so that endRule runs even if beginRule fails,
                    // keeping the two calls paired as the job manager requires.
                    Job.getJobManager().beginRule(rule, pp.newChild(1));
                    for (IProject project : sandboxProjects) {
                        // The first false keeps the project contents on disk, so only the
                        // workspace entry is removed. The second false means the delete is not
                        // forced.
                        project.delete(false, false, pp.newChild(1));
                    }
                } finally {
                    Job.getJobManager().endRule(rule);
                }
            } else {
                // With no projects, the only remaining work is the single unit for deregistration.
                pp.setWorkRemaining(1);
            }
            performRemove(sandbox, pp.newChild(1));
        }
        return true;
    }
    
    /**
     * Deregisters one sandbox with the sharing manager, reporting on the given monitor.
     */
    private void performRemove(ISandbox sandbox, SubMonitor progress) throws FileSystemException {
        FileSystemCore.getSharingManager().deregister(sandbox, progress);
    }

    /**
     * Registers each new sandbox, with one progress unit per sandbox.
     */
    private void performAdd(Collection<ISandbox> toAdd, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, toAdd.size());
        for (ISandbox sandbox : toAdd) {
            FileSystemCore.getSharingManager().register(sandbox, true, progress.newChild(1));
        }
        progress.done();
    }
    
    /**
     * The parameter shadows the field, so inside this method sandboxes means the selected
     * sandboxes, not the working set.
     */
    protected void refreshSandboxes(final Collection<ISandbox> sandboxes) {
        // The full traversal that recomputes known changes is used when the preference is unset or
        // true. Only an explicit false chooses the optimized traversal.
        final boolean refreshFlag = UiPlugin.getDefault().getPreferenceStore().isDefault("prefs_skip_eclipse_resources_whenrefreshing") //$NON-NLS-1$
            || UiPlugin.getDefault().getPreferenceStore().getBoolean("prefs_skip_eclipse_resources_whenrefreshing"); //$NON-NLS-1$
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    ISharingManager sharingManager = FileSystemCore.getSharingManager();
                    // With an empty collection, no refresh request is made, though the progress
                    // dialog still opens.
                    if (!sandboxes.isEmpty()) {
                        sharingManager.getLocalChangeManager().refreshChanges((ISandbox[])sandboxes.toArray(new ISandbox[sandboxes.size()]), 
                            refreshFlag ? ILocalChangeManager.RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN : ILocalChangeManager.RefreshType.OPTIMIZED_TRAVERSAL, monitor);
                    }
                } catch (FileSystemException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        run(runnable);
    }

    /**
     * Builds the prompt text first: the root path for one sandbox, or a count for several. If any
     * selected sandbox holds shared workspace projects, each project is listed as a warning in a
     * StatusDialog and only OK continues. Otherwise a plain yes or no question decides.
     */
    private boolean confirmDelete(Collection<ISandbox> list) {
        String message;
        if (list.size() == 1) {
            ISandbox sandbox = list.iterator().next();
            message = NLS.bind(Messages.SandboxPreferencePage_ConfirmDeleteOneSandbox, sandbox.getRoot().toOSString());
        } else {
            message = NLS.bind(Messages.SandboxPreferencePage_ConfirmDeleteManySandboxes, list.size());
        }
        Map<ISandbox, Set<IProject>> projects = getResources(list);
        // getResources holds only sandboxes with at least one project, and updateStatus adds one
        // status per project, so a non-empty map always yields a non-empty status list.
        if (projects.size() > 0) {
            List<IStatus> statusList = new ArrayList<IStatus>();
            for (Map.Entry<ISandbox, Set<IProject>> entry : projects.entrySet()) {
                updateStatus(entry.getKey(), entry.getValue(), statusList, Messages.SandboxPreferencePage_DeleteSingleProject);
            }
            if (statusList.size() > 0) {
                MultiStatus multiStatus = new MultiStatus("com.ibm.team.filesystem.ide.ui", IStatus.OK, //$NON-NLS-1$
                        statusList.toArray(new IStatus[statusList.size()]),
                        Messages.SandboxPreferencePage_ConfirmDeleteMultiStatus, null);
                StatusDialog dialog = new StatusDialog(getShell(), Messages.SandboxPreferencePage_ConfirmDeleteTitle, message, null, multiStatus, 7);
                if (dialog.open() == IDialogConstants.OK_ID) {
                    return true;
                }
                return false;
            }
        }
        return MessageDialog.openQuestion(getShell(), Messages.SandboxPreferencePage_ConfirmDeleteTitle, message);
    }

    /**
     * Changes only the working set. Cancelling the page discards this, because the next
     * createContents rebuilds the set from the registered sandboxes.
     */
    void removeSandboxes(Collection<ISandbox> collection) {
        if (confirmRemove(collection)) {
            sandboxes.removeAll(collection);
        }
    }
    
    /**
     * Given a set of sandboxes being removed, ask the user if they are sure.
     * @param collection
     * @return true if the operation should continue, false otherwise
     */
    private boolean confirmRemove(Collection<ISandbox> collection) {
        // When none of the selected sandboxes holds a shared workspace project, removal goes ahead
        // without any question.
        Map<ISandbox, Set<IProject>> projects = getResources(collection);
        if (projects.size() > 0) {
            List<IStatus> statusList = new ArrayList<IStatus>();
            for (Map.Entry<ISandbox, Set<IProject>> entry : projects.entrySet()) {
                updateStatus(entry.getKey(), entry.getValue(), statusList, Messages.SandboxPreferencePage_RemoveSingleProject);
            }
            // A single affected project gets a plain question built from its warning text. Several
            // projects, for example two sandboxes with one project each, are listed in a
            // StatusDialog whose message carries the count of 2.
            if (statusList.size() == 1) {
                return MessageDialog.openQuestion(getShell(), Messages.SandboxPreferencePage_ConfirmRemoveTitle,
                        NLS.bind(Messages.SandboxPreferencePage_AreYouSure, statusList.get(0).getMessage()));
            } else {
                MultiStatus multiStatus = new MultiStatus("com.ibm.team.filesystem.ide.ui", IStatus.OK, //$NON-NLS-1$
                        statusList.toArray(new IStatus[statusList.size()]),
                        NLS.bind(Messages.SandboxPreferencePage_RemoveMultiStatusMessage, statusList.size()), null);
                StatusDialog dialog = new StatusDialog(getShell(), Messages.SandboxPreferencePage_ConfirmRemoveTitle, null, null, multiStatus, 7);
                if (dialog.open() == IDialogConstants.OK_ID) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }


    /**
     * Scans every workspace project once. A project is kept only if it is shared and mapped to the
     * provider with this id, and its adapted sandbox is among those given. Kept projects are
     * grouped by sandbox. Sandboxes without such projects get no key, which the callers rely on.
     * Matching depends on ISandbox equality in contains and as map keys.
     */
    private Map<ISandbox, Set<IProject>> getResources(Collection<ISandbox> sandboxes) {
        Map<ISandbox, Set<IProject>> result = new HashMap<ISandbox, Set<IProject>>();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            if (RepositoryProvider.isShared(project) && RepositoryProvider.getProvider(project, "com.ibm.team.filesystem.rcp.core.provider") != null) { //$NON-NLS-1$
                ISandbox sandbox = getSandbox(project);
                if (sandbox != null && sandboxes.contains(sandbox)) {
                    Set<IProject> resources = result.get(sandbox);
                    if (resources == null) {
                        resources = new HashSet<IProject>();
                        result.put(sandbox, resources);
                    }
                    resources.add(project);
                }
            }
        }
        return result;
    }

    private ISandbox getSandbox(IProject project) {
        // Projects that do not adapt to IShareable give null, and getResources then skips them.
        Object adapted = project.getAdapter(IShareable.class);
        if (adapted instanceof IShareable) {
            IShareable shareable = (IShareable) adapted;
            return shareable.getSandbox();
        }
        return null;
    }

    /**
     * Appends one warning status per project. The given message template is bound to the project
     * name and the sandbox root path.
     */
    private void updateStatus(ISandbox sandbox, Set<IProject> projects, List<IStatus> statusList, String projectSandboxMessage) {
        for (IProject project : projects) {
            statusList.add(StatusUtil.newStatus(this, IStatus.WARNING, NLS.bind(projectSandboxMessage, project.getName(), sandbox.getRoot().toOSString())));
        }
    }

    /**
     * Try to add a sandbox from a location. If the location is a sandbox,
     * then add it, otherwise, pop up a  message.
     * @param location
     */
    private void addFromLocation(ILocation location) {
        // The returned sandbox is used without a null check. isExistingSandbox decides whether the
        // chosen folder is accepted or the not-a-sandbox warning is shown.
        ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(location, false);
        if (sandbox.isExistingSandbox()) {
            sandboxes.add(sandbox);
        } else {
            MessageDialogFactory.showMessage(getShell(), MessageDialog.WARNING, 
                    Messages.SandboxPreferencePage_NotASandboxTitle, 
                    NLS.bind(Messages.SandboxPreferencePage_NotASandboxMessage, location.toOSString()));
        }
    }
    
    /**
     * Return whether the remove button should be enabled for the given
     * selection
     * @return true if the selection is not empty and does not contain the workspace root sandbox
     */
    private boolean isRemoveEnabled() {
        // Returns false for an empty selection and false as soon as any selected root equals the
        // workspace root location. This keeps the sandbox that contains the Eclipse workspace from
        // being removed or deleted. Example: a selection of the workspace sandbox plus another
        // gives false.
        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
        if (selection.isEmpty()) return false;
        ILocation workspaceRoot = getWorkspaceRoot();
        for (Iterator iter = selection.iterator(); iter.hasNext();) {
            ISandbox sandbox = (ISandbox) iter.next();
            if (sandbox.getRoot().equals(workspaceRoot)) {
                return false;
            }
        }
        return true;
    }

    private void createSandboxView(Composite composite, WidgetFactoryContext context) {
        // MULTI selection lets Remove, Delete, Refresh and Repair act on several sandboxes at
        // once.
        final Table table = new Table(composite, SWT.V_SCROLL | SWT.H_SCROLL | 
                SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.LEFT);
        viewer = new SimpleTableViewer<ISandbox>(table);
        
        GridDataFactory.defaultsFor(table).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(table);
        
        new LabelColumn(viewer, Messages.SandboxPreferencePage_SandboxColumnLabel, SWT.DEFAULT, new BaseLabelProvider() {
            StandardLabelProvider locationProvider = new StandardLabelProvider(new BaseLabelProvider() {
                @Override
                public void updateLabel(ViewerLabel label, Object element) {
                    if (element instanceof ISandbox) {
                        ISandbox sandbox = (ISandbox) element;
                        label.setText(sandbox.getRoot().toOSString());
                        label.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER));
                    }
                }
            }, new ElementRemovedNotifierImpl()); 

            @Override
            public void updateLabel(ViewerLabel label, Object element) {
                // Only ISandbox elements get a label. The label comes from the delegate provider
                // for the sandbox root. A root equal to the workspace root has its text wrapped in
                // the workspace indication message.
                if (element instanceof ISandbox) {
                    ISandbox sandbox = (ISandbox) element;
                    locationProvider.updateLabel(label, sandbox.getRoot());
                    if (sandbox.getRoot().equals(getWorkspaceRoot())) {
                        label.setText(NLS.bind(Messages.SandboxPreferencePage_EclipseWorkspaceIndication, label.getText()));
                    }
                }
            }});
        
        // The viewer is given the set itself, and the page never refreshes the viewer after adding
        // to or removing from the set.
        viewer.setInput(sandboxes);
    }

    /**
     * Add the currently registered sandboxes to the list
     */
    private void populateView() {
        // Seeds the working set with what is registered now. This is the same baseline that
        // performOk later compares against.
        Collection<ISandbox> cfas = FileSystemCore.getSharingManager().getRegisteredSandboxes();
        sandboxes.addAll(cfas);
    }
    
    /**
     * Returns a new location on every call, so callers compare it with equals rather than by
     * identity.
     */
    private ILocation getWorkspaceRoot() {
        return new PathLocation(ResourcesPlugin.getWorkspace().getRoot().getLocation());
    }

    @Override
    public boolean performOk() {
        // work out which sandboxes to deregister and which to register
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        // Example: registered {A, B} and list {B, C} give toRemove {A} and toAdd {C}.
        Collection<ISandbox> existing = sharingManager.getRegisteredSandboxes();
        final Collection<ISandbox> toRemove = new HashSet<ISandbox>();
        final Collection<ISandbox> toAdd = new HashSet<ISandbox>();
        for (ISandbox sandbox : existing) {
            if (!sandboxes.contains(sandbox)) {
                toRemove.add(sandbox);
            }
        }
        for (ISandbox sandbox : sandboxes) {
            if (!existing.contains(sandbox)) {
                toAdd.add(sandbox);
            }
        }
        // When nothing changed, the page closes at once without opening a progress dialog.
        if (toAdd.isEmpty() && toRemove.isEmpty()) {
            return true;
        }
        final boolean[] result = new boolean[1];
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // Progress covers one unit per removal and per addition plus 100. Removal here
                    // also deletes the removed sandboxes' workspace projects, keeping their
                    // contents on disk.
                    SubMonitor progress = SubMonitor.convert(monitor, toRemove.size() + toAdd.size() + 100);
                    // remove before adding
                    performRemove(toRemove, progress.newChild(toRemove.size()));
                    performAdd(toAdd, progress.newChild(toAdd.size()));
                    result[0] = true;
                    progress.done();
                } catch (FileSystemException e) {
                    throw new InvocationTargetException(e);
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        // result stays false after a failure or a cancel, and returning false keeps the preference
        // dialog open. Changes are not rolled back, so removals that finished before a failed
        // addition stay in effect.
        run(runnable);
        return result[0];
    }

}
