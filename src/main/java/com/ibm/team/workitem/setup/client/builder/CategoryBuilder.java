/*
 * Declares the chained API for building a category in a project area, with factories that return a
 * CategoryBuilderImpl. The predefined-artifact factory resolves the project area through the
 * context and casts it to the full IProjectArea, not a handle as in WorkItemBuilder. Team areas
 * can be given as handles or predefined artifacts.
 */
package com.ibm.team.workitem.setup.client.builder;

import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.setup.client.builder.internal.CategoryBuilderImpl;

public abstract class CategoryBuilder extends AbstractItemBuilder<ICategory>
{
	/**
	 * The constructor is protected, so callers obtain builders through create.
	 */
	protected CategoryBuilder(ISetupContext projectSetupContext)
	{
		super(projectSetupContext);
	}

	public static CategoryBuilder create(ISetupContext context, IPredefinedArtifact<IProjectArea> projectArea)
	{
		return create(context, (IProjectArea) context.getArtifact(projectArea));
	}

	
	public static CategoryBuilder create(ISetupContext context, IProjectArea projectArea)
	{
		return new CategoryBuilderImpl(context, projectArea);
	}
	
	public abstract CategoryBuilder predefined(IPredefinedArtifact<ICategory> project);
	
	public abstract CategoryBuilder name(String name);
	
	/**
	 * Archived and hidden take no arguments.
	 */
	public abstract CategoryBuilder archived();
	
	public abstract CategoryBuilder hidden();
	
	public abstract CategoryBuilder defaultTeamArea(ITeamAreaHandle teamArea);

	public abstract CategoryBuilder defaultTeamArea(IPredefinedArtifact<ITeamArea> teamArea);

	/**
	 * Varargs accept any number of team areas in one call.
	 */
	public abstract CategoryBuilder teamArea(ITeamAreaHandle... teamArea);
	
	public abstract CategoryBuilder teamArea(IPredefinedArtifact<ITeamArea>... teamArea);
	
	/**
	 * subCategory and subCategoryDone are declared as a pair, each returning a CategoryBuilder.
	 */
	public abstract CategoryBuilder subCategory();
	
	public abstract CategoryBuilder subCategoryDone();
}
