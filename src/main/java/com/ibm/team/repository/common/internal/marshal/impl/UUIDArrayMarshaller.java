/*
 * Converts UUID arrays to and from DataArg trees; the stream and string forms all throw
 * UnsupportedOperationException, so only the DataArg path works. Marshalling builds an
 * ObjectArrayDataArg with one child per element, handing each non-null element to the marshaller
 * MarshalFactory finds for that element's class. Demarshalling walks the children in order, finds
 * a marshaller from each child's DataArg type, and casts each result to UUID.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

import com.ibm.team.repository.common.UUID;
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

public class UUIDArrayMarshaller extends MarshallerImpl {

    public UUIDArrayMarshaller() {
	super.setSupportedType(Object.class);
	super.setMarshallerType(MarshallerType.UUID_ARRAY_LITERAL);
    }

    public DataArgType getSupportedDataArgType() {
	return DataArgType.UUID_ARRAY_LITERAL;
    }

    public DataArgType getDataArgType() {
	return DataArgType.UUID_ARRAY_LITERAL;
    }

    public boolean canMarshal(Class classType) {
	// Only arrays whose component type is exactly UUID match; Object[] and non-array classes
	// return false.
	if (classType.isArray())
	    return UUID.class.equals(classType.getComponentType());
	return false;
    }

    public void marshalObjectToOutputStream(Object object, OutputStream out)
            throws MarshallingException {
	throw new UnsupportedOperationException();
    }

    public void marshalObjectToOutputStream(Object object, OutputStream out,
            Charset charset) throws MarshallingException {
	throw new UnsupportedOperationException();
    }

    public String marshalObjectToString(Object object)
            throws MarshallingException {
	throw new UnsupportedOperationException();
    }

    public Object demarshalInputStreamToObject(InputStream in) throws MarshallingException {
	throw new UnsupportedOperationException();
    }

    public Object demarshalInputStreamToObject(InputStream in, Charset charset)
            throws MarshallingException {
	throw new UnsupportedOperationException();
    }

    public DataArg marshalObjectToDataArg(Object object) {
	if (object == null)
	    return createNullDataArg();

	ObjectArrayDataArg objectArrayDataArg = ServicesFactory.eINSTANCE
		.createObjectArrayDataArg();
	// The container is tagged as an object array, so each element's kind is carried only by its
	// own child's type.
	objectArrayDataArg.setType(DataArgType.OBJECT_ARRAY_LITERAL);

	// A non-array argument fails here with ClassCastException; for example UUID[]{a, null} yields
	// two children: whatever the factory produces for a, then a NULL_LITERAL arg.
	Object[] objectList = (Object[]) object;
	for (int i = 0; i < objectList.length; i++) {

	    // A null element still gets a placeholder child, so child positions match array indices.
	    if (objectList[i] == null)
		objectArrayDataArg.getDataArgs().add(createNullDataArg());
	    else {
		Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(objectList[i].getClass());
		if (marshaller != null)
		    objectArrayDataArg.getDataArgs().add(marshaller.marshalObjectToDataArg(objectList[i]));
		else
		    System.out.println("Cannot find marshaller for " + objectList[i]);
	    }
	}
	return objectArrayDataArg;
    }
    
    private DataArg createNullDataArg() {
    	NullDataArg nullArg = ServicesFactory.eINSTANCE.createNullDataArg();
    	nullArg.setType(DataArgType.NULL_LITERAL);
    	return nullArg;
    }

    public Object demarshalDataArgToObject(DataArg dataArg, Class implClass) {
	ObjectArrayDataArg objectArrayDataArg = (ObjectArrayDataArg) dataArg;

	// The array is sized to the child count, but pos only advances when a marshaller is found. For
	// example, with three children and the second unresolved, the third result lands in slot 1 and
	// slot 2 stays null.
	UUID[] uuids = new UUID[objectArrayDataArg.getDataArgs().size()];
	int pos = 0;
	for (Iterator i = objectArrayDataArg.getDataArgs().iterator(); i
		.hasNext();) {
	    DataArg d = (DataArg) i.next();
	    Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(d.getType());
	    if (marshaller != null)
	    uuids[pos++] = (UUID) marshaller.demarshalDataArgToObject(d, UUID.class);

	}
	return uuids;
    }

    /**
     * The contained references are ignored; this overload gives the same result as the
     * two-argument form.
     */
    public Object demarshalDataArgToObject(DataArg dataArg, Class implClass, List containedReferences) {
	return demarshalDataArgToObject(dataArg, implClass);
    }
}
