/*
 * Shows a data set definition selection dialog, limited by the caller's viewer filter, and returns
 * the definition chosen as the new target for references. After the user confirms, the selected
 * definition is fetched in full from the repository's system definition client. If that fetch
 * fails, the error is logged and the definition as returned by the dialog is used instead.
 * Cancelling the dialog yields null.
 */
package com.ibm.team.enterprise.zos.ref.integrity.query.dsd.internal;

import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.ref.integrity.internal.search.IRetargetDialogWrapper;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors.DataSetDefinitionSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Launches a data set definition dialog element for use on the specific query
 * result for updating of references.
 * 
 *
 */
public class DataSetDefintionRetargetDialogWrapper implements IRetargetDialogWrapper {

  @Override
  public ISystemDefinition getRetargetObject(
      Shell shell,
      ITeamRepository repository, ViewerFilter filter) throws TeamRepositoryException {

    DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(
        shell, repository, null, filter, null);
    ISystemDefinition systemDefinition;
    // Any result other than OK, such as closing or cancelling, is treated as no selection.
    if (dialog.open() == Window.OK) {
      ISystemDefinition newTarget = dialog.getSelectedSystemDefinition();
      // Defaults to the dialog's selection so a failed fetch below still returns a usable target.
      ISystemDefinition completeTarget = newTarget;

      try {
        ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
        completeTarget = client.fetchSystemDefinitionComplete(newTarget, false,
            new NullProgressMonitor());
      }
      catch (TeamRepositoryException exception) {
        // The exception is logged rather than rethrown, so callers never see a fetch failure
        // despite the throws clause.
        Activator.log(exception);
      }

      systemDefinition = completeTarget;
    }
    else {
      // Null tells the caller the user picked nothing.
      systemDefinition = null;
    }

    return systemDefinition;
  }

} // end class DataSetDefintionRetargetDialogWrapper
