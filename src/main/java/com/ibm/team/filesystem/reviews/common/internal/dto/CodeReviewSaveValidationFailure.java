/*
 * Mutable pair of a field name and an error message, each with set, unset and isSet calls.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto;

public interface CodeReviewSaveValidationFailure {
	String getFieldName();
	void setFieldName(String value);
	void unsetFieldName();
	boolean isSetFieldName();

	String getErrorMessage();
	void setErrorMessage(String value);
	void unsetErrorMessage();
	boolean isSetErrorMessage();
}
