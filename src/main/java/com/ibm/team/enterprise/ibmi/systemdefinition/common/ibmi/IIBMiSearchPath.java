package com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi;

import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;

/**
 * SearchPath reference type property of the IBM i Translator.
 * 
 *
 */
public interface IIBMiSearchPath extends ISearchPath, IIBMiSystemDefinition{

}
