package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.Bundle;

/**
 * Implements a provider that can save and restore a
 * {@link IPreferenceProvider} through the workbench.
 */
public abstract class AbstractPreferenceProvider implements IPreferenceProvider, IPersistableElement, IAdaptable {

	public final String getFactoryId() {
		return "com.ibm.team.filesystem.ui.framework.preferenceProviderFactory";
	}
	
	/**
	 * @return the bundle containing this class.
	 */
	protected abstract Bundle getBundle();
	
	/**
	 * Only the concrete class name and the symbolic name of its bundle are written. Subclasses
	 * keep no other state through here.
	 */
	public final void saveState(IMemento memento) {
		memento.putString("class", getClass().getName());
		memento.putString("namespace", getBundle().getSymbolicName());
	}
	
	public final Object getAdapter(Class adapter) {
		// Returns this for the class itself or any superclass or interface it implements, and null
		// otherwise.
		if (adapter.isAssignableFrom(getClass()))
			return this;
		return null;
	}
	
}
