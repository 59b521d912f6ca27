/*
 * Checks an attachment path and returns the localized message for the first rule it breaks, or
 * null when the path passes.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;

public class Validation {
	
	/**
	 * Order matters: the empty check runs first so charAt(0) below cannot fail on an empty string,
	 * and a back-slash is reported before a leading slash; "a\b" and "/a" each give their own
	 * message.
	 */
	public static String validateAttachmentPath (String path, String praticeURI, AbstractProcessAuthoringJfsClient jfsClient) {
		
		String errorMsg = null;
		
		//check for blank path
		if ((path == null) || (path.length() == 0)) {
			errorMsg = Messages.getClientString("Validation.0");
			return errorMsg;
		}
		
		if (path.indexOf('\\') != -1) {
			//back-slash separators are rejected
			errorMsg =  Messages.getClientString("Validation.1");
			return errorMsg;
		} else if (path.charAt(0) == '/') {
			//a leading slash is rejected
			errorMsg =  Messages.getClientString("Validation.2");
			return errorMsg;			
		}
		
		return errorMsg;
	}

}
