package com.ibm.team.jfs.app.distributed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Stores any Serializable value in Java serialization form. Classes are resolved through the
 * class loader given, so that a value of a plug-in's class can be read back where that class
 * is not visible to this one.
 *
 * @param <T> the value type
 */
public class SerializeableSerializer<T extends Serializable> implements IDistributedMap.Serializer<T, byte[]> {

	private final ClassLoader classloader;

	public SerializeableSerializer(ClassLoader classloader) {
		this.classloader = classloader;
	}

	@Override
	public byte[] serialize(T value) throws DistributedOperationException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new DistributedOperationException(e);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public T deserialize(byte[] bytes) throws DistributedOperationException {
		try {
			ObjectInputStream in = new ClassLoaderObjectInputStream(new ByteArrayInputStream(bytes), classloader);
			try {
				return (T) in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DistributedOperationException(e);
		} catch (ClassNotFoundException e) {
			throw new DistributedOperationException(e);
		}
	}

	/** Resolves the classes of the stream through a given class loader first. */
	private static class ClassLoaderObjectInputStream extends ObjectInputStream {

		private final ClassLoader loader;

		ClassLoaderObjectInputStream(InputStream in, ClassLoader loader) throws IOException {
			super(in);
			this.loader = loader;
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			if (loader != null) {
				try {
					return Class.forName(desc.getName(), false, loader);
				} catch (ClassNotFoundException e) {
					// fall back to the default resolution (primitive types, this class's loader)
				}
			}
			return super.resolveClass(desc);
		}
	}
}
