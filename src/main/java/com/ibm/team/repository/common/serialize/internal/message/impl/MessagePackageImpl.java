package com.ibm.team.repository.common.serialize.internal.message.impl;

import com.ibm.team.repository.common.serialize.internal.message.Fault;
import com.ibm.team.repository.common.serialize.internal.message.MessageFactory;
import com.ibm.team.repository.common.serialize.internal.message.MessagePackage;
import com.ibm.team.repository.common.serialize.internal.message.Request;
import com.ibm.team.repository.common.serialize.internal.message.Response;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the Ecore metadata for the four classes in two passes. createPackageContents makes bare
 * classes and features in ID order; initializePackageContents names, types and bounds them. Each
 * pass is guarded so it runs at most once per instance.
 */
public class MessagePackageImpl extends EPackageImpl implements MessagePackage {
	private EClass faultEClass = null;

	private EClass requestEClass = null;

	private EClass responseEClass = null;

	private EClass typedObjectEClass = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.ibm.team.repository.common.serialize.internal.message.MessagePackage#eNS_URI
	 * @see #init()
	 */
	private MessagePackageImpl() {
		// The superclass constructor registers this package under eNS_URI and links it to the
		// factory instance.
		super(eNS_URI, MessageFactory.eINSTANCE);
	}

	/**
	 * Static guard. Once set, init returns whatever the registry holds for eNS_URI instead of
	 * building again.
	 */
	private static boolean isInited = false;

	/**
	 * This method is used to initialize {@link MessagePackage#eINSTANCE} when that field is accessed.
	 * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
	public static MessagePackage init() {
		if (isInited) return (MessagePackage)EPackage.Registry.INSTANCE.getEPackage(MessagePackage.eNS_URI);

		// Obtain or create and register package
		MessagePackageImpl theMessagePackage = (MessagePackageImpl)(EPackage.Registry.INSTANCE.getEPackage(MessagePackage.eNS_URI) instanceof MessagePackageImpl ? EPackage.Registry.INSTANCE.getEPackage(MessagePackage.eNS_URI) : new MessagePackageImpl());

		// Set before the build steps, so a nested init call made while they run returns the
		// registered package instead of starting another build.
		isInited = true;

		// Create package meta-data objects
		theMessagePackage.createPackageContents();

		// Initialize created meta-data
		theMessagePackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theMessagePackage.freeze();

		// The package is frozen before it is returned, so callers see finished, unchangeable
		// metadata.
		return theMessagePackage;
	}

	public EClass getFault() {
		return faultEClass;
	}

	public EAttribute getFault_Type() {
		// Indexes 0 to 2 follow the order of the createEAttribute calls for faultEClass and must
		// equal FAULT__TYPE to FAULT__DATA.
		return (EAttribute)faultEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFault_Message() {
		return (EAttribute)faultEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getFault_Data() {
		return (EAttribute)faultEClass.getEStructuralFeatures().get(2);
	}

	public EClass getRequest() {
		return requestEClass;
	}

	public EAttribute getRequest_Interface() {
		return (EAttribute)requestEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getRequest_Method() {
		return (EAttribute)requestEClass.getEStructuralFeatures().get(1);
	}

	public EReference getRequest_Parameters() {
		return (EReference)requestEClass.getEStructuralFeatures().get(2);
	}

	public EClass getResponse() {
		return responseEClass;
	}

	public EReference getResponse_Result() {
		return (EReference)responseEClass.getEStructuralFeatures().get(0);
	}

	public EReference getResponse_Fault() {
		return (EReference)responseEClass.getEStructuralFeatures().get(1);
	}

	public EClass getTypedObject() {
		return typedObjectEClass;
	}

	public EAttribute getTypedObject_Value() {
		return (EAttribute)typedObjectEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTypedObject_ValueClass() {
		return (EAttribute)typedObjectEClass.getEStructuralFeatures().get(1);
	}

	public MessageFactory getMessageFactory() {
		return (MessageFactory)getEFactoryInstance();
	}

	/**
	 * Guards createPackageContents; a second call would replace the EClass fields.
	 */
	private boolean isCreated = false;

	/**
	 * This method is used to create the package {@link MessagePackage#eINSTANCE} content.
	 */
	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		// EClass Fault
		faultEClass = createEClass(FAULT);
		// Features are stored in call order. The getters above read them back by that position, so
		// this order is part of the feature IDs.
		createEAttribute(faultEClass, FAULT__TYPE);
		createEAttribute(faultEClass, FAULT__MESSAGE);
		createEAttribute(faultEClass, FAULT__DATA);

		// EClass Request
		requestEClass = createEClass(REQUEST);
		createEAttribute(requestEClass, REQUEST__INTERFACE);
		createEAttribute(requestEClass, REQUEST__METHOD);
		createEReference(requestEClass, REQUEST__PARAMETERS);

		// EClass Response
		responseEClass = createEClass(RESPONSE);
		createEReference(responseEClass, RESPONSE__RESULT);
		createEReference(responseEClass, RESPONSE__FAULT);

		// EClass TypedObject
		typedObjectEClass = createEClass(TYPED_OBJECT);
		createEAttribute(typedObjectEClass, TYPED_OBJECT__VALUE);
		createEAttribute(typedObjectEClass, TYPED_OBJECT__VALUE_CLASS);
	}

	private boolean isInitialized = false;

	/**
	 * This method is used to complete the initialization of the package {@link MessagePackage#eINSTANCE} content.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		// Set first, so a repeated call skips the init steps entirely.
		isInitialized = true;

		// Set package name and namespace prefix info
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Initialize classes and features
		initEClass(faultEClass, Fault.class, "Fault", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Lower bound 0, upper bound 1 and default null make every attribute optional and
		// single-valued.
		initEAttribute(getFault_Type(),
				ecorePackage.getEString(),
				"type", null, 0, 1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFault_Message(),
				ecorePackage.getEString(),
				"message", null, 0, 1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFault_Data(),
				ecorePackage.getEJavaObject(),
				"data", null, 0, 1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(requestEClass, Request.class, "Request", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getRequest_Interface(),
				ecorePackage.getEString(),
				"interface", null, 0, 1, Request.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getRequest_Method(),
				ecorePackage.getEString(),
				"method", null, 0, 1, Request.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// Upper bound -1 means unbounded. The list is non-composite, so parameters are referenced,
		// not contained, and proxies in it are resolved on access.
		initEReference(getRequest_Parameters(),
				getTypedObject(),
				null, "parameters", null, 0, -1, Request.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(responseEClass, Response.class, "Response", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Result and fault are single non-composite references with proxy resolution, which
		// ResponseImpl carries out in its getters.
		initEReference(getResponse_Result(),
				getTypedObject(),
				null, "result", null, 0, 1, Response.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getResponse_Fault(),
				getFault(),
				null, "fault", null, 0, 1, Response.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(typedObjectEClass, TypedObject.class, "TypedObject", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTypedObject_Value(),
				ecorePackage.getEJavaObject(),
				"value", null, 0, 1, TypedObject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTypedObject_ValueClass(),
				ecorePackage.getEString(),
				"valueClass", null, 0, 1, TypedObject.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Create resource
		createResource(eNS_URI);
	}

} //MessagePackageImpl
