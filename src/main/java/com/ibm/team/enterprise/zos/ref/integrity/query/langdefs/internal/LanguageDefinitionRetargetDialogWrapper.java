/*
 * Lets the user pick a z/OS language definition as a new retarget and returns that definition as
 * re-read from the repository. getRetargetObject opens a LanguageDefinitionSelectionDialog limited
 * to the language definition item type and the caller's filter. It then asks the repository's
 * system definition client for the complete form of the chosen item.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.langdefs.internal;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.LanguageDefinitionSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

public class LanguageDefinitionRetargetDialogWrapper implements IRetargetDialogWrapper {

	@Override
	public ISystemDefinition getRetargetObject(Shell shell, ITeamRepository repository, ViewerFilter filter) {
		LanguageDefinitionSelectionDialog dialog = new LanguageDefinitionSelectionDialog(shell, repository, null, filter, IZosLanguageDefinition.ITEM_TYPE);
		// Cancel or any other non-OK result skips the repository lookup and yields null, so
		// callers must treat null as no retarget.
		if(dialog.open() == Dialog.OK) {
			ISystemDefinition newTarget = dialog.getSelectedSystemDefinition();
			// Starts out as the dialog's selection, so if the fetch below fails the user's pick is
			// still returned rather than null.
			ISystemDefinition completeTarget =  newTarget;
			try {
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
				completeTarget = client.fetchSystemDefinitionComplete(newTarget, false, new NullProgressMonitor());
			} catch (TeamRepositoryException exception) {
				// The failure is only logged and never reaches the caller.
				Activator.log(exception);
			}
			return completeTarget;
		}
		return null;
	}
}
