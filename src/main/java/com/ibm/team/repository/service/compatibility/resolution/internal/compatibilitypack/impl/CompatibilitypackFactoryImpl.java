/*
 * Creates the model objects of the compatibilitypack package. init returns the factory already
 * registered for the package namespace, or builds a new one. create maps a classifier ID to the
 * matching concrete class, and IDs 0 and 1 line up with the EClasses the package implementation
 * creates in that same order.
 */
package com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.impl;

import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackFactory;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.CompatibilitypackPackage;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMapping;
import com.ibm.team.repository.service.compatibility.resolution.internal.compatibilitypack.URIMappingHandle;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class CompatibilitypackFactoryImpl extends EFactoryImpl implements CompatibilitypackFactory {
	
	public static CompatibilitypackFactory init(){
		// A lookup that throws is logged and ignored, and a null result also falls through, so a
		// caller always receives a factory.
		try {
			CompatibilitypackFactory theCompatibilitypackFactory = (CompatibilitypackFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.compatibilitypack");
			if (theCompatibilitypackFactory != null) {
				return theCompatibilitypackFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new CompatibilitypackFactoryImpl();
	}
	
	public CompatibilitypackFactoryImpl() {
		super();
	}
	
	public EObject create(EClass eClass) {
		// An unknown ID, such as a classifier from another package, raises
		// IllegalArgumentException instead of returning null.
		switch (eClass.getClassifierID()) {
		case 0: return (EObject)createURIMapping();
		case 1: return (EObject)createURIMappingHandle();
		default:
			throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}
	
	public URIMapping createURIMapping() {
		URIMappingImpl theURIMapping = new URIMappingImpl();
		return theURIMapping;
	}
	
	public URIMappingHandle createURIMappingHandle() {
		URIMappingHandleImpl theURIMappingHandle = new URIMappingHandleImpl();
		return theURIMappingHandle;
	}
	
	public CompatibilitypackPackage getCompatibilitypackPackage() {
		return (CompatibilitypackPackage)getEPackage();
	}
	
	public static CompatibilitypackPackage getPackage() {
		return CompatibilitypackPackage.eINSTANCE;
	}

} //CompatibilitypackFactoryImpl
