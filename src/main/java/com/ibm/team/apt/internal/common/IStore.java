package com.ibm.team.apt.internal.common;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;

/**
 * The auxiliary data of an iteration plan: an XML memento whose children are the stores kept under
 * their keys (the plan configuration, the plan modes' stores ...).
 */
public interface IStore {

	/**
	 * Creates stores.
	 */
	public static final Factory FACTORY = new Factory();

	/**
	 * Returns the store kept under the given key. Without one, <code>create</code> adds an empty
	 * store under the key and returns it; otherwise <code>null</code> is returned.
	 */
	public IMemento getStore(String key, boolean create);

	/**
	 * Creates stores.
	 */
	public static class Factory {

		/**
		 * The root element of an iteration plan's auxiliary data.
		 */
		private static final String ROOT = "auxiliaryData"; //$NON-NLS-1$

		/**
		 * A store holding nothing yet.
		 */
		public IStore createEmptyStore() {
			return new Store(XMLMemento.createWriteRoot(ROOT));
		}
	}

	/**
	 * The store over an XML memento.
	 */
	public static class Store implements IStore {

		private final XMLMemento fRoot;

		public Store(XMLMemento root) {
			fRoot = root;
		}

		public IMemento getStore(String key, boolean create) {
			IMemento store = fRoot.getChild(key);
			if (store == null && create) {
				store = fRoot.createChild(key);
			}
			return store;
		}
	}
}
