package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Collections;

/**
 * A read-only immutable empty set
 *
 */
public class EmptySetWithListeners extends InvariantSetWithListeners {
	private static EmptySetWithListeners instance;

	private EmptySetWithListeners() {
		// Backed by Collections.EMPTY_SET, so it never holds elements.
		super(Collections.EMPTY_SET);
	}

	/**
	 * Created on first request; every caller gets the same shared empty set.
	 */
	public static EmptySetWithListeners getInstance() {
		if (instance==null) {
			instance = new EmptySetWithListeners();
		}
		return instance;
	}

	/**
	 * Creates an empty set for the current default realm.
	 * 
	 * @return a new empty set, typed for the caller
	 */
	public static <T> ISetWithListeners<T> createInstance() {
		return new EmptySetWithListeners();
	}

}
