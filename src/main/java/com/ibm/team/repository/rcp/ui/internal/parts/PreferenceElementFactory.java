package com.ibm.team.repository.rcp.ui.internal.parts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Element factory for preference elements
 *
 */
public class PreferenceElementFactory implements IElementFactory {

	/**
	 * Constant for the ID of this element factory
	 */
	public static final String ID = "com.ibm.team.repository.rcp.ui.preferenceFactory"; //$NON-NLS-1$

	/**
	 * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		// These keys must match those written when the element was saved. A missing key yields
		// null.
		String scope = memento.getString("scope"); //$NON-NLS-1$
		String path = memento.getString("path"); //$NON-NLS-1$
		String name = memento.getString("name"); //$NON-NLS-1$
		return new PreferencesInputFactory(scope, path, name);
	}
}
