/*
 * Tracks, per item, the listeners interested in its state and the last state UUID reported, and
 * notifies them when a new state arrives for a clean entry. addListener creates the per-item
 * entry, addState and addStates feed new states only to existing entries, and touch clears the
 * dirty flag to re-arm notification. resolveState answers the IItemStateSelector query from the
 * recorded state. All entry state is guarded by the synchronized map, which getMutex exposes so
 * callers can lock the same object.
 */
package com.ibm.team.internal.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map from ItemID of interesting items to a struct containing the listeners for that item and the last state ID that was reported to the listeners.
 * The listeners are kept in a list for up to 16 listeners and in a set beyond that.
 * 
 * The "isDirty" flag of a ListenerStruct:
 * 	true - known to be out-of-date; listeners are not notified again until touched.
 * 	false - known to be up to date.
 */
public final class ItemListenerMap implements IItemStateSelector {

	/**
	 * Every mutation locks the enclosing map, so struct fields share one lock with the map.
	 */
	private final class ListenerStruct  {
		public UUID stateId;			// Last updated state
		public Object listeners; 		// null -> no listeners, IChangeListener single listener, Collection 2 or more listeners
		/**
		 * Starts dirty, so a new entry sends no notification until it has been touched once.
		 */
		public boolean isDirty = true;  
		
		public boolean addListener(IChangeListener listener) {
			synchronized(mapItemIdOntoListenerStruct) {
				if (listeners == null) {
					listeners = listener;
					return true;
				} else if (listeners instanceof IChangeListener) {
					IChangeListener last = (IChangeListener) listeners;
					// Adding the same listener again returns false and keeps a single copy.
					if (last.equals(listener)) { 
						return false;
					}
					// now a collection .. 
					ArrayList listenerList = new ArrayList();
					listenerList.add(last);
					listenerList.add(listener);
					listeners = listenerList;					
					return true;
				} else if (listeners instanceof Collection) {
					Collection listenerList = (Collection) listeners;
					if (listenerList.contains(listener)) {
						return false;
					}
					listenerList.add(listener);
					// Adding the 17th distinct listener pushes the size past 16 and converts the
					// list to a HashSet, giving constant-time contains checks. A set is not a
					// List, so it is never converted back.
					if (listenerList instanceof List && listenerList.size() > 16) {
						HashSet listenerSet = new HashSet();
						listenerSet.addAll(listenerList);
						this.listeners = listenerSet;
					}
					return true;
				} 		
				// Reached only if listeners holds some other type.
				return false; // unknown listeners.
			}
		}
		
		public boolean removeListener(IChangeListener listener) {
			synchronized(mapItemIdOntoListenerStruct) {
				if (listeners == null) {
					return false;
				}
				// Identity comparison: a single listener is removed only when it is the same
				// object.
				if (listeners == listener) {
					listeners = null;
					return true;
				}
				if (listeners instanceof Collection) {
					Collection listenerList = (Collection) listeners;
					boolean result = listenerList.remove(listener);
					if (listenerList.isEmpty()) {
						listenerList = null;
					}
					return result;
				}
				return false;
			}
		}
		
		/**
		 * The reported state is not used; touching only clears the dirty flag so the next
		 * differing state notifies again.
		 */
		public void touch(StateId reportedState) {
			synchronized(mapItemIdOntoListenerStruct) {
				if (isDirty == false) {
					return;
				}
				isDirty = false;
			}
		}
		public void setState(StateId newState) {
			IChangeListener[] listenerArray;
			UUID newStateUUID = newState.getStateUUID(); 
			synchronized(mapItemIdOntoListenerStruct) {
				if (stateId != null){
					// Receiving the already recorded state changes nothing and notifies no one.
					if (newStateUUID.equals(stateId)) {
						return;		// don't notify state to itself.
					}
				}
				// The state is recorded even while dirty, so resolveState sees the newest UUID.
				stateId = newStateUUID;
				// Example: a clean entry at S1 that receives S2 becomes dirty and notifies. If it
				// then receives S3 before a touch, it only records S3.
				if (isDirty) {
					return; 
				}
				isDirty = true;	// we are now (known) dirty
				if (listeners == null) {
					return; // no listeners to scan
				}
				if (listeners instanceof IChangeListener) {
					// Listeners are copied into an array under the lock and called after the lock
					// is released, so callbacks can add or remove listeners without affecting this
					// loop.
					listenerArray = new IChangeListener[] 
					    { (IChangeListener) listeners };
				} else if (listeners instanceof Collection) {
					Collection listenerList = (Collection) listeners;
					listenerArray = (IChangeListener[]) listenerList.toArray(
							new IChangeListener[listenerList.size()]);
				} else {
					return; // unknown listeners collection
				}
			}
			ItemId itemId = newState.getItemId();
			for (int i = 0; i < listenerArray.length; i++) {
				IChangeListener next = listenerArray[i];
				next.changed(itemId, IItemContext.PROP_STATE_ID);
			}
		}
	}
	
	private Map mapItemIdOntoListenerStruct = Collections.synchronizedMap(new HashMap());
	
	public ItemListenerMap() {}
	
	public void addStates(List newStates) {
		for (Iterator iter = newStates.iterator(); iter.hasNext();) {
			StateId next = (StateId) iter.next();
			addState(next);
		}	
	}

	public void addState(StateId newState) {
		ListenerStruct listenerStruct;
		synchronized(mapItemIdOntoListenerStruct) {
			// States for items with no registered entry are dropped.
			listenerStruct = (ListenerStruct) mapItemIdOntoListenerStruct.get(newState.getItemId());
		}
		if (listenerStruct != null) { // is this a notification?
			listenerStruct.setState(newState);
		}
	}
	
	
	public void touch(Collection toTouch) {
		// Holds the lock across the whole batch so no state update interleaves between entries.
		synchronized (mapItemIdOntoListenerStruct) {
			for (Iterator iter = toTouch.iterator(); iter.hasNext();) {
				StateId next = (StateId) iter.next();
				touch(next);
			}
		}
	}

	public void touch(StateId itemId) {
		synchronized(mapItemIdOntoListenerStruct) {
			ListenerStruct listenerStruct = (ListenerStruct) mapItemIdOntoListenerStruct.get(itemId);
			if (listenerStruct != null) {
				listenerStruct.touch(itemId);
			}
		}
	}
	
	public boolean addListener(ItemId itemId, IChangeListener listener) {
		synchronized(mapItemIdOntoListenerStruct) {
			ListenerStruct listenerStruct = (ListenerStruct) mapItemIdOntoListenerStruct.get(itemId);
			if (listenerStruct == null) {
				listenerStruct = new ListenerStruct();
				mapItemIdOntoListenerStruct.put(itemId, listenerStruct);
			}
			return listenerStruct.addListener(listener);
		}
	}
	
	public boolean removeListener(ItemId itemId, IChangeListener listener) {
		synchronized(mapItemIdOntoListenerStruct) {
			ListenerStruct listenerStruct = (ListenerStruct) mapItemIdOntoListenerStruct.get(itemId);
			if (listenerStruct != null) {
				return listenerStruct.removeListener(listener);
			}
			return false;
		}
	}

	/**
	 * Returns the map that every method here locks on; external code can synchronize on it to make
	 * several calls atomic.
	 */
	public Object getMutex() {
		return mapItemIdOntoListenerStruct;
	}
	
	public boolean hasListener(ItemId handle) {
		synchronized(mapItemIdOntoListenerStruct) {
			return mapItemIdOntoListenerStruct.containsKey(handle);
		}
	}

	public boolean isEmpty() {
		synchronized(mapItemIdOntoListenerStruct) {
			return mapItemIdOntoListenerStruct.isEmpty();
		}
	}
	/***
	 * Return a view of the items being observed
	 */
	public Set getItemsBeingObserved() {
		// Returns the live key set of the synchronized map; iteration over it should hold
		// getMutex().
		return mapItemIdOntoListenerStruct.keySet();
	}

	public UUID resolveState(ItemId statelessHandle) {
		synchronized(mapItemIdOntoListenerStruct) {
			ListenerStruct listenerStruct = 
				(ListenerStruct) mapItemIdOntoListenerStruct.get(statelessHandle);
			if (listenerStruct == null) {
				// Null both for unobserved items and for observed items with no state reported
				// yet.
				return null;
			} else {
				return listenerStruct.stateId;
			}
		}
	}

}
