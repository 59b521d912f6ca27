package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

/**
 * Specification for an abstract IBMi System Definition
 *
 */
public interface IIBMiSystemDefinition extends ISystemDefinition
{
	/**
	 * Every IBM i definition returns this from getPlatform. It is the same name that
	 * copyOutputNameInfo checks for.
	 */
	public static final String PLATFORM=Platform.ibmi.name();
}
