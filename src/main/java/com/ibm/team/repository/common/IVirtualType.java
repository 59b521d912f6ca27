package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.impl.VirtualTypeRegistry;

/**
 * The type of a kind of virtual item (one that a service makes rather than stores): it is named
 * by a name and a namespace URI, and it creates virtuals of its kind.
 */
public interface IVirtualType extends IType {

	/**
	 * @return a new virtual of this type
	 */
	IVirtual createVirtual();

	/**
	 * The virtual types known to the program, found by the name of the virtual class and the
	 * namespace URI of its package.
	 */
	interface IRegistry {

		IRegistry INSTANCE = new VirtualTypeRegistry();

		/**
		 * @return the virtual type, or null where no registered package has such a virtual class
		 */
		IVirtualType getVirtualType(String name, String namespaceURI);

		IVirtualType[] getAllVirtualTypes();
	}
}
