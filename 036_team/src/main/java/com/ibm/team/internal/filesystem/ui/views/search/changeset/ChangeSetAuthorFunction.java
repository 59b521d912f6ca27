/*
 * Maps each change set in a viewer's element set to a locator for its author, and keeps that value
 * current as authors change. When an element joins the domain, one shared listener is registered
 * on its change set with the repository's item manager, and removing the element unregisters it,
 * so registrations follow membership. The listener compares the author before and after each
 * change event and passes the change set to markDirty only when the author differs.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.views.history.ContributorFunction;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Iterator;
import java.util.List;

public final class ChangeSetAuthorFunction extends ContributorFunction<ChangeSetWrapper> {
    
    /**
     * A single listener instance is shared by every change set in the domain, so elementRemoved
     * can unregister it with the same reference that elementAdded registered.
     */
    private ISharedItemChangeListener listener = new ISharedItemChangeListener() {

        public void itemsChanged(List events) {
            for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
                IChangeSet beforeState = (IChangeSet) event.getBeforeState();
                IChangeSet afterState = (IChangeSet) event.getAfterState();

                // An event missing either state has nothing to compare, so it is skipped rather
                // than dereferenced.
                if (beforeState == null || afterState == null) {
                    continue;
                }
                
                ItemId<IContributor> beforeOwner = ChangeSetUtil.getAuthor(beforeState);
                ItemId<IContributor> afterOwner = ChangeSetUtil.getAuthor(afterState);
                
                // Only a change of author flags the element; any other change to the change set
                // leaves this column's value alone.
                if (!beforeOwner.equals(afterOwner)) {
                    // The wrapper is rebuilt from the event's repository and shared item rather
                    // than looked up in the domain.
                    ChangeSetWrapper csw = new ChangeSetWrapper(event.getItemManager().teamRepository(), (IChangeSet) event.getSharedItem());
                    markDirty(csw);
                }
            }
        }
        
    };
    
    /**
     * Creates a new Function.
     * @param domain The domain.
     * @param runner The operation runner.
     */
    public ChangeSetAuthorFunction(ISetWithListeners<? extends ChangeSetWrapper> domain, IOperationRunner runner) {
        super(domain, runner);
    }
    
    @Override
    protected void elementAdded(ChangeSetWrapper wrapper) {
        // The listener is registered for this one change set item, so it only hears about domain
        // members.
        IItemManager mgr = wrapper.getRepository().itemManager();
        mgr.addItemChangeListener(wrapper.getChangeSet(), listener);
        super.elementAdded(wrapper);
    }
    
    @Override
    protected void elementRemoved(ChangeSetWrapper wrapper) {
        // Mirrors elementAdded so the listener does not outlive the element's membership.
        IItemManager mgr = wrapper.getRepository().itemManager();
        mgr.removeItemChangeListener(wrapper.getChangeSet(), listener);
        super.elementRemoved(wrapper);
    }

    @Override
    protected ItemLocator getContributor(ChangeSetWrapper wrapper) {
        // Uses the same ChangeSetUtil.getAuthor as the listener, so the displayed author and the
        // dirty check agree.
        return new ItemLocator(wrapper.getRepository(), ChangeSetUtil.getAuthor(wrapper.getChangeSet()));
    }
    
}
