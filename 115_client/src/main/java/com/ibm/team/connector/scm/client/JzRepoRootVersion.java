/*
 * Models a versionable's root version, which is reached through its version history. Complete
 * state is fetched through the history's item handle, while the binding name and parent history
 * are refused with FORBIDDEN. The initial state is found by searching the component's change sets
 * for a change with a null before state and a non-null after state. That after state is then
 * fetched and its working copy returned. getWorkingCopies does this in batch for many root
 * versions, and getWorkingCopy does it for one.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.VersionImpl;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.Version;
import javax.wvcm.WvcmException;

public class JzRepoRootVersion extends JzRepoVersion
{
	public JzRepoRootVersion( JzProvider provider, Location loc )
	{
		super( provider, loc );
	}
	
	@Override
    public Class<?> get_proxyClass()
	{
		return VersionImpl.class;
	}
	
	@Override
	public Object getThisProperty( PropertyNameList.PropertyName<?> propertyName, SrvcResource configuration, SrvcFeedback feedback )
	throws WvcmException
	{
		if ( propertyName.equals( Resource.RESOURCE_IDENTIFIER ) )
		{
			// The identifier is this location's own string, so no repository lookup is needed.
			return location().string();
		}
		else if ( propertyName.equals( Version.VERSION_HISTORY ) )
		{
			// No component is passed here. Only getWorkingCopies hands one to getVersionHistory.
			JzRepoVersionHistory vh = getVersionHistory(null, feedback);
			return vh;
		}
		else
		{
			return super.getThisProperty( propertyName, configuration, feedback );
		}
	}

	/**
	 * Look up the version history of this root version.
	 * @param comp Optional: the component, or null
	 * @param feedback
	 */
	private JzRepoVersionHistory getVersionHistory(JzRepoComponent comp, SrvcFeedback feedback) throws WvcmException {
		// Resolves the history from the version-history part of this location and forwards comp
		// unchanged.
		JzRepoVersionHistory result = JzRepoVersionHistory.lookup( provider(), location().getVersionHistoryLocation(), comp, feedback);
		return result;
	}

	@Override
	public IVersionable fetchCompleteState( SrvcFeedback feedback )
	throws WvcmException
	{
		// State is fetched with the history's item handle, not a handle of the initial state that
		// getWorkingCopy searches for.
		JzRepoVersionHistory vh = getVersionHistory(null, feedback);
		IVersionableHandle vhHandle = (IVersionableHandle) vh.getItemHandle(feedback);
		return fetchCompleteState( provider(), vhHandle, feedback);
	}

	@Override
	protected String getBindingName( SrvcFeedback feedback )
	throws WvcmException
	{
		throw new WvcmException("getBindingName is NYI", WvcmException.ReasonCode.FORBIDDEN);
	}
	
	@Override
	public IFolderHandle getParentFolderHandle( SrvcFeedback feedback )
	throws WvcmException
	{
		// A root version's parent folder is its component's root folder.
		JzRepoComponent comp = getJzRepoComponent(feedback);
		IFolderHandle parent = comp.getRootFolderHandle(feedback);
		return parent;
	}
	
	@Override
	protected JzRepoVersionHistory getParentVersionHistory(SrvcFeedback feedback) throws WvcmException {
		throw new WvcmException("getParentVersionHistory is NYI", WvcmException.ReasonCode.FORBIDDEN);
	}
	
	public JzRepoComponent getJzRepoComponent(SrvcFeedback feedback) throws WvcmException {
		return (JzRepoComponent) provider().get(getComponentLocation(), feedback);
	}
	
	/**
	 * Given a list of root versions, find each root version's initial state by searching the change sets
	 * of the component, and return the working copies of those states.
	 * @param comp
	 * @param versionsToRestore
	 * @param feedback
	 * @return - a list of working copies, in the same list position as the versions given
	 * @throws WvcmException
	 */
	public static List<IVersionable> getWorkingCopies(JzRepoComponent comp, List<JzRepoRootVersion> versionsToRestore, SrvcFeedback feedback) 
	throws WvcmException {
		final int inputCount = versionsToRestore.size();
		// Empty input returns at once, with no repository calls.
		if (inputCount == 0) {
			return Collections.emptyList();
		}
		JzProvider provider = comp.provider();
		// Maps each item handle to its input position, compared by item id so that different
		// handle objects for the same item match. If the same item appears twice, the later index
		// overwrites the earlier one, so the earlier position never receives a handle.
		Map<IVersionableHandle, Integer> map = new TreeMap<IVersionableHandle, Integer>(ItemUtil.itemIdComparator);
		for (int i = 0; i < inputCount; i++) {
			JzRepoRootVersion v = versionsToRestore.get(i);
			JzRepoVersionHistory vh = v.getVersionHistory(comp, feedback);
			IVersionableHandle handle = (IVersionableHandle) vh.getItemHandle(feedback);
			map.put(handle, i);
		}
		List<IVersionable> results = new ArrayList<IVersionable>(inputCount);
		
		/** root version handles, indexed in the same order as the input list */
		IVersionableHandle[] rootVersionHandles = new IVersionableHandle[inputCount];
		IComponentHandle componentHandle = comp.getComponentItemHandle(feedback.nest(20));
		IItemManager itemManager = provider.getRepo().itemManager();
		IWorkspaceManager workspaceManager = comp.getWorkspaceManager();
		try {
		 // Each pass searches change sets for the first remaining key (the lowest item id), with a
		 // change-type filter of 1. Changes in those sets are checked against all pending items.
		 // For example, with items A, B and C, if A's change sets also create B, the second pass
		 // only has to search for C. There are at most inputCount passes.
		 out: for (int i = 0; i < inputCount && !map.isEmpty(); i++) {
				IVersionableHandle versionableHandle = map.keySet().iterator().next();
				List<IChangeSetHandle> changeSets = findChangeSets(workspaceManager, versionableHandle, componentHandle, 1, feedback);
				final int size = changeSets.size();
				int counter = 0;
				for (Iterator<IChangeSetHandle> iter = changeSets.iterator(); iter.hasNext(); ) {
					counter++;
					int done = JzProvider.FB_BASE(31, 100, counter, size);
					IChangeSetHandle changeSetHandle = iter.next();
					IChangeSet changeSet = (IChangeSet) itemManager.fetchCompleteItem(changeSetHandle, 1, JzProvider.getMonitor(feedback, done)); 
					List<IChange> changes = changeSet.changes();
					for (Iterator<IChange> citer = changes.iterator(); citer.hasNext(); ) {
						IChange change = citer.next();
						IVersionableHandle changeItem = change.item();
						Integer index = map.get(changeItem);
						if (index == null) {
							continue;
						}
						IVersionableHandle beforeState = change.beforeState();
						IVersionableHandle afterStateHandle = change.afterState();
						if (beforeState == null && afterStateHandle != null) {
							// We found the initial state -- an after state that has a null before state.
							rootVersionHandles[index.intValue()] = afterStateHandle;
							// Removing the item keeps later change sets from overwriting its
							// recorded initial state, and it lets the search stop early.
							map.remove(changeItem);
						}
					}
					// Leaves both loops as soon as every item has been resolved.
					if (map.isEmpty()) {
						break out;
					}
				}
			}
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
		// Any item still pending means no creating change was found for it within the passes. The
		// whole batch then fails rather than returning partial results.
		if (! map.isEmpty()) {
			throw new IllegalStateException("optimization failed: could not find change sets for root versions.  Try using unoptimized method.");
		}
		
		List<IVersionable> versions = fetchCompleteStates(provider, Arrays.asList(rootVersionHandles), feedback);
		// now get the working copies
		for (IVersionable version: versions) {
			// A null state stays null, so each output position still matches its input position.
			results.add(version == null ? null : (IVersionable) version.getWorkingCopy());
		}
		return results;
	}
	
	/**
	 * Get the working copy of this root version's initial state.
	 * @return a non-null IVersionable
	 * @throws WvcmException Throws if the root version was not found in any change set of the history
	 */
	@Override
	public IVersionable getWorkingCopy(SrvcFeedback feedback) 
	throws WvcmException {
		JzProvider provider = provider();
		ITeamRepository repo = provider.getRepo();
		
		JzRepoVersionHistory vh = getVersionHistory(null, feedback);
		IVersionableHandle versionableHandle = (IVersionableHandle) vh.getItemHandle(feedback.nest(10));
		// The component handle comes from the version history's own component, not from a
		// caller-supplied one.
		IComponentHandle componentHandle = vh.getJzRepoComponent(feedback.nest(15)).getComponentItemHandle(feedback.nest(20));	
		try {			
			// Passes flags 0, so no change-type filter is set, unlike the batch search.
			List<IChangeSetHandle> changeSets = findChangeSets(getWorkspaceManager(), versionableHandle, componentHandle, 0, feedback);
			final int size = changeSets.size();
			int count = 0;
			for (Iterator<IChangeSetHandle> iter = changeSets.iterator(); iter.hasNext(); ) {
				count++;
				int done = JzProvider.FB_BASE(31, 100, count, size);
				IChangeSetHandle changeSetHandle = iter.next();
				IChangeSet changeSet = (IChangeSet) repo.itemManager().fetchCompleteItem(changeSetHandle, 1, JzProvider.getMonitor(feedback, done)); 
				List<IChange> changes = changeSet.changes();
				IVersionableHandle result = null;
				for (Iterator<IChange> iter2 = changes.iterator(); iter2.hasNext(); ) {
					IChange change = iter2.next();
					// Matches by item id. Changes that have a before state are skipped. The first
					// change with no before state and a non-null after state returns that state's
					// working copy at once.
					if (change.item().sameItemId(versionableHandle)) {
						result = change.beforeState();
						if (result == null) {
							IVersionableHandle afterStateHandle = change.afterState();
							if (afterStateHandle != null) {
								IVersionable rootVersion = fetchCompleteState(provider, afterStateHandle, feedback);
								return (IVersionable) rootVersion.getWorkingCopy();
							}
						}
					}
				}
			}
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}

		// Reached only when none of the returned change sets contains a change that creates the
		// item.
		throw new WvcmException(NLS.bind(Messages.JzRepoRootVersion_ERROR_FIND_ANY_STATE_OF_VERSIONABLE_FAILED_WITH_VH_LOCSTRING, vh.location().string()), 
				WvcmException.ReasonCode.FORBIDDEN);
	}
	
	/**
	 * Builds search criteria limited to one component and one item. A flags value of 0 leaves the
	 * change type unset.
	 */
	private static List<IChangeSetHandle> findChangeSets(IWorkspaceManager workspaceManager, IVersionableHandle versionableHandle, IComponentHandle componentHandle,
			int flags, SrvcFeedback feedback) 
	throws TeamRepositoryException {
		IChangeSetSearchCriteria criteria = IChangeSetSearchCriteria.FACTORY.newInstance();
		criteria.setComponent(componentHandle);
		criteria.setItem(versionableHandle);
		if (flags != 0) {
			criteria.setChangeType(flags);
		}
		List<IChangeSetHandle> changeSets = workspaceManager.findChangeSets(criteria, 512, JzProvider.getMonitor(feedback, 30));
		return changeSets;
	}
	
	/**
	 * Get the location of the component associated with this root version
	 */
	public JzLocation getComponentLocation() throws WvcmException {
		// Derived from the location alone: the version history location, then its component
		// location.
		return location().getVersionHistoryLocation().getComponentLocation();
	}
}
