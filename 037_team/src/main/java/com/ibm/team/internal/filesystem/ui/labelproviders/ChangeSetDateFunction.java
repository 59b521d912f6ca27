/*
 * Maps change set wrappers to their last change date and keeps the mapping current. Each wrapper
 * entering the domain gets a shared-item listener on its change set, removed again when it leaves;
 * when a listened change set's author differs between its before and after states, a fresh wrapper
 * is built and its date is recomputed and reported on the display thread.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.internal.SharedItemChangeEvent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetTransformer;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public final class ChangeSetDateFunction extends SetTransformer<ChangeSetWrapper, Date> {

    private ISharedItemChangeListener listener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            // Events with a missing before or after state are skipped, so only updates of a change
            // set known in both states can trigger a report.
            final List<ChangeSetWrapper> changeSets = new ArrayList<ChangeSetWrapper>();
            for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                SharedItemChangeEvent event = (SharedItemChangeEvent)iterator.next();
                IChangeSet beforeState = (IChangeSet)event.getBeforeState();
                IChangeSet afterState = (IChangeSet)event.getAfterState();
                if (beforeState != null && afterState != null) {
                    ItemId<IContributor> beforeOwner = ChangeSetUtil.getAuthor(beforeState);
                    ItemId<IContributor> afterOwner = ChangeSetUtil.getAuthor(afterState);
                    // Only an author change triggers a recomputation; other edits to the change
                    // set are not reported here.
                    if (!beforeOwner.equals(afterOwner)) {
                        ChangeSetWrapper csw = new ChangeSetWrapper(event.getItemManager().teamRepository(), (IChangeSet)event.getSharedItem());
                        changeSets.add(csw);
                    }
                }
            }
            // The report runs through the display captured at construction, with an empty map when
            // no event qualified.
            SWTUtil.greedyExec(display, new Runnable() {
                public void run() {
                    Map<ChangeSetWrapper, Date> newValues = new HashMap<ChangeSetWrapper, Date>();
                    for (Iterator iterator = changeSets.iterator(); iterator.hasNext();) {
                        ChangeSetWrapper changeSet = (ChangeSetWrapper)iterator.next();
                        newValues.put(changeSet, changeSet.getChangeSet().getLastChangeDate());
                    }
                    reportResults(newValues );
                }
            });
        }
    };

    /**
     * Captured from the constructing thread; Display.getCurrent returns null off a UI thread.
     */
    private Display display = Display.getCurrent();
    
    /**
     * Create a new transformer from change sets to their last change date
     * 
     * @param domain the domain to apply the transformation to
     */
    public ChangeSetDateFunction(ISetWithListeners domain, boolean lazy) {
        super(domain, lazy);
    }

    protected Date doComputeResult(ChangeSetWrapper element) {
        return element.getChangeSet().getLastChangeDate();
    }

	/**
	 * Pairs with elementRemoved so each change set is listened to only while its wrapper is in the
	 * domain.
	 */
	protected void elementAdded(ChangeSetWrapper element) {
        ItemListenerUtil.addListener(element.getChangeSet(), listener);
        super.elementAdded(element);
	}

    protected void elementRemoved(ChangeSetWrapper element) {
        ItemListenerUtil.removeListener(element.getChangeSet(), listener);
        super.elementRemoved(element);
    }

}
