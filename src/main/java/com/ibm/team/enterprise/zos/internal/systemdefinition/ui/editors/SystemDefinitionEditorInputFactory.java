/*
 * Builds the editor input for a z/OS system definition by checking its runtime type and pairing it
 * with the project area and a node that the domain registry looks up by path. Language definitions
 * and translators share the language-definitions node, data set definitions use their own, and any
 * other definition gets null.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class SystemDefinitionEditorInputFactory {
	/**
	 * Registry path used to find the node for both language definitions and translators.
	 */
	public static final String TAN_PATH_ZOS_LANGUAGE_DEFINITIONS = "SystemDefinitions/ZOS35/LanguageDefinitions"; //$NON-NLS-1$
	public static final String TAN_PATH_ZOS_DATA_SET_DEFINITIONS = "SystemDefinitions/ZOS35/DataSetDefinitions"; //$NON-NLS-1$
	
	/**
	 * Private so the class is used only through its static method.
	 */
	private SystemDefinitionEditorInputFactory() {
	}
	
	public static AbstractEditorInput getSystemDefinitionEditorInput(ISystemDefinition systemDefinition, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();
		// Checks run in this order, so an object implementing several of these interfaces gets the
		// first matching input; a null definition matches none.
		if (systemDefinition instanceof IZosLanguageDefinition) {
			return new LanguageDefinitionEditorInput((IZosLanguageDefinition)systemDefinition, projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_ZOS_LANGUAGE_DEFINITIONS));
		}
		else if (systemDefinition instanceof IDataSetDefinition) {
			return new DataSetDefinitionEditorInput((IDataSetDefinition)systemDefinition, projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_ZOS_DATA_SET_DEFINITIONS));
		}
		else if (systemDefinition instanceof IZosTranslator) {
			return new TranslatorEditorInput((IZosTranslator)systemDefinition, projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_ZOS_LANGUAGE_DEFINITIONS));
		}
		else {
			// Callers must handle null for unsupported definition types.
			return null;
		}
	}
}
