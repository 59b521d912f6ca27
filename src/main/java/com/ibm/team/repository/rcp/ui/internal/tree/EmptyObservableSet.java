package com.ibm.team.repository.rcp.ui.internal.tree;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.AbstractObservableSet;

/**
 * An observable set that is always empty and never changes. It cannot be written to, and
 * disposing it does nothing, so that one instance can be shared.
 */
public final class EmptyObservableSet extends AbstractObservableSet {

	private static EmptyObservableSet instance;

	private EmptyObservableSet(Realm realm) {
		super(realm);
	}

	/**
	 * @return the shared empty set, bound to the default realm of the thread that first asked
	 *         for it
	 */
	public static synchronized EmptyObservableSet getInstance() {
		if (instance == null) {
			instance = new EmptyObservableSet(Realm.getDefault());
		}
		return instance;
	}

	protected Set getWrappedSet() {
		return Collections.EMPTY_SET;
	}

	public Object getElementType() {
		return null;
	}

	/**
	 * The shared set stays usable: disposing it does nothing.
	 */
	public synchronized void dispose() {
	}
}
