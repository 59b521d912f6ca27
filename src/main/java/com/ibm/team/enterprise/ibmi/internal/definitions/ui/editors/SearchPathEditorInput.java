package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Input for a search path editor.
 */
public class SearchPathEditorInput extends AbstractEditorInput {
	private IIBMiSearchPath fSearchPath;

	/**
	 * @param searchPath
	 *            the searchPath to be edited
	 * @param projectArea
	 *            the project area associated with the searchPath
	 * @exception TeamRepositoryException
	 */
	public SearchPathEditorInput(IIBMiSearchPath searchPath, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		super(searchPath, projectArea);
	}

	/**
	 * Create a Search Path Input object.
	 * 
	 * @param searchPath
	 *            - An open definition or null - will create a new one
	 * @param projectArea
	 *            - The Project Area associated with the definition
	 * @param node
	 *            - The Enterprise Extension node - used for refresh purposes.
	 * @throws TeamRepositoryException
	 */
	public SearchPathEditorInput(IIBMiSearchPath searchPath, IProjectAreaHandle projectArea,
			AbstractEnterpriseExtensionsNode node) throws TeamRepositoryException {
		super(searchPath, projectArea, node);
	}

	@Override
	public String getEditorId() {
		// This is the id used to open this input in the search path editor. It has to match the id
		// that editor is registered under.
		return "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.searchPathEditor"; //$NON-NLS-1$
	}

	@Override
	public ISystemDefinition getSystemDefinition() {
		// This is null until initializeEditorInput has run.
		return fSearchPath;
	}

	/**
	 * Initializes the editor input with a system definition. If the system definition is null then a new
	 * System Definition is created.
	 */
	@Override
	public void initializeEditorInput(ISystemDefinition systemDefinition) {
		// A definition of any other type fails this cast.
		fSearchPath = (IIBMiSearchPath) systemDefinition;
		// With no definition, a new unsaved item is created, bound to this input's project area
		// and flagged as new.
		if (fSearchPath == null) {
			fIsNewSystemDefinition = true;
			fSearchPath = (IIBMiSearchPath) IIBMiSearchPath.ITEM_TYPE.createItem();
			fSearchPath.setProjectArea(fProjectArea);
		} else {
			// Any existing definition, including the one refetched after a save, clears the new
			// flag.
			fIsNewSystemDefinition = false;
		}

	}

}
