/*
 * Builds a name from a class's package prefix plus "messages" or a given suffix: com.a.Foo gives
 * com.a.messages.
 */
package com.ibm.team.enterprise.common.common;

public class MessagesFile {
	
	public static String get(Class theClass) {
		return theClass.getName().substring(0, theClass
				.getName().lastIndexOf('.')+1)+"messages"; //$NON-NLS-1$
	}
	
	public static String get(Class theClass, String suffix) {
		return theClass.getName().substring(0, theClass
				.getName().lastIndexOf('.')+1)+suffix;
	}	
}
