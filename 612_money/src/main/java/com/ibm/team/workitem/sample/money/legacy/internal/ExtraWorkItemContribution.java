/*
 * Populates a sample project with about forty extra work items (defects, impediments,
 * retrospectives and track build items), each assembled through a fluent WorkItemBuilder and built
 * with the shared progress monitor. contribute() runs seven creation steps in a fixed order. The
 * defect steps share setRandomDefectFields, which draws owner, creator, estimate, tags, category,
 * priority and severity from the static pools. Two unseeded Random fields spread the data:
 * fDayRandom picks creation-day offsets, and fVariance drives every other random choice and the
 * minute jitter in getTime. Track build items are also registered with the context as OSLC
 * references built from fBaseUrl.
 */
package com.ibm.team.workitem.sample.money.legacy.internal;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.Release;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.money.constants.WorkItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.sample.money.internal.Messages;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.IPredefinedSampleContext;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.WorkItemBuilder;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.WorkItemBuilder.ApprovalState;
import com.ibm.team.workitem.sample.money.legacy.internal.builder.WorkItemBuilder.ApprovalType;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Category;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Priority;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Severity;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.WorkItemType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates additional interesting data for the Money That Matters example project
 */
public class ExtraWorkItemContribution {

	/**
	 * Pool of localized tag names. setRandomDefectFields draws three entries from it with
	 * replacement, so a defect can end up with fewer than three distinct tags.
	 */
	private static final List<String> TAGS = new ArrayList<String>();

	static {
		// Fourteen entries, each picked with equal chance by nextInt(TAGS.size()). Adding or
		// removing names here changes that spread with no other edits needed.
		TAGS.addAll(Arrays.asList(new String[] { Messages.ExtraWorkItemContribution_GLOBALIZATION_TAG_NAME,
				Messages.ExtraWorkItemContribution_ADVICE_TAG_NAME, Messages.ExtraWorkItemContribution_UI_TAG_NAME,
				Messages.ExtraWorkItemContribution_SERVICEABILITY_TAG_NAME,
				Messages.ExtraWorkItemContribution_EVALUATE_TAG_NAME, Messages.ExtraWorkItemContribution_IDEA_TAG_NAME,
				Messages.ExtraWorkItemContribution_INFO_TAG_NAME, Messages.ExtraWorkItemContribution_INSTALL_TAG_NAME,
				Messages.ExtraWorkItemContribution_NOTEWORTHY_TAG_NAME,
				Messages.ExtraWorkItemContribution_SETTINGS_TAG_NAME, Messages.ExtraWorkItemContribution_TEAM_TAG_NAME,
				Messages.ExtraWorkItemContribution_WAREHOUSE_TAG_NAME,
				Messages.ExtraWorkItemContribution_BUSINESS_TAG_NAME, Messages.ExtraWorkItemContribution_13 }));
	}

	/**
	 * Candidates for both owner and creator of random defects. They are drawn independently, so
	 * the two may be the same user or different ones.
	 */
	private static final List<User> USERS = new ArrayList<User>();

	static {
		// Every user listed here also has an entry in CATEGORIES, so a randomly chosen owner
		// always gets a category.
		USERS.addAll(Arrays.asList(new User[] { User.BOB, User.MARCO, User.DEB, User.REBECCA }));
	}

	/**
	 * Estimate choices as hour counts: 1 to 6, then 8, 10 and 12. There are nine values, and each
	 * is equally likely.
	 */
	private static final List<Long> ESTIMATES = new ArrayList<Long>();

	static {
		// Because hour is 1, each product equals its factor. The list therefore holds plain hour
		// numbers, which setRandomDefectFields passes to estimate() and, for resolved defects, to
		// timeSpent().
		long hour = 1;
		ESTIMATES.addAll(Arrays.asList(new Long[] { 1L * hour, 2L * hour, 3L * hour, 4L * hour, 5L * hour, 6L * hour,
				8L * hour, 10L * hour, 12L * hour }));
	}

	/**
	 * Maps an owner to the categories a random defect may be filed under. A user with no entry
	 * gets a null lookup, and setRandomDefectFields then leaves the category unset.
	 */
	private static final Map<User, List<Category>> CATEGORIES = new HashMap<User, List<Category>>();

	static {
		// MARCO has nine candidate categories. The other three users have one each, so nextInt(1)
		// returns 0 and their defects always land in that single category.
		CATEGORIES.put(User.MARCO, Arrays.asList(new Category[] { Category.JKE, Category.BRM, Category.DATABASE,
				Category.BANKING_LOGIC, Category.C_UI, Category.JAVA_UI, Category.WEB_UI, Category.BUILD,
				Category.PREREQUISITES }));
		CATEGORIES.put(User.BOB, Arrays.asList(new Category[] { Category.BRM }));
		CATEGORIES.put(User.DEB, Arrays.asList(new Category[] { Category.BRM }));
		CATEGORIES.put(User.REBECCA, Arrays.asList(new Category[] { Category.RELENG }));
	}

	/**
	 * Random priority pool for generated defects, with each of the three levels equally likely.
	 */
	private static final List<Priority> PRIORITIES = new ArrayList<Priority>();

	static {
		PRIORITIES.addAll(Arrays.asList(new Priority[] { Priority.LOW, Priority.MEDIUM, Priority.HIGH }));
	}

	/**
	 * Random severity pool. It excludes CRITICAL, which appears only on the hand-built defect in
	 * contributeSpecialDevelopment.
	 */
	private static final List<Severity> SEVERITIES = new ArrayList<Severity>();

	static {
		SEVERITIES.addAll(Arrays.asList(new Severity[] { Severity.MINOR, Severity.NORMAL, Severity.MAJOR }));
	}

	/**
	 * Passed to every WorkItemBuilder.create call and used to register the track build items.
	 */
	private final IPredefinedSampleContext fContext;
	private final Project fProject;
	private final IProgressMonitor fMonitor;
	/**
	 * Used only to choose how many days back a defect's creation date lies, via getDefect*Builder.
	 */
	private Random fDayRandom;
	/**
	 * Drives all other random choices: owners, creators, estimates, tags, categories, priorities,
	 * severities and the minute offset in getTime.
	 */
	private Random fVariance;
	/**
	 * Used only in contributeTrackBuildItems to turn a built work item into an absolute URI.
	 */
	private final String fBaseUrl;

	/**
	 * Constructs the contributor with a progress monitor
	 * 
	 * @param context
	 *            the context in which artifacts are created
	 * @param project
	 *            the project for which artifacts are created
	 * @param baseUrl
	 *            the base URL used to build references to created work items
	 * @param monitor
	 *            the progress monitor for the contribution
	 */
	public ExtraWorkItemContribution(IPredefinedSampleContext context, Project project, String baseUrl,
			IProgressMonitor monitor) {
		fContext = context;
		fProject = project;
		fBaseUrl = baseUrl;
		fMonitor = monitor;
		// Both generators are unseeded, so each run produces a different mix of owners, dates and
		// fields. Tests cannot expect fixed values.
		fDayRandom = new Random();
		fVariance = new Random();
	}

	/**
	 * Entry point for the contribution. The calls run in sequence, and an exception from any step
	 * stops the later ones; items built by earlier steps are not undone here. Each step creates
	 * its builders fresh, so the steps share only the Random fields and the context.
	 */
	void contribute() throws TeamRepositoryException {
		contributeBacklog();
		contributeSprint1();
		contributeSprint2();
		contributeTrackBuildItems();
		contributeRetrospectives();
		contributeImpediments();
		contributeSpecialDevelopment();
	}

	/**
	 * Builds three Sprint 2 defects owned by MARCO. The third one blocks the first and is marked
	 * as a duplicate of the second, so wiA and wiC must be built before builder2 is chained.
	 */
	private void contributeSpecialDevelopment() throws TeamRepositoryException {
		IWorkItem wiA, wiC;
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		// The estimate is the only random part of this item. Creation falls between one and two
		// days ago because of getTime's jitter.
		wiA = (IWorkItem) builder.type(WorkItemType.DEFECT).category(Category.JAVA_UI).severity(Severity.NORMAL)
				.priority(Priority.MEDIUM).creator(User.MARCO).estimate(ESTIMATES.get(fVariance.nextInt(ESTIMATES.size())))
				.creationDate(getTime(1)).owner(User.MARCO).plannedFor(Iteration.SPRINT_2)
				.summary(Messages.ExtraWorkItemContribution_WORK_ITEM_1_SUMMARY).build(fMonitor);
		// Each work item gets its own builder from create().
		WorkItemBuilder builder1 = WorkItemBuilder.create(fContext, fProject);
		// Critical severity with no priority set. The description is literal stack-trace text with
		// CRLF line endings, so it shows as separate lines in the item.
		wiC = (IWorkItem) builder1.type(WorkItemType.DEFECT).category(Category.JAVA_UI).severity(Severity.CRITICAL)
				.creator(User.MARCO).creationDate(getTime(1)).estimate(ESTIMATES.get(fVariance.nextInt(ESTIMATES.size())))
				.owner(User.MARCO).plannedFor(Iteration.SPRINT_2)
				.summary(Messages.ExtraWorkItemContribution_WORK_ITEM_2_SUMMARY)
				.description(
						"org.eclipse.core.runtime.AssertionFailedException: null argument:\r\n" //$NON-NLS-1$
								+ "at org.eclipse.core.runtime.Assert.isNotNull(Assert.java:85)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.core.runtime.Assert.isNotNull(Assert.java:73)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.core.runtime.Path.initialize(Path.java:577)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.core.runtime.Path.<init>(Path.java:163)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.widgets.EventTable.sendEvent(EventTable.java:84)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.widgets.Display.sendEvent(Display.java:3776)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1367)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1390)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1375)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.widgets.Widget.notifyListeners(Widget.java:1187)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.custom.CTabFolder.setSelection(CTabFolder.java:2743)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.custom.CTabFolder.onMouse(CTabFolder.java:1429)\r\n" //$NON-NLS-1$
								+ "at org.eclipse.swt.custom.CTabFolder$1.handleEvent(CTabFolder.java:257)") //$NON-NLS-1$
				.build(fMonitor);
		// The built item is not kept, because nothing later links to it. In each approval call,
		// the user list and the state list run in parallel, one state per approver.
		WorkItemBuilder builder2 = WorkItemBuilder.create(fContext, fProject);
		builder2.type(WorkItemType.DEFECT).category(Category.BRM).creator(User.MARCO)
				.severity(Severity.NORMAL).priority(Priority.MEDIUM).creationDate(getTime(1))
				.estimate(ESTIMATES.get(fVariance.nextInt(ESTIMATES.size()))).owner(User.MARCO).blocks(wiA).duplicate(wiC)
				.plannedFor(Iteration.SPRINT_2)
				.approval(ApprovalType.APPROVAL, Messages.ExtraWorkItemContribution_TEAM_APPROVAL_APPROVAL_NAME,
						Arrays.asList(new User[] { User.MARCO }), Arrays.asList(new ApprovalState[] { ApprovalState.PENDING }))
				.approval(ApprovalType.REVIEW, Messages.ExtraWorkItemContribution_CODE_REVIEW_APPROVAL_NAME,
						Arrays.asList(new User[] { User.MARCO }), Arrays.asList(new ApprovalState[] { ApprovalState.PENDING }))
				.approval(ApprovalType.VERIFICATION, Messages.ExtraWorkItemContribution_VERIFICATION_APPROVAL_NAME,
						Arrays.asList(new User[] { User.DEB }), Arrays.asList(new ApprovalState[] { ApprovalState.PENDING }))
				.summary(Messages.ExtraWorkItemContribution_WORK_ITEM_3_SUMMARY)
				.description(
						"org.eclipse.core.runtime.AssertionFailedException: null argument:\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.Assert.isNotNull(Assert.java:85)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.Assert.isNotNull(Assert.java:73)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.Path.initialize(Path.java:577)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.Path.<init>(Path.java:163)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.EventTable.sendEvent(EventTable.java:84)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Display.sendEvent(Display.java:3776)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1367)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1390)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1375)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.notifyListeners(Widget.java:1187)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.custom.CTabFolder.setSelection(CTabFolder.java:2743)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.custom.CTabFolder.onMouse(CTabFolder.java:1429)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.custom.CTabFolder$1.handleEvent(CTabFolder.java:257)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.EventTable.sendEvent(EventTable.java:84)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Display.sendEvent(Display.java:3776)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1367)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1390)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:1375)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Widget.notifyListeners(Widget.java:1187)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Display.runDeferredEvents(Display.java:3622)\r\n" + //$NON-NLS-1$
								"at org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:3277)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.internal.Workbench.runEventLoop(Workbench.java:2629)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.internal.Workbench.runUI(Workbench.java:2593)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.internal.Workbench.access$4(Workbench.java:2427)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.internal.Workbench$7.run(Workbench.java:670)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.databinding.observable.Realm.runWithDefault(Realm.java:332)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.internal.Workbench.createAndRunWorkbench(Workbench.java:663)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.PlatformUI.createAndRunWorkbench(PlatformUI.java:149)\r\n" + //$NON-NLS-1$
								"at org.eclipse.ui.internal.ide.application.IDEApplication.start(IDEApplication.java:115)\r\n" + //$NON-NLS-1$
								"at org.eclipse.equinox.internal.app.EclipseAppHandle.run(EclipseAppHandle.java:196)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.internal.adaptor.EclipseAppLauncher.runApplication(EclipseAppLauncher.java:110)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.internal.adaptor.EclipseAppLauncher.start(EclipseAppLauncher.java:79)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:369)\r\n" + //$NON-NLS-1$
								"at org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:179)\r\n" + //$NON-NLS-1$
								"at java.lang.reflect.Method.invoke(Method.java:597)\r\n" + //$NON-NLS-1$
								"at org.eclipse.equinox.launcher.Main.invokeFramework(Main.java:619)\r\n" + //$NON-NLS-1$
								"at org.eclipse.equinox.launcher.Main.basicRun(Main.java:574)\r\n" + //$NON-NLS-1$
								"at org.eclipse.equinox.launcher.Main.run(Main.java:1407)") //$NON-NLS-1$
				.build(fMonitor);
	}

	/**
	 * Creates two impediments. The first is resolved in Sprint 1 and created 21 days back, with a
	 * comment 20 days back. getTime subtracts at most 1439 minutes, so the creation time is at or
	 * before now minus 21 days, and the comment falls strictly after it.
	 */
	private void contributeImpediments() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.IMPEDIMENT).category(Category.JKE).creator(User.MARCO).creationDate(getTime(21))
				.owner(User.MARCO).plannedFor(Iteration.SPRINT_1).resolved(true).resolvedBy(User.MARCO)
				.summary(Messages.ExtraWorkItemContribution_WORK_ITEM_4_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_4_DESCRIPTION)
				.comment(User.REBECCA, getTime(20), Messages.ExtraWorkItemContribution_WORK_ITEM_4_COMMENT_1)
				.build(fMonitor);
		// The second impediment is still open, planned for Sprint 2, created by BOB and owned by
		// MARCO.
		WorkItemBuilder builder1 = WorkItemBuilder.create(fContext, fProject);
		builder1.type(WorkItemType.IMPEDIMENT).category(Category.BRM).creator(User.BOB).creationDate(getTime(1))
				.owner(User.MARCO).plannedFor(Iteration.SPRINT_2)
				.summary(Messages.ExtraWorkItemContribution_WORK_ITEM_5_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_5_DESCRIPTION).build(fMonitor);
	}

	/**
	 * Creates an in-progress Sprint 2 retrospective and an empty Sprint 3 one. Creation uses
	 * getTime(2) and the comments use getTime(1), so each comment lands after creation. The
	 * comments' order among themselves depends on their random minute offsets.
	 */
	private void contributeRetrospectives() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.RETROSPECTIVE).category(Category.BRM).creator(User.MARCO).creationDate(getTime(2))
				.owner(User.MARCO).inProgress(true).plannedFor(Iteration.SPRINT_2)
				.summary(Messages.ExtraWorkItemContribution_WORK_ITEM_6_SUMMARY)
				.comment(User.TANUJ, getTime(1), Messages.ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_1)
				.comment(User.TANUJ, getTime(1), Messages.ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_2)
				.comment(User.DEB, getTime(1), Messages.ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_3)
				.comment(User.BOB, getTime(1), Messages.ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_4).build(fMonitor);
		WorkItemBuilder builder1 = WorkItemBuilder.create(fContext, fProject);
		// Created about a day ago with no comments. This is the Sprint 3 retrospective.
		builder1.type(WorkItemType.RETROSPECTIVE).category(Category.BRM).creator(User.MARCO).creationDate(getTime(1))
				.owner(User.MARCO).plannedFor(Iteration.SPRINT_3).summary(Messages.ExtraWorkItemContribution_WORK_ITEM_7_SUMMARY).build(fMonitor);
	}

	/**
	 * Creates one resolved and one open track build item. It registers each one in the context
	 * under its WorkItem constant as an OSLC reference whose label is the item's HTML summary
	 * text.
	 */
	private void contributeTrackBuildItems() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		// The summary comes from the WorkItem constant's name, which ties the visible title to the
		// key used in registerArtifact below. The approval has two approvers, and each has an
		// APPROVED state at the same list position.
		builder.type(WorkItemType.TRACK_BUILD_ITEM).category(Category.RELENG).creator(User.REBECCA)
				.creationDate(getTime(15)).owner(User.REBECCA).resolved(true).resolvedBy(User.REBECCA)
				.summary(WorkItem.TBI_SPRINT_1.getName()).description(Messages.ExtraWorkItemContribution_WORK_ITEM_8_DESCRIPTION)
				.comment(User.DEB, getTime(20), Messages.ExtraWorkItemContribution_WORK_ITEM_8_COMMENT_1)
				.comment(User.REBECCA, getTime(19), Messages.ExtraWorkItemContribution_WORK_ITEM_8_COMMENT_2)
				.approval(ApprovalType.APPROVAL, Messages.ExtraWorkItemContribution_WORK_ITEM_8_APPROVAL_1,
						Arrays.asList(new User[] { User.REBECCA, User.MARCO }),
						Arrays.asList(new ApprovalState[] { ApprovalState.APPROVED, ApprovalState.APPROVED }))
				.dueDate(getTime(18));
		// Built apart from the chain because the returned item is needed to form the reference.
		IWorkItem result = builder.build(fMonitor);
		// The absolute URI comes from the built item's named location resolved against fBaseUrl.
		// The label is the XML text of its HTML summary.
		fContext.registerArtifact(WorkItem.TBI_SPRINT_1, new OSLCReference(Location.namedLocation(result, fBaseUrl)
				.toAbsoluteUri(), result.getHTMLSummary().getXMLText()));
		WorkItemBuilder builder2 = WorkItemBuilder.create(fContext, fProject);
		// The open counterpart is created about a day ago, with two approvers both pending in
		// parallel lists.
		builder2.type(WorkItemType.TRACK_BUILD_ITEM).category(Category.RELENG).creator(User.REBECCA)
				.creationDate(getTime(1)).owner(User.REBECCA).summary(WorkItem.TBI_SPRINT_2.getName())
				.approval(ApprovalType.APPROVAL, Messages.ExtraWorkItemContribution_WORK_ITEM_9_APPROVAL_1,
						Arrays.asList(new User[] { User.REBECCA, User.MARCO }),
						Arrays.asList(new ApprovalState[] { ApprovalState.PENDING, ApprovalState.PENDING }))
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_9_DESCRIPTION);
		// Same pattern as above: the item must be built before its location can be resolved.
		IWorkItem result2 = builder2.build(fMonitor);
		// Registered under TBI_SPRINT_2, so code looking up that constant in the context receives
		// this reference.
		fContext.registerArtifact(WorkItem.TBI_SPRINT_2, new OSLCReference(Location.namedLocation(result2, fBaseUrl)
				.toAbsoluteUri(), result2.getHTMLSummary().getXMLText()));

	}

	/**
	 * Adds eight open backlog defects with random fields. Only the first gets a description; the
	 * others have only a summary.
	 */
	private void contributeBacklog() throws TeamRepositoryException {
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_10_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_10_DESCRIPTION).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_11_SUMMARY).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_12_SUMMARY).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_13_SUMMARY).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_14_SUMMARY).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_15_SUMMARY).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_16_SUMMARY).build(fMonitor);
		getDefectBacklogBuilder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_17_SUMMARY).build(fMonitor);
	}

	/**
	 * Convenience overload that produces unresolved backlog defects. It is the one
	 * contributeBacklog uses.
	 */
	private WorkItemBuilder getDefectBacklogBuilder() throws TeamRepositoryException {
		return getDefectBacklogBuilder(false);
	}

	/**
	 * Starts a backlog defect dated 0 to 29 whole days back, plus getTime's minute jitter, so
	 * creation spans roughly the last thirty days. The caller still has to set a summary and call
	 * build.
	 */
	private WorkItemBuilder getDefectBacklogBuilder(boolean resolved) throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder = builder.creationDate(getTime(fDayRandom.nextInt(30)))
				.plannedFor(Iteration.PRODUCT_BACKLOG).type(WorkItemType.DEFECT);
		// Adds the random owner, creator, estimate, tags, category, priority and severity. When
		// resolved is true, it also resolves the item as its owner.
		builder = setRandomDefectFields(builder, resolved);
		return builder;
	}

	/**
	 * Adds ten resolved Sprint 1 defects, each with a summary and description from Messages.
	 */
	private void contributeSprint1() throws TeamRepositoryException {
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_18_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_18_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_19_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_19_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_20_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_21_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_22_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_22_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_23_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_23_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_24_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_24_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_25_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_25_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_26_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_26_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_27_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_27_DESCRIPTION).build(fMonitor);
		getDefectSprint1Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_28_SUMMARY)
				.description(Messages.ExtraWorkItemContribution_WORK_ITEM_28_DESCRIPTION).build(fMonitor);
	}

	/**
	 * Sprint 1 defects are created 0 to 13 whole days back and always resolved. Their time spent
	 * therefore equals their random estimate, and the resolver is the owner.
	 */
	private WorkItemBuilder getDefectSprint1Builder() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder = builder.creationDate(getTime(fDayRandom.nextInt(14))).plannedFor(Iteration.SPRINT_1)
				.type(WorkItemType.DEFECT);
		builder = setRandomDefectFields(builder, true);
		return builder;
	}

	/**
	 * Adds ten open Sprint 2 defects. The first two fill a message format with a literal stack
	 * trace; the rest use plain message descriptions.
	 */
	private void contributeSprint2() throws TeamRepositoryException {
		// NLS.bind places the stack-trace string into the format's placeholder, so translators
		// control the text around the trace but not the trace itself.
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_29_SUMMARY).description(NLS.bind(Messages.ExtraWorkItemContribution_WORK_ITEM_29_DESCRIPTION_FORMAT,
				"org.eclipse.swt.SWTException: Widget is disposed\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.SWT.error(SWT.java:2940)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.SWT.error(SWT.java:2863)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.SWT.error(SWT.java:2834)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Widget.error(Widget.java:393)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Widget.checkWidget(Widget.java:295)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Combo.getText(Combo.java:704)\r\n" + //$NON-NLS-1$
				"at com.qwest.rx.ottodesktop.views.WatchListView$WatchListModelListener.notify(WatchListView.java:118)\r\n" + //$NON-NLS-1$
				"at com.qwest.rx.ottodesktop.DesktopManager.notifyListeners(DesktopManager.java:124)\r\n" + //$NON-NLS-1$
				"at com.qwest.rx.ottodesktop.DesktopManager.postEvent(DesktopManager.java:110)\r\n" + //$NON-NLS-1$
				"at com.qwest.rx.ottodesktop.views.WatchListView$5.widgetSelected(WatchListView.java:293)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.TypedListener.handleEvent(TypedListener.java:89)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.EventTable.sendEvent(EventTable.java:82)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:842)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Display.runDeferredEvents(Display.java:2921)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:2554)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench.runEventLoop(Workbench.java:1601)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench.runUI(Workbench.java:1565)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench.createAndRunWorkbench(Workbench.java:315)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.PlatformUI.createAndRunWorkbench(PlatformUI.java:143)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.internal.runtime.PlatformActivator$1.run(PlatformActivator.java:230)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:371)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:160)\r\n" + //$NON-NLS-1$
				"at java.lang.reflect.Method.invoke(Method.java:324)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.launcher.Main.invokeFramework(Main.java:330)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.launcher.Main.basicRun(Main.java:274)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.launcher.Main.run(Main.java:977)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.launcher.Main.main(Main.java:952)" //$NON-NLS-1$
		)).build(fMonitor);
		// Same pattern as the first defect, with a different format message and trace text.
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_30_SUMMARY).description(NLS.bind(Messages.ExtraWorkItemContribution_WORK_ITEM_30_DESCRIPTION_FORMAT, 
				"org.eclipse.swt.SWTError: XPCOM error -2147467259\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.browser.Mozilla.error(Mozilla.java:1296)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.browser.Mozilla.create(Mozilla.java:266)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.browser.Browser.<init>(Browser.java:109)\r\n" + //$NON-NLS-1$
				"at org.eclipse.jst.pagedesigner.preview.WindowsIEBrowser.create(WindowsIEBrowser.java:27)\r\n" + //$NON-NLS-1$
				"at org.eclipse.jst.pagedesigner.editors.HTMLEditor.createAndAddPreviewPage(HTMLEditor.java:282)\r\n" + //$NON-NLS-1$
				"at com.genuitec.eclipse.jsf.designer.editors.JSFDesignerEditor.createAndAddPreviewPage(JSFDesignerEditor.java:29)\r\n" + //$NON-NLS-1$
				"at org.eclipse.jst.pagedesigner.editors.HTMLEditor.createPages(HTMLEditor.java:379)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.part.MultiPageEditorPart.createPartControl(MultiPageEditorPart.java:283)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.EditorReference.createPartHelper(EditorReference.java:661)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.EditorReference.createPart(EditorReference.java:426)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.WorkbenchPartReference.getPart(WorkbenchPartReference.java:592)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.PartPane.setVisible(PartPane.java:299)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.presentations.PresentablePart.setVisible(PresentablePart.java:179)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.presentations.util.PresentablePartFolder.select(PresentablePartFolder.java:268)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.presentations.util.LeftToRightTabOrder.select(LeftToRightTabOrder.java:65)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.presentations.util.TabbedStackPresentation.selectPart(TabbedStackPresentation.java:400)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.PartStack.refreshPresentationSelection(PartStack.java:1256)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.PartStack.handleDeferredEvents(PartStack.java:1224)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.LayoutPart.deferUpdates(LayoutPart.java:400)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.PartSashContainer.handleDeferredEvents(PartSashContainer.java:1397)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.LayoutPart.deferUpdates(LayoutPart.java:400)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.WorkbenchPage.handleDeferredEvents(WorkbenchPage.java:1348)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.WorkbenchPage.deferUpdates(WorkbenchPage.java:1338)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.WorkbenchPage.access$16(WorkbenchPage.java:1329)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.WorkbenchPage$15.runWithException(WorkbenchPage.java:3172)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.StartupThreading$StartupRunnable.run(StartupThreading.java:31)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.RunnableLock.run(RunnableLock.java:35)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Synchronizer.runAsyncMessages(Synchronizer.java:123)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Display.runAsyncMessages(Display.java:3296)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:2974)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.application.WorkbenchAdvisor.openWindows(WorkbenchAdvisor.java:801)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench$25.runWithException(Workbench.java:1342)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.StartupThreading$StartupRunnable.run(StartupThreading.java:31)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.RunnableLock.run(RunnableLock.java:35)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Synchronizer.runAsyncMessages(Synchronizer.java:123)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Display.runAsyncMessages(Display.java:3296)\r\n" + //$NON-NLS-1$
				"at org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:2974)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench.runUI(Workbench.java:2309)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench.access$4(Workbench.java:2219)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench$4.run(Workbench.java:466)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.databinding.observable.Realm.runWithDefault(Realm.java:289)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.Workbench.createAndRunWorkbench(Workbench.java:461)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.PlatformUI.createAndRunWorkbench(PlatformUI.java:149)\r\n" + //$NON-NLS-1$
				"at org.eclipse.ui.internal.ide.application.IDEApplication.start(IDEApplication.java:106)\r\n" + //$NON-NLS-1$
				"at org.eclipse.equinox.internal.app.EclipseAppHandle.run(EclipseAppHandle.java:169)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.runtime.internal.adaptor.EclipseAppLauncher.runApplication(EclipseAppLauncher.java:106)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.runtime.internal.adaptor.EclipseAppLauncher.start(EclipseAppLauncher.java:76)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:363)\r\n" + //$NON-NLS-1$
				"at org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:176)\r\n" + //$NON-NLS-1$
				"at java.lang.reflect.Method.invoke(Method.java:597)\r\n" + //$NON-NLS-1$
				"at org.eclipse.equinox.launcher.Main.invokeFramework(Main.java:508)\r\n" + //$NON-NLS-1$
				"at org.eclipse.equinox.launcher.Main.basicRun(Main.java:447)\r\n" + //$NON-NLS-1$
				"at org.eclipse.equinox.launcher.Main.run(Main.java:1173) "
		)).build(fMonitor);
		// The remaining eight Sprint 2 defects use fixed descriptions and random defect fields.
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_31_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_31_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_32_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_32_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_33_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_33_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_34_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_34_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_35_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_35_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_36_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_36_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_37_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_37_DESCRIPTION).build(fMonitor);
		getDefectSprint2Builder().summary(Messages.ExtraWorkItemContribution_WORK_ITEM_38_SUMMARY).description(Messages.ExtraWorkItemContribution_WORK_ITEM_38_DESCRIPTION).build(fMonitor);
	}

	/**
	 * nextInt(1) always returns 0, so these defects are dated today minus only getTime's minute
	 * jitter, within the last day. They are also marked as found in the Sprint 2 release.
	 */
	private WorkItemBuilder getDefectSprint2Builder() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder = builder.creationDate(getTime(fDayRandom.nextInt(1))).plannedFor(Iteration.SPRINT_2)
				.type(WorkItemType.DEFECT).foundIn(Release.SPRINT_2);
		builder = setRandomDefectFields(builder, false);
		return builder;
	}

	/**
	 * Fills the random defect fields and returns the chained builder. fVariance is drawn in this
	 * order: owner, creator, estimate, three tags, category (only if the owner has an entry),
	 * priority, severity. Reordering the draws changes which values pair up.
	 */
	private WorkItemBuilder setRandomDefectFields(WorkItemBuilder builder, boolean resolved)
			throws TeamRepositoryException {
		// Kept in a local variable because the same owner is reused as the resolver and as the key
		// for the category lookup.
		User owner = USERS.get(fVariance.nextInt(USERS.size()));
		builder = builder.owner(owner);
		builder = builder.creator(USERS.get(fVariance.nextInt(USERS.size())));
		// Kept because a resolved defect reports the same figure as time spent. For example, an
		// estimate of 8 gives timeSpent 8.
		Long estimateHours = ESTIMATES.get(fVariance.nextInt(ESTIMATES.size()));
		builder = builder.estimate(estimateHours);
		if (resolved) {
			builder = builder.resolved(true).resolvedBy(owner).timeSpent(estimateHours);
		}

		// A set drops repeated draws. For example, if the draws give UI, IDEA and UI, the result
		// is two tags. The iteration order is the HashSet's, not the order of the draws.
		Set<String> tags = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			tags.add(TAGS.get(fVariance.nextInt(TAGS.size())));
		}
		// Joins the tags with ", " after each one. For two tags A and B this gives "A, B, ".
		StringBuilder str = new StringBuilder();
		for (String tag : tags) {
			str.append(tag).append(", ");
		}
		// Removes the trailing two characters, so "A, B, " becomes "A, B". The length check keeps
		// substring from being called with a negative end on an empty buffer.
		if (str.length() != 0) {
			builder = builder.tags(str.substring(0, str.length() - 2));
		}

		// Looks up the owner's candidate categories. A null result means the owner is not in the
		// map, and the category is left unset.
		List<Category> categoriesForOwner = CATEGORIES.get(owner);
		if (categoriesForOwner != null) {
			builder = builder.category(categoriesForOwner.get(fVariance.nextInt(categoriesForOwner.size())));
		}

		// Priority and severity are drawn last, uniformly from their three-entry pools.
		builder = builder.priority(PRIORITIES.get(fVariance.nextInt(PRIORITIES.size())));
		builder = builder.severity(SEVERITIES.get(fVariance.nextInt(SEVERITIES.size())));

		return builder;
	}

	// A time diffDays days ago, moved back by a random number of minutes within one day
	private Timestamp getTime(long diffDays) {
		// Result = now minus diffDays × 86,400,000 ms, minus 60,000 × r ms, where r is 0 to 1439.
		// For diffDays 1 this gives a time in (now − 2 days, now − 1 day]. A diffDays of 0 gives a
		// time within the last day.
		long now = System.currentTimeMillis();
		// diffDays is a long, so the whole product is computed in long arithmetic and does not
		// overflow for any day count used here.
		long actual = now - ((diffDays * 24 * 3600 * 1000));
		// The largest offset is 60,000 × 1439 = 86,340,000 ms, which fits in an int. It moves the
		// time back by under one day.
		actual -= (60 * 1000 * (fVariance.nextInt(1440)));
		return new Timestamp(actual);
	}
}
