package com.ibm.team.rtc.foundation.web.ui.gadgets.table;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojox.util.OrderedMap;

/**
 * Parameterized object for a collection of listener objects
 *
 * @param <Return>
 *            return type of listeners
 * @param <Input>
 *            Parameter type for listeners
 */
public class ListenerCollection<Return, Input> extends DojoObject {

	public static interface IListener<Return, Input> extends IJSFunction {

		/**
		 * Handle the given input
		 *
		 * @param input
		 * @return the listener's result
		 */
		Return handle(Input input);
	}

	public static class IListenerHandle {

		public String id;

		public String type;

		public IListener<?, ?> listener;

		public ListenerCollection<?, ?> collection;

		public native IListenerHandle id(String id);

		public native IListenerHandle type(String type);

		public native IListenerHandle listener(IListener<?, ?> listener);

		public native IListenerHandle collection(ListenerCollection<?, ?> collection);
	}

	public static class IListenerPair<Return, Input> {

		public String type;

		public IListener<Return, Input> listener;

		public native IListenerPair<Return, Input> type(String type);

		public native IListenerPair<Return, Input> listener(IListener<Return, Input> listener);
	}

	/**
	 * Listeners are grouped by type. Each type has an OrderedMap keyed by numeric string ids in
	 * the order they were added.
	 */
	private final JSMap<OrderedMap<IListenerPair<Return, Input>>> fListenHandles = new JSMap<OrderedMap<IListenerPair<Return,Input>>>();

	/**
	 * Add a listener of the given type
	 *
	 * @param type
	 *            type of event
	 * @param listener
	 *            event listener
	 * @return handle that can be used to remove
	 */
	public IListenerHandle addListener(String type, IListener<Return, Input> listener) {
		// Ids are per type. The first is "0", and each later id is the last remaining id plus one.
		// For example, with "0", "1" and "3" left, the next id is "4". Removing the last listener
		// lets its id be issued again.
		String id = "0";
		OrderedMap<IListenerPair<Return, Input>> map = fListenHandles.get(type);
		if (map == null) {
			map = new OrderedMap<IListenerPair<Return, Input>>();
		}
		if (map.getSize() > 0) {
			id = JSNumbers.toString(JSNumbers.parseInt(map.getIdentifierByIndex(map.getSize() - 1)) + 1);
		}
		map.addElementAtEnd(id, new IListenerPair<Return, Input>().type(type).listener(listener));
		// This is needed when the map was just created. For an existing map it stores the same map
		// again.
		fListenHandles.put(type, map);
		return new IListenerHandle().id(id).type(type).listener(listener).collection(this);
	}

	/**
	 * Remove a listener identified by handle
	 *
	 * @param handle
	 *            the handle
	 */
	public void removeListener(IListenerHandle handle) {
		OrderedMap<IListenerPair<Return, Input>> map = fListenHandles.get(handle.type);
		if (map != null) {
			IListenerPair<Return, Input> pair = map.getElementByIdentifier(handle.id);
			// The identity check stops a stale handle, whose id was reused by a later listener,
			// from removing that other listener.
			if (pair != null && pair.listener == handle.listener) {
				map.removeElementByIdentifier(handle.id);
			}
		}
	}

	/**
	 * Call listeners of the given type with the given input, and return the results
	 *
	 * @param type
	 *            the type of listener to call
	 * @param input
	 *            the input
	 * @return array of results
	 */
	public Return[] callListeners(String type, Input input) {
		JSArray<Return> returnValues = new JSArray<Return>();
		OrderedMap<IListenerPair<Return, Input>> map = fListenHandles.get(type);
		if (map != null) {
			// Results follow the order the listeners were added. An unknown type gives an empty
			// array.
			for (IListenerPair<Return, Input> pair : map.getValueArray()) {
				if (pair.type == type) {
					returnValues.push(pair.listener.handle(input));
				}
			}
		}
		return returnValues.toArray();
	}

	/**
	 * Has a listener of the given type?
	 *
	 * @param type
	 *            the type
	 * @return true if there exists a listener of the given type
	 */
	public boolean hasListeners(String type) {
		OrderedMap<IListenerPair<Return, Input>> map = fListenHandles.get(type);
		if (map != null) {
			// A type whose listeners were all removed keeps an empty map, so the size is checked
			// as well as presence.
			if (map.getSize() > 0) {
				return true;
			}
		}
		return false;
	}
}
