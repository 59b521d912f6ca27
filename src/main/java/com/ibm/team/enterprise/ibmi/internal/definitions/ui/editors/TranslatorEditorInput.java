package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Input for a translator editor.
 */
public class TranslatorEditorInput extends AbstractEditorInput {
	private IIBMiTranslator fTranslator;

	/**
	 * @param translator
	 *            the translator to be edited
	 * @param projectArea
	 *            the project area associated with the translator
	 * @exception TeamRepositoryException
	 */
	public TranslatorEditorInput(IIBMiTranslator translator, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		super(translator, projectArea);
	}

	/**
	 * Create a Translator Input object.
	 * 
	 * @param translator
	 *            - An open definition or null - will create a new one
	 * @param projectArea
	 *            - The Project Area associated with the definition
	 * @param node
	 *            - The Enterprise Extension node - used for refresh purposes.
	 * @throws TeamRepositoryException
	 */
	public TranslatorEditorInput(IIBMiTranslator translator, IProjectAreaHandle projectArea,
			AbstractEnterpriseExtensionsNode node) throws TeamRepositoryException {
		super(translator, projectArea, node);
	}

	@Override
	public String getEditorId() {
		// This is the id used to open this input in the translator editor. It has to match the id
		// that editor is registered under.
		return "com.ibm.team.enterprise.ibmi.systemdefinition.ui.editors.translatorEditor"; //$NON-NLS-1$
	}

	@Override
	public ISystemDefinition getSystemDefinition() {
		// This is null until initializeEditorInput has run.
		return fTranslator;
	}

	/**
	 * Initializes the editor input with a system definition. If the system definition is null then a new
	 * System Definition is created.
	 */
	@Override
	public void  initializeEditorInput(ISystemDefinition systemDefinition) {
		// A definition of any other type fails this cast.
		fTranslator = (IIBMiTranslator)systemDefinition;
		// With no definition, a new unsaved translator is created, bound to this input's project
		// area and flagged as new.
		if (fTranslator == null) {
			fIsNewSystemDefinition = true;
			fTranslator = (IIBMiTranslator) IIBMiTranslator.ITEM_TYPE.createItem();
			fTranslator.setProjectArea(fProjectArea);
		} else {
			// Any existing translator, including the one refetched after a save, clears the new
			// flag.
			fIsNewSystemDefinition = false;
		}
		
	}

}
