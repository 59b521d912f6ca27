/*
 * Carries custom parameter input: an HTML string, a temporary query UUID and a missing-required
 * flag. Each field has set, unset and is-set accessors, so a stored false or null can be told
 * apart from one never set.
 */
package com.ibm.team.reports.common.internal.dto;

public interface CustomParamsDTO {
	public String getHtml();
	public void setHtml(String value);
	public void unsetHtml();
	public boolean isSetHtml();
	public com.ibm.team.repository.common.UUID getTempQueryUUID();
	public void setTempQueryUUID(com.ibm.team.repository.common.UUID value);
	public void unsetTempQueryUUID();
	public boolean isSetTempQueryUUID();
	public boolean isMissingRequired();
	public void setMissingRequired(boolean value);
	public void unsetMissingRequired();
	public boolean isSetMissingRequired();
}
