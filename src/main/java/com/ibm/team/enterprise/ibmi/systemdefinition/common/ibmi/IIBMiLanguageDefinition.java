package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;

/**
 * Specification of IBMi Language Definition
 */
public interface IIBMiLanguageDefinition extends ILanguageDefinition, IIBMiSystemDefinition  
{

}
