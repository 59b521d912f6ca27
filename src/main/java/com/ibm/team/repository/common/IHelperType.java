package com.ibm.team.repository.common;

import com.ibm.team.repository.common.model.impl.HelperTypeRegistry;

/**
 * The type of a kind of helper: it is named by a name and a namespace URI, and it creates
 * helpers of its kind.
 */
public interface IHelperType extends IType {

	/**
	 * @return a new helper of this type
	 */
	IHelper createHelper();

	/**
	 * The helper types known to the program, found by the name of the helper class and the
	 * namespace URI of its package.
	 */
	interface IRegistry {

		IRegistry INSTANCE = new HelperTypeRegistry();

		/**
		 * @return the helper type, or null where no registered package has such a helper class
		 */
		IHelperType getHelperType(String name, String namespaceURI);
	}
}
