/*
 * Restores a PartFactory from a memento by reading its class and namespace strings and building a
 * ClassIdentifier from them. If either attribute is missing it returns null and creates nothing,
 * so callers must handle a missing element.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.core.utils.ClassIdentifier;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class PartFactoryFactory implements IElementFactory{

	public static final String NAMESPACE = "namespace"; //$NON-NLS-1$
	public static final String CLASS = "class"; //$NON-NLS-1$
	
	public static final String ID = "com.ibm.team.repository.rcp.ui.partFactoryFactory";  //$NON-NLS-1$

	@SuppressWarnings("restriction")
	public IAdaptable createElement(IMemento memento) {
		String clazz = memento.getString(CLASS);
		if (clazz == null) {
			return null;
		}
		String namespace = memento.getString(NAMESPACE);
		if (namespace == null) {
			return null;
		}
		return new PartFactory(new ClassIdentifier(namespace, clazz));
	}
	
}
