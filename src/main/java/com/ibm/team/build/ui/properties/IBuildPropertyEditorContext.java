package com.ibm.team.build.ui.properties;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.swt.widgets.Shell;

/**
 * What a build property editor works on: the property to edit, the shell to open its dialogs on and
 * the repository the property's build definition (or request) belongs to.
 */
public interface IBuildPropertyEditorContext {

	/**
	 * @return the property to edit
	 */
	public IBuildProperty getProperty();

	/**
	 * @return the shell to parent the editor's dialogs
	 */
	public Shell getShell();

	/**
	 * @return the repository of the property
	 */
	public ITeamRepository getTeamRepository();
}
