/*
 * Searchable resource definition for a load-or-object library on IBM i. The constructor stamps the
 * inherited usage type with the load-or-object code (0), which sets it apart from an existing
 * library (1).
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.AbstractSearchableResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

/**
 * Implementation of a searchable Load-or-Object Library resource definition
 * 
 *
 */
public class IBMiLoadOrObjectLibrary extends AbstractSearchableResourceDefinition implements IIBMiResourceDefinition
{
	public IBMiLoadOrObjectLibrary()
	{
		usageType=RESOURCE_DEFINITION_USAGE_TYPE_LOAD_OR_OBJECT_LIBRARY;
	}

	public String getPlatform() 
    {
        return PLATFORM;
    }
    /**
     * Yields a fresh, empty instance whose usage type is set again by the constructor.
     */
    protected ISystemDefinition newInstance()
    {
        return new IBMiLoadOrObjectLibrary();
    }

}
