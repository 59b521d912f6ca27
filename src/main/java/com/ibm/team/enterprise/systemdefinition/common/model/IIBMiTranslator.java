/*
 * Declares the IBM i translator item type, an ITranslator that is also an IBM i platform object
 * and its own handle. It adds text properties for the commands to run when the output object
 * exists or does not, the output's name, type and deploy type, a search path, and an introspection
 * flag.
 */
package com.ibm.team.enterprise.systemdefinition.common.model;

import com.ibm.team.repository.common.IItemType;

/**
 * A translator for IBM i.
 */
public interface IIBMiTranslator extends ITranslator, IIBMiPlatformObject, IIBMiTranslatorHandle {

	/**
	 * The item type of IBMiTranslator items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("IBMiTranslator", "com.ibm.team.enterprise.systemdefinition"); //$NON-NLS-1$ //$NON-NLS-2$

	String getCommandIfObjectDoesntExist();

	void setCommandIfObjectDoesntExist(String commandIfObjectDoesntExist);

	String getCommandIfObjectExists();

	void setCommandIfObjectExists(String commandIfObjectExists);

	String getDeployType();

	void setDeployType(String deployType);

	String getOutputName();

	void setOutputName(String outputName);

	String getOutputType();

	void setOutputType(String outputType);

	/**
	 * The search path is held as plain text here, not as an ISearchPathHandle.
	 */
	String getSearchPath();

	void setSearchPath(String searchPath);

	boolean isIntrospection();

	void setIntrospection(boolean introspection);
}
