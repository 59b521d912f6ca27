/*
 * Builds random field values for work items that are being generated. Each weighted choice goes
 * through its own RandomPickSelector, and numeric draws come from the shared userState.randomNums,
 * so the results depend on that random sequence and on the order in which the methods are called.
 * Methods that depend on the type look for substrings such as "story", "defect", "task" or "epic"
 * in the work item type id. Sizes, owners and USER_MAX come from configuration, while
 * contributors, attribute value sets and workflow resolutions are fetched through the repository
 * objects held in userState. createEstimate returns milliseconds, which is the form
 * createTimeSpent expects.
 */
package com.ibm.team.performance.rtc.tasks.workitems.utils;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.RandomPickSelector;
import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 
 * Class contains methods to construct field values for Work items. This class
 * assigns comments, states, links and other values probabilistically. Each
 * choice is assigned weights, and some values depend on the work item type.
 * 
 */
public class PlansWorkitemAttributeFactory implements IWorkItemAttributeFactory {

	/**
	 * 60 * 60 * 1000 = 3,600,000 milliseconds per hour, used to convert whole hours for estimates
	 * and time spent.
	 */
	final int MSEC_PER_HOUR = 60 * 60 * 1000;

	/**
	 * Supplies randomNums, teamRepository, wiService, details and lastCreatedWorkitem; every draw
	 * from randomNums here advances the one sequence shared with the caller.
	 */
	private RTCUserState userState;

	/*
	 * Keeps the user state, which holds the number of the last created
	 * workitem and the randomNums class preserving the RNG state over
	 * multiple calls
	 */
	public PlansWorkitemAttributeFactory(RTCUserState us) {
		this.userState = us;
	}

	@Override
	public XMLString createDescription() throws Exception {
		// Read on every call and passed to FileUtils as the size of the random sentence content.
		Integer descriptionSize = Configuration
				.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");
		return XMLString.createFromPlainText(FileUtils
				.getSentenceRandomContentsString(descriptionSize));
	}

	public XMLString createTitle() {
		return createTitle(null);
	}

	public XMLString createTitle(String title) {
		// A null title falls back to the fixed default text.
		if (title == null)
			return XMLString.createFromPlainText("Plans workitems");
		else
			return XMLString.createFromPlainText(title);
	}

	/**
	 * Use random tag selection split between tag_eins, tags_zwei and
	 * tags_drei
	 * 
	 * @throws Exception
	 *             if unable to select tags
	 */
	public ArrayList<String> createTags() throws Exception {
		ArrayList<String> tags = new ArrayList<String>();
		// Exactly one tag is always returned; the second test runs only when the first returns
		// false, and the third tag is the fallback.
		RandomPickSelector tagsSelector = new RandomPickSelector("makeWorkItem.tags");
		if (tagsSelector.percent(33)) {
			tags.add("tag_eins");
		} else if (tagsSelector.percent(33)) {
			tags.add("tags_zwei");
		} else
			tags.add("tags_drei");
		
		return tags;
	}

	public Timestamp createDueDate(Date endDate) {
		// The due date is exactly the given end date; endDate must not be null.
		long endTime = endDate.getTime();
		return new Timestamp(endTime);
	}

	public Long createEstimate() {
		// nextInt(36) yields 0 to 35, so the estimate is 4 to 39 hours; for example, a draw of 6
		// gives 10 hours, or 36,000,000 ms.
		long durationHours = 4 + userState.randomNums.nextInt(36);
		BaseTask.taskInfoLog(LogLevel.FINEST, this.getClass().getSimpleName()
				+ " RANDOM_NUMS " + durationHours);
		return durationHours * (MSEC_PER_HOUR);
	}
	/*
	 * Time spent is a random number of whole hours below the estimated duration.
	 */
	public  Long createTimeSpent(long durationHoursMSEC){
		// Integer division drops partial hours: 36,000,000 / 3,600,000 = 10, so nextInt(10) gives
		// 0 to 9 hours, which is always below the estimate.
		long totalHours = durationHoursMSEC/MSEC_PER_HOUR;
		long timeSpent = userState.randomNums.nextInt((int)totalHours);
		BaseTask.taskInfoLog(LogLevel.FINEST, this.getClass().getSimpleName()
				+ " RANDOM_NUMS " + timeSpent);
		long timeSpentMsecs = (timeSpent * (MSEC_PER_HOUR));
		return timeSpentMsecs;
	}



	@Override
	public Object createStoryPoints(IWorkItem workItem, IAttribute attribute) throws Exception {
		
		String workItemType = workItem.getWorkItemType();
		// Only types whose id contains "story" get points; the test is case-sensitive, and any
		// other type returns null.
		if (!workItemType.contains("story")) return null;
		IAuditableClient client = (IAuditableClient) userState.teamRepository
				.getClientLibrary(IAuditableClient.class);
		// The allowed values are resolved for this particular work item through the auditable
		// client.
		Object values[] = attribute.getValueSet(client, workItem);
		RandomPickSelector storyPoint = new RandomPickSelector("makeWorkItem.storyPoint");
		// Indexes 0 to 4 are chosen by successive percent tests, each reached only when the
		// earlier ones fail; otherwise the index is 5 + nextInt(length - 5), so a value set of
		// length 8 yields index 5, 6 or 7.
		Integer storyPointsIdx = null;
		// Pick the first value of the value set 40% of the time.
		if (storyPoint.percent(40))
			storyPointsIdx = 0;
		else if (storyPoint.percent(10))
			storyPointsIdx = 1;
		else if (storyPoint.percent(10))
			storyPointsIdx = 2;
		else if (storyPoint.percent(5))
			storyPointsIdx = 3;
		else if (storyPoint.percent(5))
			storyPointsIdx = 4;
		else
			storyPointsIdx = 5 + userState.randomNums.nextInt(values.length - 5);

		return values[storyPointsIdx];
	}

	/**
	 * Random pick of a severity, 70% are at level 1, the rest are spread over
	 * levels 2 to 6
	 * 
	 * @throws Exception if  unable to create severity
	 */
	public Identifier<ISeverity> createSeverity() throws Exception {
		
				RandomPickSelector severitySelector = new RandomPickSelector("makeWorkItem.severitySelector");
		String severityLevel = "";
		// The first test that passes decides the level; l6 is taken when none of the five tests
		// pass.
		if (severitySelector.percent(70))
			severityLevel = "severity.literal.l1";
		else if (severitySelector.percent(5))
			severityLevel = "severity.literal.l2";
		else if (severitySelector.percent(10))
			severityLevel = "severity.literal.l3";
		else if (severitySelector.percent(5))
			severityLevel = "severity.literal.l4";
		else if (severitySelector.percent(5))
			severityLevel = "severity.literal.l5";
		else
			severityLevel = "severity.literal.l6";

		return Identifier.create(ISeverity.class, severityLevel);
	}

	public Identifier<IPriority> createPritority() throws Exception {
		RandomPickSelector prioritySelector = new RandomPickSelector("makeWorkItem.prioritySelector");
		String priority = "";
		// Only three priority literals are produced: l02 and l07 by the two tests, and l11 as the
		// fallback.
		if (prioritySelector.percent(10))
			priority = "priority.literal.l02";
		else if (prioritySelector.percent(60))
			priority = "priority.literal.l07";
		else
			priority = "priority.literal.l11";

		return Identifier.create(IPriority.class, priority);
	}

	public ICategory createCategory(List<ICategory> findCategories) {
		// Use category 0 when it is the only one, otherwise a random other category
		ICategory filedAgainst = null;
		// A null list gives null. A single entry gives index 0. With 4 entries, nextInt(3) yields
		// 0 to 2, plus 1 gives index 1 to 3, so entry 0 is never picked when others exist.
		if (findCategories != null) {
			filedAgainst = findCategories.get(0);
			if (findCategories.size() > 1) {
				int i = userState.randomNums.nextInt(findCategories.size() - 1);
				BaseTask.taskInfoLog(LogLevel.FINEST,this.getClass().getSimpleName()+ " RANDOM_NUMS "+i);
				filedAgainst = findCategories.get(1 + i);
			}
		}
		return filedAgainst;
	}

	/**
	 * Currently each workitem is assigned a randomly chosen owner
	 * 
	 * @throws Exception
	 *             if unable to construct owner
	 */
	public IContributor createOwner(SysoutProgressMonitor m_monitor) throws Exception {
		String owners = Configuration.getString("PARM_WORKITEM_EPIC_OWNERS");
		String ownerName = null; 
		// An empty or "unset" owner list switches to generated user names.
		if ("".equals(owners) || "unset".equals(owners)) {
			// When USER_MAX is 5, nextInt(5) gives 0 to 4, and adding 1 passes 1 to 5 to
			// constructUserName; when USER_MAX is 1 or less, the running user's own name is used.
			if ((Configuration.getInteger("USER_MAX")-1) > 0) {
				int randUser = userState.randomNums.nextInt(Configuration.getInteger("USER_MAX"));
				BaseTask.taskInfoLog(LogLevel.FINEST,this.getClass().getSimpleName()+ " RANDOM_NUMS "+randUser);
				ownerName = Configuration.constructUserName(randUser+1);
			} 
			else {
				ownerName = userState.details.username;
			}
		}
		else {
			ArrayList<String> ownerList = new ArrayList<String>();
			// The split does not trim, so "a, b" yields "a" and " b" with its leading space kept
			// as part of the user id.
			ownerList.addAll(Arrays.asList(owners.split(",")));
			int randUser = userState.randomNums.nextInt(ownerList.size());
			BaseTask.taskInfoLog(LogLevel.FINEST,this.getClass().getSimpleName()+ " RANDOM_NUMS "+randUser);
			ownerName = ownerList.get(randUser);
		}
		// The chosen name is looked up as a user id in the repository.
		return  userState.teamRepository.contributorManager()
		.fetchContributorByUserId(ownerName, m_monitor);

	}

	/**
	 * Currently 60% of workitems get no state transition; the others get
	 * transitions chosen at random depending on the workitem type.
	 */
	public ArrayList<Identifier<IWorkflowAction>> createStateTransitions(IWorkItem workItem) throws Exception {
		String workItemType = workItem.getWorkItemType();
		ArrayList<Identifier<IWorkflowAction>> stateList = new ArrayList<Identifier<IWorkflowAction>>();
		RandomPickSelector stateSelector = new RandomPickSelector("makeWorkItem.stateSelector");
		// Returns null rather than an empty list both on this path and for unmatched types, so
		// callers must check for null; the type tests run in the order task, defect, story, epic.
		if (stateSelector.percent(60))
			return null;
		else if (workItemType.contains("task")) {
			if (stateSelector.percent(5)) {

				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.workitem.taskWorkflow.action.a2"));
				return stateList;
			} else if (stateSelector.percent(25)) {
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.workitem.taskWorkflow.action.resolve"));
				return stateList;
			} else {
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.workitem.taskWorkflow.action.startWorking"));
				return stateList;
			}
		} else if (workItemType.contains("defect")) {
			if (stateSelector.percent(30)) {

				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.workitem.defectWorkflow.action.resolve"));
				return stateList;
			} else {
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.workitem.defectWorkflow.action.startWorking"));
				return stateList;
			}
		} else if (workItemType.contains("story")) {
			// Both story branches begin with the define action; the larger branch adds a second
			// action after it in the list.
			if (stateSelector.percent(10)) {

				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.story.define"));
				return stateList;
			} else {

				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.story.define"));
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.storyWorkflow.action.a13"));
				return stateList;
			}
		} else if (workItemType.contains("epic")) {
			if (stateSelector.percent(5)) {

				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.epic.workflow.action.a1"));
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.epic.workflow.action.a8"));
				return stateList;
			} else if (stateSelector.percent(25)) {
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.epic.workflow.action.a1"));
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.epic.workflow.action.a7"));
				return stateList;
			} else {
				stateList.add(Identifier.create(IWorkflowAction.class, "com.ibm.team.apt.epic.workflow.action.a1"));
				return stateList;
			}
		} else
			return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.performance.rtc.tasks.workitems.utils.IWorkItemAttributeFactory#createResolution(com.ibm.team.workitem.common.model.Identifier, com.ibm.team.workitem.common.model.IWorkItem, com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor)
	 */
	@Override
	public Identifier<IResolution> createResolution(
			Identifier<IWorkflowAction> workFlowAction, IWorkItem workItem, SysoutProgressMonitor m_monitor) throws Exception {
		
		// Only defect types receive a resolution; all others get null.
		if (!workItem.getWorkItemType().contains("defect")) {
			return null;
		}
		
		// userState.wiService is assigned in WorkitemCreateFromFactory.setup, so setup must run
		// before this call.
		IWorkflowInfo info =  userState.wiService.findWorkflowInfo(workItem,m_monitor);
		@SuppressWarnings("unchecked")
		Identifier<IResolution>[] resolutions =  info.getResolutionIds(workFlowAction);
		
		RandomPickSelector resolutionSelector = new RandomPickSelector("makeWorkItem.resolutionSelector");
		// The chosen indexes are 0, 2, 3, 4 and, as the fallback, 5, so the action must offer at
		// least six resolution ids for every path to succeed.
		if (resolutionSelector.percent(60)) {
			return resolutions[0];
		} else if (resolutionSelector.percent(10)) {
			return resolutions[2];
		} else if (resolutionSelector.percent(10)) {
			return  resolutions[3];
		} else if (resolutionSelector.percent(10)) {
			return  resolutions[4];
		} else {
			 return resolutions[5];
		}
	}

	/**
	 * Use the same individual selector as the owner.
	 * @throws Exception 
	 */
	@Override
	public IContributor createSubscriber(SysoutProgressMonitor m_monitor) throws Exception {
	
		// Picks a subscriber with the same rules as the owner, but with a fresh random draw.
		return createOwner(m_monitor);
	}

	
	/**
	 * Currently each workitem is assigned a comment of random sentence
	 * contents sized by PARM_WORKITEM_COMMENT_SIZE. About half of the
	 * comments also reference the last created workitem via string WorkItem xxx
	 */
	public IComment createComment(IWorkItem workItem) throws Exception {
		Integer commentSize = Configuration
				.getInteger("PARM_WORKITEM_COMMENT_SIZE");
		RandomPickSelector commentSelector = new RandomPickSelector("makeWorkItem.commentSelector");
		// The reference is appended only when a work item has already been created and the 50%
		// test fails; for example, lastCreatedWorkitem 42 appends " WorkItem 42".
		if (userState.lastCreatedWorkitem > 0
				&& (!commentSelector.percent(50))) {
			int refWorkItem = userState.lastCreatedWorkitem;
			String workItemReference = " WorkItem "
					+ String.valueOf(refWorkItem);
			return workItem
					.getComments()
					.createComment(
							userState.teamRepository
									.loggedInContributor(),
							XMLString
									.createFromPlainText(FileUtils
											.getSentenceRandomContentsString(commentSize)
											+ workItemReference));
		} else {
			return workItem
					.getComments()
					.createComment(
							userState.teamRepository
									.loggedInContributor(),
							XMLString
									.createFromPlainText(FileUtils
											.getSentenceRandomContentsString(commentSize)));
		}
	}

	/**
	 * Chooses at random whether to make a link and which link type to use:
	 * none half of the time, otherwise related, copied from or blocks.
	 */
	public IEndPointDescriptor createLink() throws Exception {
		RandomPickSelector relationSelector = new RandomPickSelector("makeWorkItem.relationSelector");
		// A null result means no link is made.
		if (relationSelector.percent(50))
			return null;
		else if (relationSelector.percent(30))
			return WorkItemEndPoints.RELATED_WORK_ITEM;
		else if (relationSelector.percent(15))
			return WorkItemEndPoints.COPIED_FROM_WORK_ITEM;
		else
			return WorkItemEndPoints.BLOCKS_WORK_ITEM;
	}

	/**
	 * Currently 80% of items get an approval by a randomly chosen owner,
	 * named after the logged in contributor and this class.
	 */
	public IApproval createApproval(IWorkItem workItem, SysoutProgressMonitor m_monitor) throws Exception {
		RandomPickSelector approvalSelector = new RandomPickSelector("makeWorkItem.approvalSelector");
		IApproval approval = null;
		IApprovals approvals = workItem.getApprovals();
		IApprovalDescriptor descriptor;
		// The owner is fetched before the 80% test, so the repository lookup and the randomNums
		// draw happen even when null is returned, which keeps the random sequence the same either
		// way.
		IContributor contributor = createOwner(m_monitor);
		if (approvalSelector.percent(80)) {
			// The descriptor name is the logged-in contributor's name, a space, and this class's
			// simple name.
			descriptor = approvals.createDescriptor(
					WorkItemApprovals.APPROVAL_TYPE.getIdentifier(),
					userState.teamRepository.loggedInContributor().getName()
							+ " " + this.getClass().getSimpleName());
			approval = approvals.createApproval(descriptor, contributor);
		} else
			approval = null;

		return approval;
	}

}
