/*
 * Process area wrapper that also keeps the IProjectArea under its own type for getProjectArea.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Wrapper for project areas.
 */
public class ProjectAreaWrapper extends ProcessAreaWrapper { 

	private IProjectArea projectArea;

	public ProjectAreaWrapper(ITeamRepository repo, IProjectArea projectArea) {
		super(projectArea, repo);
		this.projectArea = projectArea;
	}

	public ProjectAreaWrapper(IProjectArea projectArea) {
		// Without an explicit repository, ClientRepositoryUtil derives one from the project area
		// itself.
		super(projectArea, ClientRepositoryUtil.getRepository(projectArea));
		this.projectArea = projectArea;
	}

	public IProjectArea getProjectArea() {
		return projectArea;
	}
}
