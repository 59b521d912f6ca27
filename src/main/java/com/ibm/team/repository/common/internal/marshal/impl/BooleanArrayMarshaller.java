package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.services.DataArg;
import com.ibm.team.repository.common.transport.internal.services.DataArgType;
import com.ibm.team.repository.common.transport.internal.services.NullDataArg;
import com.ibm.team.repository.common.transport.internal.services.ObjectArrayDataArg;
import com.ibm.team.repository.common.transport.internal.services.ServicesFactory;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * This marshaller marshals Boolean arrays as arrays of Booleans.
 * </p>
 */
public class BooleanArrayMarshaller extends MarshallerImpl {

    public BooleanArrayMarshaller() {
        super();
        // The registered type is boolean.class, but canMarshal only accepts Boolean[].
        setSupportedType(boolean.class);
        setMarshallerType(MarshallerType.OBJECT_ARRAY_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
        return DataArgType.OBJECT_ARRAY_LITERAL;
    }

    /*
     * If the class passed in is an array, checks if its component type is Boolean, and
     * if so indicates that this marshaller can marshall that array.
     */
    public boolean canMarshal(Class type) {

        if (type.isArray()) {
            // only marshal Boolean[] arrays
            return Boolean.class.equals(type.getComponentType());
        }
        return false;

    }

    public void marshalObjectToOutputStream(Object object, OutputStream os) throws MarshallingException {
        // Only the DataArg path is supported. The stream and string forms always throw.
        throw new UnsupportedOperationException();
    }

    public void marshalObjectToOutputStream(Object object, OutputStream os, Charset charSet) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public DataArgType getDataArgType() {
        return DataArgType.OBJECT_ARRAY_LITERAL;
    }

    public String marshalObjectToString(Object object) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public Object demarshalInputStreamToObject(InputStream is) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    public Object demarshalInputStreamToObject(InputStream is, Charset charSet) throws MarshallingException {
        throw new UnsupportedOperationException();
    }

    /*
     * Iterates over each value in the boolean array, uses the Booleans marshaller to marshal each value
     * into its DataArg, and adds that DataArg to a new ObjectArrayDataArg.
     */
    public DataArg marshalObjectToDataArg(Object object) {

        // return a NullDataArg if the object is null
        if (object == null) {
            // A null array gives a NullDataArg, not an empty array arg.
            return createNullDataArg();
        }

        // create an object array data arg to return
        ObjectArrayDataArg arrayArg = ServicesFactory.eINSTANCE.createObjectArrayDataArg();
        arrayArg.setType(DataArgType.OBJECT_ARRAY_LITERAL);
        // The input must be a Boolean[]. A primitive boolean[] throws ClassCastException.
        Boolean[] booleanArray = (Boolean[]) object;

        // get the marshaller for Booleans

        Marshaller m = MarshalFactory.eINSTANCE.getMarshaller(boolean.class);

        // can't marshal an unmarshallable object, throw exception
        if (m == null) {

            String msg = Messages.getServerString("BooleanArrayMarshaller.CannotMarshalObject"); //$NON-NLS-1$
            // The message argument is the first element, or the array itself when the array is
            // empty.
            msg = NLS.bind(msg, booleanArray.length > 0 ? booleanArray[0] : booleanArray, new Object[0]);

            LogFactory.getLog(getClass().getName()).warn(msg);

            String clientMsg = Messages.getServerString("BooleanArrayMarshaller.CannotMarshalObject"); //$NON-NLS-1$
            clientMsg = NLS.bind(clientMsg, booleanArray.length > 0 ? booleanArray[0] : booleanArray, new Object[0]);

            throw new IllegalStateException(clientMsg);
        }

        // iterate the array, using the Booleans marshaller to create a DataArg from an item in the array,
        // and adding the DataArg to the DataArgList

        for (int i = 0; i < booleanArray.length; i++) {
            // One child arg per element, in order. Null elements are passed on to the element
            // marshaller.
            DataArg childArg = m.marshalObjectToDataArg(booleanArray[i]);
            arrayArg.getDataArgs().add(childArg);
        }

        return arrayArg;
    }

    private DataArg createNullDataArg() {
        NullDataArg arg = ServicesFactory.eINSTANCE.createNullDataArg();
        arg.setType(DataArgType.NULL_LITERAL);
        return arg;
    }

    /*
     * Iterates over each value in the DataArgList that describes this Boolean
     * array, creates the appropriate primitive Boolean and adds it to the Boolean array.
     */
    public Object demarshalDataArgToObject(DataArg arg, Class expectedClass) {
        ObjectArrayDataArg objectArrayArg = (ObjectArrayDataArg) arg;
        // The array is sized to the child count.
        Boolean[] booleanArray = new Boolean[objectArrayArg.getDataArgs().size()];
        int ii = 0;
        for (Iterator it = objectArrayArg.getDataArgs().iterator(); it.hasNext();) {
            DataArg childArg = (DataArg) it.next();
            Marshaller m = MarshalFactory.eINSTANCE.getMarshaller(childArg.getType());
            // A child with no matching marshaller is skipped and ii does not advance, so later
            // values shift left and trailing slots stay null. For example, with three children and
            // an unmatched middle one, the result is [a, c, null].
            if (m != null) {
                booleanArray[ii++] = (Boolean) m.demarshalDataArgToObject(childArg, boolean.class);
            }
        }

        return booleanArray;
    }

    public Object demarshalDataArgToObject(DataArg arg, Class expectedClass, List containedRefs) {
        // containedRefs is ignored.
        return demarshalDataArgToObject(arg, expectedClass);
    }
}
