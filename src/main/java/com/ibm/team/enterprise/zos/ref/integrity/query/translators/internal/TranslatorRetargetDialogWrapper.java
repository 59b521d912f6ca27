/*
 * Lets the user pick a z/OS translator as a new retarget and returns it as re-read from the
 * repository. A TranslatorSelectionDialog limited to the translator item type and the caller's
 * filter supplies the choice. The repository's system definition client then fetches the complete
 * form of that choice.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.translators.internal;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.TranslatorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

public class TranslatorRetargetDialogWrapper implements IRetargetDialogWrapper {

	@Override
	public ISystemDefinition getRetargetObject(Shell shell, ITeamRepository repository, ViewerFilter filter) throws TeamRepositoryException {
		// This dialog takes the item type before the filter, the reverse of the language
		// definition dialog's argument order.
		TranslatorSelectionDialog dialog = new TranslatorSelectionDialog(shell, repository, null, IZosTranslator.ITEM_TYPE, filter);
		// Cancel or any other non-OK result returns null without touching the repository.
		if(dialog.open() == Dialog.OK) {
			ISystemDefinition newTarget = dialog.getSelectedSystemDefinition();
			// Falls back to the raw selection because a failed fetch is only logged, so the user's
			// pick is returned unchanged instead of raising the error.
			ISystemDefinition completeTarget =  newTarget;
			try {
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
				completeTarget = client.fetchSystemDefinitionComplete(newTarget, false, new NullProgressMonitor());
			} catch (TeamRepositoryException exception) {
				Activator.log(exception);
			}
			return completeTarget;
		}
		return null;
	}
}
