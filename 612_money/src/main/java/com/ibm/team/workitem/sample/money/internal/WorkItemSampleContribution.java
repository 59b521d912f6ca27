/*
 * Seeds a sample project with a category tree, two releases and a fixed set of work items, and on
 * a later call links those work items to requirement, test case and test result references held in
 * a shared sample context. contributeArtifacts chooses the phase: when no reference is registered
 * for STORY_1 it creates categories, then releases, then work items; otherwise it only adds links.
 * Each created release and work item is registered in the context under its enum constant, and the
 * link step fetches source work items through context.getArtifact with those same constants. Each
 * phase wraps the caller's monitor in a SubMonitor and closes it in a finally block.
 */
package com.ibm.team.workitem.sample.money.internal;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Release;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Requirement;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Team;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.TestCase;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.TestResult;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.User;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.lpa.sample.sdk.service.AbstractSampleContribution;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.lpa.sample.sdk.service.SampleException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IOSLCReference;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.sample.money.internal.builder.CategoryBuilder;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedSampleContext;
import com.ibm.team.workitem.sample.money.internal.builder.MoneySampleContext;
import com.ibm.team.workitem.sample.money.internal.builder.ReleaseBuilder;
import com.ibm.team.workitem.sample.money.internal.builder.WorkItemBuilder;
import com.ibm.team.workitem.sample.money.internal.constants.BusinessValue;
import com.ibm.team.workitem.sample.money.internal.constants.Category;
import com.ibm.team.workitem.sample.money.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.internal.constants.Priority;
import com.ibm.team.workitem.sample.money.internal.constants.Risk;
import com.ibm.team.workitem.sample.money.internal.constants.Severity;
import com.ibm.team.workitem.sample.money.internal.constants.WorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Declares no fields, so all state shared between the creation call and the linking call lives in
 * the sample context handed in on each call.
 */
public class WorkItemSampleContribution extends AbstractSampleContribution {

	/**
	 * The STORY_1 reference acts as a marker that creation has run, because createScenarioWorkItem
	 * registers each item only after building it. On the first call the marker is null and
	 * categories, releases and work items are created in that order; work items name categories
	 * and releases through category(...) and foundIn(...). Every later call runs only
	 * contributeLinks. If creation fails after STORY_1 was registered, the next call goes straight
	 * to linking and does not create the remaining items.
	 */
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException, SampleException {
		// A new wrapper is made on each call from this contribution and the caller's context, and
		// every helper below receives the wrapper instead of the raw ISampleContext.
		IPredefinedSampleContext workItemContext = new MoneySampleContext(this, context);
		if (workItemContext.getReference(WorkItem.STORY_1) == null) {
			contributeCategories(workItemContext, monitor);
			contributeReleases(workItemContext, monitor);
			contributeWorkItems(workItemContext,monitor);
		}
		else {
			contributeLinks(workItemContext,monitor);
		}
	}

	private void contributeCategories(IPredefinedSampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		// The builder below reports to the caller's monitor directly. This SubMonitor only names
		// the task and is closed by done() in the finally block, even when build throws.
		SubMonitor progress = SubMonitor.convert(monitor,Messages.WorkItemSampleContribution_SETTING_UP_CATEGORIES_TASK_NAME,2);
		try {
			//create category model
			CategoryBuilder builder = CategoryBuilder.create(context, Project.RTC_JKE_BANKING)
						.predefined(Category.JKE)
						.description(Messages.WorkItemSampleContribution_CORE_JKE_BANKING_APPLICATION_DESCRIPTION);
			// subCategoryDone() returns a CategoryBuilder, and the next subCategory() call
			// continues from it. All eleven sub-category calls therefore run on the chain started
			// from Category.JKE, and reassigning builder keeps that chain.
			builder = builder.subCategory().predefined(Category.DATABASE)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_DATABASE_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.BANKING_LOGIC)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_BANKING_LOGIC_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.C_UI)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_C_SHARP_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.JAVA_UI)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_DATABASE_JAVA_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.WEB_UI)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_WEB_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.BUILD)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_BUILD_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.PREREQUISITES)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_PREREQUISITES_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			// The last four sub-categories (BRM, EEM, RELENG, MOBILE) also set a default team
			// area, and BRM and MOBILE pass the same team constant. The seven above set only a
			// description.
			builder = builder.subCategory().predefined(Category.BRM).defaultTeamArea(Team.RTC_BUSINESS_RECOVERY_MATTERS)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_BRM_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.EEM).defaultTeamArea(Team.RTC_ENERGY_EFFICIENCY_MATTERS)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_EEM_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.RELENG).defaultTeamArea(Team.RTC_RELEASE_ENGINEERING)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_RELEASE_ENGINEERING_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			builder = builder.subCategory().predefined(Category.MOBILE).defaultTeamArea(Team.RTC_BUSINESS_RECOVERY_MATTERS)
						.description(Messages.WorkItemSampleContribution_JKE_BANKING_MOBILE_CATEGORY_DESCRIPTION)
						.subCategoryDone();
			// build takes the caller's monitor, not a child of progress, and may throw
			// TeamRepositoryException out of this method after the finally block runs.
			builder.build(monitor);
		}
		finally {
			progress.done();
		}		
	}

	private void contributeReleases(IPredefinedSampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		// Two ticks, one per release: each build gets progress.newChild(1), so the bar is half
		// done after SPRINT_1.
		SubMonitor progress = SubMonitor.convert(monitor,Messages.WorkItemSampleContribution_SETTING_UP_RELEASES_TASK_NAME,2);
		try {
			//create release 1
			IDeliverable release = ReleaseBuilder.create(context, Project.RTC_JKE_BANKING)
					.name(Release.SPRINT_1.getName())
					.creationDate(getTime(-1))
					.sequenceValue(0)
					.description(Messages.WorkItemSampleContribution_RELEASE_1_DESCRIPTION)
					.build(progress.newChild(1));
			// SPRINT_1 is dated one day before now (getTime(-1)) with sequence value 0. It is
			// registered under Release.SPRINT_1 as its absolute item URI on the request repository
			// plus its name, so later foundIn(Release.SPRINT_1) calls can name it by constant.
			context.registerArtifact(Release.SPRINT_1, new InternalOSLCReference(Location.itemLocation(release, getRequestRepositoryURL()).toAbsoluteUri(),
					release.getName()));
			
			//create release 2
			release = ReleaseBuilder.create(context, Project.RTC_JKE_BANKING)
					.name(Release.SPRINT_2.getName())
					.creationDate(getTime(0))
					.sequenceValue(1)
					.description(Messages.WorkItemSampleContribution_RELEASE_2_DESCRIPTION)
					.build(progress.newChild(1));
			// SPRINT_2 is dated now with sequence value 1, one step after SPRINT_1. Its reference
			// is built the same way, from the item location and the release name.
			context.registerArtifact(Release.SPRINT_2, new InternalOSLCReference(Location.itemLocation(release, getRequestRepositoryURL()).toAbsoluteUri(),
					release.getName()));
		
		}
		finally {
			progress.done();
		}
	}

	private void contributeWorkItems(IPredefinedSampleContext context,IProgressMonitor monitor) throws TeamRepositoryException {
		// The bar is sized to every WorkItem constant, including TBI_SPRINT_1 and TBI_SPRINT_2,
		// which createScenarioWorkItem returns from without building anything.
		SubMonitor progress = SubMonitor.convert(monitor,Messages.WorkItemSampleContribution_CREATING_WORK_ITEMS_TASK_NAME,WorkItem.values().length);
		try {
			// ExtraWorkItemContribution runs before the scenario items and receives the caller's
			// monitor, not progress. It gets the same context, project and repository URL.
			ExtraWorkItemContribution contrib = new ExtraWorkItemContribution(context,Project.RTC_JKE_BANKING,getRequestRepositoryURL(),monitor);
			contrib.contribute();
			//create all of the known work items
			for (WorkItem wi:WorkItem.values()) {
				//create work item
				createScenarioWorkItem(context, Project.RTC_JKE_BANKING, wi,progress);
			}
		}
		finally {
			progress.done();
		}		
		
	}
	
	/**
	 * Builds one work item for the given constant in three steps: shared defaults, then a switch
	 * that adds or re-sets attributes for that constant, then build and registration in the
	 * context. The monitor is the SubMonitor from contributeWorkItems and goes straight to build.
	 */
	private void createScenarioWorkItem(IPredefinedSampleContext context,Project project, WorkItem wiIdentifier,IProgressMonitor monitor) throws TeamRepositoryException {

		// These two constants get no work item here and are never registered. Neither name starts
		// with TASK or STORY, so getType would have classified them as DEFECT.
		if (wiIdentifier == WorkItem.TBI_SPRINT_1 || wiIdentifier == WorkItem.TBI_SPRINT_2) 
			return;
		
		WorkItemBuilder builder = WorkItemBuilder.create(context, project);
		//all work items have a summary and type
		builder = builder.summary(wiIdentifier.getName()).type(getType(wiIdentifier)).category(Category.BRM).creator(User.BOB);
		// Every item first gets its enum name as summary, a type from getType, category BRM and a
		// default creator. The case calls run after these, so a case that sets category or creator
		// again, such as DEFECT_1 with WEB_UI, applies its value after the default. The switch has
		// no default branch, so a constant without a case is built from the defaults alone.
		switch (wiIdentifier) {
		// Defects set severity, priority and the release they were found in. DEFECT_1 was found in
		// SPRINT_1, is dated five days back (getTime(-5)), is planned for SPRINT_2 and has
		// estimate 4.
		case DEFECT_1:
			builder = builder.category(Category.WEB_UI)
				.severity(Severity.MAJOR)
				.priority(Priority.HIGH)
				.foundIn(Release.SPRINT_1)
				.creationDate(getTime(-5))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(4)
				.creator(User.TANUJ)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_1_DESCRIPTION);
			break;
		// DEFECT_2 and DEFECT_3 are both found in SPRINT_2, dated one day back, with estimate 12.
		// They differ in severity (NORMAL vs BLOCKER), priority (MEDIUM vs HIGH), planned
		// iteration (SPRINT_3 vs SPRINT_2) and description.
		case DEFECT_2:
			builder = builder.category(Category.WEB_UI)
					.severity(Severity.NORMAL)
					.priority(Priority.MEDIUM)
					.foundIn(Release.SPRINT_2)
					.creationDate(getTime(-1))
					.plannedFor(Iteration.SPRINT_3)
					.estimate(12)
					.creator(User.TANUJ)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_2_DESCRIPTION);
			break;
		case DEFECT_3:
			builder = builder.category(Category.WEB_UI)
				.severity(Severity.BLOCKER)
				.priority(Priority.HIGH)
				.foundIn(Release.SPRINT_2)
				.creationDate(getTime(-1))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(12)
				.creator(User.TANUJ)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_3_DESCRIPTION);

			break;
		// Open tasks set priority, owner, planned iteration, estimate and creator. TASK_1 is
		// planned for SPRINT_2 with estimate 40 and is dated ten days back.
		case TASK_1:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.DEB)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(40)
				.creator(User.MARCO)
				.description("");
			break;
		// The resolved tasks in this run (TASK_3, TASK_10, TASK_14, TASK_17, TASK_21) all pair
		// resolved(true) with a resolvedBy equal to their owner, are planned for SPRINT_1 and are
		// dated 20 days back.
		case TASK_3:
			builder = builder.resolved(true)
				.priority(Priority.HIGH)
				.owner(User.DEB)
				.resolvedBy(User.DEB)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_1)
				.estimate(40)
				.creator(User.MARCO)
				.description("");
			break;
		// Estimates for the open SPRINT_2 tasks range from 4 (TASK_9, TASK_15, TASK_20) to 40
		// (TASK_1). TASK_5 sits near the top at 32.
		case TASK_5:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.DEB)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(32)
				.creator(User.MARCO)
				.description("");
			break;
		case TASK_6:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(12)
				.creator(User.MARCO)
				.description("");
			break;
		case TASK_9:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(4)
				.creator(User.MARCO)
				.description("");
			break;
		case TASK_10:
			builder = builder.resolved(true)
				.priority(Priority.HIGH)
				.owner(User.DEB)
				.resolvedBy(User.DEB)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_1)
				.estimate(40)
				.creator(User.MARCO)
				.description("");

			break;
		case TASK_13:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(8)
				.creator(User.MARCO)
				.description("");

			break;
		case TASK_14:
			builder = builder.resolved(true)
				.priority(Priority.HIGH)
				.owner(User.MARCO)
				.resolvedBy(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_1)
				.estimate(20)
				.creator(User.MARCO)
				.description("");
			break;
		// TASK_15 sets no creator, so it keeps the default creator applied before the switch.
		case TASK_15:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(4)
				.description("");

			break;
		case TASK_17:
			builder = builder.resolved(true)
				.priority(Priority.HIGH)
				.owner(User.MARCO)
				.resolvedBy(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_1)
				.estimate(12)
				.creator(User.MARCO)
				.description("");

			break;
		case TASK_18:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(8)
				.creator(User.MARCO)
				.description("");

			break;
		// Among the open tasks up to TASK_21, TASK_19 is the only one with HIGH priority, and its
		// story STORY_19 is also HIGH. Like TASK_1 and TASK_5, it is dated ten days back.
		case TASK_19:
			builder = builder.priority(Priority.HIGH)
				.owner(User.MARCO)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(20)
				.creator(User.MARCO)
				.description("");

			break;
		// TASK_20 passes the same User constant to creator as the default set before the switch.
		case TASK_20:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_2)
				.estimate(4)
				.creator(User.BOB)
				.description("");

			break;
		case TASK_21:
			builder = builder.resolved(true)
				.priority(Priority.HIGH)
				.owner(User.DEB)
				.resolvedBy(User.DEB)
				.creationDate(getTime(-20))
				.plannedFor(Iteration.SPRINT_1)
				.estimate(32)
				.creator(User.MARCO)
				.description("");

			break;
		// Stories set story points, risk and business value, and name their task through
		// child(...). STORY_1 has 13 points and TASK_1 as child. The tasks in this first run do
		// not call parent(...) back; the STORY_22 to STORY_27 group below does.
		case STORY_1:
			builder = builder.storyPoints(13)
				.priority(Priority.MEDIUM)
				.plannedFor(Iteration.SPRINT_2)
				.creationDate(getTime(-10))
				.child(WorkItem.TASK_1)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_4_DESCRIPTION);
			break;
		// STORY_2, STORY_4, STORY_7 and STORY_16 are planned for RELEASE_1_0. None of them calls
		// storyPoints, owner, child or creationDate.
		case STORY_2:
			builder = builder.priority(Priority.MEDIUM)
				.plannedFor(Iteration.RELEASE_1_0)
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.$$)
				.description("");
			break;
		// Resolved stories match their child task. STORY_3 is resolved by the same user as TASK_3
		// and planned for SPRINT_1. It is dated 30 days back, ten days before its task
		// (getTime(-30) vs getTime(-20)).
		case STORY_3:
			builder = builder.resolved(true)
				.storyPoints(13)
				.priority(Priority.HIGH)
				.owner(User.DEB)
				.resolvedBy(User.DEB)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.child(WorkItem.TASK_3)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_5_DESCRIPTION);
			break;
		case STORY_4:
			builder = builder.priority(Priority.MEDIUM)
				.plannedFor(Iteration.RELEASE_1_0)
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.$$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_6_DESCRIPTION);
			break;
		case STORY_5:
			builder = builder.storyPoints(8)
				.priority(Priority.MEDIUM)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_5)
				.risk(Risk.ZERO)
				.businessValue(BusinessValue.$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_7_DESCRIPTION);

			break;
		// STORY_6, STORY_9, STORY_13, STORY_15, STORY_18 and STORY_20 are open SPRINT_2 stories
		// with an owner, dated 30 days back and ten days before their child task. STORY_1, STORY_5
		// and STORY_19 are dated 10 days back and set no owner.
		case STORY_6:
			builder = builder.storyPoints(3)
				.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_6)
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_8_DESCRIPTION);

			break;
		case STORY_7:

			builder = builder.priority(Priority.MEDIUM)
				.plannedFor(Iteration.RELEASE_1_0)
				.risk(Risk.LOW)
				.businessValue(BusinessValue.$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_9_DESCRIPTION);
			break;
		case STORY_9:
			builder = builder.storyPoints(1)
				.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_9)
				.risk(Risk.LOW)
				.businessValue(BusinessValue.$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_10_DESCRIPTION);
			break;
		case STORY_10:
			builder = builder.resolved(true)
				.storyPoints(13)
				.priority(Priority.HIGH)
				.owner(User.DEB)
				.resolvedBy(User.DEB)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.child(WorkItem.TASK_10)
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.$$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_11_DESCRIPTION);
			break;
		case STORY_13:

			builder = builder.storyPoints(2)
				.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_13)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_12_DESCRIPTION);
			break;
		case STORY_14:

			builder = builder.resolved(true)
				.storyPoints(5)
				.priority(Priority.HIGH)
				.owner(User.MARCO)
				.resolvedBy(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.child(WorkItem.TASK_14)
				.risk(Risk.ZERO)
				.businessValue(BusinessValue.$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_13_DESCRIPTION);
			break;
		case STORY_15:
			builder = builder.storyPoints(1)
				.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_15)
				.risk(Risk.ZERO)
				.businessValue(BusinessValue.$$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_14_DESCRIPTION);
			break;
		case STORY_16:

			builder = builder.priority(Priority.LOW)
				.plannedFor(Iteration.RELEASE_1_0)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_15_DESCRIPTION);
			break;
		case STORY_17:
			builder = builder.resolved(true)
				.storyPoints(3)
				.priority(Priority.HIGH)
				.owner(User.MARCO)
				.resolvedBy(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.child(WorkItem.TASK_17)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_16_DESCRIPTION);
			break;
		case STORY_18:
			builder = builder.storyPoints(2)
				.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_18)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_17_DESCRIPTION);
			break;
		case STORY_19:
			builder = builder.storyPoints(5)
				.priority(Priority.HIGH)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_19)
				.risk(Risk.ZERO)
				.businessValue(BusinessValue.$$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_18_DESCRIPTION);
			break;
		case STORY_20:
			builder = builder.storyPoints(1)
				.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_2)
				.child(WorkItem.TASK_20)
				.risk(Risk.MEDIUM)
				.businessValue(BusinessValue.$$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_19_DESCRIPTION);
			break;
		case STORY_21:
			builder = builder.resolved(true)
				.storyPoints(8)
				.priority(Priority.HIGH)
				.owner(User.DEB)
				.resolvedBy(User.DEB)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.child(WorkItem.TASK_21)
				.risk(Risk.LOW)
				.businessValue(BusinessValue.$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_20_DESCRIPTION);
			break;
		// This case calls type(TASK), which getType already yields for this name, and sets
		// category MOBILE after the BRM default. It records estimate and timeSpent both as 32, is
		// resolved, names STORY_22 as parent while STORY_22 names it as child, and adds the tag
		// mobile.
		case TASK_31:
			builder = builder.type(WorkItemType.TASK)
				.category(Category.MOBILE)
				.creator(User.MARCO)
				.owner(User.DEB)
				.priority(Priority.HIGH)
				.plannedFor(Iteration.SPRINT_1)
				.estimate(32)
				.timeSpent(32)
				.resolvedBy(User.DEB)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_53_DESCRIPTION)
				.resolved(true)
				.parent(WorkItem.STORY_22)
				.tags("mobile"); //$NON-NLS-1$
			break;
		// STORY_22 is resolved in SPRINT_1 and sets no story points or creation date. Its category
		// MOBILE is the last call in the chain.
		case STORY_22:
			builder = builder.priority(Priority.MEDIUM)
				.owner(User.MARCO)
				.plannedFor(Iteration.SPRINT_1)
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_21_DESCRIPTION)
				.resolved(true)
				.resolvedBy(User.MARCO)
				.child(WorkItem.TASK_31)
				.category(Category.MOBILE); 
			break;
		// STORY_23 sets only creator, category, creation date, risk, business value and
		// description, with no plannedFor, priority or owner call. Its category call repeats the
		// BRM default.
		case STORY_23:
			builder = builder.creator(User.CURTIS)
				.category(Category.BRM)
				.creationDate(getTime(-1))
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_22_DESCRIPTION);
			break;
		// From here each pair is declared from both sides: a task calls parent(...) and its story
		// calls child(...). The pairs are TASK_22 with STORY_24, TASK_23 with STORY_25, and
		// TASK_24 to TASK_26 with STORY_26.
		case TASK_22:
			builder = builder.creator(User.MARCO)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.parent(WorkItem.STORY_24)
				.owner(User.DAVE)
				.priority(Priority.HIGH)
				.estimate(16)
				.description("");
			break;
		case TASK_23:
			builder = builder.creator(User.MARCO)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.parent(WorkItem.STORY_25)
				.owner(User.DAVE)
				.priority(Priority.HIGH)
				.estimate(24)
				.resolved(true)
				.resolvedBy(User.DAVE)
				.description("");
			break;
		// Story points are passed as a long literal (5l) here and in STORY_26 and STORY_27, and as
		// int literals elsewhere; both forms compile against storyPoints. Risk.UNASSIGNED is
		// passed explicitly like any other constant.
		case STORY_24:
			builder = builder.creator(User.BOB)
				.creationDate(getTime(-10))
				.plannedFor(Iteration.SPRINT_2)
				.owner(User.DAVE)
				.child(WorkItem.TASK_22)
				.priority(Priority.HIGH)
				.storyPoints(5l)
				.risk(Risk.UNASSIGNED)
				.businessValue(BusinessValue.$$)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_23_DESCRIPTION);
			break;
		// STORY_25 passes BusinessValue.UNASSIGNED, while STORY_24 above passes a value but leaves
		// risk UNASSIGNED. It is resolved by its owner, like its child TASK_23.
		case STORY_25:
			builder = builder
				.creator(User.BOB)
				.creationDate(getTime(-30))
				.plannedFor(Iteration.SPRINT_1)
				.owner(User.DAVE)
				.child(WorkItem.TASK_23)
				.priority(Priority.HIGH)
				.storyPoints(3)
				.resolved(true)
				.resolvedBy(User.DAVE)
				.risk(Risk.HIGH)
				.businessValue(BusinessValue.UNASSIGNED)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_24_DESCRIPTION);
			break;
		case TASK_24:
			builder = builder
				.creator(User.MARCO)
				.priority(Priority.HIGH)
				.creationDate(getTime(-20))
				.owner(User.AL)
				.parent(WorkItem.STORY_26)
				.plannedFor(Iteration.SPRINT_2)
				.estimate(32)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_25_DESCRIPTION);
			break;
		case TASK_25:
			builder = builder
				.creator(User.MARCO)
				.priority(Priority.HIGH)
				.creationDate(getTime(-20))
				.owner(User.AL)
				.parent(WorkItem.STORY_26)
				.plannedFor(Iteration.SPRINT_2)
				.estimate(32)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_26_DESCRIPTION);
			break;
		case TASK_26:
			builder = builder.creator(User.MARCO)
				.priority(Priority.HIGH)
				.creationDate(getTime(-20))
				.owner(User.DEB)
				.parent(WorkItem.STORY_26)
				.plannedFor(Iteration.SPRINT_2)
				.estimate(32)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_27_DESCRIPTION);
			break;
		// STORY_26 calls child three times, once for each task that names it as parent.
		// contributeLinks later links this story to two requirements.
		case STORY_26:
			builder = builder
				.creator(User.BOB)
				.creationDate(getTime(-10))
				.storyPoints(8l)
				.child(WorkItem.TASK_24)
				.child(WorkItem.TASK_25)
				.child(WorkItem.TASK_26)
				.priority(Priority.MEDIUM)
				.plannedFor(Iteration.SPRINT_2)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_28_DESCRIPTION);
			break;
		// TASK_27 and TASK_28 set no iteration, owner or priority. TASK_28's category call repeats
		// the BRM default.
		case TASK_27:
			builder = builder
				.creator(User.MARCO)
				.creationDate(getTime(-10))
				.description("");
			break;
		case TASK_28:
			builder = builder
				.creator(User.MARCO)
				.creationDate(getTime(-10))
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_29_DESCRIPTION)
				.category(Category.BRM);
			break;
		// STORY_27 is planned for RELEASE_1_0 and passes resolved(false) explicitly. Its two child
		// tasks, TASK_29 and TASK_30, are built resolved in SPRINT_2, and each tags itself mobile
		// as the story does.
		case STORY_27:
			builder = builder.type(WorkItemType.STORY)
				.category(Category.MOBILE)
				.businessValue(BusinessValue.$$)
				.storyPoints(8l)
				.creator(User.BOB)
				.owner(User.MARCO)
				.priority(Priority.HIGH)
				.plannedFor(Iteration.RELEASE_1_0)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_50_DESCRIPTION)
				.resolved(false)
				.child(WorkItem.TASK_29)
				.child(WorkItem.TASK_30)
				.tags("mobile"); //$NON-NLS-1$
			break;
		case TASK_29:
			builder =  builder.type(WorkItemType.TASK)
				.category(Category.MOBILE)
				.creator(User.MARCO)
				.owner(User.TAMMY)
				.priority(Priority.MEDIUM)
				.plannedFor(Iteration.SPRINT_2)
				.resolvedBy(User.TAMMY)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_51_DESCRIPTION)
				.resolved(true)
				.parent(WorkItem.STORY_27)
				.tags("mobile"); //$NON-NLS-1$
			break;
		case TASK_30:
			builder =  builder.type(WorkItemType.TASK)
				.category(Category.MOBILE)
				.creator(User.MARCO)
				.owner(User.BOB)
				.priority(Priority.MEDIUM)
				.plannedFor(Iteration.SPRINT_2)
				.resolvedBy(User.BOB)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_52_DESCRIPTION)
				.resolved(true)
				.parent(WorkItem.STORY_27)
				.tags("mobile"); //$NON-NLS-1$
			break;
		// STORY_28 is planned for PRODUCT_BACKLOG. Its type(STORY) call repeats what getType
		// already returns for this name.
		case STORY_28:
			builder = builder.plannedFor(Iteration.PRODUCT_BACKLOG)
				.type(WorkItemType.STORY)
				.businessValue(BusinessValue.$$$)
				.creator(User.MARCO)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_54_DESCRIPTION)
				.owner(User.DEB)
				.priority(Priority.HIGH);
			break;
		}
		

		//add this to the artifact context
		IWorkItem result = builder.build(monitor);
		// Registration happens only after build returns and is keyed by the enum constant. The
		// reference uses the item's named location as an absolute URI, where releases use the item
		// location, and takes the XML text of the HTML summary as its label. contributeArtifacts
		// checks for the STORY_1 entry, so this line for STORY_1 is what switches later calls to
		// linking.
		context.registerArtifact(wiIdentifier, new InternalOSLCReference(Location.namedLocation(result, getRequestRepositoryURL()).toAbsoluteUri(),result.getHTMLSummary().getXMLText()));
		
	}

	/**
	 * Returns the current time shifted by diffDays whole days at 86,400,000 ms per day; negative
	 * values lie in the past. For example, getTime(-5) is now minus 432,000,000 ms.
	 */
	private Timestamp getTime(long diffDays) {
		long now = System.currentTimeMillis();
		// The product is computed in long because diffDays is long. getTime(-30) needs
		// -2,592,000,000 ms, which is past the int limit of 2,147,483,647 and would overflow in
		// int arithmetic.
		long actual = now + (diffDays * 24 * 3600 * 1000);
		return new Timestamp(actual);
	}

	/**
	 * Chooses the type from the constant's name prefix, tested in order: TASK, then STORY, else
	 * DEFECT. TASK_31 gives TASK, STORY_1 gives STORY, and DEFECT_1 or any other prefix gives
	 * DEFECT, so renaming a constant changes its type.
	 */
	private WorkItemType getType(WorkItem wiIdentifier) {
		if (wiIdentifier.name().startsWith("TASK")) { //$NON-NLS-1$
			return WorkItemType.TASK;
		} else if (wiIdentifier.name().startsWith("STORY")) { //$NON-NLS-1$
			return WorkItemType.STORY;
		} else {
			return WorkItemType.DEFECT;			
		}
	}

	/*
	 * Create links for the work items
	 */
	private void contributeLinks(IPredefinedSampleContext context,IProgressMonitor monitor) throws TeamRepositoryException {
		// One tick covers the whole link run, and each link reports to the caller's monitor.
		// done() in the finally block closes the task even when a link call throws something other
		// than TeamRepositoryException.
		SubMonitor progress = SubMonitor.convert(monitor,Messages.WorkItemSampleContribution_CREATING_WORK_ITEM_LINKS_TASK_NAME,1);
		try {
			// Implements-requirement links pair each story with the requirement of the same
			// number, from STORY_1 to STORY_21 where a story exists. The reference comes from the
			// context and may be null, in which case linkWorkItem returns without change.
			linkWorkItem(WorkItem.STORY_1,context.getReference(Requirement.REQUIREMENT_1), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_2,context.getReference(Requirement.REQUIREMENT_2), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_3,context.getReference(Requirement.REQUIREMENT_3), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_4,context.getReference(Requirement.REQUIREMENT_4), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_5,context.getReference(Requirement.REQUIREMENT_5), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_6,context.getReference(Requirement.REQUIREMENT_6), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_7,context.getReference(Requirement.REQUIREMENT_7), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_9,context.getReference(Requirement.REQUIREMENT_9), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_10,context.getReference(Requirement.REQUIREMENT_10), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_13,context.getReference(Requirement.REQUIREMENT_13), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_14,context.getReference(Requirement.REQUIREMENT_14), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_15,context.getReference(Requirement.REQUIREMENT_15), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_16,context.getReference(Requirement.REQUIREMENT_16), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_17,context.getReference(Requirement.REQUIREMENT_17), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_18,context.getReference(Requirement.REQUIREMENT_18), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_19,context.getReference(Requirement.REQUIREMENT_19), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_20,context.getReference(Requirement.REQUIREMENT_20), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_21,context.getReference(Requirement.REQUIREMENT_21), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			
			
			// This group does not follow the numbering: STORY_22 links to REQUIREMENT_33, STORY_24
			// to 32, STORY_26 to both 30 and 31, STORY_27 to 14 and 36, and TASK_31 to 34.
			// REQUIREMENT_14 therefore gets two implementing items, STORY_14 and STORY_27.
			linkWorkItem(WorkItem.STORY_22,context.getReference(Requirement.REQUIREMENT_33), "com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_24,context.getReference(Requirement.REQUIREMENT_32),"com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_26,context.getReference(Requirement.REQUIREMENT_30),"com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_26,context.getReference(Requirement.REQUIREMENT_31),"com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_27,context.getReference(Requirement.REQUIREMENT_14),"com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_27,context.getReference(Requirement.REQUIREMENT_36),"com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.TASK_31,context.getReference(Requirement.REQUIREMENT_34),"com.ibm.team.workitem.linktype.implementsRequirement",context,monitor); //$NON-NLS-1$
			
			// Tested-by links pair each story with the test case of the same number, matching the
			// requirement block above.
			linkWorkItem(WorkItem.STORY_1,context.getReference(TestCase.TESTCASE_1), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_2,context.getReference(TestCase.TESTCASE_2), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_3,context.getReference(TestCase.TESTCASE_3), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_4,context.getReference(TestCase.TESTCASE_4), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_5,context.getReference(TestCase.TESTCASE_5), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_6,context.getReference(TestCase.TESTCASE_6), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_7,context.getReference(TestCase.TESTCASE_7), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_9,context.getReference(TestCase.TESTCASE_9), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_10,context.getReference(TestCase.TESTCASE_10), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_13,context.getReference(TestCase.TESTCASE_13), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_14,context.getReference(TestCase.TESTCASE_14), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_15,context.getReference(TestCase.TESTCASE_15), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_16,context.getReference(TestCase.TESTCASE_16), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_17,context.getReference(TestCase.TESTCASE_17), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_18,context.getReference(TestCase.TESTCASE_18), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_19,context.getReference(TestCase.TESTCASE_19), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_20,context.getReference(TestCase.TESTCASE_20), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_21,context.getReference(TestCase.TESTCASE_21), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$

			// These later test cases are paired by hand: STORY_24 with TESTCASE_30, STORY_22 with
			// 32, STORY_27 with 33 and TASK_31 with 31.
			linkWorkItem(WorkItem.STORY_24,context.getReference(TestCase.TESTCASE_30),"com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_22,context.getReference(TestCase.TESTCASE_32), "com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_27,context.getReference(TestCase.TESTCASE_33),"com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.TASK_31,context.getReference(TestCase.TESTCASE_31),"com.ibm.team.workitem.linktype.testedByTestCase",context,monitor); //$NON-NLS-1$
			
			// Affects-execution-result links run from defects to test results. Across this block
			// and the next, DEFECT_1 links to seven results (1, 6, 19, 22, 26, 28, 30), DEFECT_2
			// to two (8, 21) and DEFECT_3 to one (9).
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_1),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$ 
			linkWorkItem(WorkItem.DEFECT_2,context.getReference(TestResult.TESTRESULT_8),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$ 
			linkWorkItem(WorkItem.DEFECT_3,context.getReference(TestResult.TESTRESULT_9),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$ 
			
			
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_6),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_19),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_2,context.getReference(TestResult.TESTRESULT_21),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_22),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_26),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_28),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,context.getReference(TestResult.TESTRESULT_30),"com.ibm.team.workitem.linktype.affectsExecutionResult",context,monitor); //$NON-NLS-1$
	
		}
		finally {
			progress.done();
		}
	}

	/**
	 * Adds one link from a registered work item to an external URI reference and saves the item. A
	 * null source constant or null target reference makes the call a no-op, which is how links to
	 * artifacts absent from the context are skipped. The link type ID is looked up in the
	 * link-type registry, and its target end point determines the kind of link added.
	 */
	private void linkWorkItem(WorkItem from, IOSLCReference to, String linkType,
			IPredefinedSampleContext context,IProgressMonitor monitor) throws TeamRepositoryException {
		if (from == null || to == null) {
			return;
		}
		// Only TeamRepositoryException is caught and logged, so one failed link does not stop
		// contributeLinks from trying the rest. Any other exception propagates to the caller.
		try {
			// The work item service is looked up again on every call, once per link.
			IWorkItemServer server = (IWorkItemServer)getService(IWorkItemServer.class);
	        IWorkItem fromWi = context.getArtifact(from);
			// The link is added to a working copy of the work item fetched from the context, and
			// that copy is what the save call receives.
			fromWi = (IWorkItem) fromWi.getWorkingCopy();
			// The registered link type supplies its target end point, so the new reference is
			// placed on the target side of implementsRequirement, testedByTestCase or
			// affectsExecutionResult.
			IEndPointDescriptor endPoint = ILinkTypeRegistry.INSTANCE.getLinkType(
	                linkType).getTargetEndPointDescriptor();
	        // The target is rebuilt as a URI reference from the OSLC reference's resource URI and
	        // label, so the link shows the label carried by the reference in the context.
	        IURIReference artifact =
	            IReferenceFactory.INSTANCE.createReferenceFromURI(to.getResourceURI(), to.getLabel());
	        // The item's existing references are resolved first and the new one is added to that
	        // set, so the save receives the item's links together with the new one.
	        IWorkItemReferences references = server.resolveWorkItemReferences(fromWi, monitor);
			references.add(endPoint, artifact);
			// Collections.EMPTY_SET is the immutable empty set from the Java library, passed as
			// the final argument of saveWorkItem3.
			server.saveWorkItem3(fromWi, references, null, Collections.EMPTY_SET);
		} catch (TeamRepositoryException e) {
			// The message and exception go to this contribution's log, and the method then returns
			// normally so the next link can proceed.
			this.getLog().error(e.getMessage(), e);
		}
	}
	
}
