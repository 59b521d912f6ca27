/*
 * Sets up the inherited deferred content provider for one repository with the z/OS platform and
 * the "resourcedefinition" type.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.internal.definitions.ui.dialogs.SystemDefinitionHandleDeferredContentProvider;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;

public class DataSetDefinitionContentProvider extends SystemDefinitionHandleDeferredContentProvider {

	public DataSetDefinitionContentProvider(ITeamRepository repo) {
		// The same type string is what the label provider checks to give handles the data set
		// definition icon.
		super(repo, ISystemDefinition.Platform.zos, "resourcedefinition"); //$NON-NLS-1$
	}

}
