/*
 * Ant task that marks the given work items as fixed in a build result and links them to it by
 * delegating to WorkItemAutomationPublisher; the deployment flag picks deployment links or package
 * links.
 */
package com.ibm.team.enterprise.automation.taskdefs;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.enterprise.automation.toolkit.WorkItemAutomationPublisher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.apache.tools.ant.BuildException;

public final class WorkItemAutomationPublisherTask extends AbstractAutomationPublisherTask {
	private ITeamRepository fTeamRepository = null;
	private boolean isDeployment;
	private Object[] workItemUUIDs;
	private IBuildResult buildResult;
	public WorkItemAutomationPublisherTask(Object[] workItemUUIDs, Boolean isDeployment, IBuildResult buildResult, ITeamRepository teamRepository) {
		super();
		
		// Unboxing means a null isDeployment argument throws NullPointerException here.
		this.isDeployment = isDeployment;
		this.workItemUUIDs = workItemUUIDs;
		this.buildResult = buildResult;
		
		this.fTeamRepository = teamRepository;
		
	}

	@Override
	public void execute() {
		try {
			WorkItemAutomationPublisher publisher = new WorkItemAutomationPublisher();

			// An empty UUID array skips publishing, so no repository calls are made.
			if(workItemUUIDs.length > 0){
				publisher.publish(buildResult, workItemUUIDs, fTeamRepository, isDeployment);
			}

		} catch (TeamRepositoryException t) {
			throw new BuildException(t.getMessage(), t);
		}
	}
	public void setIsDeployment(String isDeployment){
		// Only "true", ignoring case, yields true; any other text, including null, yields false.
		this.isDeployment = Boolean.parseBoolean(isDeployment);
	}
}
