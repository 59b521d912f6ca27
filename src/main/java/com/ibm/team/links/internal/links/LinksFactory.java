package com.ibm.team.links.internal.links;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.links.internal.links.impl.LinksFactoryImpl;

/**
 * Creates the objects of the links metamodel.
 */
public interface LinksFactory extends EFactory {
	LinksFactory eINSTANCE = LinksFactoryImpl.init();

	Reference createReference();
}
