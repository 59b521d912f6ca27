/*
 * Computes, for each view object, the list of names its change set is planned for, as a
 * PlannedForWrapper fetched off the UI thread through SlowFunction. Subclasses supply the
 * repository and the mapping between view objects and change sets. doFetch logs in, fetches the
 * change sets' description records through EraCache, and reads the planned-for names from each
 * record's link summary. The first element added registers one listener for link save and delete
 * events. That listener marks the matching view object dirty whenever a link's source is a change
 * set, and dispose unregisters it.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

public abstract class AbstractPlannedForFunction<T> extends SlowFunction<T, PlannedForWrapper> implements IDisposable {

	/**
	 * Null until the first element is added; once set, elementAdded never registers again, so only
	 * one listener is attached.
	 */
	protected IListener linkListener;
	/**
	 * Taken from the first added element only, and used for both login and description fetching in
	 * doFetch.
	 */
	protected ITeamRepository repo;
	
	private static final String LINK_SAVE_EVENT_TYPE = "com.ibm.team.links.LinkSaveEvent"; //$NON-NLS-1$
	private static final String LINK_DELETED_EVENT_TYPE = "com.ibm.team.links.LinkDeletedEvent"; //$NON-NLS-1$
	
	protected abstract ITeamRepository getRepository(T domainElement);
	protected abstract Collection<ChangeSetWrapper> getChangeSetsForViewObjects(Collection<T> viewObjects );
	protected abstract T getViewObjectForChangeSet(IChangeSetHandle changeSet );
	
	public AbstractPlannedForFunction(ISetWithListeners<T> domain, IOperationRunner runner, Display display, boolean isLazy){
		super(domain, runner, display, isLazy);
	}
	
	@Override
	protected Map<T, PlannedForWrapper> doFetch(
			Collection<T> toFetch, IProgressMonitor monitor)
			throws OperationFailedException {
		// The 100 units are split as 10 for login and 90 for fetching descriptions.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Map<T, PlannedForWrapper> result = new HashMap<T, PlannedForWrapper>();
		
		// An empty request returns at once, without logging in or touching the repository.
		if(toFetch.isEmpty()){
			return result;
		}
		
		// Login is skipped when no repository was found for the first element.
		if(repo != null){
			try {
				repo.login(progress.newChild(10));
			} catch (TeamRepositoryException e) {
				throw new OperationFailedException(StatusUtil.newStatus(this, e));
			}
		}
		
		Collection<ChangeSetWrapper> changeSetWrappers = getChangeSetsForViewObjects(toFetch);
		
		try {
			List<IChangeSet> changeSets = ChangeSetWrapper.getChangeSets(changeSetWrappers);
			Map<ItemId<IChangeSet>, DescriptionRecord> changeSetToDescriptionMap = EraCache.fetchDescriptions(repo, changeSets, IRepositoryResolver.EXISTING_SHARED, progress.newChild(90));
			
			// Change sets whose record has no link summary, or that map to no view object, get no
			// entry in the result.
			for(Map.Entry<ItemId<IChangeSet>, DescriptionRecord> entry : changeSetToDescriptionMap.entrySet()){
				IChangeSetLinkSummary linkSummary = entry.getValue().getChangeSetLinkSummary(); 
				if(linkSummary != null){
					List<String> plannedFor = linkSummary.getPlannedForNames(); 
					// The change set key is turned back into a handle so the subclass can find the
					// view object it belongs to.
					T viewObject = getViewObjectForChangeSet((IChangeSetHandle) entry.getKey().toHandle());
					if(viewObject != null){
						result.put(viewObject, new PlannedForWrapper(plannedFor));
					}
				}
			}
			
		} catch (TeamRepositoryException e) {
			throw new OperationFailedException(StatusUtil.newStatus(this, e));
		}
		return result;
	}
	
	/**
	 * Link events carry no view object, so the source reference is resolved and mapped back
	 * through getViewObjectForChangeSet.
	 */
	protected IListener createLinkListener(){
		return new IListener(){
			public void handleEvents(List events) {
				for (Object event : events) {
					if (event instanceof ILinkEvent) {
						ILinkEvent linkEvent = (ILinkEvent)event;
						ILink link = linkEvent.getLink();

						IReference sourceRef = link.getSourceRef();
						Object sourceRefObject = sourceRef.resolve();

						// Links whose source resolves to something other than a change set are
						// ignored.
						if (sourceRefObject instanceof IChangeSetHandle) {
							IChangeSetHandle changeSetHandle = (IChangeSetHandle) sourceRefObject;
							T viewObject = getViewObjectForChangeSet(changeSetHandle);
							// A change set with no current view object is skipped.
							if(viewObject != null){
								markDirty(viewObject);
							}
						}
					}
				}
			}
		};
	}
	
	@Override
	protected String getOperationName() {
		return Messages.PlannedForFunction_operationName;
	}
	
	@Override
	protected PlannedForWrapper getDefaultValue() {
		// An empty name list is used as the default value.
		return new PlannedForWrapper(Collections.<String>emptyList());
	}

	@Override
	protected void elementAdded(T element) {
		// Only the first added element chooses the repository. The listener is created even when
		// repo is null, so it stays unregistered and a later element cannot retry.
		if(linkListener == null){
			linkListener = createLinkListener();
			repo = getRepository(element);
			if(repo != null){
				ILinkManager linkManager = (ILinkManager)repo.getClientLibrary(ILinkManager.class);
				linkManager.addGenericListener(LINK_SAVE_EVENT_TYPE, linkListener);
				linkManager.addGenericListener(LINK_DELETED_EVENT_TYPE, linkListener);
			}
		}
		
		// The superclass is called after the listener is in place.
		super.elementAdded(element);
	}

	public void dispose() {
		// Clearing linkListener lets a later elementAdded register a fresh listener. Without a
		// repository nothing was registered, so nothing is removed.
		if(linkListener != null && repo != null){
			ILinkManager linkManager = (ILinkManager)repo.getClientLibrary(ILinkManager.class);
			linkManager.removeGenericListener(LINK_SAVE_EVENT_TYPE, linkListener);
			linkManager.removeGenericListener(LINK_DELETED_EVENT_TYPE, linkListener);
			linkListener = null;
		}
	}
}
