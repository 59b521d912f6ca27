package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Release;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.User;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.sample.money.internal.constants.WorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.WorkItemWrapper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Work item builder provides a simple way to build a work item.
 */
public class WorkItemBuilder extends AbstractItemBuilder<IWorkItem> {

	/**
	 * Kind of approval; chooses the descriptor type when the work item is built.
	 */
	public enum ApprovalType {
		
		APPROVAL, REVIEW, VERIFICATION
		
	}
	
	/**
	 * State given to each approver's approval.
	 */
	public enum ApprovalState {
		
		APPROVED, PENDING, REJECTED
		
	}
	
	/**
	 * Holds one approval descriptor: its type, its name, and the approvers with their states,
	 * matched by index.
	 */
	private class Approval {
		
		private ApprovalType fType;

		private List<User> fApprover = new ArrayList<User>();
		
		private List<ApprovalState> fApprovalStates = new ArrayList<ApprovalState>();

		private String fName;
		
	}
		
	/**
	 * Workflow action ids passed to saveWorkItem2 when resolving or starting work.
	 */
	private static final String STORY_RESOLVE_ACTION = "com.ibm.team.apt.storyWorkflow.action.a13";
	
	private static final String RETROSPECTIVE_START_WORKING_ACTION = "com.ibm.team.workitem.retrospectiveWorkflow.action.startworking";
	private static final String RETROSPECTIVE_COMPLETE_ACTION = "com.ibm.team.workitem.retrospectiveWorkflow.action.finish";

	/**
	 * Creates a work item builder.
	 * 
	 * @param context
	 *            context.
	 * @param projectArea
	 *            project area.
	 * @return work item builder.
	 * @throws TeamRepositoryException
	 */
	public static WorkItemBuilder create(IPredefinedSampleContext context, Project projectArea) throws TeamRepositoryException {
		// Resolves the project constant through the context and then delegates to the handle
		// overload.
		return create(context, context.getArtifact((IArtifactIdentifier) projectArea));
	}

	/**
	 * Creates a work item builder.
	 * 
	 * @param context
	 *            context.
	 * @param projectArea
	 *            project area.
	 * @return work item builder.
	 */
	public static WorkItemBuilder create(IPredefinedSampleContext context, IProjectAreaHandle projectArea) {
		return new WorkItemBuilder(context, projectArea);
	}

	/***************************************************************************
	 * Instance.
	 **************************************************************************/

	protected IProjectAreaHandle fProjectArea;
	protected String fType = null;
	protected String fSummary = null;
	protected String fDescription = null;
	protected ICategoryHandle fCategory = null;
	protected IContributorHandle fOwner = null;
	protected IIterationHandle fPlannedFor = null;
	protected IDeliverableHandle fFoundIn = null;
	protected IContributorHandle fCreator;
	protected IContributorHandle fResolver;
	protected Timestamp fCreationDate = null;
	protected Timestamp fDueDate = null;
	protected Long fEstimate = null;
	protected Long fMinEstimate = null;
	protected Long fMaxEstimate = null;
	protected Long fStoryPoints = null;
	protected Long fTimeSpent = null;
	protected Identifier<IPriority> fPriority = null;
	protected Identifier<ISeverity> fSeverity = null;
	protected String fTags = null;
	protected boolean fResolved = false;
	protected boolean fInProgress = false;
	protected Identifier<ILiteral> fRisk = null;
	protected Identifier<ILiteral> fBusinessValue = null;
	protected SequenceValue fSequenceValue;
	protected List<IComment> fComments = new ArrayList<IComment>();
	
	private IWorkItem fParent;
	private List<IWorkItem> fChildren = new ArrayList<IWorkItem>();
	private List<IWorkItem> fDuplicates = new ArrayList<IWorkItem>();
	private List<IWorkItem> fRelated = new ArrayList<IWorkItem>();
	private List<IWorkItem> fBlocks = new ArrayList<IWorkItem>();
	/**
	 * Arbitrary attribute values, applied after all built-in fields.
	 */
	private Map<IAttribute, Object> fAttributes = new HashMap<IAttribute, Object>();
	private List<Approval> fApprovals = new ArrayList<Approval>();
	
	/**
	 * Creates a work item builder.
	 * 
	 * @param context
	 *            context.
	 * @param projectArea
	 *            project area.
	 */
	public WorkItemBuilder(IPredefinedSampleContext context, IProjectAreaHandle projectArea) {
		super(context);
		fProjectArea = projectArea;
		// Without a call to type(), the work item is created with the type id "task".
		fType = "task"; //$NON-NLS-1$
	}

	/**
	 * Sets the type of work item to create.
	 * 
	 * @param type
	 *            a work item type.
	 * @return this builder
	 */
	public WorkItemBuilder type(WorkItemType type) {
		fType = type.getId();
		return this;
	}

	/**
	 * Sets the summary.
	 * 
	 * @param summary
	 *            a work item summary.
	 * @return builder.
	 */
	public WorkItemBuilder summary(String summary) {
		fSummary = summary;
		return this;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            a work item description.
	 * @return builder.
	 */
	public WorkItemBuilder description(String description) {
		fDescription = description;
		return this;
	}

	/**
	 * Adds a comment.
	 * 
	 * @param creator
	 *            creator.
	 * @param createdDate
	 *            creation date.
	 * @param text
	 *            comment's text.
	 * @return builder.
	 */
	public WorkItemBuilder comment(IContributorHandle creator, Timestamp createdDate, String text) {
		Comment comment = ModelFactory.eINSTANCE.createComment();
		Utils.initNew(comment);
		comment.setCreator(creator);
		comment.setCreationDate(createdDate);
		comment.setContent(text);
		fComments.add(comment);
		return this;
	}

	/**
	 * Adds a comment.
	 * 
	 * @param creator
	 *            creator.
	 * @param createdDate
	 *            creation date.
	 * @param text
	 *            comment's text.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder comment(User creator, Timestamp createdDate, String text) throws TeamRepositoryException {
		return comment(resolve((IArtifactIdentifier) creator), createdDate, text);
	}
	
	/**
	 * Sets an approval
	 * @param type approval type. 
	 * @param name approval name.
	 * @param approver approver.
	 * @param states approval state.
	 * @return builder.
	 */
	public WorkItemBuilder approval(ApprovalType type, String name, List<User> approver, List<ApprovalState> states) {
		// Each call adds a new approval; earlier approvals are kept, not replaced.
		Approval approval = new Approval();
		approval.fType = type;
		approval.fName = name;
		// The caller's lists are kept by reference. Changes made to them before build still take
		// effect.
		approval.fApprover = approver;
		approval.fApprovalStates = states;
		
		fApprovals.add(approval);
		
		return this;
	}
	
	/**
	 * Sets the category.
	 * 
	 * @param category
	 *            category.
	 * @return builder.
	 */
	public WorkItemBuilder category(ICategoryHandle category) {
		fCategory = category;
		return this;
	}

	/**
	 * Sets the category.
	 * 
	 * @param category
	 *            category.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder category(IPredefinedArtifact<ICategory> category) throws TeamRepositoryException {
		return category(resolve(category));
	}

	/**
	 * Sets the owner.
	 * 
	 * @param owner
	 *            owner.
	 * @return builder.
	 */
	public WorkItemBuilder owner(IContributorHandle owner) {
		fOwner = owner;
		return this;
	}

	/**
	 * Sets the owner.
	 * 
	 * @param owner
	 *            owner.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder owner(User owner) throws TeamRepositoryException {
		return owner(resolve((IArtifactIdentifier) owner));
	}

	/**
	 * Sets the planned-for iteration.
	 * 
	 * @param plannedFor
	 *            plan item.
	 * @return builder.
	 */
	public WorkItemBuilder plannedFor(IIterationHandle plannedFor) {
		fPlannedFor = plannedFor;
		return this;
	}
	
	/**
	 * Sets plan for.
	 * @param target plan for.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder plannedFor(IPredefinedArtifact<IIteration> target) throws TeamRepositoryException {
		return plannedFor(resolve(target));
	}

	/**
	 * Sets the found in release.
	 * 
	 * @param release
	 *            release.
	 * @return builder.
	 */
	public WorkItemBuilder foundIn(IDeliverableHandle release) {
		fFoundIn = release;
		return this;
	}
	
	/**
	 * Sets the found in release.
	 * 
	 * @param release
	 *            release.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder foundIn(Release release) throws TeamRepositoryException {
		// The resolved release is cast to IDeliverable before being stored as a handle.
		return foundIn((IDeliverable) resolve((IArtifactIdentifier) release));
	}


	/**
	 * Sets the creator.
	 * 
	 * @param creator
	 *            creator.
	 * @return builder.
	 */
	public WorkItemBuilder creator(IContributorHandle creator) {
		fCreator = creator;
		return this;
	}

	/**
	 * Sets the creator.
	 * 
	 * @param creator
	 *            creator.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder creator(User creator) throws TeamRepositoryException {
		return creator(resolve((IArtifactIdentifier) creator));
	}

	/**
	 * Sets the resolver.
	 * 
	 * @param resolver
	 *            resolver.
	 * @return builder.
	 */
	public WorkItemBuilder resolvedBy(IContributorHandle resolver) {
		fResolver = resolver;
		return this;
	}

	/**
	 * Sets the resolver.
	 * 
	 * @param resolver
	 *            resolver.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder resolvedBy(User resolver) throws TeamRepositoryException {
		return resolvedBy(resolve((IArtifactIdentifier) resolver));
	}


	/**
	 * Sets the creation date.
	 * 
	 * @param creationDate
	 *            a work item creation date.
	 * @return builder.
	 */
	public WorkItemBuilder creationDate(Timestamp creationDate) {
		fCreationDate = creationDate;
		return this;
	}

	/**
	 * Sets the due date.
	 * 
	 * @param dueDate
	 *            a work item due date.
	 * @return builder.
	 */
	public WorkItemBuilder dueDate(Timestamp dueDate) {
		fDueDate = dueDate;
		return this;
	}

	/**
	 * Sets the sequence value.
	 * 
	 * @param value
	 *            a work item sequence value.
	 * @return builder.
	 */
	public WorkItemBuilder sequenceValue(double value) {
		// Converted to a SequenceValue now and serialized against the owner only at build time.
		fSequenceValue = SequenceValue.FACTORY.valueOf(value);
		return this;
	}
	
	/**
	 * Sets estimate in hours.
	 * 
	 * @param estimateHours
	 *            an estimate.
	 * @return builder.
	 */
	public WorkItemBuilder estimate(long estimateHours) {
		// Converts hours to milliseconds. For example, 2 hours becomes 2 * 60 * 60 * 1000 =
		// 7,200,000. The long product overflows only beyond about 2.5 trillion hours.
		fEstimate = new Long(estimateHours * 60 * 60 * 1000);
		return this;
	}
	
	/**
	 * Sets time spent in hours.
	 * 
	 * @param timeSpentHours
	 *            a time spent.
	 * @return builder.
	 */
	public WorkItemBuilder timeSpent(long timeSpentHours) {
		// Same conversion as estimate(): hours become milliseconds, so 3 hours is 10,800,000.
		fTimeSpent = new Long(timeSpentHours * 60 * 60 * 1000);
		return this;
	}

	/**
	 * Sets the minimum estimate
	 * 
	 * @param duration
	 *            duration
	 * @return builder
	 * 
	 */
	public WorkItemBuilder minEstimate(long duration) {
		// The value is stored unchanged. Unlike estimate(), no hours-to-milliseconds conversion
		// happens here.
		fMinEstimate = new Long(duration);
		return this;
	}
	
	/**
	 * Sets the maximum estimate
	 * 
	 * @param duration
	 *            duration
	 * @return builder
	 * 
	 */
	public WorkItemBuilder maxEstimate(long duration) {
		// Stored unchanged, like minEstimate().
		fMaxEstimate = new Long(duration);
		return this;
	}	
	
	/**
	 * Sets the story points
	 * 
	 * @param points
	 *            story points
	 * @return builder
	 * 
	 */
	public WorkItemBuilder storyPoints(long points) {
		fStoryPoints = new Long(points);
		return this;
	}	
	
	/**
	 * Sets a priority.
	 * 
	 * @param priority
	 *            a work item priority.
	 * @return builder.
	 */
	public WorkItemBuilder priority(Identifier<IPriority> priority) {
		fPriority = priority;
		return this;
	}
	
	/**
	 * Sets a priority.
	 * 
	 * @param priority
	 *            a work item priority.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder priority(IPredefinedArtifact<Identifier<IPriority>> priority) throws TeamRepositoryException {
		return priority(resolve(priority));
	}

	/**
	 * Sets a severity.
	 * 
	 * @param severity
	 *            a work item severity.
	 * @return builder.
	 */
	public WorkItemBuilder severity(Identifier<ISeverity> severity) {
		fSeverity = severity;
		return this;
	}

	/**
	 * Sets a severity.
	 * 
	 * @param severity
	 *            a work item severity.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder severity(IPredefinedArtifact<Identifier<ISeverity>> severity) throws TeamRepositoryException {
		return severity(resolve(severity));
	}

	/**
	 * Sets a tags.
	 * 
	 * @param tags
	 *            a work item tags.
	 * @return builder.
	 */
	public WorkItemBuilder tags(String tags) {
		fTags = tags;
		return this;
	}

	/**
	 * Sets resolve state
	 * 
	 * @param resolved
	 *            a resolved state.
	 * @return builder.
	 */
	public WorkItemBuilder resolved(boolean resolved) {
		fResolved = resolved;
		return this;
	}

	/**
	 * Sets in-progress state
	 * 
	 * @param inProgress
	 *            an in-progress state.
	 * @return builder.
	 */
	public WorkItemBuilder inProgress(boolean inProgress) {
		fInProgress = inProgress;
		return this;
	}
	
	/**
	 * Adds a child work item.
	 * @param workItem a child work item.
	 * @return builder.
	 */
	public WorkItemBuilder child(IWorkItem workItem) {
		// Null work items are ignored; duplicates in the list each produce a link.
		if (workItem != null) {
			fChildren.add(workItem);
		}
		return this;
	}

	/**
	 * Adds a child work item.
	 * @param workItem a child work item.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder child(WorkItem workItem) throws TeamRepositoryException {
		return child(resolve(workItem));
	}

	/**
	 * Sets a parent.
	 * @param workItem a parent.
	 * @return builder.
	 */
	public WorkItemBuilder parent(IWorkItem workItem) {
		// A null parent keeps any parent set earlier. A non-null one replaces it, so there is at
		// most one parent.
		if (workItem != null) {
			fParent = workItem;
		}
		return this;
	}

	/**
	 * Sets a parent.
	 * @param workItem a parent.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder parent(WorkItem workItem) throws TeamRepositoryException {
		return parent(resolve(workItem));
	}

	/**
	 * Adds a related work item.
	 * @param workItem a related work item.
	 * @return builder.
	 */
	public WorkItemBuilder relatedWorkItem(IWorkItem workItem) {
		if (workItem != null) {
			fRelated.add(workItem);
		}
		return this;
	}

	/**
	 * Adds a related work item.
	 * @param workItem a related work item.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder relatedWorkItem(WorkItem workItem) throws TeamRepositoryException {
		return relatedWorkItem(resolve(workItem));
	}

	/**
	 * Adds a related artifact. The artifact is currently ignored.
	 * @param artifact a related artifact.
	 * @return builder.
	 */
	public WorkItemBuilder relatedArtifact(IItem artifact) {
		return this;
	}

	/**
	 * Adds a related artifact.
	 * @param artifact a related artifact.
	 * @return builder.
	 * @throws TeamRepositoryException
	 */
	public WorkItemBuilder relatedArtifact(IPredefinedArtifact<IItem> artifact) throws TeamRepositoryException {
		return relatedArtifact(resolve(artifact));
	}

	/**
	 * Adds a duplicate.
	 * @param workItem a duplicate.
	 * @return builder.
	 */
	public WorkItemBuilder duplicate(IWorkItem workItem) {
		if (workItem != null) {
			fDuplicates.add(workItem);
		}
		return this;
	}

	/**
	 * Adds a duplicate.
	 * @param workItem a duplicate.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder duplicate(WorkItem workItem) throws TeamRepositoryException {
		return duplicate(resolve(workItem));
	}

	/**
	 * Adds a blocking work item.
	 * @param workItem a blocking work item.
	 * @return builder.
	 */
	public WorkItemBuilder blocks(IWorkItem workItem) {
		if (workItem != null) {
			fBlocks.add(workItem);
		}
		return this;
	}

	/**
	 * Adds an attribute.
	 * @param attribute an attribute.
	 * @param value a value.
	 * @return builder.
	 */
	public WorkItemBuilder attribute(IAttribute attribute, Object value) {
		// Setting the same attribute again replaces the earlier value.
		fAttributes.put(attribute, value);
		return this;
	}

	/**
	 * Adds a blocking work item.
	 * @param workItem a blocking work item.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder blocks(WorkItem workItem) throws TeamRepositoryException {
		return blocks(resolve(workItem));
	}

	/**
	 * Sets a risk.
	 * @param risk a risk.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder risk(IPredefinedArtifact<Identifier<ILiteral>> risk) throws TeamRepositoryException {
		return risk(resolve(risk));
	}

	/**
	 * Sets a risk.
	 * @param risk a risk.
	 * @return builder.
	 */
	public WorkItemBuilder risk(Identifier<ILiteral> risk) {
		fRisk = risk;
		return this;
	}
	
	/**
	 * Sets a business value.
	 * @param businessValue a business value.
	 * @return builder.
	 * @throws TeamRepositoryException 
	 */
	public WorkItemBuilder businessValue(IPredefinedArtifact<Identifier<ILiteral>> businessValue) throws TeamRepositoryException {
		return businessValue(resolve(businessValue));
	}
	
	/**
	 * Sets a business value.
	 * @param businessValue a business value.
	 * @return builder.
	 */
	public WorkItemBuilder businessValue(Identifier<ILiteral> businessValue) {
		fBusinessValue = businessValue;
		return this;
	}
	
	@Override
	protected IWorkItem doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Total work is 8 when workflow saves may follow the first save and 5 otherwise. Only the
		// type lookup below reports a share (1 unit); the other server calls get the monitor
		// itself.
		monitor.beginTask(Messages.WorkItemBuilder_CREATING_WORK_ITEM_TASK_NAME, fResolved || fInProgress ? 8 : 5);
		IWorkItemServer server = getContext().getService(IWorkItemServer.class);
		// fType is looked up by id in the builder's project area.
		IWorkItemType workItemType = server.findWorkItemType(fProjectArea, fType, new SubProgressMonitor(monitor, 1));
		IWorkItem workingCopy = server.createWorkItem2(workItemType);

		try {
			if (fSummary != null) {
				// Summary and description are taken as plain text, not as HTML markup.
				workingCopy.setHTMLSummary(XMLString.createFromPlainText(fSummary));
			}
			if (fDescription != null) {
				workingCopy.setHTMLDescription(XMLString.createFromPlainText(fDescription));
			}
			if (fCategory != null) {
				workingCopy.setCategory(fCategory);
			}
			if (fOwner != null) {
				workingCopy.setOwner(fOwner);
			}
			if (fPlannedFor != null) {
				workingCopy.setTarget(fPlannedFor);
			}
			// The cast to the internal model class assumes the working copy from createWorkItem2
			// is that implementation. The same applies to time spent, sequence value and resolver.
			if (fFoundIn != null) {
				((com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy).setFoundIn(fFoundIn);
			}
			if (fCreationDate != null) {
				workingCopy.setCreationDate(fCreationDate);
			}
			if (fCreator != null) {
				workingCopy.setCreator(fCreator);
			}
			if (fDueDate != null) {
				workingCopy.setDueDate(fDueDate);
			}
			if (fEstimate != null) {
				workingCopy.setDuration(fEstimate);
			}
			if (fMinEstimate != null) {
				// The attribute is added as a custom attribute only when the work item type does
				// not already carry it, so setValue below has a slot to write to.
				IAttribute attribute = server.findAttribute(fProjectArea, "com.ibm.team.apt.estimate.minimal", monitor); //$NON-NLS-1$
				if (!workingCopy.hasAttribute(attribute)) {
					workingCopy.addCustomAttribute(attribute);
				}
				workingCopy.setValue(attribute, fMinEstimate);				
			}
			if (fMaxEstimate != null) {
				IAttribute attribute = server.findAttribute(fProjectArea, "com.ibm.team.apt.estimate.maximal", monitor); //$NON-NLS-1$
				if (!workingCopy.hasAttribute(attribute)) {
					workingCopy.addCustomAttribute(attribute);
				}
				workingCopy.setValue(attribute, fMaxEstimate);
			}
			// Unlike the estimates above, business value and risk are set without first adding the
			// attribute when it is missing.
			if (fBusinessValue != null) {
				IAttribute attribute = server.findAttribute(fProjectArea, "businessvalue", monitor); //$NON-NLS-1$
				workingCopy.setValue(attribute, fBusinessValue);
			}
			if (fRisk != null) {
				IAttribute attribute = server.findAttribute(fProjectArea, "risk", monitor); //$NON-NLS-1$
				workingCopy.setValue(attribute, fRisk);
			}
			
			// Story points are matched to a literal of the complexity enumeration by string id.
			// For example, 5 matches the literal whose id is "5". If no literal matches, the
			// attribute is left unset and no error is raised.
			if (fStoryPoints != null) {
				IAttribute attribute = server.findAttribute(fProjectArea, "com.ibm.team.apt.attribute.complexity", monitor); //$NON-NLS-1$
				Identifier<? extends ILiteral> id = null;
				// The enumeration is resolved with a null monitor, so this lookup reports no
				// progress.
				IEnumeration<? extends ILiteral> complexity = server.resolveEnumeration(attribute, new NullProgressMonitor());
				List <? extends ILiteral > literals = complexity.getEnumerationLiterals();
				for (ILiteral literal : literals) {
					if (literal.getIdentifier2().getStringIdentifier().equals(String.valueOf(fStoryPoints))) {
						id = literal.getIdentifier2();
						break;
					}
				}
				if (id != null) {
					if (!workingCopy.hasAttribute(attribute)) {
						workingCopy.addCustomAttribute(attribute);
					}
					workingCopy.setValue(attribute, id);
				}
			} 
			if (fTimeSpent != null) {
				((com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy).setTimeSpent(fTimeSpent);
			}
			if (fPriority != null) {
				workingCopy.setPriority(fPriority);
			}
			if (fSeverity != null) {
				workingCopy.setSeverity(fSeverity);
			}
			if (fTags != null) {
				workingCopy.setTags(fTags);
			}		

			// Comments are appended in the order they were added to the builder.
			for (IComment comment: fComments) {
				workingCopy.getComments().append(comment);
			}
			
			IApprovals approvals = workingCopy.getApprovals();
			
			for (Approval approvalObj: fApprovals) {
				IApprovalDescriptor descriptor = null; 
				
				// A null type makes this switch throw NullPointerException. The three enum values
				// each pick a descriptor type, so the default branch is never reached with the
				// current values.
				switch (approvalObj.fType) {
				case APPROVAL:
					descriptor = approvals.createDescriptor(WorkItemApprovals.APPROVAL_TYPE.getIdentifier(), approvalObj.fName);
					break;

				case REVIEW:
					descriptor = approvals.createDescriptor(WorkItemApprovals.REVIEW_TYPE.getIdentifier(), approvalObj.fName);
					break;
					
				case VERIFICATION:
					descriptor = approvals.createDescriptor(WorkItemApprovals.VERIFICATION_TYPE.getIdentifier(), approvalObj.fName);
					break;
					
				default:
					break;
				}
				// The descriptor is added before the approvals that point to it, in the order the
				// approvals were registered.
				approvals.add(descriptor);
				
				// fApprover and fApprovalStates are parallel lists: approver i gets state i. The
				// states list needs at least as many entries as approvers, or List.get throws
				// IndexOutOfBoundsException. Extra states are ignored.
				for (int i = 0; i < approvalObj.fApprover.size(); i++) {
					IContributor approver = resolve((IArtifactIdentifier) approvalObj.fApprover.get(i));
					ApprovalState state = approvalObj.fApprovalStates.get(i);
					IApproval approval = approvals.createApproval(descriptor, approver);
					
					switch (state) {
					case APPROVED:
						approval.setStateIdentifier(WorkItemApprovals.APPROVED_STATE.getIdentifier());
						break;

					case PENDING:
						approval.setStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());
						break;
						
					case REJECTED:
						approval.setStateIdentifier(WorkItemApprovals.REJECTED_STATE.getIdentifier());
						break;
						
					default:
						break;
					}
					
					approvals.add(approval);
				}
				
			}

			// The sequence value is serialized against the owner, so it is written only when an
			// owner is also set. Without an owner it is dropped.
			if ((fSequenceValue != null) && (fOwner != null)) {
				com.ibm.team.workitem.common.internal.model.WorkItem workItem = (com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy;
				workItem.setInternalSequenceValue(fSequenceValue.serializeSequenceValue(fOwner));
			}
			
			// References are resolved after all field values are set. The links added below are
			// staged in them and saved together with the work item through the wrapper.
			IWorkItemReferences references = server.resolveWorkItemReferences(workingCopy, monitor);
			
			if (fParent != null) {
				doSetLinks(references, Collections.singletonList(fParent), WorkItemEndPoints.PARENT_WORK_ITEM);
			}
			doSetLinks(references, fChildren, WorkItemEndPoints.CHILD_WORK_ITEMS);
			doSetLinks(references, fBlocks, WorkItemEndPoints.BLOCKS_WORK_ITEM);
			doSetLinks(references, fDuplicates, WorkItemEndPoints.DUPLICATE_WORK_ITEM);
			doSetLinks(references, fRelated, WorkItemEndPoints.RELATED_WORK_ITEM);

			// Generic attributes are applied after every built-in field. An entry for an attribute
			// that was already set above overwrites that value. HashMap gives no order among the
			// entries.
			for (Map.Entry<IAttribute, Object> entry: fAttributes.entrySet()) {
				workingCopy.setValue(entry.getKey(), entry.getValue());
			}
				
			WorkItemWrapper wrapper = new WorkItemWrapper(workingCopy, references, null);
			// This first save creates the work item. Every later step takes a fresh working copy
			// of the saved item and saves it again, optionally with a workflow action.
			server.saveWorkItems(Collections.singletonList(wrapper));
			
			if (fResolved) {
				String action = null;
				
				// Retrospectives resolve through two actions, start working and then finish.
				// Stories use a fixed resolve action. Any other type asks its workflow for a
				// resolve action; if there is none, the item stays in its initial state without an
				// error.
				if (fType.equals(WorkItemType.RETROSPECTIVE.getId())) {
					workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
					server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor), RETROSPECTIVE_START_WORKING_ACTION);
					workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
					server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor), RETROSPECTIVE_COMPLETE_ACTION);
				} else {
					if (fType.equals(WorkItemType.STORY.getId())) {
						action = STORY_RESOLVE_ACTION;
					} else {
						IWorkflowInfo workflowInfo = server.findWorkflowInfo(workingCopy, monitor);
						if (workflowInfo != null) {
							Identifier<IWorkflowAction> resolveActionId = workflowInfo.getResolveActionId();
							if (resolveActionId != null) {
								action = resolveActionId.getStringIdentifier();
							}
						}
					}
					if (action != null) {
						workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
						server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor), action);
					}
				}

				// The resolver is written in its own save with no action, after the resolving
				// action. It is applied only when resolved(true) was set.
				if (fResolver != null) {
					workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
					((com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy).setResolver(fResolver);
					server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor), null);
				}
				
				// Returns the last saved working copy. When resolved is set, the in-progress
				// handling below is skipped.
				return workingCopy;
			} 

			// In-progress only moves retrospectives. For other types the flag changes only the
			// progress total.
			if (fInProgress && fType.equals(WorkItemType.RETROSPECTIVE.getId())) {
				workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
				server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor), RETROSPECTIVE_START_WORKING_ACTION);
			}
			
			return workingCopy;
			
		} finally {
			// Runs even when a lookup or save throws, so the monitor is always closed.
			monitor.done();
		}
	}
	
	/**
	 * Adds links to the given work items.
	 * @param references references.
	 * @param targets targets.
	 * @param endPoint end point.
	 * @throws TeamRepositoryException
	 */
	private void doSetLinks(IWorkItemReferences references, List<IWorkItem> targets, IEndPointDescriptor endPoint) throws TeamRepositoryException {
		// Adds one link per target in list order. An empty list adds none.
		for (IWorkItem target: targets) {
			references.add(endPoint, WorkItemLinkTypes.createWorkItemReference(target));
		}
	}

	/**
	 * Adds a link to another work item.
	 * @param references references.
	 * @param other other work item.
	 * @param endPoint end point.
	 * @throws TeamRepositoryException
	 */
	protected void doAddLink(IWorkItemReferences references, IWorkItem other, IEndPointDescriptor endPoint)
			throws TeamRepositoryException {
		references.add(endPoint, WorkItemLinkTypes.createWorkItemReference(other));
	}
	
}
