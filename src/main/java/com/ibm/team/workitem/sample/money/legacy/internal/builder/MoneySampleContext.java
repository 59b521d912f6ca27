/*
 * Serves as the lookup context for the money sample builders. At construction it fetches the JKE
 * Banking project's timelines and iterations from the repository. It stores them in a map keyed by
 * the predefined enum constants, together with the literal identifiers of the severity, priority,
 * business value and risk enums. getArtifact answers predefined constants from that map and every
 * other identifier from the shared global context. OSLC references go to the global context and
 * services come from the owning contribution. Because preloading runs in the constructor, a
 * context is fully populated as soon as it exists.
 */
package com.ibm.team.workitem.sample.money.legacy.internal.builder;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;
import com.ibm.team.calm.foundation.sample.money.constants.Project;
import com.ibm.team.calm.foundation.sample.service.AbstractSampleContribution;
import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;
import com.ibm.team.calm.foundation.sample.service.ISampleContext;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.BusinessValue;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Iteration;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Priority;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Risk;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Severity;
import com.ibm.team.workitem.sample.money.legacy.internal.constants.Timeline;

import java.util.HashMap;
import java.util.Map;

public class MoneySampleContext implements IPredefinedSampleContext {

	/**
	 * Keyed by enum constants, so each constant holds at most one value and registering it again
	 * replaces the earlier one; a constant that was never registered reads back as null.
	 */
	private final Map<IPredefinedArtifact<?>, Object> fPredefinedItemMap = new HashMap<IPredefinedArtifact<?>, Object>();
	private final ISampleContext fGlobalContext;
	private final AbstractSampleContribution fContribution;
	
	public MoneySampleContext(AbstractSampleContribution contribution, ISampleContext globalContext) throws TeamRepositoryException {
		fContribution= contribution;
		fGlobalContext= globalContext;
	
		// Runs after both fields are assigned because getArtifact and resolve, used while
		// preloading, need the global context and the contribution.
		preloadPredefinedArtifacts();
	}

	private void preloadPredefinedArtifacts() throws TeamRepositoryException {
		// Timelines must be loaded before iterations, since preloadIterations reads the main
		// timeline back from the map; the four literal enums have no such dependency.
		preloadTimelines();
		preloadIterations();
		preloadSeverity();
		preloadPriority();
		preloadBusinessValue();
		preloadRisk();
	}

	private void preloadTimelines() throws TeamRepositoryException {
		// getArtifact serves this from the map only if the identifier is a predefined artifact,
		// otherwise from the global context.
		IProjectArea project= (IProjectArea)getArtifact(Project.RTC_JKE_BANKING);
		IDevelopmentLineHandle[] timelines= project.getDevelopmentLines();
		IDevelopmentLineHandle projectDevelopmentLine= project.getProjectDevelopmentLine();
		
		registerArtifact(Timeline.JKE_BANKING_MAIN_DEVELOPMENT, resolve(projectDevelopmentLine, IDevelopmentLine.class));
		// The maintenance timeline is registered only when the project has exactly two lines,
		// taking the one whose item id differs from the project development line; with lines
		// [main, other] it registers other, while with one or three lines it stays unregistered
		// and reads as null.
		if (timelines.length == 2) {
			for (IDevelopmentLineHandle timeline : timelines) {
				if (! timeline.sameItemId(projectDevelopmentLine)) {
					registerArtifact(Timeline.JKE_BANKING_MAINTENANCE, resolve(timeline, IDevelopmentLine.class));
				}
			}
		}
	}
	
	private void preloadIterations() throws TeamRepositoryException {
		IDevelopmentLine developmentTimeline = getArtifact(Timeline.JKE_BANKING_MAIN_DEVELOPMENT);
		IIterationHandle[] iterations = developmentTimeline.getIterations();
		// Only top-level iterations are listed here; registerIteration descends into their
		// children.
		for (IIterationHandle iterationHandle : iterations) {
			registerIteration(iterationHandle);
		}
	}

	private void registerIteration(IIterationHandle iterationHandle) throws TeamRepositoryException {
		IIteration iteration= resolve(iterationHandle, IIteration.class);
		// The first constant whose id matches wins; an iteration matching no constant is not
		// registered, but its children are still visited.
		for(Iteration iter : Iteration.values()) {
			if (iter.isInstance(iteration)) {
				registerArtifact(iter, iteration);
				break;
			}
		}
		// Depth-first recursion, costing one repository fetch per iteration at every nesting
		// level.
		IIterationHandle[] children = iteration.getChildren();
		for (IIterationHandle childHandle : children) {
			registerIteration(childHandle);
		}
	}

	private void preloadBusinessValue() {
		// Literal enums register their Identifier value rather than a repository item, so no fetch
		// is needed.
		BusinessValue[] values= BusinessValue.values();
		for (BusinessValue bv : values) {
			registerArtifact(bv, bv.getIdentifier());
		}
	}	
	
	private void preloadRisk() {
		Risk[] risks= Risk.values();
		for (Risk risk : risks) {
			registerArtifact(risk, risk.getIdentifier());
		}
	}
	
	private void preloadSeverity() {
		Severity[] severities= Severity.values();
		for (Severity sev : severities) {
			registerArtifact(sev, sev.getIdentifier());
		}
	}	
	
	private void preloadPriority() {
		Priority[] priorities= Priority.values();
		for (Priority prio : priorities) {
			registerArtifact(prio, prio.getIdentifier());
		}
	}


	@Override
	public <T> T getArtifact(IArtifactIdentifier<T> artifact) throws TeamRepositoryException {
		// The cast is unchecked: the caller's T must match what was registered for the constant,
		// or a ClassCastException appears where the caller uses the result.
		if (artifact instanceof IPredefinedArtifact<?>) {
			return (T)fPredefinedItemMap.get(artifact);
		}
		return (T)fGlobalContext.resolveArtifact(artifact);
	}

	@Override
	public OSLCReference getReference(IArtifactIdentifier artifact) {
		return fGlobalContext.getArtifact(artifact);
	}

	@Override
	public <T> void registerArtifact(IPredefinedArtifact<T> artifact, T item) {
		fPredefinedItemMap.put(artifact, item);
	}
	
	@Override
	public <T> T getService(Class<T> clazz) {
		// Services come from the owning contribution, the same source resolve uses for the item
		// service.
		return (T)fContribution.getService(clazz);
	}

	@Override
	public void registerArtifact(IArtifactIdentifier id, OSLCReference reference) {
		// Unlike the generic overload, this stores the reference in the global context rather than
		// the local map.
		fGlobalContext.putArtifact(id, reference);
	}

	@Override
	public <T extends IItem> T resolve(IItemHandle handle, Class<T> clazz) throws TeamRepositoryException {
		final IRepositoryItemService service= (IRepositoryItemService)fContribution.getService(IRepositoryItemService.class);
		// Always fetches the complete item state; clazz only fixes the static return type.
		return (T)service.fetchItem(handle, IRepositoryItemService.COMPLETE);
	}

	@Override
	public IContributorHandle getAuthenticatedContributor() {
		return fContribution.getAuthenticatedContributor();
	}
}
