/*
 * Builds instances of the services model: each data-argument kind, Message, Request, Response and
 * string-to-EObject map entries, plus string conversion for the DataArgType enum. Callers get the
 * factory through init(), which prefers a factory already registered for the model's namespace URI
 * and only builds a new one otherwise. create() dispatches on the classifier IDs that
 * ServicesPackageImpl assigns in createPackageContents, so the two classes must stay in step. The
 * factory holds no state of its own; its package comes from getEPackage().
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ComplexDataArg;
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class ServicesFactoryImpl extends EFactoryImpl implements ServicesFactory {
    /**
	 * Creates the default factory implementation.
	 */
    public static ServicesFactory init() {
        // The registry lookup uses the same namespace URI that ServicesPackageImpl passes to its
        // constructor, so a package that is already set up hands back its own factory instance
        // rather than a second one.
        try {
            ServicesFactory theServicesFactory = (ServicesFactory) EPackage.Registry.INSTANCE.getEFactory("http:///com/ibm/team/core/services.ecore"); 
            if (theServicesFactory != null) {
                return theServicesFactory;
            }
        }
        catch (Exception exception) {
            // A failing lookup is logged, not rethrown, so callers still get a usable factory from
            // the fallback below.
            EcorePlugin.INSTANCE.log(exception);
        }
        // Reached when nothing is registered under the URI or the lookup threw.
        return new ServicesFactoryImpl();
    }

    /**
	 * Creates an instance of the factory.
	 */
    public ServicesFactoryImpl() {
        super();
    }

    @Override
    public EObject create(EClass eClass) {
        // IDs match createEClass calls in ServicesPackageImpl; 2 is skipped because DataArg is
        // abstract, and 11 is the DataArgType enum, which createFromString handles, so either
        // falls to the exception.
        switch (eClass.getClassifierID()) {
            case 0: return createComplexArrayDataArg();
            case 1: return createComplexDataArg();
            case 3: return createMessage();
            case 4: return createPrimitiveArrayDataArg();
            case 5: return createPrimitiveDataArg();
            case 6: return createRequest();
            case 7: return createResponse();
            // The map-entry creator is typed as Map.Entry, so its result is cast back to EObject
            // to satisfy create's return type.
            case 8: return (EObject) createEStringToEObjectMapEntry();
            case 9: return createNullDataArg();
            case 10: return createObjectArrayDataArg();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public Object createFromString(EDataType eDataType, String initialValue) {
        // Only classifier 11, DataArgType, is a data type in this package; any other ID is
        // rejected.
        switch (eDataType.getClassifierID()) {
            case 11:
                return createDataArgTypeFromString(eDataType, initialValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    @Override
    public String convertToString(EDataType eDataType, Object instanceValue) {
        switch (eDataType.getClassifierID()) {
            case 11:
                return convertDataArgTypeToString(eDataType, instanceValue);
            default:
                throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
        }
    }

    public ComplexArrayDataArg createComplexArrayDataArg() {
        ComplexArrayDataArgImpl complexArrayDataArg = new ComplexArrayDataArgImpl();
        return complexArrayDataArg;
    }

    public ComplexDataArg createComplexDataArg() {
        ComplexDataArgImpl complexDataArg = new ComplexDataArgImpl();
        return complexDataArg;
    }

    public Message createMessage() {
        MessageImpl message = new MessageImpl();
        return message;
    }

    public PrimitiveArrayDataArg createPrimitiveArrayDataArg() {
        PrimitiveArrayDataArgImpl primitiveArrayDataArg = new PrimitiveArrayDataArgImpl();
        return primitiveArrayDataArg;
    }

    public PrimitiveDataArg createPrimitiveDataArg() {
        PrimitiveDataArgImpl primitiveDataArg = new PrimitiveDataArgImpl();
        return primitiveDataArg;
    }

    public Request createRequest() {
        RequestImpl request = new RequestImpl();
        return request;
    }

    public Response createResponse() {
        ResponseImpl response = new ResponseImpl();
        return response;
    }

    public Map.Entry createEStringToEObjectMapEntry() {
        EStringToEObjectMapEntryImpl eStringToEObjectMapEntry = new EStringToEObjectMapEntryImpl();
        return eStringToEObjectMapEntry;
    }

    public NullDataArg createNullDataArg() {
        NullDataArgImpl nullDataArg = new NullDataArgImpl();
        return nullDataArg;
    }

    public ObjectArrayDataArg createObjectArrayDataArg() {
        ObjectArrayDataArgImpl objectArrayDataArg = new ObjectArrayDataArgImpl();
        return objectArrayDataArg;
    }

    public DataArgType createDataArgTypeFromString(EDataType eDataType, String initialValue) {
        DataArgType result = DataArgType.get(initialValue);
        // DataArgType.get yields null for a string it does not recognise, so bad input fails here
        // with the data type's name rather than producing a null enum value.
        if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
        return result;
    }

    public String convertDataArgTypeToString(EDataType eDataType, Object instanceValue) {
        // A null value maps to null; anything else uses the value's own toString.
        return instanceValue == null ? null : instanceValue.toString();
    }

    @Override
    public ServicesPackage getServicesPackage() {
        // The package set on this factory is expected to be the services package, so the cast
        // holds once ServicesPackageImpl has been built with this factory.
        return (ServicesPackage) getEPackage();
    }

    public static ServicesPackage getPackage() {
        return ServicesPackage.eINSTANCE;
    }

}
