package com.ibm.team.apt.client.datagen.build.impl;

import com.ibm.team.apt.client.datagen.build.IMemberGenerationStrategy;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.resource.IResourcePlanningClient;
import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.apt.internal.common.resource.model.ResourceFactory;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Strategy to generate members for a project or team area.
 * This strategy can be recycled in order to generate members across a whole
 * project area.
 */
public class MemberGenerationStrategy extends AbstractDataGenerationStrategy implements IMemberGenerationStrategy {
	private int fCount;
	private boolean fRecycle;
	private IMemberCollector fMemberCollector;
	private final IResourcePlanningClient fPlanningClient;
	/**
	 * References are only ever added, never cleared. Each one is copied for every contributor
	 * handled.
	 */
	private final List<ContributorAbsence> fReferenceAbsences;
	private final List<WorkResourceDetails> fReferenceDetails;
	
	public MemberGenerationStrategy(StrategyParams params) {
		super(params);
		fPlanningClient = PlanningClientPlugin.getResourcePlanningClient(params.teamRepository);
		fReferenceAbsences = new ArrayList<ContributorAbsence>();
		fReferenceDetails = new ArrayList<WorkResourceDetails>();
	}
	
	/**
	 * Add a reference contributor absence to the contributor which will be
	 * generated.
	 * 
	 * @param absence
	 */
	@Override
	public MemberGenerationStrategy absence(ContributorAbsence absence) {
		fReferenceAbsences.add(absence);
		return this;
	}

	/**
	 * Set the number of members this strategy will generate. 
	 * 
	 * @param count
	 * @return this strategy
	 */
	@Override
	public MemberGenerationStrategy count(int count) {
		fCount = count;
		return this;
	}
	
	private int doAddExistingContributors(ProjectAreaBuilder builder, int numContributors) throws TeamRepositoryException {
		// The first contributorsToAdd entries, in the order returned, are the ones reused.
		List<IContributor> contributors = getTeamRepository().contributorManager().fetchAllContributors(null);
		
		// For example, 3 existing contributors and a count of 5 reuse 3 and return 3.
		int contributorsToAdd = Math.min(contributors.size(), numContributors);
		for (int i=0; i < contributorsToAdd; i++) {
			IContributor contributor = contributors.get(i);
			
			doAddToCollector(contributor);
			
			doGenerateAbsences(contributor);
			
			doGenerateWorkResourceDetails(contributor);
		}
		
		return contributorsToAdd;
	}
	
	private void doAddToCollector(IContributor contributor) {
		// The collector is optional. Without it, contributors and their absences and details are
		// still saved but linked to nothing.
		if (fMemberCollector != null) {
			fMemberCollector.add(contributor);
		}
	}
	
	@Override
	protected void doGenerate() {
		int numAdded = 0;
		try {
			if (fRecycle) {
				numAdded = doAddExistingContributors(fBuilder, fCount);
			} 
			// Numbering continues after the reused ones. With a count of 5 and 3 reused this
			// creates "User 4" and "User 5", and without recycling "User 1" to "User 5". If reuse
			// already reached the count, start exceeds the count and nothing is created.
			doGenerateContributors(fBuilder, numAdded + 1, fCount);
		} catch (TeamRepositoryException e) {
			// The exception is printed and not rethrown. Contributors handled before the failure
			// remain, and generate() returns normally.
			e.printStackTrace();
		}
	}
	
	private void doGenerateAbsences(IContributor contributor) throws TeamRepositoryException {
		// With no reference absences, an empty array is still passed to saveAbsences for each
		// contributor.
		ContributorAbsence[] absences = new ContributorAbsence[fReferenceAbsences.size()];
		
		for (int i=0; i<fReferenceAbsences.size(); i++) {
			ContributorAbsence reference = fReferenceAbsences.get(i);
			absences[i] = doCreateAbsenceFromReference(contributor, reference);
		}
		
		fPlanningClient.saveAbsences(absences, new NullProgressMonitor());
	}
	
	private ContributorAbsence doCreateAbsenceFromReference(IContributor contributor, ContributorAbsence reference) {
		// Only the summary and dates are copied. The contributor is always the one passed in.
		ContributorAbsence absence = (ContributorAbsence) IContributorAbsence.ITEM_TYPE.createItem();
		absence.setContributor(contributor);
		absence.setSummary(reference.getSummary());
		absence.setStartDate(reference.getStartDate());
		absence.setEndDate(reference.getEndDate());
		return absence;
	}
	
	/**
	 * The upper bound is inclusive, so start..numContributors covers numContributors - start + 1
	 * names.
	 */
	private void doGenerateContributors(ProjectAreaBuilder builder, int start, int numContributors) throws TeamRepositoryException {
		// Contributor numbers are 1-based, so the last one is numContributors itself
		for (int i=start; i<=numContributors; i++) {
			String name = getContributorName(i);
			
			IContributor contributor = doGenerateContributor(name);

			doAddToCollector(contributor);
		}
	}
	
	private IContributor doGenerateContributor(String name) throws TeamRepositoryException {
		// Saved at once, before absences and work details, which refer to this contributor.
		IContributor contributor = (IContributor) fTestSetup.contributor(name).name(name).save();
		
		doGenerateAbsences(contributor);
		
		doGenerateWorkResourceDetails(contributor);
		
		return contributor;
	}
	
	private void doGenerateWorkResourceDetails(IContributor contributor) throws TeamRepositoryException {
		WorkResourceDetails[] workDetails= new WorkResourceDetails[fReferenceDetails.size()];
		
		for (int i=0; i<fReferenceDetails.size(); i++) {
			WorkResourceDetails reference = fReferenceDetails.get(i);
			workDetails[i] = doCreateWorkDetailsFromReference(contributor, reference);
		}
		
		fPlanningClient.saveWorkDetails(workDetails, new NullProgressMonitor());
	}
	
	private WorkResourceDetails doCreateWorkDetailsFromReference(IContributor contributor, WorkResourceDetails reference) {
		// Every field is copied from the reference except the contributor, which is replaced.
		WorkResourceDetails workDetails = ResourceFactory.eINSTANCE.createWorkResourceDetails();
		workDetails.setAssignment(reference.getAssignment());
		workDetails.setStartDate(reference.getStartDate());
		workDetails.setEndDate(reference.getEndDate());
		workDetails.setOwner(reference.getOwner());
		workDetails.setDevelopmentLine(reference.getDevelopmentLine());
		workDetails.setContributor(contributor);
		return workDetails;
	}
	
	private String getContributorName(int thisContributor) {
		return String.format(fNameFormat, thisContributor);
	}

	/**
	 * Set the {@link IMemberCollector} for this strategy. A
	 * member collector permits the strategy to associate the
	 * generated members wit other items in the business
	 * process model.
	 * 
	 * @param collector
	 * @return this strategy
	 */
	@Override
	public MemberGenerationStrategy memberCollector(IMemberCollector collector) {
		fMemberCollector = collector;
		return this;
	}

	/**
	 * Set whether or not existing contributors should be assigned first.
	 * If there are not enough contributors, then generate contributors as needed.
	 * @param recycle
	 */
	@Override
	public MemberGenerationStrategy recycle(boolean recycle) {
		fRecycle = recycle;
		return this;
	}

	/**
	 * Set a reference {@link WorkResourceDetails} for the generated members.
	 */
	@Override
	public MemberGenerationStrategy workResource(WorkResourceDetails detail) {
		fReferenceDetails.add(detail);
		return this;
	}
	
	@Override
	protected String getDefaultNameFormat() {
		return "User %d";
	}
}
