/*
 * Base for one kind of plan check. It indexes the problem descriptions its descriptor declares by
 * id, holds an enabled flag and a list of state listeners, and leaves the three run variants to
 * subclasses. The engine calls runFullCheck, runDeltaCheck or runElementCheck with a report it
 * prepared for that run, and each check writes its findings into that report. initialize and
 * dispose are optional hooks that do nothing by default.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.common.plantype.IPlanCheckDescription;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;

public abstract class PlanCheck {

	public enum State {
		Running,
		Done
	}
	
	private ListenerList fPlanCheckListeners;
	/**
	 * Problem descriptions keyed by id. If two definitions share an id, the later one in the
	 * descriptor's array replaces the earlier.
	 */
	private final Map<String, IProblemDescription> fProblemDefinitios;
	private final IPlanCheckDescription fCheckDescriptor;
	private boolean fEnabled;

	public PlanCheck(IPlanCheckDescription checkDescriptor) {
		fPlanCheckListeners = new ListenerList();
		fEnabled = true;
		fCheckDescriptor = checkDescriptor;

		// The descriptor must be non-null here. Its problem definitions are read only once, at
		// construction.
		IProblemDescription[] problemDefinitions = fCheckDescriptor.getProblemDefinitions();
		fProblemDefinitios = new HashMap<String, IProblemDescription>();
		for (IProblemDescription problemDefinition : problemDefinitions) {
			fProblemDefinitios.put(problemDefinition.getId(), problemDefinition);
		}
	}

	public void addListener(IPlanCheckListener listener) {
		fPlanCheckListeners.add(listener);
	}

	public void removeListener(IPlanCheckListener listener) {
		fPlanCheckListeners.remove(listener);
	}

	public IPlanCheckDescription getCheckDescription() {
		return fCheckDescriptor;
	}

	/**
	 * Returns the map's live key set, not a copy, so removing an id through it also removes that
	 * definition.
	 */
	public Collection<String> getProblemIds() {
		return fProblemDefinitios.keySet();
	}

	public IProblemDescription getProblemDefinition(String problemId) {
		return fProblemDefinitios.get(problemId);
	}

	public void initialize(ResolvedPlan plan, IProgressMonitor monitor) {
		// default doesn't do anything.
	}

	public void setEnabled(boolean enabled) {
		fEnabled = enabled;
	}
	
	public boolean isEnabled() {
		return fEnabled;
	}

	public void dispose() {
		// default doesn't do anything.
	}

	/**
	 * Subclasses add their findings to the given report, which the engine prepared for this run
	 * and hands to the acceptor afterwards.
	 */
	public abstract void runFullCheck(PlanCheckReport checkRunReport, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract void runDeltaCheck(PlanCheckReport checkRunReport, IPlanElementDelta delta, IProgressMonitor monitor) throws TeamRepositoryException;

	public abstract void runElementCheck(PlanCheckReport checkRunReport, Collection<? extends PlanElement> elements, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * ListenerList.getListeners returns a snapshot array, so listeners added or removed during
	 * notification do not disturb this loop.
	 */
	protected void fireStateChange(PlanCheck check, State state) {
		for (Object listener : fPlanCheckListeners.getListeners()) {
			((IPlanCheckListener)listener).stateChange(check, state);
		}
	}
}
