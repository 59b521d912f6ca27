/*
 * Adapts a change set for display, holding the repository it came from plus two flags: one marks
 * it as a source change set, the other hides its component. The repository, the change set and
 * both flags feed equals and hashCode on top of the parent's checks. The display methods combine
 * the change set's author with UI preferences to decide which decorations to hide, and static
 * helpers convert between lists of change sets and lists of plain wrappers in both directions.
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
    private boolean hideComponent;
    private boolean isSourceChangeSet;

    /**
     * The two-argument form always marks the wrapper as not a source change set.
     */
    public ChangeSetWrapper(ITeamRepository repo, IChangeSet itemToWrap) {
    	this(repo, itemToWrap, false);
    }
    
    public ChangeSetWrapper(ITeamRepository repo, IChangeSet itemToWrap, boolean isSourceChangeSet) {
        super(itemToWrap);
        repository = repo;
        toWrap = itemToWrap;
        this.isSourceChangeSet = isSourceChangeSet;
    }

    /**
     * Gets the item that this object wraps.
     *
     * @return non-null shared item that is wrapped by this object.
     */
    public IChangeSet getChangeSet() {
        // Returns the same object held in toWrap, since the constructor hands it to the parent as
        // the wrapped item.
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
        // hideComponent can change through setHideComponent yet takes part in hashing and
        // equality, so set it before the wrapper is placed in a hashed collection.
        result = prime * result + (hideComponent ? 1231 : 1237);
        result = prime * result + (isSourceChangeSet ? 1231 : 1237);
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The parent already requires the same class, an equal repository URI, matching
        // folder-action flags and the very same item reference; the checks below add the
        // repository object, change set equality and both flags.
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
        if (isSourceChangeSet != other.isSourceChangeSet) {
        	return false;
        }
        return true;
    }
    
    /**
     * Unwraps in the collection's iteration order; an empty collection gives an empty list.
     */
    public static List<IChangeSet> getChangeSets(Collection<? extends ChangeSetWrapper> changeSetWrappers) {
		List<IChangeSet> result = NewCollection.arrayList();
		for (ChangeSetWrapper next : changeSetWrappers) {
			result.add(next.getChangeSet());
		}
		return result;
	}
    
    /**
     * Every wrapper built here has isSourceChangeSet false and carries no namespace;
     * ChangeSetInContextWrapper.getWrappersWithContext builds wrappers with one.
     */
    public static List<ChangeSetWrapper> getWrappers(ITeamRepository repo, Collection<? extends IChangeSet> changeSets) {
		List<ChangeSetWrapper> result = NewCollection.arrayList();
		for (IChangeSet next : changeSets) {
			result.add(new ChangeSetWrapper(repo, next));
		}
		return result;
	}
    
    // -------------------------------------------------------------------------------------------
    // IAdaptable methods
    // -------------------------------------------------------------------------------------------

    @Override
    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // Both handle types are answered with a handle rebuilt from the change set's item id and
        // this wrapper's repository rather than with the change set itself; other types fall
        // through to the platform adapter lookup.
        if (adapter == IChangeSetHandle.class || adapter == IItemHandle.class) {
            return ItemId.forItem(getChangeSet()).toHandle(getRepository());
        }
        return super.getAdapter(adapter);
    }

    // -------------------------------------------------------------------------------------------
    // public methods
    // -------------------------------------------------------------------------------------------

    /**
     * used to control whether or not the component is shown
     * @param value
     */
    public void setHideComponent(boolean value){
        hideComponent = value;
    }

    public boolean shouldHideComponent(){
        return hideComponent;
    }

    public boolean shouldHideAuthor() {
    	// The author is shown only when someone other than the logged-in contributor made the
    	// change set and the modified-by preference is on; for the user's own change set it is
    	// hidden whatever the preference says.
    	boolean sameAuthor = getChangeSet().getAuthor().sameItemId(getRepository().loggedInContributor());
        if (!sameAuthor && UiPlugin.getBooleanPreference("ACTIVITY_MODIFIED_BY_DECORATION")) {
            return false;
        }
        return true;
    }

    public boolean shouldHideWorkItemDescription() {
        // Each hide flag is the inverse of its preference: with the link decoration preference on,
        // this returns false and the description is shown.
        return !UiPlugin.getBooleanPreference("ACTIVITY_LINK_DECORATION");
    }

    public boolean shouldHideComment() {
        // The comment is never hidden, whatever the preferences.
        return false;
    }

    public boolean shouldHideDate() {
        return !UiPlugin.getBooleanPreference("ACTIVITY_MODIFIED_DECORATION");
    }

	public boolean isSourceChangeSet() {
		return isSourceChangeSet;
	}
}
