/*
 * Holds one component's comparison result: the baselines found, a common-ancestor baseline, a
 * fragment of additional change sets, and a full list of change sets. computeNetChange chooses
 * between the two change-set sources depending on whether any baselines were recorded. The
 * emptyReport and createFrom factories both build fragments with no baselines and a null-item
 * ancestor, so their net change is simply the era fragment they carry. equals and hashCode use
 * baselines, the additional fragment and the ancestor.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComponentSyncReportFragment {
	private List<ItemId<IBaseline>> baselines;
	private EraSyncReportFragment changeSets;
	private ItemId<IBaseline> commonAncestor;
	private List<ItemId<IChangeSet>> allChangeSets;
	
	public ComponentSyncReportFragment(List<ItemId<IBaseline>> baselines, ItemId<IBaseline> ancestor,
			EraSyncReportFragment additionalChangeSets, List<ItemId<IChangeSet>> allChangeSets) {
		this.baselines = baselines;
		this.changeSets = additionalChangeSets;
		this.commonAncestor = ancestor;
		this.allChangeSets = allChangeSets;
	}
	
	/**
	 * Shared instance returned by emptyReport(). It has no baselines, a null-item ancestor and an
	 * empty era fragment, so its isEmpty() depends only on that era fragment's isEmpty().
	 */
	private static ComponentSyncReportFragment emptyReport = new ComponentSyncReportFragment(Collections.EMPTY_LIST, ItemId.getNullItem(IBaseline.ITEM_TYPE),
			EraSyncReportFragment.emptyReport(), Collections.EMPTY_LIST);
	public static ComponentSyncReportFragment emptyReport() {
		return emptyReport;
	}
	
	/**
	 * Wraps an era fragment alone. The same fragment supplies the additional change sets, and its
	 * getChangeSets() supplies the full list.
	 */
	public static ComponentSyncReportFragment createFrom(EraSyncReportFragment eraSyncReport) {
		return new ComponentSyncReportFragment(Collections.EMPTY_LIST, ItemId.getNullItem(IBaseline.ITEM_TYPE),
				eraSyncReport, eraSyncReport.getChangeSets());
	}
	
	
	/**
	 * With no baselines, the stored additional fragment is returned as is. Otherwise a new
	 * fragment is built from the full change-set list. For example, a fragment from createFrom
	 * always takes the first path.
	 */
	public EraSyncReportFragment computeNetChange(ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		if (baselines.isEmpty()) {
			return changeSets;
		}
		
		return new EraSyncReportFragment(allChangeSets);
	}
	
	
	public ItemId<IBaseline> commonAncestor() {
		return commonAncestor;
	}
	
	public List<ItemId<IBaseline>> getBaselines() {
		return baselines;
	}
	
	public EraSyncReportFragment getChangeSets() {
		return changeSets;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-multiplier scheme over the same three fields that equals() compares,
		// which keeps hash and equality consistent; a null field counts as 0.
		result = prime * result + ((baselines == null) ? 0 : baselines.hashCode());
		result = prime * result + ((changeSets == null) ? 0 : changeSets.hashCode());
		result = prime * result + ((commonAncestor == null) ? 0 : commonAncestor.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ComponentSyncReportFragment other = (ComponentSyncReportFragment) obj;
		if (baselines == null) {
			if (other.baselines != null)
				return false;
		} else if (!baselines.equals(other.baselines))
			return false;
		if (changeSets == null) {
			if (other.changeSets != null)
				return false;
		} else if (!changeSets.equals(other.changeSets))
			return false;
		if (commonAncestor == null) {
			if (other.commonAncestor != null)
				return false;
		} else if (!commonAncestor.equals(other.commonAncestor))
			return false;
		return true;
	}

	/**
	 * Empty requires both no baselines and an empty additional fragment. The ancestor and the full
	 * change-set list are not consulted.
	 */
	public boolean isEmpty() {
		if (baselines.isEmpty() && changeSets.isEmpty()) {
			return true;
		}
		return false;
	}
}
