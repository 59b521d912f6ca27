/*
 * Converts EMF model objects to and from complex data arguments for the transport services layer.
 * Marshalling puts the object into a new ComplexDataArg tagged as a complex literal, and
 * demarshalling reads the value back out of that argument. The supported data argument type
 * reported here matches the tag set during marshalling, so both directions agree on the kind of
 * argument. The class is abstract, so only subclasses are ever created, and it collects no shared
 * references for its arguments.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.ComplexTypeMarshaller;
import com.ibm.team.repository.common.internal.marshal.MarshalPackage;
import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Complex Type Marshaller</b></em>'.
 * <!-- end-user-doc -->
 *
 * @extends MarshallerImpl
 * @implements ComplexTypeMarshaller
 *
 * @see com.ibm.team.repository.common.internal.marshal.MarshalPackage#getComplexTypeMarshaller()
 */
public abstract class ComplexTypeMarshallerImpl extends MarshallerImpl implements ComplexTypeMarshaller {

    /**
     * The constructor.
     *
     * @see com.ibm.team.repository.common.internal.marshal.MarshalPackage#getComplexTypeMarshaller()
     */
	protected ComplexTypeMarshallerImpl() {
        super();
    }

	/**
     * Return the static {@link org.eclipse.emf.ecore.EClass}.
     *
     * @category Accessing
     */
	@Override
    protected EClass eStaticClass() {
        // Ties this implementation to the complex type marshaller class in the marshal package's
        // EMF metadata.
        return MarshalPackage.Literals.COMPLEX_TYPE_MARSHALLER;
	}

	/**
	 * <!-- begin-user-doc -->
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#addSharedReferences(DataArg, Map)
	 */
	public void addSharedReferences(DataArg dataArg, Map sharedReferences) {
		// do nothing
	}

    /**
     * <!-- begin-user-doc -->
     *
     * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#getSupportedDataArgType()
     *
     */
    @Override
    public DataArgType getSupportedDataArgType() {
        return DataArgType.COMPLEX_LITERAL;
    }

    /**
     * <!-- begin-user-doc -->
     *
     * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#marshalObjectToDataArg(java.lang.Object)
     *
     */
	@Override
	public DataArg marshalObjectToDataArg(Object object) {
		// A new argument is created on each call, so no argument object is shared between
		// marshalled values.
		ComplexDataArg complexDataArg = ServicesFactory.eINSTANCE.createComplexDataArg();
		// The tag is set explicitly and uses the same literal that getSupportedDataArgType
		// returns.
		complexDataArg.setType(DataArgType.COMPLEX_LITERAL);
		// The cast means a non-EObject argument fails with a ClassCastException, while a null
		// object passes the cast and is stored as a null value.
		complexDataArg.setValue((EObject) object);

		return complexDataArg;
	}

    /**
     * <!-- begin-user-doc -->
     *
     * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#demarshalDataArgToObject(com.ibm.team.repository.common.transport.internal.services.DataArg, java.lang.Class)
     *
     */
    @Override
    public Object demarshalDataArgToObject(DataArg dataArg, Class parmType) {
    	// The cast requires an argument built as a ComplexDataArg, and any other DataArg subtype
    	// throws a ClassCastException; parmType is not consulted.
    	ComplexDataArg complexDataArg = (ComplexDataArg) dataArg;
        return complexDataArg.getValue();
    }

} // ComplexTypeMarshallerImpl
