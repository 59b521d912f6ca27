package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.enterprise.systemdefinition.common.internal.model.ModelFactoryImpl;

/**
 * Creates the parts of system definitions that editors and tasks build up before they are saved
 * with the definition that holds them.
 */
public interface ModelFactory {

	/**
	 * The singleton instance of the factory.
	 */
	ModelFactory eINSTANCE = new ModelFactoryImpl();

	/**
	 * @return a new output with no path, deploy type or condition.
	 */
	IHFSOutput createHFSOutput();

	/**
	 * @param output the output to copy.
	 * @return a new output with the path, deploy type and condition of the given one.
	 */
	IHFSOutput createHFSOutputCopy(IHFSOutput output);

	/**
	 * @return a new dependency type with no name, level 0 and no translators.
	 */
	IDependencyType createDependencyType();

	/**
	 * @return a new string helper with no value.
	 */
	IStringHelper createStringHelper();
}
