/*
 * Wraps one change set together with the repository it came from and a per-wrapper flag that asks
 * views to hide the component. Equality and hashing combine the superclass result with the
 * repository, the change set and that flag. Static helpers convert between lists of change sets
 * and lists of wrappers, and the shouldHide methods answer display questions by reading UI
 * preferences.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.List;

public class ChangeSetWrapper extends AbstractWrapper {
	private ITeamRepository repository;
	private IChangeSet toWrap;
	/**
	 * Part of equals and hashCode, so changing it while the wrapper sits in a hash-based
	 * collection leaves it filed under its old hash.
	 */
	private boolean hideComponent;

	public ChangeSetWrapper(ITeamRepository repo, IChangeSet itemToWrap) {
		super(itemToWrap);
		
		repository = repo;
		toWrap = itemToWrap;
	}
	
	public IChangeSet getChangeSet() {
		return (IChangeSet) getItem();
	}
	
	@Override
	public ITeamRepository getRepository() {
		return repository;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((repository == null) ? 0 : repository.hashCode());
		result = prime * result + ((toWrap == null) ? 0 : toWrap.hashCode());
		result = prime * result + (hideComponent ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChangeSetWrapper other = (ChangeSetWrapper) obj;
		if (hideComponent != other.hideComponent)
			return false;
		if (repository == null) {
			if (other.repository != null)
				return false;
		} else if (!repository.equals(other.repository))
			return false;
		if (toWrap == null) {
			if (other.toWrap != null)
				return false;
		} else if (!toWrap.equals(other.toWrap))
			return false;
		return true;
	}

	// Utility methods
	static public List<IChangeSet> getChangeSets(Collection<? extends ChangeSetWrapper> changeSetWrappers) {
		// Keeps the input's iteration order with one entry per wrapper; an empty collection yields
		// an empty list.
		List<IChangeSet> result = NewCollection.arrayList();
		
		for (ChangeSetWrapper next : changeSetWrappers) {
			result.add(next.getChangeSet());
		}
		
		return result;
	}

	static public List<ChangeSetWrapper> getWrappers(ITeamRepository repo, Collection<? extends IChangeSet> changeSets) {
		// Every wrapper shares the same repository; a change set that appears twice in the input
		// yields two separate wrappers.
		List<ChangeSetWrapper> result = NewCollection.arrayList();
		
		for (IChangeSet next : changeSets) {
			result.add(new ChangeSetWrapper(repo, next));
		}
		
		return result;
	}
	
	@Override
    public Object getAdapter(Class adapter) {
		// Handle requests get a new handle built from the change set's item id and this wrapper's
		// repository; every other adapter type goes to the superclass.
		if (adapter == IChangeSetHandle.class || adapter == IItemHandle.class) {
			return ItemId.forItem(getChangeSet()).toHandle(getRepository());
		}
		return super.getAdapter(adapter);
	}

	public void setHideComponent(boolean value) {
		hideComponent = value;
	}
	
	public boolean shouldHideComponent() {
		return hideComponent;
	}
	
	public boolean shouldHideAuthor() {
		// Show the author only if it is not the current user and the decoration is enabled
		boolean sameAuthor = getChangeSet().getAuthor().sameItemId(getRepository().loggedInContributor());
		// The author is shown (false) only when both conditions hold; for example, the current
		// user's own change set returns true whatever the preference says.
		if (!sameAuthor && UiPlugin.getBooleanPreference("ACTIVITY_MODIFIED_BY_DECORATION")) {
			return false;
		}
		return true;
	}


	public boolean shouldHideWorkItemDescription() {
		return !UiPlugin.getBooleanPreference("ACTIVITY_LINK_DECORATION");
	}

	public boolean shouldHideDate() {
		return !UiPlugin.getBooleanPreference("ACTIVITY_MODIFIED_DECORATION");
	}

	public boolean shouldHideComment() {
		// Always show the comment.
		return false;
	}
}
