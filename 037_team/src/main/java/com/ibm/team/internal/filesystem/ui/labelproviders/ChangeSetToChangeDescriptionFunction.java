/*
 * Looks up the description record for each change-set wrapper in the background and keeps those
 * results current. Each added wrapper is indexed in wrapperMap by its change set's item id and
 * gets a shared-item listener. The first wrapper added also registers this object for link save
 * and delete events with its repository's link manager. Both kinds of notification resolve to a
 * wrapper through wrapperMap and call markDirty, so the value for that wrapper is computed again.
 * doFetch groups wrappers by repository, logs in, and fetches all of that repository's
 * descriptions in one call.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

/**
 * Function which computes the existing description records for a set of change sets.  If 
 * no record is found, nothing is returned.  This function handles asynchronous updates
 * for the change description records.  This is done by managing the links between the change
 * set and the corresponding work items and handling updates for those links.
 * 
 */
public class ChangeSetToChangeDescriptionFunction extends SlowFunction<ChangeSetWrapper, DescriptionRecord> implements IListener, IDisposable {
	
	/**
	 * Reacts to changes of shared items. Items that are not change sets, and change sets whose id
	 * has no entry in wrapperMap, are ignored.
	 */
	private ISharedItemChangeListener changeSetListener = new ISharedItemChangeListener() {
		public void itemsChanged(List events) {
			for (Iterator i = events.iterator(); i.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
				IItem item = event.getSharedItem();
				if (item instanceof IChangeSet) {
					IChangeSet changeSet = (IChangeSet) item;
					ChangeSetWrapper wrapper = wrapperMap.get(ItemId.forItem(changeSet));
					if (wrapper != null) markDirty(wrapper);
				}
			}
		}
	};
	
	/**
	 * One entry per change-set id. If two wrappers carry the same change set, the later put
	 * replaces the earlier one, and removing either wrapper drops the entry.
	 */
	private Map<ItemId<IChangeSet>, ChangeSetWrapper> wrapperMap = NewCollection.hashMap();
	/**
	 * Guards the one-time link listener registration in elementAdded and its undoing in dispose.
	 */
	private boolean linkListenerRegistered;
	/**
	 * Repository of the first element added. Link listeners live on its link manager, and
	 * handleEvents resolves change sets through its item manager.
	 */
	private ITeamRepository repo;

	public ChangeSetToChangeDescriptionFunction(ISetWithListeners domain, IOperationRunner runner, boolean isLazy) {
		// Display.getCurrent() returns the calling thread's display, or null off the UI thread, so
		// construction is expected to happen on the UI thread.
		super(domain, runner, Display.getCurrent(), isLazy);
	}
	
	protected void elementAdded(ChangeSetWrapper element) {
		// The wrapper is indexed before its listener is attached, so a change event that arrives
		// at once can already find it.
		wrapperMap.put(ItemId.forItem(element.getChangeSet()), element);
		ItemListenerUtil.addListener(element.getChangeSet(), changeSetListener);
		// Registration runs only once for the lifetime of this object, however many elements are
		// added later.
		if (!linkListenerRegistered) {
			repo = element.getRepository();
			ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
			linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", this);
			linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent", this);
			linkListenerRegistered = true;
		}
		super.elementAdded(element);
	}

	protected void elementRemoved(ChangeSetWrapper element) {
		// Removes the index entry and the item listener. The link listeners stay until dispose.
		wrapperMap.remove(ItemId.forItem(element.getChangeSet()));
		ItemListenerUtil.removeListener(element.getChangeSet(), changeSetListener);
		super.elementRemoved(element);
	}

	protected Map<ChangeSetWrapper, DescriptionRecord> doFetch(Collection<ChangeSetWrapper> toFetch, IProgressMonitor reporter) throws OperationFailedException {
		try {
			Map<ChangeSetWrapper, DescriptionRecord> result = NewCollection.hashMap();
			Map<ITeamRepository, List<ChangeSetWrapper>> groupedByRepository = AbstractWrapper.groupByRepository(toFetch);
			// Two progress units per repository, one for login and one for the fetch. For example,
			// three repositories give six units.
			SubMonitor progress = SubMonitor.convert(reporter, groupedByRepository.size() * 2);
			for (Iterator i = groupedByRepository.keySet().iterator(); i.hasNext();) {
				ITeamRepository repo = (ITeamRepository) i.next();
				List<ChangeSetWrapper> changeSets = groupedByRepository.get(repo);
				repo.login(progress.newChild(1));
				Map<ItemId<IChangeSet>, DescriptionRecord> descriptions = EraCache.fetchDescriptions(repo, ChangeSetWrapper.getChangeSets(changeSets), IRepositoryResolver.EXISTING_SHARED, progress.newChild(1));
				for (Iterator j = changeSets.iterator(); j.hasNext();) {
					ChangeSetWrapper next = (ChangeSetWrapper) j.next();
					// A change set with no record maps to null, which matches getDefaultValue.
					result.put(next, descriptions.get(ItemId.forItem(next.getChangeSet())));
				}
			}
			return result;
		} catch (TeamRepositoryException e) {
			// Any repository failure during login or fetch aborts the whole batch as an
			// OperationFailedException.
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * Null stands for "no description record" both before a fetch finishes and when none exists.
	 */
	protected DescriptionRecord getDefaultValue() {
		return null;
	}

	protected String getOperationName() {
		return Messages.ChangeSetToChangeDescriptionFunction_0;
	}
	

	/**
	 * Only link events are handled. The link's source reference is resolved, and when it is a
	 * change set, the wrapper that shows it is marked dirty.
	 */
	public void handleEvents(List events) {
		for (Iterator iEvents = events.iterator(); iEvents.hasNext();) {
			IEvent event = (IEvent)iEvents.next();
			if (event instanceof ILinkEvent) {
				ILink link = ((ILinkEvent)event).getLink();
				IReference sourceRef = link.getSourceRef();
				Object sourceRefObject = sourceRef.resolve();
				if (sourceRefObject instanceof IChangeSetHandle) {
					IChangeSetHandle changeSetHandle = (IChangeSetHandle)sourceRefObject;
					// Only change sets already in the item manager's cache are found. A null
					// result means no wrapper is refreshed for this event.
					IChangeSet cs = (IChangeSet) repo.itemManager().getSharedItemIfKnown(changeSetHandle);
					if (cs != null) {
						ChangeSetWrapper changeSetWrapper = wrapperMap.get(ItemId.forItem(cs));
						if (changeSetWrapper != null) markDirty(changeSetWrapper);
					}
				}
			}
		}
	}

	/**
	 * Only the link listeners are removed here. Item listeners are detached per element in
	 * elementRemoved.
	 */
	public void dispose() {
		if (linkListenerRegistered) {
			ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
			linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", this);
			linkManager.removeGenericListener("com.ibm.team.links.LinkDeletedEvent", this);
			linkListenerRegistered = false;
		}
	}
}
