/*
 * Creates the objects of the links model's classes. init returns the factory that the EMF package
 * registry already holds for the links namespace URI, or a new one. create turns a metaclass's
 * classifier id into a new implementation object, so reflective EMF code such as copying or
 * loading can build Reference, AuditableLinkHandle and AuditableLink objects.
 */
package com.ibm.team.links.internal.links.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

import com.ibm.team.links.internal.links.LinksFactory;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.links.internal.links.Reference;

/**
 * Creates the objects of the links metamodel, for each class of the package.
 */
public class LinksFactoryImpl extends EFactoryImpl implements LinksFactory {
	/**
	 * @return the factory registered for the package, or a new one
	 */
	public static LinksFactory init() {
		// Any exception from the lookup or the cast is logged and execution falls through to a new
		// factory, so init never throws.
		try {
			LinksFactory theLinksFactory = (LinksFactory) EPackage.Registry.INSTANCE.getEFactory(LinksPackage.eNS_URI);
			if (theLinksFactory != null) {
				return theLinksFactory;
			}
		} catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new LinksFactoryImpl();
	}

	public LinksFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only the three ids below are accepted; any other classifier gets
		// IllegalArgumentException.
		switch (eClass.getClassifierID()) {
		case LinksPackage.REFERENCE:
			return createReference();
		case LinksPackage.AUDITABLE_LINK_HANDLE:
			return new AuditableLinkHandleImpl();
		case LinksPackage.AUDITABLE_LINK:
			return new AuditableLinkImpl();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public Reference createReference() {
		return new ReferenceImpl();
	}
}
