/*
 * Subclasses the distributed serializer for Serializable values in this package, passing the
 * caller's class loader straight to the inherited constructor.
 */
package com.ibm.team.repository.service.internal.util;

import java.io.Serializable;

/**
 * @see com.ibm.team.jfs.app.distributed.SerializeableSerializer
 */
public class SerializeableSerializer<T extends Serializable> extends com.ibm.team.jfs.app.distributed.SerializeableSerializer<T> {
	
	public SerializeableSerializer(ClassLoader classloader) {
		super(classloader);
	}
}
