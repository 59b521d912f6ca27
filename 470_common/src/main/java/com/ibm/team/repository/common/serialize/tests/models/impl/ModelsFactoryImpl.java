/*
 * Creates AllTypes objects and converts the model's four data types to and from text, picking the
 * branch by the classifier ID of the EClass or EDataType it is given. These IDs are the ones
 * ModelsPackageImpl.createPackageContents assigns: AllTypes 0, SampleEnum 1, UUID 2, Timestamp 3
 * and ExtensionKind 4. Enum text is parsed here. The other three data types fall back to
 * EFactoryImpl's default conversion. The static init prefers a factory already registered under
 * the package namespace URI.
 */
package com.ibm.team.repository.common.serialize.tests.models.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ExtensionKind;
import com.ibm.team.repository.common.serialize.tests.models.AllTypes;
import com.ibm.team.repository.common.serialize.tests.models.ModelsFactory;
import com.ibm.team.repository.common.serialize.tests.models.ModelsPackage;
import com.ibm.team.repository.common.serialize.tests.models.SampleEnum;

import java.sql.Timestamp;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ModelsFactoryImpl extends EFactoryImpl implements ModelsFactory {

	/**
	 * Returns the registered factory when the lookup yields one. A null result or any exception
	 * during the lookup or cast falls through to a fresh instance, so the caller never gets null.
	 */
	public static ModelsFactory init() {
		try {
			ModelsFactory theModelsFactory = (ModelsFactory)EPackage.Registry.INSTANCE.getEFactory("http:///com/ibm/team/repository/common/serialize/tests/models.ecore");
			if (theModelsFactory != null) {
				return theModelsFactory;
			}
		}
		catch (Exception exception) {
			// The failure is only logged, so a broken registry entry degrades to a new local
			// factory instead of stopping startup.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ModelsFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		// Only ID 0 is a class in this package. Passing any other EClass, such as one from another
		// package, reaches the exception.
		switch (eClass.getClassifierID()) {
			case 0: return createAllTypes();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		// IDs 1 to 4 are data types. ID 0 is a class, so it lands in the default branch with the
		// other unknown IDs.
		switch (eDataType.getClassifierID()) {
			case 1:
				return createSampleEnumFromString(eDataType, initialValue);
			case 2:
				return createUUIDFromString(eDataType, initialValue);
			case 3:
				return createTimestampFromString(eDataType, initialValue);
			case 4:
				return createExtensionKindFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public String convertToString(EDataType eDataType, Object instanceValue) {
		// The cases mirror createFromString, so text written for a data type is read back through
		// the matching create method.
		switch (eDataType.getClassifierID()) {
			case 1:
				return convertSampleEnumToString(eDataType, instanceValue);
			case 2:
				return convertUUIDToString(eDataType, instanceValue);
			case 3:
				return convertTimestampToString(eDataType, instanceValue);
			case 4:
				return convertExtensionKindToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	@Override
	public AllTypes createAllTypes() {
		AllTypesImpl allTypes = new AllTypesImpl();
		return allTypes;
	}

	public SampleEnum createSampleEnumFromString(EDataType eDataType, String initialValue) {
		SampleEnum result = SampleEnum.get(initialValue);
		// A null from SampleEnum.get is turned into an exception naming the text and the data
		// type, so callers never receive null for bad input.
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertSampleEnumToString(EDataType eDataType, Object instanceValue) {
		// Null maps to null rather than the string "null". Any other value is written with its
		// toString.
		return instanceValue == null ? null : instanceValue.toString();
	}

	public UUID createUUIDFromString(EDataType eDataType, String initialValue) {
		// The cast relies on the instance class set for this data type in
		// initializePackageContents, which is UUID here.
		return (UUID)super.createFromString(eDataType, initialValue);
	}

	public String convertUUIDToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	public Timestamp createTimestampFromString(EDataType eDataType, String initialValue) {
		return (Timestamp)super.createFromString(eDataType, initialValue);
	}

	public String convertTimestampToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	public ExtensionKind createExtensionKindFromString(EDataType eDataType, String initialValue) {
		return (ExtensionKind)super.createFromString(eDataType, initialValue);
	}

	public String convertExtensionKindToString(EDataType eDataType, Object instanceValue) {
		return super.convertToString(eDataType, instanceValue);
	}

	@Override
	public ModelsPackage getModelsPackage() {
		// The cast assumes this factory is attached to a ModelsPackage, as the package constructor
		// arranges.
		return (ModelsPackage)getEPackage();
	}

	/**
	 * Reads the shared ModelsPackage.eINSTANCE, not the package this particular factory instance
	 * is attached to.
	 */
	public static ModelsPackage getPackage() {
		return ModelsPackage.eINSTANCE;
	}

} //ModelsFactoryImpl
