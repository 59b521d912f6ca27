/*
 * Implements the EMF adapter factory for the Rest model package: it recognises the package and its
 * objects, and turns a target into an adapter through a type switch. isFactoryForType accepts the
 * package itself, or any EObject whose EClass belongs to it. createAdapter hands the target to an
 * anonymous RestSwitch whose cases each call a create method. Every create method here returns
 * null, so adapters exist only where a subclass overrides one.
 */
package com.ibm.team.calm.foundation.common.internal.rest.dto.util;

import com.ibm.team.calm.foundation.common.internal.rest.dto.PickerDescriptionDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ResourceResultDTO;
import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class RestAdapterFactory extends AdapterFactoryImpl {
	
	/**
	 * Static and shared by all instances; isFactoryForType compares against it by identity.
	 */
	protected static RestPackage modelPackage = null;

	public RestAdapterFactory() {
		super();
		// Only the first construction assigns the package; later instances reuse the same value.
		if (modelPackage == null) {
			modelPackage = RestPackage.eINSTANCE;
		}
		
	}

	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			EObject obj = (EObject)object;
			if (obj.eClass().getEPackage() == modelPackage) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each case delegates to its create method; objects matching no listed DTO type fall to
	 * defaultCase and createEObjectAdapter.
	 */
	protected RestSwitch modelSwitch = new RestSwitch() {

		public Object casePickerDescriptionDTO(PickerDescriptionDTO object) {
			return createPickerDescriptionDTOAdapter();
		}

		public Object caseServiceProviderDTO(ServiceProviderDTO object) {
			return createServiceProviderDTOAdapter();
		}

		public Object caseResourceResultDTO(ResourceResultDTO object) {
			return createResourceResultDTOAdapter();
		}

		public Object defaultCase(EObject object) {
			return createEObjectAdapter();
		}
	};

	/**
	 * The cast means a Notifier that is not an EObject raises ClassCastException rather than
	 * yielding null.
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter) modelSwitch.doSwitch((EObject)target);
	}

	public Adapter createPickerDescriptionDTOAdapter() {
		return null;
	}

	public Adapter createServiceProviderDTOAdapter() {
		return null;
	}

	public Adapter createResourceResultDTOAdapter() {
		return null;
	}

	public Adapter createEObjectAdapter() {
		return null;
	}

}
