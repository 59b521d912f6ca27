/*
 * Declares the EMF metadata for the marshal package: three abstract classes, with the Marshaller
 * class carrying two attributes and several operations, plus two enums and a Class data type. init
 * builds or reuses the single instance, creates the contents, then initializes them by linking
 * supertypes, attribute types, operations and enum literals, and finally freezes the package.
 * createPackageContents must run before initializePackageContents, because the latter reads the
 * fields the former assigns. The attribute accessors depend on creation order: marshallerType sits
 * at index 0 and supportedType at index 1.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.ComplexTypeMarshaller;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingExceptionReasonCode;
import com.ibm.team.repository.common.internal.marshal.PrimitiveTypeMarshaller;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class MarshalPackageImpl extends EPackageImpl implements MarshalPackage {

	/**
	 * This and the following metadata fields stay null until createPackageContents runs.
	 */
	private EClass complexTypeMarshallerEClass = null;

	private EClass marshallerEClass = null;

	private EClass primitiveTypeMarshallerEClass = null;

	private EEnum marshallerTypeEEnum = null;

	private EEnum marshallingExceptionReasonCodeEEnum = null;

	private EDataType classEDataType = null;

	/**
	 * Private, so only init creates an instance. The package is bound to the namespace URI and to
	 * the factory singleton.
	 */
	private MarshalPackageImpl() {
		super("com.ibm.team.common.marshaller", MarshalFactory.eINSTANCE);
	}

	/**
	 * Static guard that makes later init calls return the registry entry instead of building the
	 * contents again.
	 */
	private static boolean isInited = false;

	/**
	 * Reuses a MarshalPackageImpl already in the registry, otherwise builds a new one. The flag is
	 * set before the contents are built, so a nested call made while the services package loads
	 * gets the registry entry rather than starting over.
	 */
	public static MarshalPackage init() {
		if (isInited) return (MarshalPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.common.marshaller");
		MarshalPackageImpl theMarshalPackage = (MarshalPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.common.marshaller") instanceof MarshalPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.common.marshaller") : new MarshalPackageImpl());
		isInited = true;
		// Loads the services package first, because initializePackageContents looks it up by URI
		// and uses its DataArgType and DataArg types.
		ServicesPackage.eINSTANCE.eClass();
		theMarshalPackage.createPackageContents();
		theMarshalPackage.initializePackageContents();
		// After freezing, the metadata is treated as fixed.
		theMarshalPackage.freeze();
		return theMarshalPackage;
	}

	public EClass getComplexTypeMarshaller() {
		return complexTypeMarshallerEClass;
	}

	public EClass getMarshaller() {
		return marshallerEClass;
	}

	/**
	 * Index 1 matches the second createEAttribute call in createPackageContents. Reordering those
	 * calls would swap what this accessor and the one below return.
	 */
	public EAttribute getMarshaller_SupportedType() {
		return (EAttribute)marshallerEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMarshaller_MarshallerType() {
		return (EAttribute)marshallerEClass.getEStructuralFeatures().get(0);
	}

	public EClass getPrimitiveTypeMarshaller() {
		return primitiveTypeMarshallerEClass;
	}

	public EEnum getMarshallerType() {
		return marshallerTypeEEnum;
	}

	public EEnum getMarshallingExceptionReasonCode() {
		return marshallingExceptionReasonCodeEEnum;
	}

	public EDataType getClass_() {
		return classEDataType;
	}

	public MarshalFactory getMarshalFactory() {
		return (MarshalFactory)getEFactoryInstance();
	}

	private boolean isCreated = false;

	/**
	 * The guard turns repeat calls into no-ops. IDs such as MARSHALLER__SUPPORTED_TYPE must follow
	 * the creation order used here.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		complexTypeMarshallerEClass = createEClass(COMPLEX_TYPE_MARSHALLER);

		marshallerEClass = createEClass(MARSHALLER);
		createEAttribute(marshallerEClass, MARSHALLER__MARSHALLER_TYPE);
		createEAttribute(marshallerEClass, MARSHALLER__SUPPORTED_TYPE);

		primitiveTypeMarshallerEClass = createEClass(PRIMITIVE_TYPE_MARSHALLER);

		marshallerTypeEEnum = createEEnum(MARSHALLER_TYPE);
		marshallingExceptionReasonCodeEEnum = createEEnum(MARSHALLING_EXCEPTION_REASON_CODE);

		classEDataType = createEDataType(CLASS);
	}

	private boolean isInitialized = false;

	/**
	 * Guarded like createPackageContents, and it needs that method to have run first, since every
	 * field it configures is assigned there.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		setName("marshal");
		setNsPrefix("marshaller");
		setNsURI("com.ibm.team.common.marshaller");

		ServicesPackage theServicesPackage = (ServicesPackage)EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/services.ecore");

		// Both concrete kinds inherit Marshaller's two attributes and its operations.
		complexTypeMarshallerEClass.getESuperTypes().add(this.getMarshaller());
		primitiveTypeMarshallerEClass.getESuperTypes().add(this.getMarshaller());

		initEClass(complexTypeMarshallerEClass, ComplexTypeMarshaller.class, "ComplexTypeMarshaller", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(marshallerEClass, Marshaller.class, "Marshaller", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Both attributes are single-valued and optional (0..1), and have no default value.
		initEAttribute(getMarshaller_MarshallerType(), this.getMarshallerType(), "marshallerType", null, 0, 1, Marshaller.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMarshaller_SupportedType(), this.getClass_(), "supportedType", null, 0, 1, Marshaller.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// These calls only declare operation signatures in the metadata; they add no behaviour.
		addEOperation(marshallerEClass, theServicesPackage.getDataArgType(), "getSupportedDataArgType", 0, 1);

		addEOperation(marshallerEClass, ecorePackage.getEString(), "getRegistrationName", 0, 1);

		// canMarshal is declared twice, once taking any object and once taking a Class, matching
		// the two Java overloads.
		EOperation op = addEOperation(marshallerEClass, ecorePackage.getEBoolean(), "canMarshal", 0, 1);
		addEParameter(op, ecorePackage.getEJavaObject(), "object", 0, 1);

		op = addEOperation(marshallerEClass, ecorePackage.getEBoolean(), "canMarshal", 0, 1);
		addEParameter(op, this.getClass_(), "type", 0, 1);

		op = addEOperation(marshallerEClass, theServicesPackage.getDataArg(), "marshalObjectToDataArg", 0, 1);
		addEParameter(op, ecorePackage.getEJavaObject(), "object", 0, 1);

		initEClass(primitiveTypeMarshallerEClass, PrimitiveTypeMarshaller.class, "PrimitiveTypeMarshaller", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Literals are added in this order, which is the order the EEnum lists them.
		initEEnum(marshallerTypeEEnum, MarshallerType.class, "MarshallerType");
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.PRIMITIVE_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.COMPLEX_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.VOID_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.CHARACTER_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.BYTE_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.STRING_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.INTEGER_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.SHORT_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.LONG_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.FLOAT_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.DOUBLE_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.BOOLEAN_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.TIMESTAMP_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.UUID_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.ENUMERATOR_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.EOBJECT_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.JSON_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.WEB_SERVICES_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.MIGRATION_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.ARRAY_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.PRIMITIVE_ARRAY_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.COMPLEX_ARRAY_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.OBJECT_ARRAY_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.UUID_ARRAY_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.BIG_DECIMAL_LITERAL);
		addEEnumLiteral(marshallerTypeEEnum, MarshallerType.INTEGER_ARRAY_LITERAL);

		initEEnum(marshallingExceptionReasonCodeEEnum, MarshallingExceptionReasonCode.class, "MarshallingExceptionReasonCode");
		addEEnumLiteral(marshallingExceptionReasonCodeEEnum, MarshallingExceptionReasonCode.CANNOT_MARSHAL_LITERAL);
		addEEnumLiteral(marshallingExceptionReasonCodeEEnum, MarshallingExceptionReasonCode.NULL_SUPPORTED_TYPE_LITERAL);
		addEEnumLiteral(marshallingExceptionReasonCodeEEnum, MarshallingExceptionReasonCode.CANNOT_DEMARSHAL_LITERAL);

		// Marked serializable, which allows the factory to convert Class values to and from
		// strings.
		initEDataType(classEDataType, Class.class, "Class", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

		// Creates the resource that holds this package under its namespace URI.
		createResource("com.ibm.team.common.marshaller");
	}

}
