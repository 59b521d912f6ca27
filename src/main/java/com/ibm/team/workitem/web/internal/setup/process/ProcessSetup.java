/*
 * Hands out one fresh builder per call, each sharing this setup's build context. The no-id
 * overloads and the id-taking overloads meet in one path: a null id returns the new builder as is,
 * and any other id passes it to register from AbstractSetup, whose result is returned.
 * projectAreaPersist reuses the project area path and registers through register2 with a persists
 * flag.
 */
package com.ibm.team.workitem.web.internal.setup.process;

import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.workitem.web.internal.setup.SetupStore;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractSetup;
import com.ibm.team.workitem.web.internal.setup.builders.ContributorBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.process.builders.IterationBuilder;
import com.ibm.team.workitem.web.internal.setup.process.builders.ProjectAreaBuilder;
import com.ibm.team.workitem.web.internal.setup.process.builders.TeamAreaBuilder;

public class ProcessSetup extends AbstractSetup implements IProcessSetup {

	public ProcessSetup(IArtifactBuilderContext buildContext, SetupStore setupStore) {
		super(buildContext, setupStore);
	}

	@Override
	@Overload
	public ProjectAreaBuilder projectArea() {
		// Forwards JSConstants.VOID, cast to String, as the builder id, which the one-argument
		// form checks against null before deciding whether to register.
		return projectArea((String)JSConstants.VOID);
	}
	
	@Override
	public ProjectAreaBuilder projectArea(String forBuilderId) {
		ProjectAreaBuilder builder = new ProjectAreaBuilder(_buildContext);
		// The builder is created before the check, so registered and unregistered builders are
		// built the same way.
		return forBuilderId == null ? builder : register(forBuilderId, builder);
	}

	@Override
	public ProjectAreaBuilder projectAreaPersist(String forBuilderId, boolean persists) {
		// projectArea() supplies the builder, and register2 receives it together with the id and
		// the persists flag.
		return register2(forBuilderId, projectArea(), persists);
	}

	@Override
	@Overload
	public TeamAreaBuilder teamArea() {
		return teamArea((String)JSConstants.VOID);
	}
	
	@Override
	public TeamAreaBuilder teamArea(String forBuilderId) {
		TeamAreaBuilder builder = new TeamAreaBuilder(_buildContext);
		return forBuilderId == null ? builder : register(forBuilderId, builder);
	}

	@Override
	@Overload
	public ContributorBuilder contributor() {
		return contributor((String)JSConstants.VOID);
	}
	
	@Override
	public ContributorBuilder contributor(String forBuilderId) {
		ContributorBuilder builder = new ContributorBuilder(_buildContext);
		return forBuilderId == null ? builder : register(forBuilderId, builder);
	}

	@Override
	@Overload
	public IterationBuilder iteration() {
		return iteration((String)JSConstants.VOID);
	}
	
	@Override
	public IterationBuilder iteration(String forBuilderId) {
		IterationBuilder builder = new IterationBuilder(_buildContext);
		return forBuilderId == null ? builder : register(forBuilderId, builder);
	}
	
}
