/*
 * Single-method contract that takes a shell, a target repository and a viewer filter and returns a
 * system definition, possibly throwing TeamRepositoryException.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

public interface IRetargetDialogWrapper {
	public ISystemDefinition getRetargetObject(Shell shell,
			ITeamRepository targetRepository, ViewerFilter filter)
			throws TeamRepositoryException;
}
