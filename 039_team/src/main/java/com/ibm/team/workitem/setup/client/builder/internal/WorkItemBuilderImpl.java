/*
 * Builds and saves a repository work item from values collected through fluent setter calls, then
 * optionally drives it through workflow actions. Each setter only stores its value in a field or
 * list and returns the builder, so all setter calls must come before doBuild, which reads every
 * field. doBuild creates a working copy of the chosen type and applies all non-null values in one
 * compound change. It then saves once, and if a state flag is set it reconnects and performs one
 * or two more workflow saves. It returns the item resolved with the full profile.
 */
package com.ibm.team.workitem.setup.client.builder.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.setup.client.repository.IPredefinedArtifact;
import com.ibm.team.foundation.setup.client.repository.ISetupContext;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.setup.client.WorkItemSetupPlugin;
import com.ibm.team.workitem.setup.client.builder.WorkItemBuilder;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Fields default to null, false or empty, and doBuild treats those as "not requested", so an unset
 * value keeps whatever the new working copy already holds.
 */
public class WorkItemBuilderImpl extends WorkItemBuilder {

	/**
	 * Project area against which doBuild looks up the work item type and the two estimate
	 * attributes.
	 */
	protected IProjectAreaHandle fProjectArea;
	
	/**
	 * Type identifier passed to findWorkItemType; the constructor sets it to "task", so a null
	 * here only occurs if type(null) is called.
	 */
	protected String fType = null;
	protected String fSummary = null;
	protected String fDescription = null;
	protected ICategoryHandle fCategory = null;
	protected IContributorHandle fOwner = null;
	protected IIterationHandle fPlannedFor = null;
	protected IContributorHandle fCreator;
	protected Timestamp fCreationDate = null;
	protected Timestamp fDueDate = null;
	/**
	 * The estimates and duration are boxed Longs so null can mean "not set" while 0 stays a real
	 * value to apply.
	 */
	protected Long fDuration = null;
	protected Long fMinEstimate = null;
	protected Long fMaxEstimate = null;
	protected Identifier<IPriority> fPriority = null;
	protected Identifier<ISeverity> fSeverity = null;
	protected String fTags = null;
	/**
	 * doBuild tests these in an else-if chain in this order, so only the first true flag acts;
	 * with resolved and verified both true, only the resolve transition runs.
	 */
	protected boolean fInProgress = false;
	protected boolean fResolved = false;
	protected boolean fReopened = false;
	protected boolean fVerified = false;
	/**
	 * Applied only when an owner is also set, because it is serialized against fOwner.
	 */
	protected SequenceValue fSequenceValue;
	
	/**
	 * Comments are built as they are added and appended to the work item in this insertion order.
	 */
	protected List<IComment> fComments = new ArrayList<IComment>();
	/**
	 * Link target lists; the adders drop nulls but keep repeats, so adding the same item twice
	 * adds two references.
	 */
	private List<IWorkItem> fChildren = new ArrayList<IWorkItem>();
	private List<IWorkItem> fDuplicates = new ArrayList<IWorkItem>();
	private List<IWorkItem> fRelated = new ArrayList<IWorkItem>();
	private List<IWorkItem> fBlocks = new ArrayList<IWorkItem>();
	private List<IWorkItem> fPredecessors = new ArrayList<IWorkItem>();
	/**
	 * Raw attribute values keyed by attribute, so a second attribute() call for the same key
	 * replaces the first; iteration order is that of the HashMap, not call order.
	 */
	private Map<IAttribute,Object> fAttributes = new HashMap<IAttribute,Object>();
	/**
	 * Set, so repeated save parameters collapse; contents are copied into the working copy just
	 * before the first save only.
	 */
	private Set<String> fAdditionalSaveParameters = new HashSet<String>();

	/**
	 * The setup context is kept by the superclass and later supplies the IWorkItemClient used by
	 * doBuild.
	 */
	public WorkItemBuilderImpl(ISetupContext projectSetupContext, IProjectAreaHandle projectArea) {
		super(projectSetupContext);
		fProjectArea = projectArea;
		fType = "task"; //$NON-NLS-1$
	}
	
	@Override
	public WorkItemBuilder predefined(IPredefinedArtifact<IWorkItem> artifact) {
		setPredefined(artifact);
		return this;
	}

	@Override
	public WorkItemBuilder type(String type) {
		fType = type;
		return this;
	}

	@Override
	public WorkItemBuilder summary(String summary) {
		// The text is passed through decorateHTMLForTVT at set time and later parsed by
		// XMLString.createFromXMLText, so it is treated as XML markup rather than plain text.
		fSummary = decorateHTMLForTVT(summary);
		return this;
	}

	@Override
	public WorkItemBuilder description(String description) {
		fDescription = decorateHTMLForTVT(description);
		return this;
	}

	@Override
	public WorkItemBuilder comment(IContributorHandle creator, Timestamp createdDate, String text) {
		// The comment object is created and filled immediately, so its creator, date and content
		// are fixed when comment() is called, not at build time.
		Comment comment = ModelFactory.eINSTANCE.createComment();
		Utils.initNew(comment);
		comment.setCreator(creator);
		comment.setCreationDate(createdDate);
		comment.setContent(decorateHTMLForTVT(text));
		fComments.add(comment);
		return this;
	}
	
	@Override
	public WorkItemBuilder comment(IPredefinedArtifact<IContributor> creator, Timestamp createdDate, String text) {
		// Each predefined overload casts the result of resolve to the handle type and delegates to
		// the direct setter, so both forms end up in the same field.
		return comment( (IContributorHandle)resolve(creator), createdDate, text );
	}

	@Override
	public WorkItemBuilder category(ICategoryHandle category) {
		fCategory = category;
		return this;
	}

	@Override
	public WorkItemBuilder category(IPredefinedArtifact<ICategory> category) {
		return category( (ICategoryHandle)resolve(category) );
	}

	@Override
	public WorkItemBuilder owner(IContributorHandle owner) {
		fOwner = owner;
		return this;
	}

	@Override
	public WorkItemBuilder owner(IPredefinedArtifact<IContributor> owner) {
		return owner( (IContributorHandle)resolve(owner) );
	}

	@Override
	public WorkItemBuilder plannedFor(IIterationHandle plannedFor) {
		fPlannedFor = plannedFor;
		return this;
	}

	@Override
	public WorkItemBuilder plannedFor(IPredefinedArtifact<IIteration> target) {
		return plannedFor( (IIterationHandle)resolve(target) );
	}

	@Override
	public WorkItemBuilder creator(IContributorHandle creator) {
		fCreator = creator;
		return this;
	}

	@Override
	public WorkItemBuilder creator(IPredefinedArtifact<IContributor> creator) {
		return creator( (IContributorHandle)resolve(creator) );
	}

	@Override
	public WorkItemBuilder creationDate(Timestamp creationDate) {
		fCreationDate = creationDate;
		return this;
	}

	@Override
	public WorkItemBuilder dueDate(Timestamp dueDate) {
		fDueDate = dueDate;
		return this;
	}

	@Override
	public WorkItemBuilder sequenceValue(double value) {
		// The double is converted now through SequenceValue.FACTORY; it is serialized only in
		// doBuild, where the owner is known.
		fSequenceValue = SequenceValue.FACTORY.valueOf(value);
		return this;
	}

	@Override
	public WorkItemBuilder duration(long duration) {
		fDuration = new Long(duration);
		return this;
	}
	

	@Override
	public WorkItemBuilder minEstimate(long duration) {
		fMinEstimate = new Long(duration);
		return this;
	}
	
	@Override
	public WorkItemBuilder maxEstimate(long duration) {
		fMaxEstimate = new Long(duration);
		return this;
	}

	@Override
	public WorkItemBuilder priority(Identifier<IPriority> priority) {
		fPriority = priority;
		return this;
	}
	
	@Override
	public WorkItemBuilder priority(IPredefinedArtifact<Identifier<IPriority>> priority) {
		return priority( (Identifier<IPriority>) resolve(priority) );
	}


	@Override
	public WorkItemBuilder severity(Identifier<ISeverity> severity) {
		fSeverity = severity;
		return this;
	}
	
	@Override
	public WorkItemBuilder severity(IPredefinedArtifact<Identifier<ISeverity>> severity) {
		return severity( (Identifier<ISeverity>)resolve(severity) );
	}

	@Override
	public WorkItemBuilder tags(String tags) {
		fTags = tags;
		return this;
	}

	@Override
	public WorkItemBuilder inProgress(boolean inProgress) {
		fInProgress = inProgress;
		return this;
	}

	@Override
	public WorkItemBuilder resolved(boolean resolved) {
		fResolved = resolved;  
		return this;
	}
	
	@Override
	public WorkItemBuilder reopened(boolean reopened) {
		fReopened = reopened;
		return this;
	}
	
	@Override
	public WorkItemBuilder verified(boolean verified) {
		fVerified = verified;
		return this;
	}

	@Override
	public WorkItemBuilder child(IWorkItem workItem) {
		// Null targets are skipped here so doSetLinks never creates a reference to null.
		if (workItem != null)
			fChildren.add(workItem);
		return this;
	}

	@Override
	public WorkItemBuilder child(IPredefinedArtifact<IWorkItem> workItem) {
		return child( (IWorkItem)resolve(workItem) );
	}

	@Override
	public WorkItemBuilder predecessor(IWorkItem workItem) {
		if (workItem != null)
			fPredecessors.add(workItem);
		return this;
	}

	@Override
	public WorkItemBuilder predecessor(IPredefinedArtifact<IWorkItem> workItem) {
		return predecessor( (IWorkItem)resolve(workItem) );
	}

	@Override
	public WorkItemBuilder relatedWorkItem(IWorkItem workItem) {
		if (workItem != null)
			fRelated.add(workItem);
		return this;
	}

	@Override
	public WorkItemBuilder relatedWorkItem(IPredefinedArtifact<IWorkItem> workItem) {
		return relatedWorkItem( (IWorkItem)resolve(workItem) );
	}
	
	@Override 
	public WorkItemBuilder relatedArtifact(IItem artifact) {
		return this;
	}
	
	@Override
	public WorkItemBuilder relatedArtifact(IPredefinedArtifact<IItem> artifact) {
		return relatedArtifact( (IItem)resolve(artifact) );
	}

	@Override
	public WorkItemBuilder duplicate(IWorkItem workItem) {
		if (workItem != null)
			fDuplicates.add(workItem);
		return this;
	}

	@Override
	public WorkItemBuilder duplicate(IPredefinedArtifact<IWorkItem> workItem) {
		return duplicate( (IWorkItem)resolve(workItem) );
	}

	@Override
	public WorkItemBuilder blocks(IWorkItem workItem) {
		if (workItem != null)
			fBlocks.add(workItem);
		return this;		
	}
	
	@Override
	public WorkItemBuilder attribute(IAttribute attribute, Object value) {
		// Null values are stored as given and later passed to setValue unchanged.
		fAttributes.put(attribute, value);
		return this;
	}

	@Override
	public WorkItemBuilder blocks(IPredefinedArtifact<IWorkItem> workItem) {
		return blocks( (IWorkItem)resolve(workItem) );		
	}

	@Override
	protected IWorkItem doBuild(IProgressMonitor monitor) throws TeamRepositoryException {
		// Work units equal the sub-monitor ticks taken on each path: 5 for type lookup,
		// connectNew, extensions, first save and final resolve; in-progress or resolved adds
		// connect, workflow lookup and one save for 8; reopened or verified adds a second save for
		// 9.
		int work = 5;
		if (fInProgress||fResolved)
			work = 8;
		if (fReopened||fVerified)
			work = 9;
		monitor.beginTask(Messages.WorkItemBuilderImpl_MONITOR_BUILD_WORK_ITEM, work);
		try {
			// The client library comes from the setup context held by the superclass; its working
			// copy manager owns every connect and disconnect below.
			IWorkItemClient workItemClient = (IWorkItemClient) getProjectSetupContext().getClientLibrary(IWorkItemClient.class);
			IWorkItemWorkingCopyManager workingCopyManager = workItemClient.getWorkItemWorkingCopyManager();
			IWorkItemType workItemType = workItemClient.findWorkItemType(fProjectArea, fType, new SubProgressMonitor(monitor, 1));
			IWorkItemHandle handle = workingCopyManager.connectNew(workItemType, new SubProgressMonitor(monitor, 1));
			WorkItemWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(handle);
			// All attribute and link changes are grouped into one compound change; the finally
			// block ends it even if a setter throws, so the manager is not left mid-change.
			workingCopyManager.beginCompoundWorkItemChange(workingCopy.getWorkItem());
			try {
				if (fSummary != null)
					workingCopy.getWorkItem().setHTMLSummary(XMLString.createFromXMLText(fSummary));
				if (fDescription != null)
					workingCopy.getWorkItem().setHTMLDescription(XMLString.createFromXMLText(fDescription));
				if (fCategory != null)
					workingCopy.getWorkItem().setCategory(fCategory);
				if (fOwner != null)
					workingCopy.getWorkItem().setOwner(fOwner);
				if (fPlannedFor != null)
					workingCopy.getWorkItem().setTarget(fPlannedFor);
				if (fCreationDate != null)
					workingCopy.getWorkItem().setCreationDate(fCreationDate);
				if (fCreator != null)
					workingCopy.getWorkItem().setCreator(fCreator);
				if (fDueDate != null)
					workingCopy.getWorkItem().setDueDate(fDueDate);
				if (fDuration != null)
					workingCopy.getWorkItem().setDuration(fDuration);

				// The minimal estimate is a custom attribute, so it is added to the item first
				// when the type does not already carry it, otherwise setValue would have no
				// attribute to write.
				if (fMinEstimate != null) {
					IAttribute attribute =	workItemClient.findAttribute(
								fProjectArea, "com.ibm.team.apt.estimate.minimal", new NullProgressMonitor()); //$NON-NLS-1$
					if (!workingCopy.getWorkItem().hasAttribute(attribute))
						workingCopy.getWorkItem().addCustomAttribute(attribute);
					workingCopy.getWorkItem().setValue(attribute, fMinEstimate);
				}
				if (fMaxEstimate != null) {
					IAttribute attribute =	workItemClient.findAttribute(
								fProjectArea, "com.ibm.team.apt.estimate.maximal", new NullProgressMonitor()); //$NON-NLS-1$
					if (!workingCopy.getWorkItem().hasAttribute(attribute))
						workingCopy.getWorkItem().addCustomAttribute(attribute);
					workingCopy.getWorkItem().setValue(attribute, fMaxEstimate);
				}
				
				if (fPriority != null)
					workingCopy.getWorkItem().setPriority(fPriority);
				if (fSeverity != null)
					workingCopy.getWorkItem().setSeverity(fSeverity);
				if (fTags != null)
					workingCopy.getWorkItem().setTags(fTags);
				for (IComment comment : fComments) {
					workingCopy.getWorkItem().getComments().append(comment);
				}
				// Cast to the internal WorkItem because the setter for the serialized sequence
				// value is not on IWorkItem.
				if (fSequenceValue != null && fOwner != null) {
					WorkItem workItem = (WorkItem) workingCopy.getWorkItem();
					workItem.setInternalSequenceValue(fSequenceValue.serializeSequenceValue(fOwner));	
				}
		
				// Links go into the working copy's reference set and are stored by the same save
				// as the attributes.
				doSetLinks(workingCopy, fChildren, WorkItemEndPoints.CHILD_WORK_ITEMS);
				doSetLinks(workingCopy, fBlocks, WorkItemEndPoints.BLOCKS_WORK_ITEM);
				doSetLinks(workingCopy, fDuplicates, WorkItemEndPoints.DUPLICATE_WORK_ITEM);
				doSetLinks(workingCopy, fRelated, WorkItemEndPoints.RELATED_WORK_ITEM);
				doSetLinks(workingCopy, fPredecessors, WorkItemEndPoints.PREDECESSOR_WORK_ITEMS);
				
				// Generic attributes are written last, so a value given here for an attribute also
				// set by a named setter above wins.
				for (Map.Entry<IAttribute, Object> entry: fAttributes.entrySet()) {
					workingCopy.getWorkItem().setValue(entry.getKey(), entry.getValue());
				}
			} finally {
				workingCopyManager.endCompoundWorkItemChange(handle);
			}
			// Extensions run after the compound change has ended and before the first save, so
			// their edits are saved together with the built values.
			doApplyExtensions(workingCopy.getWorkItem(), new SubProgressMonitor(monitor, 1));
			
			workingCopy.getAdditionalSaveParameters().addAll(fAdditionalSaveParameters);
			// The first save creates the item; every later workflow transition needs this saved
			// item to reconnect to.
			IDetailedStatus status = workingCopy.save(new SubProgressMonitor(monitor, 1));
			// On failure both the status and its details are logged to the plug-in log before the
			// exception, since the exception carries only the message.
			if (!status.isOK()) {
				WorkItemSetupPlugin.getDefault().getLog().log( status );
				WorkItemSetupPlugin.getDefault().getLog().log( new Status(IStatus.ERROR, "com.ibm.team.workitem.setup", status.getDetails()) ); //$NON-NLS-1$
				throw new TeamRepositoryException(status.getMessage());   
			}
			
			// The working copy is released after creation; each transition branch reconnects with
			// the default profile to get a fresh copy of the saved item.
			workingCopyManager.disconnect(handle);
			
			if (fInProgress) {
				workingCopyManager.connect(handle, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 1));
				workingCopy = workingCopyManager.getWorkingCopy(handle);
				IWorkflowInfo workflowInfo = WorkflowUtilities.findWorkflowInfo(workingCopy.getWorkItem(), new SubProgressMonitor(monitor, 1));
				// The start action comes from a fixed mapping of workflow ids; for an unmapped
				// workflow no action is set and no second save is made.
				String action = getInProgressAction(workflowInfo);
				if (action != null) {
					workingCopy.setWorkflowAction(action);
					workingCopy.save(new SubProgressMonitor(monitor, 1));
				}
				workingCopyManager.disconnect(handle);
			} else if (fResolved) {
				workingCopyManager.connect(handle, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 1));
				workingCopy = workingCopyManager.getWorkingCopy(handle);
				IWorkflowInfo workflowInfo = WorkflowUtilities.findWorkflowInfo(workingCopy.getWorkItem(), new SubProgressMonitor(monitor, 1));
				// The resolve action is read from the workflow info itself, so it works for any
				// workflow that defines one.
				String action = null;
				if (workflowInfo != null) {
					Identifier<IWorkflowAction> actionId = workflowInfo.getResolveActionId();
					if (actionId != null) 
						action = actionId.getStringIdentifier();
				}
				if (action != null)
					workingCopy.setWorkflowAction(action);
				// Unlike the other branches, this save runs even when no resolve action was found,
				// in which case it saves the item unchanged.
				workingCopy.save(new SubProgressMonitor(monitor, 1));
				workingCopyManager.disconnect(handle);
			} else if (fReopened) {
				workingCopyManager.connect(handle, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 1));
				workingCopy = workingCopyManager.getWorkingCopy(handle);
				IWorkflowInfo workflowInfo = WorkflowUtilities.findWorkflowInfo(workingCopy.getWorkItem(), new SubProgressMonitor(monitor, 1));
				String resolveAction = null;
				if (workflowInfo != null) {
					Identifier<IWorkflowAction> actionId = workflowInfo.getResolveActionId();
					if (actionId != null) 
						resolveAction = actionId.getStringIdentifier();
				}
				// Reopening is done as resolve then reopen, each set and saved separately, so the
				// reopen action starts from the saved resolved state; with no resolve action
				// neither step runs.
				if (resolveAction != null) {
					workingCopy.setWorkflowAction(resolveAction);
					workingCopy.save(new SubProgressMonitor(monitor, 1));
					String reopenAction = null;
					if (workflowInfo != null) {
						Identifier<IWorkflowAction> actionId = workflowInfo.getReopenActionId();
						if (actionId != null) 
							reopenAction = actionId.getStringIdentifier();
						if (reopenAction != null) {
							workingCopy.setWorkflowAction(reopenAction);
							workingCopy.save(new SubProgressMonitor(monitor, 1));
						}
					}
				}
				workingCopyManager.disconnect(handle);
			} else if (fVerified) {
				workingCopyManager.connect(handle, IWorkItem.DEFAULT_PROFILE, new SubProgressMonitor(monitor, 1));
				workingCopy = workingCopyManager.getWorkingCopy(handle);
				IWorkflowInfo workflowInfo = WorkflowUtilities.findWorkflowInfo(workingCopy.getWorkItem(), new SubProgressMonitor(monitor, 1));
				String action = null;
				if (workflowInfo != null) {
					Identifier<IWorkflowAction> actionId = workflowInfo.getResolveActionId();
					if (actionId != null) 
						action = actionId.getStringIdentifier();
				}
				// Verification also resolves first; the verify action is looked up only after the
				// resolve succeeds, which guarantees workflowInfo is non-null for
				// getVerifiedAction.
				if (action != null) {
					workingCopy.setWorkflowAction(action);
					workingCopy.save(new SubProgressMonitor(monitor, 1));

					String verifiedAction = getVerifiedAction(workflowInfo);
					if (verifiedAction != null) {
						workingCopy.setWorkflowAction(verifiedAction);
						workingCopy.save(new SubProgressMonitor(monitor, 1));
					}
				}
				workingCopyManager.disconnect(handle);
			}

			// The handle is resolved again with the full profile so the caller gets the item as
			// stored after all saves, not a working copy.
			return workItemClient.resolveWorkItem(handle, IWorkItem.FULL_PROFILE, new SubProgressMonitor(monitor, 1));
		} finally {
			// Runs on success and on any thrown exception, so the monitor is always closed.
			monitor.done();
		}
	}

	/**
	 * Maps a workflow id to its start-working action by exact string match; a null workflow or any
	 * id not listed returns null, which tells doBuild to skip the transition. For example, the
	 * task workflow id yields its startWorking action.
	 */
	private String getInProgressAction(IWorkflowInfo workflow) {
		if (workflow == null)
			return null;
		String workflowId = workflow.getIdentifier();
		if ("com.ibm.team.workitem.defectWorkflow".equals(workflowId)) { //$NON-NLS-1$
			return "com.ibm.team.workitem.defectWorkflow.action.startWorking"; //$NON-NLS-1$
		} else if ("com.ibm.team.workitem.taskWorkflow".equals(workflowId)) { //$NON-NLS-1$
			return "com.ibm.team.workitem.taskWorkflow.action.startWorking"; //$NON-NLS-1$
		} else if ("com.ibm.team.apt.storyWorkflow".equals(workflowId)) { //$NON-NLS-1$
			return "com.ibm.team.apt.story.define"; //$NON-NLS-1$
		} else if ("com.ibm.team.workitem.retrospectiveWorkflow".equals(workflowId)) { //$NON-NLS-1$
			return "com.ibm.team.workitem.retrospectiveWorkflow.action.startworking"; //$NON-NLS-1$
		} else if ("com.ibm.team.apt.epic.workflow".equals(workflowId)) { //$NON-NLS-1$
			return "com.ibm.team.apt.epic.workflow.action.a1"; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Only the defect workflow has a verify action mapped; any other id returns null, so other
	 * workflows stay resolved. The parameter is not null-checked, so callers must pass a found
	 * workflow.
	 */
	private String getVerifiedAction(IWorkflowInfo workflow) {
		String workflowId = workflow.getIdentifier();
		if ("com.ibm.team.workitem.defectWorkflow".equals(workflowId)) { //$NON-NLS-1$
			return "com.ibm.team.workitem.defectWorkflow.action.verify"; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * Adds one reference per target at the given end point to the working copy; an empty list adds
	 * nothing, and order follows the list.
	 */
	private void doSetLinks(WorkItemWorkingCopy workingCopy, List<IWorkItem> targets, IEndPointDescriptor endPoint) {
		IWorkItemReferences references = workingCopy.getReferences();
		for (IWorkItem target: targets) {
			references.add(endPoint, WorkItemLinkTypes.createWorkItemReference(target));
		}
	}
	
	/*
	 * Adds a reference to the given work item at the given end point.
	 */
	protected void doAddLink(WorkItemWorkingCopy wc, IWorkItem other, IEndPointDescriptor endPoint, IProgressMonitor monitor) throws TeamRepositoryException {
		// Same reference as doSetLinks creates for a single target; the monitor parameter is not
		// consulted.
		wc.getReferences().add(endPoint, WorkItemLinkTypes.createWorkItemReference(other));
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.workitem.setup.client.builder.WorkItemBuilder#additionalSaveParameters(java.util.Set)
	 */
	@Override
	public WorkItemBuilderImpl additionalSaveParameters(Set<String> additionalSaveParameters) {
		// Parameters accumulate across calls rather than replacing earlier ones, and a null set
		// leaves the current parameters unchanged.
		if (additionalSaveParameters != null)
			fAdditionalSaveParameters.addAll(additionalSaveParameters);
		return this;
	}
}
