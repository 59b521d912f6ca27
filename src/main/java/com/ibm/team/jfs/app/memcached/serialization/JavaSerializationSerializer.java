/*
 * Converts objects to and from bytes with standard Java object serialization. canSerialize accepts
 * only Serializable instances, serialize writes one object into an in-memory byte array, and
 * deserialize reads one object back from such an array. Stream and class-lookup failures are
 * rethrown as SerializationException.
 */
package com.ibm.team.jfs.app.memcached.serialization;

import com.ibm.team.jfs.app.internal.memcached.messages.Messages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Implements standard Java object serialization methods to convert a Java
 * object into its binary representation.
 */

public class JavaSerializationSerializer implements ISerializer {

	private static final String EX_SERIALIZATION_FAILED = Messages.getString("JavaSerializationSerializer.exceptions.0"); //$NON-NLS-1$

	private static final String EX_DESERIALIZATION_FAILED = Messages.getString("JavaSerializationSerializer.exceptions.1"); //$NON-NLS-1$

	@Override
	public boolean canSerialize(Object object) {
		return object instanceof Serializable;
	}

	@Override
	public Object deserialize(byte[] buffer) throws SerializationException {
		Object obj = null;
		// A null buffer skips reading, so the method returns null instead of throwing.
		if (buffer != null) {
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			try {
				ObjectInputStream ois = new ObjectInputStream(bis);
				// Reads only the first object in the buffer; if its class cannot be loaded here,
				// ClassNotFoundException is wrapped below.
				obj = ois.readObject();
			} catch (IOException e) {
				throw new SerializationException(EX_DESERIALIZATION_FAILED, e);
			} catch (ClassNotFoundException e) {
				throw new SerializationException(EX_DESERIALIZATION_FAILED, e);
			}
		}
		return obj;
	}
	
	@Override
	public byte[] serialize(Object object) throws SerializationException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SerializationException(EX_SERIALIZATION_FAILED, e);
		}
		return (bos.toByteArray());
	}

}
