/*
 * Declares the auditable item type, which extends its own handle type. It adds a name string and a
 * log-problem reference to another auditable, each with get, set, unset and isSet.
 */
package com.ibm.team.repository.internal.samensprefixastest.tests2;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.Auditable;

public interface SameNsPrefixAsTestAuditable
	extends Auditable, SameNsPrefixAsTestAuditableHandle
{
	// NAME : String
	public String getName();
	public void setName(String name);
	public void unsetName();
	public boolean isSetName();
	
	// LOG_PROBLEM : IAuditableHandle
	public IAuditableHandle getLogProblem();
	public void setLogProblem(IAuditableHandle logProblem);
	public void unsetLogProblem();
	public boolean isSetLogProblem();

}
