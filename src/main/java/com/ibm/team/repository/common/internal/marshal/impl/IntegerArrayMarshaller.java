/*
 * Converts int arrays to and from an object array data arg, delegating each element to the
 * marshaller that MarshalFactory returns for the primitive int type. marshalObjectToDataArg adds
 * one child per element in index order. demarshalDataArgToObject walks the children in that same
 * order, looking up a marshaller by each child's data arg type and unboxing its Integer result.
 * Every stream and string entry point throws UnsupportedOperationException, so only the data arg
 * paths can be used.
 */
package com.ibm.team.repository.common.internal.marshal.impl;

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
 * Integer Array Marshaller: marshals an int[] as an object array data arg
 * whose children are marshalled by the int marshaller
 */
public class IntegerArrayMarshaller extends MarshallerImpl {
	
	/**
	 * The element type int is recorded as the supported type; the overridden canMarshal is what
	 * matches int[] classes.
	 */
	public IntegerArrayMarshaller() {
		// implements int[]
		setSupportedType(Integer.TYPE);
		setMarshallerType(MarshallerType.INTEGER_ARRAY_LITERAL);
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#getSupportedDataArgType()
	 */
	public DataArgType getSupportedDataArgType() {
		return DataArgType.OBJECT_ARRAY_LITERAL;
	}

	/**
	 * Can handle any array whose component type is "int"
	 * 
	 * @param objectClass
	 */
	public boolean canMarshal(Class objectClass) {
		// Example: int[].class has component type int and is accepted, while Integer[].class and
		// int[][].class are rejected because their component types are Integer and int[].
		if (objectClass.isArray()){
			Class clzz =  objectClass.getComponentType();
			return Integer.TYPE.equals(clzz);
		}else{
			return false;
		}
	}

	/**
	 * not supported
	 * 
	 * @see com.ibm.team.repository.common.internal.marshal.Marshaller#marshalObjectToOutputStream(java.lang.Object,
	 *      java.io.OutputStream)
	 */
	public void marshalObjectToOutputStream(Object anObject,
			OutputStream anOutputStream) throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	/**
	 * not supported
	 */
	public void marshalObjectToOutputStream(Object anObject,
			OutputStream anOutputStream, Charset charset) throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the same object-array type as getSupportedDataArgType.
	 */
	public DataArgType getDataArgType() {
		return DataArgType.OBJECT_ARRAY_LITERAL;
	}

	/**
	 * not supported
	 * 
	 * @see com.ibm.team.repository.common.internal.marshal.impl.PrimitiveTypeMarshallerImpl#marshalObjectToString(java.lang.Object)
	 */
	public String marshalObjectToString(Object object)
			throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#demarshalInputStreamToObject(java.io.InputStream)
	 */
	public Object demarshalInputStreamToObject(InputStream anInputStream)
			throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#demarshalInputStreamToObject(java.io.InputStream, java.nio.charset.Charset)
	 */
	public Object demarshalInputStreamToObject(InputStream inputStream, Charset charset) throws MarshallingException {
		throw new UnsupportedOperationException();
	}

	public DataArg marshalObjectToDataArg(Object value) {
		// A null array becomes a null data arg, while a zero-length array yields an object array
		// with no children, so the two stay distinct.
		if (value == null) {
			return createNullDataArg();
		}
		ObjectArrayDataArg objectArrayDataArg = ServicesFactory.eINSTANCE.createObjectArrayDataArg();
		objectArrayDataArg.setType(DataArgType.OBJECT_ARRAY_LITERAL);

		// marshal the children
		int[] anArray = (int[]) value;
		for (int i = 0; i < anArray.length; i++) {
			// The factory is queried again for each element, although the key, Integer.TYPE, never
			// changes.
			Marshaller marshaller  = MarshalFactory.eINSTANCE.getMarshaller(Integer.TYPE);
			if (marshaller != null){
				DataArg childDataArg;
				// Each element is boxed to an Integer before it is handed to the child marshaller.
				childDataArg = marshaller.marshalObjectToDataArg(
						anArray[i]);
				objectArrayDataArg.getDataArgs().add(childDataArg);				
			} else{
				// If no int marshaller is found, the element is skipped with a console message
				// instead of failing, so the object array ends up with fewer children than the
				// input. Example: three elements and no marshaller give an empty object array and
				// three printed messages.
				String errorMessage = Messages.getServerString("IntegerArrayMarshaller.CannotMarshalObject");
				errorMessage = NLS.bind(errorMessage, anArray[i]);
				System.out.println(errorMessage);
			}
		}
		return objectArrayDataArg;
	}

	private DataArg createNullDataArg() {
		// Builds a NullDataArg and tags it with the null type, which is what the null-array case
		// returns.
		NullDataArg nullDataArg = ServicesFactory.eINSTANCE
				.createNullDataArg();
		nullDataArg.setType(DataArgType.NULL_LITERAL);
		return nullDataArg;
	}

	/**
	 * @see com.ibm.team.repository.common.internal.marshal.impl.MarshallerImpl#demarshalDataArgToObject(com.ibm.team.repository.common.transport.internal.services.DataArg, java.lang.Class)
	 */
	public Object demarshalDataArgToObject(DataArg dataArg, Class targetClass) {
		// Write position in the result array; it advances only when a child is actually converted.
		int itemOrdingIndex = 0;
		// creates the array with the correct size
		ObjectArrayDataArg objectArrayDataArg = (ObjectArrayDataArg) dataArg;
		// The array is sized from the child count before conversion, so skipped children leave
		// zeros at the end. Example: children 5, one with no marshaller, then 7 produce {5, 7, 0}.
		int[] anArray = new int[objectArrayDataArg.getDataArgs().size()];
		// process children
		for (Iterator iterator = objectArrayDataArg.getDataArgs().iterator(); iterator
				.hasNext();) {
			DataArg childDataArg = (DataArg) iterator.next();
			// The lookup uses the child's own data arg type, not Integer.TYPE as the marshalling
			// side does.
			Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(childDataArg.getType());
			if (marshaller != null){
				// Each result must be an Integer. A null result throws NullPointerException on
				// unboxing, and any other type throws ClassCastException.
				anArray[itemOrdingIndex++] = ((Integer)marshaller.demarshalDataArgToObject(childDataArg, Integer.TYPE)).intValue();
			}
		}
		return anArray;
	}
	
	public Object demarshalDataArgToObject(DataArg dataArg, Class targetClass, List containedReferences) {
		// The contained references list is ignored; the result is the same as from the
		// two-argument form.
		return demarshalDataArgToObject(dataArg, targetClass);
	}
	
}
