package com.ibm.team.scm.trs.common.internal.rest.dto;

/**
 * Model interface with one get/set/unset/isSet group per feature. Instances come from
 * ScmTrsRestDtoFactory.createPublishedItemDTO(). Each feature has a matching id in
 * ScmTrsRestDtoPackage, running from PUBLISHED_ITEM_DTO__ITEM = 0 to
 * PUBLISHED_ITEM_DTO__VALIDATION_TIME = 6, with PUBLISHED_ITEM_DTO_FEATURE_COUNT = 7. Adding,
 * removing or reordering a feature here means changing those ids, the count and the matching
 * Literals entries together. Status is an int and validation time is a long, so neither can be
 * null. isSetStatus and isSetValidationTime are the only way to tell a value that was never set
 * from a real zero. Item is typed as Object, so callers must cast it themselves.
 */
public interface PublishedItemDTO
{
	/**
	 * Returns the value of the '<em><b>Item</b></em>' containment reference.
	 * @return the value of the '<em>Item</em>' containment reference.
	 */
	Object getItem();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getItem <em>Item</em>}' containment reference.
	 * @param value the new value of the '<em>Item</em>' containment reference.
	 */
	void setItem(Object value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getItem <em>Item</em>}' containment reference.
	 */
	void unsetItem();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getItem <em>Item</em>}' containment reference is set.
	 * @return whether the value of the '<em>Item</em>' containment reference is set.
	 */
	boolean isSetItem();

	/**
	 * Returns the value of the '<em><b>Item Type</b></em>' attribute.
	 * @return the value of the '<em>Item Type</em>' attribute.
	 */
	String getItemType();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getItemType <em>Item Type</em>}' attribute.
	 * @param value the new value of the '<em>Item Type</em>' attribute.
	 */
	void setItemType(String value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getItemType <em>Item Type</em>}' attribute.
	 */
	void unsetItemType();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getItemType <em>Item Type</em>}' attribute is set.
	 * @return whether the value of the '<em>Item Type</em>' attribute is set.
	 */
	boolean isSetItemType();

	/**
	 * Returns the value of the '<em><b>Status Description</b></em>' attribute.
	 * @return the value of the '<em>Status Description</em>' attribute.
	 */
	String getStatusDescription();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getStatusDescription <em>Status Description</em>}' attribute.
	 * @param value the new value of the '<em>Status Description</em>' attribute.
	 */
	void setStatusDescription(String value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getStatusDescription <em>Status Description</em>}'
	 * attribute.
	 */
	void unsetStatusDescription();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getStatusDescription <em>Status Description</em>}'
	 * attribute is set.
	 * @return whether the value of the '<em>Status Description</em>' attribute is set.
	 */
	boolean isSetStatusDescription();

	/**
	 * Returns the value of the '<em><b>Status</b></em>' attribute.
	 * @return the value of the '<em>Status</em>' attribute.
	 */
	int getStatus();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getStatus <em>Status</em>}' attribute.
	 * @param value the new value of the '<em>Status</em>' attribute.
	 */
	void setStatus(int value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getStatus <em>Status</em>}' attribute.
	 */
	void unsetStatus();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getStatus <em>Status</em>}' attribute is set.
	 * @return whether the value of the '<em>Status</em>' attribute is set.
	 */
	boolean isSetStatus();

	/**
	 * Returns the value of the '<em><b>Validation Id</b></em>' attribute.
	 * @return the value of the '<em>Validation Id</em>' attribute.
	 */
	String getValidationId();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getValidationId <em>Validation Id</em>}' attribute.
	 * @param value the new value of the '<em>Validation Id</em>' attribute.
	 */
	void setValidationId(String value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getValidationId <em>Validation Id</em>}' attribute.
	 */
	void unsetValidationId();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getValidationId <em>Validation Id</em>}' attribute is
	 * set.
	 * @return whether the value of the '<em>Validation Id</em>' attribute is set.
	 */
	boolean isSetValidationId();

	/**
	 * Returns the value of the '<em><b>Validation Type</b></em>' attribute.
	 * @return the value of the '<em>Validation Type</em>' attribute.
	 */
	String getValidationType();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getValidationType <em>Validation Type</em>}' attribute.
	 * @param value the new value of the '<em>Validation Type</em>' attribute.
	 */
	void setValidationType(String value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getValidationType <em>Validation Type</em>}' attribute.
	 */
	void unsetValidationType();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getValidationType <em>Validation Type</em>}' attribute
	 * is set.
	 * @return whether the value of the '<em>Validation Type</em>' attribute is set.
	 */
	boolean isSetValidationType();

	/**
	 * Returns the value of the '<em><b>Validation Time</b></em>' attribute.
	 * @return the value of the '<em>Validation Time</em>' attribute.
	 */
	long getValidationTime();

	/**
	 * Sets the value of the '{@link PublishedItemDTO#getValidationTime <em>Validation Time</em>}' attribute.
	 * @param value the new value of the '<em>Validation Time</em>' attribute.
	 */
	void setValidationTime(long value);

	/**
	 * Unsets the value of the '{@link PublishedItemDTO#getValidationTime <em>Validation Time</em>}' attribute.
	 */
	void unsetValidationTime();

	/**
	 * Returns whether the value of the '{@link PublishedItemDTO#getValidationTime <em>Validation Time</em>}' attribute
	 * is set.
	 * @return whether the value of the '<em>Validation Time</em>' attribute is set.
	 */
	boolean isSetValidationTime();

} // PublishedItemDTO
