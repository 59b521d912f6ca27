package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerNotDefinedException;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.services.ComplexArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Marshals arrays of EObjects
 */

public class ComplexArrayMarshaller extends ComplexTypeMarshallerImpl {

    public ComplexArrayMarshaller() {
        super();
        // The registered type is EObject, but canMarshal only accepts arrays.
        setSupportedType(EObject.class);
        setMarshallerType(MarshallerType.COMPLEX_ARRAY_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.EOBJECT_ARRAY_LITERAL;
    }

    public boolean canMarshal(Class type) {

        if (type.isArray()) {
            Class componentType = type.getComponentType();
            // For example, an array of an EObject subtype returns true, while Object[] and
            // String[] return false.
            return EObject.class.isAssignableFrom(componentType);
        }
        return false;
    }

    /**
    * This is currently a stub - must be implemented to handle marshalling
    * of a ComplexTypeArray to an OutputStream.
    *
    * @param object The EMF model to marshall
    * @param os The output stream to marshall to.
    */
    public void marshalObjectToOutputStream(Object object, OutputStream os)
    throws MarshallingException {
    }

    /**
    * This is currently a stub - must be implemented to handle marshalling
    * of a ComplexTypeArray to an OutputStream.
    *
    * @param object
    * @param os
    * @param charSet
    * @throws MarshallingException
    */
    public void marshalObjectToOutputStream(Object object, OutputStream os, Charset charSet)
    throws MarshallingException {
    }

    /**
     * This is currently a stub - must be implemented to handle marshalling
     * of a ComplexTypeArray to a String.
     */
    public String marshalObjectToString(Object object)
    throws MarshallingException {
        return null;
    }

    /**
     * This is currently a stub - must be implemented to handle demarshalling
     * of an input stream to a ComplexTypeArray
     *
     * @param is
     * @return the object
     */
    public Object demarshalInputStreamToObject(InputStream is)
    throws MarshallingException {
        return null;
    }

    /**
     * This is currently a stub - must be implemented to handle demarshalling
     * of an input stream to a ComplexTypeArray
     */
    public Object demarshalInputStreamToObject(
        InputStream is,
        Charset charSet)
        throws MarshallingException {
        return null;
    }

    /**
     * Marshals object array to a complex array dataArg
     * 
     * @param object
     */
    public DataArg marshalObjectToDataArg(Object object) {

        // create the default dataarg
        ComplexArrayDataArg complexArrayDataArg = ServicesFactory.eINSTANCE.createComplexArrayDataArg();
        complexArrayDataArg.setType(DataArgType.COMPLEX_LITERAL);

        // special case if the object is null
        if (object == null) {
            // A null array gives an arg with no values and no indices, which demarshals to an
            // empty array, not null.
            return complexArrayDataArg;
        }

        Object[] eObjectArray = null;
        try {
            // Primitive arrays fail this cast and are reported as MarshallerNotDefinedException.
            eObjectArray = (Object[]) object;
        }
        catch (ClassCastException e) {
            String baseMsgString = Messages.getServerString("ComplexArrayMarshaller.MarshallerNotDefinedForType"); //$NON-NLS-1$
            String typeString = ((object.getClass().getComponentType().getName())) + "[]"; //$NON-NLS-1$
            String msg = NLS.bind(baseMsgString, typeString, new Object[0]);
            throw new MarshallerNotDefinedException(msg);
        }

        // add the non-null values
        for (int i = 0; i < eObjectArray.length; i++) {
            // Null elements are dropped from the values list.
            if (eObjectArray[i] != null)
                complexArrayDataArg.getValues().add(eObjectArray[i]);
        }

        // if lengths are different then create the mapping
        if (eObjectArray.length != complexArrayDataArg.getValues().size()) {
            for (int i = 0; i < eObjectArray.length; i++) {
                int index = complexArrayDataArg.getValues().indexOf(eObjectArray[i]);
                complexArrayDataArg.getIndices().add(Integer.valueOf(index));
            }
            return complexArrayDataArg;

        }
        else {
            return complexArrayDataArg;
        }
    }

    /**
     * Demarshals a complex array arg to an object
     * 
     * @param argToParse
     * @return Object to return 
     */
    public Object demarshalDataArgToObject(DataArg argToParse, Class expectedClass)
    {
        // see if we can figure out the component type and array length
        ComplexArrayDataArg complexArg = (ComplexArrayDataArg) argToParse;

        // check to see if we need to demarshal using the indices
        if (complexArg.getIndices().size() > 0) {
            return demarshalDataArgToObjectArrayUsingIndices(complexArg, expectedClass);
        }

        // else just demarshall the values in order
        List eObjects = complexArg.getValues();
        // expectedClass must be an array class, so that the component type is not null.
        Class componentType = expectedClass.getComponentType();
        Object[] eObjectParameters = null;

        try {
            // A primitive component type creates an array that is not Object[], which lands in the
            // catch below.
            eObjectParameters = (Object[]) Array.newInstance(componentType, eObjects.size());
            for (int i = 0; i < eObjects.size(); i++) {
                eObjectParameters[i] = eObjects.get(i);
            }
        }
        catch (ClassCastException e) {
            String baseMsgString = Messages.getServerString("ComplexArrayMarshaller.MarshallerNotDefinedForType"); //$NON-NLS-1$
            String typeString = expectedClass.getCanonicalName();
            String msg = NLS.bind(baseMsgString, typeString, new Object[0]);
            throw new MarshallerNotDefinedException(msg);
        }
        return eObjectParameters;
    }

    private Object demarshalDataArgToObjectArrayUsingIndices(ComplexArrayDataArg complexArg, Class expectedClass) {
        List indices = complexArg.getIndices();
        List eObjects = complexArg.getValues();
        Class componentType = expectedClass.getComponentType();
        Object[] eObjectParameters = null;

        // create the array used to store the parameters given the size of the
        // original array
        eObjectParameters = (Object[]) Array.newInstance(componentType, indices.size());

        // iterate over the indices and populate the target array
        for (int i = 0; i < indices.size(); i++) {
            int index = ((Integer) indices.get(i)).intValue();
            // -1 marks a slot that was null in the source array.
            if (index != -1) {
                eObjectParameters[i] = eObjects.get(index);
            }
            else {
                eObjectParameters[i] = null;
            }
        }
        return eObjectParameters;
    }

}
