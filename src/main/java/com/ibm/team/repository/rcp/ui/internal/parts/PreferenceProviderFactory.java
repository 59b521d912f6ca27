/*
 * Recreates a saved element from a memento by loading the class named under the "class" and
 * "namespace" keys and calling its no-argument constructor.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class PreferenceProviderFactory implements IElementFactory {
	
	public static final String CLASS_NAME = "class"; //$NON-NLS-1$
	public static final String NAMESPACE = "namespace"; //$NON-NLS-1$

	public IAdaptable createElement(IMemento memento) {
		String className = memento.getString(CLASS_NAME);
		String namespace = memento.getString(NAMESPACE);
		// If either key is absent, or loading or instantiating fails, null is returned; failures
		// are logged first.
		if (className != null && namespace != null) {
			ClassIdentifier cid = new ClassIdentifier(namespace, className);
			try {
				return (IAdaptable) cid.loadClass().newInstance();
			} catch (InstantiationException e) {
				RepositoryUiPlugin.log(e);
			} catch (IllegalAccessException e) {
				RepositoryUiPlugin.log(e);
			} catch (ClassNotFoundException e) {
				RepositoryUiPlugin.log(e);
			}
			return null;
		}
		return null;
	}

}
