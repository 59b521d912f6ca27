/*
 * Identifies a user only by a URL held in a single attribute. ReadAccessListUsersRepresentation
 * collects these objects for read access lists.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("user")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class UserRepresentation extends AbstractRepresentation
{
	@Attribute("user-url")
	@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String userURL;
	
	/**
	 * Leaves userURL null, for code that sets the field afterwards.
	 */
	public UserRepresentation() {}
	
	/**
	 * Stores the URL as given, with no check, so a null or empty argument is kept unchanged.
	 */
	public UserRepresentation(String url) {
	    userURL = url;
	}
	
}
