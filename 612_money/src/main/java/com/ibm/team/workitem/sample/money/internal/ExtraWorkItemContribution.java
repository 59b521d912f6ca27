/*
 * Creates a fixed set of extra sample work items in one project: backlog, sprint 1 and sprint 2
 * defects, two track build items, retrospectives, impediments and three linked defects. Each item
 * comes from a fresh WorkItemBuilder that is filled in and then built with the shared progress
 * monitor. contribute() runs the groups in a fixed order. The three defect helpers set iteration,
 * type and creation date, then setRandomDefectFields draws owner, creator, estimate, tags,
 * category, priority and severity from static pools. getTime counts whole days back from the clock
 * and subtracts a random part of a day. The two track build items are also registered with the
 * sample context as references built from the base URL.
 */
package com.ibm.team.workitem.sample.money.internal;

import static com.ibm.team.workitem.sample.money.internal.Messages.*;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.Release;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.User;
import com.ibm.team.calm.foundation.sample.lpa.money.constants.WorkItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedSampleContext;
import com.ibm.team.workitem.sample.money.internal.builder.WorkItemBuilder;
import com.ibm.team.workitem.sample.money.internal.builder.WorkItemBuilder.ApprovalState;
import com.ibm.team.workitem.sample.money.internal.builder.WorkItemBuilder.ApprovalType;
import com.ibm.team.workitem.sample.money.internal.constants.Category;
import com.ibm.team.workitem.sample.money.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.internal.constants.Priority;
import com.ibm.team.workitem.sample.money.internal.constants.Severity;
import com.ibm.team.workitem.sample.money.internal.constants.WorkItemType;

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
 * Keeps one context, project, base URL and monitor for its whole life. Both Random instances are
 * created without a seed, so the random fields and the dates differ from one run to the next.
 */
@SuppressWarnings("restriction")
public class ExtraWorkItemContribution {

	/**
	 * Tag labels for generated defects. setRandomDefectFields draws from these fourteen entries
	 * three times with replacement, so the same label can come up more than once.
	 */
	private static final List<String> TAGS;
	/**
	 * Pool of four users used for both owner and creator of generated defects. Every entry is also
	 * a key in CATEGORIES, so a drawn owner always finds its category list.
	 */
	private static final List<User> USERS;
	/**
	 * Nine estimate values. The multiplier in the static block is 1, so the entries are 1, 2, 3,
	 * 4, 5, 6, 8, 10 and 12. A resolved defect reuses the drawn value as its time spent.
	 */
	private static final List<Long> ESTIMATES;
	/**
	 * Categories each owner may be filed under. Only MARCO has more than one entry, so for the
	 * other three users the owner alone decides the category.
	 */
	private static final Map<User, List<Category>> CATEGORIES;
	/**
	 * Three priorities; each generated defect gets one, drawn uniformly.
	 */
	private static final List<Priority> PRIORITIES;
	/**
	 * Three severities, drawn uniformly per generated defect. The hand-built defects in
	 * contributeSpecialDevelopment also use CRITICAL, which is not in this pool.
	 */
	private static final List<Severity> SEVERITIES;
	
	/**
	 * Sample context handed to every builder; it also receives the registrations of the track
	 * build items.
	 */
	private final IPredefinedSampleContext fContext;
	/**
	 * Project that every builder in this class creates its item in.
	 */
	private final Project fProject;
	/**
	 * Passed to every build call, so progress and cancellation apply to each item in turn.
	 */
	private final IProgressMonitor fMonitor;
	/**
	 * Draws how many whole days back a generated defect's creation date lies. Only the three
	 * defect helpers read it.
	 */
	private Random fDayRandom;
	/**
	 * Shared by getTime and setRandomDefectFields, so every date offset and every random defect
	 * field takes values from this one sequence.
	 */
	private Random fVariance;
	/**
	 * Base used to resolve the absolute URIs of the track build item references; only
	 * contributeTrackBuildItems reads it.
	 */
	private final String fBaseUrl;
	
	static {
		// The pools are filled once at class load and not changed afterwards. The draws index them
		// with nextInt(size), which throws on size 0, so each pool must keep at least one entry.
		TAGS = new ArrayList<String>();
		// The labels are the statically imported Messages constants, so the tag texts follow the
		// localized message bundle.
		TAGS.addAll(Arrays.asList(new String[] {
			ExtraWorkItemContribution_GLOBALIZATION_TAG_NAME,
			ExtraWorkItemContribution_ADVICE_TAG_NAME,
			ExtraWorkItemContribution_UI_TAG_NAME,
			ExtraWorkItemContribution_SERVICEABILITY_TAG_NAME,
			ExtraWorkItemContribution_EVALUATE_TAG_NAME,
			ExtraWorkItemContribution_IDEA_TAG_NAME,
			ExtraWorkItemContribution_INFO_TAG_NAME,
			ExtraWorkItemContribution_INSTALL_TAG_NAME,
			ExtraWorkItemContribution_NOTEWORTHY_TAG_NAME,
			ExtraWorkItemContribution_SETTINGS_TAG_NAME,
			ExtraWorkItemContribution_TEAM_TAG_NAME,
			ExtraWorkItemContribution_WAREHOUSE_TAG_NAME,
			ExtraWorkItemContribution_BUSINESS_TAG_NAME,
			ExtraWorkItemContribution_13,
		}));
		USERS = new ArrayList<User>();
		// These four users are also the four keys put into CATEGORIES below; a user added here
		// without a key gets no category.
		USERS.addAll(Arrays.asList(new User[] {User.BOB, User.MARCO, User.DEB, User.REBECCA}));
		ESTIMATES = new ArrayList<Long>();
		// hour is 1, so each entry equals its count. Changing it would rescale every estimate and
		// every time spent at once.
		Long hour = 1L;
		ESTIMATES.addAll(Arrays.asList(new Long[] {
			1L * hour,
			2L * hour,
			3L* hour,
			4L * hour,
			5L * hour,
			6L* hour,
			8L * hour,
			10L * hour,
			12L* hour,
		}));
		// Keyed by the USERS entries. Arrays.asList returns fixed-size lists, so a value can be
		// read and indexed but not grown in place.
		CATEGORIES = new HashMap<User, List<Category>>();
		// MARCO's nine categories make his generated defects the only ones whose category is
		// itself a random draw.
		CATEGORIES.put(User.MARCO, Arrays.asList(new Category[] {
			Category.JKE, 
			Category.BRM, 
			Category.DATABASE, 
			Category.BANKING_LOGIC, 
			Category.C_UI, 
			Category.JAVA_UI, 
			Category.WEB_UI,
			Category.BUILD,
			Category.PREREQUISITES,
		}));
		// BOB and DEB both map to BRM alone.
		CATEGORIES.put(User.BOB, Arrays.asList(new Category[] {
			Category.BRM, 
		}));
		CATEGORIES.put(User.DEB, Arrays.asList(new Category[] {
			Category.BRM, 
		}));
		// REBECCA maps to RELENG, the same category as her track build items.
		CATEGORIES.put(User.REBECCA, Arrays.asList(new Category[] {
			Category.RELENG, 
		}));
		// Priorities use a mutable ArrayList like the other pools, but nothing after the static
		// block adds to them.
		PRIORITIES = new ArrayList<Priority>();
		PRIORITIES.addAll(Arrays.asList(new Priority[] {
			Priority.LOW,
			Priority.MEDIUM,
			Priority.HIGH,
		}));
		SEVERITIES = new ArrayList<Severity>();
		SEVERITIES.addAll(Arrays.asList(new Severity[] {
			Severity.MINOR,
			Severity.NORMAL,
			Severity.MAJOR,
		}));
	}
		
	/**
	 * Only stores the arguments and creates the two generators. No work item is built until
	 * contribute runs.
	 */
	public ExtraWorkItemContribution(IPredefinedSampleContext context, Project project, String baseUrl, IProgressMonitor monitor) {
		fContext= context;
		fProject= project;
		fBaseUrl = baseUrl;
		fMonitor= monitor;
		// Day draws use a separate generator, so fVariance's sequence is consumed only by the
		// field draws and the time offsets.
		fDayRandom= new Random();
		fVariance= new Random();
	}

	/**
	 * Runs the groups one after another. A TeamRepositoryException from any build propagates at
	 * once, so the groups after the failing one are not created.
	 */
	void contribute() throws TeamRepositoryException {
		contributeBacklog();
		contributeSprint1();
		contributeSprint2();
		// This step registers the sprint 1 and sprint 2 track build items with the context in
		// addition to building them.
		contributeTrackBuildItems();
		contributeRetrospectives();
		contributeImpediments();
		// Last group; it builds its own links between the items it creates.
		contributeSpecialDevelopment();
	}

	/**
	 * Builds three SPRINT_2 defects owned by MARCO. The third blocks the first and is marked a
	 * duplicate of the second.
	 */
	private void contributeSpecialDevelopment() throws TeamRepositoryException {
		WorkItemBuilder builder;

		// wiA and wiC must be built before the third builder, because blocks and duplicate take
		// already built IWorkItem objects.
		builder= WorkItemBuilder.create(fContext, fProject);
		// The estimate is the only random value here; it comes from ESTIMATES through fVariance,
		// and the creation date gets getTime's random offset.
		IWorkItem wiA = builder.type(WorkItemType.DEFECT)
				.category(Category.JAVA_UI)
				.severity(Severity.NORMAL)
				.priority(Priority.MEDIUM)
				.creator(User.MARCO)
				.estimate(ESTIMATES.get(fVariance.nextInt(ESTIMATES.size())))
				.creationDate(getTime(1))
				.owner(User.MARCO)
				.plannedFor(Iteration.SPRINT_2)
				.summary(ExtraWorkItemContribution_WORK_ITEM_1_SUMMARY)
				.build(fMonitor);
		
		builder= WorkItemBuilder.create(fContext, fProject);
		// A critical defect whose description is a literal stack trace joined with CRLF breaks; it
		// is the target of the duplicate link below.
		IWorkItem wiC = builder.type(WorkItemType.DEFECT)
				.category(Category.JAVA_UI)
				.severity(Severity.CRITICAL)
				.creator(User.MARCO)
				.creationDate(getTime(1))
				.estimate(ESTIMATES.get(fVariance.nextInt(ESTIMATES.size())))
				.owner(User.MARCO)
				.plannedFor(Iteration.SPRINT_2)
				.summary(ExtraWorkItemContribution_WORK_ITEM_2_SUMMARY)
				.description("org.eclipse.core.runtime.AssertionFailedException: null argument:\r\n" + //$NON-NLS-1$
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
						"at org.eclipse.swt.custom.CTabFolder$1.handleEvent(CTabFolder.java:257)") //$NON-NLS-1$
				.build(fMonitor);
		
		// The result is not kept because no later item links to this one.
		builder= WorkItemBuilder.create(fContext, fProject);
		// Carries three pending approvals: approval and review for MARCO and verification for DEB.
		// Each is given as an approvers list with a matching states list of the same length.
		builder.type(WorkItemType.DEFECT)
				.category(Category.BRM)
				.creator(User.MARCO)
				.severity(Severity.NORMAL)
				.priority(Priority.MEDIUM)
				.creationDate(getTime(1))
				.estimate(ESTIMATES.get(fVariance.nextInt(ESTIMATES.size())))
				.owner(User.MARCO)
				.blocks(wiA)
				.duplicate(wiC)
				.plannedFor(Iteration.SPRINT_2)
				.approval(ApprovalType.APPROVAL
						, ExtraWorkItemContribution_TEAM_APPROVAL_APPROVAL_NAME
						, Arrays.asList(new User[] { User.MARCO }),
						Arrays.asList(new ApprovalState[] { ApprovalState.PENDING }))
				.approval(ApprovalType.REVIEW
						, ExtraWorkItemContribution_CODE_REVIEW_APPROVAL_NAME
						, Arrays.asList(new User[] { User.MARCO }),
						Arrays.asList(new ApprovalState[] { ApprovalState.PENDING }))
				.approval(ApprovalType.VERIFICATION
						, ExtraWorkItemContribution_VERIFICATION_APPROVAL_NAME
						, Arrays.asList(new User[] { User.DEB }),
						Arrays.asList(new ApprovalState[] { ApprovalState.PENDING }))
				.summary(ExtraWorkItemContribution_WORK_ITEM_3_SUMMARY)
				.description("org.eclipse.core.runtime.AssertionFailedException: null argument:\r\n" + //$NON-NLS-1$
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
	 * Builds a resolved SPRINT_1 impediment created 21 days back, with a comment from REBECCA a
	 * day later, and an open SPRINT_2 impediment created a day back.
	 */
	private void contributeImpediments() throws TeamRepositoryException {
		WorkItemBuilder builder;

		// Resolved by its owner MARCO; it has a summary, a description and one comment.
		builder= WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.IMPEDIMENT)
				.category(Category.JKE)
				.creator(User.MARCO)
				.creationDate(getTime(21))
				.owner(User.MARCO)
				.plannedFor(Iteration.SPRINT_1)
				.resolved(true).resolvedBy(User.MARCO)
				.summary(ExtraWorkItemContribution_WORK_ITEM_4_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_4_DESCRIPTION)
				.comment(User.REBECCA, getTime(20), ExtraWorkItemContribution_WORK_ITEM_4_COMMENT_1)
				.build(fMonitor);

		// Created by BOB but owned by MARCO, and left unresolved.
		builder= WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.IMPEDIMENT)
				.category(Category.BRM)
				.creator(User.BOB)
				.creationDate(getTime(1))
				.owner(User.MARCO)
				.plannedFor(Iteration.SPRINT_2)
				.summary(ExtraWorkItemContribution_WORK_ITEM_5_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_5_DESCRIPTION)
				.build(fMonitor);

	}

	/**
	 * Builds an in-progress SPRINT_2 retrospective with four comments, and a SPRINT_3
	 * retrospective with only a summary.
	 */
	private void contributeRetrospectives() throws TeamRepositoryException {
		WorkItemBuilder builder;

		// All four comments use getTime(1), so each gets its own random minute offset within the
		// same day-long window. Their time order therefore does not follow the order they are
		// added in.
		builder= WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.RETROSPECTIVE)
				.category(Category.BRM)
				.creator(User.MARCO)
				.creationDate(getTime(2))
				.owner(User.MARCO)
				.inProgress(true)
				.plannedFor(Iteration.SPRINT_2)
				.summary(ExtraWorkItemContribution_WORK_ITEM_6_SUMMARY)
				.comment(User.TANUJ, getTime(1), ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_1)
				.comment(User.TANUJ, getTime(1), ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_2)
				.comment(User.DEB, getTime(1), ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_3)
				.comment(User.BOB, getTime(1), ExtraWorkItemContribution_WORK_ITEM_6_COMMENT_4)
				.build(fMonitor);
	
		// No description or comments; it is planned one iteration after the other retrospective.
		builder= WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.RETROSPECTIVE)
				.category(Category.BRM)
				.creator(User.MARCO)
				.creationDate(getTime(1))
				.owner(User.MARCO)
				.plannedFor(Iteration.SPRINT_3)
				.summary(ExtraWorkItemContribution_WORK_ITEM_7_SUMMARY)
				.build(fMonitor);
	
	}

	/**
	 * Builds the sprint 1 and sprint 2 track build items. It registers each with the context under
	 * the WorkItem constant whose name is also the item's summary.
	 */
	private void contributeTrackBuildItems() throws TeamRepositoryException {
		WorkItemBuilder builder;

		// A resolved RELENG item owned and resolved by REBECCA, with two comments, an approval
		// both approvers have granted, and a due date 18 days back.
		builder= WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.TRACK_BUILD_ITEM)
				.category(Category.RELENG)
				.creator(User.REBECCA)
				.creationDate(getTime(15))
				.owner(User.REBECCA)
				.resolved(true).resolvedBy(User.REBECCA)
				.summary(WorkItem.TBI_SPRINT_1.getName())
				.description(ExtraWorkItemContribution_WORK_ITEM_8_DESCRIPTION)
				.comment(User.DEB, getTime(20), ExtraWorkItemContribution_WORK_ITEM_8_COMMENT_1)
				.comment(User.REBECCA, getTime(19), ExtraWorkItemContribution_WORK_ITEM_8_COMMENT_2)
				.approval(ApprovalType.APPROVAL
						, ExtraWorkItemContribution_WORK_ITEM_8_APPROVAL_1
						, Arrays.asList(new User[] { User.REBECCA, User.MARCO }),
						Arrays.asList(new ApprovalState[] { ApprovalState.APPROVED, ApprovalState.APPROVED }))
				.dueDate(getTime(18));

		// The build must finish first, because the reference needs the created item's location and
		// its HTML summary.
		IWorkItem result = builder.build(fMonitor);
		
		// Pairs the item's absolute URI, resolved against fBaseUrl, with the XML text of its HTML
		// summary.
		InternalOSLCReference reference = 
				new InternalOSLCReference(Location.namedLocation(result, fBaseUrl).toAbsoluteUri(),
						result.getHTMLSummary().getXMLText());
		
		// Registers under the same constant whose name became the summary, so the key and the
		// item's title match.
		fContext.registerArtifact(WorkItem.TBI_SPRINT_1, reference);

		// Sprint 2 item: open, with no due date, and both approvals still pending.
		builder= WorkItemBuilder.create(fContext, fProject);
		builder.type(WorkItemType.TRACK_BUILD_ITEM)
				.category(Category.RELENG)
				.creator(User.REBECCA)
				.creationDate(getTime(1))
				.owner(User.REBECCA)
				.summary(WorkItem.TBI_SPRINT_2.getName())
				.approval(ApprovalType.APPROVAL
						, ExtraWorkItemContribution_WORK_ITEM_9_APPROVAL_1
						, Arrays.asList(new User[] { User.REBECCA, User.MARCO }),
						Arrays.asList(new ApprovalState[] { ApprovalState.PENDING, ApprovalState.PENDING }))
				.description(ExtraWorkItemContribution_WORK_ITEM_9_DESCRIPTION);
	
		// result and reference are reused for the second item, which follows the same build,
		// reference and register order.
		result = builder.build(fMonitor);
		reference = new InternalOSLCReference(Location.namedLocation(result, fBaseUrl).toAbsoluteUri(),
				result.getHTMLSummary().getXMLText());
		fContext.registerArtifact(WorkItem.TBI_SPRINT_2, reference);

	}

	/**
	 * Builds eight open backlog defects. Only the first gets a description; the rest get just a
	 * summary on top of the random fields.
	 */
	private void contributeBacklog() throws TeamRepositoryException {
		WorkItemBuilder builder;

		// summary and description are applied after the helper has set the random fields, so they
		// are the only fixed text per item.
		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_10_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_10_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_11_SUMMARY);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_12_SUMMARY);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_13_SUMMARY);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_14_SUMMARY);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_15_SUMMARY);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_16_SUMMARY);
		builder.build(fMonitor);

		builder= getDefectBacklogBuilder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_17_SUMMARY);
		builder.build(fMonitor);
	}

	/**
	 * Backlog defects are left unresolved, so no resolver or time spent is set.
	 */
	private WorkItemBuilder getDefectBacklogBuilder() throws TeamRepositoryException {
		return getDefectBacklogBuilder(false);
	}

	/**
	 * Sets a creation date 0 to 29 days back, the PRODUCT_BACKLOG iteration and the DEFECT type,
	 * then adds the random fields. Example: nextInt(30) gives 12 and the offset draw gives 300, so
	 * the date is 12 days and 5 hours before now.
	 */
	private WorkItemBuilder getDefectBacklogBuilder(boolean resolved) throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder= builder.creationDate(getTime(fDayRandom.nextInt(30)))
			.plannedFor(Iteration.PRODUCT_BACKLOG)
			.type(WorkItemType.DEFECT);
		builder= setRandomDefectFields(builder, resolved);
		return builder;
	}

	/**
	 * Builds ten resolved SPRINT_1 defects, each with a summary and a description.
	 */
	private void contributeSprint1() throws TeamRepositoryException {
		WorkItemBuilder builder;

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_18_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_18_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_19_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_19_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_20_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_21_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_22_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_22_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_23_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_23_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_24_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_24_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_25_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_25_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_26_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_26_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_27_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_27_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint1Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_28_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_28_DESCRIPTION);
		builder.build(fMonitor);
	}

	/**
	 * Like the backlog helper, but creation dates lie 0 to 13 days back and resolved is true, so
	 * each item is resolved by its owner with time spent equal to its estimate.
	 */
	private WorkItemBuilder getDefectSprint1Builder() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder= builder.creationDate(getTime(fDayRandom.nextInt(14)))
			.plannedFor(Iteration.SPRINT_1)
			.type(WorkItemType.DEFECT);
		builder= setRandomDefectFields(builder, true);
		return builder;
	}

	/**
	 * Builds ten open SPRINT_2 defects found in the SPRINT_2 release. The first two fill a
	 * localized format message with a literal stack trace.
	 */
	private void contributeSprint2() throws TeamRepositoryException {
		WorkItemBuilder builder;

		// NLS.bind inserts the stack trace text into the Messages format as its one argument, so
		// only the surrounding wording comes from the bundle.
		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_29_SUMMARY)
				.description(NLS.bind(ExtraWorkItemContribution_WORK_ITEM_29_DESCRIPTION_FORMAT
						, "org.eclipse.swt.SWTException: Widget is disposed\r\nat org.eclipse.swt.SWT.error(SWT.java:2940)\r\nat org.eclipse.swt.SWT.error(SWT.java:2863)\r\nat org.eclipse.swt.SWT.error(SWT.java:2834)\r\nat org.eclipse.swt.widgets.Widget.error(Widget.java:393)\r\nat org.eclipse.swt.widgets.Widget.checkWidget(Widget.java:295)\r\nat org.eclipse.swt.widgets.Combo.getText(Combo.java:704)\r\nat com.qwest.rx.ottodesktop.views.WatchListView$WatchListModelListener.notify(WatchListView.java:118)\r\nat com.qwest.rx.ottodesktop.DesktopManager.notifyListeners(DesktopManager.java:124)\r\nat com.qwest.rx.ottodesktop.DesktopManager.postEvent(DesktopManager.java:110)\r\nat com.qwest.rx.ottodesktop.views.WatchListView$5.widgetSelected(WatchListView.java:293)\r\nat org.eclipse.swt.widgets.TypedListener.handleEvent(TypedListener.java:89)\r\nat org.eclipse.swt.widgets.EventTable.sendEvent(EventTable.java:82)\r\nat org.eclipse.swt.widgets.Widget.sendEvent(Widget.java:842)\r\nat org.eclipse.swt.widgets.Display.runDeferredEvents(Display.java:2921)\r\nat org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:2554)\r\nat org.eclipse.ui.internal.Workbench.runEventLoop(Workbench.java:1601)\r\nat org.eclipse.ui.internal.Workbench.runUI(Workbench.java:1565)\r\nat org.eclipse.ui.internal.Workbench.createAndRunWorkbench(Workbench.java:315)\r\nat org.eclipse.ui.PlatformUI.createAndRunWorkbench(PlatformUI.java:143)\r\nat org.eclipse.core.internal.runtime.PlatformActivator$1.run(PlatformActivator.java:230)\r\nat org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:371)\r\nat org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:160)\r\nat java.lang.reflect.Method.invoke(Method.java:324)\r\nat org.eclipse.core.launcher.Main.invokeFramework(Main.java:330)\r\nat org.eclipse.core.launcher.Main.basicRun(Main.java:274)\r\nat org.eclipse.core.launcher.Main.run(Main.java:977)\r\nat org.eclipse.core.launcher.Main.main(Main.java:952)")); //$NON-NLS-1$
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_30_SUMMARY)
				.description(NLS.bind(ExtraWorkItemContribution_WORK_ITEM_30_DESCRIPTION_FORMAT
						, "org.eclipse.swt.SWTError: XPCOM error -2147467259\r\nat org.eclipse.swt.browser.Mozilla.error(Mozilla.java:1296)\r\nat org.eclipse.swt.browser.Mozilla.create(Mozilla.java:266)\r\nat org.eclipse.swt.browser.Browser.<init>(Browser.java:109)\r\nat org.eclipse.jst.pagedesigner.preview.WindowsIEBrowser.create(WindowsIEBrowser.java:27)\r\nat org.eclipse.jst.pagedesigner.editors.HTMLEditor.createAndAddPreviewPage(HTMLEditor.java:282)\r\nat com.genuitec.eclipse.jsf.designer.editors.JSFDesignerEditor.createAndAddPreviewPage(JSFDesignerEditor.java:29)\r\nat org.eclipse.jst.pagedesigner.editors.HTMLEditor.createPages(HTMLEditor.java:379)\r\nat org.eclipse.ui.part.MultiPageEditorPart.createPartControl(MultiPageEditorPart.java:283)\r\nat org.eclipse.ui.internal.EditorReference.createPartHelper(EditorReference.java:661)\r\nat org.eclipse.ui.internal.EditorReference.createPart(EditorReference.java:426)\r\nat org.eclipse.ui.internal.WorkbenchPartReference.getPart(WorkbenchPartReference.java:592)\r\nat org.eclipse.ui.internal.PartPane.setVisible(PartPane.java:299)\r\nat org.eclipse.ui.internal.presentations.PresentablePart.setVisible(PresentablePart.java:179)\r\nat org.eclipse.ui.internal.presentations.util.PresentablePartFolder.select(PresentablePartFolder.java:268)\r\nat org.eclipse.ui.internal.presentations.util.LeftToRightTabOrder.select(LeftToRightTabOrder.java:65)\r\nat org.eclipse.ui.internal.presentations.util.TabbedStackPresentation.selectPart(TabbedStackPresentation.java:400)\r\nat org.eclipse.ui.internal.PartStack.refreshPresentationSelection(PartStack.java:1256)\r\nat org.eclipse.ui.internal.PartStack.handleDeferredEvents(PartStack.java:1224)\r\nat org.eclipse.ui.internal.LayoutPart.deferUpdates(LayoutPart.java:400)\r\nat org.eclipse.ui.internal.PartSashContainer.handleDeferredEvents(PartSashContainer.java:1397)\r\nat org.eclipse.ui.internal.LayoutPart.deferUpdates(LayoutPart.java:400)\r\nat org.eclipse.ui.internal.WorkbenchPage.handleDeferredEvents(WorkbenchPage.java:1348)\r\nat org.eclipse.ui.internal.WorkbenchPage.deferUpdates(WorkbenchPage.java:1338)\r\nat org.eclipse.ui.internal.WorkbenchPage.access$16(WorkbenchPage.java:1329)\r\nat org.eclipse.ui.internal.WorkbenchPage$15.runWithException(WorkbenchPage.java:3172)\r\nat org.eclipse.ui.internal.StartupThreading$StartupRunnable.run(StartupThreading.java:31)\r\nat org.eclipse.swt.widgets.RunnableLock.run(RunnableLock.java:35)\r\nat org.eclipse.swt.widgets.Synchronizer.runAsyncMessages(Synchronizer.java:123)\r\nat org.eclipse.swt.widgets.Display.runAsyncMessages(Display.java:3296)\r\nat org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:2974)\r\nat org.eclipse.ui.application.WorkbenchAdvisor.openWindows(WorkbenchAdvisor.java:801)\r\nat org.eclipse.ui.internal.Workbench$25.runWithException(Workbench.java:1342)\r\nat org.eclipse.ui.internal.StartupThreading$StartupRunnable.run(StartupThreading.java:31)\r\nat org.eclipse.swt.widgets.RunnableLock.run(RunnableLock.java:35)\r\nat org.eclipse.swt.widgets.Synchronizer.runAsyncMessages(Synchronizer.java:123)\r\nat org.eclipse.swt.widgets.Display.runAsyncMessages(Display.java:3296)\r\nat org.eclipse.swt.widgets.Display.readAndDispatch(Display.java:2974)\r\nat org.eclipse.ui.internal.Workbench.runUI(Workbench.java:2309)\r\nat org.eclipse.ui.internal.Workbench.access$4(Workbench.java:2219)\r\nat org.eclipse.ui.internal.Workbench$4.run(Workbench.java:466)\r\nat org.eclipse.core.databinding.observable.Realm.runWithDefault(Realm.java:289)\r\nat org.eclipse.ui.internal.Workbench.createAndRunWorkbench(Workbench.java:461)\r\nat org.eclipse.ui.PlatformUI.createAndRunWorkbench(PlatformUI.java:149)\r\nat org.eclipse.ui.internal.ide.application.IDEApplication.start(IDEApplication.java:106)\r\nat org.eclipse.equinox.internal.app.EclipseAppHandle.run(EclipseAppHandle.java:169)\r\nat org.eclipse.core.runtime.internal.adaptor.EclipseAppLauncher.runApplication(EclipseAppLauncher.java:106)\r\nat org.eclipse.core.runtime.internal.adaptor.EclipseAppLauncher.start(EclipseAppLauncher.java:76)\r\nat org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:363)\r\nat org.eclipse.core.runtime.adaptor.EclipseStarter.run(EclipseStarter.java:176)\r\nat java.lang.reflect.Method.invoke(Method.java:597)\r\nat org.eclipse.equinox.launcher.Main.invokeFramework(Main.java:508)\r\nat org.eclipse.equinox.launcher.Main.basicRun(Main.java:447)\r\nat org.eclipse.equinox.launcher.Main.run(Main.java:1173) ")); //$NON-NLS-1$
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_31_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_31_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_32_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_32_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_33_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_33_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_34_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_34_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_35_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_35_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_36_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_36_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_37_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_37_DESCRIPTION);
		builder.build(fMonitor);

		builder= getDefectSprint2Builder()
				.summary(ExtraWorkItemContribution_WORK_ITEM_38_SUMMARY)
				.description(ExtraWorkItemContribution_WORK_ITEM_38_DESCRIPTION);
		builder.build(fMonitor);
	}

	/**
	 * nextInt(1) always returns 0, so each sprint 2 defect gets getTime(0), between now and just
	 * under a day ago. This is the only helper that also sets foundIn.
	 */
	private WorkItemBuilder getDefectSprint2Builder() throws TeamRepositoryException {
		WorkItemBuilder builder = WorkItemBuilder.create(fContext, fProject);
		builder= builder.creationDate(getTime(fDayRandom.nextInt(1)))
			.plannedFor(Iteration.SPRINT_2)
			.type(WorkItemType.DEFECT)
			.foundIn(Release.SPRINT_2);
		builder= setRandomDefectFields(builder, false);
		return builder;
	}

	/**
	 * Fills the random part of a generated defect from the static pools, always through fVariance,
	 * and returns the builder after chaining each setter.
	 */
	private WorkItemBuilder setRandomDefectFields(WorkItemBuilder builder, boolean resolved) throws TeamRepositoryException {
		// The owner is kept in a local because resolvedBy and the category lookup must both use
		// this same draw. The creator is an independent draw and may be a different user.
		User owner = USERS.get(fVariance.nextInt(USERS.size()));
		builder= builder.owner(owner);
		builder = builder.creator(USERS.get(fVariance.nextInt(USERS.size())));
		// Kept so a resolved defect's time spent equals its estimate. For example, a draw of index
		// 6 gives 8 for both.
		Long estimateHours = ESTIMATES.get(fVariance.nextInt(ESTIMATES.size()));
		builder= builder.estimate(estimateHours);
		// Only the sprint 1 helper passes true; the backlog and sprint 2 helpers pass false.
		if (resolved) {
			builder= builder.resolved(true).resolvedBy(owner).timeSpent(estimateHours);
		}
		// Three draws with replacement go into a set, so a defect gets one to three distinct tags.
		// The HashSet drops repeats, and its iteration order, not the draw order, decides the
		// joined order.
		Set<String> tags = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			tags.add(TAGS.get(fVariance.nextInt(TAGS.size())));
		}
		// Each tag is followed by ", ". For example, tags X and Y give "X, Y, ", and the last two
		// characters are cut off below.
		StringBuilder tagText = new StringBuilder();
		for (String tag : tags) {
			tagText.append(tag).append(", "); //$NON-NLS-1$
		}
		// Guards the substring against an empty set, where length - 2 would be negative and
		// substring would throw.
		if (tagText.length() != 0) {
			builder= builder.tags(tagText.substring(0, tagText.length() - 2));
		}
		// get returns null for an owner that is not a key in CATEGORIES; in that case no category
		// call is made.
		List<Category> categoriesForOwner = CATEGORIES.get(owner);
		if (categoriesForOwner != null) {
			builder= builder.category(categoriesForOwner.get(fVariance.nextInt(categoriesForOwner.size())));
		}
		// Priority and severity are drawn last, each uniformly from its three entries.
		builder= builder.priority(PRIORITIES.get(fVariance.nextInt(PRIORITIES.size())));
		builder= builder.severity(SEVERITIES.get(fVariance.nextInt(SEVERITIES.size())));
		
		return builder;
	}
	
	/**
	 * Returns a timestamp diffDays days before now, moved further back by a random whole number of
	 * minutes from 0 to 1439. Example: diffDays 2 and a draw of 90 give now minus 48 hours minus
	 * 90 minutes. The result stays in the window from n days back to just under n+1 days back.
	 */
	private Timestamp getTime(long diffDays) {
		long now = System.currentTimeMillis();
		// diffDays is a long, so the product is computed in long arithmetic and does not overflow
		// int for large day counts; one day is 86,400,000 ms.
		long actual = now - (diffDays * 24 * 3600 * 1000);
		// modify the actual by up to 1 day
		actual -= 60000 * fVariance.nextInt(1440);
		
		// Each call reads the clock again, so items built later in a run measure their offsets
		// from a slightly later now.
		return new Timestamp(actual);
	}
	
}
