/*
 * Declares the chained API for building a deliverable in a project area, with factories returning
 * a DeliverableBuilderImpl. The predefined-artifact factory resolves the project area via the
 * context, casts it to IProjectArea and delegates.
 */
package com.ibm.team.workitem.setup.client.builder;

import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.setup.client.builder.internal.DeliverableBuilderImpl;

import java.sql.Timestamp;

public abstract class DeliverableBuilder extends AbstractItemBuilder<IDeliverable>
{
	protected DeliverableBuilder(ISetupContext projectSetupContext)
	{
		super(projectSetupContext);
	}

	public static DeliverableBuilder create(ISetupContext context, IPredefinedArtifact<IProjectArea> projectArea)
	{
		return create(context, (IProjectArea) context.getArtifact(projectArea));
	}

	
	public static DeliverableBuilder create(ISetupContext context, IProjectArea projectArea)
	{
		return new DeliverableBuilderImpl(context, projectArea);
	}
	
	public abstract DeliverableBuilder predefined(IPredefinedArtifact<IDeliverable> project);
	
	public abstract DeliverableBuilder name(String name);
	
	public abstract DeliverableBuilder archived();
	
	public abstract DeliverableBuilder creationDate(Timestamp creationDate);
	
	/**
	 * The date can be given as a Timestamp or as separate year, month and day integers.
	 */
	public abstract DeliverableBuilder creationDate(int year, int month, int day);

	/**
	 * The sequence value is an int here, unlike the double in WorkItemBuilder.
	 */
	public abstract DeliverableBuilder sequenceValue(int sequenceValue);
}
