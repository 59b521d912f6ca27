/*
 * Model package metadata for containers: its name, namespace and prefix, numeric identifiers for
 * the four model classes and their features, and getters for the matching model objects.
 */
package com.ibm.team.containers.common.internal;

import com.ibm.team.containers.common.internal.impl.ContainersPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public interface ContainersPackage extends EPackage {
	
	String eNAME = "containers";
	String eNS_URI = "com.ibm.team.containers";
	String eNS_PREFIX = "containers";
	
	/**
	 * Singleton package instance, obtained from ContainersPackageImpl.init() during interface
	 * initialization; the Literals fields below read from it.
	 */
	ContainersPackage eINSTANCE = ContainersPackageImpl.init();
	
	/**
	 * Classifier identifiers run from 0 to 3: container, handle, handle facade and container
	 * facade.
	 */
	int ITEM_CONTAINER = 0;
	/**
	 * The first four feature identifiers are the same for the container and its handle, so a
	 * shared feature keeps the same index in both.
	 */
	int ITEM_CONTAINER__STATE_ID = 0;
	int ITEM_CONTAINER__ITEM_ID = 1;
	int ITEM_CONTAINER__ORIGIN = 2;
	int ITEM_CONTAINER__IMMUTABLE = 3;
	int ITEM_CONTAINER__CONTEXT_ID = 4;
	int ITEM_CONTAINER__MODIFIED = 5;
	int ITEM_CONTAINER__MODIFIED_BY = 6;
	int ITEM_CONTAINER__WORKING_COPY = 7;
	int ITEM_CONTAINER__STRING_EXTENSIONS = 8;
	int ITEM_CONTAINER__INT_EXTENSIONS = 9;
	int ITEM_CONTAINER__BOOLEAN_EXTENSIONS = 10;
	int ITEM_CONTAINER__TIMESTAMP_EXTENSIONS = 11;
	int ITEM_CONTAINER__LONG_EXTENSIONS = 12;
	int ITEM_CONTAINER__LARGE_STRING_EXTENSIONS = 13;
	int ITEM_CONTAINER__MEDIUM_STRING_EXTENSIONS = 14;
	int ITEM_CONTAINER__BIG_DECIMAL_EXTENSIONS = 15;
	int ITEM_CONTAINER__PREDECESSOR = 17;
	int ITEM_CONTAINER__NAME = 18;
	int ITEM_CONTAINER__OWNER = 19;
	/**
	 * One more than the highest container feature identifier, 19.
	 */
	int ITEM_CONTAINER_FEATURE_COUNT = 20;
	
	int ITEM_CONTAINER_HANDLE = 1;
	int ITEM_CONTAINER_HANDLE__STATE_ID = 0;
	int ITEM_CONTAINER_HANDLE__ITEM_ID = 1;
	int ITEM_CONTAINER_HANDLE__ORIGIN = 2;
	int ITEM_CONTAINER_HANDLE__IMMUTABLE = 3;
	int ITEM_CONTAINER_HANDLE_FEATURE_COUNT = 4;
	
	/**
	 * Neither facade class declares any features, so both feature counts are zero.
	 */
	int ITEM_CONTAINER_HANDLE_FACADE = 2;
	int ITEM_CONTAINER_HANDLE_FACADE_FEATURE_COUNT = 0;
	
	int ITEM_CONTAINER_FACADE = 3;
	int ITEM_CONTAINER_FACADE_FEATURE_COUNT = 0;
	
	EClass getItemContainer();

	EAttribute getItemContainer_Name();

	EReference getItemContainer_Owner();

	EClass getItemContainerHandle();

	EClass getItemContainerHandleFacade();

	EClass getItemContainerFacade();
	
	ContainersFactory getContainersFactory();
	
	/**
	 * Each constant calls an eINSTANCE getter, so first use of Literals needs the package already
	 * initialized.
	 */
	public interface Literals {
		 EClass ITEM_CONTAINER = eINSTANCE.getItemContainer();
		 EAttribute ITEM_CONTAINER__NAME = eINSTANCE.getItemContainer_Name();
		 EReference ITEM_CONTAINER__OWNER = eINSTANCE.getItemContainer_Owner();
		 
		 EClass ITEM_CONTAINER_HANDLE = eINSTANCE.getItemContainerHandle();

		 EClass ITEM_CONTAINER_HANDLE_FACADE = eINSTANCE.getItemContainerHandleFacade();

		 EClass ITEM_CONTAINER_FACADE = eINSTANCE.getItemContainerFacade();

	}
}
