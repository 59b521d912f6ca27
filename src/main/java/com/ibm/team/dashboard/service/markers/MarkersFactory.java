/*
 * Factory contract for markers and their handles; eINSTANCE holds the shared factory that
 * MarkersFactoryImpl.init returns when this interface initializes.
 */
package com.ibm.team.dashboard.service.markers;

import com.ibm.team.dashboard.service.markers.impl.MarkersFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface MarkersFactory extends EFactory {
	MarkersFactory eINSTANCE = MarkersFactoryImpl.init();

	Marker createMarker();

	MarkerHandle createMarkerHandle();

	MarkersPackage getMarkersPackage();

}
