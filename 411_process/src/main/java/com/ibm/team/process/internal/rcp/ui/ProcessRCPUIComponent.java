/*
 * DS component lifecycle: activate creates a team repository persistance manager, and deactivate
 * disposes it if activate has run.
 */
package com.ibm.team.process.internal.rcp.ui;

/**
 * DS component class
 */
public class ProcessRCPUIComponent {
	
	private TeamRepositoryPersistanceManager fTeamRepositoryPersistanceManager;

	public void activate() {
		fTeamRepositoryPersistanceManager = new TeamRepositoryPersistanceManager();
	}

	public void deactivate() {
		if(fTeamRepositoryPersistanceManager != null) {
			fTeamRepositoryPersistanceManager.dispose();
		}
	}
}
