/*
 * Maps each change set wrapper in a tracked set to its last change date, and pushes new dates when
 * a change set's author changes. A shared item listener is attached to each change set as it joins
 * the set and detached as it leaves. Events are filtered on the thread that delivers them, and the
 * new dates are read and reported on the display captured at construction.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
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
	/**
	 * Only events with both a before and an after state whose author ids differ produce an update;
	 * events missing either state are skipped.
	 */
	private ISharedItemChangeListener listener = new ISharedItemChangeListener() {

		public void itemsChanged(List events) {
			final List<ChangeSetWrapper> changeSets = new ArrayList<ChangeSetWrapper>();
			for (Iterator iterator = events.iterator(); iterator.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
				IChangeSet beforeState = (IChangeSet) event.getBeforeState();
				IChangeSet afterState = (IChangeSet) event.getAfterState();
				if (beforeState != null && afterState != null) {
					ItemId<IContributor> beforeOwner = ChangeSetUtil.getAuthor(beforeState);
					ItemId<IContributor> afterOwner = ChangeSetUtil.getAuthor(afterState);
					if (!beforeOwner.equals(afterOwner)) {
						// A new wrapper is built from the event's repository and changed item,
						// rather than reusing the wrapper already in the set.
						ChangeSetWrapper csw = new ChangeSetWrapper(event.getItemManager().teamRepository(),(IChangeSet) event.getSharedItem());
						changeSets.add(csw);
					}
				}
			}
			
			// Dates are read inside the runnable on the display thread; an empty batch still
			// reports an empty map.
			SWTUtil.greedyExec(display,new Runnable(){

				public void run() {
					Map<ChangeSetWrapper, Date> newValues = new HashMap<ChangeSetWrapper, Date>();
					for (ChangeSetWrapper next : changeSets) {
						newValues.put(next, next.getChangeSet().getLastChangeDate());
					}
					reportResults(newValues);
				}
				
			});
		}		
	};
	/**
	 * Display of the thread that constructs this function; the listener posts its results to it.
	 */
	private Display display = Display.getCurrent();
	
	public ChangeSetDateFunction(ISetWithListeners domain, boolean lazy) {
		super(domain, lazy);
	}

	/**
	 * Read directly from the wrapped change set, with no server call.
	 */
	protected Date doComputeResult(ChangeSetWrapper element) {
		return element.getChangeSet().getLastChangeDate();
	}
	
	/**
	 * Each added element gets the listener and each removed element loses it, so registration
	 * follows set membership.
	 */
	protected void elementAdded(ChangeSetWrapper element) {
		ItemListenerUtil.addListener(element.getChangeSet(),listener);
		super.elementAdded(element);
	}

	protected void elementRemoved(ChangeSetWrapper element) {
		ItemListenerUtil.removeListener(element.getChangeSet(),listener);
		super.elementRemoved(element);
	}

}
