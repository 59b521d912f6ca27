/*
 * Lets the user pick a version definition as the new target of a reference and returns a fully
 * fetched copy of it. The selection dialog is opened with the caller's ViewerFilter. On OK, the
 * chosen definition is fetched in full through the repository's system definition model client.
 * Closing the dialog any other way yields null.
 */
package com.ibm.team.enterprise.smpe.ui.references;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.smpe.ui.dialogs.VersionDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class VersionDefinitionRetargetDialogWrapper implements IRetargetDialogWrapper
{
	public ISystemDefinition getRetargetObject(Shell shell, ITeamRepository repository,
		ViewerFilter filter) throws TeamRepositoryException
	{
		// The dialog gets the version definition item type along with the caller's filter, and
		// null as its third argument.
		VersionDefinitionSelectionDialog dialog = new VersionDefinitionSelectionDialog(shell,
			repository, null, filter, IVersionDefinition.ITEM_TYPE);

		// Every result other than OK skips the fetch and reaches the final return null, which
		// tells the caller nothing was picked.
		if (dialog.open() == Window.OK)
		{
			ISystemDefinition newTarget = dialog.getSelectedSystemDefinition();

			// fetch the complete system definition; fall back to the selection on failure
			ISystemDefinition completeTarget = newTarget;
			try
			{
				ISystemDefinitionModelClient client = ClientFactory
						.getSystemDefinitionModelClient(repository);
				// No progress is reported through the NullProgressMonitor. A failed fetch is
				// logged and swallowed rather than propagated, despite the throws clause.
				completeTarget = client.fetchSystemDefinitionComplete(newTarget, false, new NullProgressMonitor());
			}
			catch (TeamRepositoryException exception)
			{
				Activator.log(exception);
			}

			// The caller receives the complete definition, or the dialog's own selection when
			// fetching failed.
			return completeTarget;
		}

		return null;
	}
}
