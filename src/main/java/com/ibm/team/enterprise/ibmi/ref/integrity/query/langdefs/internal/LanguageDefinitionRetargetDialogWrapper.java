/*
 * Lets the user choose an IBM i language definition as a retarget object and returns it fully
 * loaded. A selection dialog limited to the IBM i language definition item type and the caller's
 * filter opens. When the user confirms, the chosen definition is fetched complete through the
 * repository's system definition model client. Cancelling returns null.
 */
package com.ibm.team.enterprise.ibmi.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class LanguageDefinitionRetargetDialogWrapper implements IRetargetDialogWrapper {

	public ISystemDefinition getRetargetObject(Shell shell, ITeamRepository repository, ViewerFilter filter) {

		LanguageDefinitionSelectionDialog dialog	= new LanguageDefinitionSelectionDialog(shell, repository, null, filter, IIBMiLanguageDefinition.ITEM_TYPE);

		if (dialog.open() == Window.OK) {
			ISystemDefinition newTarget = dialog.getSelectedSystemDefinition();
			// Defaults to the bare selection, so a failed fetch still returns the chosen
			// definition instead of null.
			ISystemDefinition completeTarget = newTarget;
			try {	
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);			
				completeTarget = client.fetchSystemDefinitionComplete(newTarget, false, new NullProgressMonitor());
			} catch (TeamRepositoryException exception) {				
				// The error is only logged and not passed on, so the caller cannot tell whether
				// the result is complete.
				Activator.log(exception);
			}

			return completeTarget;
		}

		// Reached when the dialog closes with any result other than OK.
		return null;
	}
}
