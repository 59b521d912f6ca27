/*
 * Model helper that stores one key and one value as strings. The key is required and the value is
 * optional, and each has unset and isSet calls beside its accessors.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.repository.common.model.Helper;

/**
 * @model className="ParameterEntry" helperType="com.ibm.team.reports.internal.IParameterEntry"
 *        interface="true" abstract="true"
 */
public interface ParameterEntry extends Helper {

  /** @model required="true"*/
	public String getTypedKey();

	public void setTypedKey(String typedKey);

	public void unsetTypedKey();

	public boolean isSetTypedKey();

  /** @model */
	public String getTypedValue();

	public void setTypedValue(String typedValue);

	public void unsetTypedValue();

	public boolean isSetTypedValue();

}
