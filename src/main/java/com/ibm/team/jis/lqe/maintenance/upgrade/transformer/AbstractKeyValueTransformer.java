package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A transformer that keeps what it is not told to change: the key and the value are copied as they
 * are. Subclasses override the transform of the part whose layout changed.
 */
public abstract class AbstractKeyValueTransformer implements IKeyValueTransformer {

	/**
	 * @return the key unchanged
	 */
	@Override
	public String transformKey(String nodeId, String name, String key) throws TransformException {
		return key;
	}

	/**
	 * @return the remaining bytes of the value unchanged
	 */
	@Override
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException {
		if (value == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = value.read(buffer, 0, buffer.length)) > 0) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}
