package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.smpe.ui.domain.FunctionDefinitionsNodeEE;
import com.ibm.team.enterprise.smpe.ui.domain.VersionDefinitionsNodeEE;
import com.ibm.team.enterprise.systemdefinition.common.internal.impl.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;
import java.util.Set;

/**
 * A Function definition editor input.
 */
public class FunctionDefinitionEditorInput extends AbstractEditorInput {

	/**
	 * The Functions Node EE from the smpe namespace.
	 */
	private final FunctionDefinitionsNodeEE functionDefinitionsNodeEE;

	/**
	 * The function definition, or its working copy.
	 */
	private IFunctionDefinition functionDefinition;

	/**
	 * Copy of the definition's original settings.
	 */
	private IFunctionDefinition originalDefinition;

	/**
	 * The initial definition.
	 */
	private ISystemDefinition initialDefinition;

	/**
	 * Constructor.
	 * 
	 * @param systemDefinition
	 *            the current system definition
	 * @param projectArea
	 *            the project area
	 * @param node
	 *            the definition nodes container
	 * @throws TeamRepositoryException
	 */
	public FunctionDefinitionEditorInput(ISystemDefinition systemDefinition,
			IProjectAreaHandle projectArea, AbstractEnterpriseExtensionsNode node)
			throws TeamRepositoryException {

		// If the node is a VersionDefinitionsNodeEE, its functions node is used instead. Any other
		// type must be a FunctionDefinitionsNodeEE or the cast throws. A null node passes the
		// cast, but later calls to the id, name and list getters then fail.
		super(systemDefinition, projectArea, node);
		// The Functions EE
		if (node instanceof VersionDefinitionsNodeEE) {
			this.functionDefinitionsNodeEE = ((VersionDefinitionsNodeEE) node)
					.getFunctionsNode();
		} else {
			this.functionDefinitionsNodeEE = (FunctionDefinitionsNodeEE) node;
		}
	}

	/**
	 * Returns the id of the editor for this input.
	 * 
	 * @return the editor id
	 */
	@Override
	public final String getEditorId() {
		return "com.ibm.team.enterprise.smpe.ui.editors.functionDefinitionEditor"; //$NON-NLS-1$
	}

	/**
	 * Get the function definition, or its working copy.
	 * 
	 * @return the function definition
	 */
	public final IFunctionDefinition getFunctionDefinition() {
		return functionDefinition;
	}

	/**
	 * The initial definition.
	 * 
	 * @return the initialDefinition
	 */
	public final ISystemDefinition getInitialDefinition() {
		return initialDefinition;
	}

	/**
	 * Gets the original function definition.
	 * 
	 * @return Returns the original definition.
	 */
	public final IFunctionDefinition getOriginalDefinition() {
		return originalDefinition;
	}

	/**
	 * Get the set of Packaging Function ids used by the node.
	 * 
	 * @return Set<String> of Packaging Function ids
	 */
	public final Set<String> getPackagingFunctionIds() {
		return functionDefinitionsNodeEE.getPackagingFunctionIds();
	}

	/**
	 * Get the set of Functions names used by the node.
	 * 
	 * @return Set<String> of Functions names
	 */
	public final Set<String> getPackagingFunctionNames() {
		return functionDefinitionsNodeEE.getPackagingFunctionNames();
	}

	/**
	 * Get the list of Functions used by the tree node.
	 *
	 * @return Functions list
	 */
	public final List<IFunctionDefinition> getPackagingFunctions() {
		return functionDefinitionsNodeEE.getPackagingFunctions();
	}

	/**
	 * Get the function definition as a system definition.
	 * 
	 * @return the function definition
	 */
	public final ISystemDefinition getSystemDefinition() {
		return functionDefinition;
	}

	/**
	 * Initializes this editor
	 * 
	 * @param systemDefinition
	 *            system definition.
	 */
	public final void initializeEditorInput(ISystemDefinition systemDefinition) {
		// This keeps the argument as given, which is null for a new definition.
		initialDefinition = systemDefinition;

		// A null argument means a definition is being created: it starts empty, in this input's
		// project area.
		if (systemDefinition == null) {
			// Empty editor for create situation.
			fIsNewSystemDefinition = true;
			functionDefinition = PackagingFactory.createFunctionDefinition();
			functionDefinition.setProjectArea(getProjectArea());
		} else {
			fIsNewSystemDefinition = false;
			// Edits are made on a new definition built from the item's working copy, not on the
			// item passed in.
			functionDefinition = PackagingFactory
					.createFunctionDefinition((IFunctionDefinition) systemDefinition
							.getWorkingCopy());
		}

		// Contains original definition's settings
		originalDefinition = PackagingFactory.createFunctionDefinition(functionDefinition);
	}

	/**
	 * Set the new list of Functions for the node.
	 * 
	 * @param packagingFunctions
	 *            the Functions list to set
	 */
	public final void setPackagingFunctions(List<IFunctionDefinition> packagingFunctions) {
		functionDefinitionsNodeEE.setPackagingFunctions(packagingFunctions);
	}
}
