/*
 * Carries a failure as two strings, the name of the exception class and a detailed message. It
 * declares no constructor, so Java supplies the default public no-argument one and both fields
 * start null.
 */
package com.ibm.team.process.internal.service.synchronization.representations;

import com.ibm.team.process.internal.common.rest.representations.AbstractRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("synchronization-exception")
@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
public class SynchronizationExceptionRepresentation extends AbstractRepresentation {

	/**
	 * Stores only the class name as text, not a live exception or a stack trace.
	 */
	@Element("class-name")
	@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String className;
	
	@Element("detailed-message")
	@Namespace(prefix="jp",uri="http://galbenia.net/xmlns/prod/jazz/process/1.0/")
	public String detailedMessage;

}
