package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IBMiSystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractLangDefTask;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * extend the base class to create a default language definition 
 */
public class LangDefTask extends AbstractLangDefTask {
	
	/**
	 * @return default ILanguageDefinition
	 */
	@Override
	protected ILanguageDefinition createLanguageDefinition() {
		// Each call returns a new IBM i language definition from the factory.
		return IBMiSystemDefinitionFactory.createIBMiLanguageDefinition();
	}

	/**
	 * no default scanner specified -- so this does nothing
	 */
	@Override
	protected void addDefaultScanner(ILanguageDefinition langDef) {}
	
	/**
	 * no default scanner specified -- so this always returns false
	 */
	@Override
	public boolean isDefaultScanner() {
	 // Always false, because addDefaultScanner adds no scanner.
	 return false;	
     }
	
	/**
	 * no default dependency types specified -- so this does nothing
	 */
	@Override
	protected void addDefaultDependencyTypes(ILanguageDefinition langDef, ITeamRepository repository) {}
}
