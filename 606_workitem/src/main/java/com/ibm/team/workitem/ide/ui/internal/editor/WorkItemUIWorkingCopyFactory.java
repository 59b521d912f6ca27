/*
 * Adapts client work item working copies to UI working copies and keeps one UI copy per work item
 * id, so repeated adaptation returns the same instance. When a UI copy is created, a listener is
 * added to the working copy, and it drops the cache entry once that copy reports it is about to be
 * disposed. Both the lookup and the removal synchronize on the cache map.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.IWorkItemUIWorkingCopy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Factory for creating IWorkItemUIWorkingCopy from a IWorkItemWorkingCopy.
 *
 */
public class WorkItemUIWorkingCopyFactory implements IAdapterFactory
{

	private static final Class[] ADAPTERS = { IWorkItemUIWorkingCopy.class, WorkItemUIWorkingCopy.class };
	
	public class InternalListener implements IWorkingCopyListener {

		public void workingCopyEvent(WorkingCopyEvent event) {
			// Removing the listener and the entry means a later adaptation for the same item id
			// builds a fresh UI copy.
			if(event.hasType("aboutToBeDisposed"))
			{
				synchronized (fUIWorkingCopies) {
					event.getSource().removeWorkingCopyListener(fInternalListener);
					fUIWorkingCopies.remove(event.getSource().getWorkItem().getItemId());
				}
			}
		}
		
	}
	
	private IWorkingCopyListener fInternalListener;
	private Map<UUID, IWorkItemUIWorkingCopy> fUIWorkingCopies;
	
	public WorkItemUIWorkingCopyFactory() {
		fInternalListener = new InternalListener();
		fUIWorkingCopies = new HashMap<UUID, IWorkItemUIWorkingCopy>();
	}
	
	public Object getAdapter(Object adaptableObject, Class adapterType) 
	{
		// Only a WorkItemWorkingCopy asked for one of the two supported types is adapted; every
		// other request yields null.
		if(adaptableObject instanceof WorkItemWorkingCopy &&
				(IWorkItemUIWorkingCopy.class.equals(adapterType) || WorkItemUIWorkingCopy.class.equals(adapterType) )) {
			WorkItemWorkingCopy workingCopy = (WorkItemWorkingCopy)adaptableObject;
			IWorkItem workItem = workingCopy.getWorkItem();
			
			// Without a work item there is no id to cache under, so nothing is created.
			if(workItem == null)
				return null;
			UUID itemId = workItem.getItemId();
			
			synchronized (fUIWorkingCopies) {
				IWorkItemUIWorkingCopy uiWorkingCopy = fUIWorkingCopies.get(itemId);
				// The listener is added only when a UI copy is first created for this id.
				if(uiWorkingCopy == null )
				{
					uiWorkingCopy = new WorkItemUIWorkingCopy(workingCopy);
					fUIWorkingCopies.put(itemId, uiWorkingCopy);
					workingCopy.addWorkingCopyListener(fInternalListener);
				}
				return uiWorkingCopy;
			}
		}
		return null;
	}

	public Class[] getAdapterList() 
	{
		return ADAPTERS;		
	}

}
