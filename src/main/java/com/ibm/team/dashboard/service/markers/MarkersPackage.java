/*
 * Describes the markers model to EMF: its name, its namespace and the numeric IDs of its two
 * classes and their features. Marker feature IDs 0 to 16 repeat the inherited item features, and
 * IDs 17 to 25 are the marker's own attributes, which MarkerImpl switches on. MarkerHandle has
 * only the first four IDs. The Literals interface keeps the EClass and EAttribute objects, fetched
 * from eINSTANCE when first used.
 */
package com.ibm.team.dashboard.service.markers;

import com.ibm.team.dashboard.service.markers.impl.MarkersPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

public interface MarkersPackage extends EPackage {
	String eNAME = "markers";

	String eNS_URI = "com.ibm.team.markers";

	String eNS_PREFIX = "markers";

	MarkersPackage eINSTANCE = MarkersPackageImpl.init();

	int MARKER = 0;

	/**
	 * These indices must follow the order of features in the Marker EClass; MarkerImpl adds
	 * EOFFSET_CORRECTION to them when it notifies or dispatches.
	 */
	int MARKER__STATE_ID = 0;
	int MARKER__ITEM_ID = 1;
	int MARKER__ORIGIN = 2;
	int MARKER__IMMUTABLE = 3;
	int MARKER__CONTEXT_ID = 4;
	int MARKER__MODIFIED = 5;
	int MARKER__MODIFIED_BY = 6;
	int MARKER__WORKING_COPY = 7;
	int MARKER__STRING_EXTENSIONS = 8;
	int MARKER__INT_EXTENSIONS = 9;
	int MARKER__BOOLEAN_EXTENSIONS = 10;
	int MARKER__TIMESTAMP_EXTENSIONS = 11;
	int MARKER__LONG_EXTENSIONS = 12;
	int MARKER__LARGE_STRING_EXTENSIONS = 13;
	int MARKER__MEDIUM_STRING_EXTENSIONS = 14;
	int MARKER__BIG_DECIMAL_EXTENSIONS = 15;
	int MARKER__PREDECESSOR = 16;
	int MARKER__LABEL = 17;
	int MARKER__ICON_URI = 18;
	int MARKER__URI = 19;
	int MARKER__APPLICATION = 20;
	int MARKER__DATA = 21;
	int MARKER__TYPE = 22;
	int MARKER__USER = 23;
	int MARKER__PROJECT = 24;
	int MARKER__TIMESTAMP = 25;

	/**
	 * Equals the highest marker feature index, 25, plus one.
	 */
	int MARKER_FEATURE_COUNT = 26;

	int MARKER_HANDLE = 1;

	int MARKER_HANDLE__STATE_ID = 0;
	int MARKER_HANDLE__ITEM_ID = 1;
	int MARKER_HANDLE__ORIGIN = 2;
	int MARKER_HANDLE__IMMUTABLE = 3;

	int MARKER_HANDLE_FEATURE_COUNT = 4;

	EClass getMarker();

	EAttribute getMarker_Label();

	EAttribute getMarker_IconUri();

	EAttribute getMarker_Uri();

	EAttribute getMarker_Application();

	EAttribute getMarker_Data();

	EAttribute getMarker_Type();

	EAttribute getMarker_User();

	EAttribute getMarker_Project();

	EAttribute getMarker_Timestamp();

	EClass getMarkerHandle();

	MarkersFactory getMarkersFactory();

	/**
	 * Initializing any of these fields goes through MarkersPackage.eINSTANCE, so the package is
	 * created first if it does not yet exist.
	 */
	interface Literals {
		EClass MARKER = MarkersPackage.eINSTANCE.getMarker();

		EAttribute MARKER__LABEL = MarkersPackage.eINSTANCE.getMarker_Label();

		EAttribute MARKER__ICON_URI = MarkersPackage.eINSTANCE.getMarker_IconUri();

		EAttribute MARKER__URI = MarkersPackage.eINSTANCE.getMarker_Uri();

		EAttribute MARKER__APPLICATION = MarkersPackage.eINSTANCE.getMarker_Application();

		EAttribute MARKER__DATA = MarkersPackage.eINSTANCE.getMarker_Data();

		EAttribute MARKER__TYPE = MarkersPackage.eINSTANCE.getMarker_Type();

		EAttribute MARKER__USER = MarkersPackage.eINSTANCE.getMarker_User();

		EAttribute MARKER__PROJECT = MarkersPackage.eINSTANCE.getMarker_Project();

		EAttribute MARKER__TIMESTAMP = MarkersPackage.eINSTANCE.getMarker_Timestamp();

		EClass MARKER_HANDLE = MarkersPackage.eINSTANCE.getMarkerHandle();

	}

}
