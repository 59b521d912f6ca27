/*
 * Creates EMF adapters for objects of the services model by passing each target through a
 * ServicesSwitch subclass. createAdapter hands the target to modelSwitch, and each case method
 * there calls the matching create method. If that returns null, the switch falls back to the
 * supertype's create method and then to createEObjectAdapter. Every create method here returns
 * null, so a subclass has to override the ones it needs. The package singleton is kept in a static
 * field that all instances share.
 */
package com.ibm.team.repository.common.transport.internal.services.util;

import com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.Message;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

import java.util.Map;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

public class ServicesAdapterFactory extends AdapterFactoryImpl {
	/**
	 * Set by the first constructor call; isFactoryForType compares against it by identity, not by
	 * equality.
	 */
	protected static ServicesPackage modelPackage;
	
	public ServicesAdapterFactory() {
		if (modelPackage == null) {
			modelPackage = ServicesPackage.eINSTANCE;
		}
	}

	/**
	 * Returns true for the package object itself or for any EObject whose class is declared in
	 * that package. Anything else, including null, returns false.
	 */
	public boolean isFactoryForType(Object object) {
		if (object == modelPackage) {
			return true;
		}
		if (object instanceof EObject) {
			if (((EObject)object).eClass().getEPackage() == modelPackage) {
				return true;
			}
		}
		else {
			return false;
		}
	
		return false;
	}

	/**
	 * Each override returns an adapter from the matching create method. A null return lets
	 * ServicesSwitch try the supertype case. For a Request the order is createRequestAdapter, then
	 * createMessageAdapter, then createEObjectAdapter.
	 */
	protected ServicesSwitch modelSwitch =
		new ServicesSwitch() {
			public Object caseComplexArrayDataArg(ComplexArrayDataArg object) {
				return createComplexArrayDataArgAdapter();
			}
			public Object caseComplexDataArg(ComplexDataArg object) {
				return createComplexDataArgAdapter();
			}
			public Object caseDataArg(DataArg object) {
				return createDataArgAdapter();
			}
			public Object caseMessage(Message object) {
				return createMessageAdapter();
			}
			public Object casePrimitiveArrayDataArg(PrimitiveArrayDataArg object) {
				return createPrimitiveArrayDataArgAdapter();
			}
			public Object casePrimitiveDataArg(PrimitiveDataArg object) {
				return createPrimitiveDataArgAdapter();
			}
			public Object caseRequest(Request object) {
				return createRequestAdapter();
			}
			public Object caseResponse(Response object) {
				return createResponseAdapter();
			}
			public Object caseEStringToEObjectMapEntry(Map.Entry object) {
				return createEStringToEObjectMapEntryAdapter();
			}
			public Object caseNullDataArg(NullDataArg object) {
				return createNullDataArgAdapter();
			}
			public Object caseObjectArrayDataArg(ObjectArrayDataArg object) {
				return createObjectArrayDataArgAdapter();
			}
			public Object defaultCase(EObject object) {
				return createEObjectAdapter();
			}
		};

	/**
	 * The target must be an EObject; any other Notifier fails the cast with ClassCastException. A
	 * null result means no adapter is created for this target.
	 */
	public Adapter createAdapter(Notifier target) {
		return (Adapter)modelSwitch.doSwitch((EObject)target);
	}


	/**
	 * Returning null here makes the dispatch fall back to createDataArgAdapter and then
	 * createEObjectAdapter.
	 */
	public Adapter createComplexArrayDataArgAdapter() {
		return null;
	}

	
	public Adapter createComplexDataArgAdapter() {
		return null;
	}

	
	public Adapter createDataArgAdapter() {
		return null;
	}

	
	public Adapter createMessageAdapter() {
		return null;
	}

	
	public Adapter createPrimitiveArrayDataArgAdapter() {
		return null;
	}

	
	public Adapter createPrimitiveDataArgAdapter() {
		return null;
	}

	
	public Adapter createRequestAdapter() {
		return null;
	}

	
	public Adapter createResponseAdapter() {
		return null;
	}

	
	public Adapter createEStringToEObjectMapEntryAdapter() {
		return null;
	}

	
	public Adapter createNullDataArgAdapter() {
		return null;
	}

	
	public Adapter createObjectArrayDataArgAdapter() {
		return null;
	}

	
	/**
	 * This is the last fallback on every dispatch path, so a null here makes createAdapter return
	 * null.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
