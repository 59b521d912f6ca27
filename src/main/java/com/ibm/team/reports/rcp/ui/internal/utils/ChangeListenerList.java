package com.ibm.team.reports.rcp.ui.internal.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List of listeners for notifiable changes.
 *
 */
public final class ChangeListenerList<SourceType,EventType> {
	/**
	 * Holds null whenever there are no listeners, which is what isEmpty tests, so remove and
	 * removeAll drop the list rather than leave it empty.
	 */
	private List<IChangeListener<SourceType,EventType>> listeners = null;
	
	public void add(IChangeListener<SourceType,EventType> listener)
	{
		synchronized(this)
		{
			if (listeners == null)
				listeners = new ArrayList<IChangeListener<SourceType,EventType>>();
			listeners.add(listener);
		}
	}
	
	public void removeAll()
	{
		synchronized(this)
		{
			listeners = null;
		}
	}
	
	public void remove(IChangeListener<SourceType,EventType> listener)
	{
		synchronized(this)
		{
			if (listeners == null) return;
			listeners.remove(listener);
			if (listeners.isEmpty()) listeners = null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public void notifyListeners(SourceType source, EventType propertyId)
	{
		IChangeListener<SourceType,EventType>[] listenerArray;
		synchronized(this)
		{
			if (listeners == null) return;
			// The copy is taken under the lock and the listeners run outside it, so a listener may
			// add or remove listeners without changing who is notified in this pass.
			listenerArray = listeners.toArray(new IChangeListener[listeners.size()]);
		}
		
		for (int i=0;i<listenerArray.length;i++)
		{
			IChangeListener<SourceType,EventType> listener = listenerArray[i];
			try {
				listener.changed(source, propertyId);
			} catch (RuntimeException e)
			{
				// Ignore failures so the remaining listeners are still notified.
			}
		}
	}

	/**
	 * return true if there are no listeners.
	 * @return true if there are no listeners.
	 */
	public boolean isEmpty() {
		if (listeners == null)
			return true;
		else return false;
	}
}
