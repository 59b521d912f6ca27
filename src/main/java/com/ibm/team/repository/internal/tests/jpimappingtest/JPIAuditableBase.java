/*
 * Auditable base type with an unsettable uri string, inherited by JPIAuditableInherited, which
 * adds a helper.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.model.Auditable;

public interface JPIAuditableBase extends Auditable, JPIAuditableBaseHandle
{
	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
}
