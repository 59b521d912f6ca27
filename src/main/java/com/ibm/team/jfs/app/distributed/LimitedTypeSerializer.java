package com.ibm.team.jfs.app.distributed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Serializes values whose classes every node of the cluster can load without the application's
 * class loaders: the Java platform's own serializable classes (strings, boxed numbers, dates,
 * the collections and maps of java.util, and arrays of these). It needs no class loader, so a
 * grid container can make one with the no-argument constructor and read the values an agent
 * brings. A value of any other class is refused when written, and a stream that names one is
 * refused when read.
 */
public class LimitedTypeSerializer implements IDistributedMap.Serializer<Serializable, byte[]> {

	@Override
	public byte[] serialize(Serializable value) throws DistributedOperationException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new LimitedObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new DistributedOperationException(e);
		}
	}

	@Override
	public Serializable deserialize(byte[] bytes) throws DistributedOperationException {
		try {
			ObjectInputStream in = new LimitedObjectInputStream(new ByteArrayInputStream(bytes));
			try {
				return (Serializable) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DistributedOperationException(e);
		} catch (ClassNotFoundException e) {
			throw new DistributedOperationException(e);
		}
	}

	/**
	 * @return whether the class, or the element class of the array, is one of the platform's
	 *         (loaded by the bootstrap class loader)
	 */
	static boolean isPlatformClass(Class<?> c) {
		while (c.isArray()) {
			c = c.getComponentType();
		}
		return c.isPrimitive() || c.getClassLoader() == null;
	}

	private static class LimitedObjectOutputStream extends ObjectOutputStream {

		LimitedObjectOutputStream(ByteArrayOutputStream out) throws IOException {
			super(out);
			enableReplaceObject(true);
		}

		@Override
		protected Object replaceObject(Object obj) throws IOException {
			if (obj != null && !isPlatformClass(obj.getClass())) {
				throw new InvalidClassException(obj.getClass().getName(), "not a platform class"); //$NON-NLS-1$
			}
			return obj;
		}
	}

	private static class LimitedObjectInputStream extends ObjectInputStream {

		LimitedObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			Class<?> c = super.resolveClass(desc);
			if (!isPlatformClass(c)) {
				throw new InvalidClassException(desc.getName(), "not a platform class"); //$NON-NLS-1$
			}
			return c;
		}
	}
}
