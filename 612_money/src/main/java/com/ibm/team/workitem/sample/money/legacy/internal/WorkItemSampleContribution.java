/*
 * Seeds a sample project on the work item server with a category tree, two releases and a fixed
 * set of scenario work items, and on a later call attaches links from those items to requirements,
 * test cases and test results found in the same sample context. contributeArtifacts picks the
 * pass. If the context holds no reference for STORY_1, it runs contributeCategories,
 * contributeReleases and contributeWorkItems in that order. Otherwise it runs only
 * contributeLinks. Each release and scenario work item is registered in the context under its
 * identifier, with an OSLC reference built from the request repository URL, and linkWorkItem later
 * reads the work items back from that context. Dates are set relative to the current clock through
 * getTime, and work item types are derived from identifier names through getType.
 */
package com.ibm.team.workitem.sample.money.legacy.internal;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.Release;
import com.ibm.team.calm.foundation.sample.money.constants.Requirement;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.money.constants.TestCase;
import com.ibm.team.calm.foundation.sample.money.constants.TestResult;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.calm.foundation.sample.service.AbstractSampleContribution;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.sample.money.internal.Messages;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.CategoryBuilder;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedSampleContext;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.MoneySampleContext;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.ReleaseBuilder;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.WorkItemBuilder;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.BusinessValue;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Category;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Priority;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Risk;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Severity;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.WorkItemType;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class is a sample contribution to create work items, releases and
 * categories in the Jazz system.
 */
@SuppressWarnings("restriction")
public class WorkItemSampleContribution extends AbstractSampleContribution {
	/**
	 * The whole choice rests on one lookup, so this method can be called more than once over the
	 * same context. The first call creates the artifacts. A later call, once STORY_1 has been
	 * registered by createScenarioWorkItem, only adds links. Creation has to come first because
	 * linkWorkItem reads each source work item back from the context and cannot link an item that
	 * was never registered.
	 */
	@Override
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor)
			throws TeamRepositoryException, SampleException {
		// Every helper below receives this one wrapper, so the registrations made while creating
		// artifacts and the lookups made while linking go through the same object.
		IPredefinedSampleContext workItemContext = new MoneySampleContext(this, context);
		
		// STORY_1 acts as the marker for "already created": in this class it is registered by
		// createScenarioWorkItem during the creation pass. A null reference therefore means the
		// scenario work items have not been created on this context yet.
		if (workItemContext.getReference(WorkItem.STORY_1) == null) {
			// Categories and releases are created before work items because the work item builders
			// refer to Category values (category) and to Release.SPRINT_1 or SPRINT_2 (foundIn).
			contributeCategories(workItemContext, monitor);
			contributeReleases(workItemContext, monitor);
			contributeWorkItems(workItemContext, monitor);
		} else {
			// Link pass: no categories, releases or work items are created here, only links
			// between work items that are already registered and external artifacts.
			contributeLinks(workItemContext, monitor);
		}
	}
	
	/**
	 * Create new categories.
	 * 
	 * @param context This contributions context.
	 * @param monitor A progress monitor.
	 * @throws TeamRepositoryException Thrown if an error occurs creating categories.
	 */
	private void contributeCategories(IPredefinedSampleContext context, IProgressMonitor monitor) 
			throws TeamRepositoryException {
		// Progress is declared with two units, but the tree below is described through chained
		// builder calls and created in the single build call at the end.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkItemSampleContribution_SETTING_UP_CATEGORIES_TASK_NAME, 2);
		try {
			// Create top level category
			CategoryBuilder builder = CategoryBuilder.create(context, Project.RTC_JKE_BANKING).predefined(Category.JKE)
					.description(Messages.WorkItemSampleContribution_CORE_JKE_BANKING_APPLICATION_DESCRIPTION);
			// Create child categories
			builder = builder.subCategory().predefined(Category.DATABASE)
					.description(Messages.WorkItemSampleContribution_JKE_BANKING_DATABASE_CATEGORY_DESCRIPTION)
					.subCategoryDone();
			// Each subCategory() … subCategoryDone() chain describes one child under the top-level
			// category. The builder returned by subCategoryDone() is reassigned to builder, so the
			// next child is chained onto it and the final build call covers the whole tree.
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
			// From here on, each child also names a default team area. BRM and MOBILE both use the
			// same team, while EEM and RELENG each use their own.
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
			
			// The full tree described above is created in this one call, which receives the
			// caller's monitor. A TeamRepositoryException here propagates to contributeArtifacts,
			// so the releases and work items are not created either.
			builder.build(monitor);
		} finally {
			// done() runs in finally, so the progress is closed even when build throws.
			progress.done();
		}
	}
	
	/**
	 * Create new releases.
	 * 
	 * @param context This contributions context.
	 * @param monitor A progress monitor.
	 * @throws TeamRepositoryException Thrown if an error occurs creating releases.
	 */
	private void contributeReleases(IPredefinedSampleContext context, IProgressMonitor monitor) 
			throws TeamRepositoryException {
		
		// Two units, one per release. Each build call below consumes one of them through
		// progress.newChild(1).
		SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkItemSampleContribution_SETTING_UP_RELEASES_TASK_NAME, 2);
		try {
			// SPRINT_1 is dated one day in the past (getTime(-1)) and gets sequence value 0.
			// SPRINT_2 below is dated now (getTime(0)) and gets value 1, so creation date and
			// sequence agree on the order of the two releases.
			IDeliverable release = ReleaseBuilder.create(context, Project.RTC_JKE_BANKING)
					.name(Release.SPRINT_1.getName()).creationDate(getTime(-1))
					.sequenceValue(0).description(Messages.WorkItemSampleContribution_RELEASE_1_DESCRIPTION)
					.build(progress.newChild(1));
			// Registers the created release under its Release identifier. The reference uses the
			// release's absolute item-location URI on the request repository as resource and the
			// release name as label, so the release can be found in the context by that
			// identifier.
			context.registerArtifact((IArtifactIdentifier) Release.SPRINT_1, new OSLCReference(Location.itemLocation(release, getRequestRepositoryURL()).toAbsoluteUri(), release
					.getName()));
			
			
			// Same steps as for SPRINT_1: the builder is created again, and the release variable
			// is reused for the second release before it is registered.
			release = ReleaseBuilder.create(context, Project.RTC_JKE_BANKING)
					.name(Release.SPRINT_2.getName()).creationDate(getTime(0))
					.sequenceValue(1).description(Messages.WorkItemSampleContribution_RELEASE_2_DESCRIPTION)
					.build(progress.newChild(1));
			context.registerArtifact((IArtifactIdentifier) Release.SPRINT_2, new OSLCReference(Location.itemLocation(release, getRequestRepositoryURL()).toAbsoluteUri(), release
					.getName()));
		} finally {
			// Runs whether or not either build or registration throws.
			progress.done();
		}
	}
	
	/**
	 * Create new work items.
	 * 
	 * @param context This contributions context.
	 * @param monitor A progress monitor.
	 * @throws TeamRepositoryException Thrown if an error occurs creating work items.
	 */
	private void contributeWorkItems(IPredefinedSampleContext context,
			IProgressMonitor monitor) throws TeamRepositoryException {
		
		// The total is one unit per WorkItem identifier. That count includes TBI_SPRINT_1 and
		// TBI_SPRINT_2, for which createScenarioWorkItem returns without building anything.
		SubMonitor progress = SubMonitor.convert(monitor, Messages.WorkItemSampleContribution_CREATING_WORK_ITEMS_TASK_NAME,
				WorkItem.values().length);
		try {
			// The extra work items are contributed first, on the caller's monitor, and any
			// TeamRepositoryException they throw stops the scenario items below from being
			// created.
			ExtraWorkItemContribution contrib = new ExtraWorkItemContribution(context, Project.RTC_JKE_BANKING, getRequestRepositoryURL(), monitor);
			contrib.contribute();
			
			// Identifiers are processed in enum declaration order. Every call gets the same
			// progress object, and each identifier gets its own builder and its own registration
			// in the context.
			for(WorkItem wi : WorkItem.values()) {
				createScenarioWorkItem(context, Project.RTC_JKE_BANKING, wi, progress);
			}
		} finally {
			progress.done();
		}
	}
	
	/**
	 * Builds and registers one scenario work item. Common fields are set first: summary from the
	 * identifier's name, type from getType, category BRM and a creator. The switch then chains the
	 * fields for that identifier onto the same builder, and some cases call category, creator or
	 * type again. For example, DEFECT_1 gets type DEFECT from its name, then category WEB_UI,
	 * severity MAJOR, priority HIGH, found in SPRINT_1, created five days ago (getTime(-5)),
	 * planned for SPRINT_2 with estimate 4.
	 */
	private void createScenarioWorkItem(IPredefinedSampleContext context, Project project, WorkItem wiIdentifier, IProgressMonitor monitor) throws TeamRepositoryException {
		// These two identifiers produce neither a work item nor a registration, so no reference
		// for them is added to the context by this method.
		if (wiIdentifier == WorkItem.TBI_SPRINT_1 || wiIdentifier == WorkItem.TBI_SPRINT_2) {
			return;
		}
		// A fresh builder per identifier, so settings made for one item are not carried over into
		// the next.
		WorkItemBuilder builder = WorkItemBuilder.create(context, project);
		builder = builder.summary(wiIdentifier.getName())
				// Type is either defect, task or story depending on the identifier name.
				.type(getType(wiIdentifier))
				.category(Category.BRM)
				.creator(User.BOB);
		
		// Create details for work items used in the scenario
		switch(wiIdentifier) {
		// All three defects go to category WEB_UI and name a release in foundIn. DEFECT_1 was
		// found in SPRINT_1 and is planned for SPRINT_2. DEFECT_2 was found in SPRINT_2 and is
		// planned for SPRINT_3. DEFECT_3 was found in SPRINT_2 and is planned for SPRINT_2.
		case DEFECT_1:
			builder = builder.category(Category.WEB_UI).severity(Severity.MAJOR).priority(Priority.HIGH)
					.foundIn(Release.SPRINT_1).creationDate(getTime(-5)).plannedFor(Iteration.SPRINT_2).estimate(4).creator(User.TANUJ)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_1_DESCRIPTION);
			break;
		case DEFECT_2:
			builder = builder.category(Category.WEB_UI).severity(Severity.NORMAL).priority(Priority.MEDIUM)
					.foundIn(Release.SPRINT_2).creationDate(getTime(-1)).plannedFor(Iteration.SPRINT_3).estimate(12).creator(User.TANUJ)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_2_DESCRIPTION);
			break;
		case DEFECT_3:
			builder = builder.category(Category.WEB_UI).severity(Severity.BLOCKER).priority(Priority.HIGH)
					.foundIn(Release.SPRINT_2).creationDate(getTime(-1)).plannedFor(Iteration.SPRINT_2).estimate(12).creator(User.TANUJ)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_3_DESCRIPTION);
			break;
		// Open tasks set priority, owner, a creation date 10 or 20 days back, SPRINT_2 and an
		// estimate, with an empty description passed explicitly.
		case TASK_1:
			builder = builder.priority(Priority.MEDIUM).owner(User.DEB).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).estimate(40).creator(User.MARCO)
					.description("");
			break;
		// Resolved tasks call resolved(true) together with resolvedBy naming the same user as
		// owner, and are planned for SPRINT_1. Compare with TASK_1 above, which stays open in
		// SPRINT_2.
		case TASK_3:
			builder = builder.resolved(true).priority(Priority.HIGH).owner(User.DEB).resolvedBy(User.DEB).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_1).estimate(40).creator(User.MARCO)
					.description("");
			break;
		case TASK_5:
			builder = builder.priority(Priority.MEDIUM).owner(User.DEB).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).estimate(32).creator(User.MARCO)
					.description("");
			break;
		case TASK_6:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_2).estimate(12).creator(User.MARCO)
					.description("");
			break;
		case TASK_9:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_2).estimate(4).creator(User.MARCO)
					.description("");
			break;
		case TASK_10:
			builder = builder.resolved(true).priority(Priority.HIGH).owner(User.DEB).resolvedBy(User.DEB).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_1).estimate(40).creator(User.MARCO)
					.description("");
			break;
		case TASK_13:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_2).estimate(8).creator(User.MARCO)
					.description("");
			break;
		case TASK_14:
			builder = builder.resolved(true).priority(Priority.HIGH).owner(User.MARCO).resolvedBy(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_1).estimate(20).creator(User.MARCO)
					.description("");
			break;
		// Unlike the surrounding task cases, this one does not call creator, so the only creator
		// set for TASK_15 is the one chained before the switch.
		case TASK_15:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_2).estimate(4)
					.description("");
			break;
		case TASK_17:
			builder = builder.resolved(true).priority(Priority.HIGH).owner(User.MARCO).resolvedBy(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_1).estimate(12).creator(User.MARCO)
					.description("");
			break;
		case TASK_18:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_2).estimate(8).creator(User.MARCO)
					.description("");
			break;
		case TASK_19:
			builder = builder.priority(Priority.HIGH).owner(User.MARCO).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).estimate(20).creator(User.MARCO)
					.description("");
			break;
		case TASK_20:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_2).estimate(4).creator(User.BOB)
					.description("");
			break;
		case TASK_21:
			builder = builder.resolved(true).priority(Priority.HIGH).owner(User.DEB).resolvedBy(User.DEB).creationDate(getTime(-20)).plannedFor(Iteration.SPRINT_1).estimate(32).creator(User.MARCO)
					.description("");
			break;
		// Stories that own a task name it with child(...), pairing STORY_n with TASK_n (here
		// STORY_1 with TASK_1). STORY_1 has 13 story points and the same creation offset, ten days
		// back, as TASK_1.
		case STORY_1:
			builder = builder.storyPoints(13).priority(Priority.MEDIUM).plannedFor(Iteration.SPRINT_2).creationDate(getTime(-10)).child(WorkItem.TASK_1).risk(Risk.MEDIUM).businessValue(BusinessValue.$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_4_DESCRIPTION);
			break;
		case STORY_2:
			// No details in the scenario
			builder = builder.priority(Priority.MEDIUM).plannedFor(Iteration.RELEASE_1_0).risk(Risk.HIGH).businessValue(BusinessValue.$$)
					.description("");
			break;
		case STORY_3:
			// Resolved story: like its child TASK_3, it is resolved by its owner and planned for
			// SPRINT_1. Its creation date is 30 days back, ten days earlier than the task's.
			builder = builder.resolved(true).storyPoints(13).priority(Priority.HIGH).owner(User.DEB).resolvedBy(User.DEB).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).child(WorkItem.TASK_3).risk(Risk.MEDIUM).businessValue(BusinessValue.$$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_5_DESCRIPTION);
			break;
		// STORY_2, STORY_4, STORY_7 and STORY_16 are planned for RELEASE_1_0 and set no story
		// points, creation date, owner or child.
		case STORY_4:
			builder = builder.priority(Priority.MEDIUM).plannedFor(Iteration.RELEASE_1_0).risk(Risk.HIGH).businessValue(BusinessValue.$$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_6_DESCRIPTION);
			break;
		case STORY_5:
			builder = builder.storyPoints(8).priority(Priority.MEDIUM).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_5).risk(Risk.ZERO).businessValue(BusinessValue.$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_7_DESCRIPTION);
			break;
		case STORY_6:
			// STORY_6, STORY_9 and similar open stories with an owner are created 30 days back,
			// ten days before their child tasks, and stay open in SPRINT_2.
			builder = builder.storyPoints(3).priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_6).risk(Risk.HIGH).businessValue(BusinessValue.$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_8_DESCRIPTION);
			break;
		case STORY_7:
			builder = builder.priority(Priority.MEDIUM).plannedFor(Iteration.RELEASE_1_0).risk(Risk.LOW).businessValue(BusinessValue.$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_9_DESCRIPTION);
			break;
		case STORY_9:
			builder = builder.storyPoints(1).priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_9).risk(Risk.LOW).businessValue(BusinessValue.$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_10_DESCRIPTION);
			break;
		case STORY_10:
			builder = builder.resolved(true).storyPoints(13).priority(Priority.HIGH).owner(User.DEB).resolvedBy(User.DEB).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).child(WorkItem.TASK_10).risk(Risk.HIGH).businessValue(BusinessValue.$$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_11_DESCRIPTION);
			break;
		case STORY_13:
			builder = builder.storyPoints(2).priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_13).risk(Risk.MEDIUM).businessValue(BusinessValue.$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_12_DESCRIPTION);
			break;
		case STORY_14:
			builder = builder.resolved(true).storyPoints(5).priority(Priority.HIGH).owner(User.MARCO).resolvedBy(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).child(WorkItem.TASK_14).risk(Risk.ZERO).businessValue(BusinessValue.$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_13_DESCRIPTION);
			break;
		case STORY_15:
			builder = builder.storyPoints(1).priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_15).risk(Risk.ZERO).businessValue(BusinessValue.$$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_14_DESCRIPTION);
			break;
		case STORY_16:
			builder = builder.priority(Priority.LOW).plannedFor(Iteration.RELEASE_1_0).risk(Risk.MEDIUM).businessValue(BusinessValue.$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_15_DESCRIPTION);
			break;
		case STORY_17:
			builder = builder.resolved(true).storyPoints(3).priority(Priority.HIGH).owner(User.MARCO).resolvedBy(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).child(WorkItem.TASK_17).risk(Risk.MEDIUM).businessValue(BusinessValue.$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_16_DESCRIPTION);
			break;
		case STORY_18:
			builder = builder.storyPoints(2).priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_18).risk(Risk.MEDIUM).businessValue(BusinessValue.$$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_17_DESCRIPTION);
			break;
		case STORY_19:
			builder = builder.storyPoints(5).priority(Priority.HIGH).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_19).risk(Risk.ZERO).businessValue(BusinessValue.$$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_18_DESCRIPTION);
			break;
		case STORY_20:
			builder = builder.storyPoints(1).priority(Priority.MEDIUM).owner(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_2).child(WorkItem.TASK_20).risk(Risk.MEDIUM).businessValue(BusinessValue.$$$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_19_DESCRIPTION);
			break;
		case STORY_21:
			builder = builder.resolved(true).storyPoints(8).priority(Priority.HIGH).owner(User.DEB).resolvedBy(User.DEB).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).child(WorkItem.TASK_21).risk(Risk.LOW).businessValue(BusinessValue.$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_20_DESCRIPTION);
			break;
		// TASK_31 repeats type TASK, which getType already returns for this name. It points upward
		// with parent(STORY_22), and STORY_22 below names TASK_31 with child(...), so the relation
		// is declared from both ends. It also records time spent equal to its estimate, 32, and a
		// "mobile" tag.
		case TASK_31:
			builder = builder.type(WorkItemType.TASK).category(Category.MOBILE).creator(User.MARCO).owner(User.DEB)
				.priority(Priority.HIGH).plannedFor(Iteration.SPRINT_1).estimate(32)
				.timeSpent(32).resolvedBy(User.DEB)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_53_DESCRIPTION).resolved(true)
				.parent(WorkItem.STORY_22)
				.tags("mobile");
			break;
		// STORY_22 moves from the default category to MOBILE and is resolved in SPRINT_1. It sets
		// no creation date or story points.
		case STORY_22:
			builder = builder.priority(Priority.MEDIUM).owner(User.MARCO).plannedFor(Iteration.SPRINT_1).risk(Risk.HIGH).businessValue(BusinessValue.$)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_21_DESCRIPTION).resolved(true).resolvedBy(User.MARCO).child(WorkItem.TASK_31)
					.category(Category.MOBILE);
			break;
		// STORY_23 sets a creator, category, date, risk and business value, but calls no
		// plannedFor, owner or priority.
		case STORY_23:
			builder = builder.creator(User.CURTIS).category(Category.BRM).creationDate(getTime(-1))
					.risk(Risk.HIGH).businessValue(BusinessValue.$$).description(Messages.WorkItemSampleContribution_WORK_ITEM_22_DESCRIPTION);
			break;
		// TASK_22 and TASK_23 each name a parent story (STORY_24, STORY_25), and those stories
		// name them back as children below. The resolved pair, TASK_23 and STORY_25, is planned
		// for SPRINT_1, and the open pair is planned for SPRINT_2.
		case TASK_22:
			builder = builder.creator(User.MARCO).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).parent(WorkItem.STORY_24).owner(User.DAVE).priority(Priority.HIGH).estimate(16).description("");
			break;
		case TASK_23:
			builder = builder.creator(User.MARCO).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).parent(WorkItem.STORY_25).owner(User.DAVE).priority(Priority.HIGH).estimate(24).resolved(true).resolvedBy(User.DAVE).description("");
			break;
		case STORY_24:
			// Risk is set to UNASSIGNED here, and STORY_25 below sets business value UNASSIGNED,
			// so both setters are called even when the value is unassigned.
			builder = builder.creator(User.BOB).creationDate(getTime(-10)).plannedFor(Iteration.SPRINT_2).owner(User.DAVE).child(WorkItem.TASK_22).priority(Priority.HIGH).storyPoints(5).risk(Risk.UNASSIGNED).businessValue(BusinessValue.$$).description(Messages.WorkItemSampleContribution_WORK_ITEM_23_DESCRIPTION);
			break;
		case STORY_25:
			builder = builder.creator(User.BOB).creationDate(getTime(-30)).plannedFor(Iteration.SPRINT_1).owner(User.DAVE).child(WorkItem.TASK_23).priority(Priority.HIGH).storyPoints(3).resolved(true).resolvedBy(User.DAVE).risk(Risk.HIGH).businessValue(BusinessValue.UNASSIGNED).description(Messages.WorkItemSampleContribution_WORK_ITEM_24_DESCRIPTION);
			break;
		// TASK_24, TASK_25 and TASK_26 all name STORY_26 as parent. STORY_26 lists the same three
		// tasks through three child calls, so one story has three children here.
		case TASK_24:
			builder = builder.creator(User.MARCO).priority(Priority.HIGH).creationDate(getTime(-20)).owner(User.AL).parent(WorkItem.STORY_26).plannedFor(Iteration.SPRINT_2).estimate(32).description(Messages.WorkItemSampleContribution_WORK_ITEM_25_DESCRIPTION);
			break;
		case TASK_25:
			builder = builder.creator(User.MARCO).priority(Priority.HIGH).creationDate(getTime(-20)).owner(User.AL).parent(WorkItem.STORY_26).plannedFor(Iteration.SPRINT_2).estimate(32).description(Messages.WorkItemSampleContribution_WORK_ITEM_26_DESCRIPTION);
			break;
		case TASK_26:
			builder = builder.creator(User.MARCO).priority(Priority.HIGH).creationDate(getTime(-20)).owner(User.DEB).parent(WorkItem.STORY_26).plannedFor(Iteration.SPRINT_2).estimate(32).description(Messages.WorkItemSampleContribution_WORK_ITEM_27_DESCRIPTION);
			break;
		case STORY_26:
			builder = builder.creator(User.BOB).creationDate(getTime(-10)).storyPoints(8).child(WorkItem.TASK_24).child(WorkItem.TASK_25).child(WorkItem.TASK_26).priority(Priority.MEDIUM).plannedFor(Iteration.SPRINT_2).description(Messages.WorkItemSampleContribution_WORK_ITEM_28_DESCRIPTION);
			break;
		// TASK_27 adds only a creator, a creation date and an empty description to the defaults.
		// TASK_28 below also sets the category to BRM, the same value already set before the
		// switch.
		case TASK_27:
			builder = builder.creator(User.MARCO).creationDate(getTime(-10)).description("");
			break;
		case TASK_28:
			builder = builder.creator(User.MARCO).creationDate(getTime(-10)).description(Messages.WorkItemSampleContribution_WORK_ITEM_29_DESCRIPTION).category(Category.BRM);
			break;
		// STORY_27 calls resolved(false) explicitly and names TASK_29 and TASK_30 as children.
		// Both tasks name STORY_27 as parent and carry the same "mobile" tag.
		case STORY_27:
			builder = builder.type(WorkItemType.STORY).category(Category.MOBILE).businessValue(BusinessValue.$$).storyPoints(8)
				.creator(User.BOB).owner(User.MARCO).priority(Priority.HIGH).plannedFor(Iteration.RELEASE_1_0)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_50_DESCRIPTION).resolved(false)
				.child(WorkItem.TASK_29).child(WorkItem.TASK_30)
				.tags("mobile");
			break;
		// Unlike the other resolved tasks, TASK_29 and TASK_30 are resolved but planned for
		// SPRINT_2, and they set no estimate or creation date.
		case TASK_29:
			builder = builder.type(WorkItemType.TASK).category(Category.MOBILE).creator(User.MARCO).owner(User.TAMMY)
				.priority(Priority.MEDIUM).plannedFor(Iteration.SPRINT_2).resolvedBy(User.TAMMY)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_51_DESCRIPTION).resolved(true)
				.parent(WorkItem.STORY_27)
				.tags("mobile");
			break;
		case TASK_30:
			builder = builder.type(WorkItemType.TASK).category(Category.MOBILE).creator(User.MARCO).owner(User.BOB)
					.priority(Priority.MEDIUM).plannedFor(Iteration.SPRINT_2).resolvedBy(User.BOB)
					.description(Messages.WorkItemSampleContribution_WORK_ITEM_52_DESCRIPTION).resolved(true)
					.parent(WorkItem.STORY_27)
					.tags("mobile");
			break;
		// STORY_28 is the one case planned for PRODUCT_BACKLOG. It repeats type STORY, which
		// getType already derives from its name.
		case STORY_28:
			builder = builder.plannedFor(Iteration.PRODUCT_BACKLOG).type(WorkItemType.STORY).businessValue(BusinessValue.$$$).creator(User.MARCO)
				.description(Messages.WorkItemSampleContribution_WORK_ITEM_54_DESCRIPTION).owner(User.DEB).priority(Priority.HIGH);
			break;
		// Any identifier without a case here keeps only the summary, type, category and creator
		// set before the switch.
		default:
			break;
		}
		
		// build receives the monitor passed in, which contributeWorkItems supplies as its
		// SubMonitor. A TeamRepositoryException from build stops the loop there, before this item
		// is registered.
		IWorkItem result = builder.build(monitor);
		// Work items are registered with an absolute named-location URI and the XML text of the
		// HTML summary as label, while releases use an item location and the plain name. This
		// registration for STORY_1 is what contributeArtifacts checks on a later call.
		context.registerArtifact(wiIdentifier, new OSLCReference(Location.namedLocation(result, getRequestRepositoryURL()).toAbsoluteUri(), result.getHTMLSummary()
				.getXMLText()));
	}
	
	/**
	 * Creates a timestamp for the current time plus the given number of days.
	 * 
	 * @param diffDays The number of days added to the time.
	 * @return Returns the new date.
	 */
	private Timestamp getTime(long diffDays) {
		// Offsets are relative to the wall clock at the moment of each call, so items built a
		// little later in one run get slightly later times for the same offset.
		long now = System.currentTimeMillis();
		// One day is 24L * 3600 * 1000 = 86,400,000 ms. The 24L literal makes the product long, so
		// large offsets do not overflow int arithmetic. Example: getTime(-5) returns now minus
		// 432,000,000 ms, and getTime(0) returns now.
		long actual = now + diffDays * 24L * 3600 * 1000;
		return new Timestamp(actual);
	}
	
	/**
	 * Determines the work item type based on the identifiers name.
	 * 
	 * @param wiIdentifier A work item identifier.
	 * @return Returns the work item type.
	 */
	private WorkItemType getType(WorkItem wiIdentifier) {
		// Prefixes are checked in order: a name starting with "TASK" gives TASK, one starting with
		// "STORY" gives STORY, and any other name falls through to DEFECT. Examples: TASK_31 gives
		// TASK, STORY_1 gives STORY, DEFECT_2 gives DEFECT.
		if (wiIdentifier.name().startsWith("TASK")) { //$NON-NLS-1$
			return WorkItemType.TASK;
		}
		if (wiIdentifier.name().startsWith("STORY")) { //$NON-NLS-1$
			return WorkItemType.STORY;
		}
		// Any other prefix, TBI_SPRINT_1 for instance, would also map to DEFECT, though
		// createScenarioWorkItem returns before asking for those two identifiers.
		return WorkItemType.DEFECT;
	}
	
	/**
	 * Link new work items to corresponding requirements, test cases and test results.
	 * 
	 * @param context This contributions context.
	 * @param monitor A progress monitor.
	 * @throws TeamRepositoryException Thrown if an error occurs linking work items.
	 */
	private void contributeLinks(IPredefinedSampleContext context,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// A single unit for the whole link pass. Each linkWorkItem call below receives the
		// caller's monitor rather than this progress.
		SubMonitor progress = SubMonitor.convert(monitor,
				Messages.WorkItemSampleContribution_CREATING_WORK_ITEM_LINKS_TASK_NAME, 1);
		
		try {
			// implementsRequirement links from stories, plus TASK_31, to Requirement references
			// taken from the context. STORY_26 and STORY_27 each get two requirements, and
			// REQUIREMENT_14 is linked from both STORY_14 and STORY_27. STORY_23, STORY_25 and
			// STORY_28 get none.
			linkWorkItem(WorkItem.STORY_1,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_1),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_2,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_2),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_3,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_3),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_4,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_4),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_5,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_5),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_6,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_6),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_7,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_7),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_9,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_9),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_10,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_10),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_13,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_13),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_14,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_14),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_15,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_15),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_16,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_16),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_17,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_17),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_18,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_18),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_19,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_19),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_20,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_20),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_21,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_21),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_22,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_33),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_24,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_32),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_26,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_30),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_26,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_31),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_27,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_14),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_27,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_36),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.TASK_31,
					context.getReference((IArtifactIdentifier) Requirement.REQUIREMENT_34),
					"com.ibm.team.workitem.linktype.implementsRequirement", context, monitor); //$NON-NLS-1$
			
			// testedByTestCase links, at most one test case per work item. TASK_31 is the only
			// task linked to a test case.
			linkWorkItem(WorkItem.STORY_1,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_1),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_2,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_2),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_3,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_3),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_4,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_4),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_5,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_5),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_6,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_6),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_7,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_7),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_9,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_9),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_10,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_10),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_13,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_13),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_14,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_14),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_15,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_15),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_16,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_16),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_17,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_17),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_18,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_18),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_19,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_19),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_20,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_20),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_21,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_21),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_24,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_30),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_22,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_32),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.STORY_27,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_33),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.TASK_31,
					context.getReference((IArtifactIdentifier) TestCase.TESTCASE_31),
					"com.ibm.team.workitem.linktype.testedByTestCase", context, monitor); //$NON-NLS-1$
			
			// affectsExecutionResult links run only from the three defects. Counting this group
			// and the one below, DEFECT_1 is linked to seven test results, DEFECT_2 to two and
			// DEFECT_3 to one.
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_1),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_2,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_8),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_3,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_9),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			
			// Further test results for DEFECT_1 and DEFECT_2. Each call saves the defect again,
			// adding one link to the references it already has.
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_6),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_19),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_2,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_21),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_22),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_26),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_28),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			linkWorkItem(WorkItem.DEFECT_1,
					context.getReference((IArtifactIdentifier) TestResult.TESTRESULT_30),
					"com.ibm.team.workitem.linktype.affectsExecutionResult", context, monitor); //$NON-NLS-1$
			
		} finally {
			// Closes the progress even if a linkWorkItem call throws something other than the
			// TeamRepositoryException it catches itself.
			progress.done();
		}
	}
	
	/**
	 * Adds one link of the given type from a registered work item to an external artifact, then
	 * saves the work item. The steps are: read the work item from the context, take a working
	 * copy, resolve its current references, add the new one and save.
	 */
	private void linkWorkItem(WorkItem from, OSLCReference to, String linkType, IPredefinedSampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		// When the context has no reference for the target, the link is skipped silently, so an
		// absent requirement, test case or test result does not stop the remaining calls.
		if (from == null || to == null) {
			return;
		}
		try {
			// The work item server is fetched again on every call. Because this happens inside the
			// try, a TeamRepositoryException here is also logged and swallowed.
			IWorkItemServer server = (IWorkItemServer)getService(IWorkItemServer.class);
		
			// Reads back the item registered by createScenarioWorkItem. The working copy is what
			// resolveWorkItemReferences and saveWorkItem3 receive below.
			IWorkItem fromWi = context.getArtifact(from);
			fromWi = (IWorkItem)fromWi.getWorkingCopy();
			
			// The target end point of the named link type marks which end of the link the external
			// artifact takes. The work item is the other end.
			IEndPointDescriptor endPoint = ILinkTypeRegistry.INSTANCE.getLinkType(linkType).getTargetEndPointDescriptor();
			// Builds a URI reference from the OSLC reference's resource URI and label, the same
			// values stored in the context for that artifact.
			IURIReference artifact = IReferenceFactory.INSTANCE.createReferenceFromURI(to.getResourceURI(), to.getLabel());
			// Existing references are resolved first and the new link is added to them, so the
			// reference set passed to the save holds the item's current links plus the new one.
			IWorkItemReferences references = server.resolveWorkItemReferences(fromWi, monitor);
			references.add(endPoint, artifact);
			// Saves the working copy and its references in one call, with null as the third
			// argument and an empty set as the last.
			server.saveWorkItem3(fromWi, references, null, Collections.EMPTY_SET);
		} catch (TeamRepositoryException e) {
			// The error is logged with its stack trace and not rethrown, so one failing link does
			// not stop contributeLinks from attempting the rest.
			getLog().error(e.getMessage(), e);
		}
	}
}
