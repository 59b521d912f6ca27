/*
 * Builds the marker model objects for the package registered under "com.ibm.team.markers". init
 * returns the factory already registered for that URI, and falls back to a new instance when none
 * is found or the lookup fails; create picks the object to build from the classifier ID.
 */
package com.ibm.team.dashboard.service.markers.impl;

import com.ibm.team.dashboard.service.markers.Marker;
import com.ibm.team.dashboard.service.markers.MarkerHandle;
import com.ibm.team.dashboard.service.markers.MarkersFactory;
import com.ibm.team.dashboard.service.markers.MarkersPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class MarkersFactoryImpl extends EFactoryImpl implements MarkersFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static MarkersFactory init() {
		try {
			// A registered factory of another type makes this cast throw, and the catch below logs
			// that exception.
			MarkersFactory theMarkersFactory = (MarkersFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.markers"); 
			if (theMarkersFactory != null) {
				return theMarkersFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		return new MarkersFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public MarkersFactoryImpl() {
		super();
	}

	public EObject create(EClass eClass) {
		// IDs 0 and 1 are the ones MarkersPackageImpl passes to createEClass for Marker and
		// MarkerHandle; any other ID, such as 2, throws.
		switch (eClass.getClassifierID()) {
			case 0: return createMarker();
			case 1: return createMarkerHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	public Marker createMarker() {
		MarkerImpl marker = new MarkerImpl();
		return marker;
	}

	public MarkerHandle createMarkerHandle() {
		MarkerHandleImpl markerHandle = new MarkerHandleImpl();
		return markerHandle;
	}

	public MarkersPackage getMarkersPackage() {
		return (MarkersPackage)getEPackage();
	}

	public static MarkersPackage getPackage() {
		return MarkersPackage.eINSTANCE;
	}

} //MarkersFactoryImpl
