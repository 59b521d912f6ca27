package com.ibm.team.repository.rcp.common;

import com.ibm.team.internal.repository.rcp.common.Messages;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A lightweight implementation of an object change listener support.
 */
public final class ChangeListenerList<SourceType, EventType>
{
	/**
	 * Null while no listeners are registered; isEmpty relies on this, so remove resets it when the
	 * last one goes.
	 */
	private List<IChangeListener<SourceType, EventType>> listeners = null;
	
	/**
	 * Adds a listener.
	 */
	public void add(IChangeListener<SourceType, EventType> l)
	{
		synchronized (this)
		{
			if (this.listeners == null)
			{
				this.listeners = new ArrayList<IChangeListener<SourceType, EventType>>();
			}
			// Duplicates are kept, so a listener added twice is notified twice. Remove drops only
			// one occurrence.
			this.listeners.add(l);
		}
	}
	
	
	/**
	 * Removes all listeners.
	 */
	public void removeAll()
	{
		synchronized (this)
		{
			this.listeners = null;
		}
	}
	
	
	/**
	 * Removes a listener.
	 */
	public void remove(IChangeListener<SourceType, EventType> l)
	{
		synchronized (this)
		{
			if (this.listeners == null) return;
			
			this.listeners.remove(l);
			if (this.listeners.isEmpty())
			{
				this.listeners = null;
			}
		}
	}
	
	/**
	 * Notifies every listener of the change; a listener that throws a runtime
	 * exception is logged and the remaining listeners are still notified.
	 */
	public void notifyListeners(SourceType source, EventType propertyId)
	{
		IChangeListener<SourceType, EventType>[] listenerArray;
		
		synchronized (this)
		{
			if (this.listeners == null) return;
			
			// Copied under the lock so listeners can add or remove during notification, and
			// callbacks run outside the lock.
			listenerArray = this.listeners.toArray(new IChangeListener[this.listeners.size()]);
		}
		
		for (int i = 0; i < listenerArray.length; ++i)
		{
			IChangeListener<SourceType, EventType> listener = listenerArray[i];
			try
			{
				listener.changed(source, propertyId);
			}
			catch(RuntimeException e)
			{
				Log logger = LogFactory.getLog("com.ibm.team.repository.client");
				logger.error(Messages.getString("ChangeListenerList.0"), e); //$NON-NLS-1$
			}
		}
	}
	
	
	/**
	 * Returns <code>true</code> if no listeners have been added.
	 * 
	 * @return <code>true</code> if no listeners have been added.
	 */
	public boolean isEmpty()
	{
		if (this.listeners == null) return true;
		return false;
	}

}
