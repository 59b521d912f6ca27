package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.utils.ClassIdentifier;
import com.ibm.team.reports.rcp.ui.parts.PartFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * IElementFactory can serialize and deserialize Objects by a String id. In this
 * case we use the IElementFactory to deserialize {@link com.ibm.team.reports.rcp.ui.parts.PartFactory}s
 */
public class PartFactoryFactory implements IElementFactory {
    /**
     * Key for the namespace part of the ClassIdentifier. CLASS is the key for the class part.
     */
    public static final String NAMESPACE = "namespace"; //$NON-NLS-1$
    public static final String CLASS = "class"; //$NON-NLS-1$
    public static final String ID = "com.ibm.team.reports.rcp.ui.partFactoryFactory"; //$NON-NLS-1$

    /**
     * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
     */
    public IAdaptable createElement(IMemento memento) {
        // Both keys are required. A memento missing either one yields null instead of a
        // PartFactory.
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
