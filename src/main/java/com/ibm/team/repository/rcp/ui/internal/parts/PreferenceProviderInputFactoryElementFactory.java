/*
 * Rebuilds a PreferenceProviderInputFactory from a saved memento through its package constructor;
 * if that constructor throws a CoreException, such as when the stored store class cannot be
 * loaded, the error is logged and null is returned.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class PreferenceProviderInputFactoryElementFactory implements IElementFactory {

	/**
	 * The persistable element built in PreferenceProviderInputFactory returns this ID from
	 * getFactoryId, which links its saved mementos to this factory.
	 */
	protected static final String ID = "com.ibm.team.repository.rcp.ui.preferenceProviderFactoryElementFactory"; //$NON-NLS-1$

	@Override
	public IAdaptable createElement(IMemento memento) {
		try {
			return new PreferenceProviderInputFactory(memento);
		} catch (CoreException e) {
			RepositoryUiPlugin.log(e);
		}
		return null;
	}
}
