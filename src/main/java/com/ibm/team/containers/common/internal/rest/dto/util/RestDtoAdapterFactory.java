/*
 * Supplies adapters for objects of the REST DTO package. createAdapter passes the target through a
 * RestDtoSwitch, whose cases call one create method per DTO class and fall back to
 * createEObjectAdapter. Every create method here returns null, so only subclasses that override
 * them produce adapters. isFactoryForType accepts the package itself or any EObject whose class
 * belongs to it.
 */
package com.ibm.team.containers.common.internal.rest.dto.util;

import com.ibm.team.containers.common.internal.rest.dto.ItemContainerDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerListDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemContainerQueryResultDTO;
import com.ibm.team.containers.common.internal.rest.dto.ItemHandleDTO;
import com.ibm.team.containers.common.internal.rest.dto.RestDtoPackage;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class RestDtoAdapterFactory extends AdapterFactoryImpl {
	/**
	 * Static and shared by all instances; the first constructor call fills it from
	 * RestDtoPackage.eINSTANCE.
	 */
	protected static RestDtoPackage modelPackage;

	public RestDtoAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = RestDtoPackage.eINSTANCE;
		}
	}

	public boolean isFactoryForType(Object object) {
		// Compared by identity, so only the registered package instance matches, not an equal
		// copy.
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			return ((EObject) object).eClass().getEPackage() == modelPackage;
		}
		return false;
	}

	/**
	 * Routes each of the four DTO types to its own create method; defaultCase covers any other
	 * EObject.
	 */
	protected RestDtoSwitch modelSwitch = new RestDtoSwitch() {
		public Object caseItemContainerQueryResultDTO(
				ItemContainerQueryResultDTO object) {
			return createItemContainerQueryResultDTOAdapter();
		}

		public Object caseItemContainerListDTO(
				ItemContainerListDTO object) {
			return createItemContainerListDTOAdapter();
		}

		public Object caseItemHandleDTO(ItemHandleDTO object) {
			return createItemHandleDTOAdapter();
		}

		public Object caseItemContainerDTO(ItemContainerDTO object) {
			return createItemContainerDTOAdapter();
		}

		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * The target is cast to EObject, so passing any other Notifier throws ClassCastException; with
	 * no overrides the result is null.
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}

	/**
	 * Returns null so that, unless a subclass overrides it, no adapter is made for this type.
	 */
	public Adapter createItemContainerQueryResultDTOAdapter() {
		return null;
	}

	public Adapter createItemContainerListDTOAdapter() {
		return null;
	}

	public Adapter createItemHandleDTOAdapter() {
		return null;
	}

	public Adapter createItemContainerDTOAdapter() {
		return null;
	}

	public Adapter createEObjectAdapter() {
		return null;
	}

} //RestDtoAdapterFactory
