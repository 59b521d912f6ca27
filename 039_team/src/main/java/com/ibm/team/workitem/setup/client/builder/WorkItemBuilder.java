/*
 * Declares the chained setter API for building a work item in a project area, plus static
 * factories that return a WorkItemBuilderImpl. Most properties have two overloads: one takes a
 * handle or item directly, the other a predefined artifact. Each setter returns a WorkItemBuilder,
 * so calls chain. The predefined-artifact factory resolves the project area through the setup
 * context and delegates to the handle factory.
 */
package com.ibm.team.workitem.setup.client.builder;

import com.ibm.team.foundation.setup.client.builder.AbstractItemBuilder;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.setup.client.builder.internal.WorkItemBuilderImpl;

import java.sql.Timestamp;
import java.util.Set;

public abstract class WorkItemBuilder extends AbstractItemBuilder<IWorkItem>
{

	public WorkItemBuilder(ISetupContext projectSetupContext)
	{
		super(projectSetupContext);
	}

	public static WorkItemBuilder create(ISetupContext context, IPredefinedArtifact<IProjectArea> projectArea)
	{
		// The resolved artifact is cast to IProjectAreaHandle. If the context returns anything
		// else, the cast throws ClassCastException before a builder exists.
		return create(context, (IProjectAreaHandle) context.getArtifact(projectArea));
	}

	
	public static WorkItemBuilder create(ISetupContext context, IProjectAreaHandle projectArea)
	{
		return new WorkItemBuilderImpl(context, projectArea);
	}
	
	public abstract WorkItemBuilder predefined(IPredefinedArtifact<IWorkItem> resolvedArtifact);

	public abstract WorkItemBuilder type(String typeId);

	public abstract WorkItemBuilder summary(String summary);

	public abstract WorkItemBuilder description(String description);

	/**
	 * Each call carries one comment's author, creation time and text. The artifact overload below
	 * lets the author be a predefined contributor.
	 */
	public abstract WorkItemBuilder comment(IContributorHandle author, Timestamp creationDate, String comment);
	
	public abstract WorkItemBuilder comment(IPredefinedArtifact<IContributor> author, Timestamp creationDate, String comment);


	public abstract WorkItemBuilder category(ICategoryHandle category);
	
	public abstract WorkItemBuilder category(IPredefinedArtifact<ICategory> category);


	public abstract WorkItemBuilder owner(IContributorHandle contributor);

	public abstract WorkItemBuilder owner(IPredefinedArtifact<IContributor> contributor);

	/**
	 * Iteration, owner, category and creator take handles, while the link methods further down
	 * take full IWorkItem or IItem objects.
	 */
	public abstract WorkItemBuilder plannedFor(IIterationHandle iteration);
	
	public abstract WorkItemBuilder plannedFor(IPredefinedArtifact<IIteration> iteration);

	public abstract WorkItemBuilder creator(IContributorHandle creator);
	
	public abstract WorkItemBuilder creator(IPredefinedArtifact<IContributor> creator);
	
	public abstract WorkItemBuilder creationDate(Timestamp time);
	
	public abstract WorkItemBuilder dueDate(Timestamp time);

	/**
	 * The sequence value here is a double, whereas DeliverableBuilder takes an int.
	 */
	public abstract WorkItemBuilder sequenceValue(double sequenceValue);

	/**
	 * Duration and both estimates are long values whose parameter names denote milliseconds.
	 */
	public abstract WorkItemBuilder duration(long durationMS);
	
	public abstract WorkItemBuilder minEstimate(long millis);
	
	public abstract WorkItemBuilder maxEstimate(long millis);
	
	/**
	 * Priority and severity take typed Identifier values rather than plain strings, or predefined
	 * artifacts wrapping them.
	 */
	public abstract WorkItemBuilder priority(Identifier<IPriority> priority);
	
	public abstract WorkItemBuilder priority(IPredefinedArtifact<Identifier<IPriority>> priority);
	
	public abstract WorkItemBuilder severity(Identifier<ISeverity> severity);

	public abstract WorkItemBuilder severity(IPredefinedArtifact<Identifier<ISeverity>> severity);

	/**
	 * Tags are given as one String, not a collection.
	 */
	public abstract WorkItemBuilder tags(String tags);
	
	/**
	 * The four workflow flags take explicit booleans, so each can be set true or false.
	 */
	public abstract WorkItemBuilder inProgress(boolean isInProgress);

	public abstract WorkItemBuilder resolved(boolean isResolved);
	
	public abstract WorkItemBuilder reopened(boolean isReopened);

	public abstract WorkItemBuilder verified(boolean isVerified);

	public abstract WorkItemBuilder child(IWorkItem child);

	public abstract WorkItemBuilder child(IPredefinedArtifact<IWorkItem> child);

	public abstract WorkItemBuilder predecessor(IWorkItem predecessor);

	public abstract WorkItemBuilder predecessor(IPredefinedArtifact<IWorkItem> predecessor);

	public abstract WorkItemBuilder relatedWorkItem(IWorkItem workItem);

	public abstract WorkItemBuilder relatedWorkItem(IPredefinedArtifact<IWorkItem> workItem);

	public abstract WorkItemBuilder relatedArtifact(IItem artifact);
	
	public abstract WorkItemBuilder relatedArtifact(IPredefinedArtifact<IItem> artifact);
	
	public abstract WorkItemBuilder duplicate(IWorkItem duplicate);

	public abstract WorkItemBuilder duplicate(IPredefinedArtifact<IWorkItem> duplicate);
	
	public abstract WorkItemBuilder blocks(IWorkItem target);

	public abstract WorkItemBuilder blocks(IPredefinedArtifact<IWorkItem> target);

	/**
	 * The value is an Object, so its fit to the attribute's type is not checked at compile time.
	 */
	public abstract WorkItemBuilder attribute(IAttribute attribute, Object value);
	
	/**
	 * Extra save parameters are passed as a set of strings.
	 */
	public abstract WorkItemBuilder additionalSaveParameters(Set<String> additionalSaveParameters);
}
