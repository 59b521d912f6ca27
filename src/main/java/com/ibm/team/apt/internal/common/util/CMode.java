package com.ibm.team.apt.internal.common.util;

/**
 * How an item collection compares its elements. In both modes two elements that are item handles
 * stand for the same element when they share the item id (the state they carry does not matter);
 * elements that are no item handles are compared with <code>equals</code>.
 */
public enum CMode {

	/**
	 * The collection keeps the copy of an item that it was given last: adding an element (or putting
	 * a key) of an item that the collection holds already puts the new copy in place of the held one.
	 */
	CURRENT,

	/**
	 * Only the handle matters: the collection keeps the copy of an item that it was given first, as
	 * the collections of <code>java.util</code> do.
	 */
	CURRENT_HANDLEONLY;
}
