/*
 * Lets the user pick a system definition in a selection dialog narrowed by the caller's viewer
 * filter, then reloads the chosen definition in full from the repository before returning it. If
 * that reload fails, the error is logged and the definition exactly as the dialog returned it is
 * handed back; a dialog closed without OK yields null.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.library.internal;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs.ResourceDefinitionSelectionDialog;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Wrapper for Library search to show filtered dialog and fetch the complete selected definition
 * 
 */
public class LibraryRetargetDialogWrapper implements IRetargetDialogWrapper {

    public ISystemDefinition getRetargetObject(Shell shell, ITeamRepository repository, ViewerFilter filter)
        throws TeamRepositoryException {
        ResourceDefinitionSelectionDialog dialog = new ResourceDefinitionSelectionDialog(shell, repository, null,
            filter);

        if (dialog.open() == Window.OK) {
            ISystemDefinition newTarget = dialog.getSelectedSystemDefinition();
            // Starts as the dialog's selection so that a failed fetch below still leaves a usable
            // result.
            ISystemDefinition completeTarget = newTarget;
            try {
                ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
                // The no-op progress monitor means this fetch shows no progress to the user.
                completeTarget = client.fetchSystemDefinitionComplete(newTarget, false, new NullProgressMonitor());
            } catch (TeamRepositoryException exception) {
                // Logged rather than rethrown, so a fetch failure falls back to the partial
                // definition instead of aborting the retarget.
                Activator.log(exception);
            }
            return completeTarget;
        }
        // Cancel or any other non-OK close means there is no new target.
        return null;
    }

}
