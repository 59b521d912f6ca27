package com.ibm.team.repository.rcp.ui.internal.selection;

import com.ibm.team.repository.rcp.common.IChangeListener;

import java.util.Collection;

public interface ITypedSelectionService
{
	/**
	 * This object is passed as the property to registered change listeners
	 * when the selection of a type changes.
	 */
	Object PROP_CHANGED = new Object();

	/**
	 * Selected objects adapted to the given type, or empty.
	 */
	Collection getSelection(Class type);

	void addListener(Class type, IChangeListener l);

	void removeListener(Class type, IChangeListener l);
}
