/*
 * Helper type declaring the same accessors as JPIHelper, for an unsettable uri string and IContent
 * value, but as a separate type.
 */
package com.ibm.team.repository.internal.tests.jpimappingtest;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.Helper;

public interface JPIHelperSmallString extends Helper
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
