/*
 * Two-layer key-value store: a write goes to either a persistent or an internal map, a read
 * prefers the internal map, and clear empties only the internal one.
 */
package com.ibm.team.workitem.web.internal.setup;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

public class SetupStore extends DojoObject implements ISetupStore
{
	private JSMap<Object> _persistentStore;
	private JSMap<Object> _internalStore;

	public SetupStore()
	{
		super();
		_persistentStore = new JSMap<Object>();
		_internalStore = new JSMap<Object>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getItem(String key)
	{
		// When a key is in both maps the internal value is returned, so it shadows the persistent
		// one.
		return (T) (_internalStore.contains(key) ? _internalStore.get(key) : _persistentStore.get(key));
	}

	@Override
	public <T> void setItem(String key, T value)
	{
		this.setItem2(key, value, false);
	}
	
	@Override
	public <T> void setItem2(String key, T value, boolean persist)
	{
		if (persist)
		{
			_persistentStore.put(key, value);
		} else
		{
			_internalStore.put(key, value);
		}
	}

	@Override
	public void clear()
	{
		// Persistent entries survive, so contains and getItem still find them after this call.
		_internalStore.clear();
	}

	@Override
	public boolean contains(String key)
	{
		return !(!_internalStore.contains(key) && !_persistentStore.contains(key));
	}

}
