/*
 * Resource definition for an existing library on IBM i, built on the shared existing-resource
 * base. Its constructor marks the usage type as existing library, and its platform is the IBM i
 * name.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.AbstractExistingResourceDefintion;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

/**
 * Implementation of a Existing Library resource definition
 * 
 *
 */
public class IBMiExistingLibrary extends AbstractExistingResourceDefintion implements IIBMiResourceDefinition
{
	public IBMiExistingLibrary()
	{
		usageType=RESOURCE_DEFINITION_USAGE_TYPE_EXISTING_LIBRARY;
	}
	public String getPlatform() 
    {
        return PLATFORM;
    }
	
    /**
     * Returns a new, empty object of this class whose usage type comes from the constructor rather
     * than from this one.
     */
    protected ISystemDefinition newInstance()
    {
        return new IBMiExistingLibrary();
    }
}
