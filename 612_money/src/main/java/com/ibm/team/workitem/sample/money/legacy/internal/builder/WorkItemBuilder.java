/*
 * A fluent builder that gathers values for a new work item in fields and creates the item only
 * when doBuild runs. Each setter stores one value and returns the builder, so calls can be chained
 * in any order. Overloads that take users, releases, predefined artifacts or sample work items
 * first turn them into repository objects through the inherited resolve, then pass them to the
 * handle-based overload. doBuild creates a working copy of the chosen type, copies every value
 * that was set, adds comments, approvals, links and custom attributes, and saves it once. It then
 * runs optional workflow actions through further saves.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.Release;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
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
import com.ibm.team.workitem.sample.money.internal.builder.Messages;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.WorkItemType;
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
 * Service-like object used to create a work item. Methods are provided to set
 * values on the work item.
 */
public class WorkItemBuilder extends AbstractItemBuilder<IWorkItem> {

	/**
	 * Project area used to look up the work item type and every attribute, workflow and
	 * enumeration during the build.
	 */
	protected IProjectAreaHandle fProjectArea;

	/**
	 * Work item type id; the constructor sets it to "task", and type() replaces it.
	 */
	protected String fType = null;
	protected String fSummary = null;
	protected String fDescription = null;

	protected ICategoryHandle fCategory = null;
	protected IContributorHandle fOwner = null;
	protected IIterationHandle fPlannedFor = null;
	protected IDeliverableHandle fFoundIn = null;
	/**
	 * Creator and resolver default to null, like the other fields, so nothing is written to the
	 * item unless a setter was called.
	 */
	protected IContributorHandle fCreator; 
	protected IContributorHandle fResolver;

	protected Timestamp fCreationDate = null;
	protected Timestamp fDueDate = null;

	/**
	 * fEstimate and fTimeSpent hold milliseconds, converted from hours by their setters;
	 * fMinEstimate and fMaxEstimate hold the milliseconds as passed in.
	 */
	protected Long fEstimate = null;
	protected Long fMinEstimate = null;
	protected Long fMaxEstimate = null;
	/**
	 * Story points are not stored as a number on the item; doBuild matches their decimal text
	 * against the identifiers of the complexity enumeration's literals.
	 */
	protected Long fStoryPoints = null;
	protected Long fTimeSpent = null;

	protected Identifier<IPriority> fPriority = null;
	protected Identifier<ISeverity> fSeverity = null;
	
	protected String fTags = null;
	
	/**
	 * When both flags are set, fResolved wins, because doBuild checks it first and only looks at
	 * fInProgress in the else branch.
	 */
	protected boolean fResolved = false;
	protected boolean fInProgress = false;
	
	protected Identifier<ILiteral> fRisk = null;
	protected Identifier<ILiteral> fBusinessValue = null;
	
	/**
	 * Applied only when an owner is set as well, because it is serialized against that owner.
	 */
	protected SequenceValue fSequenceValue;

	/**
	 * Comment model objects are created at once by comment() and appended to the item in the order
	 * they were added.
	 */
	protected List<IComment> fComments = new ArrayList<IComment>();
	
	/**
	 * Only one parent is kept; a later non-null call to parent() replaces the earlier one.
	 */
	private IWorkItem fParent;
	private List<IWorkItem> fChildren = new ArrayList<IWorkItem>();
	private List<IWorkItem> fDuplicates = new ArrayList<IWorkItem>();
	private List<IWorkItem> fRelated = new ArrayList<IWorkItem>();
	private List<IWorkItem> fBlocks = new ArrayList<IWorkItem>();
	
	/**
	 * Written after every other value, so an entry here overrides a value set earlier in the build
	 * for the same attribute. A repeated key keeps only its last value, and HashMap gives no fixed
	 * order between entries.
	 */
	private Map<IAttribute, Object> fAttributes = new HashMap<IAttribute, Object>();
	
	private List<Approval> fApprovals = new ArrayList<Approval>();

	/**
	 * Holds one approval request; approvers and states form parallel lists paired by index, so the
	 * states list must be at least as long as the approver list.
	 */
	private class Approval {
		private ApprovalType fType;
		private List<User> fApprover = new ArrayList<User>();
		private List<ApprovalState> fApprovalStates = new ArrayList<ApprovalState>();
		private String fName;
	}
	/**
	 * Each constant is mapped in doBuild to the matching WorkItemApprovals descriptor type.
	 */
	public enum ApprovalType {
		APPROVAL, REVIEW, VERIFICATION
	}
	
	/**
	 * Each constant is mapped in doBuild to the matching WorkItemApprovals state identifier.
	 */
	public enum ApprovalState {
		APPROVED, PENDING, REJECTED,
	}
	/**
	 * Workflow action ids passed to saveWorkItem2 for stories and retrospectives. Other types take
	 * their resolve action from the workflow info.
	 */
	private static final String STORY_RESOLVE_ACTION = "com.ibm.team.apt.storyWorkflow.action.a13"; //$NON-NLS-1$
	private static final String RETROSPECTIVE_START_WORKING_ACTION = "com.ibm.team.workitem.retrospectiveWorkflow.action.startworking"; //$NON-NLS-1$
	private static final String RETROSPECTIVE_COMPLETE_ACTION = "com.ibm.team.workitem.retrospectiveWorkflow.action.finish"; //$NON-NLS-1$

	/**
	 * Looks up the project area's artifact through the context and casts it to a handle before
	 * taking the handle-based path.
	 */
	public static WorkItemBuilder create(IPredefinedSampleContext context, Project projectArea)
			throws TeamRepositoryException {
		return create(context, (IProjectAreaHandle) context.getArtifact(projectArea));
	}

	public static WorkItemBuilder create(IPredefinedSampleContext context, IProjectAreaHandle projectArea) {
		return new WorkItemBuilder(context, projectArea);
	}

	/**
	 * Only stores the context and project area; no repository access happens until doBuild.
	 */
	public WorkItemBuilder(IPredefinedSampleContext context, IProjectAreaHandle projectArea) {
		super(context);
		fProjectArea = projectArea;
		fType = "task"; //$NON-NLS-1$
	}

	public WorkItemBuilder type(WorkItemType type) {
		fType = type.getId();
		return this;
	}

	public WorkItemBuilder summary(String summary) {
		fSummary = summary;
		return this;
	}

	public WorkItemBuilder description(String description) {
		fDescription = description;
		return this;
	}

	/**
	 * Builds the comment model object now. Utils.initNew runs before any property is set. The
	 * comment is only attached to the work item in doBuild.
	 */
	public WorkItemBuilder comment(IContributorHandle creator, Timestamp createdDate, String text) {
		Comment comment =
		ModelFactory.eINSTANCE.createComment();
		Utils.initNew(comment);
		comment.setCreator(creator);
		comment.setCreationDate(createdDate);
		comment.setContent(text);
		fComments.add(comment);
		return this;
	}

	public WorkItemBuilder comment(User creator, Timestamp createdDate, String text) throws TeamRepositoryException {
		return comment(resolve(creator), createdDate, text);
	}

	/**
	 * Keeps the given list objects themselves, so changes made to them before the build are what
	 * doBuild sees; each approver at index i takes the state at index i.
	 */
	public WorkItemBuilder approval(ApprovalType type, String name, List<User> approver, List<ApprovalState> states) {
		Approval approval = new Approval();
		approval.fType = type;
		approval.fName = name;
		approval.fApprover = approver;
		approval.fApprovalStates = states;
		fApprovals.add(approval);
		return this;
	}

	public WorkItemBuilder category(ICategoryHandle category) {
		fCategory = category;
		return this;
	}

	public WorkItemBuilder category(IPredefinedArtifact<ICategory> category) throws TeamRepositoryException {
		return category(resolve(category));
	}

	public WorkItemBuilder owner(IContributorHandle owner) {
		fOwner = owner;
		return this;
	}

	public WorkItemBuilder owner(User owner) throws TeamRepositoryException {
		return owner(resolve(owner));
	}

	public WorkItemBuilder plannedFor(IIterationHandle plannedFor) {
		fPlannedFor = plannedFor;
		return this;
	}

	public WorkItemBuilder plannedFor(IPredefinedArtifact<IIteration> target) throws TeamRepositoryException {
		return plannedFor(resolve(target));
	}

	public WorkItemBuilder foundIn(IDeliverableHandle release) {
		fFoundIn = release;
		return this;
	}

	public WorkItemBuilder foundIn(Release release) throws TeamRepositoryException {
		// The resolved release is cast to IDeliverable so that the handle overload can take it.
		return foundIn((IDeliverable) resolve(release));
	}
	
	public WorkItemBuilder creator(IContributorHandle creator) {
		fCreator = creator;
		return this;
	}

	public WorkItemBuilder creator(User creator) throws TeamRepositoryException {
		return creator(resolve(creator));
	}
	
	public WorkItemBuilder resolvedBy(IContributorHandle resolver) {
		fResolver = resolver;
		return this;
	}

	public WorkItemBuilder resolvedBy(User resolver) throws TeamRepositoryException {
		return resolvedBy(resolve(resolver));
	}
	
	public WorkItemBuilder creationDate(Timestamp creationDate) {
		fCreationDate = creationDate;
		return this;
	}

	public WorkItemBuilder dueDate(Timestamp dueDate) {
		fDueDate = dueDate;
		return this;
	}
	
	/**
	 * Converts the double through SequenceValue.FACTORY; doBuild uses it only when an owner is
	 * also set.
	 */
	public WorkItemBuilder sequenceValue(double value) {
		fSequenceValue = SequenceValue.FACTORY.valueOf(value);	
		return this;
	}

	/**
	 * @param estimateHours estimate in hours.
	 */
	public WorkItemBuilder estimate(long estimateHours) {
		// Hours become milliseconds in long arithmetic; for example 3 hours gives 3 × 3600 × 1000
		// = 10,800,000.
		fEstimate = new Long(estimateHours * 3600L * 1000L);
		return this;
	}

	/**
	 * @param timeSpentHours time spent in hours.
	 */
	public WorkItemBuilder timeSpent(long timeSpentHours) {
		// Same conversion as estimate: 2 hours are stored as 7,200,000 milliseconds.
		fTimeSpent = new Long(timeSpentHours * 3600L * 1000L);
		return this;
	}

	/**
	 * @param duration min estimate in millis.
	 */
	public WorkItemBuilder minEstimate(long duration) {
		// Unlike estimate, no conversion is applied; the caller passes milliseconds.
		fMinEstimate = new Long(duration);
		return this;
	}
	
	/**
	 * @param duration max estimate in millis.
	 */
	public WorkItemBuilder maxEstimate(long duration) {
		fMaxEstimate = new Long(duration);
		return this;
	}
	
	public WorkItemBuilder storyPoints(long points) {
		fStoryPoints = new Long(points);
		return this;
	}

	public WorkItemBuilder priority(Identifier<IPriority> priority) {
		fPriority = priority;
		return this;
	}

	public WorkItemBuilder priority(IPredefinedArtifact<Identifier<IPriority>> priority) throws TeamRepositoryException {
		return priority(resolve(priority));
	}

	public WorkItemBuilder severity(Identifier<ISeverity> severity) {
		fSeverity = severity;
		return this;
	}

	public WorkItemBuilder severity(IPredefinedArtifact<Identifier<ISeverity>> severity) throws TeamRepositoryException {
		return severity(resolve(severity));
	}

	public WorkItemBuilder tags(String tags) {
		fTags = tags;
		return this;
	}
	
	public WorkItemBuilder resolved(boolean resolved) {
		fResolved = resolved;
		return this;
	}
	
	public WorkItemBuilder inProgress(boolean inProgress) {
		fInProgress = inProgress;
		return this;
	}
	
	/**
	 * A null work item is ignored. The same item added twice is kept twice and produces two
	 * references.
	 */
	public WorkItemBuilder child(IWorkItem workItem) {
		if (workItem != null) {
			fChildren.add(workItem);
		}
		return this;
	}

	public WorkItemBuilder child(WorkItem workItem) throws TeamRepositoryException {
		return child(resolve(workItem));
	}

	/**
	 * A null argument leaves any parent that was already set in place.
	 */
	public WorkItemBuilder parent(IWorkItem workItem) {
		if (workItem != null) {
			fParent = workItem;
		}
		return this;
	}

	public WorkItemBuilder parent(WorkItem workItem) throws TeamRepositoryException {
		return parent(resolve(workItem));
	}

	public WorkItemBuilder relatedWorkItem(IWorkItem workItem) {
		if (workItem != null) {
			fRelated.add(workItem);
		}
		return this;
	}

	public WorkItemBuilder relatedWorkItem(WorkItem workItem) throws TeamRepositoryException {
		return relatedWorkItem(resolve(workItem));
	}

	public WorkItemBuilder relatedArtifact(IItem artifact) {
		// The artifact is ignored; no link is created for it.
		return this;
	}

	/**
	 * Resolution still runs and may throw, even though the resolved artifact is not used.
	 */
	public WorkItemBuilder relatedArtifact(IPredefinedArtifact<IItem> artifact) throws TeamRepositoryException {
		return relatedArtifact(resolve(artifact));
	}

	public WorkItemBuilder duplicate(IWorkItem workItem) {
		if (workItem != null) {
			fDuplicates.add(workItem);
		}
		return this;
	}

	public WorkItemBuilder duplicate(WorkItem workItem) throws TeamRepositoryException {
		return duplicate(resolve(workItem));
	}

	public WorkItemBuilder blocks(IWorkItem workItem) {
		if (workItem != null) {
			fBlocks.add(workItem);
		}
		return this;
	}
	
	/**
	 * A null value is stored as well and written to the attribute at build time.
	 */
	public WorkItemBuilder attribute(IAttribute attribute, Object value) {
		fAttributes.put(attribute, value);
		return this;
	}

	public WorkItemBuilder blocks(WorkItem workItem) throws TeamRepositoryException {
		return blocks(resolve(workItem));
	}

	public WorkItemBuilder risk(IPredefinedArtifact<Identifier<ILiteral>> risk) throws TeamRepositoryException {
		return risk(resolve(risk));
	}

	public WorkItemBuilder risk(Identifier<ILiteral> risk) {
		fRisk = risk;
		return this;
	}
	
	public WorkItemBuilder businessValue(IPredefinedArtifact<Identifier<ILiteral>> businessValue) throws TeamRepositoryException {
		return businessValue(resolve(businessValue));
	}
	
	public WorkItemBuilder businessValue(Identifier<ILiteral> businessValue) {
		fBusinessValue = businessValue;
		return this;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.sample.money.legacy.internal.builder.AbstractItemBuilder#doBuild(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IWorkItem doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// Declares 5 or 8 units of work depending on whether a post-save workflow step may follow.
		// Only the type lookup takes a sub-monitor of one unit; later calls receive the monitor
		// itself.
		monitor.beginTask(Messages.WorkItemBuilder_CREATING_WORK_ITEM_TASK_NAME, !fResolved && !fInProgress ? 5 : 8);
		final IWorkItemServer server = getContext().getService(IWorkItemServer.class);
		IWorkItemType workItemType = server.findWorkItemType(fProjectArea, fType, new SubProgressMonitor(monitor, 1));
		// Creates an unsaved working copy; each value below is applied to it only when its field
		// is non-null.
		IWorkItem workingCopy = server.createWorkItem2(workItemType);
		try {
			if (fSummary != null) {
				// Summary and description are given as plain text and converted to XML strings.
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
			if (fFoundIn != null) {
				// Found-in is set through the internal model class, which requires the working
				// copy to be that class.
				com.ibm.team.workitem.common.internal.model.WorkItem workItem = (com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy;
				workItem.setFoundIn(fFoundIn);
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
				// The minimal estimate attribute may not be part of the type, so it is added as a
				// custom attribute before setValue; the maximal estimate below follows the same
				// pattern.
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
			if (fBusinessValue != null) {
				// Business value and risk are written without a hasAttribute check, unlike the
				// estimate attributes.
				IAttribute attribute = server.findAttribute(fProjectArea, "businessvalue", monitor); //$NON-NLS-1$
				workingCopy.setValue(attribute, fBusinessValue);
			}
			if (fRisk != null) {
				IAttribute attribute = server.findAttribute(fProjectArea, "risk", monitor); //$NON-NLS-1$
				workingCopy.setValue(attribute, fRisk);
			}
			if (fStoryPoints != null) {
				// Finds the complexity literal whose string identifier equals the points as text;
				// for example 5 matches a literal with identifier "5". If no literal matches, the
				// attribute is left untouched and no error is raised.
				IAttribute attribute = server.findAttribute(fProjectArea, "com.ibm.team.apt.attribute.complexity", monitor); //$NON-NLS-1$
				Identifier<? extends ILiteral> id = null;
				IEnumeration<? extends ILiteral> complexity = server.resolveEnumeration(attribute, new NullProgressMonitor());
				List<? extends ILiteral> literals = complexity.getEnumerationLiterals();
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
				// Time spent, like found-in, is set only through the internal model class.
				com.ibm.team.workitem.common.internal.model.WorkItem workItem = (com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy;
				workItem.setTimeSpent(fTimeSpent);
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
			// Comments are appended in the order comment() was called.
			for (IComment comment : fComments) {
				workingCopy.getComments().append(comment);
			}
			IApprovals approvals = workingCopy.getApprovals();
			for (Approval approvalObj : fApprovals) {
				IApprovalDescriptor descriptor = null;
				// Creates one descriptor per approval entry, named by fName, whose type comes from
				// the enum. The descriptor is added before its individual approvals are created
				// against it.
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
				approvals.add(descriptor);
				// Walks the approver list and reads the state at the same index. Each approver is
				// resolved to a contributor here, so resolve failures surface during the build.
				for (int i = 0; i < approvalObj.fApprover.size(); i++) {
					IContributor approver = resolve(approvalObj.fApprover.get(i));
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
			// The sequence value is serialized relative to the owner handle, so without an owner
			// it is skipped.
			if (fSequenceValue != null && fOwner != null) {
				com.ibm.team.workitem.common.internal.model.WorkItem workItem = (com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy;
				workItem.setInternalSequenceValue(fSequenceValue.serializeSequenceValue(fOwner));
			}
			// References are resolved for the unsaved copy so that the links below can be added
			// before the first save.
			IWorkItemReferences references = server.resolveWorkItemReferences(workingCopy, monitor);

			if (fParent != null) {
				// The single parent goes through the same list-based helper as the other link
				// kinds by wrapping it in a one-element list.
				doSetLinks(references, Collections.singletonList(fParent), WorkItemEndPoints.PARENT_WORK_ITEM);
			}
			doSetLinks(references, fChildren, WorkItemEndPoints.CHILD_WORK_ITEMS);
			doSetLinks(references, fBlocks, WorkItemEndPoints.BLOCKS_WORK_ITEM);
			doSetLinks(references, fDuplicates, WorkItemEndPoints.DUPLICATE_WORK_ITEM);
			doSetLinks(references, fRelated, WorkItemEndPoints.RELATED_WORK_ITEM);
			
			// Custom attribute values are applied last, after all built-in fields and links.
			for (Map.Entry<IAttribute, Object> entry : fAttributes.entrySet()) {
				workingCopy.setValue(entry.getKey(), entry.getValue());
			}
			
			// The copy and its references are saved together in one call, so the item and its
			// links are created at once.
			WorkItemWrapper wrapper = new WorkItemWrapper(workingCopy, references, null);
			server.saveWorkItems(Collections.singletonList(wrapper));

			// Resolution happens after the first save. Each step takes a fresh working copy of the
			// item just saved and saves it again with an action id, so the state changes happen as
			// separate saves.
			if (fResolved) {
				// resolve the work item
				String action = null;
				// Retrospectives need two saves: one with the start-working action and one with
				// the finish action.
				if (fType.equals(WorkItemType.RETROSPECTIVE.getId())) {
					workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
					server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor),
							RETROSPECTIVE_START_WORKING_ACTION);

					workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
					server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor),
							RETROSPECTIVE_COMPLETE_ACTION);
				} else {
					// Stories use a fixed resolve action. Other types ask the workflow info for
					// its resolve action, and when none is found the item stays in its initial
					// state.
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
				// The resolver is set in its own save with a null action, after the resolve action
				// has run.
				if (fResolver != null) {
					workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
					((com.ibm.team.workitem.common.internal.model.WorkItem) workingCopy).setResolver(fResolver);
					server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor), null);
				}
			} else if (fInProgress && fType.equals(WorkItemType.RETROSPECTIVE.getId())) {
				workingCopy = (IWorkItem) workingCopy.getWorkingCopy();
				server.saveWorkItem2(workingCopy, server.resolveWorkItemReferences(workingCopy, monitor),
						RETROSPECTIVE_START_WORKING_ACTION);
			}
						
			// Returns the last working copy used, which reflects the final save when workflow
			// steps ran.
			return (IWorkItem) workingCopy;
		} finally {
			// Runs even when a save throws, so the monitor is always closed.
			monitor.done();
		}
	}
	
	/**
	 * Adds one reference per target under the given endpoint; an empty list adds nothing.
	 */
	private void doSetLinks(IWorkItemReferences references, List<IWorkItem> targets, IEndPointDescriptor endPoint) throws TeamRepositoryException {
		for (IWorkItem target : targets) {
			references.add(endPoint, WorkItemLinkTypes.createWorkItemReference(target));
		}
	}
	
	/**
	 * Adds a single reference to the other work item under the given endpoint.
	 */
	protected void doAddLink(IWorkItemReferences references, IWorkItem other, IEndPointDescriptor endPoint) throws TeamRepositoryException {
		references.add(endPoint, WorkItemLinkTypes.createWorkItemReference(other));
	}
}
