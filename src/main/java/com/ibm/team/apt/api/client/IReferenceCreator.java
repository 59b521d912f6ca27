/*
 * Builds references linking two objects, optionally with a comment on each end, and describes the
 * link type, whether users may modify it and whether it is single-valued.
 */
package com.ibm.team.apt.api.client;

import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;

public interface IReferenceCreator {
	
	IReference create(Object from, Object to);
	IReference createWithComments(Object from, String fromComment, Object to, String toComment);
	
	ILinkType getLinkType();
	
	boolean isUserModifiable();

	boolean isSingleValued();

}
