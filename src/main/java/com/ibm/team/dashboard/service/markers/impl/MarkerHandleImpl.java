/*
 * EMF implementation of the marker handle; it adds no features and reports MARKER_HANDLE as its
 * class, so reflective access sees only the handle's four inherited features.
 */
package com.ibm.team.dashboard.service.markers.impl;

import com.ibm.team.dashboard.service.markers.MarkerHandle;
import com.ibm.team.dashboard.service.markers.MarkersPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class MarkerHandleImpl extends SimpleItemHandleImpl implements MarkerHandle {
	protected int ALL_FLAGS = 0;

	protected MarkerHandleImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return MarkersPackage.Literals.MARKER_HANDLE;
	}

}
