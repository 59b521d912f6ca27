/*
 * Provides a build report parser whose language definition lookups go to the system definition
 * model client of the team repository given at construction, while the other parsing flags and the
 * resource prefix go to the base class.
 */
package com.ibm.team.enterprise.build.ui.editors.result.internal;

import com.ibm.team.enterprise.build.common.buildreport.AbstractBuildReportParser;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

public class BuildReportParser extends AbstractBuildReportParser {

	/**
	 * Assigned only in the constructor.
	 */
	private ITeamRepository fTeamRepository;

	public BuildReportParser(ITeamRepository teamRepository, boolean needInputs, String resourcePrefix, boolean isPersonalBuild, boolean isZOSBuild) {
		super(needInputs, resourcePrefix, isPersonalBuild, isZOSBuild);
		fTeamRepository = teamRepository;
	}

	/**
	 * Finds the language definition by name and language definition item type, then returns its
	 * item UUID as a string, or null when no definition matches the name.
	 */
	@Override
	protected String getLangDefUUID(String langDefName) throws TeamRepositoryException {
		ISystemDefinitionModelClient langDefClient = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
		ILanguageDefinition langResult = (ILanguageDefinition) langDefClient.findSystemDefinitionByName(langDefName, ILanguageDefinition.ITEM_TYPE, null);

		if (null != langResult) {
			return langResult.getItemId().getUuidValue();
		}

		return null;
	}

	public ITeamRepository getTeamRepository() {
		return fTeamRepository;
	}

}
