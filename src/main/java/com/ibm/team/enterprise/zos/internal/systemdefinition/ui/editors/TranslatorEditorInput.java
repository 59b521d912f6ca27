/*
 * Holds the translator being edited, together with the base input's project area and node, and
 * names the editor that opens it. initializeEditorInput sets the held definition and the new-item
 * flag. Until it is called, getSystemDefinition returns null.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TranslatorEditorInput extends AbstractEditorInput {

	private ISystemDefinition fTranslatorDefinition;
	
	public TranslatorEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(systemDefinition, projectArea);
	}

	public TranslatorEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectArea, AbstractEnterpriseExtensionsNode node) throws TeamRepositoryException {
		super(systemDefinition, projectArea, node);
	}

	public String getEditorId() {
		return "com.ibm.team.enterprise.zos.systemdefinition.ui.editors.translatorEditor"; //$NON-NLS-1$
	}
	
	public ISystemDefinition getSystemDefinition() {
		return fTranslatorDefinition;
	}

	/**
	 * TranslatorEditor calls this after a save with the freshly fetched copy, which sets the
	 * new-item flag back to false.
	 */
	public void initializeEditorInput(ISystemDefinition systemDefinition) {
		fTranslatorDefinition = systemDefinition;
		// A null definition means a new translator: a blank item is created, bound to this input's
		// project area, and flagged as new.
		if (fTranslatorDefinition == null) {
			fIsNewSystemDefinition = true;
			fTranslatorDefinition = (ISystemDefinition) IZosTranslator.ITEM_TYPE.createItem();
			fTranslatorDefinition.setProjectArea(getProjectArea());
		}
		else {
			fIsNewSystemDefinition = false;
		}		
	}
}
