/*
 * Presents a change set as a WVCM activity. Properties are read by fetching partial change set
 * items from the repository, with comment, completion state, task list, creator name and date each
 * drawn from one change set property or from its links. Writes set the comment through the
 * workspace manager and attach work items by creating links. A task list in a batch update is
 * written only when an origin workspace arrives with it, because link creation needs that
 * workspace. Static factories wrap an existing handle, build a location from its display name, or
 * generate a new change set through the workspace.
 */
package com.ibm.team.connector.scm.client;

import com.ibm.rational.wvcm.ri.impl.ActivityImpl;
import com.ibm.rational.wvcm.ri.impl.PropValue;
import com.ibm.rational.wvcm.ri.srvc.SrvcFeedback;
import com.ibm.rational.wvcm.ri.srvc.SrvcResource;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wvcm.Activity;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

public class JzRepoChangeSet extends JzRepoResource {

	public JzRepoChangeSet(final JzProvider provider, final Location location) {
		super(provider, location);
	}

	// ============================================================================================
	// Resource Properties
	// ============================================================================================

	@Override
	public Class<?> get_proxyClass() {
		// Clients receive this resource through the Activity proxy class.
		return ActivityImpl.class;
	}

	@Override
	protected Object getThisProperty(final PropertyNameList.PropertyName<?> propertyName,
			final SrvcResource configuration, final SrvcFeedback feedback)
			throws WvcmException {

		if (propertyName.equals(Activity.TASK_LIST)) {
			return getTaskList(feedback);
		} else if (propertyName.equals(Resource.COMMENT)) {
			return getComment(feedback);
		} else if (propertyName.equals(Activity.ORIGIN_WORKSPACE)) {
			// The origin workspace is never read back; it always answers null.
			return null;
		} else if (propertyName.equals(Activity.IS_COMPLETE)) {
			return getIsComplete(feedback);
		} else if (propertyName.equals(Resource.CREATOR_DISPLAY_NAME)) {
			return getCreatorDisplayName(feedback);
		} else if (propertyName.equals(Resource.CREATION_DATE)) {
			return getCreationDate(feedback);
		} else {
			return super.getThisProperty(propertyName, configuration, feedback); 
		}
	}
			
	@Override
	public void doWriteProperties(final Map<PropertyNameList.PropertyName<?>, PropValue> updates, 
	    		final List<PropertyNameList.PropertyName<?>> updated, 
	            final SrvcFeedback sfb) throws WvcmException {
		// Scans the pending property names for both TASK_LIST and ORIGIN_WORKSPACE, ignoring any
		// already marked as updated, and stops as soon as both are seen.
		Iterator<PropertyNameList.PropertyName<?>> keys = updates.keySet().iterator();
		boolean tasklistFound = false;
		boolean originWkspFound = false;
		while (keys.hasNext()){
			PropertyNameList.PropertyName<?> propName = keys.next();
			if (updated.contains(propName)){
				continue;
			}
			if (propName.equals(Activity.TASK_LIST)){
				tasklistFound = true;
				if (originWkspFound) break;
				continue;
			} else if (propName.equals(Activity.ORIGIN_WORKSPACE)){
				originWkspFound = true;
				if (tasklistFound) break;
				continue;
			}
		}
		// the task list is only written here when an origin workspace is given along with it
		if (tasklistFound && originWkspFound){
			// The origin workspace value is cast to a JzLocation and resolved to a workspace. If
			// it is marked removed, the task list is left unwritten.
			PropValue propValue = updates.get(Activity.ORIGIN_WORKSPACE);
			if (!propValue.is_removed()){
				Object value = propValue.get_value();
			    final JzProvider p = provider();
				JzRepoWorkspace jzWkspc = (JzRepoWorkspace)p.get((JzLocation)value, sfb);
				// The resolved workspace is the one later passed to link creation.
				IWorkspace wkspc = jzWkspc.getResolvedWorkspace(sfb);
				propValue = updates.get(Activity.TASK_LIST);
				if (!propValue.is_removed()){
					value = propValue.get_value();
					// The task list value must be an ArrayList of JzLocation, and each entry is
					// fetched through the provider as a JzRepoWorkItem.
					@SuppressWarnings("unchecked")
					ArrayList<JzLocation> ary = (ArrayList<JzLocation>)value;
					List<JzRepoWorkItem> workItems = new ArrayList<JzRepoWorkItem>();
					for (JzLocation loc : ary){
						JzRepoWorkItem jzRWI = (JzRepoWorkItem)p.get(loc, sfb);
						workItems.add(jzRWI);
					}
					setTaskList(workItems, wkspc, sfb);
					// TASK_LIST is marked updated only when it is actually written; otherwise it
					// stays pending when the parent class's doWriteProperties runs.
					updated.add(Activity.TASK_LIST);
				}
			}
		}
		super.doWriteProperties(updates, updated, sfb);
	}
	
	private List<SrvcResource> getTaskList(SrvcFeedback feedback) throws WvcmException {

		// Reads the change set's links and keeps those whose type id is the change-set work item
		// link and whose target is an item reference, wrapping each target as a work item. With no
		// such links the list is empty.
		List<SrvcResource> results = new ArrayList<SrvcResource>();
		final JzProvider provider = provider();
		final ITeamRepository repo = provider.getRepo();
		final ProviderFactory providerFactory = (ProviderFactory)repo.getClientLibrary(ProviderFactory.class);
		final IChangeSetHandle chs = (IChangeSetHandle)getItemHandle(feedback);

		try {
			List<ILink> cachedLinks = ChangeSetLinks.findLinks(providerFactory, chs, JzProvider.getMonitor(feedback, 100));
			for (ILink link : cachedLinks) {
				if (link.getLinkTypeId().equals(
						"com.ibm.team.filesystem.workitems.change_set")) {
					IReference targetRef = link.getTargetRef();
					if (targetRef.isItemReference()) {
						IWorkItemHandle wiHandle = (IWorkItemHandle)((IItemReference) targetRef).getReferencedItem();
						JzRepoWorkItem task = JzRepoWorkItem.create(provider, wiHandle);
						results.add(task);
					}
				}
			}
			return results;
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	private String getComment(SrvcFeedback feedback) throws WvcmException {

		JzProvider provider = provider();

		try {
			// Only the comment property is fetched, which keeps the partial item small.
			IChangeSet cs = (IChangeSet) provider.getRepo().itemManager()
					.fetchPartialItem(getItemHandle(feedback), 0, Collections.singletonList(IChangeSet.COMMENT_PROPERTY),
							JzProvider.getMonitor(feedback, 100));
			return cs.getComment();
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	private Boolean getIsComplete(SrvcFeedback feedback) throws WvcmException {

		final JzProvider provider = provider();

		try {
			IChangeSet cs = (IChangeSet) provider.getRepo().itemManager()
					.fetchPartialItem(getItemHandle(feedback), 0, Collections.singletonList(IChangeSet.ACTIVE_PROPERTY),
							JzProvider.getMonitor(feedback, 100));
			// Completion is the inverse of the active flag, so an active change set reports false
			// and a closed one reports true.
			return !cs.isActive();
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}


	private Date getCreationDate(SrvcFeedback feedback) throws WvcmException {

		final JzProvider provider = provider();

		try {
			IChangeSet cs = (IChangeSet) provider.getRepo().itemManager()
					.fetchPartialItem(getItemHandle(feedback), 0, Collections.singletonList(IChangeSet.LAST_CHANGED_DATE_PROPERTY),
							JzProvider.getMonitor(feedback, 100));
			// CREATION_DATE is answered with the change set's last change date.
			return cs.getLastChangeDate();
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	private String getCreatorDisplayName(SrvcFeedback feedback) throws WvcmException {

		final JzProvider provider = provider();

		try {
			IChangeSet cs = (IChangeSet) provider.getRepo().itemManager()
					.fetchPartialItem(getItemHandle(feedback), 0, Collections.singletonList(IChangeSet.AUTHOR_PROPERTY),
							JzProvider.getMonitor(feedback, 100));
			// Two fetches are needed: the partial change set gives only the author handle, and the
			// full contributor item supplies the name.
			IContributorHandle authorHandle = cs.getAuthor();
			IContributor author = (IContributor) provider.getRepo().itemManager().fetchCompleteItem(
					authorHandle, 0, null);
			return author.getName();
		} catch (TeamRepositoryException e) {
			throw JzProvider.wrapException(e);
		}
	}

	@Override
    public void setPropertyFromClient(final PropertyNameList.PropertyName<?> propertyName, final Object value,
            final boolean initialize, final SrvcFeedback feedback)
            throws WvcmException {

		// A comment that is not a String is silently ignored.
		if (propertyName.equals(Resource.COMMENT) && value instanceof String) {
			setComment((String)value, feedback);
		} else if (propertyName.equals(Activity.TASK_LIST)) {
			// A task list set from the client is linked with a null workspace, unlike the batch
			// path in doWriteProperties.
			setTaskList((List)value, null, feedback);
		} else if (propertyName.equals(Activity.ORIGIN_WORKSPACE)){
			// the origin workspace is not set here
		}
	}
	
	private void setTaskList(List<JzRepoWorkItem> workItems, IWorkspace workspace, SrvcFeedback feedback) throws WvcmException {
		
		final JzProvider provider = provider();
		final ITeamRepository repo = provider.getRepo();
		final IChangeSetHandle csh = (IChangeSetHandle)getItemHandle(feedback);
		
		List<IItemHandle> workItemHandles = new ArrayList<IItemHandle>(workItems.size());
        // Every handle is checked before any link is made, so one handle without an origin throws
        // IllegalArgumentException and nothing is linked.
        for(JzRepoWorkItem wi : workItems) {
            IItemHandle itemHandle = wi.getItemHandle(feedback);
            if (itemHandle.getOrigin() == null){
                final String detail = "work item handle origin must not be null"; //$NON-NLS-1$
                throw new IllegalArgumentException(detail);
            }
            workItemHandles.add(itemHandle);
        }
        IWorkItemHandle[] workItemHandlesArray = workItemHandles.toArray(new IWorkItemHandle[0]);

        try {
            IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager)repo
            		.getClientLibrary(IFileSystemWorkItemManager.class);
            // All work items are linked to the change set in a single createLink call.
            workItemManager.createLink(workspace, csh, workItemHandlesArray, 
            		JzProvider.getMonitor(feedback, 100));
        } catch (TeamRepositoryException e)
        {
            throw JzProvider.wrapException(e);
        }
	}
	
	private void setComment(String comment, SrvcFeedback feedback) throws WvcmException {

		final IWorkspaceManager wm = getWorkspaceManager();
		
			try {
				// The comment is written through the workspace manager using this change set's
				// handle.
				wm.setComment((IChangeSetHandle)getItemHandle(feedback), comment,
						JzProvider.getMonitor(feedback, 100));
			} catch (TeamRepositoryException e) {
				throw JzProvider.wrapException(e);
			}
    }
	

	// ================================================================================
	// Static methods
	// ================================================================================


	public static JzRepoChangeSet lookup(JzProvider provider, JzLocation loc,
			SrvcFeedback feedback) throws WvcmException {

		JzRepoChangeSet result = null;
		// Returns null when no item handle can be found for the location.
		IItemHandle myItemHandle = lookupItemHandle(provider, loc);
		if (myItemHandle != null) {
			result = create(provider, loc, myItemHandle);
		}
		return result;
	}

	public static JzRepoChangeSet create(
			final JzProvider provider,
			final JzLocation loc, final IItemHandle myItemHandle) {
		
		JzRepoChangeSet result = new JzRepoChangeSet(provider, loc);
		result.setItemHandle(myItemHandle);
		return result;
	}

	public static JzRepoChangeSet create(
			final JzProvider provider,
			final IChangeSetHandle changeSetHandle,
			final SrvcFeedback feedback) 
					throws WvcmException {
		
		// The location is derived from the display name of the handle's current state, then the
		// handle is attached to the new resource.
		JzLocation myLoc = JzLocation
				.createChangeSetLocation(getCurrentStateDisplayName(changeSetHandle));
		return create(provider, myLoc, changeSetHandle);
	}


	public static SrvcResource doCreateGeneratedResource(JzProvider provider,
			JzLocation locationHint, Map<PropertyNameList.PropertyName<?>, PropValue> updates,
			List<PropertyNameList.PropertyName<?>> updated, SrvcFeedback feedback)
			throws WvcmException {

		// The new change set is created through the workspace code, which gets the pending updates
		// and updated list; the result is wrapped as a resource.
		IChangeSetHandle csh = JzRepoWorkspace.doCreateGeneratedChangeSet(
				provider, locationHint, updates, updated, feedback);
		
		return create(provider, csh, feedback);
	}
}
