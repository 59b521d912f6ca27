/*
 * Computes, for each element of a tracked set, a PlannedForWrapper that holds the planned-for
 * names from its change set's link summary, and keeps those values current. elementAdded binds the
 * function to one repository and registers a link listener there. doFetch logs in if needed, turns
 * the view objects into change sets through the subclass, fetches their descriptions in one call
 * and maps each result back to a view object. When a link is saved or deleted, the listener marks
 * dirty the view object of the link's source change set. In the shown subclasses, the reverse
 * lookup only finds change sets that an earlier fetch registered.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.namespace.impl.DescriptionRecord;
import com.ibm.team.filesystem.client.internal.namespace.impl.EraCache;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.PlannedForWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

public abstract class AbstractPlannedForFunction<T> extends SlowFunction<T, PlannedForWrapper> implements IDisposable  {

	/**
	 * Listener registered on the repository's link manager for link save and delete events; null
	 * before the first elementAdded and after disposal.
	 */
	protected IListener linkListener;
	/**
	 * The single repository this function currently serves; while it is null, doFetch returns an
	 * empty map.
	 */
	protected ITeamRepository repo;
	
	/**
	 * Gives the repository of an element so elementAdded can keep or switch the binding; a null
	 * result leaves the binding unchanged.
	 */
	protected abstract ITeamRepository getRepository(T previousElement);
	
	/**
	 * Returns the change sets to fetch for the given view objects; the shown subclasses also
	 * record each change set id here, and getViewObjectForChangeSet reads those records later.
	 */
	protected abstract Collection<ChangeSetWrapper> getChangeSetsForViewObjects(Collection<T> toFetch);

	/**
	 * Reverse of getChangeSetsForViewObjects; a null result makes both doFetch and the link
	 * listener skip that change set.
	 */
	protected abstract T getViewObjectForChangeSet(IChangeSetHandle changeSetHandle);
	
	/**
	 * Initialize.
	 * @param domain Set to track.
	 * @param runner Operation runner.
	 * @param display Display.
	 * @param isLazy Fetch the data lazily?
	 */
	public AbstractPlannedForFunction(ISetWithListeners<T> domain, IOperationRunner runner, Display display, boolean isLazy) {
		super(domain, runner, display, isLazy);
	}

	protected Map<T, PlannedForWrapper> doFetch(Collection<T> toFetch, IProgressMonitor monitor) throws OperationFailedException {
		// Progress is split into 10 units for login and 90 for fetching descriptions.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<T, PlannedForWrapper> result = new HashMap<T, PlannedForWrapper>();
		// An empty request or an unbound repository yields an empty map without any server call.
		if (!toFetch.isEmpty() && repo != null) {
			try {
				if (!repo.loggedIn())
					repo.login(progress.newChild(10));
			} catch (TeamRepositoryException e) {
				// A failed login surfaces as an OperationFailedException whose status carries the
				// original exception.
				throw new OperationFailedException(StatusUtil.newStatus(this, e));
			}

			Collection<ChangeSetWrapper> changeSetWrappers = getChangeSetsForViewObjects(toFetch);			
			try {
				List<IChangeSet> changeSets = ChangeSetWrapper.getChangeSets(changeSetWrappers);
				// get the change set descriptions
				Map<ItemId<IChangeSet>, DescriptionRecord> changeSetToDescriptionMap =
						EraCache.fetchDescriptions(repo, changeSets, IRepositoryResolver.EXISTING_SHARED, progress.newChild(90));
				// loop through all descriptions from change sets to get a list of their planned for then add to the wrapper 
				for( Map.Entry<ItemId<IChangeSet>, DescriptionRecord> entry: changeSetToDescriptionMap.entrySet()) {
					// A description without a link summary adds no entry, so its view object gets
					// no value from this fetch.
					IChangeSetLinkSummary linkSummary = entry.getValue().getChangeSetLinkSummary();
					if (linkSummary != null) {
						List<String> plannedFor = linkSummary.getPlannedForNames();
						// resolve the item id
						IChangeSetHandle changeSetHandle = (IChangeSetHandle) entry.getKey().toHandle(repo);
						
						T viewObject = getViewObjectForChangeSet(changeSetHandle);
						// Change sets that map to no view object are dropped from the result.
						if (viewObject != null)
							 result.put(viewObject, new PlannedForWrapper(changeSetHandle, plannedFor));
					}
				}
				return result;
			} catch (TeamRepositoryException e) {
				throw new OperationFailedException(StatusUtil.newStatus(this, e));
			}
		}
		return result;
	}

	protected IListener createLinkListener() {
		return new IListener() {
			
			// Events other than ILinkEvent, and links whose source does not resolve to a change
			// set handle, are ignored.
			public void handleEvents(List events) {
				for (Object event : events) {
					if (event instanceof ILinkEvent) {
						ILink link = ((ILinkEvent)event).getLink();

						IReference sourceRef = link.getSourceRef();

						Object sourceRefObject = sourceRef.resolve();
						
						if (sourceRefObject instanceof IChangeSetHandle) {
							IChangeSetHandle changeSetHandle = (IChangeSetHandle) sourceRefObject;
							Object viewObject = getViewObjectForChangeSet(changeSetHandle);
							if (viewObject != null)
								markDirty((T)viewObject);
						}
					}
				}
			}
		};
	}
	
	protected String getOperationName() {
		return Messages.PlannedForFunction_operationName;
	}

	/**
	 * The default value is null, so consumers of this function must handle a null
	 * PlannedForWrapper.
	 */
	protected PlannedForWrapper getDefaultValue() {
		return null;
	}
	
	/**
	 * Example: with repository A bound, adding an element from repository B unregisters the
	 * listener from A and clears both fields, so the block below registers a new listener on B. An
	 * element whose repository is null or equal to repo keeps the current binding. If the first
	 * element has a null repository, a listener is created but not registered; a later element
	 * with a real repository then goes through the switch path and gets one registered.
	 */
	protected void elementAdded(T element) {
		ITeamRepository repoFromElement = getRepository(element);
		if (repoFromElement != null && !repoFromElement.equals(repo))
			disposeListenerAndRepo();
		if (linkListener == null) {
			linkListener = createLinkListener();
			
			repo = repoFromElement;
			if (repo != null) {
				ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
				linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", linkListener); //$NON-NLS-1$
				linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent", linkListener); //$NON-NLS-1$
			}
		}
		// The superclass is told about the element only after the repository binding is updated.
		super.elementAdded(element);
	}

	public void dispose() {
		disposeListenerAndRepo();
	}

	/**
	 * Removes the listener for both event types only when both fields are set, then clears both
	 * fields in every case so the next elementAdded creates and registers a fresh listener.
	 */
	private void disposeListenerAndRepo() {
		if (linkListener != null && repo != null) {
			ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
			linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", linkListener); //$NON-NLS-1$
			linkManager.removeGenericListener("com.ibm.team.links.LinkDeletedEvent", linkListener); //$NON-NLS-1$
		}
		linkListener = null;
		repo = null;
		
	}
}
