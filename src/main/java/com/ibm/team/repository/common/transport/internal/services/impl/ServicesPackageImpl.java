/*
 * Builds, at run time, the metamodel for the services model: eleven classes, DataArg's subtypes,
 * Message's Request and Response subtypes, a string-to-EObject map entry, and the DataArgType enum
 * with its literals. init() runs the steps in a fixed order: obtain or construct the package,
 * createPackageContents to make empty classes and features, initializePackageContents to name,
 * type and link them, then freeze. Feature getters index each class's own feature list, so their
 * positions depend on the creation order in createPackageContents. The classifier IDs given here
 * are the ones ServicesFactoryImpl switches on, and marshal annotations are attached as the last
 * step of initialization.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.Message;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveDataArg;
import com.ibm.team.repository.common.transport.internal.services.Request;
import com.ibm.team.repository.common.transport.internal.services.Response;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;
import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ServicesPackageImpl extends EPackageImpl implements ServicesPackage {
    /**
     * Like the other classifier fields below, stays null until createPackageContents runs, so the
     * getters return null on a package that was constructed but not yet built.
     */
    private EClass complexArrayDataArgEClass = null;

    private EClass complexDataArgEClass = null;

    private EClass dataArgEClass = null;

    private EClass messageEClass = null;

    private EClass primitiveArrayDataArgEClass = null;

    private EClass primitiveDataArgEClass = null;

    private EClass requestEClass = null;

    private EClass responseEClass = null;

    private EClass eStringToEObjectMapEntryEClass = null;

    private EClass nullDataArgEClass = null;

    private EClass objectArrayDataArgEClass = null;

    private EEnum dataArgTypeEEnum = null;

    /**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see #init()
	 */
    private ServicesPackageImpl() {
        // Passes the namespace URI and the factory singleton up to EPackageImpl, so instances are
        // created through ServicesFactory.
        super("http:///com/ibm/team/core/services.ecore", ServicesFactory.eINSTANCE);
    }

    /**
     * Static, so it guards the whole process: once set, every later init() call goes straight to
     * the registry instead of building again.
     */
    private static boolean isInited = false;

    /**
	 * Creates, registers, and initializes the <b>Package</b> for this
	 * model. The meta-model objects are created before they are initialized.
	 * <p>Invocation of this method will not affect a package that has
	 * already been initialized.
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
    public static ServicesPackage init() {
        // Returns whatever is registered under the namespace URI, which is this package once it
        // has been constructed.
        if (isInited) return (ServicesPackage) EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/services.ecore");

        // Obtain or create and register package
        ServicesPackageImpl theServicesPackage = (ServicesPackageImpl) (EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/services.ecore") instanceof ServicesPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http:///com/ibm/team/core/services.ecore") : new ServicesPackageImpl());

        // Set before the build steps run, so a call to init() made while they are still running
        // returns early instead of starting a second build.
        isInited = true;

        // Create package meta-data objects
        theServicesPackage.createPackageContents();

        // Initialize created meta-data
        theServicesPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theServicesPackage.freeze();

        return theServicesPackage;
    }

    public EClass getComplexArrayDataArg() {
        return complexArrayDataArgEClass;
    }

    public EReference getComplexArrayDataArg_Values() {
        // Index 0 is the class's own first feature, not its feature ID: values has ID 1 because
        // DataArg's inherited type attribute takes ID 0, but it sits first in this class's own
        // list.
        return (EReference) complexArrayDataArgEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getComplexArrayDataArg_Indices() {
        return (EAttribute) complexArrayDataArgEClass.getEStructuralFeatures().get(1);
    }

    public EClass getComplexDataArg() {
        return complexDataArgEClass;
    }

    public EReference getComplexDataArg_Value() {
        return (EReference) complexDataArgEClass.getEStructuralFeatures().get(0);
    }

    public EClass getDataArg() {
        return dataArgEClass;
    }

    public EAttribute getDataArg_Type() {
        // DataArg's only feature, type, is the one each of its subclasses inherits at feature ID
        // 0.
        return (EAttribute) dataArgEClass.getEStructuralFeatures().get(0);
    }

    public EClass getMessage() {
        return messageEClass;
    }

    public EAttribute getMessage_Method() {
        return (EAttribute) messageEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getMessage_Interface() {
        return (EAttribute) messageEClass.getEStructuralFeatures().get(1);
    }

    public EClass getPrimitiveArrayDataArg() {
        return primitiveArrayDataArgEClass;
    }

    public EAttribute getPrimitiveArrayDataArg_Values() {
        return (EAttribute) primitiveArrayDataArgEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getPrimitiveArrayDataArg_Indices() {
        return (EAttribute) primitiveArrayDataArgEClass.getEStructuralFeatures().get(1);
    }

    public EClass getPrimitiveDataArg() {
        return primitiveDataArgEClass;
    }

    public EAttribute getPrimitiveDataArg_Value() {
        return (EAttribute) primitiveDataArgEClass.getEStructuralFeatures().get(0);
    }

    public EClass getRequest() {
        return requestEClass;
    }

    public EReference getRequest_Parameters() {
        // Request's own parameters feature is at index 0 here, though its feature ID is 2, after
        // Message's method (0) and interface (1).
        return (EReference) requestEClass.getEStructuralFeatures().get(0);
    }

    public EClass getResponse() {
        return responseEClass;
    }

    public EReference getResponse_ReturnValue() {
        return (EReference) responseEClass.getEStructuralFeatures().get(0);
    }

    public EClass getEStringToEObjectMapEntry() {
        return eStringToEObjectMapEntryEClass;
    }

    public EAttribute getEStringToEObjectMapEntry_Key() {
        // Key comes first and value second, matching the order of the createEAttribute and
        // createEReference calls for classifier 8.
        return (EAttribute) eStringToEObjectMapEntryEClass.getEStructuralFeatures().get(0);
    }

    public EReference getEStringToEObjectMapEntry_Value() {
        return (EReference) eStringToEObjectMapEntryEClass.getEStructuralFeatures().get(1);
    }

    public EClass getNullDataArg() {
        return nullDataArgEClass;
    }

    public EClass getObjectArrayDataArg() {
        return objectArrayDataArgEClass;
    }

    public EReference getObjectArrayDataArg_DataArgs() {
        return (EReference) objectArrayDataArgEClass.getEStructuralFeatures().get(0);
    }

    public EEnum getDataArgType() {
        return dataArgTypeEEnum;
    }

    public ServicesFactory getServicesFactory() {
        // Returns the factory given to the constructor, cast to the model's factory interface.
        return (ServicesFactory) getEFactoryInstance();
    }

    /**
     * Per instance, so createPackageContents builds the classes at most once for a given package
     * object.
     */
    private boolean isCreated = false;

    /**
	 * Creates the meta-model objects for the package.  This method is
	 * guarded to have no affect on any invocation but its first.
	 */
    public void createPackageContents() {
        if (isCreated) return;
        isCreated = true;

        // Create classes and their features
        complexArrayDataArgEClass = createEClass(0);
        // Feature IDs start at 1 because slot 0 is taken by the inherited DataArg type attribute;
        // the supertype link itself is only added later, in initializePackageContents.
        createEReference(complexArrayDataArgEClass, 1);
        createEAttribute(complexArrayDataArgEClass, 2);

        complexDataArgEClass = createEClass(1);
        createEReference(complexDataArgEClass, 1);

        // ID 2 is the abstract DataArg, which is why ServicesFactoryImpl.create has no case for
        // it; its type attribute is feature 0.
        dataArgEClass = createEClass(2);
        createEAttribute(dataArgEClass, 0);

        messageEClass = createEClass(3);
        createEAttribute(messageEClass, 0);
        createEAttribute(messageEClass, 1);

        primitiveArrayDataArgEClass = createEClass(4);
        createEAttribute(primitiveArrayDataArgEClass, 1);
        createEAttribute(primitiveArrayDataArgEClass, 2);

        primitiveDataArgEClass = createEClass(5);
        createEAttribute(primitiveDataArgEClass, 1);

        requestEClass = createEClass(6);
        // Feature ID 2 follows Message's two attributes, since Request later becomes a Message
        // subtype; the same holds for Response below.
        createEReference(requestEClass, 2);

        responseEClass = createEClass(7);
        createEReference(responseEClass, 2);

        eStringToEObjectMapEntryEClass = createEClass(8);
        createEAttribute(eStringToEObjectMapEntryEClass, 0);
        createEReference(eStringToEObjectMapEntryEClass, 1);

        // NullDataArg adds no features; it carries only the inherited type attribute.
        nullDataArgEClass = createEClass(9);

        objectArrayDataArgEClass = createEClass(10);
        createEReference(objectArrayDataArgEClass, 1);

        // Create enums
        dataArgTypeEEnum = createEEnum(11);
    }

    /**
     * Per instance; guards the naming, typing and linking steps below against running twice on the
     * same object.
     */
    private boolean isInitialized = false;

    /**
	 * Complete the initialization of the package and its meta-model.  This
	 * method is guarded to have no affect on any invocation but its first.
	 */
    public void initializePackageContents() {
        if (isInitialized) return;
        isInitialized = true;

        // Initialize package
        setName("services");
        setNsPrefix("com.ibm.team.repository.common.services");
        // The URI matches the one used in the constructor and in the registry lookups, so lookups
        // and factory resolution agree.
        setNsURI("http:///com/ibm/team/core/services.ecore");

        // Add supertypes to classes
        complexArrayDataArgEClass.getESuperTypes().add(this.getDataArg());
        // Supertypes are linked before initEClass runs, so each subclass inherits DataArg's type
        // attribute at feature ID 0, as the IDs chosen in createPackageContents assume.
        complexDataArgEClass.getESuperTypes().add(this.getDataArg());
        primitiveArrayDataArgEClass.getESuperTypes().add(this.getDataArg());
        primitiveDataArgEClass.getESuperTypes().add(this.getDataArg());
        requestEClass.getESuperTypes().add(this.getMessage());
        responseEClass.getESuperTypes().add(this.getMessage());
        nullDataArgEClass.getESuperTypes().add(this.getDataArg());
        objectArrayDataArgEClass.getESuperTypes().add(this.getDataArg());

        // Initialize classes and features; add operations and parameters
        initEClass(complexArrayDataArgEClass, ComplexArrayDataArg.class, "ComplexArrayDataArg", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Upper bound -1 means unbounded; values is a plain reference that is not contained,
        // resolves proxies, and is non-unique, so the same object may appear more than once in the
        // list.
        initEReference(getComplexArrayDataArg_Values(), ecorePackage.getEObject(), null, "values", null, 0, -1, ComplexArrayDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        // indices is non-unique, so a repeated integer is kept rather than dropped.
        initEAttribute(getComplexArrayDataArg_Indices(), ecorePackage.getEInt(), "indices", null, 0, -1, ComplexArrayDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(complexDataArgEClass, ComplexDataArg.class, "ComplexDataArg", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEReference(getComplexDataArg_Value(), ecorePackage.getEObject(), null, "value", null, 0, 1, ComplexDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // IS_ABSTRACT is set only for DataArg, so it cannot be instantiated directly and acts only
        // as the common supertype.
        initEClass(dataArgEClass, DataArg.class, "DataArg", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // type is typed by the DataArgType enum defined in this package, so it can only take one
        // of the literals added below.
        initEAttribute(getDataArg_Type(), this.getDataArgType(), "type", null, 0, 1, DataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(messageEClass, Message.class, "Message", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getMessage_Method(), ecorePackage.getEString(), "method", null, 0, 1, Message.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getMessage_Interface(), ecorePackage.getEString(), "interface", null, 0, 1, Message.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(primitiveArrayDataArgEClass, PrimitiveArrayDataArg.class, "PrimitiveArrayDataArg", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getPrimitiveArrayDataArg_Values(), ecorePackage.getEString(), "values", null, 0, -1, PrimitiveArrayDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getPrimitiveArrayDataArg_Indices(), ecorePackage.getEInt(), "indices", null, 0, -1, PrimitiveArrayDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(primitiveDataArgEClass, PrimitiveDataArg.class, "PrimitiveDataArg", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getPrimitiveDataArg_Value(), ecorePackage.getEString(), "value", null, 0, 1, PrimitiveDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(requestEClass, Request.class, "Request", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // parameters is a containment list (IS_COMPOSITE) without proxy resolution, so a Request
        // owns its argument objects.
        initEReference(getRequest_Parameters(), this.getDataArg(), null, "parameters", null, 0, -1, Request.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(responseEClass, Response.class, "Response", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // returnValue is a single contained DataArg with lower bound 0, so a Response may carry no
        // return value.
        initEReference(getResponse_ReturnValue(), this.getDataArg(), null, "returnValue", null, 0, 1, Response.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Instance class is Map.Entry rather than a generated interface, which is why the factory
        // returns EStringToEObjectMapEntryImpl typed as Map.Entry.
        initEClass(eStringToEObjectMapEntryEClass, Map.Entry.class, "EStringToEObjectMapEntry", !IS_ABSTRACT, !IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
        initEAttribute(getEStringToEObjectMapEntry_Key(), ecorePackage.getEString(), "key", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getEStringToEObjectMapEntry_Value(), ecorePackage.getEObject(), null, "value", null, 0, 1, Map.Entry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(nullDataArgEClass, NullDataArg.class, "NullDataArg", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

        initEClass(objectArrayDataArgEClass, ObjectArrayDataArg.class, "ObjectArrayDataArg", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // dataArgs is a containment list of DataArg, so an ObjectArrayDataArg can hold nested
        // arguments of any kind, including further arrays.
        initEReference(getObjectArrayDataArg_DataArgs(), this.getDataArg(), null, "dataArgs", null, 0, -1, ObjectArrayDataArg.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Initialize enums and add enum literals
        initEEnum(dataArgTypeEEnum, DataArgType.class, "DataArgType");
        // Literals enter the enum's literal list in the order of these calls, so inserting a new
        // one in the middle changes the position of every literal after it.
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.VOID_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.CHARACTER_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.BYTE_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.INTEGER_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.SHORT_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.LONG_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.FLOAT_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.DOUBLE_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.STRING_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.BOOLEAN_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.DATE_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.TIMESTAMP_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.UUID_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.COMPLEX_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.ENUMERATOR_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.NULL_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.PRIMITIVE_ARRAY_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.EOBJECT_ARRAY_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.OBJECT_ARRAY_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.BIG_DECIMAL_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.UUID_ARRAY_LITERAL);
        addEEnumLiteral(dataArgTypeEEnum, DataArgType.INTEGER_ARRAY_LITERAL);

        // Create resource
        createResource("http:///com/ibm/team/core/services.ecore");

        // Create annotations
        createMarshalAnnotations();
    }

    /**
	 * Initializes the marshal annotations.
	 */
    protected void createMarshalAnnotations() {
        // Every marshal annotation below uses this single source URI as its key.
        String source = "http:///com/ibm/team/core/marshal";		
        // Marks the ComplexArrayDataArg values reference with containment true for marshalling,
        // although in Ecore that reference is non-composite; ComplexDataArg value gets the same
        // marker below.
        addAnnotation
          (getComplexArrayDataArg_Values(), 
           source, 
           new String[] {
             "containment", "true"
           });		
        addAnnotation
          (getComplexDataArg_Value(), 
           source, 
           new String[] {
             "containment", "true"
           });			
        // Message method and interface, and PrimitiveDataArg value, are marked with element true
        // under the same source.
        addAnnotation
          (getMessage_Method(), 
           source, 
           new String[] {
             "element", "true"
           });			
        addAnnotation
          (getMessage_Interface(), 
           source, 
           new String[] {
             "element", "true"
           });			
        addAnnotation
          (getPrimitiveDataArg_Value(), 
           source, 
           new String[] {
             "element", "true"
           });
    }

} //ServicesPackageImpl
