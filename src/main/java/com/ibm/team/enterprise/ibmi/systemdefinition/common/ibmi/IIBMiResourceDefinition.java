/*
 * Marks resource definitions as IBM i ones and defines the usage type codes the library
 * constructors store: 0 for load-or-object, 1 for existing.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;

/**
 * Specification of IBMi Resource Definition
 */
public interface IIBMiResourceDefinition extends IResourceDefinition, IIBMiSystemDefinition
{
	public static final int RESOURCE_DEFINITION_USAGE_TYPE_LOAD_OR_OBJECT_LIBRARY=0;
	public static final int RESOURCE_DEFINITION_USAGE_TYPE_EXISTING_LIBRARY=1;
}
