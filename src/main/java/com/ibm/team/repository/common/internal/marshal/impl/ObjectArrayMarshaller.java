/*
 * Converts an Object[] into an ObjectArrayDataArg and back. Each element becomes a child DataArg
 * made by the marshaller that MarshalFactory finds for it. Null elements become NULL_LITERAL
 * placeholders so their positions survive the round trip. Only the DataArg path works here; the
 * stream and string conversions throw UnsupportedOperationException.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

public class ObjectArrayMarshaller extends MarshallerImpl {
    /**
     * Sets both attributes through the setters, so the values eIsSet and toString report match the
     * array role.
     */
    public ObjectArrayMarshaller() {
        setSupportedType(Object.class);
        setMarshallerType(MarshallerType.OBJECT_ARRAY_LITERAL);
    }

    @Override
    public DataArgType getSupportedDataArgType() {
        return DataArgType.OBJECT_ARRAY_LITERAL;
    }

    @Override
    public boolean canMarshal(Class type) {
        // Accepts only exact Object[]. A String[] has component String and an Object[][] has
        // component Object[], so both are refused, as are non-arrays.
        if (type.isArray()) return Object.class.equals(type.getComponentType());
        return false;
    }

    public void marshalObjectToOutputStream(Object object, OutputStream outputStream) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public void marshalObjectToOutputStream(Object object, OutputStream outputStream, Charset charset) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public DataArgType getDataArgType() {
        return DataArgType.OBJECT_ARRAY_LITERAL;
    }

    public String marshalObjectToString(Object object) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public Object demarshalInputStreamToObject(InputStream inputStream) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public Object demarshalInputStreamToObject(InputStream inputStream, Charset charset) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    @Override
    public DataArg marshalObjectToDataArg(Object object) {
      // A null array maps to a single NullDataArg rather than an empty ObjectArrayDataArg.
      if (object == null) {
          return createNullDataArg();
      }

        ObjectArrayDataArg objectArrayDataArg = ServicesFactory.eINSTANCE.createObjectArrayDataArg();
        objectArrayDataArg.setType(DataArgType.OBJECT_ARRAY_LITERAL);

        // A non-array object fails here with ClassCastException.
        Object[] objectArray = (Object[]) object;
        for (int i = 0; i < objectArray.length; i++) {
            // If null put the null object in as place holder in the object
            // array.
            if (objectArray[i] == null) {

                objectArrayDataArg.getDataArgs().add(createNullDataArg());

            } else {
                // The marshaller is looked up by the element's runtime class, so, for example, a
                // String element uses whatever the factory registers for String.
                Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(objectArray[i].getClass());
                if (marshaller != null) {
                    objectArrayDataArg.getDataArgs().add(marshaller.marshalObjectToDataArg(objectArray[i]));

                } else {
                    // An element with no marshaller is printed to standard output and adds no
                    // child, so later children sit one position earlier.
                    System.out.println("Cannot find marshaller for " + objectArray[i]);
                }
            }
        }

        return objectArrayDataArg;
    }

    /**
     * The NULL_LITERAL tag is what demarshalDataArgToObject tests to restore a null slot.
     */
    private DataArg createNullDataArg() {
        NullDataArg arg = ServicesFactory.eINSTANCE.createNullDataArg();
        arg.setType(DataArgType.NULL_LITERAL);
        return arg;
    }

    public Object demarshalDataArgToObject(DataArg arg, Class type) {
        ObjectArrayDataArg objectArrayDataArg = (ObjectArrayDataArg) arg;
        // The result array is sized to the child count, and the argument must be an
        // ObjectArrayDataArg.
        Object [] outputObjs = new Object[objectArrayDataArg.getDataArgs().size()];
        int outputIndex = 0;
        for (Iterator iterator = objectArrayDataArg.getDataArgs().iterator(); iterator.hasNext();) {
            DataArg element = (DataArg) iterator.next();
            // A null placeholder becomes null at the same index.
            if (element.getType() == DataArgType.NULL_LITERAL) {
                outputObjs[outputIndex++] = null;
            }else { 
                // The element's Java class is not known here, so the marshaller is chosen by the
                // child's DataArgType and asked for Object.class.
                Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(element.getType());
                if (marshaller != null) {
                    Object obj = marshaller.demarshalDataArgToObject(element, Object.class);
                    // outputIndex advances only when a slot is filled. When no marshaller is
                    // found, no slot is written for that child.
                    outputObjs[outputIndex++] = obj;
                }
            }
            
        }
        return outputObjs;
    }

    /**
     * containedReferences plays no part; the call behaves like the two-argument form.
     */
    public Object demarshalDataArgToObject(DataArg arg, Class type, List containedReferences) {
        return demarshalDataArgToObject(arg, type);
    }
}
