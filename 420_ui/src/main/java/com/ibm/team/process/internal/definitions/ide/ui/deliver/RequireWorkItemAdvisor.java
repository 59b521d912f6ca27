/*
 * Checks each change set in a deliver against a configured policy: it may need linked work items,
 * a non-blank comment, either one, or both. It can also need one of the linked work items to have
 * a target iteration or an owner that meets a rule. run loads the policy into three fields through
 * initialize and fetches the project area, then addProblems validates the policy values, resolves
 * each change set's links and calls addProblem once per change set. addProblem applies the
 * requires rule first and checks target and owner only when that rule passes. Each failure is
 * added to the collector as a problem info that carries a RequireWorkItemProblemObject.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class RequireWorkItemAdvisor implements IOperationAdvisor {

	/**
	 * Configuration layout read by initialize: a requires element whose value attribute selects
	 * the rule, optionally holding a workitem element whose target and owner attributes set the
	 * iteration and owner rules.
	 */
	private static String ELEMENT_REQUIRES = "requires"; //$NON-NLS-1$

	private static String ATTR_VALUE = "value"; //$NON-NLS-1$

	/**
	 * The four accepted requires values; isValidRequiresValue accepts only these.
	 */
	public static String VAL_WORKITEM = "workitem"; //$NON-NLS-1$

	public static String VAL_COMMENT = "comment"; //$NON-NLS-1$

	public static String VAL_WORKITEM_OR_COMMENT = "workitem-or-comment"; //$NON-NLS-1$

	public static String VAL_WORKITEM_AND_COMMENT = "workitem-and-comment"; //$NON-NLS-1$

	private static String ELEMENT_WORKITEM = "workitem"; //$NON-NLS-1$

	private static String ATTR_TARGET = "target"; //$NON-NLS-1$

	private static String ATTR_OWNER = "owner"; //$NON-NLS-1$

	/**
	 * Accepted target values are optional, required and current-iteration; accepted owner values
	 * are optional, required and current-contributor.
	 */
	private static String VAL_REQUIRED = "required"; //$NON-NLS-1$

	private static String VAL_OPTIONAL = "optional"; //$NON-NLS-1$

	private static String VAL_CURRENT_ITERATION = "current-iteration"; //$NON-NLS-1$

	private static String VAL_CURRENT_CONTRIBUTOR = "current-contributor"; //$NON-NLS-1$

	public final static String ID_REQUIRE_WORK_ITEM = "com.ibm.team.process.deliver.requireWorkItem"; //$NON-NLS-1$

	/**
	 * Id given to change-set problems by createProblem, as opposed to the configuration-problem id
	 * below.
	 */
	public final static String ID_REQUIRE_WORK_ITEM_PROBLEM = "com.ibm.team.process.definitions.requireWorkItemProblem"; //$NON-NLS-1$

	public final static String ID_CONFIGURATION_PROBLEM = "com.ibm.team.process.definitions.requireWorkItem.configurationProblem"; //$NON-NLS-1$

	/**
	 * These defaults hold only until a requires element is read. initialize never resets them, so
	 * values read in an earlier run stay on this instance when a later configuration leaves them
	 * out.
	 */
	private String fRequires = VAL_WORKITEM;

	private String fTarget = VAL_OPTIONAL;

	private String fOwner = VAL_OPTIONAL;

	/**
	 * Scans the direct children for requires elements and, inside each, for workitem elements.
	 * When several match, the last one wins, and target and owner are always overwritten together
	 * from the same element.
	 */
	private void initialize(IProcessConfigurationElement advisorConfiguration)  {

		IProcessConfigurationElement[] children = advisorConfiguration.getChildren();
		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			String childName = child.getName();
			if (ELEMENT_REQUIRES.equals(childName)) {
				fRequires = child.getAttribute(ATTR_VALUE);

				IProcessConfigurationElement[] grandChildren = child.getChildren();
				for (int j = 0; j < grandChildren.length; j++) {
					IProcessConfigurationElement grandChild = grandChildren[j];
					String grandChildName = grandChild.getName();
					if (ELEMENT_WORKITEM.equals(grandChildName)) {
						fTarget = grandChild.getAttribute(ATTR_TARGET);
						fOwner = grandChild.getAttribute(ATTR_OWNER);
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.common.advice.runtime.IOperationAdvisor#run(com.ibm.team.process.common.advice.AdvisableOperation, com.ibm.team.process.common.IProcessConfigurationElement, com.ibm.team.process.common.advice.IAdvisorInfoCollector, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// Operations other than deliveries are ignored before the monitor is started.
		Object opData = operation.getOperationData();
		if (!(opData instanceof DeliverOperationData)) {
			return;
		}
		DeliverOperationData data = (DeliverOperationData) opData;
		// Of the 1000 units, 200 go to fetching the project area and 600 to addProblems; done
		// covers the rest.
		monitor.beginTask(Messages.RequireWorkItemAdvisor_0, 1000);
		try {		
			initialize(advisorConfiguration);
					
			// The process area is cast to a team area, so a process area of any other kind fails
			// here with a ClassCastException.
			ITeamArea teamArea = (ITeamArea) operation.getProcessArea();
			IProjectAreaHandle handle = teamArea.getProjectArea();
			ITeamRepository repo = (ITeamRepository) handle.getOrigin();
			IProjectArea projectArea = (IProjectArea) repo.itemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 200));
			
			// no problems if no change sets being delivered
			if(data.getChangeSetHandles().size() > 0){
				addProblems(data, teamArea, projectArea, collector, new SubProgressMonitor(monitor,600));
			}
		} catch (TeamRepositoryException e) {

			// Repository failures from any step are logged and reported as one exception info, so
			// the advice is returned instead of the exception.
			DefinitionsIdeUIPlugin.getDefault().log(e);
			collector.addInfo(collector.createExceptionInfo(Messages.RequireWorkItemAdvisor_1, e));

		} finally {
			monitor.done();
		}
	}

	private void addProblems(DeliverOperationData data, ITeamArea teamArea, IProjectArea projectArea, IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException{
		// The task size grows by 1000 for each change set, matching the 1000-unit sub-monitor each
		// addProblem call receives.
		monitor.beginTask("", 1000*data.getChangeSetHandles().size()+1); //$NON-NLS-1$
		try{
			// check if the "requires" value is valid
			if (!isValidRequiresValue(fRequires)) {
				collector.addInfo(collector.createProblemInfo(
						Messages.RequireWorkItemAdvisor_3, NLS.bind(Messages.RequireWorkItemAdvisor_4, new Object[] { VAL_WORKITEM, VAL_COMMENT,
								VAL_WORKITEM_OR_COMMENT, VAL_WORKITEM_AND_COMMENT }), ID_CONFIGURATION_PROBLEM));
				return;
			}

			if (!isValidTargetValue(fTarget)) {
				collector.addInfo(collector.createProblemInfo(
						Messages.RequireWorkItemAdvisor_3, NLS.bind(Messages.RequireWorkItemAdvisor_6, new Object[] { VAL_OPTIONAL, VAL_REQUIRED, VAL_CURRENT_ITERATION }),
						ID_CONFIGURATION_PROBLEM));
			}

			if (!isValidOwnerValue(fOwner)) {
				collector.addInfo(collector.createProblemInfo(Messages.RequireWorkItemAdvisor_3, NLS.bind(Messages.RequireWorkItemAdvisor_8, new Object[] { VAL_OPTIONAL, VAL_REQUIRED,
						VAL_CURRENT_CONTRIBUTOR }),
						ID_CONFIGURATION_PROBLEM));
			}
			ITeamRepository repo = (ITeamRepository) projectArea.getOrigin();
			// Each key of the resolved map produces exactly one addProblem call. A null key is
			// checked with no comment and no work items, so every valid requires value reports a
			// problem for it.
			Map<IChangeSet,List<IAuditable>> links = ChangeSetLinks.resolveLinks(new ClientProviderFactory(repo),data.getChangeSetHandles(), new SubProgressMonitor(monitor, 1000));
			Iterator iterator = links.keySet().iterator();
			// change set, a list of work items linked to that change set
			while(iterator.hasNext()){
				IChangeSet changeSet = (IChangeSet)iterator.next();
				String comment = null;
				List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
				// a null change set has neither a known comment nor known work items
				if(changeSet != null){
					comment = changeSet.getComment();
					// run through the list to get all the work items.
					List linkTargets = links.get(changeSet);
					Iterator iterator2 = linkTargets.iterator();
					while(iterator2.hasNext()){
						IAuditable referencedItem = (IAuditable)iterator2.next();
						// Only work item handles count; change sets linked only to other kinds of
						// items are treated as having no work items.
						if(referencedItem instanceof IWorkItemHandle){
							workItemHandles.add((IWorkItemHandle) referencedItem);
						}
					}
				}
				addProblem(data, comment, workItemHandles, changeSet, collector, projectArea, teamArea, new SubProgressMonitor(monitor,1000));
							
			}
		}finally{
			monitor.done();
		} 		
	}

	private IAdvisorInfo createProblem(String summary, String description, IAdvisorInfoCollector collector, 
			DeliverOperationData data, IChangeSet changeSet, List workItems, 
			IProjectArea projectArea, boolean isNeedTarget, boolean isNeedOwner) {
		
		// The flags record which of the target and owner checks failed; requires problems pass
		// false for both.
		RequireWorkItemProblemObject result = new RequireWorkItemProblemObject(data, changeSet, workItems, projectArea, fRequires, isNeedTarget, isNeedOwner);
		
		IAdvisorInfo problem = collector.createProblemInfo(summary, description, ID_REQUIRE_WORK_ITEM_PROBLEM);
		problem.setProblemObject(result);
		return problem;
	}

	private boolean isValidRequiresValue(String requiresValue) {
		// The constants are the receivers of equals, so a null configuration value returns false
		// instead of throwing.
		if (VAL_WORKITEM.equals(requiresValue) ||
			VAL_COMMENT.equals(requiresValue) ||
			VAL_WORKITEM_OR_COMMENT.equals(requiresValue) ||
			VAL_WORKITEM_AND_COMMENT.equals(requiresValue)) {
			return true;
		}
		return false;
	}

	private boolean isValidTargetValue(String targetValue) {
		if (VAL_OPTIONAL.equals(targetValue) ||
			VAL_REQUIRED.equals(targetValue) ||
			VAL_CURRENT_ITERATION.equals(targetValue)) {
			return true;
		}
		return false;
	}

	private boolean isValidOwnerValue(String ownerValue) {
		if (VAL_OPTIONAL.equals(ownerValue) ||
			VAL_REQUIRED.equals(ownerValue) ||
			VAL_CURRENT_CONTRIBUTOR.equals(ownerValue)) {
			return true;
		}
		return false;
	}

	/*
	 * check the requires, target and owner constraints
	 */
	private void addProblem(DeliverOperationData data, String comment, List workItems, IChangeSet changeSet,
							IAdvisorInfoCollector collector,
							IProjectArea projectArea, ITeamArea teamArea, IProgressMonitor monitor) throws TeamRepositoryException {

		monitor.beginTask(Messages.RequireWorkItemAdvisor_9, 1000);
		try{
			boolean hasWorkitems = workItems != null && !workItems.isEmpty();
			// A comment made only of whitespace counts as missing, e.g. "  " gives hasComment
			// false.
			boolean hasComment = comment != null && comment.trim().length() > 0;

			String problemSummary = null;
			String problemDetail = null;
			// Branch order matters for workitem-and-comment. Missing both gives the combined
			// message, while missing only work items or only the comment falls through to the
			// second or third branch. At most one requires problem is reported per change set.
			if (VAL_WORKITEM_AND_COMMENT.equals(fRequires) && (!hasWorkitems && !hasComment)) {

				problemSummary = Messages.RequireWorkItemAdvisor_10;
				problemDetail = Messages.RequireWorkItemAdvisor_11;

			}else if (((VAL_WORKITEM_AND_COMMENT.equals(fRequires)) || VAL_WORKITEM.equals(fRequires)) && !hasWorkitems) {

				problemSummary = Messages.RequireWorkItemAdvisor_12;
				problemDetail = Messages.RequireWorkItemAdvisor_13;

			} else if(((VAL_WORKITEM_AND_COMMENT.equals(fRequires)) || VAL_COMMENT.equals(fRequires)) && !hasComment) {

				problemSummary = Messages.RequireWorkItemAdvisor_14;
				problemDetail = Messages.RequireWorkItemAdvisor_15;

			} else if (VAL_WORKITEM_OR_COMMENT.equals(fRequires) && !hasWorkitems && !hasComment) {

				problemSummary = Messages.RequireWorkItemAdvisor_16;
				problemDetail = Messages.RequireWorkItemAdvisor_17;

			}

			// A requires problem ends the check, so target and owner are examined only for change
			// sets that pass the requires rule.
			if (problemSummary != null) {
				IAdvisorInfo problem = createProblem(problemSummary, problemDetail, collector,
													data, changeSet, workItems,
													projectArea, false, false);
				collector.addInfo(problem);
				return;
			}

			IReportInfo info = null;

			// Target and owner rules apply only when work items are linked. Under the comment
			// rule, a change set with a comment and no work items passes without them.
			if (hasWorkitems) {
				ITeamRepository teamRepository = (ITeamRepository)projectArea.getOrigin();
				// The handles are replaced by complete work items. The 1000 units are split 400
				// for this fetch and 300 each for the target and owner checks.
				workItems = teamRepository.itemManager().fetchCompleteItems(workItems, 0, new SubProgressMonitor(monitor,400));

				ListIterator iterator = workItems.listIterator();
				while (iterator.hasNext()) {
					IWorkItem workItem = (IWorkItem) iterator.next();
					// Null results are reported and removed so the checks below see only work
					// items. If all are removed, both checks return null and no problem is made.
					if (workItem == null) {
						// remove null item
						collector.addInfo(collector.createExceptionInfo(Messages.RequireWorkItemAdvisor_18, new TeamRepositoryException(Messages.RequireWorkItemAdvisor_19)));
						iterator.remove();

					}

				}

				StringBuffer buffer = new StringBuffer();
				String targetProblem = checkTarget(workItems, teamArea, teamRepository, new SubProgressMonitor(monitor, 300));
				if (targetProblem != null) {
					buffer.append(targetProblem);
				}

				String ownerProblem = checkOwner(workItems, teamRepository, new SubProgressMonitor(monitor,300));
				if (ownerProblem != null) {
					buffer.append(ownerProblem);
				}

				if (buffer.length() > 0) {
					String summary = Messages.RequireWorkItemAdvisor_20;
					// The singular summary is picked by the count left after null entries were
					// removed.
					if (workItems.size() == 1){
						summary = Messages.RequireWorkItemAdvisor_21;
					}

					info = createProblem(summary, buffer.toString(), collector,
										data, changeSet, workItems,
										projectArea, targetProblem != null, ownerProblem != null);
				}
			}

			if (info != null) {
				collector.addInfo(info);
			}
		}finally{
			monitor.done();
		}
	}

	private String checkTarget(List workItems, ITeamArea teamArea, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		int numWorkItems = workItems.size();
		// An optional target rule or an empty list always passes.
		if (VAL_OPTIONAL.equals(fTarget) || numWorkItems == 0) {
			return null;
		}
		monitor.beginTask(Messages.RequireWorkItemAdvisor_22, 1000*numWorkItems);
		try{
			Iterator iterator = workItems.iterator();
			while (iterator.hasNext()) {
				IWorkItem workItem = (IWorkItem) iterator.next();
	
				// One matching work item is enough: e.g. with two items, where only the second has
				// a target, the check returns null.
				if (hasRequiredTarget(workItem, teamArea, teamRepository, new SubProgressMonitor(monitor,1000))) {
					return null;
				}
			}
	
			// The else branch serves current-iteration and any invalid target value alike; the
			// message also depends on whether exactly one work item was checked.
			if (VAL_REQUIRED.equals(fTarget)) {
				if (numWorkItems == 1) {
					return Messages.RequireWorkItemAdvisor_23;//$NON-NLS-1$
				} else {
					return Messages.RequireWorkItemAdvisor_24;//$NON-NLS-1$
				}
			} else {
				if (numWorkItems == 1) {
					return Messages.RequireWorkItemAdvisor_25;//$NON-NLS-1$
				} else {
					return Messages.RequireWorkItemAdvisor_26;//$NON-NLS-1$
				}
			}
		}finally{
			monitor.done();
		}
	}

	private boolean hasRequiredTarget(IWorkItem workItem, ITeamArea teamArea, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.RequireWorkItemAdvisor_27, 1000);
		try{
			IIterationHandle handle = workItem.getTarget();
			if (VAL_REQUIRED.equals(fTarget)) {
				// Under required, any assigned target passes, and no iteration is fetched.
				return handle != null;
			}
	
			if (handle == null) {
				return false;
			}
	
			IProcessItemService processService = (IProcessItemService)teamRepository.getClientLibrary(IProcessItemService.class);
			// For the current-iteration rule, the team area's development line and the full target
			// iteration are fetched, then matched against the line's current iterations.
			IDevelopmentLine line = processService.getDevelopmentLine(teamArea, new SubProgressMonitor(monitor,200));
			IIteration target = (IIteration) teamRepository.itemManager().fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor,200));
	
			IIteration[] currentIterations = processService.getCurrentIterations(line, new SubProgressMonitor(monitor,600));
			// The walk starts at the last current iteration and stops at the first one that has a
			// deliverable, after testing it. With [A, B, C] where only B has a deliverable, C and
			// B are tested and A never is.
			for (int i = currentIterations.length - 1; i >= 0; i--) {
				IIteration iteration = currentIterations[i];
	
				if (target.sameItemId(iteration)) {
					return true;
				}
	
				if (iteration.hasDeliverable()) {
					break;
				}
			}
			return false;
		}finally{
			monitor.done();
		}
	}

	private String checkOwner(List workItems, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		int numWorkItems = workItems.size();

		// As with the target check, an optional owner rule or an empty list always passes, and any
		// single work item meeting the rule clears the whole list.
		if (VAL_OPTIONAL.equals(fOwner) || numWorkItems == 0) {
			return null;
		}
		monitor.beginTask(Messages.RequireWorkItemAdvisor_29, 1000 * numWorkItems);
		try{
			Iterator iterator = workItems.iterator();
			while (iterator.hasNext()) {
				IWorkItem workItem = (IWorkItem) iterator.next();
	
				if (hasRequiredOwner(workItem, teamRepository, new SubProgressMonitor(monitor,1000))) {
					return null;
				}
			}
	
			// The else branch serves current-contributor and any invalid owner value, choosing the
			// message by whether exactly one work item was checked.
			if (VAL_REQUIRED.equals(fOwner)) {
				if (numWorkItems == 1) {
					return Messages.RequireWorkItemAdvisor_30;
				} else {
					return Messages.RequireWorkItemAdvisor_31;
				}
			} else {
				if (numWorkItems == 1) {
					return Messages.RequireWorkItemAdvisor_32;
				} else {
					return Messages.RequireWorkItemAdvisor_33;
				}
			}
	
		}finally{
			monitor.done();
		}
	}


	/**
	 * This method starts no task of its own; the monitor goes straight to the owner fetch.
	 */
	private boolean hasRequiredOwner(IWorkItem workItem, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {

			IContributorHandle handle = workItem.getOwner();
			if (handle == null) {
				return false;
			}

			IContributor owner = (IContributor) teamRepository.itemManager().fetchCompleteItem(handle, 0, monitor);
			// Under required, any owner that isValidOwner accepts passes. Every other value needs
			// the owner to be the contributor logged into the repository.
			if (VAL_REQUIRED.equals(fOwner)) {
				return isValidOwner(owner);
			}
			return teamRepository.loggedInContributor().sameItemId(owner);
	}


	private boolean isValidOwner(IContributor owner) {
		// An owner is rejected when it is null, has a blank or null user id, or has a user id
		// equal to the RequireWorkItemAdvisor_34 message text, ignoring case.
		if (owner == null) {
			return false;
		}
		String userId = owner.getUserId();
		if (userId == null || userId.trim().length() == 0
			 || Messages.RequireWorkItemAdvisor_34.equalsIgnoreCase(userId)) {

			return false;
		}
		return true;
	}


	/**
	 * Returns the value from the latest initialize call, or the default if none has set it.
	 */
	public String getRequires() {
		return fRequires;
	}


	public String getTarget() {
		return fTarget;
	}
}
