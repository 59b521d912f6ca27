/*
 * Mutable holder for default contributor, project and team scope strings, which TemplateRegistry
 * passes into each TemplateFactory it creates.
 */
package com.ibm.team.dashboard.service.internal.registry;

/**
 * 
 * Encapsulates the defaults for scopes when generating templates.
 */
public class ScopeDefaults {

	private String defaultContributor;
	private String defaultProject;
	private String defaultTeam;

	/**
	 * All three defaults stay null until the setters are called.
	 */
	public ScopeDefaults() {
	}

	public ScopeDefaults(String defaultContributor, String defaultProject, String defaultTeam) {
		this.defaultContributor = defaultContributor;
		this.defaultProject = defaultProject;
		this.defaultTeam = defaultTeam;
	}

	public String getDefaultContributor() {
		return defaultContributor;
	}

	public String getDefaultProject() {
		return defaultProject;
	}

	public String getDefaultTeam() {
		return defaultTeam;
	}

	public void setDefaultContributor(String defaultContributor) {
		this.defaultContributor = defaultContributor;
	}

	public void setDefaultProject(String defaultProject) {
		this.defaultProject = defaultProject;
	}

	public void setDefaultTeam(String defaultTeam) {
		this.defaultTeam = defaultTeam;
	}

}
