/*
 * Mutable holder of one field name, with set, unset and isSet calls.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

public interface CodeReviewUpdateCollision {

	public String getFieldName();
	public void setFieldName(String fieldName);

	public void unsetFieldName();
	public boolean isSetFieldName();
}
