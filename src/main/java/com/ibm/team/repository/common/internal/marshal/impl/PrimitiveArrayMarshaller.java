package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.PrimitiveArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Marshals arrays of strings to and from data args.
 */
public class PrimitiveArrayMarshaller extends MarshallerImpl {
    public PrimitiveArrayMarshaller() {
        setSupportedType(String.class); // Yes, this will seem a bit wrong.
        setMarshallerType(MarshallerType.PRIMITIVE_ARRAY_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.PRIMITIVE_ARRAY_LITERAL;
    }

    public boolean canMarshal(Class type) {
        // Since String is final, this accepts only String[].
        if(type.isArray())
            // See caveat above, that this will seem a bit wrong.
            return String.class.isAssignableFrom(type.getComponentType());
        return false;
    }

    public void marshalObjectToOutputStream(Object object,
            OutputStream outputStream) throws MarshallingException {
        // can not be done, we need a DataArg (that's the other method)
    }

    public void marshalObjectToOutputStream(Object object,
            OutputStream outputStream, Charset encoding)
            throws MarshallingException {
        // can not be done, we need a DataArg (that's the other method)
    }

    public String marshalObjectToString(Object object)
            throws MarshallingException {
        return null;
    }

    public void marshalArrayToOutputStream(Object[] objects,
            OutputStream outputStream) throws MarshallingException {
        // can not be done, we need a DataArg
    }

    public Object demarshalInputStreamToObject(InputStream inputStream)
            throws MarshallingException {
        return null;
    }

    public Object demarshalInputStreamToObject(InputStream inputStream,
            Charset encoding) throws MarshallingException {
        return null;
    }

    public DataArg marshalObjectToDataArg(Object object) {
        if(object == null) {
            // Saving the marshalObjectToDataArg caller the bother...
            
            return createNullDataArg();
        }

        PrimitiveArrayDataArg arg = ServicesFactory.eINSTANCE.createPrimitiveArrayDataArg();
        // The type recorded here is that of the elements, not of the array.
        arg.setType(DataArgType.STRING_LITERAL);

        // A non-null object that is not a String[] throws ClassCastException here.
        String[] source = (String[]) object;

        for(int i = 0; i < source.length; i++) {
            if( source[i] != null) {
                arg.getValues().add(source[i]);
            }
        }
        // If there are less items in values than in source,
        // we need to populate the indices for reference.
        if( source.length != arg.getValues().size()) {
            // Indices are written only when nulls were dropped. indexOf gives the first match or
            // -1 for null, so ["a", null, "b"] becomes values ["a","b"] and indices [0,-1,1]. A
            // repeated string maps to its first copy, which holds the same text.
            for(int i = 0; i < source.length; i++) {
                int index = arg.getValues().indexOf(source[i]);
                arg.getIndices().add(new Integer(index));
            }
        }
        return arg;
    }

    private DataArg createNullDataArg() {
        NullDataArg nullArg = ServicesFactory.eINSTANCE.createNullDataArg();
        nullArg.setType(DataArgType.NULL_LITERAL);
        return nullArg;
    }
    
    public Object demarshalDataArgToObject(DataArg arg, Class returnType, List referencedArgs) {
        // The referenced args are ignored because the values are plain strings.
        return demarshalDataArgToObject(arg, returnType);
    }

    public Object demarshalDataArgToObject(DataArg arg, Class returnType) {
        // It has no references to anything else, so no need to call
        // into the re-hydration stuff.
        PrimitiveArrayDataArg primitiveArray = (PrimitiveArrayDataArg) arg;
        // A non-empty index list means the source had nulls, and its length is the original array
        // length. With no indices, the values are the whole array. An empty array comes back
        // empty.
        if( primitiveArray.getIndices().size() > 0) {
            return demarshalDataArgToObjectUsingIndices(primitiveArray, returnType);
        }
        List values = primitiveArray.getValues();
        String[] result = new String[values.size()];
        for(int i = 0; i < values.size(); i++) {
            result[i] = (String) values.get(i);
        }
        return result;
    }

    private Object demarshalDataArgToObjectUsingIndices(
            PrimitiveArrayDataArg primitiveArray, Class returnType) {
        List indices = primitiveArray.getIndices();
        List values = primitiveArray.getValues();
        String[] result = new String[indices.size()];
        for(int i = 0; i < indices.size(); i++) {
            int entry = ((Integer)indices.get(i)).intValue();
            // -1 is the marker written for a null element. An all-null array has no values and
            // indices that are all -1.
            if( entry != -1) {
                result[i] = (String) values.get(entry);
            } else {
                result[i] = null;
            }
        }
        return result;
    }
    
}
