/*
 * Adapts an IMemento to the StringStore interface: values are read and written directly on the
 * wrapped memento, and each child store wraps a child memento, so the nested stores mirror the
 * memento tree. Registering listeners is rejected.
 */
package com.ibm.team.repository.rcp.ui.internal.utils;

import com.ibm.team.repository.rcp.core.preferences.StringStore;

import org.eclipse.ui.IMemento;

/**
 * A store that reads and writes to a memento
 */
class MementoStore extends StringStore {
	
	private IMemento memento;
	
	public MementoStore(IMemento memento) {
		this.memento = memento;
	}
	
	///////////////////
	// Stubbed-out functions
	
	public void addNodeListener(NodeListener toAdd) {
		throw new UnsupportedOperationException();
	}
	
	public void addValueListener(ValueListener toAdd) {
		throw new UnsupportedOperationException();
	}
	
	///////////////////
	// Override-ables

	public String get(String key) {
		return memento.getString(key);
	}
	
	public StringStore getChild(String key) {
		IMemento[] children = memento.getChildren(key);
		if (children.length != 0) {
			// When several children share the key, only the first is used.
			return new MementoStore(children[0]);
		}
		return null;
	}
	
	public StringStore createChild(String key) {
		// Reuses an existing child so repeated calls don't add duplicate children under one key.
		StringStore existing = getChild(key);
		if (existing != null) {
			return existing;
		}
		return new MementoStore(memento.createChild(key));		
	}
	
	public void putString(String key, String value) {
		memento.putString(key, value);
	}
}
