/*
 * Helper type with two unsettable features, a uri string and an IContent value, each with get,
 * set, unset and isSet accessors.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Helper;

public interface JPIHelper extends Helper
{
	public String getUri();

	public void setUri(String value);

	public void unsetUri();
	
	public boolean isSetUri();
	
	public IContent getContent();
	
	public void setContent(IContent value);
	
	public void unsetContent();
	
	public boolean isSetContent();
}
