package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.AbstractLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;

/**
 * Implementations of specialized methods of language definition for IBMi
 * 
 * Please refer to {@link IIBMiLanguageDefinition} for the specification.
 *
 */
public class IBMiLanguageDefinition extends AbstractLanguageDefinition implements IIBMiLanguageDefinition
{
    
    public String getPlatform() 
    {
        return PLATFORM;
    }
    
    /**
     * This returns this concrete class so that a copy built through the base class is still an IBM
     * i language definition.
     */
    protected ISystemDefinition newInstance()
    {
        return new IBMiLanguageDefinition();
    }
}
