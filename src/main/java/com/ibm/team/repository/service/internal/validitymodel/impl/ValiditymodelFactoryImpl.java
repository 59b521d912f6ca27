/*
 * Creates the validity model's EMF objects and converts its one enum data type to and from
 * strings. create maps an EClass's classifier ID to the matching create method, and
 * createFromString and convertToString route classifier ID 16 to the ValidityStatus helpers. init
 * returns the factory registered under "com.ibm.team.validity" when there is one and otherwise
 * builds a new instance. Any classifier ID without a case throws IllegalArgumentException naming
 * the class or data type.
 */
package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMapping;
import com.ibm.team.repository.service.internal.validitymodel.ContentHashToVersionMappingHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContext;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfo;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfile;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityStatus;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelFactory;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ValiditymodelFactoryImpl extends EFactoryImpl implements ValiditymodelFactory {
	/**
	 * Returns the registered factory, or creates the default factory implementation.
	 */
	public static ValiditymodelFactory init() {
		// The registry lookup or the cast can throw; the exception is logged rather than passed
		// on, so init still returns a usable factory.
		try {
			ValiditymodelFactory theValiditymodelFactory = (ValiditymodelFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.validity"); 
			// A null result means no factory is registered under that URI, so control falls
			// through to the default constructor.
			if (theValiditymodelFactory != null) {
				return theValiditymodelFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached both when the lookup finds nothing and when it failed with an exception.
		return new ValiditymodelFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public ValiditymodelFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only IDs 0, 1, 4, 5, 8, 9, 12 and 13 have cases here; any other ID, such as 2 or 3,
		// reaches the default and throws, so each new instantiable class needs its own case.
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createValidityInfo();
			case 1: return (EObject)createValidityInfoHandle();
			case 4: return (EObject)createValidityContext();
			case 5: return (EObject)createValidityContextHandle();
			case 8: return (EObject)createContentHashToVersionMapping();
			case 9: return (EObject)createContentHashToVersionMappingHandle();
			// Example: an EClass whose classifier ID is 12 yields a new ValidityProfileImpl,
			// returned as an EObject.
			case 12: return (EObject)createValidityProfile();
			case 13: return (EObject)createValidityProfileHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		// Data types share the package's classifier numbering, so only ID 16 is accepted here, and
		// any other ID throws.
		switch (eDataType.getClassifierID()) {
			// ValidityStatus
			case 16:
				return createValidityStatusFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			// ValidityStatus
			case 16:
				return convertValidityStatusToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	public ValidityInfo createValidityInfo() {
		ValidityInfoImpl validityInfo = new ValidityInfoImpl();
		return validityInfo;
	}

	public ValidityInfoHandle createValidityInfoHandle() {
		ValidityInfoHandleImpl validityInfoHandle = new ValidityInfoHandleImpl();
		return validityInfoHandle;
	}

	public ValidityContext createValidityContext() {
		ValidityContextImpl validityContext = new ValidityContextImpl();
		return validityContext;
	}

	public ValidityContextHandle createValidityContextHandle() {
		ValidityContextHandleImpl validityContextHandle = new ValidityContextHandleImpl();
		return validityContextHandle;
	}

	public ContentHashToVersionMapping createContentHashToVersionMapping() {
		ContentHashToVersionMappingImpl contentHashToVersionMapping = new ContentHashToVersionMappingImpl();
		return contentHashToVersionMapping;
	}

	public ContentHashToVersionMappingHandle createContentHashToVersionMappingHandle() {
		ContentHashToVersionMappingHandleImpl contentHashToVersionMappingHandle = new ContentHashToVersionMappingHandleImpl();
		return contentHashToVersionMappingHandle;
	}

	public ValidityProfile createValidityProfile() {
		ValidityProfileImpl validityProfile = new ValidityProfileImpl();
		return validityProfile;
	}

	public ValidityProfileHandle createValidityProfileHandle() {
		ValidityProfileHandleImpl validityProfileHandle = new ValidityProfileHandleImpl();
		return validityProfileHandle;
	}

	public ValidityStatus createValidityStatusFromString(EDataType eDataType, String initialValue) {
		// ValidityStatus.get gives null for a string that matches no literal, and that null
		// becomes an IllegalArgumentException naming the bad value and the data type.
		ValidityStatus result = ValidityStatus.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertValidityStatusToString(EDataType eDataType, Object instanceValue) {
		// A null status converts to null rather than the text "null"; any other value converts
		// through its own toString.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public ValiditymodelPackage getValiditymodelPackage() {
		// The cast relies on this factory's EPackage being the validity model package, while
		// getPackage reads the static package instance directly.
		return (ValiditymodelPackage)getEPackage();
	}

	public static ValiditymodelPackage getPackage() {
		return ValiditymodelPackage.eINSTANCE;
	}
}
