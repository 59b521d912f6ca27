/*
 * Creates the builders used to make work item artifacts, such as work items, types, categories,
 * deliverables, attributes, approvals, queries, terms, expressions and attachments, each bound to
 * the shared build context held by the base class. Each overload that takes a string passes a
 * freshly made builder to the inherited register under that key and casts the result back to the
 * builder type. Work item builders also get a post-save hook that records every saved work item in
 * a set. Later, clean deletes exactly that set through the work item client, so it only removes
 * items that were saved through builders from this setup.
 */
package com.ibm.team.workitem.client.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.common.internal.setup.ISetupStore;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractSetup;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.rtc.common.internal.setup.builders.IPostSaveHook;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.setup.builders.ClientWorkItemBuilder;
import com.ibm.team.workitem.common.internal.setup.IWorkItemSetup;
import com.ibm.team.workitem.common.internal.setup.builders.ApprovalBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.ApprovalDescriptorBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.ApprovalsBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.AttachmentBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.AttributeBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.AttributeExpressionBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.CategoryBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.DeliverableBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.QueryDescriptorBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.TermBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemTypeBuilder;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * A setup instance that can be used to construct work item artifacts.
 * 
 */
public class WorkItemSetup extends AbstractSetup implements IWorkItemSetup
{
    /**
     * Work items saved through builders from workItem(), filled by their post-save hooks and
     * emptied by clean only after the delete call returns without an exception.
     */
    private final ItemHandleAwareHashSet<IWorkItem> fWorkItems = new ItemHandleAwareHashSet<IWorkItem>();

    /**
     * Instantiates a new work item setup.
     * 
     * @param buildContext
     *            the build context
     */
    public WorkItemSetup(IArtifactBuilderContext buildContext, ISetupStore store)
	{
        super(buildContext, store);
    }

    public WorkItemBuilder workItem()
	{
        // The client-side builder is returned under the common WorkItemBuilder type, so callers
        // see the same API as any other setup.
        ClientWorkItemBuilder builder = new ClientWorkItemBuilder(fBuildContext);
        IPostSaveHook<IWorkItem> postSaveHook = new IPostSaveHook<IWorkItem>()
        {

            // Runs after each save of this builder's artifact, so only items that were actually
            // saved are tracked for clean.
            public void itemSaved(AbstractArtifactBuilder.ArtifactSavedEvent<IWorkItem> saveEvent)
			{
                fWorkItems.add(saveEvent.fArtifact);
            }

        };
        builder.addPostSaveHook(postSaveHook);

        return builder;
    }

    public WorkItemBuilder workItem(String id)
	{
        // Goes through workItem() rather than constructing the builder directly, so registered
        // work item builders also carry the tracking hook.
        return (WorkItemBuilder) register(id, workItem());
    }

    public WorkItemTypeBuilder workItemType()
	{
        return new WorkItemTypeBuilder(fBuildContext);
    }

    public WorkItemTypeBuilder workItemType(String typeId)
	{
        return (WorkItemTypeBuilder) register(typeId, workItemType());
    }

    public CategoryBuilder category()
	{
        return new CategoryBuilder(fBuildContext);
    }

    public DeliverableBuilder deliverable()
	{
        return new DeliverableBuilder(fBuildContext);
    }

    public AttributeBuilder attribute()
	{
        return new AttributeBuilder(fBuildContext);
    }

    public ApprovalsBuilder approvals()
	{
        return new ApprovalsBuilder(fBuildContext);
    }

    public ApprovalDescriptorBuilder approvalDescriptor()
	{
        return new ApprovalDescriptorBuilder(fBuildContext);
    }

    public ApprovalBuilder approval()
	{
        return new ApprovalBuilder(fBuildContext);
    }

    /**
     * The string is only the key passed to register; nothing here splits it into a name and a
     * project.
     */
    public CategoryBuilder category(String nameAndProject)
	{
        return (CategoryBuilder) register(nameAndProject, category());
    }

    public DeliverableBuilder deliverable(String nameAndProject)
	{
        return (DeliverableBuilder) register(nameAndProject, deliverable());
    }

    public AttributeBuilder attribute(String nameAndProject)
	{
        return (AttributeBuilder) register(nameAndProject, attribute());
    }

    public ApprovalsBuilder approvals(String nameAndProject)
	{
        return (ApprovalsBuilder) register(nameAndProject, approvals());
    }

    public ApprovalDescriptorBuilder approvalDescriptor(String nameAndProject)
	{
        return (ApprovalDescriptorBuilder) register(nameAndProject, approvalDescriptor());
    }

    public ApprovalBuilder approval(String nameAndProject)
	{
        return (ApprovalBuilder) register(nameAndProject, approval());
    }

    public QueryDescriptorBuilder queryDescriptor()
	{
        return new QueryDescriptorBuilder(fBuildContext);
    }

    public QueryDescriptorBuilder queryDescriptor(String queryId)
	{
        return (QueryDescriptorBuilder) register(queryId, queryDescriptor());
    }

    public TermBuilder term()
	{
        return new TermBuilder(fBuildContext);
    }

    public AttributeExpressionBuilder attributeExpression()
	{
        return new AttributeExpressionBuilder(fBuildContext);
    }

    public AttachmentBuilder attachment()
	{
        return (AttachmentBuilder) new AttachmentBuilder(fBuildContext);
    }

    public AttachmentBuilder attachment(String id)
	{
        return (AttachmentBuilder) register(id, attachment());
    }

    public void clean()
	{
        // Looks up the work item client from the build context and hands it a list copy of the
        // tracked set, with a NullProgressMonitor so no progress is reported.
        try
		{
            ((IWorkItemClient) fBuildContext.getLibrary(IWorkItemClient.class)).deleteWorkItems(new ArrayList<IWorkItem>(
                    fWorkItems), new NullProgressMonitor());
            // Cleared only after the delete returns; if it throws, the set keeps its items so
            // clean can be called again.
            fWorkItems.clear();
        }
		catch (TeamRepositoryException e)
		{
            // The checked repository exception is wrapped because clean declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
