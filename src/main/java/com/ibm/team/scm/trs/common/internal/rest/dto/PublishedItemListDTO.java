package com.ibm.team.scm.trs.common.internal.rest.dto;

import java.util.List;

/**
 * The published items list has no setter. Callers work on the list returned by getPublishedItems,
 * and unsetPublishedItems returns it to the unset state. The list is raw, so its elements are
 * untyped. In ScmTrsRestDtoPackage the feature ids are 0 for the list and 1 for the next page
 * descriptor, with a count of 2.
 */
public interface PublishedItemListDTO
{
	/**
	 * Returns the value of the '<em><b>Published Items</b></em>' containment reference list.
	 * @return the value of the '<em>Published Items</em>' containment reference list.
	 */
	List getPublishedItems();

	/**
	 * Unsets the value of the '{@link PublishedItemListDTO#getPublishedItems <em>Published Items</em>}' containment
	 * reference list.
	 */
	void unsetPublishedItems();

	/**
	 * Returns whether the value of the '{@link PublishedItemListDTO#getPublishedItems <em>Published Items</em>}'
	 * containment reference list is set.
	 * @return whether the value of the '<em>Published Items</em>' containment reference list is set.
	 */
	boolean isSetPublishedItems();

	/**
	 * Returns the value of the '<em><b>Next Page Descriptor</b></em>' attribute.
	 * @return the value of the '<em>Next Page Descriptor</em>' attribute.
	 */
	String getNextPageDescriptor();

	/**
	 * Sets the value of the '{@link PublishedItemListDTO#getNextPageDescriptor <em>Next Page Descriptor</em>}'
	 * attribute.
	 * @param value the new value of the '<em>Next Page Descriptor</em>' attribute.
	 */
	void setNextPageDescriptor(String value);

	/**
	 * Unsets the value of the '{@link PublishedItemListDTO#getNextPageDescriptor <em>Next Page Descriptor</em>}'
	 * attribute.
	 */
	void unsetNextPageDescriptor();

	/**
	 * Returns whether the value of the '{@link PublishedItemListDTO#getNextPageDescriptor <em>Next Page
	 * Descriptor</em>}' attribute is set.
	 * @return whether the value of the '<em>Next Page Descriptor</em>' attribute is set.
	 */
	boolean isSetNextPageDescriptor();

} // PublishedItemListDTO
