/*
 * Performs the replacement of one component in a workspace with a seed change history and baseline
 * inside a repository transaction. A new seed history is swapped into the component entry and the
 * old configuration and history are deleted. A seed history that is not new must have no active
 * change sets and no existing conflicts. Otherwise the old configuration is overwritten with the
 * seed one, its additions, deletions and updates are recorded, and the old history is reset to
 * follow the seed. Every successful path then reapplies the conflicts, clears current change sets,
 * updates the component state summary in result and appends a component delta report.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IComponentDeltaReport;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.process.RepositoryRunnable;
import com.ibm.team.scm.service.internal.IFinalizedStateSelections;
import com.ibm.team.scm.service.internal.LogMessageUtil;
import com.ibm.team.scm.service.internal.ScmServiceInternal;
import com.ibm.team.scm.service.internal.ScmTransactionContext;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

class ReplaceComponentRunnable implements RepositoryRunnable {
	private final ChangeHistory seedCH;
	private final ComponentEntry wce;
	private final BaselineHandle baseline;
	private final ScmTransactionContext rtc;
	private final ConfigurationHandle oldConfig;
	private final ChangeHistory oldCH;
	private final List existingConflicts;
	private final ConfigurationHandle seedConfiguration;
	private final boolean mayFormBasis;
	private final Workspace workspace;
	private final IComponentHandle component;
	private final UpdateReport result;
	private final ComponentStateSummary beforeState;
	private final boolean requireDetails;
	/**
	 * The two one-element arrays are only read through index 0, so their values are taken when run
	 * executes rather than when the runnable is built.
	 */
	private final boolean[] shouldUpdateCurrentPortState;
	private final boolean[] shouldUpdatePendingPortState;
	private final List additions;
	private final List deletions;
	private final List updates;

	ReplaceComponentRunnable(ChangeHistory seedCH, ComponentEntry wce, BaselineHandle baseline,
			ScmTransactionContext rtc, ConfigurationHandle oldConfig, ChangeHistory oldCH,
			List existingConflicts, ConfigurationHandle seedConfiguration, boolean mayFormBasis,
			Workspace workspace, IComponentHandle component, UpdateReport result,
			ComponentStateSummary beforeState, boolean requireDetails,
			boolean[] shouldUpdateCurrentPortState, boolean[] shouldUpdatePendingPortState,
			List additions, List deletions, List updates) {
		this.seedCH = seedCH;
		this.wce = wce;
		this.baseline = baseline;
		this.rtc = rtc;
		this.oldConfig = oldConfig;
		this.oldCH = oldCH;
		this.existingConflicts = existingConflicts;
		this.seedConfiguration = seedConfiguration;
		this.mayFormBasis = mayFormBasis;
		this.workspace = workspace;
		this.component = component;
		this.result = result;
		this.beforeState = beforeState;
		this.requireDetails = requireDetails;
		this.shouldUpdateCurrentPortState = shouldUpdateCurrentPortState;
		this.shouldUpdatePendingPortState = shouldUpdatePendingPortState;
		this.additions = additions;
		this.deletions = deletions;
		this.updates = updates;
	}

	public Object run(IProgressMonitor mon) throws TeamRepositoryException {
		// A seed history that is new becomes the entry's history directly, so the old
		// configuration and old history are no longer referenced and are deleted.
		if (seedCH.isNewItem()) {
			WorkspaceUtils.replaceComponentEntry(wce, seedCH, baseline, true, rtc);
			rtc.delete(oldConfig);
			rtc.delete(oldCH);
		}
		else if (seedCH.getActiveCount() != 0 || !existingConflicts.isEmpty()) {
			InternalRepositoryException ire = new InternalRepositoryException("Closed ChangeHistory with active ChangeSets!");
			rtc.getLog().error(LogMessageUtil.getIREMessage(), ire);
			throw ire;
		}
		else {
			// The old configuration item is kept and given the seed contents, and the state
			// selection changes are recorded against it through the lists passed to the
			// constructor.
			final ConfigurationHandle seedConfig = seedConfiguration;
			rtc.overwriteConfiguration(oldConfig, seedConfig, mayFormBasis);
			rtc.addConfigurationChanges(oldConfig, new IFinalizedStateSelections(){
				public Collection<StateSelection> getAdditions() {
					return additions;
				}

				public Collection<StateSelection> getDeletions() {
					return deletions;
				}

				public Collection<StateSelection> getModifications() {
					return updates;
				}
			});
			WorkspaceUtils.replaceComponentBasis(wce, baseline, true, rtc);
			// The old history is edited through a transaction working copy: its recent entries and
			// active count are emptied before it is chained to the seed.
			ChangeHistory chWC = (ChangeHistory) rtc.getWorkingCopy(oldCH);
			chWC.getRecentEntries().clear();
			chWC.setActiveCount(0);
			ChangeHistoryUtils.setPrevious(chWC, seedCH, rtc.getLog());
			// The cached predecessor list is rebuilt only after setPrevious, so it is computed
			// from the working copy that already points at seedCH.
			chWC.getCachedAllPrevious().clear();
			chWC.getCachedAllPrevious().addAll(ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(chWC, rtc));
		}
		// Conflicts are replaced, not merged, with existingConflicts; after the error check this
		// list can be non-empty only when the seed history was new.
		ComponentEntry wceWC = (ComponentEntry) rtc.getWorkingCopy(wce);
		wceWC.getConflicts().clear();
		wceWC.getConflicts().addAll(existingConflicts);
		WorkspaceUtils.unsetCurrentChangeSets(workspace, component, rtc);
		// Details are skipped when requireDetails is false, and the current and pending port state
		// flags come from index 0 of their arrays.
		ScmServiceInternal.updateComponentStateSummary(result, wceWC, beforeState, false, !requireDetails, true, shouldUpdateCurrentPortState[0],
				shouldUpdatePendingPortState[0], 0, rtc);
		// One delta report for the component is added per run, after the state summary has been
		// updated.
		result.getComponentDeltas().add(IComponentDeltaReport.FACTORY.create(3, component));
		return result;
	}
}
