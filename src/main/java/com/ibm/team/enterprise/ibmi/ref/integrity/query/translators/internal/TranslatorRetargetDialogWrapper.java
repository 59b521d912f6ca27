/*
 * Shows a translator selection dialog and, on confirmation, returns the chosen IBM i translator
 * definition as the new retarget object. The definition is re-fetched in full from the repository
 * through the system definition model client. A failed fetch is logged and the partial selection
 * is returned instead, so a confirmed choice is never lost.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.TranslatorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class TranslatorRetargetDialogWrapper implements IRetargetDialogWrapper {

    /**
     * This method pops a dialog up asking for the new target system definition
     * Returns null if canceled
     */
    public ISystemDefinition getRetargetObject(Shell parent, ITeamRepository repo, ViewerFilter filter)
            throws TeamRepositoryException {

    	// The dialog lists only IBM i translator items, further narrowed by the caller's viewer
    	// filter.
    	TranslatorSelectionDialog dlg =
    			new TranslatorSelectionDialog(parent, repo, null, IIBMiTranslator.ITEM_TYPE, filter);
        if (dlg.open() == Window.OK) {
        	ISystemDefinition newTarget = dlg.getSelectedSystemDefinition();
        	// Fetch the complete system definition; fall back to the selection if that fails
        	ISystemDefinition completeTarget = newTarget;
        	try {
        		ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repo);
        		// A NullProgressMonitor means this fetch reports no progress and cannot be
        		// cancelled from the UI.
        		completeTarget = client.fetchSystemDefinitionComplete(newTarget, false, new NullProgressMonitor());
        	} catch (TeamRepositoryException e) {
        		// Only repository errors are caught here, so a failure to get the client or fetch
        		// still yields the selection.
        		Activator.log(e);
        	}
        	
            return completeTarget;
        }
        return null;
	}

}
