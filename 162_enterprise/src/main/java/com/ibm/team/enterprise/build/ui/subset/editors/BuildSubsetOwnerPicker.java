package com.ibm.team.enterprise.build.ui.subset.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.dto.IReadScope;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * A dialog used to select the owner of a module
 * 
 */
@SuppressWarnings({"restriction"})
public class BuildSubsetOwnerPicker extends ElementTreeSelectionDialog {
    
    /** the repo handle */
    private final ITeamRepository fRepo; 
    /** the build definition handle */
    private final IBuildDefinition fBuildDef; 
    /** a description label to use */
    private final String fDescription;
    /** a flag to indicate the state of the 'use project area' button */
    private boolean fUseProcessAreaAsOwner;
    /** the existing owner, if any */
    private Object fExistingOwner;
    /** the existing visibility, if any */
    private Visibility fExistingVisibility;

    /**
     * Constructor
     *  
     * @param shell the active shell
     * @param repo the repo handle
     * @param buildDef the build definition the build definition to use for the label values 
     * @param description a description for the dialog or <b>null</b> if none should be used
     * @param existingOwner a value representing the existing owner (or <b>null</b> if not owned)
     * @param vis the current visibility value
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BuildSubsetOwnerPicker (final Shell shell, final ITeamRepository repo, final IBuildDefinition buildDef,
                                   final String description, final Object existingOwner, final Visibility vis) {
        // The tree is filled by an OwnerTreeContentProvider built from the same build definition
        // and existing owner passed to this constructor.
        super(shell, new StandardLabelProvider(new ElementRemovedNotifierImpl()), 
                new OwnerTreeContentProvider(buildDef, existingOwner));

        // Adds SWT.RESIZE to the inherited shell style so the dialog can be resized.
        setShellStyle (getShellStyle() | SWT.RESIZE);
        this.fRepo = repo;
        this.fBuildDef = buildDef;
        this.fDescription = description;
        this.fExistingOwner = existingOwner;
        this.fExistingVisibility = vis;
        // The repository is the root input of the tree.
        setInput(fRepo);
        setMessage(Messages.BuildSubsetOwnerPicker_MESSAGE2);
        // Only one owner may be picked. This is set again when the dialog area is created.
        setAllowMultiple(false);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.BuildSubsetOwnerPicker_TITLE);
    }
    
    @Override
    protected Control createDialogArea(final Composite parent) {
        
        Composite composite = (Composite) super.createDialogArea(parent);
        final Button useOwnedProcessArea = new Button(composite, SWT.CHECK);
        useOwnedProcessArea.setText(Messages.BuildSubsetOwnerPicker_BUTTON_DEFAULT);
        useOwnedProcessArea.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, true, 1, 1));
        useOwnedProcessArea.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(final Event event) {
                // A checked box means the process area is the owner, so the tree is disabled and
                // the OK state is validated again. Unchecking the box enables tree selection
                // again.
                fUseProcessAreaAsOwner = useOwnedProcessArea.getSelection();
                getTreeViewer().getControl().setEnabled(!fUseProcessAreaAsOwner);
                updateOKStatus();
            }
        });

        // With no existing owner the box starts checked and the tree disabled. Otherwise the
        // current owner is preselected.
        if(fExistingOwner == null) {
            useOwnedProcessArea.setSelection(true);
            getTreeViewer().getControl().setEnabled(false);
        } else {
            getTreeViewer().setSelection(new StructuredSelection(fExistingOwner));
        }
        
        setEmptyListMessage(NLS.bind(Messages.BuildSubsetOwnerPicker_ERROR_NO_PROJECTAREA,
                RepositoryUtils.getLabel(fRepo)));
        setAllowMultiple(false);
        // The OK button is disabled only for an ERROR status. WARNING and INFO show their message
        // but still allow OK.
        setValidator(new ISelectionStatusValidator() {
            @Override
            public IStatus validate(Object[] selection) {
                // Using the process area needs no tree selection. It only warns when the current
                // visibility is private.
                if(fUseProcessAreaAsOwner) {
                    if(fExistingVisibility == Visibility.PRIVATE_LITERAL)
                    {
                        return new Status(IStatus.WARNING, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
                                Messages.BuildSubsetOwnerPicker_ERROR_INVALID_VISIBILITY);
                    }
                } else {
                    // With nothing selected, OK stays disabled.
                    if(selection.length < 1) {
                        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if(selection.length > 1) {
                        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
                                Messages.BuildSubsetOwnerPicker_ERROR_MULTIPLE_OWNER);
                    }
                    // Only a contributor may be chosen from the tree. Any other selected node
                    // gives an error.
                    if(selection.length == 1 && !(selection[0] instanceof IContributorHandle)) {
                        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
                                Messages.BuildSubsetOwnerPicker_ERROR_NONUSER_SELECTED);
                    }
                    // Choosing the owner again, matched by UUID value, only shows an info message,
                    // so OK stays enabled.
                    if(selection.length == 1 && (selection[0] instanceof IContributorHandle) && 
                            ((IContributorHandle)selection[0]).getItemId().getUuidValue().equals(fExistingOwner)) {
                        return new Status(IStatus.INFO, "com.ibm.team.enterprise.build.ui", //$NON-NLS-1$
                                Messages.BuildSubsetOwnerPicker_ERROR_SAMEUSER_SELECTED);
                    }
                    
                }

                return new Status(IStatus.OK, "com.ibm.team.enterprise.build.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        });
        
        // A non-null description replaces the default message. It also overrides the message set
        // in the constructor.
        setTitle(Messages.BuildSubsetOwnerPicker_TITLE2);
        if(fDescription != null) {
            setMessage(fDescription);
        } else {
            setMessage(Messages.BuildSubsetOwnerPicker_MESSAGE);
        }

        setHelpAvailable(false);
        return composite;
    }
    
    /**
     * @return true if the 'use project area' as owner event button is selected
     */
    public boolean useProcessAreaAsOwner() {
        return fUseProcessAreaAsOwner;
    }
    
    /**
     * Fetches the owner, handling the 'use project area' event if necessary
     * 
     * @return the owner of the shared module or <b>null</b> if the process area
     *          was selected
     */
    public IAuditable getOwner() {
        // Process area ownership is reported as null, the same as having no usable selection.
        if(useProcessAreaAsOwner()) {
            return null;
        } else {
            Object o = getFirstResult();
            // A selection that is not an IAuditable gives null.
            if(null != o && o instanceof IAuditable) {
                return (IAuditable) o;
            }
        }
        return null;
    }
    
    /**
     * Returns a read scope for the selected owner
     * 
     * @return a read scope for the selected owner
     */
    public IReadScope getReadScope() {
        IReadScope scope = null;
        
        // When the process area is the owner, getOwner returns null and no scope is created.
        IAuditable newOwner = getOwner();
        if (newOwner != null) {
            if (newOwner instanceof ITeamAreaHandle) {
                if (fUseProcessAreaAsOwner) {
                    scope = IReadScope.FACTORY.createTeamAreaPrivateScope();
                } else {
                    scope = IReadScope.FACTORY.createProcessAreaScope();
                }
            }
            // A project area owner always gets a process area scope, and a contributor owner gets
            // a private scope.
            if (newOwner instanceof IProjectAreaHandle) {
                scope = IReadScope.FACTORY.createProcessAreaScope();
            }
            if (newOwner instanceof IContributorHandle) {
                scope = IReadScope.FACTORY.createPrivateScope();
            }
        }

        // Null when there is no owner or when its type matches none of the checks above.
        return scope;
    }

}
