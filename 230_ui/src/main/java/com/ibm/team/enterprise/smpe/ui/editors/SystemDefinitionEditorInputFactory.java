package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainRegistry;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This class is only a holder for the static factory method. The private constructor prevents
 * instances.
 */
public class SystemDefinitionEditorInputFactory {

	private SystemDefinitionEditorInputFactory() {
	}

	/**
	 * Gets the system definition's editor input based on the specified version
	 * definition or function definition and the specified project area.
	 * 
	 * @param systemDefinition
	 *            the system definition for the input
	 * @param projectAreaHandle
	 *            the project area in which the system definition exists
	 * @return the system definition's editor input, or null for other
	 *         definition types
	 * @throws TeamRepositoryException
	 */
	public static AbstractEditorInput getSystemDefinitionEditorInput(
			ISystemDefinition systemDefinition, IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException {
		EnterpriseExtensionsDomainRegistry eeRegistry = EnterpriseExtensionsDomainRegistry
				.getInstance();

		// Both definition types look up the node at the same registry path. If the registry
		// returns a VersionDefinitionsNodeEE, FunctionDefinitionEditorInput switches to its
		// functions node.
		if (systemDefinition instanceof IFunctionDefinition) {
			return new FunctionDefinitionEditorInput((IFunctionDefinition) systemDefinition,
					projectAreaHandle, (AbstractEnterpriseExtensionsNode) eeRegistry
							.getEnterpriseExtensionsNode(projectAreaHandle,
									"SystemDefinitions/ZOS35/VersionDefinitions")); //$NON-NLS-1$
		}

		if (systemDefinition instanceof IVersionDefinition) {
			return new VersionDefinitionEditorInput((IVersionDefinition) systemDefinition,
					projectAreaHandle, (AbstractEnterpriseExtensionsNode) eeRegistry
							.getEnterpriseExtensionsNode(projectAreaHandle,
									"SystemDefinitions/ZOS35/VersionDefinitions")); //$NON-NLS-1$
		}

		// Any other definition type, including null, yields null, and callers must handle that.
		return null;
	}
}
