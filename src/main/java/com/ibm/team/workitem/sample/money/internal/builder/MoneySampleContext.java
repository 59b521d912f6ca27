/*
 * Sample context that keeps predefined artifacts in a local map and passes every other lookup,
 * reference and service request to the global sample context or the contribution. Construction
 * preloads the map in a set order. It loads the project's timelines first, then the iterations
 * found under the main timeline, then the severity, priority, business value and risk constants.
 * After that, builders can look them up by constant.
 */
package com.ibm.team.workitem.sample.money.internal.builder;

import com.ibm.team.calm.foundation.sample.lpa.money.constants.Project;
import com.ibm.team.lpa.sample.sdk.service.AbstractSampleContribution;
import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;
import com.ibm.team.lpa.sample.sdk.service.ISampleContext;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IOSLCReference;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.sample.money.internal.constants.BusinessValue;
import com.ibm.team.workitem.sample.money.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.internal.constants.Priority;
import com.ibm.team.workitem.sample.money.internal.constants.Risk;
import com.ibm.team.workitem.sample.money.internal.constants.Severity;
import com.ibm.team.workitem.sample.money.internal.constants.Timeline;

import java.util.HashMap;
import java.util.Map;

public class MoneySampleContext implements IPredefinedSampleContext {
	
	/**
	 * Keyed by predefined identifier; a later registration with the same key replaces the earlier
	 * item.
	 */
	private final Map<IPredefinedArtifact<?>, Object> fPredefinedItemMap = new HashMap<IPredefinedArtifact<?>, Object>();
	private final ISampleContext fGlobalContext;
	private final AbstractSampleContribution fContribution;
	
	public MoneySampleContext(AbstractSampleContribution contribution, ISampleContext globalContext) throws TeamRepositoryException {
		fContribution = contribution;
		fGlobalContext = globalContext;
		// Must run after both fields are set, since preloading resolves the project and fetches
		// items through them.
		preloadPredefinedArtifacts();
	}
	
	private void preloadPredefinedArtifacts() throws TeamRepositoryException {
		// Timelines go first because preloadIterations reads the main timeline back from the map.
		preloadTimelines();
		preloadIterations();
		preloadSeverity();
		preloadPriority();
		preloadBusinessValue();
		preloadRisk();
	}
	
	private void preloadTimelines() throws TeamRepositoryException {
		IProjectArea project = getArtifact(Project.RTC_JKE_BANKING);
		IDevelopmentLineHandle[] timelines = project.getDevelopmentLines();
		IDevelopmentLineHandle projectDevelopmentLine = project.getProjectDevelopmentLine();
		registerArtifact(Timeline.JKE_BANKING_MAIN_DEVELOPMENT, (IDevelopmentLine) resolve(projectDevelopmentLine, IDevelopmentLine.class));
		// with exactly two timelines, the one that isn't the project's main line is the maintenance line
		if (timelines.length == 2) {
			for (IDevelopmentLineHandle timeline : timelines) {
				if (!timeline.sameItemId(projectDevelopmentLine)) {
					registerArtifact(Timeline.JKE_BANKING_MAINTENANCE, (IDevelopmentLine) resolve(timeline, IDevelopmentLine.class));
				}
			}
		}
	}
	
	private void preloadIterations() throws TeamRepositoryException {
		// Only the main timeline's iterations are registered; the maintenance line's iterations
		// are not walked.
		IDevelopmentLine timeline = getArtifact(Timeline.JKE_BANKING_MAIN_DEVELOPMENT);
		for (IIterationHandle handle : timeline.getIterations())
			registerIteration(handle);
	}
	
	/**
	 * Walks the iteration tree depth first. The first Iteration constant whose isInstance accepts
	 * an iteration claims it, and children are visited whether or not their parent matched.
	 */
	private void registerIteration(IIterationHandle handle) throws TeamRepositoryException {
		IIteration iteration = resolve(handle, IIteration.class);
		for (Iteration iter : Iteration.values()) {
			if (iter.isInstance(iteration)) {
				registerArtifact(iter, iteration);
				break;
			}
		}
		for (IIterationHandle child : iteration.getChildren())
			registerIteration(child);
	}
	
	private void preloadBusinessValue() {
		for (BusinessValue bv : BusinessValue.values()) {
			// These constants are registered with their own identifier value as the item, without
			// any repository lookup.
			registerArtifact(bv, bv.getIdentifier());
		}
	}
	
	private void preloadRisk() {
		for (Risk r : Risk.values()) {
			registerArtifact(r, r.getIdentifier());
		}
	}
	
	private void preloadSeverity() {
		for (Severity sev : Severity.values()) {
			registerArtifact(sev, sev.getIdentifier());
		}
	}
	
	private void preloadPriority() {
		for (Priority prio : Priority.values()) {
			registerArtifact(prio, prio.getIdentifier());
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getArtifact(IArtifactIdentifier<T> artifact) throws TeamRepositoryException {
		// A predefined identifier that was never registered gives null rather than an exception,
		// because the map lookup simply misses.
		if (artifact instanceof IPredefinedArtifact) {
			return (T) fPredefinedItemMap.get(artifact);
		}
		return fGlobalContext.resolveArtifact(artifact);
	}

	public IOSLCReference getReference(IArtifactIdentifier artifact) {
		return fGlobalContext.getArtifact(artifact);
	}

	public <T> void registerArtifact(IPredefinedArtifact<T> artifact, T item) {
		fPredefinedItemMap.put(artifact, item);
	}

	public <T> T getService(Class<T> clazz) {
		return fContribution.getService(clazz);
	}

	/**
	 * Goes to the global context rather than the local map; the stored reference is read back
	 * through getReference.
	 */
	public void registerArtifact(IArtifactIdentifier id, IOSLCReference reference) {
		fGlobalContext.putArtifact(id, reference);
	}

	public <T extends IItem> T resolve(IItemHandle handle, Class<T> clazz) throws TeamRepositoryException {
		IRepositoryItemService irsi = fContribution.getService(IRepositoryItemService.class);
		// The class argument is not used for fetching; the complete item is fetched and cast
		// unchecked to the caller's type.
		return (T) irsi.fetchItem(handle, IRepositoryItemService.COMPLETE);
	}
	
	public IContributorHandle getAuthenticatedContributor() {
		return fContribution.getAuthenticatedContributor();
	}
}
