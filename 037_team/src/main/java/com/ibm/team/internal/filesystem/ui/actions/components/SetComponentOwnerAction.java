/*
 * Changes the owner and read scope of one or more selected components. The run entry point adapts
 * the selection and delegates to the public static changeOwner, which can also be called with
 * previewOnly set so that it only picks an owner. changeOwner requires all components to share one
 * repository. It shows a picker for the new owner and visibility and, unless previewing, enqueues
 * an operation that applies that choice to each component and then refreshes them. It returns the
 * chosen owner, or null when the list is empty, the repositories differ or the dialog is not
 * confirmed.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentOwnerPicker;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class SetComponentOwnerAction extends AbstractActionDelegate {

    /**
     * {@inheritDoc}
     */
    @Override
    public void run(Shell shell, IWorkbenchPage page,
            IStructuredSelection selection) {
        List<ComponentWrapper> components = AdapterUtil.adaptList(selection.toList(), ComponentWrapper.class);
        changeOwner(shell, components,false, getOperationRunner());
    }
    
    public static IAuditableHandle changeOwner(Shell shell, List<ComponentWrapper> wrappers,boolean previewOnly, IOperationRunner runner) {
        final List<IComponent> components = new ArrayList<IComponent>();
        ITeamRepository componentRepo = null;
        // Collects every component while checking repositories. The first wrapper fixes
        // componentRepo, and any later wrapper from a different repository resets it to null and
        // ends the loop. For example, wrappers from A, A and B end with null.
        for (ComponentWrapper wrapper : wrappers) {
            components.add(wrapper.getComponent());
            if  (componentRepo==null)
                componentRepo = wrapper.getRepository();
            else if (!wrapper.getRepository().equals(componentRepo)){
                componentRepo = null;
                break;
            }
        }
        final ITeamRepository repo = componentRepo;

        // Null here means either an empty list or mixed repositories. In both cases the method
        // only shows an information dialog and returns null, without opening the picker.
        if (repo == null) {
            MessageDialog.openInformation(shell, Messages.SetComponentOwnerAction_2, Messages.SetComponentOwnerAction_3);
            return null;
        }
        String pickerDescription = null;
        // A single component is named in the picker text, while several components get the generic
        // plural text.
        if (components.size()==1)
        	pickerDescription = NLS.bind(Messages.SetComponentOwnerAction_OwnerDialogMessageSingle, components.get(0).getName());
        else
        	pickerDescription = Messages.SetComponentOwnerAction_OwnerDialogMessagePlural;
        // Dialog to pick the new owner and visibility
        final ComponentOwnerPicker ownerPicker = new ComponentOwnerPicker(shell, repo, pickerDescription);        
        if (ownerPicker.open() == Dialog.OK) {

            final IAuditableHandle newOwner = ownerPicker.getOwner();
            final IReadScope readScope = ownerPicker.getReadScope();
            
            // With previewOnly, the owner is returned to the caller but nothing is changed. A null
            // owner from the picker also skips the operation and is returned as null.
            if (newOwner != null && ! previewOnly) {
            runner.enqueue(Messages.SetComponentOwnerAction_1, new RepositoryOperation() {
                @Override
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(repo);
                    for (IComponent component : components)
                    {
                        // Each component is updated in its own call, using the same owner and read
                        // scope.
                        mgr.setComponentOwnerAndVisibility(component, newOwner, readScope, progress.newChild(50));
                    }
                    // A single refresh covers the whole list and runs only after all owner changes
                    // are done.
                    repo.itemManager().refreshSharedItems(Collections.unmodifiableList(components), progress.newChild(50));
                }
            });
            }
            return newOwner;
        }
        
        return null;
    }
}
