package com.ibm.team.repository.internal.tests.refpatterns;

import com.ibm.team.repository.internal.tests.refpatterns.impl.RefpatternsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * {@link EFactory} subclass for the Reference Patterns data model which is used to create instances of the interfaces.
 */
public interface RefpatternsFactory extends EFactory {
	/**
	 * This is the shared factory built by RefpatternsFactoryImpl.init() when the interface is
	 * first initialised.
	 */
	RefpatternsFactory eINSTANCE = RefpatternsFactoryImpl.init();

	RefItemSubclass createRefItemSubclass();
	
	RefItemSubclassHandle createRefItemSubclassHandle();
	
	RefItem createRefItem();
	
	RefItemHandle createRefItemHandle();
	
	NoRefs createNoRefs();
	
	RefHelper createRefHelper();

	/**
	 * Returns the package whose EClasses this factory creates instances of.
	 */
	RefpatternsPackage getRefpatternsPackage();
}
