package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Creates editor inputs for system definitions
 * without creating dependencies on the individual editor input
 * classes.
 */
public class SystemDefinitionEditorInputFactory {

	/** Resource Definition path */
	public final static String TAN_PATH_IBMI_RESOURCE_DEFINITIONS = "SystemDefinitions/POS/ResourceDefinitions"; //$NON-NLS-1$

	/** Search Path Definition path */
	public final static String TAN_PATH_IBMI_SEARCH_PATH_DEFINITIONS = "SystemDefinitions/POS/SearchPathDefinitions"; //$NON-NLS-1$

	/** Language Definition path */
	public final static String TAN_PATH_IBMI_LANGUAGE_DEFINITIONS = "SystemDefinitions/POS/LanguageDefinitions"; //$NON-NLS-1$

	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private SystemDefinitionEditorInputFactory() {
		// don't allow this to be instantiated
		super();
	}

	/**
	 * Returns an editor input for the given definition.
	 * 
	 * @param definition
	 *            -the definition
	 * @param projectAreaHandle
	 *            -the project area associated with the definition
	 * @return The editor input for the given definition, or null if the definition is not supported
	 * @throws TeamRepositoryException 
	 */
	public static AbstractEditorInput getSystemDefinitionEditorInput(ISystemDefinition definition, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		// The TAN paths pick the project area's tree node handed to each input, and the editors
		// refresh that node after saving a new or renamed definition. The first matching type
		// wins. A null or unsupported definition matches no branch and yields null.
		EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry.getInstance();

		if (definition instanceof IIBMiLanguageDefinition) {
			return new LanguageDefinitionEditorInput((IIBMiLanguageDefinition) definition,  projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_IBMI_LANGUAGE_DEFINITIONS));
		}
		else if (definition instanceof IIBMiResourceDefinition) {
			// Resource definitions also pass their own usage type to the input.
			return new ResourceDefinitionEditorInput((IIBMiResourceDefinition) definition, ((IIBMiResourceDefinition) definition).getUsageType(), projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_IBMI_RESOURCE_DEFINITIONS));
		}
		else if (definition instanceof IIBMiSearchPath) {
			return new SearchPathEditorInput((IIBMiSearchPath) definition,  projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_IBMI_SEARCH_PATH_DEFINITIONS));
		}
		else if (definition instanceof IIBMiTranslator) {
			// Translators get the language definitions node. TranslatorEditor refreshes that
			// node's translators node when the node is a LanguageDefinitionsNodeEE.
			return new TranslatorEditorInput((IIBMiTranslator) definition,  projectAreaHandle, (AbstractEnterpriseExtensionsNode)eeRegistry.getEnterpriseExtensionsNode(projectAreaHandle, TAN_PATH_IBMI_LANGUAGE_DEFINITIONS));
		}
		else
		{
			return null; // System Definition not supported for editing
		}
	}
}
