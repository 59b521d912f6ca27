/*
 * Seeds sample planning data in two passes, chosen by whether the product backlog plan is already
 * registered in the sample context. The first pass builds four iteration plans with
 * IterationPlanBuilder and registers each one as an OSLC reference. It also rewrites the work
 * allocations of seven sample contributors. A later pass, once that reference exists, links the
 * release backlog and the second sprint plan to requirement collections and test plans registered
 * elsewhere. Repository failures are logged per link, so the remaining links are still attempted.
 */
package com.ibm.team.apt.sample.money.internal;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.IterationPlan;
import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.money.constants.RequirementsCollection;
import com.ibm.team.calm.foundation.sample.money.constants.Team;
import com.ibm.team.calm.foundation.sample.money.constants.TestPlan;
import com.ibm.team.calm.foundation.sample.money.constants.User;
import com.ibm.team.calm.foundation.sample.service.AbstractSampleContribution;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.calm.foundation.sample.service.SampleException;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.sample.money.internal.builder.IPredefinedSampleContext;
import com.ibm.team.workitem.sample.money.internal.builder.MoneySampleContext;
import com.ibm.team.workitem.sample.money.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.internal.constants.Timeline;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PlanningSampleContribution extends AbstractSampleContribution {

	/**
	 * These are the link type ids given to the link service when a plan is linked to a test plan
	 * or to a requirements collection.
	 */
	private static final String LINK_TESTED_BY_TEST_PLAN = "com.ibm.team.apt.linktype.testedByTestPlan";
	private static final String LINK_IMPLEMENTS_REQUIREMENT_COLLECTIONS = "com.ibm.team.apt.linktype.implementsRequirementCollection";

	@Override
	public void contributeArtifacts(ISampleContext context, IProgressMonitor monitor) throws TeamRepositoryException, SampleException {
		// Wraps the generic context so predefined constants such as users, teams and plans can be
		// looked up and registered.
		IPredefinedSampleContext planningContext = new MoneySampleContext(this, context);
		
		// A missing product backlog reference means the plans are not created yet; contributePlans
		// registers it, so a later call takes the link branch instead.
		OSLCReference reference = planningContext.getReference(IterationPlan.PRODUCT_BACKLOG);
		if (reference == null) {		
			contributePlans(planningContext, monitor);
		
			updateResourceAllocations(planningContext, monitor);
		} 
		else {
			contributeLinks(planningContext, monitor);
		
		}
		
	}

	/*
	 * Assigns each contributor fully to the main development line within the area they belong to,
	 * and zero everywhere else.
	 */
	private void updateResourceAllocations(	IPredefinedSampleContext planningContext, IProgressMonitor monitor) 
			throws TeamRepositoryException {
		IResourcePlanningService service = (IResourcePlanningService) 
					planningContext.getService(IResourcePlanningService.class);
		
		// These are user item ids grouped by the area that should own their main-line allocation;
		// the lookups below compare ids, not contributor objects.
		Set<UUID> projectUsers = new HashSet<UUID>(), brmTeamUsers = new HashSet<UUID>(),
			relengTeamUsers = new HashSet<UUID>();
		
		projectUsers.add(((IContributor)planningContext.getArtifact(User.AL)).getItemId());
		projectUsers.add(((IContributor)planningContext.getArtifact(User.SALLY)).getItemId());

		brmTeamUsers.add(((IContributor)planningContext.getArtifact(User.BOB)).getItemId());
		brmTeamUsers.add(((IContributor)planningContext.getArtifact(User.DEB)).getItemId());
		brmTeamUsers.add(((IContributor)planningContext.getArtifact(User.MARCO)).getItemId());
		brmTeamUsers.add(((IContributor)planningContext.getArtifact(User.TANUJ)).getItemId());

		relengTeamUsers.add(((IContributor)planningContext.getArtifact(User.REBECCA)).getItemId());
		
		
		
		// These seven contributors have their allocations fetched and rewritten; each one also
		// appears in one of the id sets above.
		List<IContributor> users = new ArrayList<IContributor>();
		users.add((IContributor)planningContext.getArtifact(User.BOB));
		users.add((IContributor)planningContext.getArtifact(User.DEB));
		users.add((IContributor)planningContext.getArtifact(User.MARCO));
		users.add((IContributor)planningContext.getArtifact(User.TANUJ));

		users.add((IContributor)planningContext.getArtifact(User.AL));
		users.add((IContributor)planningContext.getArtifact(User.SALLY));

		users.add((IContributor)planningContext.getArtifact(User.REBECCA));
		
		
		IDevelopmentLine mainDevLine = (IDevelopmentLine) planningContext.getArtifact(Timeline.JKE_BANKING_MAIN_DEVELOPMENT);
		IProjectArea projectArea = (IProjectArea) planningContext.getArtifact(Project.RTC_JKE_BANKING);
		ITeamArea brmTeam = (ITeamArea) planningContext.getArtifact(Team.RTC_BUSINESS_RECOVERY_MATTERS);
		ITeamArea relengTeam = (ITeamArea) planningContext.getArtifact(Team.RTC_RELEASE_ENGINEERING);
		
		// Fetches allocation info for the listed users within the project area; each returned info
		// carries that contributor's work details.
		DTO_ContributorInfo infos[] = service.fetchContributorInfo2(users.toArray(new IContributor[users.size()]), 
				null, null, projectArea, false);
		
		for (DTO_ContributorInfo info : infos) {
			List<IWorkResourceDetails> detailsToSave = new ArrayList<IWorkResourceDetails>();
			for (Object detail : info.getWorkDetails()) {
				// Edits a working copy of each detail, and only these copies are collected and
				// saved.
				WorkResourceDetails ww = (WorkResourceDetails) ((IWorkResourceDetails)detail).getWorkingCopy();
				IItemHandle owningArea;
				// AL and SALLY map to the project area and the four BRM users to the BRM team.
				// Anyone else, REBECCA here, maps to release engineering.
				if (projectUsers.contains(ww.getContributor().getItemId())) {
					owningArea = projectArea;
				}
				else if (brmTeamUsers.contains(ww.getContributor().getItemId())) {
					owningArea = brmTeam;
				}
				else {
					owningArea = relengTeam;
				}
				// Both line and owner must match. BOB's detail on the main line owned by the BRM
				// team gets 100. One on that line owned by the project area, or any detail on
				// another line, gets 0.
				if (mainDevLine.sameItemId(ww.getDevelopmentLine()) && owningArea.sameItemId(ww.getOwner())) {
					ww.setAssignment(100);
				}
				else {
					ww.setAssignment(0);
				}
				detailsToSave.add(ww);
			}
			// Saves all of one contributor's edited details in a single call.
			service.saveWorkDetails(
					detailsToSave.toArray(new IWorkResourceDetails[detailsToSave.size()]));
		}
		
	}

	private void contributePlans(IPredefinedSampleContext planningContext, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, "Creating Iteration Plans...", IterationPlan.values().length);
		try {
			IIterationPlanRecord productBacklogPlan = IterationPlanBuilder.create(planningContext)
					.name(IterationPlan.PRODUCT_BACKLOG.getName())
					.processArea(Team.RTC_BUSINESS_RECOVERY_MATTERS)
					.iteration(Iteration.PRODUCT_BACKLOG)
					.planType(PlanType.PRODUCT_BACKLOG)
					.build(monitor);
			// The reference's URI is the plan's absolute item location on the request repository,
			// and its label is the plan name; this registration is what contributeArtifacts checks
			// on later passes.
			planningContext.registerArtifact(IterationPlan.PRODUCT_BACKLOG,
					new OSLCReference(Location.itemLocation(productBacklogPlan, getRequestRepositoryURL()).toAbsoluteUri(), productBacklogPlan.getName()));
			
			IIterationPlanRecord releaseBacklogPlan = IterationPlanBuilder.create(planningContext)
					.name(IterationPlan.RELEASE_1_0_BACKLOG.getName())
					.processArea(Team.RTC_BUSINESS_RECOVERY_MATTERS)
					.iteration(Iteration.RELEASE_1_0)
					.planType(PlanType.RELEASE_BACKLOG_PROJECT)
					.build(monitor);
			planningContext.registerArtifact(IterationPlan.RELEASE_1_0_BACKLOG,
					new OSLCReference(Location.itemLocation(releaseBacklogPlan, getRequestRepositoryURL()).toAbsoluteUri(), releaseBacklogPlan.getName()));
			
			// The two sprint plans get no plan type, so the builder leaves that attribute unset,
			// unlike the two backlog plans above.
			IIterationPlanRecord sprint1Plan = IterationPlanBuilder.create(planningContext)
					.name(IterationPlan.BRM_RELEASE_1_0_SPRINT_1.getName())
					.processArea(Team.RTC_BUSINESS_RECOVERY_MATTERS)
					.iteration(Iteration.SPRINT_1)
					.build(monitor);
			planningContext.registerArtifact(IterationPlan.BRM_RELEASE_1_0_SPRINT_1,
					new OSLCReference(Location.itemLocation(sprint1Plan, getRequestRepositoryURL()).toAbsoluteUri(), sprint1Plan.getName()));
			IIterationPlanRecord sprint2Plan = IterationPlanBuilder.create(planningContext)
					.name(IterationPlan.BRM_RELEASE_1_0_SPRINT_2.getName())
					.processArea(Team.RTC_BUSINESS_RECOVERY_MATTERS)
					.iteration(Iteration.SPRINT_2)
					.build(monitor);
			planningContext.registerArtifact(IterationPlan.BRM_RELEASE_1_0_SPRINT_2,
					new OSLCReference(Location.itemLocation(sprint2Plan, getRequestRepositoryURL()).toAbsoluteUri(), sprint2Plan.getName()));
		} finally {
			progress.done();
		}
		
	}

	private void contributeLinks(IPredefinedSampleContext context, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, "Creating Plan Links...", 1);
		try {
			// Release backlog links are skipped silently when their target is not registered,
			// while the sprint 2 test plans below log an error when missing.
			if (context.getReference(RequirementsCollection.RELEASE_1) != null) {
				linkPlan(IterationPlan.RELEASE_1_0_BACKLOG,
						context.getReference(RequirementsCollection.RELEASE_1),
						LINK_IMPLEMENTS_REQUIREMENT_COLLECTIONS, context, monitor);
			}
			if (context.getReference(TestPlan.RELEASE_1) != null) {
				linkPlan(IterationPlan.RELEASE_1_0_BACKLOG,
						context.getReference(TestPlan.RELEASE_1),
						LINK_TESTED_BY_TEST_PLAN, context, monitor);
			}
		
			if (context.getReference(TestPlan.RELEASE_1_SPRINT_2_DEV) != null) {
				linkPlan(IterationPlan.BRM_RELEASE_1_0_SPRINT_2,
						context.getReference(TestPlan.RELEASE_1_SPRINT_2_DEV),
						LINK_TESTED_BY_TEST_PLAN, context, monitor);
			} else {
				getLog().error("Missing test plan: " + TestPlan.RELEASE_1_SPRINT_2_DEV);
			}
			if (context.getReference(TestPlan.RELEASE_1_SPRINT_2_UAT) != null) {
				linkPlan(IterationPlan.BRM_RELEASE_1_0_SPRINT_2,
						context.getReference(TestPlan.RELEASE_1_SPRINT_2_UAT),
						LINK_TESTED_BY_TEST_PLAN, context, monitor);
			} else {
				getLog().error("Missing test plan: " + TestPlan.RELEASE_1_SPRINT_2_UAT);
			}
			if (context.getReference(TestPlan.RELEASE_1_SPRINT_2_SVT) != null) {
				linkPlan(IterationPlan.BRM_RELEASE_1_0_SPRINT_2,
						context.getReference(TestPlan.RELEASE_1_SPRINT_2_SVT),
						LINK_TESTED_BY_TEST_PLAN, context, monitor);
			} else {
				getLog().error("Missing test plan: " + TestPlan.RELEASE_1_SPRINT_2_SVT);
			}
		} finally {
			progress.done();
		}
	}

	/**
	 * Links the given plan to the referenced artifact with a link of the given type.
	 * Failures are logged, not rethrown.
	 */
	private void linkPlan(IterationPlan from, OSLCReference to, String linkTypeId, IPredefinedSampleContext context,
			IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			IIterationPlanService service = (IIterationPlanService) getService(IIterationPlanService.class);
			ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) ((ILinkService)getService(ILinkService.class))
					.getServiceLibrary(ILinkServiceLibrary.class);
			
			// Looks up the plan registered under the constant and switches to its working copy, so
			// the save below applies to an editable copy.
			IIterationPlanRecord fromPlan = (IIterationPlanRecord)context.getArtifact(from);
			fromPlan = (IIterationPlanRecord) fromPlan.getWorkingCopy();
			
			// The source is an item reference to the plan; the target is a URI reference built
			// from the OSLC reference's URI and label.
			IItemReference fromRef = IReferenceFactory.INSTANCE.createReferenceToItem(fromPlan);
			IURIReference toRef = IReferenceFactory.INSTANCE.createReferenceFromURI(to.getResourceURI(), to.getLabel());
			
			ILink link = linkServiceLibrary.createLink( linkTypeId, fromRef, toRef );
			
			// Saves the plan again under its current owner with the single new link attached.
			service.save2(fromPlan.getOwner(), fromPlan, new ILink[]{link}, null, true, null);

		} catch (TeamRepositoryException e) {
			// Any TeamRepositoryException thrown in the try is logged here, whether from the
			// service lookups or from the save; other exceptions still propagate.
			getLog().error(e.getMessage(), e);
		}
		
	}
	
}
